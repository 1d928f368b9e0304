/*
 * Base for list screens, mirroring BaseActivity for ListActivity. It caches the application object
 * in onCreate and shows Prefs and Add only while the authenticated flag is true. Menu changes must
 * be made in both classes to keep the screens consistent.
 */
package cn.lorvolia.keepsecret;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class BaseListActivity extends ListActivity{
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
		// Hidden by default. They become visible only through onPrepareOptionsMenu once
		// authenticated is true.
		menu.findItem(R.id.itemPrefs).setVisible(false);
		menu.findItem(R.id.itemAdd).setVisible(false);
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Always lets the menu open, without calling super.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.itemPrefs:
			startActivity(new Intent(this, PrefsActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		case R.id.itemAdd:
			// SINGLE_TOP together with REORDER_TO_FRONT reuses a running AddActivity instead of
			// starting another.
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
		// Every selection is reported as handled, even one that matched no case.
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
