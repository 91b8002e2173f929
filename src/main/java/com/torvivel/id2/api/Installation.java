package com.torvivel.id2.api;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * An id for this install, for devices whose ANDROID_ID is null. It is kept in a file in the
 * app's private storage, so it lasts until the app is removed.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * Returns the id kept for this install, or null when none has been made yet.
	 */
	public static synchronized String uniqueID(Context context) throws IOException {
		File file = new File(context.getFilesDir(), INSTALLATION);
		if (!file.exists())
			return null;
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			byte[] bytes = new byte[(int) in.length()];
			in.readFully(bytes);
			return new String(bytes, "US-ASCII");
		} finally {
			in.close();
		}
	}

	/**
	 * Makes a new id, keeps it for this install and returns it.
	 */
	public static synchronized String id(Context context) throws IOException {
		String id = UUID.randomUUID().toString();
		FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), INSTALLATION));
		try {
			out.write(id.getBytes("US-ASCII"));
		} finally {
			out.close();
		}
		return id;
	}
}
