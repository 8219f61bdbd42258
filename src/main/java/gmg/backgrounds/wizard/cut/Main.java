/*
 * Lets the user pick one of six background drawables and returns the choice as an activity result.
 * Each image button in the layout is tied to a fixed index from 0 to 5, which its listener stores
 * in pos before calling pickBackground. That method turns the index into a resource ID from
 * backgrounds, puts it with a fixed package string into an Intent, reports RESULT_OK and closes
 * the activity.
 */
package gmg.backgrounds.wizard.cut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

public class Main extends Activity {

    private ImageButton p1, p2, p3, p4, p5, p6;

    int pos = 0;

    /**
     * Ordered to match the buttons, so btnPic1 gives b0 and btnPic6 gives b5; with fewer than six
     * entries a tap would throw ArrayIndexOutOfBoundsException.
     */
    private Integer[] backgrounds = {
    		R.drawable.b0,R.drawable.b1,R.drawable.b2,R.drawable.b3,R.drawable.b4,R.drawable.b5
    }; 
    	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backgroundsmain);

        p1 = (ImageButton) findViewById(R.id.btnPic1);
        p2 = (ImageButton) findViewById(R.id.btnPic2);
        p3 = (ImageButton) findViewById(R.id.btnPic3);
        p4 = (ImageButton) findViewById(R.id.btnPic4);
        p5 = (ImageButton) findViewById(R.id.btnPic5);
        p6 = (ImageButton) findViewById(R.id.btnPic6);

        // image click listener
        p1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	pos = 0;
            	pickBackground(pos);
            }
        });
        
        p2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	pos = 1;
            	pickBackground(pos);
            }
        });
        
        p3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	pos = 2;
            	pickBackground(pos);
            }
        });
        
        p4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	pos = 3;
            	pickBackground(pos);
            }
        });
        
        p5.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	pos = 4;
            	pickBackground(pos);
            }
        });
        
        p6.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	pos = 5;
            	pickBackground(pos);
            }
        });

    }
    
    private void pickBackground(final int pos) {
    	String packName = "gmg.wizard.cut.custom.shortcuts";
		int resID = backgrounds[pos];

		Intent intent = new Intent();
		intent.putExtra("packName", packName);
		intent.putExtra("resID", resID);
		// The result has to be set before finish for the starting activity to receive it; a tap on
		// btnPic3, for example, returns resID R.drawable.b2.
		setResult(RESULT_OK, intent);
		finish();
    }
}
