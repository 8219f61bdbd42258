/*
 * Loads and saves the shortcut records as two JSON arrays, one in app-private storage and one
 * under AppInfo.filepath, both named FILENAME. getInternalApps and getExternalApps read a file
 * into the matching field, then turn each element into an AppInfo carrying its small icon and
 * background. The write methods replace the whole file with the array they are given. A failed
 * internal read ends as an empty array, a failed external read as a null list.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the saved shortcut records (AppInfo.getObject) as JSON arrays: one in an app-private
 * file and one in the WizardCut folder on external storage.
 */
public class JsonArrayManager {

	static final String FILENAME = "shortcuts.json";

	/**
	 * Hold the last array read; each open call replaces them.
	 */
	JSONArray internaljsonarray = new JSONArray();
	JSONArray externaljsonarray = new JSONArray();

	private static JSONArray read(InputStream in) throws IOException, JSONException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Whole chunks are collected and decoded once at the end, so a multi-byte UTF-8 character
		// split across two reads stays intact.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return new JSONArray(out.toString("UTF-8"));
	}

	private static void write(OutputStream out, JSONArray array) throws IOException {
		out.write(array.toString().getBytes("UTF-8"));
		out.close();
	}

	/** An unreadable or missing file gives an empty array. */
	public void openInternalJsonArray(Context context) {
		try {
			internaljsonarray = read(context.openFileInput(FILENAME));
		} catch (Exception e) {
			internaljsonarray = new JSONArray();
		}
	}

	public void writeinternaljsonarray(Context context, JSONArray array) {
		try {
			write(context.openFileOutput(FILENAME, Context.MODE_PRIVATE), array);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** True when external storage is mounted and its array reads (empty when there is no file yet). */
	public boolean openexternaljsonarray() {
		// When storage is not mounted nothing is read, and externaljsonarray keeps its previous
		// contents.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return false;
		File file = new File(AppInfo.filepath, FILENAME);
		try {
			externaljsonarray = file.exists() ? read(new FileInputStream(file)) : new JSONArray();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void writeExternalJsonArray(JSONArray array) {
		File path = new File(AppInfo.filepath);
		// The folder is created first so that the first save to new storage can open the file.
		path.mkdirs();
		try {
			write(new FileOutputStream(new File(path, FILENAME)), array);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static ArrayList<AppInfo> toApps(JSONArray array, Context context, boolean external) {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		for (int i = 0; i < array.length(); i++) {
			AppInfo a = new AppInfo();
			// optJSONObject gives null for an element that is not an object, and setObject
			// receives that null as it is.
			a.setObject(array.optJSONObject(i));
			// This flag chooses the storage the bitmaps are read from here and later deleted from
			// in Delete.
			a.external = external;
			a.icon = external ? a.readSmallExternalIcon(context) : a.readSmallinternalIcon(context);
			a.background = external ? a.readSmallExternalBackground(context)
					: a.readSmallinternalBackground(context);
			apps.add(a);
		}
		return apps;
	}

	public ArrayList<AppInfo> getInternalApps(Context context) {
		openInternalJsonArray(context);
		return toApps(internaljsonarray, context, false);
	}

	/** Null when external storage can't be read; externaljsonarray stays loaded for appending. */
	public ArrayList<AppInfo> getExternalApps(Context context) {
		if (!openexternaljsonarray())
			return null;
		return toApps(externaljsonarray, context, true);
	}
}
