/*
 * Opens a full-screen activity with no title bar. Its only view is an ImageView on black showing
 * the bitmap stored under Main.STORAGEBITMAP, and tapping it finishes the activity.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows the preview that ImageEditor wrote to the internal bitmap "iconBitmap" over the whole
 * screen. Back or a tap closes it.
 */
public class FullScreenPreview extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		// The bitmap is read once in onCreate, so a preview written later is not shown until the
		// activity opens again. A missing file gives null and a plain black screen.
		image.setImageBitmap(Utilities.readInternalBitmap(this, Main.STORAGEBITMAP));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(image);
	}
}
