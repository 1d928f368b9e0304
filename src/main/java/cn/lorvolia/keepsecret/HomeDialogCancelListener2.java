package cn.lorvolia.keepsecret;

import android.content.DialogInterface;

final class HomeDialogCancelListener2 implements
		android.content.DialogInterface.OnClickListener {
	final HomeActivity activity;
	HomeDialogCancelListener2(HomeActivity homeactivity){
		activity = homeactivity;
	}
	/**
	 * cancel() also runs the dialog's cancel listener, if one is set.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
