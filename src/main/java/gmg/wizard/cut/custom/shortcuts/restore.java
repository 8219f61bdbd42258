/*
 * Lists saved shortcuts, those from internal data on top and those read from external storage
 * below, and reinstalls the checked ones as launcher shortcuts, or in widget mode returns the one
 * tapped. setup reads the widget flag, shows a cancelable spinner and runs LoadItemsTask, which
 * fills bottomapps and topapps and then calls setupgridview. RestoreItemsTask walks both lists and
 * calls restoreicon for each checked entry; restoreicon draws the icon and sends an
 * INSTALL_SHORTCUT broadcast. storageavailable, set by the load task, decides whether the bottom
 * list is walked at all.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class restore extends BackupRestoreActivity {

	private ArrayList<AppInfo> topapps = new ArrayList<AppInfo>();
	private ArrayList<AppInfo> bottomapps;
	final JsonArrayManager jam = new JsonArrayManager();
	private ProgressDialog pd;
	private boolean storageavailable;
	final Context mcontext = this;
	private boolean widget;

	/** Is called by super class's onCreate function. */
	@Override
	public void setup() {

		// Read first, because the button handling below and both click listener setters branch on
		// it.
		widget = getWidget();

		pd = new ProgressDialog(restore.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("Loading");
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		// Created before the cancel listener so cancelling the spinner stops this task and
		// finishes the activity.
		final LoadItemsTask t = new LoadItemsTask();
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				t.cancel(true);
				restore.this.finish();
			}
		});
		pd.show();
		t.execute((Void) null);

		Button restoreButton = (Button) findViewById(R.id.bottombutton);

		// In widget mode there is no bulk restore; a single tap on an item picks it instead.
		if (widget) {
			// hide the restore button in widget mode
			restoreButton.setVisibility(View.GONE);
		} else {

			restoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new RestoreItemsTask().execute((Void) null);
				}
			});

		}

	}

	@Override
	public ArrayList<AppInfo> getbottomapps() {
		return bottomapps;
	}

	@Override
	public ArrayList<AppInfo> gettopapps() {
		return topapps;
	}

	@Override
	public void settoponclicklistener(final ShortcutView sv, final Context mcontext) {
		// In widget mode tapping an item saves its appinfo with setPreferences, sets RESULT_OK and
		// finishes; the listener goes on sv.layout.
		if (widget) {
			View.OnClickListener l = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (widget) {
						sv.appinfo.setPreferences(mcontext, 0);
						setResult(RESULT_OK);
						restore.this.finish();
					}
				}
			};
			sv.layout.setOnClickListener(l);
		} else {
			sv.setOnClickListener();
		}
	}

	@Override
	public void setbottomonclicklistener(final ShortcutView sv,
			final Context mcontext) {
		// Same handling as the top list, so in widget mode items from either list can be picked.
		if (widget) {
			View.OnClickListener l = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (widget) {
						sv.appinfo.setPreferences(mcontext, 0);
						setResult(RESULT_OK);
						restore.this.finish();
					}
				}
			};
			sv.layout.setOnClickListener(l);
		} else {
			sv.setOnClickListener();
		}
	}

	@Override
	public void settoptext(TextView toptextview) {
		toptextview.setText("Internal apps");

	}

	@Override
	public void setbottomtext(TextView bottomtextview) {
		bottomtextview.setText("SDcard apps");

	}

	// populates the top view
	private class LoadItemsTask extends AsyncTask<Void, Void, Boolean> {

		// Returns false if the external storage could not be read;
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean returnvalue = true;
			// Unlike the external list, this result is used without a null check.
			ArrayList<AppInfo> internalapps = jam.getInternalApps(mcontext);
			// bottomapps
			bottomapps = jam.getExternalApps(mcontext);
			// Null means external storage could not be read; an empty list keeps the grid usable
			// and storageavailable false keeps RestoreItemsTask out of it.
			if (bottomapps == null) {
				bottomapps = new ArrayList<AppInfo>();
				storageavailable = false;
				returnvalue = false;
			} else {
				storageavailable = true;
			}
			// topapps
			for (int i = internalapps.size() - 1; i >= 0; i--) {
				// Every internal app is added in reverse order, e.g. A, B, C become C, B, A.
				topapps.add(internalapps.get(i));
			}

			return returnvalue;
		}

		// waits for doInbackground() to finish
		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				showdialog(mcontext,
						"We were unable to read the external storage please make sure it is available",
						false);
			}
			pd.dismiss();
			setupgridview();
		}

	}

	private class RestoreItemsTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			pd.setMessage("Please wait");
			// Not cancelable while restoring, unlike the loading spinner.
			pd.setCancelable(false);
			pd.show();
		}

		// returns true if there was at least 1 shortcut restored
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean checked = false;
			// inspect all topapps
			for (int i = 0; i < topapps.size(); i++) {
				// if it is checked restore it
				if (topapps.get(i).checked) {
					// Restored in place; checked entries are not moved between lists.
					restoreicon(topapps.get(i));
					checked = true;
				}
			}
			if (storageavailable) {
				for (int i = 0; i < bottomapps.size(); i++) {
					// if it is checked restore it
					if (bottomapps.get(i).checked) {
						checked = true;
						restoreicon(bottomapps.get(i));

					}
				}
			}
			return checked;

		}

		// executed afer doInbackground is finished
		@Override
		protected void onPostExecute(Boolean checked) {
			pd.dismiss();
			if (checked) {
				// Worded as in progress because sendBroadcast returns without waiting for any
				// receiver.
				showdialog(mcontext, "Your shortcuts are being restored", false);
			} else {
				showdialog(mcontext, "Please select at least 1 shortcut", false);
			}
		}
	}

	/**
	 * For a classname equal to ACTION_CALL, ACTION_DIAL or ACTION_SENDTO, classname is used as the
	 * action and pname is parsed as its data Uri; any other classname is paired with pname as an
	 * explicit component.
	 */
	public void restoreicon(AppInfo appInfo) {
		Intent shortcutIntent;
		Intent intent = new Intent();

		// Restore the correct intent based on the saved classname
		if (appInfo.classname.equals(Intent.ACTION_CALL)) {
			Uri number = Uri.parse(appInfo.pname);
			Intent i = new Intent(appInfo.classname, number);
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
		} else if (appInfo.classname.equals(Intent.ACTION_DIAL)) {
			Uri number = Uri.parse(appInfo.pname);
			Intent i = new Intent(appInfo.classname, number);
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
		} else if (appInfo.classname.equals(Intent.ACTION_SENDTO)) {
			Uri number = Uri.parse(appInfo.pname);
			Intent i = new Intent(appInfo.classname, number);
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
		} else {
			shortcutIntent = new Intent();
			shortcutIntent.setComponent(new ComponentName(appInfo.pname,
					appInfo.classname));
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		}
		int iconSize = Utilities.getLauncherLargeIconSize(mcontext);
		// Insets the icon 6 px on each side, e.g. iconSize 96 gives Rect(6, 6, 90, 90), an 84 px
		// square.
		Rect r = new Rect(6, 6, iconSize - 6, iconSize - 6);
		// Make the background of the icon transparent
		Bitmap shortcutIcon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(shortcutIcon);
		// With a background, the background is drawn unscaled at the origin and the icon is scaled
		// with filtering into the inset rect; without one, the icon is drawn unscaled at the
		// origin, so parts beyond iconSize are cut off.
		if (appInfo.background != null) {

			Paint paint = new Paint();
			paint.setDither(true);
			c.drawBitmap(appInfo.background, 0, 0, null);
			c.drawBitmap(appInfo.icon, null, r, new Paint(Paint.FILTER_BITMAP_FLAG));

		} else {

			c.drawBitmap(appInfo.icon, 0, 0, null);

		}

		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, shortcutIcon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfo.appname);
		// The launcher install action; which receiver handles it and whether the shortcut appears
		// is up to the launcher.
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

		sendBroadcast(intent);

	}

}
