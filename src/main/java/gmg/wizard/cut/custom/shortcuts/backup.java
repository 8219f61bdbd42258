package gmg.wizard.cut.custom.shortcuts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Screen for backing up shortcuts. The top list holds internal apps not yet backed up and the
 * bottom list holds those already on external storage. Backing up moves checked items from top to
 * bottom.
 */
public class backup extends BackupRestoreActivity {

	private ArrayList<AppInfo> topapps = new ArrayList<AppInfo>();
	private ArrayList<AppInfo> bottomapps;
	final JsonArrayManager jam = new JsonArrayManager();
	private ProgressDialog pd;
	final Context mcontext = this;

	/** Is called by super class's onCreate function. */
	@Override
	public void setup() {

		pd = new ProgressDialog(backup.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("Loading");
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		final LoadItemsTask t = new LoadItemsTask();
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// Cancelling the load also closes the screen, so a partly filled grid is never
				// shown.
				t.cancel(true);
				backup.this.finish();
			}
		});
		pd.show();
		t.execute((Void) null);

		Button backupButton = (Button) findViewById(R.id.bottombutton);
		backupButton.setText("Backup");
		backupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new BackupItemsTask().execute((Void) null);
			}
		});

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
	public void settoponclicklistener(ShortcutView sv, Context mcontext) {
		sv.setOnClickListener();
	}

	@Override
	public void setbottomonclicklistener(ShortcutView sv, Context mcontext) {
		// Nothing to do here since bottomview has no clickable items in the
		// context of this class.
		// Action will be taken based on whether or not the apps in the bottom
		// view are checked or not;
	}

	@Override
	public void settoptext(TextView toptextview) {
		toptextview.setText("Not Backed up");

	}

	@Override
	public void setbottomtext(TextView bottomtextview) {
		bottomtextview.setText("Backed up");

	}

	// Populates the top view
	private class LoadItemsTask extends AsyncTask<Void, Void, Boolean> {

		// Returns false if the external storage could not be read;
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean returnvalue = true;
			ArrayList<AppInfo> internalapps = jam.getInternalApps(mcontext);
			// bottomapps
			bottomapps = jam.getExternalApps(mcontext);
			// A null list means the external storage could not be read. An empty list stands in so
			// later adds and the adapters still work, and the false result triggers the warning
			// dialog.
			if (bottomapps == null) {
				bottomapps = new ArrayList<AppInfo>();
				returnvalue = false;
			}
			// topapps
			for (int i = internalapps.size() - 1; i >= 0; i--) {

				// contains() relies on AppInfo equality, so an internal app that matches a stored
				// one stays out of the top list.
				if (!bottomapps.contains(internalapps.get(i))) {
					topapps.add(internalapps.get(i));
				}
			}
			return returnvalue;
		}

		// waits for doInbackground() to finish
		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			if (!result) {
				showdialog(mcontext,
						"We were unable to read the external storage please make sure it is available",
						true);
			}
			setupgridview();
		}

	}

	private class BackupItemsTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			pd.setMessage("Saving");
			// The dialog's cancel listener finishes the activity, so cancelling is blocked while
			// items are being written.
			pd.setCancelable(false);
			pd.show();
		}

		// returns true if there was at least 1 shortcut backed up
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean checked = false;
			// iterate backwards over all topapps so items can be removed
			for (int i = topapps.size() - 1; i >= 0; i--) {
				// if it is checked back it up
				if (topapps.get(i).checked) {

					// Update jsonarray and backup icon bitmap and background
					checked = true;
					jam.externaljsonarray.put(topapps.get(i).getObject());
					topapps.get(i).writeExternalIconBitmap(mcontext);
					topapps.get(i).writeExternalIconBackground(mcontext);

					// move it from the topapps to the bottomapps
					bottomapps.add(topapps.remove(i));

				}
			}
			return checked;

		}

		// executed afer doInbackground is finished
		@Override
		protected void onPostExecute(Boolean checked) {
			pd.dismiss();
			if (checked) {
				// refresh the views after the moved items
				notifyTopAdapter();
				notifyBottomAdapter();
				// Only reached when at least one item was moved, so an empty selection leaves the
				// stored array as it was.
				jam.writeExternalJsonArray(jam.externaljsonarray);
				showdialog(mcontext, "Your shorcuts have been backed up", false);
			} else {
				showdialog(mcontext, "Please select at least 1 shortcut", false);
			}
		}
	}

}
