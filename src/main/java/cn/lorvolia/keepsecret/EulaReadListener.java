/*
 * Read-button handler that replaces the builder's message with the full text from
 * EulaReader.readEula, dismisses the current dialog and shows a new one from the same builder,
 * which keeps every button and listener.
 */
package cn.lorvolia.keepsecret;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import cn.lorvolia.keepsecret.utils.EulaReader;

final class EulaReadListener implements DialogInterface.OnClickListener {

	private final AlertDialog.Builder builder;
	private final Activity activity;
	
	EulaReadListener(AlertDialog.Builder b, Activity a) {
		builder = b;
		activity = a;
	}
	public final void onClick(DialogInterface dialog, int which) {
		TextView tv = EulaDialogHelper.createEulaTitle(activity);
		builder.setCustomTitle(tv);
		builder.setMessage(EulaReader.readEula(activity));
		dialog.dismiss();
		builder.show();
	}
}
