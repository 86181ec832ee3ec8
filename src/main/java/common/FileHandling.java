/*
 * Resolves folders under a RemoteControl directory on external storage. Each one is created
 * through BaseFunctions.ensureDirectory, and its path is returned. The result is null when the
 * storage path is null, when the directory cannot be ensured, or when an exception occurs.
 * createStorageDirectory builds on getDownloadDirectory with the Xml folder. getFileType maps a
 * file name to the image, audio or video type constants by its extension.
 */
package common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.taldeno.basefunctions.BaseFunctions;

public final class FileHandling {

	public static final String EXT_JPEG = ".jpeg";
	public static final String EXT_JPG = ".jpg";
	public static final String EXT_PNG = ".png";
	public static final String EXT_MP3 = ".mp3";
	public static final String EXT_MP4 = ".mp4";

	/**
	 * Type codes returned by getFileType, which uses -1 for any other name and on error.
	 */
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_VIDEO = 3;

	//--- global
	private final Context context;

	/******************************************************************
	 * Konstruktor
	 ******************************************************************
	 */
	private FileHandling(Context context) {
		// The only constructor is private. The static members need no instance.
		this.context = context;
	}

	/**
	 * Hauptverzeichnis der App
	 * 
	 */
	public static String getFilesDirectory() {
		String result = null;
		try {
			String filesDir = Environment.getExternalStorageDirectory().getPath();
			if (filesDir != null) {
				// Example: with storage at /storage/emulated/0 the result is
				// /storage/emulated/0/RemoteControl/Files.
				filesDir = filesDir + "/RemoteControl/Files";
				if (BaseFunctions.ensureDirectory(filesDir)) {
					result = filesDir;
				}
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "FileHandling getFilesDirectory()" + e);
		}
		return result;
	}

	/**
	 * Unterverzeichnis auf SD-Card
	 */
	public static String getDownloadDirectory(String folder) {
		String result = null;
		try {
			//--- funktioniert dieses Verzeichnis ?
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			if (sdcard != null) {
				// folder is appended as given, so a value that contains slashes yields a nested
				// path, such as "Xml" giving .../RemoteControl/Xml.
				String downloadPath = sdcard + "/RemoteControl/" + folder;
				if (BaseFunctions.ensureDirectory(downloadPath)) {
					result = downloadPath;
				}
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "FileHandling getDownloadDirectory()" + e);
			result = null;
		}
		return result;
	}

	/**
	 * Verzeichnis auf SD-Card
	 */
	private static String getAssetsDirectory() {
		String result = null;
		try {
			//--- funktioniert dieses Verzeichnis ?
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			if (sdcard != null) {
				String downloadPath = sdcard + "/RemoteControl/Assets";
				if (BaseFunctions.ensureDirectory(downloadPath)) {
					result = downloadPath;
				}
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "FileHandling getAssetsDirectory()" + e);
			result = null;
		}
		return result;
	}

	/**
	 * Verzeichnis unterhalb des Xml-Verzeichnisses anlegen
	 */
	public static String createStorageDirectory(String directoryName) {
		String result = null;
		try {
			//--- funktioniert dieses Verzeichnis ?
			String downloadPath = getDownloadDirectory("Xml");
			// The child path is built before the null check, but it is used only when the Xml
			// directory was ensured. For example, "Cache" gives .../RemoteControl/Xml/Cache.
			String filesDir = downloadPath + "/" + directoryName;
			if (downloadPath != null) {
				if (BaseFunctions.ensureDirectory(filesDir)) {
					result = filesDir;
				}
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "FileHandling createStorageDirectory()" + e);
			result = null;
		}
		return result;
	}

	/**
	 * Ermittlung des Dateityps
	 */
	private static int getFileType(String fileName) {
		int result = TYPE_IMAGE;
		try {
			// Image extensions are checked first, then mp3, then mp4, so a name that matches more
			// than one group takes the earliest.
			if (BaseFunctions.contains(fileName, EXT_JPEG)
					|| BaseFunctions.contains(fileName, EXT_JPG)
					|| BaseFunctions.contains(fileName, EXT_PNG)) {
				result = TYPE_IMAGE;
			}
			else if (BaseFunctions.contains(fileName, EXT_MP3)) {
				result = TYPE_AUDIO;
			}
			else if (BaseFunctions.contains(fileName, EXT_MP4)) {
				result = TYPE_VIDEO;
			}
			else {
				result = -1;
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "FileHandling getFileType()" + e);
			result = -1;
		}
		return result;
	}

}
