/*
 * Lets the user browse the file system and encrypt a chosen file into app-private storage.
 * onCreate starts at a default folder, or at the root if that folder is not an existing, writable
 * directory. listDirectory rebuilds two parallel lists, and onListItemClick relies on them sharing
 * indexes: a folder click lists that folder, and a file click opens a dialog offering View,
 * Encrypt or Cancel. encryptFile streams the file through encryptor into a private file and
 * records the original path, the encrypted path and the key timestamp in storage. The static
 * helpers let the listener classes reopen folders and show results.
 */
package cn.lorvolia.keepsecret;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import cn.lorvolia.keepsecret.utils.FileCipherCopier;
import cn.lorvolia.keepsecret.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddActivity extends BaseListActivity {
	File selectedFile;
	TextView progressNumber;
	TextView progressPercent;
	ProgressBar progressBar;
	NumberFormat percentFormat;

	int pollInterval = 100;
	FileCipherCopier encryptor;
	Dialog progressDialog;

	AddProgressPollThread pollThread;
	/**
	 * Entry i of displayNames labels path i of filePaths. Both lists are replaced together on
	 * every listDirectory call.
	 */
	List displayNames = null;
	List filePaths = null;
	String rootPath = "/";
	// hardcoded default dir
	private String defaultDir = "/sdcard";
	private TextView pathView;

	// Encrypts the file into a new private file and records the mapping
	final String encryptFile(File orgFile, String encPwd, long keyTS) {
		FileInputStream fis = null;
		FileOutputStream fous = null;
		// openFileOutput takes a bare name under getFilesDir(), so the stored record joins that
		// folder and tmpPath into a full path.
		String tmpPath = keepSecretApp.nextEncryptedName(orgFile.getName());
		Log.d("AddActivity", "####new file name " + tmpPath);
		String ret = null;
		try {
			fis = new FileInputStream(orgFile);
			fous = this.openFileOutput(tmpPath, MODE_PRIVATE);
			// If encryptor is null or the copy throws, the catch turns the exception into a
			// returned message instead of letting it propagate.
			encryptor.encrypt(encPwd, fis, fous, orgFile.length());
			// The record is inserted only after encrypt returns, so a failed copy adds no storage
			// row.
			keepSecretApp.getStorage().insertRecord(orgFile.getAbsolutePath(), this.getFilesDir() + File.separator
					+ tmpPath, String.valueOf(keyTS));
			ret = getResources().getString(R.string.done_process)
					;
		} catch (Exception e) {
			Log.e("AddActivity", e.getMessage(), e);
			Log.d("AddActivity", "####error " + e.getMessage());
			// The message carries the exception class and text, for example
			// "java.io.FileNotFoundException: /sdcard/a.jpg".
			ret = StringUtils
					.format(getResources().getString(R.string.encrypt_error),
							e.getClass().getName() + ": " + e.getMessage());
		} finally {
			// Runs on success and on failure, so the encryptor's progress is reset before any
			// result is returned.
			releaseEncryptor();
			try {
				if (fis != null)
					fis.close();
				if (fous != null)
					fous.flush();
				if (fous != null)
					fous.close();
			} catch (Exception e) {
				Log.e("AddActivity", "####Got exception " + e.getMessage());
			}
		}
		return ret;
	}

	private void releaseEncryptor() {
		if (encryptor != null) {
			encryptor.resetProgress();
		}
	}

	/**
	 * Finds the ad view inside the given dialog. While HomeActivity.adTestMode is set, the request
	 * adds the emulator as a test device.
	 */
	protected static void loadAd(Dialog curDialog) {
		AdView adView = (AdView) curDialog.findViewById(R.id.adView);
		AdRequest adReq = new AdRequest();
		if (HomeActivity.adTestMode) {
			adReq.addTestDevice(AdRequest.TEST_EMULATOR);
		}
		adView.loadAd(adReq);
	}

	static void showErrorDialog(AddActivity activity, String message) {
		AlertDialog.Builder diaBuilder = new AlertDialog.Builder(activity);
		diaBuilder.setIcon(R.drawable.icon);
		diaBuilder.setTitle(activity.getResources().getString(
				R.string.error_in_process));
		diaBuilder.setMessage(message);
		diaBuilder.setNegativeButton(R.string.Close,
				new AddDialogCancelListener(activity));
		// The dialog is shown only while the activity is not finishing.
		if (!activity.isFinishing()) {
			diaBuilder.show();
		}
	}

	private void listDirectory(String parentPath) {
		pathView.setText(getResources().getString(R.string.title_location) + parentPath);
		displayNames = new ArrayList();
		filePaths = new ArrayList();

		File home = new File(parentPath);
		File[] listFiles = home.listFiles();
		// A folder that can't be listed, such as the root on newer systems, shows as empty
		if (listFiles == null)
			listFiles = new File[0];
		// The root gets no "/" or "../" rows. For "/sdcard/DCIM" the rows are "/" mapped to "/",
		// then "../" mapped to "/sdcard", then the sorted children.
		if (!parentPath.equals(rootPath)) {
			displayNames.add(rootPath);
			filePaths.add(rootPath);

			displayNames.add("../");
			filePaths.add(home.getParent());
		}
		// Entries are sorted before they are appended, so both lists follow FileOrderComparator's
		// order.
		Arrays.sort(listFiles, new FileOrderComparator(this));
		for (int i = 0; i < listFiles.length; i++) {
			File file = listFiles[i];
			// The path is stored unchanged. Only the displayed name of a directory gets a trailing
			// "/".
			filePaths.add(file.getPath());
			if (file.isDirectory())
				displayNames.add(file.getName() + "/");
			else {
				displayNames.add(file.getName());
			}
		}
		setListAdapter(new FileListAdapter(this, this, displayNames));
	}

	static void openDirectory(AddActivity activity, String path) {
		activity.listDirectory(path);
	}

	// Tells the media scanner about the file, so galleries drop an original that is gone
	final void updateMediaScanner(String path) {
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	static void showEncryptSuccess(AddActivity activity, String fileName) {
		Toast.makeText(activity,
				StringUtils.format(activity.getResources().getString(
						R.string.success_encrypt), fileName),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add);
		// The window fills the screen in both directions.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		pathView = (TextView) findViewById(R.id.path);

		File fileObj = new File(defaultDir);
		if (fileObj.exists() && fileObj.isDirectory() && fileObj.canWrite())
			listDirectory(defaultDir);
		else {
			listDirectory(rootPath);
		}
		Log.d("AddActivity", "onCreate(): list root dir");

		((Button) findViewById(R.id.close)).setOnClickListener(new AddActivityCloseListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("AddActivity", "####called destroy!!!");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Indexing by position assumes the adapter's rows match filePaths in order.
		File selectedFile = new File((String) filePaths.get(position));
		if (selectedFile.isDirectory()) {
			// Clicking an unreadable directory does nothing.
			if (selectedFile.canRead())
				listDirectory((String) filePaths.get(position));
		} else {
			AlertDialog.Builder diaBuilder = new AlertDialog.Builder(this);
			diaBuilder.setIcon(R.drawable.icon);
			diaBuilder
					.setTitle("[" + selectedFile.getName() + "]");
			Uri uri = Uri.fromFile(selectedFile);
			// If the extension is unknown, the MIME type is null and the view intent carries no
			// type.
			String fileExt = MimeTypeMap.getFileExtensionFromUrl(StringUtils
					.normalizeFileName(uri.toString()));

			String fileMimeType = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(fileExt);

			Log.d("AddActivity", "####get selectedUri" + uri + " extension " + fileExt
					+ " mimetype " + fileMimeType);
			Intent view = new Intent(Intent.ACTION_VIEW);
			view.setDataAndType(Uri.fromFile(selectedFile), fileMimeType);
			PackageManager pm = getPackageManager();
			List<ResolveInfo> resolved = pm.queryIntentActivities(view,
					PackageManager.MATCH_DEFAULT_ONLY);

			// The View button appears only when at least one activity can handle the intent.
			if (resolved.size() > 0) {
				Log.d("AddActivity", "####Do find app that can open the file "
						+ resolved.get(0).resolvePackageName);
				diaBuilder.setNeutralButton(R.string.View, new StartIntentOnClickListener(this, view));
			}

			diaBuilder.setPositiveButton(R.string.Encrypt,
					new EncryptOnClickListener(this,
							selectedFile));
			diaBuilder.setNegativeButton(R.string.Cancel,
					new AddDialogCancelListener(this));
			diaBuilder.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("AddActivity", "####called onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("AddActivity", "####called resume!!!");
	}
}
