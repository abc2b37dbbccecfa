package hot.com.kingdom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names and writes the photos and videos, all in MainActivity.CAMERA_IMAGE_BUCKET_NAME; the
 * directory type (Environment.DIRECTORY_DCIM) is already part of that path.
 */
public class FileUtil {
	public static File getPictureFile(String type, String ext) {
		return getMediaFile("IMG_", ext);
	}

	public static File getVideoFile(String type, String ext) {
		return getMediaFile("VID_", ext);
	}

	/** A new file named by the time, or null where the directory can't be had. */
	private static File getMediaFile(String prefix, String ext) {
		File dir = new File(MainActivity.CAMERA_IMAGE_BUCKET_NAME);
		if (!dir.isDirectory() && !dir.mkdirs())
			return null;
		String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		File f = new File(dir, name + ext);
		for (int i = 1; f.exists(); i++)
			f = new File(dir, name + "_" + i + ext);
		return f;
	}

	public static void writeToFile(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
