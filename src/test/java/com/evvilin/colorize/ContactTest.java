/*
 * Tests the Contact widget over three contacts: Ann with a phone number and a red picture, Bob
 * starred with neither, and Cid with a phone number only. Each test adds the widget to a
 * HomeScreenRule and reads names, pictures and taps back from its rows, or opens ContactMenu or
 * the settings screen for the same widget id. The group to show is stored per widget under
 * Preferences.getGroupIDKey. The list must be requeried to pick up a changed setting.
 */
package com.evvilin.colorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.ListPreference;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilin.colorize.Contact.ContactMenu;
import com.evvilin.colorize.Contact.ContactWidget;
import com.evvilin.core.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceProvider;

/** The Contact widget on the home screen, on contacts inserted into the phone's contacts stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private HomeScreenRule screen;
	/**
	 * The ids Device returns for each contact, used for group membership and in the expected
	 * lookup address.
	 */
	private long ann, bob, cid;

	@Before
	public void contacts() {
		Device.setUp(DeviceProvider.CONTACTS);
		ann = Device.contact("Ann", false, "555-0101", Device.picture(Device.RED));
		bob = Device.contact("Bob", true, null, null);
		cid = Device.contact("Cid", false, "555-0303", null);
		screen = new HomeScreenRule();
	}

	/**
	 * Reads the displayname of each row, taking the row count from the list's cursor.
	 */
	private List<String> names(int id) {
		List<String> names = new ArrayList<String>();
		Cursor rows = screen.home.getList(id).getCursor();
		for (int i = 0; i < rows.getCount(); i++)
			names.add(((TextView) screen.home.row(id, i).findViewById(R.id.displayname)).getText().toString());
		return names;
	}

	@Test
	public void theWidgetListsTheContactsWithTheirPictures() throws Exception {
		int id = screen.add(ContactWidget.class);
		// The rows must come in the order Ann, Bob, Cid, which here is both insertion and
		// alphabetical order.
		assertEquals(java.util.Arrays.asList("Ann", "Bob", "Cid"), names(id));
		Bitmap photo = ((BitmapDrawable) ((ImageView) screen.home.row(id, 0).findViewById(R.id.photo)).getDrawable()).getBitmap();
		// Pixel (4, 4) of Ann's decoded photo must be the red it was made with.
		assertEquals(Device.RED, photo.getPixel(4, 4));
		ImageView placeholder = (ImageView) screen.home.row(id, 1).findViewById(R.id.photo);
		// Bob has no picture, so his row must use the no_image drawable.
		assertEquals(R.drawable.no_image, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
		assertNotNull(screen.home.render(id));
	}

	@Test
	public void aTapOpensThatContact() throws Exception {
		int id = screen.add(ContactWidget.class);
		// Row 2 is Cid. The tap must open the quick-contact view through a lookup address holding
		// Cid's lookup key and id.
		screen.home.click(id, 2, R.id.item_layout);
		HomeScreenRule.idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT, opened.getAction());
		assertEquals("content://com.android.contacts/contacts/lookup/key-Cid/" + cid, opened.getDataString());
	}

	@Test
	public void aGroupPickedInTheMenuIsWhatTheWidgetLists() throws Exception {
		long first = Device.group("Family", ann, cid);
		// The first group gets id 1, the value the menu choice below stores.
		assertEquals("groups numbered 1 can be picked", 1, first);
		Device.group("Work", bob);
		int id = screen.add(ContactWidget.class);
		// The list's query count is noted so the test can show that the choice causes exactly one
		// reload.
		int queries = screen.home.getList(id).getQueryCount();

		ContactMenu menu = Robolectric.buildActivity(ContactMenu.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		HomeScreenRule.assertNoClosedManagedCursor(menu);
		ListView items = menu.getListView();
		// With two groups the menu has five entries. Position 2 picks the group with id 1, and
		// position 4 opens the settings.
		assertEquals(5, items.getCount());
		shadowOf(items).populateItems();
		shadowOf(items).performItemClick(2);
		HomeScreenRule.idle();

		// The choice is stored for this widget id, and the list, queried once more, shows the
		// Family members Ann and Cid.
		assertEquals(1L, Preferences.getGroupID(context, id));
		assertEquals(queries + 1, screen.home.getList(id).getQueryCount());
		assertEquals(java.util.Arrays.asList("Ann", "Cid"), names(id));
		shadowOf(items).performItemClick(4);
		assertEquals(com.evvilin.colorize.Contact.ConfigurationActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void starredAndHasPhoneNumberNarrowTheList() throws Exception {
		int id = screen.add(ContactWidget.class);
		// Group key "-2" narrows the list to Bob, the only starred contact. "0" together with
		// PREF_HAS_PHONE_NUMBER gives Ann and Cid, the two with numbers.
		Preferences.setPref(context, Preferences.getGroupIDKey(id), "-2");
		// requery makes the list read the changed group setting.
		screen.home.getList(id).requery();
		assertEquals(java.util.Arrays.asList("Bob"), names(id));
		Preferences.setPref(context, Preferences.getGroupIDKey(id), "0");
		Preferences.setPref(context, Preferences.PREF_HAS_PHONE_NUMBER, true);
		screen.home.getList(id).requery();
		assertEquals(java.util.Arrays.asList("Ann", "Cid"), names(id));
	}

	@Test
	public void withoutProTheSettingsOfferAllAndStarredAndLockTheLookOptions() throws Exception {
		int id = screen.add(ContactWidget.class);
		BaseConfigurationActivity settings = Robolectric.buildActivity(com.evvilin.colorize.Contact.ConfigurationActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		ListPreference groups = (ListPreference) settings.findPreference(Preferences.getGroupIDKey(id));
		// Without pro the group list offers two entries, and the name, item background and
		// text-position (key 6) options are disabled.
		assertEquals(2, groups.getEntries().length);
		assertFalse(settings.findPreference("PREF_HIDEN_NAME").isEnabled());
		assertFalse(settings.findPreference("RREF_ITEM_BG").isEnabled());
		assertFalse(settings.findPreference(Preferences.getTextPositionKey(6)).isEnabled());
	}
}
