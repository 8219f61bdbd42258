/*
 * Shows a grid of six image buttons, each of which loads one frame drawable into front when
 * tapped, but onCreate itself sets RESULT_OK with an empty Intent and calls finish before
 * returning. front is kept only in this instance and is not put into the returned Intent.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class picframes extends Activity {
	private ImageButton p1, p2, p3, p4, p5, p6;
	Drawable front, back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galpic);
		p1 = (ImageButton) findViewById(R.id.btnPic1);
		p2 = (ImageButton) findViewById(R.id.btnPic2);
		p3 = (ImageButton) findViewById(R.id.btnPic3);
		p4 = (ImageButton) findViewById(R.id.btnPic4);
		p5 = (ImageButton) findViewById(R.id.btnPic5);
		p6 = (ImageButton) findViewById(R.id.btnPic6);
		// Each of the six listeners differs only in the drawable it loads, f0 for p1 through f5
		// for p6.
		p1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				front = getResources().getDrawable(R.drawable.f0);
			}
		});
		p2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				front = getResources().getDrawable(R.drawable.f1);
			}
		});
		p3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				front = getResources().getDrawable(R.drawable.f2);
			}
		});
		p4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				front = getResources().getDrawable(R.drawable.f3);
			}
		});
		p5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				front = getResources().getDrawable(R.drawable.f4);
			}
		});
		p6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				front = getResources().getDrawable(R.drawable.f5);
			}
		});
		// Runs in onCreate right after the listeners are set, so the result is set whether or not
		// any button is tapped.
		setResult(RESULT_OK, new Intent());

		finish();
	}

}
