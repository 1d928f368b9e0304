package cn.lorvolia.keepsecret;

import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import cn.lorvolia.keepsecret.utils.StringUtils;

import java.io.File;

final class FileOpenClickListener implements DialogInterface.OnClickListener {
	
	private final File file;
	private final String orgName;
	private final String newName;
	final HomeActivity activity;
	
	FileOpenClickListener(HomeActivity activity, File file, String orgName, String newName) {
		this.activity = activity;
		this.file = file;
		this.orgName = orgName;
		this.newName = newName;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.selectedFile = file;
		
		String idxExt = MimeTypeMap.getFileExtensionFromUrl(StringUtils.normalizeFileName(Uri.fromFile(file).toString()));
		
		String ext = MimeTypeMap.getSingleton().getMimeTypeFromExtension(idxExt);
		
		Long keyId = activity.keepSecretApp.keyId;
		String uid = activity.keepSecretApp.keyAndSalt[0];
		String salt = activity.keepSecretApp.keyAndSalt[1];
		
		if (keyId != 0 && uid != null && salt != null) {
			new DecryptTask(activity).execute(new String[] {
					uid, orgName, newName, ext,
					String.valueOf(17) });
		}
	}
}
