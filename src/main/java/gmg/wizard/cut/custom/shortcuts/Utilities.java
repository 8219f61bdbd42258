/*
 * Static helpers for the activities. Purchase state comes from BillingService, and used free saves
 * are read from the "freeSaves" preference in PREFS and compared with FREE_SAVES. Dialogs use a
 * translucent theme with the app's layouts, and bitmaps are kept as PNG files in app-private
 * storage. The only shared state is the usedTrial flag, which canSave raises for its caller.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.BillingService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers shared by the activities: purchase and trial checks, the one-button dialog and
 * app-private bitmap files.
 */
public class Utilities {

	static final String PREFS = "utilities";
	/** Saves allowed while the full version is not purchased. */
	static final int FREE_SAVES = 5;
	/** Set by canSave when it let a trial save through; Main.setShortcut counts it and clears it. */
	static boolean usedTrial = false;

	public static boolean isPurchased(Context context) {
		return BillingService.isPurchased();
	}

	public static boolean canSave(Context context) {
		if (isPurchased(context))
			return true;
		// A missing preference counts as 0 used saves. With FREE_SAVES at 5, counts 0 to 4 pass
		// and 5 or more are refused.
		if (context.getSharedPreferences(PREFS, 0).getInt("freeSaves", 0) < FREE_SAVES) {
			usedTrial = true;
			return true;
		}
		return false;
	}

	public static void showPurchaseDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.twobuttondialog);
		final TextView text = (TextView) dialog.findViewById(R.id.txtDbox1);
		text.setText("The free version allows " + FREE_SAVES + " saves. Buy the full version for unlimited saves and no ads.");
		Button buy = (Button) dialog.findViewById(R.id.btnDbox1);
		buy.setText("Buy");
		buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog closes only when purchase returns true; otherwise it stays open and
				// shows the error text instead.
				if (BillingService.purchase()) {
					dialog.dismiss();
				} else {
					text.setText("The purchase could not be completed.");
				}
			}
		});
		Button cancel = (Button) dialog.findViewById(R.id.btnDbox2);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * When finish is true the context is cast to Activity, so such callers must pass an Activity.
	 */
	public static void showdialog(final Context context, String text, final boolean finish) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.singlebuttondialog);
		((TextView) dialog.findViewById(R.id.txtDbox1)).setText(text);
		Button button = (Button) dialog.findViewById(R.id.btnDbox1);
		button.setText("ok");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (finish)
					((Activity) context).finish();
			}
		});
		dialog.show();
	}

	public static void showEmptyDialog(Context context) {
		showdialog(context, "The selected layer has no image", false);
	}

	/**
	 * Returns the launcher icon size in pixels, as ActivityManager reports it.
	 */
	public static int getLauncherLargeIconSize(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getLauncherLargeIconSize();
	}

	public static Bitmap readInternalBitmap(Context context, String name) {
		try {
			FileInputStream fis = context.openFileInput(name);
			// decodeStream gives null for data it cannot decode, and a missing file throws
			// FileNotFoundException, so callers get null in both cases.
			Bitmap b = BitmapFactory.decodeStream(fis);
			fis.close();
			return b;
		} catch (IOException e) {
			return null;
		}
	}

	public static void writeinternalbitmap(Bitmap b, Context context, String name) {
		try {
			FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
			// PNG ignores the quality value and keeps alpha, so the bitmap is stored without loss.
			b.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
