package co.com.ZendaNex;

import android.os.Environment;

import java.io.File;

public class Util {
	/**
	 * The app's own folder on external storage; an image file put here replaces the bundled
	 * image of the same name.
	 */
	public static File DirApp() {
		File dir = new File(Environment.getExternalStorageDirectory(), "ZendaNex");
		dir.mkdirs();
		return dir;
	}
}
