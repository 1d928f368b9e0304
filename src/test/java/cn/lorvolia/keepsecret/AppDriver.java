/*
 * Static helpers that drive the app's screens through Robolectric the way a user would, so the job
 * tests read as user steps. launch() must come first, because it routes every AsyncTask to the
 * paused background executor. After that, work runs only when finish() drains that queue and idles
 * the main looper. The screens are chained by hand: each helper reads the intent or the result
 * request that the previous activity recorded, builds the next activity from it, and passes
 * results back with receiveResult. Most helpers idle the looper after a click, so that dialogs,
 * handler posts and results are visible to the next assertion.
 */
package cn.lorvolia.keepsecret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives the app's own screens the way a user does, for the job tests. */
final class AppDriver {

	/** AsyncTasks queue here; finish() runs them on the test's call. */
	static final PausedExecutorService background = new PausedExecutorService();

	static KeepSecretApplication app() {
		return (KeepSecretApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs every pending main-looper message; the Robolectric looper is paused, so posted work
	 * waits until this call.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the queued task, then idles the main looper until the progress poll thread, stopped by
	 * its handler or by the task's onPostExecute, has ended.
	 */
	static void finish(Thread poll) throws InterruptedException {
		// runAll executes the queued doInBackground work on the calling thread; the idle that
		// follows then delivers onPostExecute on the main looper.
		background.runAll();
		idle();
		// The loop joins for 20 ms at a time and idles in between, because the poll thread can be
		// stopped by a main-looper handler message; a bare join() would then wait forever. A null
		// poll skips the wait.
		while (poll != null && poll.isAlive()) {
			poll.join(20);
			idle();
		}
	}

	/** Starts HomeActivity from the manifest's launcher intent. */
	static HomeActivity launch() {
		// This must run before the activity is built; otherwise AsyncTasks started during setup
		// would not be queued for finish().
		ShadowPausedAsyncTask.overrideExecutor(background);
		Context context = app();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() drives create, start and resume, so the EULA dialog is already showing on
		// return.
		return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Accepts the EULA and starts the HomeActivity that the accept button asks for. */
	static HomeActivity acceptEula() {
		HomeActivity first = launch();
		// On this dialog the negative button accepts; SignInTest shows that positive opens the
		// full text and neutral declines.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		// Accepting finishes this HomeActivity and starts a fresh one, which is the one returned.
		return startNext(first, HomeActivity.class);
	}

	static <T extends Activity> T startNext(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the recorded intent, so a second call sees the next one
		// or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Opens the password screen that home asked for. */
	static AuthenticateActivity openAuthenticate(HomeActivity home) {
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		// Home asks for the password screen with request code 1; the browser uses 3 and the
		// external-storage choice uses 4.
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
		// Each id must name a CheckBox in the password layout, for example R.id.keepOrg or
		// R.id.keepDec.
		for (int box : boxesToCheck) {
			((CheckBox) auth.findViewById(box)).setChecked(true);
		}
		auth.findViewById(R.id.confirm).performClick();
		idle();
		// The result is passed on only when confirm finished the screen; rejected input leaves it
		// open, so the same auth can be submitted again.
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

	/** Opens the file browser from home's Select button. */
	static AddActivity openAdd(HomeActivity home) {
		home.findViewById(R.id.Select).performClick();
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(3, request.requestCode);
		return Robolectric.buildActivity(AddActivity.class, request.intent).setup().get();
	}

	/** Taps the browser's row for path. */
	static void tap(AddActivity add, String path) {
		// indexOf returns -1 for a path that is not listed, and getView then fails; the position
		// also serves as the item id.
		int position = add.filePaths.indexOf(path);
		ListView list = add.getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Taps down from the root to dir, as a user would. */
	static void browseTo(AddActivity add, File dir) {
		// Starting from the root entry when it is shown makes the walk independent of the folder
		// the browser opened in.
		if (add.filePaths.contains(add.rootPath)) {
			tap(add, add.rootPath);
		}
		List<File> chain = new ArrayList<File>();
		// The chain is built bottom-up, and the root is left out because the loop stops at a null
		// parent; for /a/b it becomes [/a, /a/b].
		for (File step = dir; step.getParentFile() != null; step = step.getParentFile()) {
			chain.add(0, step);
		}
		for (File step : chain) {
			// Each tap needs the step to appear in the listing of the folder entered by the tap
			// before it.
			tap(add, step.getPath());
		}
	}

	/** Taps the file and its dialog's Encrypt button, and waits for the encryption. */
	static void encrypt(AddActivity add, File file) throws InterruptedException {
		tap(add, file.getPath());
		// The positive button of the file dialog is Encrypt.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// pollThread is read after the click, because the click is what starts it.
		finish(add.pollThread);
	}

	/** Installs a viewer for the image/jpeg file at uri. */
	static void addViewer(Activity activity, Uri uri) {
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setDataAndType(uri, "image/jpeg");
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "viewer";
		viewer.activityInfo.name = "viewer.Viewer";
		// The resolve matches only an ACTION_VIEW intent with exactly this uri and the type
		// "image/jpeg", so the app's viewer check succeeds only for that file.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, viewer);
	}

	/** A new user: accepts the EULA and sets the password; returns the signed-in home screen. */
	static HomeActivity signUp(String password) {
		HomeActivity home = acceptEula();
		authenticate(home, password, password);
		return home;
	}
}
