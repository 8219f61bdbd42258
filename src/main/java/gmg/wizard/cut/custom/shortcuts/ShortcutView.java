/*
 * Binds the views of one grid cell, a layout, an icon and a label, to an AppInfo and shows whether
 * it is selected. setShortcutView and setAppInfo must come first, since every other method
 * dereferences the fields they set. Clicks toggle appinfo.checked, so the selection lives in the
 * AppInfo rather than in the view.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShortcutView {
	ImageView imageview;
	TextView textview;
	AppInfo appinfo;
	Drawable background;
	LinearLayout layout;

	public void setAppInfo(final AppInfo a) {
		appinfo = a;
	}

	/**
	 * grid must hold views with the three ids used here.
	 */
	public void setShortcutView(final View grid) {
		layout = (LinearLayout) grid.findViewById(R.id.gridlayout);
		imageview = (ImageView) grid.findViewById(R.id.gridimageview);
		textview = (TextView) grid.findViewById(R.id.gridtextview);
	}

	@SuppressWarnings("deprecation")
	public void initializeImageView(final Context context) {
		imageview.setImageBitmap(appinfo.icon);
		final ViewGroup.LayoutParams lp = imageview.getLayoutParams();
		// Icon is forced square at the launcher's large icon size.
		lp.height = Utilities.getLauncherLargeIconSize(context);
		lp.width = Utilities.getLauncherLargeIconSize(context);
		// With a background, 6px padding insets the icon so the background shows around it;
		// without one, background and padding are cleared so no earlier state is left on the view.
		if (appinfo.background != null) {
			background = new BitmapDrawable(context.getResources(),
					appinfo.background);
			if (appinfo.widget) {
				imageview.setBackgroundDrawable(background);
			} else {
				imageview.setBackgroundDrawable(background);
			}
			imageview.setPadding(6, 6, 6, 6);
		} else {
			imageview.setBackgroundDrawable(null);
			imageview.setPadding(0, 0, 0, 0);
		}
	}

	@SuppressWarnings("deprecation")
	public void initializeTextView() {
		textview.setText(appinfo.appname);
		// labelcolor 0 counts as unset; mutate keeps the tint on this view's background rather
		// than on drawable state shared with other views.
		if (appinfo.labelcolor != 0) {
			final Drawable d = textview.getBackground().mutate();
			d.setColorFilter(appinfo.labelcolor, PorterDuff.Mode.SRC_IN);
			textview.setBackgroundDrawable(d);
		} else {
			final Drawable d = textview.getBackground().mutate();
			// A fully transparent filter with SRC_IN hides the label background.
			d.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
			textview.setBackgroundDrawable(d);
		}
		// textcolor 0 also counts as unset and falls back to white.
		if (appinfo.textcolor != 0) {
			textview.setTextColor(appinfo.textcolor);
		} else {
			textview.setTextColor(Color.WHITE);
		}

	}

	@SuppressWarnings("deprecation")
	public void setOnClickListener() {
		// Each click flips appinfo.checked and gives checked cells a white backdrop.
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (appinfo.checked) {
					imageview.setBackgroundDrawable(background);
					layout.setBackgroundColor(Color.TRANSPARENT); 
					appinfo.checked = false;
				} else {
					imageview.setBackgroundDrawable(background);
					layout.setBackgroundColor(Color.WHITE); 
					appinfo.checked = true;
				}
			}
		});
		// Shows the stored checked state at once, before any click.
		if (appinfo.checked) {
			imageview.setBackgroundDrawable(background);
			layout.setBackgroundColor(Color.WHITE); 
		} else {
			imageview.setBackgroundDrawable(background);
			layout.setBackgroundColor(Color.TRANSPARENT); 

		}

	}
}
