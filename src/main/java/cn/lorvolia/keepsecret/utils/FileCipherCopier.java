/*
 * Streams data through AES encryption or decryption with a Base64-encoded key, counting the
 * plaintext bytes as they pass so that callers can poll progress. sizeInUnits picks a display unit
 * from a total size, and getProcessed scales the running count by the same thresholds.
 * resetProgress must be called between files, because the count keeps growing across calls.
 */
package cn.lorvolia.keepsecret.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public final class FileCipherCopier {

	private long totalSize;
	private String unit;
	private long processed;

	public static int percent(int part, int total) {
		// Rounds to the nearest whole percent; for example, part 1 of a total of 3 gives 33, and
		// part 2 gives 67.
		return (int) Math.round ((double)part * 100.0 / (double)total);
	}

	public final int sizeInUnits(long fileSize) {
		int result = 0;
		// Sizes under 5 KB show as bytes, under 5 MB as KB, under 1 GB as MB, and anything larger
		// as GB. For example, 6,000,000 bytes gives 6,000,000/1,048,576 = 5.72, which truncates to
		// 5 MB.
		if (fileSize < 5 * 1024) {
			result = (int) fileSize; // Byte
			unit = "";
		} else if (fileSize < 5 * 1024 * 1024){
			result = (int) (fileSize / 1024.0);  // KB
			unit = "KB";
		} else if (fileSize < 1024 * 1024 * 1024) {
			result = (int)(fileSize / (1024 * 1024.0));  // MB
			unit = "MB";
		} else {
			result = (int)(fileSize / (1024 * 1024 * 1024.0)); // GB
			unit = "GB";
		}
		return result;
	}


	public final void resetProgress() {
		processed = 0;
	}


	public final void encrypt(String encKey, InputStream in, OutputStream out, long fileSize) throws IOException {
		totalSize = fileSize;

		byte[] buf = new byte[1024];

		byte[] raw = Base64.decode(encKey);

		Cipher[] ciphers = EncryptionUtils.createCiphers(raw);

		Cipher encCipher = ciphers[0];
		CipherOutputStream cout = new CipherOutputStream(out, encCipher);

		while (true) {
			int read = in.read(buf);
			if (read < 0)
				break;

			processed += read;
			cout.write(buf, 0, read);
		}

		in.close();
		cout.flush();
		// Closing the cipher stream writes the final padded block; without the close, the output
		// would be short.
		cout.close();
		out.close();
	}


	public final int getProcessed() {
		int result = 0;
		if (totalSize < 5 * 1024) {
			result = (int) processed; // Byte
		} else if (totalSize < 5 * 1024 * 1024){
			result = (int) (processed / 1024.0);  // KB
		} else if (totalSize < 1024 * 1024 * 1024) {
			result = (int)(processed / (1024 * 1024.0));  // MB
		} else {
			result = (int)(processed / (1024 * 1024 * 1024.0)); // GB
		}
		return result;
	}
	

	public final void decrypt(String encKey, InputStream in, OutputStream out, long fileSize) throws IOException {
		totalSize = fileSize;

		byte[] buf = new byte[1024];

		byte[] raw = Base64.decode(encKey);

		Cipher[] ciphers = EncryptionUtils.createCiphers(raw);

		Cipher decCipher = ciphers[1];
		CipherInputStream cin = new CipherInputStream(in, decCipher);

		while (true) {
			// The bytes counted here are decrypted ones, which come to 1 to 16 fewer than the
			// padded encrypted size passed in as fileSize.
			int read = cin.read(buf);
			if (read < 0)
				break;

			processed += read;
			out.write(buf, 0, read);
		}

		in.close();
		out.flush();
		out.close();
	}


	public final String getUnit() {
		return unit;
	}
}
