/*
 * Close-button listener that calls saveDecryptChoice on the decrypt-to-external activity and then
 * finishes it, so the choice is stored before the screen closes.
 */
package cn.lorvolia.keepsecret;

import android.view.View;

final class DecryptCloseListener implements View.OnClickListener {
	final DecryptToExternalActivity activity;
	DecryptCloseListener(DecryptToExternalActivity decrypttoexternalactivity){
		activity = decrypttoexternalactivity;
	}
	public final void onClick(View v) {
		DecryptToExternalActivity.saveDecryptChoice(activity);
    	activity.finish();
	}
}
