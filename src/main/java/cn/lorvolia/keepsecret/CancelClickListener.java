/*
 * Dialog button handler that cancels its own dialog; the stored activity reference is not read
 * here.
 */
package cn.lorvolia.keepsecret;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final HomeActivity activity;
	
	CancelClickListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
