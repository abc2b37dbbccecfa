package me.forrest.commonlib.encoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.util.Log;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/**
 * Replacement for the outside encoder library, which no registry serves: it writes the frames it
 * is given to an H.264 MP4 through JCodec, on the caller's thread.
 */
public class RecordHandler {
	private static final String TAG = "RecordHandler";
	private static final int FPS = 25;

	public static class EncoderConfig {
		final String mPath;
		final int mWidth;
		final int mHeight;

		/** bitRate and the shared EGL context are taken for the caller's sake; JCodec sets its own rate. */
		public EncoderConfig(Context context, String path, int width, int height, int bitRate, EGLContext sharedContext) {
			mPath = path;
			mWidth = width;
			mHeight = height;
		}
	}

	private EncoderConfig mConfig = null;
	private SequenceEncoder mEncoder = null;

	public void startRecording(EncoderConfig config) {
		try {
			mEncoder = SequenceEncoder.createSequenceEncoder(new File(config.mPath), FPS);
			mConfig = config;
		} catch (IOException e) {
			Log.e(TAG, "cannot start recording " + config.mPath, e);
		}
	}

	public boolean isRecording() {
		return mEncoder != null;
	}

	/** Encodes one frame, scaled to the recording's size. */
	public void frameAvailable(Bitmap bitmap) {
		if (mEncoder == null)
			return;
		int width = mConfig.mWidth;
		int height = mConfig.mHeight;
		if (bitmap.getWidth() != width || bitmap.getHeight() != height)
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Picture picture = Picture.create(width, height, ColorSpace.RGB);
		byte[] rgb = picture.getPlaneData(0);
		for (int i = 0; i < pixels.length; i++) {
			// JCodec keeps each 8-bit value less 128.
			rgb[3 * i] = (byte) (((pixels[i] >> 16) & 0xFF) - 128);
			rgb[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xFF) - 128);
			rgb[3 * i + 2] = (byte) ((pixels[i] & 0xFF) - 128);
		}
		try {
			mEncoder.encodeNativeFrame(picture);
		} catch (IOException e) {
			Log.e(TAG, "cannot encode frame", e);
		}
	}

	/** Returns once the MP4 is complete. */
	public void stopRecording() {
		if (mEncoder == null)
			return;
		try {
			mEncoder.finish();
		} catch (IOException e) {
			Log.e(TAG, "cannot finish " + mConfig.mPath, e);
		}
		mEncoder = null;
	}
}
