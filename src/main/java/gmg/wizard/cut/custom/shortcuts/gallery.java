/*
 * Finds the installed packages with an activity for Main.ACTION_GO_PICK_ICON and asks the user to
 * choose one when there are several. It then reads that package's xml list of drawable names and
 * shows the ids that resolve in a grid. Tapping a cell writes its bitmap and finishes with
 * RESULT_OK. Every failure path finishes through a dialog instead and leaves the result unset.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an icon from an installed GO launcher theme: the packs are the packages with an activity
 * for Main.ACTION_GO_PICK_ICON, and their icons are the drawables listed in the pack's xml
 * resource "drawable". The chosen icon is written to Main.STORAGEBITMAP.
 */
public class gallery extends Activity {

	private Resources packResources;
	private final ArrayList<Integer> icons = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		final List<ResolveInfo> packs = getPackageManager().queryIntentActivities(
				new Intent(Main.ACTION_GO_PICK_ICON), 0);
		if (packs.isEmpty()) {
			// Passing true makes the dialog's ok button finish the activity, since there is
			// nothing to pick.
			Utilities.showdialog(this, "No GO launcher icon pack is installed", true);
		} else if (packs.size() == 1) {
			showPack(packs.get(0).activityInfo.packageName);
		} else {
			String[] names = new String[packs.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = packs.get(i).loadLabel(getPackageManager()).toString();
			new AlertDialog.Builder(this).setTitle("Choose an icon pack")
					.setItems(names, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showPack(packs.get(which).activityInfo.packageName);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							// Cancelling the chooser, for example with back, finishes the activity
							// rather than leaving an empty grid.
							finish();
						}
					}).show();
		}
	}

	private void showPack(String packageName) {
		try {
			packResources = getPackageManager().getResourcesForApplication(packageName);
			// getIdentifier returns 0 when the pack has no such xml, and getXml(0) then throws,
			// which lands in the catch below.
			XmlPullParser xml = packResources.getXml(
					packResources.getIdentifier("drawable", "xml", packageName));
			for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
				// Each start tag with a "drawable" attribute names one icon. A name with no
				// matching drawable in the pack resolves to 0 and is skipped.
				String name = type == XmlPullParser.START_TAG ? xml.getAttributeValue(null, "drawable") : null;
				int id = name == null ? 0 : packResources.getIdentifier(name, "drawable", packageName);
				if (id != 0)
					icons.add(id);
			}
		} catch (Exception e) {
			Utilities.showdialog(this, "Unable to load the icon pack", true);
			return;
		}
		GridView grid = (GridView) findViewById(R.id.gallerygridview);
		// The layout id 0 is never inflated, because getView builds its own ImageView and reuses
		// convertView when the grid recycles one.
		grid.setAdapter(new ArrayAdapter<Integer>(this, 0, icons) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				ImageView iv = convertView == null ? new ImageView(gallery.this) : (ImageView) convertView;
				iv.setImageDrawable(packResources.getDrawable(icons.get(position)));
				return iv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The pack's drawable is taken as a BitmapDrawable, and its bitmap is written at
				// the pack's own size.
				Bitmap icon = ((BitmapDrawable) packResources.getDrawable(icons.get(position))).getBitmap();
				Utilities.writeinternalbitmap(icon, gallery.this, Main.STORAGEBITMAP);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
