/*
 * Robolectric tests of the file browser and of encryption, plus unit checks of FileCipherCopier's
 * size units and progress counting. write() is also used by DecryptTest to make deterministic
 * files. decrypt() reads a copy back with the signed-in key from app().keyAndSalt, so it needs a
 * prior sign-up. The browser tests walk to the temporary folder with browseTo, encrypt through the
 * row dialog, and check the private copies, the removed originals, the broadcasts and home's
 * reloaded list.
 */
package cn.lorvolia.keepsecret;

import static cn.lorvolia.keepsecret.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvolia.keepsecret.utils.FileCipherCopier;
import cn.lorvolia.keepsecret.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EncryptTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private File dir;
	private File photo;
	private File nested;

	@Before
	public void makeFiles() throws IOException {
		dir = temp.getRoot().getCanonicalFile();
		photo = write(new File(dir, "photo.jpg"), 3000);
		nested = write(new File(new File(dir, "sub"), "photo.jpg"), 7000);
	}

	static File write(File file, int size) throws IOException {
		// mkdirs lets one call create nested paths such as album/pic.jpg.
		file.getParentFile().mkdirs();
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			// The pattern depends on the size, so files of different sizes differ; for size 3000,
			// byte 0 is 3000 mod 256 = 184 and byte 1 is 3031 mod 256 = 215.
			data[i] = (byte) (i * 31 + size);
		}
		Files.write(file.toPath(), data);
		return file;
	}

	static byte[] decrypt(File encrypted) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// keyAndSalt[0] is the stored password hash, which SignInTest shows; the file length is
		// passed as the total that the copier counts progress against.
		new FileCipherCopier().decrypt(app().keyAndSalt[0], new FileInputStream(encrypted), out, encrypted.length());
		return out.toByteArray();
	}

	private static int icon(AddActivity add, int position) {
		ListView list = add.getListView();
		ImageView image = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.labelImage);
		// getCreatedFromResId tells which drawable resource the row's icon came from.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void browseListsFoldersFirstWithTheirIconsAndCloseReloadsHome() throws IOException {
		write(new File(dir, "a.txt"), 10);
		write(new File(dir, "noext"), 10);
		HomeActivity home = signUp("pw");
		AddActivity add = openAdd(home);
		browseTo(add, dir);
		assertEquals(add.getString(R.string.title_location) + dir.getPath(),
				((TextView) add.findViewById(R.id.path)).getText().toString());
		// The listing puts root "/" first, then "../", then folders with a trailing slash, then
		// files by name.
		assertEquals(Arrays.asList("/", "../", "sub/", "a.txt", "noext", "photo.jpg"), add.displayNames);
		assertEquals(R.drawable.home, icon(add, 0));
		assertEquals(R.drawable.up_arrow, icon(add, 1));
		assertEquals(R.drawable.folder, icon(add, 2));
		assertEquals(R.drawable.file, icon(add, 3));
		ListView list = add.getListView();
		assertTrue(list.getAdapter().isEnabled(2));
		assertTrue(list.getAdapter().isEnabled(3));
		// The row without an extension is the one disabled, while a folder and a.txt stay enabled.
		assertFalse(list.getAdapter().isEnabled(4));

		tap(add, new File(dir, "sub").getPath());
		assertEquals(Arrays.asList("/", "../", "photo.jpg"), add.displayNames);
		// a folder is bold when media lies anywhere below it, whichever entry is listed first
		File album = write(new File(dir, "album/pic.jpg"), 10).getParentFile();
		for (int i = 0; i < 30; i++) {
			new File(album, "empty" + i).mkdir();
		}
		tap(add, dir.getPath());
		// The 7 entries are "/", "../", album/, sub/, a.txt, noext and photo.jpg.
		assertEquals(7, add.displayNames.size());
		int row = add.filePaths.indexOf(album.getPath());
		TextView label = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.rowtext);
		assertEquals(Typeface.DEFAULT_BOLD, label.getTypeface());

		add.findViewById(R.id.close).performClick();
		assertTrue(add.isFinishing());
		// Clearing the adapter first proves that the cancelled browser result makes home set a new
		// one.
		home.setListAdapter(null);
		shadowOf(home).receiveResult(add.getIntent(), Activity.RESULT_CANCELED, null);
		assertNotNull(home.getListAdapter());
	}

	@Test
	public void encryptMovesFilesIntoPrivateStorageAndHomeListsThem() throws Exception {
		HomeActivity home = signUp("pw");
		AddActivity add = openAdd(home);
		browseTo(add, dir);
		byte[] plain = Files.readAllBytes(photo.toPath());
		encrypt(add, photo);

		assertFalse(add.progressDialog.isShowing());
		// After the task ends, its dialog is hidden and pollThread is nulled.
		assertNull(add.pollThread);
		File enc = new File(add.getFilesDir(), "enc.photo.jpg");
		assertFalse(Arrays.equals(plain, Files.readAllBytes(enc.toPath())));
		assertArrayEquals(plain, decrypt(enc));
		assertFalse(photo.exists());
		assertFalse(add.filePaths.contains(photo.getPath()));
		// Deleting the original sends a media scan for its file uri.
		Intent scan = shadowOf(app()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(photo), scan.getData());
		assertEquals("photo.jpg is encrypted.", ShadowToast.getTextOfLatestToast());

		tap(add, nested.getParent());
		byte[] nestedPlain = Files.readAllBytes(nested.toPath());
		encrypt(add, nested);
		// The second photo.jpg gets the "1" prefix, so it does not overwrite the first copy.
		assertArrayEquals(nestedPlain, decrypt(new File(add.getFilesDir(), "1enc.photo.jpg")));

		add.findViewById(R.id.close).performClick();
		shadowOf(home).receiveResult(add.getIntent(), Activity.RESULT_CANCELED, null);
		Cursor rows = app().getStorage().queryAllRecords();
		assertEquals(2, rows.getCount());
		assertEquals(2, home.getListAdapter().getCount());
		ListView list = home.getListView();
		android.view.View row = list.getAdapter().getView(0, null, list);
		rows.moveToFirst();
		String orgName = rows.getString(rows.getColumnIndexOrThrow("org_name"));
		// The cursor's order is not asserted, so either original may come first.
		assertTrue(orgName.equals(photo.getPath()) || orgName.equals(nested.getPath()));
		assertEquals(orgName, ((TextView) row.findViewById(R.id.rowtext)).getText().toString());
		assertEquals(StringUtils.formatDate(rows.getString(rows.getColumnIndexOrThrow("mod_date"))),
				((TextView) row.findViewById(R.id.createdAt)).getText().toString());
		rows.close();
	}

	@Test
	public void keepOriginalLeavesTheFileAndAVanishedFileShowsTheError() throws Exception {
		HomeActivity home = acceptEula();
		// keepOrg makes the encryption leave the original in place and listed.
		authenticate(home, "pw", "pw", R.id.keepOrg);
		AddActivity add = openAdd(home);
		browseTo(add, dir);
		encrypt(add, photo);
		assertTrue(photo.exists());
		assertTrue(new File(add.getFilesDir(), "enc.photo.jpg").exists());
		assertTrue(add.filePaths.contains(photo.getPath()));

		tap(add, nested.getParent());
		tap(add, nested.getPath());
		// The file is deleted after its dialog opens but before Encrypt, so the task hits
		// FileNotFoundException and only the first record remains.
		assertTrue(nested.delete());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		finish(add.pollThread);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(add.getString(R.string.error_in_process), shadowOf(error).getTitle().toString());
		assertTrue(shadowOf(error).getMessage().toString().startsWith("Encryption failed. java.io.FileNotFoundException"));
		assertEquals(1, app().getStorage().queryAllRecords().getCount());
	}

	@Test
	public void viewIsOfferedOnlyWhenAViewerResolves() {
		HomeActivity home = signUp("pw");
		AddActivity add = openAdd(home);
		browseTo(add, dir);
		tap(add, photo.getPath());
		// Without a resolving viewer, the View button is hidden.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).isShown());

		addViewer(add, Uri.fromFile(photo));
		tap(add, photo.getPath());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		// From the browser, View opens the plain file uri directly.
		Intent started = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.fromFile(photo), started.getData());
		assertEquals("image/jpeg", started.getType());
	}

	@Test
	public void copierCountsInUnitsAndPercent() throws IOException {
		FileCipherCopier copier = new FileCipherCopier();
		// 5119 bytes stay in bytes with an empty unit, while 5120 becomes 5 KB.
		assertEquals(5119, copier.sizeInUnits(5119));
		assertEquals("", copier.getUnit());
		assertEquals(5, copier.sizeInUnits(5 * 1024));
		assertEquals("KB", copier.getUnit());
		assertEquals(5, copier.sizeInUnits(5L * 1024 * 1024));
		assertEquals("MB", copier.getUnit());
		assertEquals(2, copier.sizeInUnits(2L * 1024 * 1024 * 1024));
		assertEquals("GB", copier.getUnit());
		// percent rounds to nearest: 1 of 3 gives 33 and 2 of 3 gives 67.
		assertEquals(33, FileCipherCopier.percent(1, 3));
		assertEquals(67, FileCipherCopier.percent(2, 3));

		String key = "MDEyMzQ1Njc4OWFiY2RlZjAxMjM0NTY3ODlhYmNkZWY=";
		copier.encrypt(key, new java.io.ByteArrayInputStream(new byte[10240]), new ByteArrayOutputStream(), 10240);
		// Progress counts in the unit chosen from the total: 10240 bytes is 10 KB, so 10.
		assertEquals(10, copier.getProcessed());
		copier = new FileCipherCopier();
		copier.encrypt(key, new java.io.ByteArrayInputStream(new byte[100]), new ByteArrayOutputStream(), 200);
		// A 200-byte total stays in bytes, and progress counts the 100 bytes actually read, not
		// the declared total.
		assertEquals(100, copier.getProcessed());
		copier.resetProgress();
		assertEquals(0, copier.getProcessed());
	}
}
