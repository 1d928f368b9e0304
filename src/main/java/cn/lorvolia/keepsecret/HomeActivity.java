/*
 * Main screen: lists the encrypted-file records from the application's storage and drives their
 * decryption. onResume gates everything behind an accepted EULA and authentication. While the user
 * is unauthenticated it clears the list and temp files and launches AuthenticateActivity with
 * request 1, and onActivityResult loads the list once that succeeds. Tapping a row offers Decrypt,
 * View or Cancel through listener classes. Decryption runs in DecryptTask, which fills the
 * progress fields here and calls decryptFile on a worker thread. Static helpers show error and
 * success dialogs, and the success dialogs close themselves after five seconds through a Timer
 * task.
 */
package cn.lorvolia.keepsecret;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.lorvolia.keepsecret.utils.FileCipherCopier;
import cn.lorvolia.keepsecret.utils.StringUtils;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.Timer;

public class HomeActivity
  extends BaseListActivity
{
  /**
   * Matched by position with listViewIds: org_name fills rowtext and mod_date fills createdAt,
   * through viewBinder.
   */
  private static String[] listColumns = { "org_name", "mod_date" };
  private static int[] listViewIds = { R.id.rowtext, R.id.createdAt };
  /**
   * When true, both ad requests here add the emulator as a test device.
   */
  public static boolean adTestMode = false;
  /**
   * Replaced by DecryptTask for every run; decryptFile, ProgressHandler and releaseCrypter all go
   * through this field.
   */
  FileCipherCopier crypter;
  Dialog progressDialog;
  TextView progressNumber;
  TextView progressPercent;
  ProgressBar progressBar;
  NumberFormat percentFormat;
  /**
   * The encrypted file being decrypted; DecryptTask reads its length for the progress maximum and
   * clears it after a successful run.
   */
  File selectedFile;
  /**
   * For mode 17, decryptFile sets this to a bare file name and DecryptTask.onPostExecute then
   * turns it into an absolute path.
   */
  String outputPath;
  final SimpleCursorAdapter.ViewBinder viewBinder = new CreatedAtViewBinder(this);
  HomeProgressPollThread progressThread;
  int pollInterval = 100;
  int lastPosition = -1;
  /**
   * True from the moment AuthenticateActivity is launched until its result arrives in
   * onActivityResult.
   */
  boolean authPending;
  
  final void loadFileList()
  {
    Cursor cursor = this.keepSecretApp.getStorage().queryAllRecords();
    startManagingCursor(cursor);
    SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(this, R.layout.row2, cursor, listColumns, listViewIds);
    
    listAdapter.setViewBinder(viewBinder);
    setListAdapter(listAdapter);
    stopManagingCursor(cursor);
    
    // An empty list with no keepOrg preference is taken as a first run: the welcome text is shown
    // and PrefsActivity opens with request 2. Request 2 falls to the default branch of
    // onActivityResult, so no reload follows. Otherwise the "welcome back" text is shown, with the
    // auth reminder added while the user is not authenticated.
    boolean key_exists = this.keepSecretApp.getPreferences().contains(PrefsActivity.KEEP_ORG_KEY);
    if (listAdapter.isEmpty())
    {
      if (!key_exists)
      {
        ((TextView)findViewById(android.R.id.empty)).setText(StringUtils.format(getResources().getString(R.string.welcome), ""));
        
        startActivityForResult(new Intent(this, PrefsActivity.class), 2);
      }
      else
      {
        ((TextView)findViewById(android.R.id.empty)).setText(!this.keepSecretApp.authenticated ? StringUtils.format(getResources().getString(R.string.welcome_back), "") + " " + getResources().getString(R.string.auth_reminder) : StringUtils.format(getResources().getString(R.string.welcome_back), ""));
      }
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 1 is the password screen, 3 only reloads the list, and any other code (such as 2 or
    // 4) returns without a reload.
    switch (requestCode)
    {
    case 1: 
      // Cleared first so that startAuthentication can launch the password screen again when
      // authentication failed.
      this.authPending = false;
      if (!this.keepSecretApp.authenticated)
      {
        startAuthentication();
        
        break;
      }
      Log.d("HomeActivity", "result is authenticated!!!");
      AdView adView = (AdView)findViewById(R.id.adView);
      AdRequest adRequest = new AdRequest();
      if (adTestMode) {
        adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
      }
      adView.loadAd(adRequest);
      
      loadFileList();
      break;
    case 3: 
      break;
    // Codes 2 and 4, for preferences and external decryption, end here with no list reload.
    default:
      return;
    }
    // Every handled request reloads the list once more
    loadFileList();
  }
  
  private void releaseCrypter()
  {
    if (this.crypter != null) {
      this.crypter.resetProgress();
    }
  }
  
  /**
   * Request code 1 routes the answer back to the first case of onActivityResult.
   */
  private void startAuthentication()
  {
    // One password screen at a time: onResume follows the result that already asked again
    if (!this.authPending)
    {
      this.authPending = true;
      startActivityForResult(new Intent(this, AuthenticateActivity.class), 1);
    }
  }
  
  /**
   * The dialog's layout must contain an adView; otherwise findViewById returns null and loadAd
   * throws.
   */
  protected static void setupAds(Dialog dialog)
  {
    AdView adView = (AdView)dialog.findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest();
    if (adTestMode) {
      adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
    }
    adView.loadAd(adRequest);
  }
  
  /**
   * Error dialogs stay open until Close is pressed; HomeDialogCancelListener then cancels them.
   */
  static void showErrorDialog(HomeActivity activity, String message)
  {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
    dialogBuilder.setIcon(R.drawable.icon);
    dialogBuilder.setTitle(activity.getResources().getString(R.string.error_in_process));
    dialogBuilder.setMessage(message);
    dialogBuilder.setNegativeButton(R.string.Close, new HomeDialogCancelListener(activity));
    dialogBuilder.show();
  }
  
  static void showDecryptDoneWithWarningDialog(HomeActivity activity, String fileName, String warning)
  {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
    dialogBuilder.setIcon(R.drawable.icon);
    dialogBuilder.setTitle(activity.getResources().getString(R.string.done_process));
    dialogBuilder.setMessage(StringUtils.format(activity.getResources().getString(R.string.success_decrypt), fileName) + ". " + warning);
    dialogBuilder.setNegativeButton(R.string.Close, new HomeDialogCancelListener(activity));
    AlertDialog dialog = dialogBuilder.create();
    dialog.show();
    // The dismiss task runs after 5000 ms on the Timer's own thread and also receives the timer.
    Timer timer = new Timer();
    timer.schedule(new DialogDismissTimerTask(activity, dialog, timer), 5000L);
  }
  
  /**
   * True only in the MEDIA_MOUNTED state; MEDIA_MOUNTED_READ_ONLY and every other state give false
   * through the final check.
   */
  static boolean isExternalStorageWritable()
  {
    boolean result = true;
    String state = Environment.getExternalStorageState();
    boolean writeable;
    boolean available;
    if (Environment.MEDIA_MOUNTED.equals(state))
    {
      writeable = true;
      available = true;
    }
    else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
    {
      writeable = false;
      available = true;
    }
    else
    {
      writeable = false;
      available = false;
    }
    return (!available) || (!writeable) ? false : result;
  }
  
  static void showNoViewerDialog(HomeActivity activity)
  {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
    dialogBuilder.setIcon(R.drawable.icon);
    dialogBuilder.setTitle(activity.getResources().getString(R.string.error_in_view));
    dialogBuilder.setMessage(activity.getResources().getString(R.string.no_open_package));
    dialogBuilder.setNegativeButton(R.string.Close, new HomeErrorCancelListener(activity));
    dialogBuilder.show();
  }
  
  static void showDecryptDoneDialog(HomeActivity activity, String fileName)
  {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
    dialogBuilder.setIcon(R.drawable.icon);
    dialogBuilder.setTitle(activity.getResources().getString(R.string.done_process));
    dialogBuilder.setMessage(StringUtils.format(activity.getResources().getString(R.string.success_decrypt), fileName));
    dialogBuilder.setNegativeButton(R.string.Close, new HomeDoneCancelListener(activity));
    AlertDialog dialog = dialogBuilder.create();
    dialog.show();
    Timer timer = new Timer();
    timer.schedule(new DialogDismissTask(activity, dialog, timer), 5000L);
  }
  
  /**
   * Request 4 returns through the default branch of onActivityResult, so the list is not reloaded.
   */
  static void startDecryptToExternal(HomeActivity activity)
  {
    activity.startActivityForResult(new Intent(activity, DecryptToExternalActivity.class), 4);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.home);
    
    // Opens the shared DAO if it is closed, because onDestroy closes it while the application
    // object lives on.
    this.keepSecretApp.initStorage();
    
    // Every new instance starts unauthenticated, so the first onResume asks for the password.
    this.keepSecretApp.authenticated = false;
    setListAdapter(null);
    
    // Removes temp copies left behind by an earlier run before anything can be viewed.
    deleteTempFiles();
    
    registerForContextMenu(getListView());
    ((Button)findViewById(R.id.Select)).setOnClickListener(new OpenAddActivityListener(this));
    
    Log.d("HomeActivity", "onCreate(): list encrypted files");
  }
  
  private void deleteTempFiles()
  {
    // Which files count as temp is decided by TempFileFilter. listFiles returns null on an I/O
    // error, hence the null check, and failed deletes are only logged.
    File[] fileList = getFilesDir().listFiles(new TempFileFilter(this));
    if ((fileList != null) && (fileList.length > 0)) {
      for (File f : fileList)
      {
        Log.d("HomeActivity", "####To delete temp file " + f.getAbsolutePath());
        boolean result = f.delete();
        Log.d("HomeActivity", "####deleted the file with result " + result);
      }
    }
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    Log.d("HomeActivity", "####called destroy!!!");
    // Closing sets the application's storage to null; getStorage or initStorage reopen it later.
    this.keepSecretApp.closeStorage();
    
    this.keepSecretApp.authenticated = false;
    setListAdapter(null);
    deleteTempFiles();
  }
  
  @Override
  protected void onListItemClick(ListView l, View v, int position, long rowId)
  {
    super.onListItemClick(l, v, position, rowId);
    // rowId is the list adapter's row id, used to fetch the stored encrypted name and the original
    // display name.
    Cursor data = this.keepSecretApp.getStorage().queryRecord(rowId);
    
    startManagingCursor(data);
    
    String encryptedName = data.getString(data.getColumnIndexOrThrow("new_name"));
    String displayName = data.getString(data.getColumnIndexOrThrow("org_name"));
    // The View option works on a copy named with a ks2_tmp. prefix beside the encrypted name; see
    // makeTempName.
    String tempName = KeepSecretApplication.makeTempName(encryptedName);
    File selected = new File(encryptedName);
    
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setIcon(R.drawable.icon);
    
    dialogBuilder.setTitle("[" + displayName + "]");
    dialogBuilder.setPositiveButton(R.string.Decrypt, new OpenDecryptedFileListener(this, selected, displayName, encryptedName));
    
    dialogBuilder.setNeutralButton(R.string.View, new FileOpenClickListener(this, selected, encryptedName, tempName));
    
    dialogBuilder.setNegativeButton(R.string.Cancel, new CancelClickListener(this));
    
    dialogBuilder.show();
    
    // The listeners already hold copies of the strings they need, so the cursor can be closed as
    // soon as the dialog is shown.
    data.close();
    stopManagingCursor(data);
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    // When the user is not authenticated, the adapter is dropped so no record rows remain visible
    // behind other screens.
    if (!this.keepSecretApp.authenticated)
    {
      setListAdapter(null);
    }
    Log.d("HomeActivity", "####called onPause");
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    Log.d("HomeActivity", "####called resume!!!");
    // The EULA flag is kept in its own "eula" preferences file and defaults to false, so a fresh
    // install always sees the EULA first.
    SharedPreferences prefs = getSharedPreferences("eula", MODE_PRIVATE);
    Log.d("HomeActivity", "###do get accept eula " + prefs.getBoolean("eulaAccepted", false));
    if (prefs.getBoolean("eulaAccepted", false))
    {
      // Without authentication, the list and temp files are cleared before the password screen is
      // requested; authPending stops a second launch when this resume follows a failed result.
      if (!this.keepSecretApp.authenticated)
      {
        setListAdapter(null);
        
        deleteTempFiles();
        
        startAuthentication();
      }
      else
      {
        Log.d("HomeActivity", "####is authenticated already!!!");
      }
    }
    else {
      EulaDialogHelper.showEulaIfNeeded(this);
    }
  }
  
  /**
   * Runs on DecryptTask's worker thread and never throws: any failure comes back as a formatted
   * decrypt_error string. Success returns the done_process text that DecryptTask compares against.
   */
  final String decryptFile(File file, String password, String encName, String orgName, int decryptTo)
  {
    String resultMessage = null;
    
    FileInputStream encStream = null;
    FileOutputStream decStream = null;
    try
    {
      // Only the last path segment of encName is used, because openFileInput reads from the app's
      // private files directory and takes a bare name.
      encStream = openFileInput(encName.substring(encName.lastIndexOf(File.separator) + 1));
      // Mode 16 writes to orgName exactly as given. Mode 17 writes to the last segment of orgName
      // inside private storage; for example "/sdcard/a/b.jpg" becomes "b.jpg", stored in
      // outputPath.
      if (decryptTo == 16)
      {
        decStream = new FileOutputStream(orgName);
      }
      else if (decryptTo == 17)
      {
        this.outputPath = ((orgName != null) && (orgName.indexOf('/') >= 0) ? orgName.substring(orgName.lastIndexOf('/') + 1) : orgName);
        Log.d("HomeActivity", "Old name " + orgName + " final " + this.outputPath);
        decStream = openFileOutput(this.outputPath, MODE_PRIVATE);
      }
      this.crypter.decrypt(password, encStream, decStream, file.length());
      resultMessage = getResources().getString(R.string.done_process);
    }
    catch (Exception err)
    {
      // The exception's class name and message are put into the user-visible text as well as the
      // log.
      Log.d("HomeActivity", err.getMessage(), err);
      resultMessage = StringUtils.format(getResources().getString(R.string.decrypt_error), err.getClass().getName() + ": " + err.getMessage());
    }
    finally
    {
      // Progress is reset on both success and failure; close errors are only logged, so they never
      // change the returned message.
      releaseCrypter();
      try
      {
        if (encStream != null) {
          encStream.close();
        }
        if (decStream != null)
        {
          decStream.flush();
          decStream.close();
        }
      }
      catch (Exception err2)
      {
        Log.e("HomeActivity", "####Got exception " + err2.getMessage());
      }
    }
    return resultMessage;
  }
}
