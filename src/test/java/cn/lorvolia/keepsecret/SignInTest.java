/*
 * Robolectric tests of the EULA and the password gate. The EULA choices store an acceptance flag
 * in the "eula" preferences. First use stores a salted hash and its Base64 salt as a key row.
 * Later launches check the typed password against that row, and the key id survives saved instance
 * state.
 */
package cn.lorvolia.keepsecret;

import static cn.lorvolia.keepsecret.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lorvolia.keepsecret.utils.Base64;
import cn.lorvolia.keepsecret.utils.EncryptionUtils;
import cn.lorvolia.keepsecret.utils.EulaReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private static SharedPreferences eulaPrefs() {
		// The acceptance flag is stored under "eulaAccepted" in these preferences.
		return app().getSharedPreferences("eula", 0);
	}

	private static String label(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void eulaReadThenAcceptAsksForThePassword() {
		HomeActivity home = launch();
		// The positive button opens the full text, and its dialog then offers accept as the
		// negative button.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(full.isShowing());
		String text = shadowOf(full).getMessage().toString();
		assertEquals(EulaReader.readEula(home).toString(), text);
		assertTrue(text.startsWith("END USER LICENCE AGREEMENT"));

		// Accepting stores the flag, finishes this home and starts a new one, which asks for the
		// password.
		click(full, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(eulaPrefs().getBoolean("eulaAccepted", false));
		assertTrue(home.isFinishing());
		HomeActivity next = startNext(home, HomeActivity.class);
		assertEquals(AuthenticateActivity.class.getName(),
				shadowOf(next).peekNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void eulaDeclineOrBackClosesAndStoresNothing() {
		HomeActivity home = launch();
		// The neutral button declines and finishes home.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(home.isFinishing());

		HomeActivity again = launch();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		// cancel() acts like back: home finishes, nothing is stored and no screen starts.
		eula.cancel();
		idle();
		assertTrue(again.isFinishing());
		assertFalse(eulaPrefs().contains("eulaAccepted"));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void firstUseStoresSaltedKeyAndGrantsAccess() {
		HomeActivity home = acceptEula();
		AuthenticateActivity auth = authenticate(home, "s3cret pass", "s3cret pass", R.id.keepOrg);
		// On first use the confirm field and both boxes are shown.
		for (int id : new int[] { R.id.password, R.id.password_confirm, R.id.keepOrg, R.id.keepDec }) {
			assertEquals(View.VISIBLE, auth.findViewById(id).getVisibility());
		}
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		KeepSecretApplication app = app();
		assertTrue(app.authenticated);
		Cursor key = app.getStorage().queryKey(app.keyId);
		String hash = key.getString(key.getColumnIndexOrThrow("enc_key"));
		String salt = key.getString(key.getColumnIndexOrThrow("salt"));
		key.close();
		// The stored hash is digestWithSalt of the password and the decoded salt; the salt is kept
		// in Base64.
		assertEquals(EncryptionUtils.digestWithSalt("s3cret pass", Base64.decode(salt)), hash);
		assertArrayEquals(new String[] { hash, salt }, app.keyAndSalt);
		assertTrue(app.isKeepOriginal());
		assertFalse(app.isKeepDecrypted());
		// An authenticated home with no records shows this empty-list text.
		assertEquals("Welcome back! Your encrypted files are listed here.", label(home, android.R.id.empty));
	}

	@Test
	public void setUpRefusesEmptyOrMismatchedEntries() {
		HomeActivity home = acceptEula();
		// The mandatory message is a format, so its placeholder is removed and the rest trimmed
		// before comparing.
		String mandatory = home.getString(R.string.mandatory_field).replace("%1$s", "");

		AuthenticateActivity auth = authenticate(home, "", "x");
		assertTrue(label(auth, R.id.title_password).contains(mandatory.trim()));
		assertFalse(auth.isFinishing());

		submit(home, auth, "x", "");
		assertTrue(label(auth, R.id.title_password_confirm).contains(mandatory.trim()));
		assertFalse(auth.isFinishing());

		submit(home, auth, "one", "two");
		assertTrue(label(auth, R.id.title_password_confirm).contains("Must match Password"));
		assertFalse(auth.isFinishing());
		assertFalse(app().authenticated);
		// Rejected input stores no key row.
		assertTrue(app().getStorage().queryAllKeys().isEmpty());
	}

	@Test
	public void returningUserSignsInWithTheStoredPasswordOnly() {
		signUp("right one");
		Long keyId = app().keyId;

		HomeActivity home = launch();
		assertFalse(app().authenticated);
		// A returning user sees no confirm field or boxes, so the confirm text is ignored.
		AuthenticateActivity wrong = authenticate(home, "wrong one", "");
		assertEquals(View.GONE, wrong.findViewById(R.id.password_confirm).getVisibility());
		assertEquals(View.GONE, wrong.findViewById(R.id.keepOrg).getVisibility());
		assertTrue(label(wrong, R.id.title_password).contains(home.getString(R.string.invalid_password)));
		assertFalse(wrong.isFinishing());
		assertFalse(app().authenticated);

		AuthenticateActivity right = submit(home, wrong, "right one", "");
		assertTrue(right.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
		assertTrue(app().authenticated);
		// A correct sign-in reuses the existing key id and adds no second row.
		assertEquals(keyId, app().keyId);
		assertEquals(1, app().getStorage().queryAllKeys().size());
	}

	@Test
	public void backOnThePasswordScreenAsksOnceMore() {
		// Clearing the sign-up's intents leaves only the new home's requests to check.
		shadowOf(signUp("pw")).clearNextStartedActivities();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		// back on the password screen: home gets the result, then resumes
		controller.pause();
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		controller.resume();
		assertEquals(1, shadowOf(home).getNextStartedActivityForResult().requestCode);
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		assertNull(home.getListAdapter());
	}

	@Test
	public void keyIdSurvivesSavedState() {
		signUp("pw");
		// insertKey returns the new row's id, which the assertions then compare.
		Long second = app().getStorage().insertKey("other", "hash2", "salt2");
		ActivityController<AuthenticateActivity> first = Robolectric.buildActivity(AuthenticateActivity.class).setup();
		app().keyId = second;
		Bundle saved = new Bundle();
		first.saveInstanceState(saved);
		// The key id is saved under "_key_id".
		assertEquals(second, saved.getSerializable("_key_id"));

		app().keyId = null;
		// create(saved) restores keyId and reloads keyAndSalt from that key's row.
		Robolectric.buildActivity(AuthenticateActivity.class).create(saved);
		assertEquals(second, app().keyId);
		assertArrayEquals(new String[] { "hash2", "salt2" }, app().keyAndSalt);
	}
}
