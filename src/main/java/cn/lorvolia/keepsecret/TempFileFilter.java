/*
 * Filename filter that accepts only names starting with "ks2_tmp." (case-sensitive) and ignores
 * the directory argument.
 */
package cn.lorvolia.keepsecret;

import java.io.File;
import java.io.FilenameFilter;

final class TempFileFilter implements FilenameFilter {
	final HomeActivity activity;
	TempFileFilter(HomeActivity homeactivity){
		activity = homeactivity;
	}
	public final boolean accept(File dir, String name) {
		return name.startsWith("ks2_tmp.");
	}
}
