/*
 * Robolectric tests of the preferences screen and the options menu. Each of the three checkbox
 * preferences flips the application flag that the encrypt and decrypt jobs read. Add and Prefs
 * stay hidden until sign-in. The menu items start their screens with single-top and
 * reorder-to-front flags.
 */
package cn.lorvolia.keepsecret;

import static cn.lorvolia.keepsecret.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvolia.keepsecret.utils.MyCheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class PrefsMenuTest {

	@Test
	public void prefsScreenTogglesTheChoicesTheJobsRead() {
		HomeActivity home = acceptEula();
		authenticate(home, "pw", "pw", R.id.keepOrg);
		// Checking keepOrg at sign-up already turns keep-original on.
		assertTrue(app().isKeepOriginal());
		shadowOf(home).clickMenuItem(R.id.itemPrefs);
		// peek leaves the intent in place, so startNext can still consume it.
		Intent started = shadowOf(home).peekNextStartedActivity();
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		PrefsActivity prefs = startNext(home, PrefsActivity.class);

		ListView list = prefs.getListView();
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount());
		String[] keys = { PrefsActivity.KEEP_ORG_KEY, PrefsActivity.KEEP_DEC_KEY, PrefsActivity.DECRYPT_TO_EXTERNAL_KEY };
		for (int i = 0; i < keys.length; i++) {
			Preference pref = (Preference) adapter.getItem(i);
			assertTrue(pref instanceof MyCheckBoxPreference);
			assertEquals(keys[i], pref.getKey());
			TextView summary = (TextView) adapter.getView(i, null, list).findViewById(android.R.id.summary);
			assertEquals(pref.getSummary(), summary.getText());
			assertFalse(summary.getText().toString().isEmpty());
			// Each click toggles its flag: keep-original goes from on to off, and the other two go
			// from off to on.
			list.performItemClick(adapter.getView(i, null, list), i, i);
		}
		KeepSecretApplication app = app();
		assertFalse(app.isKeepOriginal());
		assertTrue(app.isKeepDecrypted());
		assertTrue(app.isDecryptToExternal());
	}

	private static Menu preparedMenu(Activity activity) {
		// RoboMenu lets the activity's own create and prepare callbacks fill a menu without a
		// window; visibility is set in the prepare step.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void addAndPrefsShowOnlyOnceSignedIn() {
		HomeActivity home = acceptEula();
		AuthenticateActivity auth = openAuthenticate(home);
		for (Activity screen : new Activity[] { home, auth }) {
			Menu menu = preparedMenu(screen);
			assertTrue(menu.findItem(R.id.itemMain).isVisible());
			assertFalse(menu.findItem(R.id.itemAdd).isVisible());
			assertFalse(menu.findItem(R.id.itemPrefs).isVisible());
		}
		// Submitting on the same auth signs in, and the same two screens then show both items.
		submit(home, auth, "pw", "pw");
		for (Activity screen : new Activity[] { home, auth }) {
			Menu menu = preparedMenu(screen);
			assertTrue(menu.findItem(R.id.itemAdd).isVisible());
			assertTrue(menu.findItem(R.id.itemPrefs).isVisible());
		}
	}

	@Test
	public void menuItemsStartTheirScreens() {
		HomeActivity home = signUp("pw");
		// Masking with both flags checks that the two are set and lets other flags be set as well.
		int both = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
		shadowOf(home).clickMenuItem(R.id.itemAdd);
		Intent add = shadowOf(home).getNextStartedActivity();
		assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(both, add.getFlags() & both);

		// Built without an intent, the password screen still offers the item that starts home.
		AuthenticateActivity plain = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
		shadowOf(plain).clickMenuItem(R.id.itemMain);
		Intent main = shadowOf(plain).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(both, main.getFlags() & both);
	}
}
