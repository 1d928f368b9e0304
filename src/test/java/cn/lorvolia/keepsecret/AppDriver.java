package cn.lorvolia.keepsecret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app's own screens the way a user does, for the job tests. */
final class AppDriver {

	static KeepSecretApplication app() {
		return (KeepSecretApplication) RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts HomeActivity from the manifest's launcher intent. */
	static HomeActivity launch() {
		Context context = app();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Accepts the EULA and starts the HomeActivity that the accept button asks for. */
	static HomeActivity acceptEula() {
		HomeActivity first = launch();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		return startNext(first, HomeActivity.class);
	}

	static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Opens the password screen that home asked for. */
	static AuthenticateActivity openAuthenticate(HomeActivity home) {
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		return Robolectric.buildActivity(AuthenticateActivity.class, request.intent).setup().get();
	}

	/**
	 * Types into the password screen's fields and confirms; home gets the result when the screen
	 * finishes.
	 */
	static AuthenticateActivity submit(HomeActivity home, AuthenticateActivity auth, String password,
			String confirm, int... boxesToCheck) {
		((EditText) auth.findViewById(R.id.password)).setText(password);
		((EditText) auth.findViewById(R.id.password_confirm)).setText(confirm);
		for (int box : boxesToCheck) {
			((CheckBox) auth.findViewById(box)).setChecked(true);
		}
		auth.findViewById(R.id.confirm).performClick();
		idle();
		if (auth.isFinishing()) {
			shadowOf(home).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(),
					shadowOf(auth).getResultIntent());
			idle();
		}
		return auth;
	}

	static AuthenticateActivity authenticate(HomeActivity home, String password, String confirm,
			int... boxesToCheck) {
		return submit(home, openAuthenticate(home), password, confirm, boxesToCheck);
	}

	/** A new user: accepts the EULA and sets the password; returns the signed-in home screen. */
	static HomeActivity signUp(String password) {
		HomeActivity home = acceptEula();
		authenticate(home, password, password);
		return home;
	}
}
