package cn.lorvolia.keepsecret;

import android.content.DialogInterface;

final class AddDialogCancelListener2 implements
		android.content.DialogInterface.OnClickListener {
	final AddActivity activity;
	AddDialogCancelListener2(AddActivity mactivity){
		activity = mactivity;
	}

	/**
	 * cancel() also runs the dialog's cancel listener, if one is set.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
