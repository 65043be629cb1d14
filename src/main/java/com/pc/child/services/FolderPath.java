package com.pc.child.services;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded files are kept: one folder per kind ("HealthDocs", "Memories") in the app's
 * files on external storage.
 */
public class FolderPath {

	/**
	 * The folder for this kind of file, created when missing.
	 */
	public static String getFolderPath(Context context, String folderName) {
		File folder = context.getExternalFilesDir(folderName);
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	/**
	 * True while the file is not in the folder yet (so it is to be downloaded); false once it is
	 * there (so the local copy is opened).
	 */
	public static boolean isFileMissing(String fileName, String folderPath) {
		return !new File(folderPath, fileName).exists();
	}
}
