package gmg.wizard.imageeditlibrary;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.example.imageeditlibrary.R;

public class ImageEditingDialog extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_editing_dialog);
		// The dialog is shown as soon as the layout is set, so it opens when this activity is
		// created.
		ImageEditDialog dialog=new ImageEditDialog(null,this);
		dialog.Show();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_image_editing_dialog, menu);
		return true;
	}

}
