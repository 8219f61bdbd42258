/*
 * Lists installed apps with their icons and, when a row is tapped, stores that app as the chosen
 * one and closes with RESULT_OK. onCreate shows a cancelable spinner, reads the mode extra, then
 * starts LoadItemsTask: onPreExecute makes a new res, doInBackground fills it from the
 * PackageManager, and onPostExecute installs MyCustomAdapter, which reads res directly. Cancelling
 * the spinner cancels the task and finishes the activity. The mode picks the query: system apps
 * that have a launch intent, or every launcher activity; any other mode leaves res empty.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class listApp extends SherlockListActivity {

	PackageManager pm;
	Context mcontext;
	private int iconSize;
	ProgressDialog pd;
	ArrayList<AppInfo> res;
	int mode = 0;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		float scale = getResources().getDisplayMetrics().density;
		// 60 dp in pixels, e.g. density 2.0 gives 120 px; it is the drawn size of each row icon
		// and the fallback bitmap size in extractinfo.
		iconSize = (int) (60 * scale);
		
		pd = new ProgressDialog(this);
		// The task is created before the cancel listener so that listener can cancel this same
		// task.
		final LoadItemsTask t = new LoadItemsTask();

		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				t.cancel(true);
				listApp.this.finish();
			}
		});
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("Loading.. Please Wait");
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.show();
		this.mcontext = this;

		// Get intent parameters
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// With no extras, mode stays 0 and matches whichever branch in doInBackground, if any,
			// equals 0.
			mode = extras.getInt(Main.MODE);
		}

		// Started only after mode is read, because doInBackground branches on it.
		t.execute((Void) null);
		
	}

	/**
	 * Needs pm, which doInBackground assigns before any call here.
	 */
	private AppInfo extractinfo(ResolveInfo appinformation) {

		AppInfo tmp = new AppInfo();
		tmp.appname = appinformation.loadLabel(pm);
		tmp.pname = appinformation.activityInfo.applicationInfo.packageName;
		tmp.classname = appinformation.activityInfo.name;
		Drawable d = appinformation.loadIcon(pm);
		// Bitmap icons are kept as they are. Any other drawable is drawn into a bitmap of its own
		// size, or of the row icon size when it has none.
		if (d instanceof BitmapDrawable) {
			tmp.icon = ((BitmapDrawable) d).getBitmap();
		} else {
			int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : iconSize;
			int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : iconSize;
			tmp.icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(tmp.icon));
		}
		return tmp;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// getItem returns res at the row position, so adapter positions and res indexes must stay
		// the same.
		AppInfo appinformation = (AppInfo) getListAdapter().getItem(position);
		appinformation.bitmapname = Main.STORAGEBITMAP;
		appinformation.setPreferences(mcontext, 0);
		appinformation.writeInternalIconBitmap(mcontext, appinformation.icon);
		// No data Intent is returned; the caller gets the choice only through what setPreferences
		// and writeInternalIconBitmap stored.
		setResult(RESULT_OK);
		finish();
	}

	private class LoadItemsTask extends AsyncTask<Void, Integer, Void> {

		MyCustomAdapter adapter;

		@Override
		protected Void doInBackground(Void... params) {
			// Assigned here, on the background thread, before extractinfo first uses it.
			pm = getPackageManager();

			// SYSTEMAPPS lists only system apps that have a launch intent. APPS lists every launcher
			// activity.
			if (mode == Main.SYSTEMAPPS) {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_DEFAULT);

				List<ResolveInfo> activities = pm.queryIntentActivities(mainIntent,
						0);
				// Sorting by label puts apps with the same name next to each other, which is what
				// lets the check below compare only with the last added entry.
				Collections.sort(activities, new ResolveInfo.DisplayNameComparator(pm));

				// An application can have several activities, which would
				// spam the list of applications.
				// To remove the duplicate entries we test that the app does not
				// already exist in the result arraylist as we sort it by app
				// name

				ResolveInfo resolveInfo;
				AppInfo extracted_app;
				for (int i = 0; i < activities.size(); i++) {
					resolveInfo = activities.get(i);
					if ((pm.getLaunchIntentForPackage(resolveInfo.activityInfo.applicationInfo.packageName) != null)
							&& ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
						extracted_app = extractinfo(resolveInfo);
						// Entries whose label equals the last one added are skipped, e.g. sorted
						// labels Mail, Mail, Maps keep one Mail; the else-if branch takes the
						// first entry when res is empty.
						if ((res.size() > 0)
								&& !TextUtils.equals(res.get(res.size() - 1).appname, extracted_app.appname)) {

							res.add(extracted_app);
							// Percent of activities scanned, e.g. i = 50 of 200 gives 25; it never
							// reaches 100 and is only published when an entry is added.
							publishProgress((int) (i / (float) activities.size() * 100));
						} else if (res.size() == 0) {
							res.add(extracted_app);
							publishProgress((int) (i / (float) activities.size() * 100));
						}

					}
				}
			} else if (mode == Main.APPS) {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				List<ResolveInfo> activities = pm.queryIntentActivities(mainIntent,
						0);
				Collections.sort(activities, new ResolveInfo.DisplayNameComparator(pm));
				ResolveInfo resolveInfo;
				for (int i = 0; i < activities.size(); i++) {
					resolveInfo = activities.get(i);
					// No duplicate check here, so an app with two launcher activities gets two
					// rows.
					res.add(extractinfo(resolveInfo));
					publishProgress((int) (i / (float) activities.size() * 100));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Runs on the UI thread after res is complete, so the adapter only ever sees the
			// finished list.
			pd.dismiss();
			// custom adapter.
			adapter = new MyCustomAdapter();
			setListAdapter(this.adapter);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// The number is appended as is, e.g. "Loading...25".
			pd.setMessage("Loading..." + progress[0]);
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so res exists before the
			// background loop adds to it.
			res = new ArrayList<AppInfo>();
		}
	}

	public class MyCustomAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater()
					.inflate(R.layout.listlay, parent, false);
			TextView label = (TextView) row.findViewById(R.id.txtName);
			label.setText(res.get(position).appname);
			label.setCompoundDrawablePadding(10);
			Drawable d = new BitmapDrawable(getResources(),
					res.get(position).icon);
			// Bounds must be set for setCompoundDrawables; every icon is scaled to an iconSize
			// square whatever its bitmap size.
			d.setBounds(0, 0, iconSize, iconSize);
			label.setCompoundDrawables(
					d,
					null,
					null, null);
			return row;
		}

		@Override
		public int getCount() {
			return res.size();
		}

		@Override
		public Object getItem(int position) {
			return res.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position, not id.
			return 0;
		}
	}

	/**
	 * Orders by appname compared as Strings and narrows compareTo's result to -1, 0 or 1; the
	 * casts require each appname to be a String instance.
	 */
	class AppNameComparator implements Comparator<AppInfo> {
		@Override
		public int compare(AppInfo a, AppInfo b) {
			String aName = (String) a.appname;
			String bName = (String) b.appname;
			int comparison = aName.compareTo(bName);
			if (comparison < 0) {
				return -1;
			} else if (comparison > 0) {
				return 1;
			} else {
				return 0;
			}

		}

	}
}
