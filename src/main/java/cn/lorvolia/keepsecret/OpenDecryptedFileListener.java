package cn.lorvolia.keepsecret;

import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import cn.lorvolia.keepsecret.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Dialog handler that decrypts the file to path. If path cannot be opened for writing, it may use
 * an external path or ask the user first.
 */
final class OpenDecryptedFileListener implements DialogInterface.OnClickListener {
	final HomeActivity activity;
	private final File file;
	private final String path;
	private final String encryptedName;
	OpenDecryptedFileListener(HomeActivity homeactivity,File file,String path,String encryptedName) {
		activity = homeactivity;
		this.file = file;
		this.path = path;
		this.encryptedName = encryptedName;
	}
	public void onClick(DialogInterface dialog, int which) {
    	activity.selectedFile = file;
    	
    	// Store the output path
    	activity.outputPath = path;
    	
    	// Determine the MIME type of the file
    	Uri selectedUri = Uri.fromFile(file);
    	// mimetype is null when the extension is unknown to MimeTypeMap.
    	String filename = StringUtils.normalizeFileName(selectedUri.toString());
    	String extension = MimeTypeMap.getFileExtensionFromUrl(filename);
		String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Log.d("HomeActivity", "####get selectedUri "+selectedUri+" extension "+extension+" mimetype "+mimetype);
		// Get the encryption key
		Long keyId = activity.keepSecretApp.keyId;
		String cachedKey = activity.keepSecretApp.keyAndSalt[0];
		String cachedSalt = activity.keepSecretApp.keyAndSalt[1];
		
		// Decrypt the file in separate background thread
		if(keyId!=0&&cachedKey!=null&&cachedSalt!=null){
			// Check if we need to ask about allowing decrypt to external
	    	FileOutputStream fos = null;
	        boolean doDecrypt = true;
			
			// If the output path can be written, just go ahead with the decryption
			try {
				// Opening the stream creates or truncates the file at path. It only tests
				// writability and is closed in finally.
				fos = new FileOutputStream(path);
			} catch (Exception fnfe) {
				// If we haven't set the preference for decrypt to external, ask for it
				if (!activity.keepSecretApp.getPreferences().contains(PrefsActivity.DECRYPT_TO_EXTERNAL_KEY)) {
					HomeActivity.startDecryptToExternal(activity);
					doDecrypt = false;
				} else {
					if(activity.keepSecretApp.isDecryptToExternal() && HomeActivity.isExternalStorageWritable()) {
						// Decrypt to external means we set a different output path
						activity.outputPath = activity.keepSecretApp.resolveStoragePath(path);
					}
				}
			}finally{
				try {
					// fos stays null when opening failed, and the empty catch absorbs that case.
					fos.close();
				} catch (Exception e) {
				}
			}
			// Decrypt using an external thread
			if (doDecrypt) {
				// The parameters are, in order: key, encrypted name, output path, MIME type and "16".
				new DecryptTask(activity).execute(new String[] { cachedKey,encryptedName, activity.outputPath, mimetype,String.valueOf(16) });
			}
		}		
    	
	}
}
