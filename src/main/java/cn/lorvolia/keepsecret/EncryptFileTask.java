/*
 * Runs one file encryption off the UI thread and drives its progress dialog. onPreExecute, on the
 * UI thread, creates the FileCipherCopier in activity.encryptor, shows a non-cancelable progress
 * dialog and starts an AddProgressPollThread whose messages ProgressUpdateHandler applies to that
 * dialog. doInBackground reads the key id and key from its String array and calls
 * activity.encryptFile on activity.selectedFile. onPostExecute closes the dialog and poll thread,
 * then either shows the returned error text or, on success, deletes the original when it is not
 * kept, refreshes the media scanner and reports success.
 */
package cn.lorvolia.keepsecret;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvolia.keepsecret.utils.FileCipherCopier;
import cn.lorvolia.keepsecret.utils.StringUtils;

import java.text.NumberFormat;

final class EncryptFileTask extends AsyncTask {
	final AddActivity activity;
	private long keyId;
	private String key;
	EncryptFileTask(AddActivity addactivity){
		activity = addactivity;
	}
	protected final Object doInBackground(Object ... args) {
		// args must be a String array holding the key id as text and then the key, which is what
		// EncryptOnClickListener passes.
		String[] params = (String[]) args;
		this.keyId = Long.parseLong(params[0]);
		this.key = params[1];
		// The returned string is the outcome: the done_process text on success, and any other text
		// is treated as an error message.
		return activity.encryptFile(activity.selectedFile, this.key,this.keyId);
	}

	protected final void onPostExecute(Object in) {
		String result = (String) in;
		if (activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		// A copy that failed before it started never reaches 99%, so its poll thread is stopped here
		if (activity.pollThread != null) {
			activity.pollThread.stopPolling();
			activity.pollThread = null;
		}
		// Success is recognised only by equality with the done_process resource text.
		if (!result.equals(activity.getResources().getString(R.string.done_process))) {
			AddActivity.showErrorDialog(activity, result);
		} else {
			if (!activity.keepSecretApp.isKeepOriginal()) {
				String parentPath = activity.selectedFile.getParent();
				String originalPath = activity.selectedFile.getAbsolutePath();
				boolean deleteResult = activity.selectedFile.delete();
				Log.d("AddActivity", "####Delete original file with result " + result);
				// When the delete fails, the error is shown and the method returns, so no success
				// message appears and selectedFile stays set.
				if (!deleteResult) {
					result = StringUtils.format(
							activity.getResources().getString(R.string.encrypt_delete_error),
									activity.selectedFile.getName());
					AddActivity.showErrorDialog(activity, result);
					return;
				} else {
					// After a delete, the parent directory is opened and the scanner is given the
					// path of the removed file.
					AddActivity.openDirectory(activity, parentPath);
					activity.updateMediaScanner(originalPath);
				}
			} else {
				activity.updateMediaScanner(activity.selectedFile.getAbsolutePath());
			}
			AddActivity.showEncryptSuccess(activity, activity.selectedFile.getName());
			// Clearing selectedFile marks the file as handled once success has been reported.
			activity.selectedFile = null;
		}
	}

	protected final void onPreExecute() {
		// The encryptor must exist before setMax below and before polling starts, since the poll
		// thread reads activity.encryptor.
		activity.encryptor = new FileCipherCopier();
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.progress_bar,
				(ViewGroup) activity.findViewById(R.id.progressBarLayout));
		AlertDialog.Builder popBuilder = new AlertDialog.Builder(activity);
		popBuilder.setView(layout);
		activity.progressDialog = popBuilder.create();
		activity.progressDialog
				.setTitle(activity.getResources().getString(R.string.encrypt_in_progress)
						+ "...");
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.show();
		activity.progressBar = (ProgressBar) activity.progressDialog
				.findViewById(R.id.progress_bar);
		// The maximum is derived from the file length by the FileCipherCopier, and the polled values
		// share its unit.
		activity.progressBar.setMax(activity.encryptor.sizeInUnits(activity.selectedFile
				.length()));
		activity.progressNumber = (TextView) activity.progressDialog
				.findViewById(R.id.progress_number);
		activity.progressPercent = (TextView) activity.progressDialog
				.findViewById(R.id.progress_percent);
		// No fraction digits, so a ratio of 0.456 is shown as 46%.
		activity.percentFormat = NumberFormat.getPercentInstance();
		activity.percentFormat.setMaximumFractionDigits(0);
		// Configure the progress dialog further if the file size is greater than
		// 1 MB
		if (activity.selectedFile.length() > 1048576) {
			AddActivity.loadAd(activity.progressDialog);
		}
		//setup poll
		Handler h = new ProgressUpdateHandler(this);
		// The handler was created here on the UI thread, so the poll thread's messages are handled
		// on the UI thread.
		activity.pollThread = new AddProgressPollThread(activity,h);
		activity.pollThread.start();
	}
}
