/*
 * Validates the password form on submit and, when it passes, checks the password against the
 * stored salted hash before finishing the activity with RESULT_OK. The checks run in order: empty
 * password, then empty confirmation (only while the confirm field is shown), then a mismatch
 * between the trimmed values, then the hash comparison. The first check that fails highlights its
 * label, sets its message, moves focus and ends the click. When keyId is null there is no hash to
 * compare, so any non-empty password that passes the form checks is accepted and saveNewKey runs.
 * The listener reads and writes fields of the activity and of its application object (keyId,
 * keyAndSalt, authenticated).
 */
package cn.lorvolia.keepsecret;

import android.app.Activity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.lorvolia.keepsecret.utils.Base64;
import cn.lorvolia.keepsecret.utils.EncryptionUtils;
import cn.lorvolia.keepsecret.utils.StringUtils;


final class AuthenticateSubmitListener implements View.OnClickListener{
	final AuthenticateActivity activity;
	AuthenticateSubmitListener(AuthenticateActivity authenticateactivity){
		activity = authenticateactivity;
	}
	public final void onClick(View v) {
		String userProvidedPassword = activity.passwordField.getText().toString();
		String userProvidedPasswordConfirm = activity.confirmField.getText().toString();
		
		TextView passwordTitleLabel = (TextView) activity.findViewById(R.id.title_password);
		TextView passwordConfirmTitleLabel = (TextView) activity.findViewById(R.id.title_password_confirm);
		
		String mandatoryField1 = activity.getResources().getString(R.string.title_password);
		String mandatoryField2 = activity.getResources().getString(R.string.title_confirm_password);
		
		if (StringUtils.isEmpty(userProvidedPassword)) {
			String mandatoryText = activity.getResources().getString(R.string.mandatory_field);
			mandatoryText = StringUtils.format(mandatoryText, mandatoryField1);
			passwordTitleLabel.setText(Html.fromHtml(mandatoryField1 + "<br/>" + mandatoryText));
			passwordTitleLabel.setTextAppearance(activity, R.style.boldText);
			passwordTitleLabel.setBackgroundResource(R.color.highlightedTextViewColor);
			activity.passwordField.requestFocus();
			// Resetting the confirm label clears a highlight left by an earlier failed
			// confirmation check, so only the password label stays marked.
			if (activity.confirmField.isShown()) {
				passwordConfirmTitleLabel.setTextAppearance(activity, R.style.normalText);
				passwordConfirmTitleLabel.setBackgroundResource(R.color.normalTextViewColor);
				
			}
		} else if (activity.confirmField.isShown() && StringUtils.isEmpty(userProvidedPasswordConfirm)) {
			// Reached only with a non-empty password, so the password label is put back to normal
			// below.
			String mandatoryText = activity.getResources().getString(R.string.mandatory_field);
			mandatoryText = StringUtils.format(mandatoryText, mandatoryField2);
			passwordConfirmTitleLabel.setText(Html.fromHtml(mandatoryField2 + "<br/>" + mandatoryText));
			passwordConfirmTitleLabel.setTextAppearance(activity, R.style.boldText);
			passwordConfirmTitleLabel.setBackgroundResource(R.color.highlightedTextViewColor);
			activity.confirmField.requestFocus();
			passwordTitleLabel.setTextAppearance(activity, R.style.normalText);
			passwordTitleLabel.setBackgroundResource(R.color.normalTextViewColor);
		} else if (activity.confirmField.isShown() && 
				((userProvidedPassword == null && userProvidedPasswordConfirm == null) ? false :
				 (userProvidedPassword != null && userProvidedPasswordConfirm != null) ?
				!userProvidedPassword.trim().equals(userProvidedPasswordConfirm.trim()) : true)) {
			// With both strings non-null, the test above compares trimmed values, so "abc " and
			// "abc" count as equal. Both labels are bolded, but only the confirm label gets the
			// match message.
			passwordTitleLabel.setTextAppearance(activity, R.style.boldText);
			passwordTitleLabel.setBackgroundResource(R.color.highlightedTextViewColor);
			String mustMatchText = activity.getResources().getString(R.string.match_field);
			mustMatchText = StringUtils.format(mustMatchText, mandatoryField1);
			passwordConfirmTitleLabel.setText(Html.fromHtml(mandatoryField2 + "<br/>" + mustMatchText));
			passwordConfirmTitleLabel.setTextAppearance(activity, R.style.boldText);
			passwordConfirmTitleLabel.setBackgroundResource(R.color.highlightedTextViewColor);
			activity.confirmField.requestFocus();
		} else {
			// All form checks passed; result stays true unless a stored hash exists and differs
			// from the digest of the entered password.
			Log.d("AuthenticateActivity","IS OK@!!!");
			boolean result = true;
			// Check the password against the stored hash
			if(activity.keepSecretApp.keyId != null) {
				byte[] decodedSalt = null;
				try {
					// keyAndSalt[1] holds the encoded salt, and keyAndSalt[0] holds the stored
					// hash it is compared with.
					decodedSalt = Base64.decode(activity.keepSecretApp.keyAndSalt[1]);
				} catch (IllegalArgumentException e) {
					// On a decode failure decodedSalt stays null and is still passed to
					// digestWithSalt.
					Log.e("AuthenticateActivity","Could not encode salt " + e.toString());
				}
				// The untrimmed password is hashed here, although the match check above compared
				// trimmed values.
				String encryptedPasswordStr = EncryptionUtils.digestWithSalt(userProvidedPassword,decodedSalt);
				String orginalPasswordStr = activity.keepSecretApp.keyAndSalt[0];
				// A mismatch shows the invalid-password message and leaves the activity open for
				// another try.
				if(!encryptedPasswordStr.equals(orginalPasswordStr)){
					passwordTitleLabel.setText(Html.fromHtml(mandatoryField1 + "<br/>" + activity.getResources().getString(R.string.invalid_password)));
					passwordTitleLabel.setTextAppearance(activity, R.style.boldText);
					passwordTitleLabel.setBackgroundResource(R.color.highlightedTextViewColor);
					activity.passwordField.requestFocus();
					result = false;
				}
			}
			if(result){
				// authenticated is set before the activity finishes with RESULT_OK.
				activity.keepSecretApp.authenticated = true;
				// Store the first key; once a key exists this does nothing
				AuthenticateActivity.saveNewKey(activity);
				
				// Close the authentication activity with access granted
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		}
	}
}
