/*
 * Holds process-wide state shared by the activities: default preferences, the record DAO, the
 * authentication flag and key fields. The DAO is opened in onCreate and reopened on demand by
 * getStorage after closeStorage; these two and nextEncryptedName synchronize on this object.
 * Static helpers build numbered encrypted names and ks2_tmp. temp names, read file extensions, and
 * search directory trees for media files by extension.
 */
package cn.lorvolia.keepsecret;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.lorvolia.keepsecret.utils.EncRecordDao;
import cn.lorvolia.keepsecret.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class KeepSecretApplication
  extends Application
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  private static final String TAG = KeepSecretApplication.class.getSimpleName();
  /**
   * Lower-case entries only; containsMediaFile lower-cases each extension before looking it up.
   */
  private static final String[] MEDIA_EXTENSIONS = { "bmp", "gif", "tif", "tiff", "thm", "jpg", "jpeg", "png", "svg", "avi", "mov", "flv", "mp4", "m4v", "mpg", "mpeg", "rm", "swf", "wmv", "doc", "docx", "rtf", "txt", "csv", "pps", "ppt", "pptx", "pdf", "xls", "xlsx", "mp3", "aiff", "m4a", "wav", "wma" };
  
  private static final List mediaExtensionList = Arrays.asList(MEDIA_EXTENSIONS);
  protected String[] keyAndSalt;
  protected Long keyId;
  /**
   * HomeActivity resets this in onCreate and onDestroy and checks it to decide whether to show the
   * list or ask for the password.
   */
  protected boolean authenticated;
  private SharedPreferences prefs;
  private EncRecordDao storage;
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // The listener registered here is this object, and its onSharedPreferenceChanged does nothing.
    this.prefs.registerOnSharedPreferenceChangeListener(this);
    initStorage();
    Log.d(TAG, "onCreated");
  }
  
  public final SharedPreferences getPreferences()
  {
    return this.prefs;
  }
  
  /**
   * On API level 7 (ECLAIR_MR1) or lower the base is the external storage root; later levels use
   * the app's own external files directory. A path with a slash is reduced to its last segment
   * under that base; a path without one is returned unchanged. For example "/x/y/z.pdf" becomes
   * base + "/z.pdf".
   */
  public final String resolveStoragePath(String path)
  {
    File parentDir = null;
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
      parentDir = Environment.getExternalStorageDirectory();
    } else {
      parentDir = getExternalFilesDir(null);
    }
    Log.d(TAG, "parent folder " + parentDir);
    return (path != null) && (path.indexOf('/') >= 0) ? parentDir
      .getAbsolutePath() + "/" + path.substring(path.lastIndexOf('/') + 1) : path;
  }
  
  /**
   * Synchronized with closeStorage so an open cannot interleave with a close; getStorage's own
   * null check is unsynchronized but ends up in this rechecking method.
   */
  public final synchronized void initStorage()
  {
    if (this.storage == null)
    {
      this.storage = new EncRecordDao(this);
      this.storage.open();
    }
  }
  
  public final synchronized void closeStorage()
  {
    if (this.storage != null) {
      this.storage.close();
    }
    this.storage = null;
  }
  
  public final EncRecordDao getStorage()
  {
    if (this.storage == null) {
      initStorage();
    }
    return this.storage;
  }
  
  /**
   * Names are a decimal counter followed by "enc." and the file name. The first copy of "a.jpg"
   * gets "enc.a.jpg", and once that exists the next gets "1enc.a.jpg". With "/d/3enc.a.jpg"
   * stored, the digits between the last separator and the prefix parse to 3, giving "4enc.a.jpg".
   * This reads this.storage directly, so the DAO must already be open.
   */
  public final synchronized String nextEncryptedName(String filename)
  {
    String nextEncName = null;
    int nextIndex = 1;
    
    String prefix = "enc." + filename;
    List<String> enctryptedNames = this.storage.findNames(prefix);
    if ((enctryptedNames != null) && (enctryptedNames.size() > 0))
    {
      for (String encName : enctryptedNames) {
        // A name no longer than the prefix, such as the bare "enc.a.jpg", carries no counter and
        // is skipped.
        if (encName.length() > prefix.length()) {
          try
          {
            int startIndex = encName.lastIndexOf(File.separator) == -1 ? 0 : encName
              .lastIndexOf(File.separator) + 1;
            int endIndex = encName.indexOf(prefix);
            // If the prefix starts right after the last separator, the index is 0; text before it
            // that isn't all digits throws NumberFormatException, which is logged and skipped.
            int index = endIndex > startIndex ? Integer.parseInt(encName
              .substring(startIndex, endIndex)) : 0;
            Log.d(TAG, "get index " + index);
            if (index >= nextIndex) {
              nextIndex = index + 1;
            }
          }
          catch (NumberFormatException err)
          {
            Log.e(TAG, err.getMessage(), err);
          }
        }
      }
      nextEncName = nextIndex + prefix;
    }
    else
    {
      nextEncName = prefix;
    }
    return nextEncName;
  }
  
  /**
   * All three getters return false when prefs is null or the key has never been stored.
   */
  public final boolean isKeepOriginal()
  {
    if ((this.prefs != null) && (this.prefs.contains(PrefsActivity.KEEP_ORG_KEY))) {
      return this.prefs.getBoolean(PrefsActivity.KEEP_ORG_KEY, false);
    }
    return false;
  }
  
  public final boolean isKeepDecrypted()
  {
    if ((this.prefs != null) && (this.prefs.contains(PrefsActivity.KEEP_DEC_KEY))) {
      return this.prefs.getBoolean(PrefsActivity.KEEP_DEC_KEY, false);
    }
    return false;
  }
  
  public final boolean isDecryptToExternal()
  {
    if ((this.prefs != null) && (this.prefs.contains(PrefsActivity.DECRYPT_TO_EXTERNAL_KEY))) {
      return this.prefs.getBoolean(PrefsActivity.DECRYPT_TO_EXTERNAL_KEY, false);
    }
    return false;
  }
  
  @Override
  public synchronized void onSharedPreferenceChanged(SharedPreferences prefs, String keyChanged) {}
  
  /**
   * Only the name's last segment is examined, so dots in directory names are ignored. "a.tar.gz"
   * gives "gz" and ".hidden" gives "hidden", while "noext" and "trail." give null.
   */
  public static String getExtension(File file)
  {
    String ext = null;
    if (file != null)
    {
      String s = file.getName();
      int i = s.lastIndexOf('.');
      if ((i != -1) && 
        (i < s.length() - 1))
      {
        ext = s.substring(i + 1);
        System.out.println("###do get extension " + ext + " for " + s);
      }
    }
    return ext;
  }
  
  /**
   * Depth-first search for any file whose extension is in MEDIA_EXTENSIONS. The while loop runs at
   * most once because inputFile is set to null at its end, and break search exits as soon as a
   * match is found. A plain file, an empty directory or an unreadable one gives false.
   */
  public static boolean containsMediaFile(File inputFile)
  {
    boolean found = false;
    search:
    while ((inputFile != null) && (inputFile.isDirectory()))
    {
      File[] files = inputFile.listFiles();
      if ((files == null) || (files.length <= 0)) {
        break;
      }
      for (int i = 0; i < files.length; i++)
      {
        File f = files[i];
        if (f.isDirectory())
        {
          // search every subdirectory, but no linked one, which may lead back up the tree
          if ((!isLinked(f)) && (containsMediaFile(f)))
          {
            found = true;
            
            break search;
          }
          continue;
        }
        String extension = getExtension(f);
        if ((!StringUtils.isEmpty(extension)) && 
          (mediaExtensionList.indexOf(extension.toLowerCase()) != -1))
        {
          found = true;
          
          break search;
        }
      }
      // Ends the single pass; recursion, not this loop, handles the subdirectories.
      inputFile = null;
    }
    return found;
  }
  
  /**
   * A directory counts as linked when its canonical path differs from its canonical parent joined
   * with its name, which is the case when the directory itself is a symbolic link.
   */
  private static boolean isLinked(File dir)
  {
    try
    {
      return !dir.getCanonicalFile().equals(new File(dir.getParentFile().getCanonicalFile(), dir.getName()));
    }
    catch (IOException err)
    {
      // A directory whose canonical path can't be resolved is treated as linked and so is not
      // searched.
      return true;
    }
  }
  
  /**
   * The prefix goes on the last segment, keeping the directory: "docs/3enc.a.jpg" gives
   * "docs/ks2_tmp.3enc.a.jpg", and "enc.a.jpg" gives "ks2_tmp.enc.a.jpg".
   */
  public static String makeTempName(String filename)
  {
    String tempName = filename.indexOf('/') >= 0 ? filename.substring(0, filename.lastIndexOf('/') + 1) + "ks2_tmp." + filename
      .substring(filename.lastIndexOf('/') + 1) : "ks2_tmp." + filename;
    

    return tempName;
  }
  
  @Override
  public void onTerminate()
  {
    super.onTerminate();
    closeStorage();
    Log.d(TAG, "onTerminate");
  }
}
