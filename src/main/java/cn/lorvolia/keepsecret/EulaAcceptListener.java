package cn.lorvolia.keepsecret;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;

final class EulaAcceptListener implements DialogInterface.OnClickListener {
	private final AlertDialog.Builder builder;
	private final Activity activity;
	private final SharedPreferences preferences;
	EulaAcceptListener(AlertDialog.Builder builder_new,Activity activity_new,SharedPreferences perference_new) {
		builder = builder_new;
		activity = activity_new;
		preferences = perference_new;
	}
	public void onClick(DialogInterface dialog, int which) {
		TextView tv = EulaDialogHelper.createEulaTitle(activity);
		builder.setCustomTitle(tv);
		// cancel() also fires the builder's cancel listener, which finishes this activity.
		// HomeActivity is then started in its place.
		dialog.cancel();
		Activity homeactivity = activity;
		SharedPreferences settings = preferences;
		SharedPreferences.Editor pe = settings.edit();
		pe.putBoolean("eulaAccepted", true);
		// commit writes synchronously, so the read-back below sees the stored value.
		pe.commit();
		Log.d("New", "###do get "+homeactivity.getSharedPreferences("eula",0).getBoolean("eulaAccepted", false));
		Intent intent = new Intent(homeactivity,
				HomeActivity.class);
		homeactivity.startActivity(intent);
	}
}
