/*
 * Turns a picked contact into a launcher shortcut intent. getPhoneIntent(Intent, String, String)
 * looks up the contact, then its first phone number, builds the inner intent and stores it with
 * its uri in fields. The no-argument getters return those fields, so they are null until a call
 * succeeds and keep the old values after a failing one.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/**
 * Builds a call, dial or message shortcut from the contact that the contact picker returned.
 */
public class PhoneShortcut {

	private Context mContext;
	private Main main;
	private Intent phoneIntent;
	private Uri phoneUri;

	public PhoneShortcut(Context context, Main main) {
		mContext = context;
		this.main = main;
	}

	/**
	 * Reads the contact's name and first phone number, builds scheme:number and the shortcut
	 * intent for action, and puts the name on Main's label. False when either can't be read.
	 */
	public boolean getPhoneIntent(Intent data, String action, String scheme) {
		if (data == null || data.getData() == null)
			return false;
		ContentResolver cr = mContext.getContentResolver();
		Cursor c = cr.query(data.getData(), new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null, null, null);
		if (c == null)
			return false;
		String id = null;
		String name = null;
		if (c.moveToFirst()) {
			id = c.getString(c.getColumnIndex(Contacts._ID));
			name = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
		}
		c.close();
		if (id == null)
			return false;
		// Numbers sit in the phone data table, so a second query matches rows by the id from the
		// first; only the first row is used.
		Cursor p = cr.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, Phone.CONTACT_ID + " = ?", new String[] { id }, null);
		if (p == null)
			return false;
		String number = p.moveToFirst() ? p.getString(p.getColumnIndex(Phone.NUMBER)) : null;
		p.close();
		if (number == null)
			return false;

		phoneUri = Uri.parse(scheme + ":" + number);
		phoneIntent = new Intent();
		// The outer intent carries the INSTALL_SHORTCUT action and the real call or message intent
		// rides in EXTRA_SHORTCUT_INTENT. For example, scheme "tel" with number 555 gives tel:555.
		phoneIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(action, phoneUri));
		phoneIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		main.setIconText(name);
		return true;
	}

	public Intent getPhoneIntent() {
		return phoneIntent;
	}

	public Uri getPhoneUri() {
		return phoneUri;
	}
}
