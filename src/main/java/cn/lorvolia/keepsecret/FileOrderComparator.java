/*
 * Sorts File entries so that directories come before files, and within each group orders them by
 * name with case-sensitive String.compareTo.
 */
package cn.lorvolia.keepsecret;

import java.io.File;
import java.util.Comparator;

final class FileOrderComparator implements Comparator {
	final AddActivity activity;
	FileOrderComparator(AddActivity addactivity){
		activity = addactivity;
	}
	public final int compare(Object o1, Object o2) {
		File f1 = (File) o1;
		File f2 = (File) o2;

		if (f1.isDirectory() && f2.isFile()) {
			return -1; // Show directories above files
		}
		if (f1.isDirectory() && f2.isDirectory() || !f1.isFile()
				|| !f2.isDirectory()) {
			return f1.getName().compareTo(f2.getName()); // Sort alphabetically
		}
		return 1;
	}
}
