/*
 * Cancels the "no viewer app" dialog when its Close button is pressed, and does nothing else.
 */
package cn.lorvolia.keepsecret;

import android.content.DialogInterface;

final class HomeErrorCancelListener
  implements DialogInterface.OnClickListener
{
  final HomeActivity activity;
  
  HomeErrorCancelListener(HomeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
