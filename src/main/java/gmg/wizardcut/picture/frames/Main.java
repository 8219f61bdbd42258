/*
 * Shows six image buttons, and a tap on one returns a frame and mask drawable pair to the activity
 * that started this one, then closes. Each click listener stores a fixed index in pos and passes
 * it to setFrame. setFrame looks that index up in pictureFrame and frameMask, which are parallel
 * arrays that must keep the same length and order. It then packs a fixed package name and both
 * resource IDs into the result Intent.
 */
package gmg.wizardcut.picture.frames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class Main extends Activity {

	/**
	 * Index of the last tapped button, from 0 to 5. Each listener writes it before calling
	 * setFrame.
	 */
	int pos = 0;

	private ImageButton pictureButton1;
	private ImageButton pictureButton2;
	private ImageButton pictureButton3;
	private ImageButton pictureButton4;
	private ImageButton pictureButton5;
	private ImageButton pictureButton6;
	
	private Integer[] pictureFrame = {
			R.drawable.f0,
			R.drawable.f1,
			R.drawable.f2,
			R.drawable.f3,
			R.drawable.f4,
			R.drawable.f5
		};
	
	/**
	 * Parallel to pictureFrame: entry n is the mask for frame n. For example, the third button
	 * sets pos to 2 and returns f2 together with fb2.
	 */
	private Integer[] frameMask = {
			R.drawable.fb0,
			R.drawable.fb1,
			R.drawable.fb2,
			R.drawable.fb3,
			R.drawable.fb4,
			R.drawable.fb5		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.framesmain);
		
		pictureButton1 = (ImageButton) findViewById(R.id.btnPic1);
		pictureButton2 = (ImageButton) findViewById(R.id.btnPic2);
		pictureButton3 = (ImageButton) findViewById(R.id.btnPic3);
		pictureButton4 = (ImageButton) findViewById(R.id.btnPic4);
		pictureButton5 = (ImageButton) findViewById(R.id.btnPic5);
		pictureButton6 = (ImageButton) findViewById(R.id.btnPic6);
			
		pictureButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pos = 0;
				setFrame(pos);
			}
		});
		
		pictureButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pos = 1;
				setFrame(pos);
			}
		});
		
		pictureButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pos = 2;
				setFrame(pos);
			}
		});
		
		pictureButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pos = 3;
				setFrame(pos);
			}
		});
		
		pictureButton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pos = 4;
				setFrame(pos);
			}
		});
		
		pictureButton6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pos = 5;
				setFrame(pos);
			}
		});
	}

	/**
	 * Precondition: pos is in 0..5. A value outside that range throws
	 * ArrayIndexOutOfBoundsException at the array lookup.
	 */
	private void setFrame(int pos) {
		String packName = "gmg.wizard.cut.custom.shortcuts";
		int frameResId = pictureFrame[pos];
		int maskResId = frameMask[pos];
	        
		Intent i = new Intent();
		i.putExtra("packName", packName);
		i.putExtra("resID", frameResId);
		i.putExtra("resID1", maskResId);
         
		// The caller gets RESULT_OK with the extras "packName", "resID" (the frame) and "resID1"
		// (the mask).
		setResult(Activity.RESULT_OK, i);
		finish();
	}
}
