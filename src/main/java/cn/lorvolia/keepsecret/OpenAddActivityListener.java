/*
 * Click listener that opens AddActivity for a result with request code 3, so the outcome is
 * delivered back to HomeActivity.
 */
package cn.lorvolia.keepsecret;

import android.content.Intent;
import android.view.View;

final class OpenAddActivityListener implements View.OnClickListener{
	final HomeActivity activity;
	OpenAddActivityListener(HomeActivity homeactivity){
		activity = homeactivity;
	}
	public final void onClick(View v) {
		Intent intent = new Intent(activity, AddActivity.class);
    	activity.startActivityForResult(intent,3);
	}
}
