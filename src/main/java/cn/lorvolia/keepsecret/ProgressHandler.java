/*
 * Applies progress messages on the UI thread to the dialog that DecryptTask built. Each message
 * carries a "total" in the copier's units; the bar, the "total/max unit" text and a whole-number
 * percent are updated from it. For example, total 50 with max 200 shows "50/200" plus the unit and
 * "25%". Once FileCipherCopier.percent reports 99 or more, it dismisses the dialog and stops the
 * poll thread; onPostExecute also stops the thread when this field is still set.
 */
package cn.lorvolia.keepsecret;

import android.os.Handler;
import android.os.Message;

import cn.lorvolia.keepsecret.utils.FileCipherCopier;

final class ProgressHandler
  extends Handler
{
  final DecryptTask task;
  
  ProgressHandler(DecryptTask task)
  {
    this.task = task;
  }
  
  @Override
  public final void handleMessage(Message msg)
  {
    int total = msg.getData().getInt("total");
    
    this.task.activity.progressBar.setProgress(total);
    double percent = (double)total / this.task.activity.progressBar.getMax();
    this.task.activity.progressNumber.setText(total + "/" + this.task.activity.progressBar.getMax() + this.task.activity.crypter.getUnit());
    this.task.activity.progressPercent.setText(this.task.activity.percentFormat.format(percent));
    if (FileCipherCopier.percent(total, this.task.activity.progressBar.getMax()) >= 99)
    {
      this.task.activity.progressDialog.dismiss();
      if (this.task.activity.progressThread != null)
      {
        this.task.activity.progressThread.stopPolling();
        this.task.activity.progressThread = null;
      }
    }
  }
}
