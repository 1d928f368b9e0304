/*
 * Cancels the dialog whose button was pressed; it serves as the Close button of the error and
 * decrypt-with-warning dialogs.
 */
package cn.lorvolia.keepsecret;

import android.content.DialogInterface;

final class HomeDialogCancelListener
  implements DialogInterface.OnClickListener
{
  final HomeActivity activity;
  
  HomeDialogCancelListener(HomeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
