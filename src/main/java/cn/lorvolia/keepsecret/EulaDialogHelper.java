/*
 * Builds and shows the EULA prompt while the private "eula" preferences lack eulaAccepted=true,
 * and makes the black, centred title view that the prompt and its listeners use. The three buttons
 * and the cancel action are handled by separate listener classes, which share the same builder and
 * activity so they can rebuild or close the prompt.
 */
package cn.lorvolia.keepsecret;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

final class EulaDialogHelper {
	
	/**
	 * Shows the EULA until "eulaAccepted" is stored as true in the private "eula" preferences.
	 */
	static void showEulaIfNeeded(Activity activity) {
		
		// Show the EULA if it hasn't been previously accepted
		SharedPreferences settings = activity.getSharedPreferences("eula",Context.MODE_PRIVATE);
		// The default of false means that on first run, before anything is stored, the prompt is
		// shown.
		boolean eulaAccepted = settings.getBoolean("eulaAccepted", false);
		if (!eulaAccepted) {
			TextView eulaTitleTextView = createEulaTitle(activity);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setCancelable(true);
			builder.setCustomTitle(eulaTitleTextView);
			builder.setMessage(R.string.welcome_eula);
			
			// Build the button handler classes
			DialogInterface.OnClickListener readListener = new EulaReadListener(
					builder, activity);
			DialogInterface.OnClickListener acceptListener = new EulaAcceptListener(
					builder, activity, settings);
			DialogInterface.OnClickListener declineListener = new EulaDeclineListener(
					activity);
			DialogInterface.OnCancelListener cancelListener = new EulaCancelListener(
					activity);
			
			// Handle all of the button presses
			builder.setPositiveButton(R.string.read, readListener);
			builder.setNegativeButton(R.string.accept, acceptListener);
			builder.setNeutralButton(R.string.decline, declineListener);
			builder.setOnCancelListener(cancelListener);
			builder.show();
		}
	}
	
	/**
	 * A fresh TextView is made on each call, so every dialog built from the builder gets its own
	 * title view.
	 */
	static TextView createEulaTitle(Context context) {
		TextView tv = new TextView(context);
		tv.setText(R.string.eula_title);
		tv.setBackgroundColor(Color.BLACK);
		tv.setPadding(10, 10, 10, 10);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		// setTextSize(float) takes scaled pixels, so this size follows the user's font scale.
		tv.setTextSize(22);
		return tv;
	}
}
