package hot.com.uavsdk;

/**
 * Stand-in for the drone camera's SDK: the camera is a device that is not here. It makes no
 * frames of its own; sendFrame plays the camera's part and hands a frame to the listener of the
 * SDK that is started.
 */
public class HotUAV {
	public interface JpegListener {
		void showJpeg(byte[] picture, long seq, byte quality, byte[] appendix);
	}

	private static HotUAV running = null;
	private JpegListener mListener = null;

	public void nativeInit() {
	}

	public void setJpegListener(JpegListener listener) {
		mListener = listener;
	}

	public void nativeStart() {
		running = this;
	}

	public void nativeStop() {
		if (running == this)
			running = null;
	}

	/** One frame as the camera sends it; nothing receives it unless an SDK is started. */
	public static void sendFrame(byte[] jpeg, long seq, byte quality, byte[] appendix) {
		HotUAV sdk = running;
		if (sdk != null && sdk.mListener != null)
			sdk.mListener.showJpeg(jpeg, seq, quality, appendix);
	}
}
