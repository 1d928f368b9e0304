package cn.lorvolia.keepsecret;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * Dialog handler that makes the file the activity's selection, then starts encryption with the
 * cached key.
 */
final class EncryptOnClickListener implements DialogInterface.OnClickListener {
	final AddActivity activity;
	private final File file;
	EncryptOnClickListener(AddActivity addactivity,File file) {
		activity = addactivity;
		this.file = file;
	}

	public void onClick(DialogInterface dialog, int which) {
		
		activity.selectedFile = file;
		
		
		Long keyId = activity.keepSecretApp.keyId;
		Log.d("AddActivity", "####here it is "+keyId);
		String cachedKey = activity.keepSecretApp.keyAndSalt[0];
		String cachedSalt = activity.keepSecretApp.keyAndSalt[1];
		
		// Encryption runs only when keyId is nonzero and both the key and salt are cached. Otherwise
		// an error toast is shown.
		if(keyId!=0&&cachedKey!=null&&cachedSalt!=null){
			// The key id is passed as text and parsed back with Long.parseLong.
			new EncryptFileTask(activity).execute(new String[] { String.valueOf(keyId),cachedKey });
		}else{
			Log.e("AddActivity", "####Cannot load the encryption key");
			Toast.makeText(activity,
					activity.getResources().getString(R.string.encrypt_error),
					Toast.LENGTH_LONG).show();
		}
}

}
