/*
 * Either checks the password against an existing key or creates the first key. onCreate resolves
 * keyId from the saved state, then from the intent extras, then through loadEncKey, which may
 * adopt a stored key. With a key present, the confirm field and both checkboxes are hidden.
 * Otherwise first-time setup shows each checkbox only if its preference is unset. keyId and
 * keyAndSalt live on the shared application object, so other screens see what this one loads.
 * AuthenticateSubmitListener handles the confirm button.
 */
package cn.lorvolia.keepsecret;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorvolia.keepsecret.model.KeyEntry;
import cn.lorvolia.keepsecret.utils.EncryptionUtils;
import cn.lorvolia.keepsecret.utils.StringUtils;

import java.util.Map;

public class AuthenticateActivity extends BaseActivity {
	EditText passwordField;
	EditText confirmField;
	CheckBox keepOrgBox;
	CheckBox keepDecBox;

	/**
	 * Fills keyAndSalt with [0]=enc_key and [1]=salt. With no id, it adopts the first stored key
	 * and its id. With no keys stored, keyAndSalt and keyId are left unchanged.
	 */
	private void loadEncKey() {
		if (keepSecretApp.keyId != null) {
			keepSecretApp.keyAndSalt = new String[2];
			Cursor key_cursor = keepSecretApp.getStorage().queryKey(keepSecretApp.keyId);
			startManagingCursor(key_cursor);
			keepSecretApp.keyAndSalt[0] = key_cursor.getString(key_cursor
					.getColumnIndexOrThrow("enc_key"));
			keepSecretApp.keyAndSalt[1] = key_cursor.getString(key_cursor
					.getColumnIndexOrThrow("salt"));
		} else {
			Map map = keepSecretApp.getStorage().queryAllKeys();
			Log.d("AuthenticateActivity", "####do get enc key size "
					+ map.size());
			if (map != null && map.size() > 0) {
				keepSecretApp.keyAndSalt = new String[2];
				KeyEntry keyEntry = null;
				if (!StringUtils.isEmpty(""))
					keyEntry = (KeyEntry) map.get("");
				if (keyEntry == null)
					keyEntry = (KeyEntry) map.values().iterator().next();
				keepSecretApp.keyAndSalt[0] = keyEntry.getEncKey();
				keepSecretApp.keyAndSalt[1] = keyEntry.getSalt();
				keepSecretApp.keyId = keyEntry.getId();
			}
		}
	}

	// Creates the first key from the entered password and stores the initial preferences
	static void saveNewKey(AuthenticateActivity activity) {
		if (activity.keepSecretApp.keyId == null) {
			String password = activity.passwordField.getText().toString();
			// A fresh random salt is digested with the password. The salt is kept as Base64 in the
			// same key row as the digest.
			byte[] salt = EncryptionUtils.randomSalt();
			String encKey = EncryptionUtils.digestWithSalt(password, salt);
			String saltText = EncryptionUtils.toBase64String(salt);
			long keyId = activity.keepSecretApp.getStorage().insertKey("", encKey, saltText);
			// Both checkbox preferences are written together, and only when KEEP_ORG_KEY is not
			// yet stored.
			if (!activity.keepSecretApp.getPreferences().contains(
					PrefsActivity.KEEP_ORG_KEY)) {
				SharedPreferences.Editor editor = activity.keepSecretApp
						.getPreferences().edit();
				editor.putBoolean(PrefsActivity.KEEP_ORG_KEY,
						activity.keepOrgBox.isChecked());
				editor.putBoolean(PrefsActivity.KEEP_DEC_KEY,
						activity.keepDecBox.isChecked());
				editor.commit();
			}
			// The id and cache are set only when storage returns a positive id; otherwise
			// keyId stays null.
			if (keyId > 0L) {
				activity.keepSecretApp.keyId = keyId;
				activity.keepSecretApp.keyAndSalt = new String[2];
				activity.keepSecretApp.keyAndSalt[0] = encKey;
				activity.keepSecretApp.keyAndSalt[1] = saltText;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.authenticate);

		setTitle(R.string.view_authenticate);

		TextView statusView = (TextView) findViewById(R.id.welcome);
		statusView.setText(StringUtils.format(getResources().getString(
				R.string.welcome), ""));
		passwordField = (EditText) findViewById(R.id.password);
		confirmField = (EditText) findViewById(R.id.password_confirm);
		Button confirmBtn = (Button) findViewById(R.id.confirm);

		// Saved state wins over intent extras. If extras exist but lack "_key_id", getLong yields
		// 0, so keyId becomes 0 rather than null.
		keepSecretApp.keyId = savedInstanceState == null ? null
				: (Long) savedInstanceState.getSerializable("_key_id");
		if (keepSecretApp.keyId == null) {
			Bundle bundle = this.getIntent().getExtras();
			keepSecretApp.keyId = bundle != null ? bundle.getLong("_key_id") : null;
		}
		loadEncKey();

		Log.d("AuthenticateActivity", "#####do get myApplication.encKey "
				+ keepSecretApp.keyAndSalt);

		if (keepSecretApp.keyId != null) {
			TextView confirmTitle = (TextView) findViewById(R.id.title_password_confirm);
			confirmTitle.setVisibility(View.GONE);
			confirmField.setVisibility(View.GONE);
			((CheckBox) findViewById(R.id.keepOrg)).setVisibility(View.GONE);
			((CheckBox) findViewById(R.id.keepDec)).setVisibility(View.GONE);
		} else {
			if (!keepSecretApp.getPreferences().contains(
					PrefsActivity.KEEP_ORG_KEY)) {
				keepOrgBox = (CheckBox) findViewById(R.id.keepOrg);
			} else {
				((CheckBox) findViewById(R.id.keepOrg)).setVisibility(View.GONE);
			}
			if (!keepSecretApp.getPreferences().contains(
					PrefsActivity.KEEP_DEC_KEY)) {
				keepDecBox = (CheckBox) findViewById(R.id.keepDec);
			} else {
				((CheckBox) findViewById(R.id.keepDec)).setVisibility(View.GONE);
			}
		}
		confirmBtn.setOnClickListener(new AuthenticateSubmitListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the key on every resume, including the first resume right after onCreate.
		loadEncKey();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the resolved key id when the activity is recreated, for example on rotation.
		outState.putSerializable("_key_id", keepSecretApp.keyId);
	}
}
