/*
 * An activity that only shows the advertwidgetback layout when created, with no handlers, state or
 * result.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.app.Activity;
import android.os.Bundle;

public class advertWidget extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertwidgetback);
	}
	
	
	

}
