/*
 * Shows the preference screen loaded from R.xml.prefs. KeepSecretApplication reads its three key
 * names to look up the stored flags, and HomeActivity checks KEEP_ORG_KEY to detect a first run.
 */
package cn.lorvolia.keepsecret;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PrefsActivity
  extends PreferenceActivity
{
  public static String KEEP_ORG_KEY = "keepOrg";
  public static String KEEP_DEC_KEY = "keepDec";
  public static String DECRYPT_TO_EXTERNAL_KEY = "decryptToExternal";
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.prefs);
  }
}
