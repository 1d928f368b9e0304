/*
 * Robolectric tests of decryption from the home list. The setup writes two files of different
 * sizes under the same name, one in a temporary folder and one in its sub folder. encryptBoth()
 * signs up and encrypts both through the browser, so the copies are enc.photo.jpg and
 * 1enc.photo.jpg in the app's files dir. Each test taps a home entry, presses a dialog button and
 * waits on home.progressThread. It then checks the restored bytes, the record count, the dialogs
 * shown, the temporary view copy, and the fallback to external storage with its stored choice.
 */
package cn.lorvolia.keepsecret;

import static cn.lorvolia.keepsecret.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecryptTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private File dir;
	private File photo;
	private File nested;
	private byte[] photoBytes;
	private byte[] nestedBytes;

	@Before
	public void makeFiles() throws IOException {
		// Paths are compared as strings with what the app lists and stores, so the folder is taken
		// in canonical form once here.
		dir = temp.getRoot().getCanonicalFile();
		// The two files share a name, which makes the second copy get the "1" prefix; the sizes
		// 3000 and 7000 make their contents differ.
		photo = EncryptTest.write(new File(dir, "photo.jpg"), 3000);
		nested = EncryptTest.write(new File(new File(dir, "sub"), "photo.jpg"), 7000);
		// The bytes are snapshotted now, because encryption deletes the originals unless keepOrg
		// is checked.
		photoBytes = Files.readAllBytes(photo.toPath());
		nestedBytes = Files.readAllBytes(nested.toPath());
	}

	/** Signs up, encrypts both files through the browser and comes back to the home list. */
	private HomeActivity encryptBoth(int... boxes) throws InterruptedException {
		HomeActivity home = acceptEula();
		// The boxes are forwarded to the password screen's checkboxes, for example R.id.keepDec.
		authenticate(home, "pw", "pw", boxes);
		AddActivity add = openAdd(home);
		browseTo(add, dir);
		encrypt(add, photo);
		tap(add, nested.getParent());
		encrypt(add, nested);
		add.findViewById(R.id.close).performClick();
		// Close finishes without a result; handing home RESULT_CANCELED is what makes it reload
		// its list to the two new rows.
		shadowOf(home).receiveResult(add.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals(2, home.getListAdapter().getCount());
		return home;
	}

	/** Taps the home entry for the original path and returns its dialog. */
	private static AlertDialog tapEntry(HomeActivity home, File original) {
		ListView list = home.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor row = (Cursor) adapter.getItem(i);
			// Rows are matched on the stored org_name column, not on position, because the query
			// order is not fixed.
			if (original.getPath().equals(row.getString(row.getColumnIndexOrThrow("org_name")))) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				idle();
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// The entry dialog's title is the original path in square brackets.
				assertEquals("[" + original.getPath() + "]", shadowOf(dialog).getTitle().toString());
				return dialog;
			}
		}
		throw new AssertionError("no entry for " + original);
	}

	private static void press(HomeActivity home, AlertDialog dialog, int button) throws InterruptedException {
		click(dialog, button);
		// progressThread is read only after the click, because the click starts the decrypt task.
		finish(home.progressThread);
	}

	private static String message(Dialog dialog) {
		return shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	private static File encrypted(Activity activity, String name) {
		return new File(activity.getFilesDir(), name);
	}

	@Test
	public void decryptRestoresTheOriginalRemovesTheCopyAndOpensIt() throws Exception {
		HomeActivity home = encryptBoth();
		assertFalse(photo.exists());
		press(home, tapEntry(home, photo), AlertDialog.BUTTON_POSITIVE);

		assertArrayEquals(photoBytes, Files.readAllBytes(photo.toPath()));
		assertFalse(encrypted(home, "enc.photo.jpg").exists());
		assertEquals(1, app().getStorage().queryAllRecords().getCount());
		assertEquals(1, home.getListAdapter().getCount());
		assertNull(home.progressThread);
		assertFalse(home.progressDialog.isShowing());
		// The done dialog is second to last, because the no-viewer dialog is shown after it.
		Dialog done = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		assertEquals(photo.getPath() + " is decrypted", message(done));
		AlertDialog noViewer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.no_open_package), message(noViewer));

		// the done dialog closes itself after 5 seconds (DialogDismissTask on a Timer)
		long end = System.currentTimeMillis() + 8000;
		// The dismiss comes from a timer thread, so the loop waits in real time for up to 8
		// seconds, idling so that anything posted to the main looper runs.
		while (done.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			idle();
		}
		assertFalse(done.isShowing());

		// With a viewer registered for nested's file uri, the decrypt ends by starting it instead
		// of showing the no-viewer dialog.
		addViewer(home, Uri.fromFile(nested));
		press(home, tapEntry(home, nested), AlertDialog.BUTTON_POSITIVE);
		assertArrayEquals(nestedBytes, Files.readAllBytes(nested.toPath()));
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(Uri.fromFile(nested), opened.getData());
		assertEquals("image/jpeg", opened.getType());
	}

	@Test
	public void keepDecryptedLeavesTheRecordAndTheCopy() throws Exception {
		HomeActivity home = encryptBoth(R.id.keepDec);
		press(home, tapEntry(home, photo), AlertDialog.BUTTON_POSITIVE);
		assertArrayEquals(photoBytes, Files.readAllBytes(photo.toPath()));
		// With keepDec checked, both the encrypted copy and its record survive the decrypt.
		assertTrue(encrypted(home, "enc.photo.jpg").exists());
		assertEquals(2, app().getStorage().queryAllRecords().getCount());
		Dialog done = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		assertEquals(photo.getPath() + " is decrypted", message(done));
	}

	@Test
	public void damagedCopyShowsTheDecryptError() throws Exception {
		HomeActivity home = encryptBoth();
		// 1enc.photo.jpg belongs to nested, the second file encrypted; cutting 5 bytes off it
		// makes the decrypt fail while both records remain.
		RandomAccessFile copy = new RandomAccessFile(encrypted(home, "1enc.photo.jpg"), "rw");
		copy.setLength(copy.length() - 5);
		copy.close();
		press(home, tapEntry(home, nested), AlertDialog.BUTTON_POSITIVE);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.error_in_process), shadowOf(error).getTitle().toString());
		assertTrue(message(error).startsWith("Decryption failed. "));
		assertEquals(2, app().getStorage().queryAllRecords().getCount());
	}

	@Test
	public void viewDecryptsATempCopyThatHomeRemovesOnReopen() throws Exception {
		HomeActivity home = encryptBoth();
		// View decrypts to a ks2_tmp.-prefixed copy in the files dir and never writes back to the
		// original path.
		File tempCopy = encrypted(home, "ks2_tmp.enc.photo.jpg");
		Uri shared = Uri.parse("content://cn.lorvolia.keepsecret.files/files/" + tempCopy.getName());
		addViewer(home, shared);
		press(home, tapEntry(home, photo), AlertDialog.BUTTON_NEUTRAL);

		assertArrayEquals(photoBytes, Files.readAllBytes(tempCopy.toPath()));
		// the viewer reads the private copy through the app's provider, by a one-time grant
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(shared, opened.getData());
		assertTrue((opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertArrayEquals(photoBytes, home.getContentResolver().openInputStream(shared).readAllBytes());
		assertFalse(photo.exists());
		assertTrue(encrypted(home, "enc.photo.jpg").exists());
		assertEquals(2, app().getStorage().queryAllRecords().getCount());

		// A new home launch deletes the temporary copy and keeps the encrypted one.
		launch();
		assertFalse(tempCopy.exists());
		assertTrue(encrypted(home, "enc.photo.jpg").exists());
	}

	@Test
	public void unwritableOriginalAsksOnceThenFollowsTheStoredChoice() throws Exception {
		// The external storage state is set to mounted so that the external files dir can be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity home = encryptBoth();
		// sub must be deleted before dir, and both are empty because the encrypt moved their files
		// away; the original location is now gone.
		assertTrue(new File(dir, "sub").delete());
		assertTrue(dir.delete());

		// A plain click is used here because no task starts: home asks for the storage choice with
		// request code 4.
		click(tapEntry(home, nested), AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(4, ask.requestCode);
		DecryptToExternalActivity choice = Robolectric.buildActivity(DecryptToExternalActivity.class, ask.intent)
				.setup().get();
		((RadioButton) choice.findViewById(R.id.decryptToExternal)).setChecked(true);
		choice.findViewById(R.id.confirm).performClick();
		assertTrue(choice.isFinishing());
		assertTrue(app().isDecryptToExternal());
		// The choice is held by the application, not by the result, so RESULT_CANCELED is enough.
		shadowOf(home).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);

		press(home, tapEntry(home, nested), AlertDialog.BUTTON_POSITIVE);
		// resolveStoragePath maps the original path to the same name under the external files dir.
		File external = new File(app().resolveStoragePath(nested.getPath()));
		assertEquals(new File(home.getExternalFilesDir(null), "photo.jpg"), external);
		assertArrayEquals(nestedBytes, Files.readAllBytes(external.toPath()));

		// Choosing "never" sends photo's decrypt to its vanished folder, which fails with
		// FileNotFoundException.
		choice = Robolectric.buildActivity(DecryptToExternalActivity.class).setup().get();
		((RadioButton) choice.findViewById(R.id.neverDecryptToExternal)).setChecked(true);
		choice.findViewById(R.id.confirm).performClick();
		assertFalse(app().isDecryptToExternal());
		press(home, tapEntry(home, photo), AlertDialog.BUTTON_POSITIVE);
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Decryption failed. java.io.FileNotFoundException"));
	}
}
