package com.selrarex.util;

import java.io.File;

public class FileUtil {
	/**
	 * @return true if the path names an existing file (not a folder)
	 */
	public static boolean fileExists(String path) {
		return path != null && new File(path).isFile();
	}
}
