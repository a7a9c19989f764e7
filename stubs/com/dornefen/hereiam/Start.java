/*
 * The start: plays the device for Contact under Robolectric, the app's host here. It registers the
 * contacts provider stand-in, fills it from the file -Dcontacts (a line a contact:
 * "name;phone,phone;email,email;photo file", the first phone and email primary, the photo optional and
 * beside the file), starts Contact with the extras fav, favName, favPhone and favEmail from -D properties
 * of those names, answers the contact picker with -Dpick (cancels it when there is none), presses -Dpress
 * (ButtonClose, ImageButtonDel or ButtonName), selects -Dphone and -Demail, prints the screen, leaves,
 * and prints PrefsFile and the app's files. The README gives the command.
 */
package com.dornefen.hereiam;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.People;
import android.widget.Button;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Adds a contact to the provider; the first phone and the first email are primary. */
	static Uri addContact(ContentResolver cr, String name, String[] phones, String[] emails, byte[] photo) {
		ContentValues v = new ContentValues();
		v.put(People.NAME, name);
		Uri person = cr.insert(People.CONTENT_URI, v);
		for (int i = 0; i < phones.length; i++) {
			v = new ContentValues();
			v.put(People.Phones.NUMBER, phones[i]);
			v.put(People.Phones.ISPRIMARY, i == 0 ? 1 : 0);
			cr.insert(Uri.withAppendedPath(person, People.Phones.CONTENT_DIRECTORY), v);
		}
		for (int i = 0; i < emails.length; i++) {
			v = new ContentValues();
			v.put(People.ContactMethods.KIND, Contacts.KIND_EMAIL);
			v.put(People.ContactMethods.DATA, emails[i]);
			v.put(People.ContactMethods.ISPRIMARY, i == 0 ? 1 : 0);
			cr.insert(Uri.withAppendedPath(person, People.ContactMethods.CONTENT_DIRECTORY), v);
		}
		if (photo != null) {
			v = new ContentValues();
			v.put(Contacts.Photos.DATA, photo);
			cr.insert(Uri.withAppendedPath(person, Contacts.Photos.CONTENT_DIRECTORY), v);
		}
		return person;
	}

	private static String[] list(String[] fields, int i) {
		return fields.length <= i || fields[i].isEmpty() ? new String[0] : fields[i].split(",");
	}

	/** Answers the picker, if Contact opened it, with the contact named by -Dpick, or cancels it. */
	private static void answerPicker(Contact activity) {
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		if (asked == null) return;
		String pick = System.getProperty("pick");
		String id = null;
		if (pick != null) {
			Cursor c = activity.getContentResolver().query(People.CONTENT_URI, new String[] {People._ID},
					People.NAME + " = ?", new String[] {pick}, null);
			if (c.moveToFirst()) id = c.getString(0);
			c.close();
		}
		if (id != null) {
			System.out.println("picker: picked " + pick);
			shadowOf(activity).receiveResult(asked.intent, Contact.RESULT_OK,
					new Intent().setData(Uri.withAppendedPath(People.CONTENT_URI, id)));
		} else {
			System.out.println("picker: cancelled");
			shadowOf(activity).receiveResult(asked.intent, Contact.RESULT_CANCELED, null);
		}
	}

	private static void select(Spinner spinner, String item) {
		for (int i = 0; item != null && i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
		}
	}

	private static String show(Spinner spinner) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			items.add((i == spinner.getSelectedItemPosition() ? "*" : "") + spinner.getItemAtPosition(i));
		}
		return items + (spinner.isEnabled() ? " enabled" : " disabled");
	}

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(ContactsProvider.class, "contacts");
		Path file = new File(System.getProperty("contacts")).toPath();
		for (String line : Files.readAllLines(file)) {
			if (line.isBlank()) continue;
			String[] f = line.split(";");
			byte[] photo = f.length > 3 && !f[3].isEmpty() ? Files.readAllBytes(file.resolveSibling(f[3])) : null;
			addContact(app.getContentResolver(), f[0], list(f, 1), list(f, 2), photo);
		}

		Intent intent = new Intent(app, Contact.class)
				.putExtra("fav", Integer.getInteger("fav", 1))
				.putExtra("favName", System.getProperty("favName", ""))
				.putExtra("favPhone", System.getProperty("favPhone", ""))
				.putExtra("favEmail", System.getProperty("favEmail", ""));
		ActivityController<Contact> controller = Robolectric.buildActivity(Contact.class, intent).setup();
		Contact activity = controller.get();
		answerPicker(activity);
		String press = System.getProperty("press");
		if (press != null) {
			System.out.println("pressed: " + press);
			activity.findViewById(app.getResources().getIdentifier(press, "id", app.getPackageName()))
					.performClick();
			answerPicker(activity);
		}
		Spinner phones = activity.findViewById(R.id.SpinnerSMS);
		Spinner emails = activity.findViewById(R.id.SpinnerMail);
		select(phones, System.getProperty("phone"));
		select(emails, System.getProperty("email"));
		System.out.println("name: " + ((Button) activity.findViewById(R.id.ButtonName)).getText());
		System.out.println("phones: " + show(phones));
		System.out.println("emails: " + show(emails));
		controller.pause().stop().destroy();

		System.out.println(Contact.PREFS_NAME + ": "
				+ new TreeMap<String, Object>(app.getSharedPreferences(Contact.PREFS_NAME, Context.MODE_PRIVATE).getAll()));
		for (String name : app.fileList()) {
			System.out.println("file: " + name + " " + app.getFileStreamPath(name).length() + " bytes");
		}
	}
}
