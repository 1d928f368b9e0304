/*
 * Asks whether decrypted files may be written to external storage and saves the answer as a
 * boolean preference. The confirm button is wired to DecryptCloseListener.
 */
package cn.lorvolia.keepsecret;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioGroup;

public class DecryptToExternalActivity extends BaseActivity {
	RadioGroup decryptGroup;

	// Stores whether files may be decrypted to external storage
	static void saveDecryptChoice(DecryptToExternalActivity activity) {
		int choice;
		switch (activity.decryptGroup.getCheckedRadioButtonId()) {
		case R.id.decryptToExternal:
			choice = 0;
			break;
		case R.id.neverDecryptToExternal:
			choice = 1;
			break;
		// With no radio button checked, the choice falls back to the "never" value, so false is
		// stored.
		default:
			choice = 1;
			break;
		}
		SharedPreferences.Editor editor = activity.keepSecretApp.getPreferences().edit();
		editor.putBoolean(PrefsActivity.DECRYPT_TO_EXTERNAL_KEY, choice == 0);
		editor.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.decrypt_to_external);
		setTitle(R.string.read_only_title);
		decryptGroup = (RadioGroup) findViewById(R.id.decryptToExternalGroup);

		((Button) findViewById(R.id.confirm))
				.setOnClickListener(new DecryptCloseListener(this));
	}

}
