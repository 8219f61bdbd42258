/*
 * Holds one shortcut or widget record: the target package and class (or an action and URI), label,
 * colours, flags and the file names of its icon and background bitmaps. It also stores, reads,
 * scales and deletes those bitmaps, either as app-private files or in the WizardCut folder on
 * external storage. The external flag records which place holds them, and getIcon and
 * getBackground read from that place. The record can be copied to and from SharedPreferences under
 * keys suffixed with a widget id, or to and from a JSONObject. createAppinfo fills in the names,
 * and saveAppinfoObject then writes the bitmaps and appends the record to a stored JSON array.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {

	/**
	 * Saved and restored with the record but not read anywhere else in this class.
	 */
	int scaletype;
	Bitmap background;
	Bitmap icon;
	/**
	 * True when the bitmaps live in the external folder. saveAppinfoObject sets it, and the
	 * getters use it to pick the reader.
	 */
	boolean external;

	/**
	 * Evaluated once, when the class loads.
	 */
	public static final String filepath = Environment
			.getExternalStorageDirectory() + "/WizardCut";

	/**
	 * editBack and mainBack are caches that getEditorBack and getMainBack overwrite each time they
	 * are called.
	 */
	public int editBack, mainBack,layerSelected=Main.FRONT;

	boolean widget;

	/**
	 * File names, not paths. An empty or null name means there is no file, and every read, write
	 * and external-delete helper then does nothing.
	 */
	String widgetname = "", bitmapname = "", classname = "", backgroundname = "";

	/**
	 * Used both as JSON field names and, with a widget id appended, as preference keys.
	 */
	static final String WIDGET = "widget", WIDGETNAME = "widgetname",
			SCALETYPE = "scaletype", BACKGROUNDID = "backgroundid",
			BACKGROUNDNAME = "backgroundname", EXTERNAL = "external";

	CharSequence appname = "";
	String pname = "";
	boolean checked = false;
	/**
	 * A textcolor of -1 has every bit set, which as an ARGB colour is opaque white. getPreferences
	 * falls back to 0 instead.
	 */
	int labelcolor = 0, textcolor = -1, height = 72, width = 72;

	static final String BITMAP = "bitmap";
	static final String LABELCOLOR = "labelcolor";
	static final String TEXTCOLOR = "textcolor";
	/**
	 * The stored key is "text", not "appname".
	 */
	static final String APPNAME = "text";
	static final String PNAME = "pname";
	static final String CLASSNAME = "classname";
	/**
	 * One preferences file holds every widget's record plus the two background settings, so
	 * per-widget keys carry the id suffix to stay apart.
	 */
	static final String PREFS = "prefs";

	static final String RESOURCE = "resource";

	/**
	 * The result is whatever Context.deleteFile reports. Unlike the external variant, there is no
	 * empty-name check here.
	 */
	public boolean deleteInternalIconBitmap(Context context) {
		return context.deleteFile(bitmapname);
	}

	public boolean deleteInternalBackgroundBitmap(Context context) {
		return context.deleteFile(backgroundname);
	}

	/**
	 * Returns false for an empty or null name without touching the disk; otherwise it returns
	 * File.delete's result.
	 */
	private boolean deleteExternalBitmap(String bitmapname) {
		boolean deleted = false;
		if (!(bitmapname == null || bitmapname.equals(""))) {
			File path = new File(filepath);
			File backupfile = new File(path, bitmapname);
			deleted = backupfile.delete();
		}
		return deleted;
	}

	public boolean deleteExternalIcon() {
		return deleteExternalBitmap(bitmapname);
	}

	public boolean deleteExternalBackground() {
		return deleteExternalBitmap(backgroundname);
	}

	/**
	 * Exceptions are printed and swallowed, so callers get no signal that a write failed.
	 */
	private void writeInternalBitmap(Bitmap b, Context mcontext,
			String bitmapname) {
		if (!(bitmapname == null || bitmapname.equals("")) && b != null) {
			FileOutputStream fos;
			try {
				// MODE_PRIVATE replaces any existing file with the same name.
				fos = mcontext.openFileOutput(bitmapname, Context.MODE_PRIVATE);
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void writeInternalIconBitmap(Context context, Bitmap b) {
		writeInternalBitmap(b, context, bitmapname);
	}

	public void writeInternalbackgroundBitmap(Context context, Bitmap b) {
		writeInternalBitmap(b, context, backgroundname);
	}

	/**
	 * Copies the private icon file to the external folder. If the private read yields null,
	 * nothing is written.
	 */
	public void writeExternalIconBitmap(Context context) {
		writeExternalBitmap(readInternalIconBitmap(context), bitmapname);
	}

	public void writeExternalIconBitmap(Bitmap icon) {
		writeExternalBitmap(icon, bitmapname);
	}

	public void writeExternalIconBackground(Bitmap background) {
		writeExternalBitmap(background, backgroundname);
	}

	public void writeExternalIconBackground(Context context) {
		writeExternalBitmap(readInternalBackgroundBitmap(context), backgroundname);
	}

	/**
	 * commit writes synchronously before returning.
	 */
	public void saveEditorBack(Context mcontext, int b) {
		SharedPreferences settings = mcontext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("eBack", b);
		editor.commit();
	}

	public int getEditorBack(Context mcontext) {
		SharedPreferences settings = mcontext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Returns 0 if no value was ever saved.
		editBack = settings.getInt("eBack", 0);
		return editBack;
	}

	public void saveMainBack(Context mcontext, int b) {
		SharedPreferences settings = mcontext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("mBack", b);
		editor.commit();
	}

	public int getMainBack(Context mcontext) {
		SharedPreferences settings = mcontext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Returns 19 if no value was ever saved.
		mainBack = settings.getInt("mBack", 19);
		return mainBack;
	}

	/**
	 * PNG is lossless, so the quality value 100 has no effect. Nothing is written for an empty
	 * name, a null bitmap or a file that cannot be opened.
	 */
	private void writeExternalBitmap(Bitmap b, String bitmapname) {
		if (!(bitmapname == null || bitmapname.equals("")) && b != null) {
			File path = new File(filepath);
			// Creates the WizardCut folder if it is missing. A failure here surfaces as the open
			// failure below.
			path.mkdirs();
			File backupfile = new File(path, bitmapname);
			FileOutputStream fos = null;
			try {
				// If the file cannot be opened, the method returns before any stream exists.
				fos = new FileOutputStream(backupfile);
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
				return;
			}
			BufferedOutputStream buf = null;
			try {
				buf = new BufferedOutputStream(fos);
				b.compress(Bitmap.CompressFormat.PNG, 100, buf);
			} finally {
				if (buf != null) {
					try {
						buf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Scales the bitmap so its longer side equals the launcher's large icon size, keeping the
	 * aspect ratio; small images are enlarged the same way. For example, with a size of 96, a
	 * 300x150 bitmap gives z = 3.125 and becomes 96x48, and a 48x48 bitmap gives z = 0.5 and
	 * becomes 96x96.
	 */
	private Bitmap readSmallinternalBitmap(String bitmapname, Context context) {
		Bitmap b = null;
		if (!(bitmapname == null || bitmapname.equals(""))) {
			b = readInternalBitmap(context, bitmapname);
			if (b != null) {
				int size = Utilities.getLauncherLargeIconSize(context);
				double z = 0;
				if (b.getWidth() > b.getHeight()) {
					z = b.getWidth() / (size * 1.0);
				} else {
					z = b.getHeight() / (size * 1.0);
				}
				b = Bitmap.createScaledBitmap(b, (int) (b.getWidth() / z),
						(int) (b.getHeight() / z), true);
			}
		}
		return b;
	}

	public Bitmap readSmallinternalIcon(Context context) {
		return readSmallinternalBitmap(bitmapname, context);
	}

	public Bitmap readSmallinternalBackground(Context context) {
		return readSmallinternalBitmap(backgroundname, context);
	}

	public Bitmap readInternalIconBitmap(Context context) {
		return readInternalBitmap(context, bitmapname);
	}

	public Bitmap readInternalBackgroundBitmap(Context context) {
		return readInternalBitmap(context, backgroundname);
	}

	/**
	 * Returns null for an empty name, a missing file, or data that BitmapFactory cannot decode.
	 */
	private Bitmap readInternalBitmap(Context context, String bitmapname) {
		Bitmap bitmap = null;
		if (!(bitmapname == null || bitmapname.equals(""))) {
			FileInputStream fis;
			try {
				fis = context.openFileInput(bitmapname);
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return bitmap;
	}

	private Bitmap readExternalBitmap(String bitmapname) {
		Bitmap bitmap = null;
		if (!(bitmapname == null || bitmapname.equals(""))) {
			File path = new File(filepath);
			// The folder is created even when only reading, so a missing folder ends up as a
			// missing-file exception that is printed, and the method returns null.
			path.mkdirs();
			File input = new File(path, bitmapname);
			try {
				FileInputStream fis = new FileInputStream(input);
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * No name check is needed here because readExternalBitmap already returns null for an empty
	 * name. The scaling matches readSmallinternalBitmap.
	 */
	private Bitmap readSmallExternalBitmap(String bitmapname, Context context) {
		Bitmap b = readExternalBitmap(bitmapname);
		if (b != null) {
			int size = Utilities.getLauncherLargeIconSize(context);
			double z = 0;
			if (b.getWidth() > b.getHeight()) {
				z = b.getWidth() / (size * 1.0);
			} else {
				z = b.getHeight() / (size * 1.0);
			}
			b = Bitmap.createScaledBitmap(b, (int) (b.getWidth() / z),
					(int) (b.getHeight() / z), true);
		}
		return b;
	}

	public Bitmap readSmallExternalIcon(Context context) {
		return readSmallExternalBitmap(bitmapname, context);
	}

	public Bitmap readSmallExternalBackground(Context context) {
		return readSmallExternalBitmap(backgroundname, context);
	}

	public Bitmap readExternalIconBitmap() {
		return readExternalBitmap(bitmapname);
	}

	public Bitmap readExternalBackgroundBitmap() {
		return readExternalBitmap(backgroundname);
	}

	/**
	 * Each field is stored under its key plus the id; for id 7 the package goes under "pname7".
	 * Only names and settings are written, never the bitmaps themselves.
	 */
	public void setPreferences(Context mcontext, int mAppWidgetId) {
		SharedPreferences settings = mcontext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(PNAME + mAppWidgetId, pname);
		editor.putString(CLASSNAME + mAppWidgetId, classname);
		editor.putString(APPNAME + mAppWidgetId, appname.toString());
		editor.putString(BITMAP + mAppWidgetId, bitmapname);
		editor.putString(WIDGETNAME + mAppWidgetId, widgetname);

		editor.putInt(LABELCOLOR + mAppWidgetId, labelcolor);
		editor.putInt(TEXTCOLOR + mAppWidgetId, textcolor);

		editor.putInt(SCALETYPE + mAppWidgetId, scaletype);
		editor.putString(BACKGROUNDNAME + mAppWidgetId, backgroundname);

		editor.putBoolean(WIDGET + mAppWidgetId, widget);

		editor.putBoolean(EXTERNAL + mAppWidgetId, external);

		editor.commit();
	}

	/**
	 * Keys that are missing give empty strings, false or 0. So a widget with no saved record reads
	 * back as an empty record with textcolor 0.
	 */
	public void getPreferences(Context mcontext, int mAppWidgetId) {

		SharedPreferences settings = mcontext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

		pname = settings.getString(PNAME + mAppWidgetId, "");
		classname = settings.getString(CLASSNAME + mAppWidgetId, "");
		appname = settings.getString(APPNAME + mAppWidgetId, "");
		bitmapname = settings.getString(BITMAP + mAppWidgetId, "");
		widgetname = settings.getString(WIDGETNAME + mAppWidgetId, "");
		labelcolor = settings.getInt(LABELCOLOR + mAppWidgetId, 0);
		textcolor = settings.getInt(TEXTCOLOR + mAppWidgetId, 0);

		scaletype = settings.getInt(SCALETYPE + mAppWidgetId, 0);
		backgroundname = settings.getString(BACKGROUNDNAME + mAppWidgetId, "");

		widget = settings.getBoolean(WIDGET + mAppWidgetId, false);

		external = settings.getBoolean(EXTERNAL + mAppWidgetId, false);
	}

	/**
	 * JSONObject.put replaces an existing key, so repeating a key leaves a single entry.
	 */
	public JSONObject getObject() {
		JSONObject object = new JSONObject();
		try {
			object.put(APPNAME, appname);
			object.put(CLASSNAME, classname);
			object.put(PNAME, pname);
			object.put(BITMAP, bitmapname);
			object.put(LABELCOLOR, labelcolor);
			object.put(TEXTCOLOR, textcolor);
			object.put(WIDGET, widget);
			object.put(WIDGETNAME, widgetname);
			object.put(SCALETYPE, scaletype);
			object.put(BACKGROUNDNAME, backgroundname);
			object.put(WIDGET, widget);
			object.put(EXTERNAL, external);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * getString and getInt throw on a missing key, so fields read before the failure keep their
	 * new values and the rest keep their old ones. The exception is only printed.
	 */
	public void setObject(JSONObject object) {
		try {
			classname = object.getString(CLASSNAME);
			pname = object.getString(PNAME);
			appname = object.getString(APPNAME);
			bitmapname = object.getString(BITMAP);
			widgetname = object.getString(WIDGETNAME);
			backgroundname = object.getString(BACKGROUNDNAME);

			widget = object.getBoolean(WIDGET);

			labelcolor = object.getInt(LABELCOLOR);
			textcolor = object.getInt(TEXTCOLOR);

			scaletype = object.getInt(SCALETYPE);

			widget = object.getBoolean(WIDGET);

			external = object.getBoolean(EXTERNAL);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Storage is chosen by whether the external JSON array opens. If it does, the bitmaps go to
	 * the WizardCut folder; otherwise they go to app-private files. The external flag records which.
	 * In both cases the record is appended to the array and the whole array is written back.
	 */
	public void saveAppinfoObject(Context mcontext, Bitmap background,
			Bitmap icon) {
		JsonArrayManager jam = new JsonArrayManager();

		// This is set before getObject runs, so the appended record carries the storage choice
		// that was actually used.
		external = jam.openexternaljsonarray();
		if (external) {
			if (background != null)
				writeExternalIconBackground(background);
			if (icon != null)
				writeExternalIconBitmap(icon);
			jam.externaljsonarray.put(getObject());
			jam.writeExternalJsonArray(jam.externaljsonarray);
		} else {
			if (background != null)
				writeInternalbackgroundBitmap(mcontext, background);
			if (icon != null)
				writeInternalIconBitmap(mcontext, icon);
			// The existing internal array is loaded first, so the new record is appended rather
			// than replacing earlier ones.
			jam.openInternalJsonArray(mcontext);
			jam.internaljsonarray.put(getObject());
			jam.writeinternaljsonarray(mcontext, jam.internaljsonarray);
		}
	}

	/**
	 * The shortcut intent must carry EXTRA_SHORTCUT_INTENT. For call, dial and sendto actions,
	 * classname holds the action and pname holds phoneUri, which must then be non-null. Otherwise
	 * the inner intent needs a component. File names come from the clock with offsets 0, +1 and
	 * +2, which keeps the three names distinct within one call as long as the clock does not go
	 * backwards.
	 */
	public void createAppinfo(Intent shortcutIntent, Uri phoneUri,
			boolean backgroundSet, String appname, boolean widget) {
		Intent i = shortcutIntent
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

		if (i.getAction() != null && i.getAction().equals(Intent.ACTION_CALL)) {
			this.classname = Intent.ACTION_CALL;
			this.pname = phoneUri.toString();
		} else if (i.getAction() != null
				&& i.getAction().equals(Intent.ACTION_DIAL)) {
			this.classname = Intent.ACTION_DIAL;
			this.pname = phoneUri.toString();
		} else if (i.getAction() != null
				&& i.getAction().equals(Intent.ACTION_SENDTO)) {
			this.classname = Intent.ACTION_SENDTO;
			this.pname = phoneUri.toString();
		} else {
			this.classname = i.getComponent().getClassName();
			this.pname = i.getComponent().getPackageName();
		}
		this.appname = appname;
		if (widget)
			widgetname = String.valueOf(System.currentTimeMillis());
		else
			widgetname = "";
		bitmapname = String.valueOf(System.currentTimeMillis() + 1);
		if (backgroundSet)
			backgroundname = String.valueOf(System.currentTimeMillis() + 2);
		else
			backgroundname = "";
		this.widget = widget;
	}

	/**
	 * Returns null when there is no background name or the file cannot be read. Otherwise it reads
	 * from the storage the external flag names.
	 */
	public Bitmap getBackground(Context mcontext) {
		Bitmap b = null;
		if (backgroundname == "") {
			return b;
		}
		if(external)
			b = readExternalBackgroundBitmap();
		else
			b=readInternalBackgroundBitmap(mcontext);
		return b;
	}

	/**
	 * There is no name check; an empty bitmapname makes either reader return null.
	 */
	public Bitmap getIcon(Context mcontext) {
		Bitmap b = null;
		if(external)
			b = readExternalIconBitmap();
		else
			b=readInternalIconBitmap(mcontext);
		return b;
	}

	/**
	 * Only bitmapname, appname, pname and classname are compared, so records that differ only in
	 * colours, flags or background are equal.
	 */
	public boolean equals(Object other) {
		if (other != null) {
			if (other == this)
				return true;
			if (other instanceof AppInfo) {
				AppInfo ot = (AppInfo) other;
				if (ot.bitmapname.equals(bitmapname) && ot.appname.equals(appname)
						&& ot.pname.equals(pname) && ot.classname.equals(classname))
					return true;
			}
		}
		return false;
	}

}
