/*
 * Reads the bundled EULA raw resource line by line into one string, ending every line with '\n'.
 * It returns an empty string when reading fails, and the reader is closed in every case.
 */
package cn.lorvolia.keepsecret.utils;

import android.content.Context;

import cn.lorvolia.keepsecret.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class EulaReader {

	/**
	 * Returns EULA from resources
	 * @param context activity
	 * @return -  EULA contents
	 */
	public static CharSequence readEula(Context context) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.eula)));
			StringBuilder buffer = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				buffer.append(line).append('\n');
			}
			return buffer;
		} catch (IOException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Do nothing
				}
			}
		}
	}
}
