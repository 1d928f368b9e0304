/*
 * Base for the non-list screens. It caches the application object in onCreate and supplies the
 * shared options menu, where Prefs and Add stay hidden until the application's authenticated flag
 * is true. Subclasses must call super.onCreate before touching keepSecretApp.
 */
package cn.lorvolia.keepsecret;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class BaseActivity extends Activity{
	KeepSecretApplication keepSecretApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// need set in every activity
		keepSecretApp=(KeepSecretApplication) this.getApplication();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		// Prefs and Add start hidden; onPrepareOptionsMenu shows them only while authenticated is
		// set.
		menu.findItem(R.id.itemPrefs).setVisible(false);
		menu.findItem(R.id.itemAdd).setVisible(false);
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returns true without calling super, so the menu always opens.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.itemPrefs:
			// REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
			startActivity(new Intent(this, PrefsActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		case R.id.itemAdd:
			startActivity(new Intent(this, AddActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(
					Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		case R.id.itemMain:
			startActivity(new Intent(this, HomeActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(
					Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		}
		// Returns true for every item, including unknown ids, so this handler consumes all
		// selections.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (keepSecretApp.authenticated) {
			menu.findItem(R.id.itemPrefs).setVisible(true);
			menu.findItem(R.id.itemAdd).setVisible(true);
		} else {
			menu.findItem(R.id.itemPrefs).setVisible(false);
			menu.findItem(R.id.itemAdd).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
