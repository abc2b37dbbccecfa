/*
 * Shows a live stream of JPEG frames from the HotUAV SDK on a SurfaceView, and lets the user save
 * stills, record MP4 video and switch between two display layouts. The JPEG listener stores each
 * frame's bytes in static fields and hands decoding to the UI thread. The first frame that decodes
 * sets the image size and posts MSG_WIFI_CONNECT_OK, so the handler sizes the view to that aspect
 * ratio. Later frames are drawn either scaled into the view or scaled and rotated by an angle
 * parsed from the frame's appendix bytes. The surface callbacks start and stop the SDK, while the
 * click handler and onDestroy share the recorder, timer and file state.
 */
package hot.com.kingdom;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hot.com.uavsdk.HotUAV;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import me.forrest.commonlib.encoder.RecordHandler;

public class MainActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback{
	private String TAG = "MainActivity" ;
	/**
	 * Created in onCreate when missing; capture and recording take their files from FileUtil
	 * instead.
	 */
	public final static String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString()	+ "/DCIM/KSkin" ;
	private ImageView mImgTakePicture = null;
	private ImageView mImgExchange = null;
	private ImageView mImgVideo = null;
	private SurfaceView mImgShow = null;
	private SurfaceHolder mHolder = null; //surfaceview holder
	/**
	 * Last frame that decoded successfully. It stays null until one arrives, and the layout
	 * toggle, capture and recording all require it.
	 */
	private Bitmap mSrcBitmap = null;
	private HotUAV mUAVSDK;
	/**
	 * Seconds elapsed in the current recording, advanced by RecordTimeRunable and reset to 0 when
	 * recording stops.
	 */
	long secord_counts = 0 ;
	private LinearLayout lyRecord = null;
	private TextView txt_recode_time = null;
	/**
	 * Rotation in degrees taken from the last appendix. Drawing rotates by this plus 90, so the
	 * initial -90 draws unrotated until an angle arrives.
	 */
	private float mfLastAngle = -90;
	private RecordHandler mRecordHandler ;
	private SoundPool mSoundpool = null;
	private int curStreamID = 0;
	private HashMap<Integer, Integer> soundID = new HashMap<Integer, Integer>();
	/**
	 * True draws each frame scaled into the view's bounds; false uses the scaled, rotated drawing
	 * and shows the circle overlay.
	 */
	private boolean m_bFullscreenMode = true;
	/**
	 * Set by the frame callback and never cleared here; capture and recording require it.
	 */
	private boolean m_bIsconnected = false;
	private Handler mHandler = null ;
	private File mCurRecodeFile = null ;
	private ImageView view_circle = null ;
	/**
	 * Frame size used for the aspect ratio; the first decoded frame's size replaces it before the
	 * view is laid out.
	 */
	private int IMG_WIDTH = 640 ;
	private int IMG_HEIGHT = 480 ;
	/**
	 * False until the handler processes MSG_WIFI_CONNECT_OK. While it is false, decoded frames
	 * only update the size and are not drawn.
	 */
	private boolean mbConnectWIFI = false ;
	private final int MSG_WIFI_CONNECT_OK = 1 ;
	private final int MSG_WIFI_CONNECT_FAIL = 2 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// initView must run first so that mImgShow and mHolder exist. The surface callback it
		// registers null-checks mUAVSDK, which is created only afterwards.
		initView();
		File f = new File(CAMERA_IMAGE_BUCKET_NAME);
		if(!f.exists()){
			if(!f.mkdirs()){
				Log.e(TAG,"Create directory failed!");
			}
		}
		// The listener is set here, but streaming begins only once surfaceCreated calls
		// nativeStart.
		mUAVSDK = new HotUAV();
		mUAVSDK.nativeInit();
		mUAVSDK.setJpegListener(mListener);
		// SoundPool.Builder needs Lollipop; older devices use the deprecated constructor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mSoundpool = new SoundPool.Builder().setMaxStreams(11).build();
		}else{
			mSoundpool = new SoundPool(10,AudioManager.STREAM_MUSIC,0);
		}
		// Keys 1 and 2 hold the shutter and video sounds played by the capture and record buttons.
		soundID.put(1, mSoundpool.load(this, R.raw.shutter, 1));
		soundID.put(2, mSoundpool.load(this, R.raw.video, 1));
		mRecordHandler = new RecordHandler();
	// Created on the main thread, so its messages and the posted RecordTimeRunable run there.
	mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_WIFI_CONNECT_OK:
					mbConnectWIFI = true ;
					DisplayMetrics dm = getResources().getDisplayMetrics() ;
					int deviceWidth = dm.widthPixels;
					int deviceHeight = dm.heightPixels;
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mImgShow.getLayoutParams() ;
					lp.leftMargin = 0 ;
					lp.width = deviceWidth ;
					// With a 640x480 frame on a 1080x1920 display, fRate is 1.333 and the height
					// becomes 810. The topMargin is then (1920-810)/2 = 555, which centres the
					// view vertically.
					float  fRate  = (float)IMG_WIDTH/IMG_HEIGHT ;
					lp.height = (int)(deviceWidth/fRate) ;
					lp.topMargin = (deviceHeight-lp.height)/2 ;
					mImgShow.setLayoutParams(lp);
					break;
				case MSG_WIFI_CONNECT_FAIL:
					mbConnectWIFI = false ;
					break;
			}

		}
	};
	}

	private void initView(){
		mImgShow = findViewById(R.id.view_preivew);
		mHolder = mImgShow.getHolder();
		mImgShow.setZOrderMediaOverlay(true);
		mHolder.addCallback(this);
		mImgShow.setZOrderMediaOverlay(true);
		mImgExchange = findViewById(R.id.img_exchange);
		mImgExchange.setOnClickListener(this);
		mImgTakePicture = findViewById(R.id.img_capture);
		mImgTakePicture.setOnClickListener(this);
		mImgVideo = findViewById(R.id.img_video);
		mImgVideo.setOnClickListener(this);
		lyRecord = findViewById(R.id.ly_record);
		// The recording bar and the circle overlay stay hidden until recording starts or the
		// rotated mode is chosen.
		lyRecord.setVisibility(View.INVISIBLE);
		txt_recode_time = findViewById(R.id.txt_record_time) ;
		view_circle = findViewById(R.id.view_circle) ;
		view_circle.setVisibility(View.GONE);
	}

	public void pressBtnBack(View v)
	{
		onBackPressed();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {}
	/**
	 * Ties the SDK to the surface: it starts when the surface is created and stops when the
	 * surface is destroyed.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if(mUAVSDK != null)
			mUAVSDK.nativeStart();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mUAVSDK != null)
			mUAVSDK.nativeStop();
	}


	/**
	 * Runs for frames delivered by the SDK. The callback only writes the shared static fields;
	 * decoding, drawing and feeding the recorder all happen on the UI thread.
	 */
	private HotUAV.JpegListener mListener = new HotUAV.JpegListener(){
		public void showJpeg(byte[] picture,long seq,byte quality,byte[] appendix) {
			MainActivity.picture = picture;
			_seq = seq;
			_quality = quality;
			m_bIsconnected = true;
			Log.d("HelloJni","appendix= "+appendix);
			// The runnable reads the static picture field once when it runs, so it decodes
			// whichever frame was stored last, not necessarily this call's.
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					byte[] frame = MainActivity.picture;
					Bitmap decoded = BitmapFactory.decodeByteArray(frame, 0, frame.length);
					// A frame that doesn't decode is skipped; the last good one stays for capture.
					if(decoded == null)
						return ;
					mSrcBitmap = decoded;
					// Until the handler has laid out the view, the frame only records its size and
					// resends the message. Several early frames can each post it before the flag
					// turns true.
					if(false == mbConnectWIFI){
						IMG_HEIGHT = mSrcBitmap.getHeight() ;
						IMG_WIDTH = mSrcBitmap.getWidth() ;
						mHandler.sendEmptyMessage(MSG_WIFI_CONNECT_OK) ;
						return ;
					}
					// Drawing uses a mutable ARGB_8888 copy, while capture and recording start
					// read mSrcBitmap itself.
					Bitmap bitmap = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);
					if (mHolder != null) {
						int svWidth = mImgShow.getWidth();
						int svHeight = mImgShow.getHeight();
						// lockCanvas can return null, so each drawing path checks the canvas
						// before drawing and posting.
						Canvas canvas = mHolder.lockCanvas();
						Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
						paint.setFilterBitmap(true);
						paint.setDither(true);
						// Draws the whole frame stretched into the view's current width and
						// height.
						if (m_bFullscreenMode) {
							if (canvas != null) {
								canvas.drawBitmap(
										bitmap,
										null,
										new Rect(0, 0, mImgShow.getWidth(), mImgShow.getHeight()),
										paint);
								mHolder.unlockCanvasAndPost(canvas);
							}
						}else {
							Matrix matrix = new Matrix();
							// ScaleX simplifies to svWidth / bitmap height, so both factors are
							// equal and scaling is uniform. For a 640x480 frame in a 1080-wide
							// view, both are 2.25, and the frame becomes 1440x1080 around the view
							// centre.
							float ScaleY = svWidth * 1.0f / bitmap.getHeight();
							float ScaleX = svWidth * (bitmap.getWidth() * 1.0f / bitmap.getHeight()) / bitmap.getWidth();
							// Centres the frame on the view first, so the scale and the rotation
							// that follow both pivot on the same centre point.
							matrix.postTranslate(svWidth / 2 - bitmap.getWidth() / 2, svHeight / 2 - bitmap.getHeight() / 2);
							matrix.postScale(ScaleX, ScaleY, svWidth / 2, svHeight / 2);
							// The appendix is read as an angle only when it has more than 7 bytes;
							// otherwise the previous angle is kept.
							if (appendix != null && appendix.length > 7) {
								Log.d(TAG, "appendix = " + appendix);
								String strAngle = bytesToHex(appendix);
								float fAngle = getAngle(strAngle);
								// Changes of 0.5 degrees or less are ignored, so the rotation only
								// follows larger moves.
								if (Math.abs(fAngle - mfLastAngle) > 0.5) {
									mfLastAngle = fAngle;
								}
								Log.d(TAG, "mfLastAngle = " + mfLastAngle);
							}
							// Adding 90 makes the initial -90 draw unrotated, while a parsed angle
							// of 0 turns the image by 90 degrees.
							matrix.postRotate(mfLastAngle + 90, svWidth / 2, svHeight / 2);
							if (canvas != null) {
								// Clears the previous frame first, because the rotated image need
								// not cover the whole surface.
								canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
								canvas.drawBitmap(bitmap, matrix, null);
								mHolder.unlockCanvasAndPost(canvas);
							}
						}
					}
					// The recorder gets a fresh decode of the same bytes, not the copy that was
					// drawn.
					if(mRecordHandler.isRecording()){
						mRecordHandler.frameAvailable(BitmapFactory.decodeByteArray(frame, 0, frame.length));
					}
				}
			});
		}
	};

	/**
	 * Turns each byte into two uppercase hex digits, high nibble first. The & 0xFF keeps negative
	 * bytes from indexing below zero. For example, {0x2D, 0x31} becomes "2D31".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = HEX_ARRAY[v >>> 4];
			hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
		}
		return new String(hexChars);
	}
	private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
	/**
	 * Crops the centre square of the bitmap and masks it to a circle. It first fills a rounded
	 * rectangle whose radius is half the side, then SRC_IN keeps only the bitmap pixels inside
	 * that shape. For a 640x480 input, clipSize is 480 and the source rectangle is
	 * (80,0)-(560,480).
	 */
	public Bitmap makeRoundCorner(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx = height / 2;

		if(width > height) {
			int clipSize = height;
			int x = (bitmap.getWidth() - clipSize) / 2;
			int y = (bitmap.getHeight() - clipSize) / 2;

			int right = x + clipSize;
			int bottom = y + clipSize;

			width = height = clipSize;
			roundPx = clipSize / 2;
			Bitmap output = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint();
			Rect src = new Rect(x,y,right,bottom);
			Rect dst = new Rect(0,0,width,height);
			RectF rectF = new RectF(dst);


			paint.setAntiAlias(true);
			canvas.drawARGB(0,0,0,0);
			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, src, rectF, paint);
			return  output;


		}else if(height > width) {
			int clipSize = width;
			int x = (bitmap.getWidth() - clipSize) / 2;
			int y = (bitmap.getHeight() - clipSize) / 2;


			width = height = clipSize;
			roundPx = clipSize / 2;
			int bottom = y + clipSize;
			int right = x + clipSize;
			Bitmap output = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint();
			Rect src = new Rect(x, y, right, bottom);
			Rect dst = new Rect(0,0,width,height);
			RectF rectF = new RectF(dst);

			paint.setAntiAlias(true);
			canvas.drawARGB(0,0,0,0);
			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, src, rectF, paint);
			return output;
		} else {
			int x = 0;
			int y = 0;
			int clipSize = 0;
			int bottom = y + height;
			int right = x + width;
			clipSize = width;
			Bitmap output = Bitmap.createBitmap(clipSize,clipSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint();
			Rect src = new Rect(x, y, right, bottom);
			Rect dst = new Rect(x,y,clipSize,clipSize);
			roundPx = clipSize / 2;
			RectF rectF = new RectF(dst);
			paint.setAntiAlias(true);
			canvas.drawARGB(0,0,0,0);
			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, src, rectF, paint);
			return output;
		}
	}
	/**
	 * Splits the hex string into two-character pairs. The second character of pairs 1 to 4 forms
	 * y, and that of pairs 7 onward forms x; pair 0 or pair 6 equal to 2D negates y or x. For
	 * example, pair 0 = 2D with pairs 1 to 4 and 7 to 10 ending 0,0,1,0 gives y = -10 and x = 10,
	 * so atan2 returns -45 degrees. The caller supplies at least 8 pairs, so both parts are
	 * non-empty; any non-digit character makes parseInt throw.
	 */
	public static float getAngle(String strAngle){
		int len = 2;
		int size = strAngle.length() / len;
		String[] values = new String[size];
		for (int i = 0; i < strAngle.length()/len; i++) {
			if((i*len+len) >= strAngle.length()){
				values[i] = strAngle.substring(i*len);
			}else{
				values[i] = strAngle.substring(i*len, i*len+len);
			}
		}
		int iHead = 1;
		int iTail = 1;
		StringBuilder headStr = new StringBuilder();
		StringBuilder tailStr = new StringBuilder();
		for(int i = 0;i<size;i++){
			if(i == 0){
				if(values[i].equals("2D")|| (values[i].equals("2d"))){
					iHead = -1;
				}
			}else if(i == 6){
				if(values[i].equals("2D")|| (values[i].equals("2d"))){
					iTail = -1;
				}
			}
			if(i>0 && i<5){
				headStr.append(values[i].charAt(1));
			}else if(i>6){
				tailStr.append(values[i].charAt(1));
			}
		}
		double y = Integer.parseInt(headStr.toString())*iHead;
		double x = Integer.parseInt(tailStr.toString())*iTail;
		double dR = Math.atan2(y,x);
		return (float)(dR * 180.0 / Math.PI);
	}


	public void onClick(View v) {
		// The layout toggle works only after the first frame has set the size. Switching to the
		// rotated mode fills the whole screen, and switching back restores the aspect-ratio layout
		// computed the same way as in the handler.
		if(v == mImgExchange && mSrcBitmap != null){
			if(mbConnectWIFI == false)
				return ;
			if(m_bFullscreenMode){
				DisplayMetrics dm = getResources().getDisplayMetrics() ;
				int deviceWidth = dm.widthPixels;
				int deviceHeight = dm.heightPixels;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mImgShow.getLayoutParams() ;
				lp.leftMargin = 0 ;
				lp.width = deviceWidth ;
				lp.height = deviceHeight ;
				lp.topMargin = 0 ;
				mImgShow.setLayoutParams(lp);
				view_circle.setVisibility(View.VISIBLE);
				m_bFullscreenMode = false;
			}else{
				view_circle.setVisibility(View.GONE);
				DisplayMetrics dm = getResources().getDisplayMetrics() ;
				int deviceWidth = dm.widthPixels;
				int deviceHeight = dm.heightPixels;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mImgShow.getLayoutParams() ;
				lp.leftMargin = 0 ;
				lp.width = deviceWidth ;
				float  fRate  = (float)IMG_WIDTH/IMG_HEIGHT ;
				lp.height = (int)(deviceWidth/fRate) ;
				lp.topMargin = (deviceHeight-lp.height)/2 ;
				mImgShow.setLayoutParams(lp);
				m_bFullscreenMode = true;
			}
		}else if(v == mImgTakePicture){
			if(!m_bIsconnected || mSrcBitmap == null)
				return;
			// Saves the last decoded frame re-encoded at JPEG quality 100, not the received bytes,
			// then asks the media scanner to index the file.
			File f = FileUtil.getPictureFile(Environment.DIRECTORY_DCIM,".jpg");
			if(f != null){
				try{
					mSoundpool.play(soundID.get(1), 1, 1, 0, 0, 1);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					mSrcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					FileUtil.writeToFile(f, baos.toByteArray());
					baos.close();
					final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.fromFile(f);
					intent.setData(contentUri);
					sendBroadcast(intent);
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}else if(v == mImgVideo && m_bIsconnected && (mSrcBitmap != null)){
			mSoundpool.play(soundID.get(2), 1, 1, 0, 0, 1);
			if(mRecordHandler.isRecording()){
				mRecordHandler.stopRecording();
				mHandler.removeCallbacks(RecordTimeRunable);
				lyRecord.setVisibility(View.INVISIBLE);
				secord_counts = 0 ;
				// Registers the finished file with MediaStore, reading its size only after
				// stopRecording has been called.
				if(mCurRecodeFile != null){
					ContentResolver cr = this.getContentResolver();
					ContentValues values = getVideoContentValues(this, mCurRecodeFile, System.currentTimeMillis());
					cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
					mCurRecodeFile = null ;
				}
			}else{
				mCurRecodeFile = FileUtil.getVideoFile(Environment.DIRECTORY_DCIM,".mp4") ;
				if(mCurRecodeFile == null)
					return ;
				String strFilename = mCurRecodeFile.getAbsolutePath() ;
				// The encoder takes the current frame's width and height. Frames then reach it
				// from the listener for as long as isRecording is true.
				mRecordHandler.startRecording(new RecordHandler.EncoderConfig(getApplicationContext() ,strFilename, mSrcBitmap.getWidth(), mSrcBitmap.getHeight(), 10000000 , null));
				lyRecord.setVisibility(View.VISIBLE);
				txt_recode_time.setText("00:00");
				// Starts the one-second timer; it keeps re-posting itself until removeCallbacks is
				// called on stop or in onDestroy.
				mHandler.postDelayed(RecordTimeRunable, 1000);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		// Hides the preview before the recording is finished and the bitmap and sound pool are
		// released.
		mImgShow.setVisibility(View.GONE);
		if(mRecordHandler.isRecording()){
			mRecordHandler.stopRecording();
			mHandler.removeCallbacks(RecordTimeRunable);
			lyRecord.setVisibility(View.INVISIBLE);
			secord_counts = 0 ;
			if(mCurRecodeFile != null){
				// Repeats the stop-and-register step from onClick so an open recording is finished
				// when the activity ends.
				ContentValues videoValues = new ContentValues(9);
				videoValues.put(MediaStore.Video.Media.TITLE, mCurRecodeFile.getName());
				long current = System.currentTimeMillis();
				videoValues.put(MediaStore.Video.Media.DISPLAY_NAME, mCurRecodeFile.getName());
				videoValues.put(MediaStore.Video.Media.DATE_TAKEN, current);
				videoValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
				videoValues.put(MediaStore.Video.Media.ORIENTATION, 0);
				videoValues.put(MediaStore.Video.Media.DATA, mCurRecodeFile.getPath());
				videoValues.put(MediaStore.Video.Media.SIZE, mCurRecodeFile.length());
				getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValues);
				mCurRecodeFile = null ;
			}
		}
		mSrcBitmap = null ;
		mSoundpool.release();
		super.onDestroy();
	}



	/**
	 * Builds MediaStore video columns, using one timestamp for the taken, modified and added
	 * dates. The size comes from the file at call time.
	 */
	public static ContentValues getVideoContentValues(Context context, File file, long time) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.TITLE,file.getName());
		values.put(MediaStore.Video.Media.DISPLAY_NAME,file.getName());
		values.put(MediaStore.Video.Media.MIME_TYPE,"video/mp4");
		values.put(MediaStore.Video.Media.DATE_TAKEN,time);
		values.put(MediaStore.Video.Media.DATE_MODIFIED,time);
		values.put(MediaStore.Video.Media.DATE_ADDED,time);
		values.put(MediaStore.Video.Media.DATA,file.getAbsolutePath());
		values.put(MediaStore.Video.Media.SIZE,file.length());
		return values;
	}
	/**
	 * Builds the same columns for a JPEG image, with orientation set to 0.
	 */
	public static ContentValues getImageContentValues(Context context, File file, long time) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE,file.getName());
		values.put(MediaStore.Images.Media.DISPLAY_NAME,file.getName());
		values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
		values.put(MediaStore.Images.Media.DATE_TAKEN,time);
		values.put(MediaStore.Images.Media.DATE_MODIFIED,time);
		values.put(MediaStore.Images.Media.DATE_ADDED,time);
		values.put(MediaStore.Images.Media.ORIENTATION,0);
		values.put(MediaStore.Images.Media.DATA,file.getAbsolutePath());
		values.put(MediaStore.Images.Media.SIZE,file.length());
		return values;
	}

	/**
	 * Latest frame bytes, written by the listener and read on the UI thread. Being static, the
	 * field holds only one frame, shared by every instance.
	 */
	public static byte[] picture;
	public static long _seq;
	public static byte _quality;
	/**
	 * Each run adds one second and shows it as mm:ss; for example, 75 counts display 01:15.
	 */
	Runnable RecordTimeRunable = new Runnable() {
		@Override
		public void run() {
			secord_counts++;
			int minute = (int)(secord_counts / 60);
			int second = (int)(secord_counts % 60);
			String recodeTime = String.format("%02d:%02d",minute,second);
			txt_recode_time.setText(recodeTime);
			mHandler.postDelayed(RecordTimeRunable, 1000);
		}
	};



}
