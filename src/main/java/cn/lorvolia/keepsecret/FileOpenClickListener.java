/*
 * Dialog button handler that records the chosen file on the activity and, when the app holds a
 * cached key, starts a background decryption of that file into a temporary name. The key, salt and
 * key id are read from the activity's app object, so they must already be set when the click
 * arrives; otherwise nothing is decrypted.
 */
package cn.lorvolia.keepsecret;

import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import cn.lorvolia.keepsecret.utils.StringUtils;

import java.io.File;

final class FileOpenClickListener implements DialogInterface.OnClickListener {
	
	private final File file;
	private final String encryptedName;
	private final String tempName;
	final HomeActivity activity;
	
	FileOpenClickListener(HomeActivity activity, File file, String encryptedName, String tempName) {
		this.activity = activity;
		this.file = file;
		this.encryptedName = encryptedName;
		this.tempName = tempName;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// This assignment happens before the key check, so the selection is recorded even when no
		// decryption starts.
		activity.selectedFile = file;
		
		String ext = MimeTypeMap.getFileExtensionFromUrl(StringUtils.normalizeFileName(Uri.fromFile(file).toString()));
		
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		
		Long keyId = activity.keepSecretApp.keyId;
		String cachedKey = activity.keepSecretApp.keyAndSalt[0];
		String cachedSalt = activity.keepSecretApp.keyAndSalt[1];
		
		if (keyId != 0 && cachedKey != null && cachedSalt != null) {
			new DecryptTask(activity).execute(new String[] {
					cachedKey, encryptedName, tempName, mimeType,
					String.valueOf(17) });
		}
	}
}
