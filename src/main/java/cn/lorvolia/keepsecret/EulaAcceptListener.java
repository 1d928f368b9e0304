/*
 * Accept-button handler for the EULA dialog: it cancels the dialog, commits eulaAccepted=true to
 * the preferences it was given, and starts HomeActivity from the activity.
 */
package cn.lorvolia.keepsecret;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;

final class EulaAcceptListener implements DialogInterface.OnClickListener {
	private final AlertDialog.Builder builder;
	private final Activity activity;
	private final SharedPreferences preferences;
	EulaAcceptListener(AlertDialog.Builder builder,Activity activity,SharedPreferences preferences) {
		this.builder = builder;
		this.activity = activity;
		this.preferences = preferences;
	}
	public void onClick(DialogInterface dialog, int which) {
		TextView tv = EulaDialogHelper.createEulaTitle(activity);
		// A title set on the shared builder affects only dialogs that are shown from it later.
		builder.setCustomTitle(tv);
		// cancel() runs the dialog's cancel listener; with EulaDialogHelper's setup that finishes
		// the activity, yet HomeActivity is still started below.
		dialog.cancel();
		SharedPreferences.Editor pe = preferences.edit();
		pe.putBoolean("eulaAccepted", true);
		// commit writes synchronously, so the log line that follows reads back the stored value.
		pe.commit();
		Log.d("New", "###do get "+activity.getSharedPreferences("eula",Context.MODE_PRIVATE).getBoolean("eulaAccepted", false));
		Intent intent = new Intent(activity,
				HomeActivity.class);
		activity.startActivity(intent);
	}
}
