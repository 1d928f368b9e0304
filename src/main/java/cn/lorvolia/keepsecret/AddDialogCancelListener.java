/*
 * Dialog button listener that cancels the dialog it was clicked in, which also runs that dialog's
 * cancel listener if one is set.
 */
package cn.lorvolia.keepsecret;

import android.content.DialogInterface;

final class AddDialogCancelListener implements
		android.content.DialogInterface.OnClickListener {
	final AddActivity activity;
	AddDialogCancelListener(AddActivity addactivity){
		activity = addactivity;
	}

	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
