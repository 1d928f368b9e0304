/*
 * Runs one decryption of HomeActivity.selectedFile off the UI thread and reports the outcome on
 * it. onPreExecute gives the activity a new FileCipherCopier and a non-cancelable progress dialog,
 * sizes the bar from the file length, and starts a HomeProgressPollThread that feeds a
 * ProgressHandler. doInBackground unpacks five string arguments and calls
 * HomeActivity.decryptFile, whose returned string onPostExecute checks against the done message.
 * On success the decrypted file is offered to a viewer app through an ACTION_VIEW intent. All
 * progress state lives in the activity's fields, and each new task replaces them.
 */
package cn.lorvolia.keepsecret;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.lorvolia.keepsecret.utils.FileCipherCopier;
import cn.lorvolia.keepsecret.utils.StringUtils;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

final class DecryptTask
  extends AsyncTask
{
  final HomeActivity activity;
  private String password;
  private String encryptedName;
  private String originalName;
  private String mimeType;
  private int mode;
  
  DecryptTask(HomeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  protected final void onPreExecute()
  {
    // ProgressHandler reads its unit label through this same field, so the copier must be set
    // before the poll thread starts below.
    this.activity.crypter = new FileCipherCopier();
    
    LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    View layout = inflater.inflate(R.layout.progress_bar, (ViewGroup)this.activity.findViewById(R.id.progressBarLayout));
    
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    builder.setView(layout);
    this.activity.progressDialog = builder.create();
    this.activity.progressDialog.setTitle(this.activity.getResources().getString(R.string.decrypt_in_progress) + "...");
    
    // Not cancelable, so the dialog can only be closed by ProgressHandler once progress reaches
    // 99% or by onPostExecute.
    this.activity.progressDialog.setCancelable(false);
    this.activity.progressDialog.show();
    
    this.activity.progressBar = ((ProgressBar)this.activity.progressDialog.findViewById(R.id.progress_bar));
    // The maximum is the encrypted file's length converted by sizeInUnits, so the totals that
    // ProgressHandler receives are read against this same scale.
    this.activity.progressBar.setMax(this.activity.crypter.sizeInUnits(this.activity.selectedFile.length()));
    
    this.activity.progressNumber = ((TextView)this.activity.progressDialog.findViewById(R.id.progress_number));
    this.activity.progressPercent = ((TextView)this.activity.progressDialog.findViewById(R.id.progress_percent));
    
    this.activity.percentFormat = NumberFormat.getPercentInstance();
    this.activity.percentFormat.setMaximumFractionDigits(0);
    // The limit 1048576 is 1 MiB: above it, setupAds also loads an ad, and that needs an adView
    // inside the progress_bar layout.
    if (this.activity.selectedFile.length() > 1048576L) {
      HomeActivity.setupAds(this.activity.progressDialog);
    }
    // The handler is built here on the UI thread, so it binds to that thread's Looper and
    // handleMessage can touch the dialog views directly.
    ProgressHandler progressHandler = new ProgressHandler(this);
    this.activity.progressThread = new HomeProgressPollThread(this.activity, progressHandler);
    this.activity.progressThread.start();
  }
  
  @Override
  protected final Object doInBackground(Object... args)
  {
    String[] stringParameters = (String[])args;
    

    // Parameter order is password, encrypted record name, original name, MIME type, then the mode
    // as decimal text; parseInt throws NumberFormatException if the mode isn't numeric.
    this.password = stringParameters[0];
    this.encryptedName = stringParameters[1];
    this.originalName = stringParameters[2];
    this.mimeType = stringParameters[3];
    // Mode 16 writes the plain file to the original path and mode 17 writes a private copy for
    // viewing (see decryptFile).
    this.mode = Integer.parseInt(stringParameters[4]);
    
    return this.activity.decryptFile(this.activity.selectedFile, this.password, this.encryptedName, this.originalName, this.mode);
  }
  
  @Override
  protected final void onPostExecute(Object oresult)
  {
    // decryptFile returns exactly the localized done_process text on success, so any other string
    // is an error message to show.
    String result = (String)oresult;
    if (this.activity.progressDialog.isShowing()) {
      this.activity.progressDialog.dismiss();
    }
    // A copy that failed before it started never reaches 99%, so its poll thread is stopped here
    if (this.activity.progressThread != null) {
      this.activity.progressThread.stopPolling();
      this.activity.progressThread = null;
    }
    if (!result.equals(this.activity.getResources().getString(R.string.done_process)))
    {
      HomeActivity.showErrorDialog(this.activity, result);
    }
    else
    {
      // In mode 16 without the keep-decrypted preference, the record, the list row and the
      // encrypted file are removed. If the delete fails, the warning dialog is shown and the
      // method returns before the viewer intent is built.
      if ((this.mode == 16) && (!this.activity.keepSecretApp.isKeepDecrypted()))
      {
        this.activity.keepSecretApp.getStorage().deleteRecord(this.encryptedName);
        this.activity.loadFileList();
        boolean isSuccess = this.activity.selectedFile.delete();
        Log.d("HomeActivity", "####Delete encrypted file with result " + isSuccess);
        if (!isSuccess)
        {
          String message = StringUtils.format(this.activity.getResources().getString(R.string.decrypt_delete_error), this.activity.selectedFile.getName());
          HomeActivity.showDecryptDoneWithWarningDialog(this.activity, this.originalName, message);
          return;
        }
        HomeActivity.showDecryptDoneDialog(this.activity, this.originalName);
      }
      else if (this.mode == 16)
      {
        HomeActivity.showDecryptDoneDialog(this.activity, this.originalName);
      }
      // selectedFile is cleared only on success; after an error it stays set.
      this.activity.selectedFile = null;
      
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // For mode 17, decryptFile stores just the bare file name, so it is prefixed with the
      // private files directory. The slash check stops a second prefix from being added; for
      // example "b.jpg" becomes filesDir + "/b.jpg".
      if ((this.mode == 17) && (this.activity.outputPath.indexOf('/') == -1)) {
        this.activity.outputPath = (this.activity.getFilesDir() + "/" + this.activity.outputPath);
      }
      File decryptedFile = new File(this.activity.outputPath);
      Log.d("HomeActivity", "####do getter " + this.activity.outputPath + " " + this.mimeType + " " + decryptedFile.exists() + " " + decryptedFile.canRead());
      // The private View copy reaches the viewer through the FileProvider, with a read grant
      intent.setDataAndType(this.mode == 17 ? FileProvider.getUriForFile(this.activity, "cn.lorvolia.keepsecret.files", decryptedFile) : Uri.fromFile(decryptedFile), this.mimeType);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // Checking for a matching activity first avoids the ActivityNotFoundException that
      // startActivity throws when no app can handle the MIME type.
      List list = this.activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      if (list.size() > 0) {
        this.activity.startActivity(intent);
      } else {
        HomeActivity.showNoViewerDialog(this.activity);
      }
    }
  }
}
