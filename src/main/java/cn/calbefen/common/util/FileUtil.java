package cn.calbefen.common.util;

import java.io.File;

public class FileUtil {

	/**
	 * Deletes the file, or the directory with everything below it.
	 */
	public static void delete(File file) {
		// Null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children go first, because File.delete fails on a directory that isn't empty.
		file.delete();
	}
}
