/*
 * Closes the AddActivity it was built with whenever the view it is attached to is clicked, by
 * calling finish on it.
 */
package cn.lorvolia.keepsecret;

import android.view.View;

final class AddActivityCloseListener
  implements View.OnClickListener
{
  final AddActivity activity;
  
  AddActivityCloseListener(AddActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v)
  {
    this.activity.finish();
  }
}
