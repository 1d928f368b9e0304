/*
 * Boots the app under Robolectric as the launcher would and checks that the home screen opens with
 * the licence dialog showing. The activity is built from the package manager's launch intent, so
 * the manifest's launcher entry is what gets tested. The dialog's title and message are compared
 * with the string resources, then printed with the three button labels.
 */
package cn.lorvolia.keepsecret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as the launcher does and prints what its first screen offers:
 * mvn -B test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void launcherStartsHomeWithTheEula() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof KeepSecretApplication);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

		// setup() runs create, start and resume, so a dialog shown during startup is already the
		// latest one when it is fetched.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		// getCustomTitleView is null unless the dialog set a custom title view, so a plain title
		// would fail here.
		String title = ((TextView) org.robolectric.Shadows.shadowOf(eula).getCustomTitleView()).getText().toString();
		String message = org.robolectric.Shadows.shadowOf(eula).getMessage().toString();
		assertEquals(home.getString(R.string.eula_title), title);
		assertEquals(home.getString(R.string.welcome_eula), message);
		System.out.println("[" + home.getTitle() + "] " + title + ": " + message + " ["
				+ eula.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
				+ eula.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "] ["
				+ eula.getButton(AlertDialog.BUTTON_NEUTRAL).getText() + "]");
	}
}
