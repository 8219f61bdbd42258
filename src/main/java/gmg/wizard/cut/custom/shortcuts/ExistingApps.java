/*
 * Shows a grid of saved shortcut entries merged from the internal and external lists that
 * JsonArrayManager reads, and lets the user apply one. onCreate shows a spinner and starts
 * LoadItemsTask, which fills the shared res list off the UI thread. onPostExecute then closes the
 * spinner and attaches AppsAdapter, which reads res. Tapping a cell calls setPreferences on that
 * entry with 0, sets RESULT_OK and finishes the activity.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

public class ExistingApps extends Activity {

	private static final int SUCCESS=1;
	ProgressDialog progressDialog;
	private Context mcontext;
	/**
	 * Written only in doInBackground and read by the adapter only after onPostExecute attaches it.
	 */
	ArrayList<AppInfo> res=new ArrayList<AppInfo>();
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.gallery);

		mcontext=this;

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
		mcontext=this;
		new LoadItemsTask().execute();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch(id){
		// Builds a one-button message whose ok button finishes the activity.
		case SUCCESS: dialog=new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);	
		dialog.setContentView(R.layout.singlebuttondialog);
		TextView t=(TextView) dialog.findViewById(R.id.txtDbox1);
		t.setText("Your shortcuts have been successfully backed up.");
		Button button=(Button)dialog.findViewById(R.id.btnDbox1);
		button.setText("ok");
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					finish();
			}

		});
		}
		return dialog;
	}


	private class LoadItemsTask extends AsyncTask<Void, Void, Void>{
		protected Void doInBackground(Void...params) {
			JsonArrayManager jam=new JsonArrayManager();
			ArrayList<AppInfo> internalapps=jam.getInternalApps(mcontext);

			ArrayList<AppInfo> externalapps=jam.getExternalApps(mcontext);
			ArrayList<AppInfo> mergedapps=new ArrayList<AppInfo>();
			// A null external list counts as empty, so only internal entries are kept.
			if (externalapps==null) externalapps=new ArrayList<AppInfo>();

			// Each contains check relies on AppInfo's equals. Trace with internal [a,b] and
			// external [b,c]: this loop keeps a, the next loop adds c then b, giving [a,c,b], and
			// the reversal below gives res [b,c,a].
			for(int i=internalapps.size()-1; i>=0; i--){
				if (!externalapps.contains(internalapps.get(i))){
					mergedapps.add(internalapps.get(i));
				}
			}

			for(int i=externalapps.size()-1; i>=0; i--){
				// Checks against mergedapps, so an app listed twice externally is added once.
				if (!mergedapps.contains(externalapps.get(i))){
					mergedapps.add(externalapps.get(i));
				}
			}

			for(int i=mergedapps.size()-1; i>=0;i--){
				res.add(mergedapps.get(i));
			}

			return null;
		}


		protected void onPostExecute(Void result){
			progressDialog.cancel();
			GridView gridview = (GridView) findViewById(R.id.gallerygridview);
			// Attached only here, after res is complete, so getCount never sees a list that is
			// still being filled.
			gridview.setAdapter(new AppsAdapter(mcontext));
		}
	}	


	public class AppsAdapter extends BaseAdapter{
		public AppsAdapter(Context c){

		}

		@Override
		public int getCount() {
			return res.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View grid;
			if (convertView == null){
				// A recycled view is reused, but a new ShortcutView binds it on every call.
				grid = getLayoutInflater().inflate(R.layout.restoregrid, parent, false);
			}
			else{
				grid=convertView;
			}
			ShortcutView sv=new ShortcutView();
			sv.setAppInfo(res.get(position));
			sv.setShortcutView(grid);
			sv.initializeImageView(mcontext);
			sv.initializeTextView();
			sv.layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// position is captured per cell, so each click applies that cell's entry
					// before the result is set and the activity finishes.
					res.get(position).setPreferences(mcontext, 0);		
					setResult(RESULT_OK);
					finish();
				}
			});

			return grid;
		}

	}
}
