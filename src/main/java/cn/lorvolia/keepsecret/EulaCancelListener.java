/*
 * Cancel listener that finishes its activity when the dialog is cancelled, for example by pressing
 * back on a cancelable dialog.
 */
package cn.lorvolia.keepsecret;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaCancelListener implements DialogInterface.OnCancelListener {

	private final Activity activity;
	
	EulaCancelListener(Activity a) {
		activity = a;
	}
	
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
