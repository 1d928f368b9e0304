/*
 * Handler on the UI thread that applies each poll message's "total" to the encrypt progress bar,
 * count text and percentage. Once FileCipherCopier.percent reports at least 99, it closes the
 * dialog and stops the poll thread.
 */
package cn.lorvolia.keepsecret;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.lorvolia.keepsecret.utils.FileCipherCopier;

final class ProgressUpdateHandler extends Handler {
	final EncryptFileTask task;
	ProgressUpdateHandler(EncryptFileTask encryptfiletask){
		task = encryptfiletask;
	}
	public final void handleMessage(Message msg) {
        Bundle b = msg.getData();
        
        // Update the progress dialog
        // Bar
        int p = b.getInt("total");
        task.activity.progressBar.setProgress(p);
        // Number
        int max = task.activity.progressBar.getMax();
        // For example, p 45 with max 100 gives 0.45, shown as 45%; with a max of 0 the double
        // division gives NaN or infinity instead of throwing.
        double rawper = (double) p / (double) max;
        // This reads as, for example, "45/100" followed by the encryptor's unit.
        task.activity.progressNumber.setText( p + "/" + task.activity.progressBar.getMax() + task.activity.encryptor.getUnit());
        // Percent
        task.activity.progressPercent.setText(task.activity.percentFormat.format(rawper));
        
        // Once the progress reaches 99 percent, close the dialog
        if (FileCipherCopier.percent(p,task.activity.progressBar.getMax()) >= 99) {
        	task.activity.progressDialog.dismiss();
        	
        	// Kill the polling thread
        	if (task.activity.pollThread != null) {
        		task.activity.pollThread.stopPolling();
        		task.activity.pollThread = null;
        	}
        }
    }
}
