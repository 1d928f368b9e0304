/*
 * Cancels the success dialog on Close; the timer task in showDecryptDoneDialog may also dismiss it
 * first.
 */
package cn.lorvolia.keepsecret;

import android.content.DialogInterface;

final class HomeDoneCancelListener
  implements DialogInterface.OnClickListener
{
  final HomeActivity activity;
  
  HomeDoneCancelListener(HomeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
