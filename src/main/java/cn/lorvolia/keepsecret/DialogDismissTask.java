/*
 * Timer task that dismisses the given alert dialog if it is still showing, then cancels its Timer
 * so that no further tasks from that timer run.
 */
package cn.lorvolia.keepsecret;

import android.app.AlertDialog;

import java.util.Timer;
import java.util.TimerTask;

final class DialogDismissTask extends TimerTask {
	final HomeActivity activity;
	private final AlertDialog dialog;
	private final Timer timer;
	DialogDismissTask(HomeActivity homeactivity,AlertDialog alertdialog,Timer t){
		activity = homeactivity;
		dialog = alertdialog;
		timer = t;
	}
	public final void run() {
		// A null or already dismissed dialog is skipped, but the timer below is cancelled in every
		// case.
		if(dialog!=null && dialog.isShowing()) {
			dialog.dismiss();
		}
		timer.cancel();
	}

}
