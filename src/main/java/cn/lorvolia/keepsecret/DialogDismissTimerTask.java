/*
 * Timer task that closes the alert dialog it holds if it is still on screen, then cancels the
 * owning Timer so nothing else scheduled on it runs.
 */
package cn.lorvolia.keepsecret;

import android.app.AlertDialog;

import java.util.Timer;
import java.util.TimerTask;

final class DialogDismissTimerTask extends TimerTask {
	final HomeActivity activity;
	private final AlertDialog dialog;
	private final Timer timer;
	DialogDismissTimerTask(HomeActivity homeactivity,AlertDialog alertdialog,Timer t) {
		activity = homeactivity;
		dialog = alertdialog;
		timer = t;
	}
	public final void run() {
		if(dialog!=null && dialog.isShowing()) {
			dialog.dismiss();
		}
		timer.cancel();
	}
}
