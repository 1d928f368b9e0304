/*
 * Button listener that finishes the given activity when clicked; the dialog itself is not
 * dismissed or cancelled here.
 */
package cn.lorvolia.keepsecret;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaDeclineListener implements DialogInterface.OnClickListener {

	private final Activity activity;
	
	EulaDeclineListener(Activity a) {
		activity = a;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
