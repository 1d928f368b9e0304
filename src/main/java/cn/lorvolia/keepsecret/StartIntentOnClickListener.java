/*
 * Dialog button listener that starts, from the add activity, the intent it was built with; the
 * dialog is not closed here.
 */
package cn.lorvolia.keepsecret;

import android.content.DialogInterface;
import android.content.Intent;

final class StartIntentOnClickListener implements DialogInterface.OnClickListener {

	private final Intent intent;
	final AddActivity activity;
	StartIntentOnClickListener(AddActivity addactivity,Intent intent) {
		
		activity = addactivity;

	    this.intent = intent;
	}

	
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(intent);
	}

}
