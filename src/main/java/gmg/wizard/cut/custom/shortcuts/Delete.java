/*
 * Fills BackupRestoreActivity's two grids with the saved shortcuts and wires the bottom button to
 * delete the checked ones. A click strips checked records and their bitmaps from both lists,
 * rewrites only the JSON store whose list changed from the records left, then refreshes both
 * grids. An unreadable external store is swapped for an empty list, so its grid is blank and a
 * click never writes to it.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Deletes saved shortcuts. The top list holds the internal records and the bottom list those on
 * external storage; checked items leave their JSON array and their bitmap files are removed.
 */
public class Delete extends BackupRestoreActivity {

	private ArrayList<AppInfo> topapps;
	private ArrayList<AppInfo> bottomapps;
	final JsonArrayManager jam = new JsonArrayManager();
	final Context mcontext = this;

	/** Is called by super class's onCreate function. */
	@Override
	public void setup() {
		topapps = jam.getInternalApps(mcontext);
		bottomapps = jam.getExternalApps(mcontext);
		if (bottomapps == null) {
			bottomapps = new ArrayList<AppInfo>();
			showdialog(mcontext,
					"We were unable to read the external storage please make sure it is available",
					false);
		}
		setupgridview();

		Button delete = (Button) findViewById(R.id.bottombutton);
		delete.setText("Delete");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both lists are handled before any write, and the separate flags mean a store
				// that lost nothing is not rewritten.
				boolean internal = removeChecked(topapps);
				boolean external = removeChecked(bottomapps);
				if (internal)
					jam.writeinternaljsonarray(mcontext, toJsonArray(topapps));
				if (external)
					jam.writeExternalJsonArray(toJsonArray(bottomapps));
				if (internal || external) {
					notifyTopAdapter();
					notifyBottomAdapter();
					showdialog(mcontext, "Your shortcuts have been deleted", false);
				} else {
					showdialog(mcontext, "Please select at least 1 shortcut", false);
				}
			}
		});
	}

	/** Removes the checked items and their bitmaps; true if there was at least 1. */
	private boolean removeChecked(ArrayList<AppInfo> apps) {
		boolean checked = false;
		// Walking from the end keeps the indexes still to visit valid after remove(i); going
		// forward would skip the item after each removal.
		for (int i = apps.size() - 1; i >= 0; i--) {
			AppInfo a = apps.get(i);
			if (a.checked) {
				checked = true;
				// Each record deletes its bitmaps from the storage it was loaded from, as marked
				// by JsonArrayManager.toApps.
				if (a.external) {
					a.deleteExternalIcon();
					a.deleteExternalBackground();
				} else {
					a.deleteInternalIconBitmap(mcontext);
					a.deleteInternalBackgroundBitmap(mcontext);
				}
				apps.remove(i);
			}
		}
		return checked;
	}

	private static JSONArray toJsonArray(ArrayList<AppInfo> apps) {
		// The whole array is rebuilt from the records left, so the written file holds exactly what
		// the grid now shows.
		JSONArray array = new JSONArray();
		for (AppInfo a : apps)
			array.put(a.getObject());
		return array;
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
		sv.setOnClickListener();
	}

	@Override
	public void settoptext(TextView toptextview) {
		toptextview.setText("Internal apps");
	}

	@Override
	public void setbottomtext(TextView bottomtextview) {
		bottomtextview.setText("SDcard apps");
	}
}
