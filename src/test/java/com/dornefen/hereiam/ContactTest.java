/*
 * Drives the Contact activity under Robolectric against an in-memory contacts provider that setUp
 * fills with two people, always for favourite slot 2. Each test starts the activity with stored
 * name, phone and email extras through start, answers or cancels its contact picker through pick,
 * then reads the name button and the phone and email spinners. After a pause, each test reads back
 * the slot's three preference entries through saved. Photos are checked through the file 2.jpg in
 * the app's files directory.
 */
package com.dornefen.hereiam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.People;
import android.widget.Button;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	/**
	 * Preferences and files read here belong to this application, which Robolectric gives afresh
	 * to each test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private Uri ann;
	private Uri bob;

	@Before
	public void setUp() {
		// People.CONTENT_URI uses the authority "contacts", so resolver calls from setUp and from
		// the activity both reach this provider; it must be registered before any activity starts.
		Robolectric.setupContentProvider(ContactsProvider.class, "contacts");
		ContentResolver cr = app.getContentResolver();
		// Ann's primary phone is stored last, and a postal address stands among her contact methods.
		ann = Start.addContact(cr, "Ann Lee", new String[0], new String[] {"ann@example.org"}, null);
		// addContact was given no phones, so these are Ann's only two; the primary one is inserted
		// second, so the expected order 555-0101, 555-0102 cannot come from insertion order.
		for (String number : new String[] {"555-0102", "555-0101"}) {
			ContentValues v = new ContentValues();
			v.put(People.Phones.NUMBER, number);
			v.put(People.Phones.ISPRIMARY, number.equals("555-0101") ? 1 : 0);
			cr.insert(Uri.withAppendedPath(ann, People.Phones.CONTENT_DIRECTORY), v);
		}
		ContentValues v = new ContentValues();
		// A primary entry of postal kind, which the mail spinner is expected to leave out.
		v.put(People.ContactMethods.KIND, Contacts.KIND_POSTAL);
		v.put(People.ContactMethods.DATA, "1 Main St");
		v.put(People.ContactMethods.ISPRIMARY, 1);
		cr.insert(Uri.withAppendedPath(ann, People.ContactMethods.CONTENT_DIRECTORY), v);
		// Bob has no phone, and a photo of 6x4.
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		// A real 6x4 PNG, so a written 2.jpg of 6x4 shows that Bob's own photo was used rather
		// than a placeholder.
		Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		bob = Start.addContact(cr, "Bob Stone", new String[0], new String[] {"bob@example.org"},
				photo.toByteArray());
	}

	/**
	 * Slot 2 makes the preference keys FavName2, FavPhone2 and FavEmail2; setup() runs create,
	 * start and resume, so any picker the activity opened is already waiting when this returns.
	 */
	private ActivityController<Contact> start(String name, String phone, String email) {
		Intent intent = new Intent(app, Contact.class).putExtra("fav", 2).putExtra("favName", name)
				.putExtra("favPhone", phone).putExtra("favEmail", email);
		return Robolectric.buildActivity(Contact.class, intent).setup();
	}

	/** Answers the contact picker that Contact opened with a contact, or cancels it with null. */
	private static void pick(Activity activity, Uri contact) {
		// Takes the pending request off the shadow's queue, so a second pick needs a second launch
		// of the picker.
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		assertEquals(People.CONTENT_URI, asked.intent.getData());
		// A cancel carries no data Intent; a pick carries the person's URI as its data.
		shadowOf(activity).receiveResult(asked.intent,
				contact == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				contact == null ? null : new Intent().setData(contact));
	}

	private static List<Object> items(Activity activity, int id) {
		Spinner spinner = activity.findViewById(id);
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i));
		return items;
	}

	private static Object selected(Activity activity, int id) {
		return ((Spinner) activity.findViewById(id)).getSelectedItem();
	}

	private static String name(Activity activity) {
		return ((Button) activity.findViewById(R.id.ButtonName)).getText().toString();
	}

	/**
	 * getString gives null for a key never written, which tells an absent entry apart from an
	 * empty string.
	 */
	private List<String> saved() {
		SharedPreferences p = app.getSharedPreferences(Contact.PREFS_NAME, Context.MODE_PRIVATE);
		return Arrays.asList(p.getString("FavName2", null), p.getString("FavPhone2", null),
				p.getString("FavEmail2", null));
	}

	@Test
	public void newSlotPicksContactListsPrimaryPhoneFirstAndEmailsOnlyAndWritesPlaceholderPhoto() {
		Contact contact = start(null, null, null).get();
		pick(contact, ann);
		assertEquals("Ann Lee", name(contact));
		assertEquals(Arrays.asList("555-0101", "555-0102"), items(contact, R.id.SpinnerSMS));
		assertEquals("555-0101", selected(contact, R.id.SpinnerSMS));
		assertEquals(Arrays.asList("ann@example.org"), items(contact, R.id.SpinnerMail));
		// Ann has no photo, so the expected width of 48 can only come from a placeholder image.
		Bitmap written = BitmapFactory.decodeFile(app.getFileStreamPath("2.jpg").getPath());
		assertEquals(48, written.getWidth());
	}

	@Test
	public void pickedContactWithPhotoAndNoPhonesWritesItsPhotoAndSavesEmptyPhone() {
		// Empty strings, like nulls, still lead to the picker, since pick asserts that a pick
		// request was made.
		ActivityController<Contact> controller = start("", "", "");
		pick(controller.get(), bob);
		Bitmap written = BitmapFactory.decodeFile(app.getFileStreamPath("2.jpg").getPath());
		assertEquals(6, written.getWidth());
		assertEquals(4, written.getHeight());
		assertEquals(0, items(controller.get(), R.id.SpinnerSMS).size());
		// Expects a spinner with nothing to offer to be disabled.
		assertFalse(controller.get().findViewById(R.id.SpinnerSMS).isEnabled());
		// Saving is checked only after the pause, where the preferences are expected to be
		// written.
		controller.pause();
		assertEquals(Arrays.asList("Bob Stone", "", "bob@example.org"), saved());
	}

	@Test
	public void storedSlotFindsContactByNameAndSelectsStoredPhoneAndEmail() {
		Contact contact = start("Ann Lee", "555-0102", "ann@example.org").get();
		// A stored name means the contact is looked up directly, with no picker opened.
		assertNull(shadowOf(contact).getNextStartedActivityForResult());
		assertEquals("Ann Lee", name(contact));
		assertEquals(Arrays.asList("555-0101", "555-0102"), items(contact, R.id.SpinnerSMS));
		// The stored number wins over the primary one, 555-0101.
		assertEquals("555-0102", selected(contact, R.id.SpinnerSMS));
		assertEquals("ann@example.org", selected(contact, R.id.SpinnerMail));
	}

	@Test
	public void storedNameThatNoContactHasLeavesSpinnersEmptyAndSavesEmptyPhoneAndEmail() {
		// "Ann" is not equal to "Ann Lee", so the lookup finds nobody; the name is kept, but phone
		// and email are saved empty.
		ActivityController<Contact> controller = start("Ann", "555-0102", "ann@example.org");
		assertEquals(0, items(controller.get(), R.id.SpinnerSMS).size());
		assertEquals(0, items(controller.get(), R.id.SpinnerMail).size());
		controller.pause();
		assertEquals(Arrays.asList("Ann", "", ""), saved());
	}

	@Test
	public void nameButtonPicksAgainAndCancelledPickChangesNothing() {
		ActivityController<Contact> controller = start("Ann Lee", "555-0102", "ann@example.org");
		Contact contact = controller.get();
		contact.findViewById(R.id.ButtonName).performClick();
		// A cancelled re-pick must keep both the earlier name and the earlier phone selection.
		pick(contact, null);
		assertEquals("Ann Lee", name(contact));
		assertEquals("555-0102", selected(contact, R.id.SpinnerSMS));
		contact.findViewById(R.id.ButtonName).performClick();
		pick(contact, bob);
		assertEquals("Bob Stone", name(contact));
		assertEquals("bob@example.org", selected(contact, R.id.SpinnerMail));
	}

	@Test
	public void cancelledPickOnNewSlotSavesEmptyPhoneAndEmail() {
		ActivityController<Contact> controller = start(null, null, null);
		pick(controller.get(), null);
		// With nothing picked, the button keeps its prompt text and FavName2 stays unwritten,
		// while phone and email are written as empty strings.
		assertEquals("Select contact", name(controller.get()));
		controller.pause();
		assertEquals(Arrays.asList(null, "", ""), saved());
	}

	@Test
	public void closeSavesNameAndSelectedPhoneAndEmail() {
		// An empty stored phone still fills the spinner, so position 1 is 555-0102.
		ActivityController<Contact> controller = start("Ann Lee", "", "");
		((Spinner) controller.get().findViewById(R.id.SpinnerSMS)).setSelection(1);
		controller.get().findViewById(R.id.ButtonClose).performClick();
		assertTrue(controller.get().isFinishing());
		controller.pause();
		assertEquals(Arrays.asList("Ann Lee", "555-0102", "ann@example.org"), saved());
	}

	@Test
	public void deleteRemovesPhotoAndEmptiesName() {
		ActivityController<Contact> controller = start(null, null, null);
		pick(controller.get(), ann);
		assertTrue(app.getFileStreamPath("2.jpg").exists());
		// Delete is expected to remove the slot's photo, finish, and save the name as an empty
		// string.
		controller.get().findViewById(R.id.ImageButtonDel).performClick();
		assertFalse(app.getFileStreamPath("2.jpg").exists());
		assertTrue(controller.get().isFinishing());
		controller.pause();
		assertEquals("", saved().get(0));
	}

	@Test
	public void pauseIsHeardAsPauseAndNoManagedCursorIsClosed() {
		// Records the names of the lifecycle calls that the app hears.
		List<String> heard = new ArrayList<String>();
		((Application) app).registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
				Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
						(proxy, method, args) -> heard.add(method.getName())));
		ActivityController<Contact> controller = start("Ann Lee", "555-0102", "ann@example.org");
		// Drops the calls heard during setup, so only those caused by the pause are checked.
		heard.clear();
		controller.pause();
		assertTrue(heard.contains("onActivityPaused"));
		// A pause alone must not stop the activity.
		assertFalse(heard.contains("onActivityStopped"));
		// The activity requeries the cursors that it manages when it restarts, so none may be closed.
		for (Cursor c : shadowOf(controller.get()).getManagedCursors()) assertFalse(c.isClosed());
	}
}
