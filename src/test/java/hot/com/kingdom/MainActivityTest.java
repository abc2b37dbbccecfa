package hot.com.kingdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hot.com.uavsdk.HotUAV;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The same directory FileUtil writes into, so saved() sees exactly the files the activity
	 * stored.
	 */
	private static final File FOLDER = new File(MainActivity.CAMERA_IMAGE_BUCKET_NAME);
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// listFiles returns null when the folder is missing, which the old != null check covers;
		// leftover files would break the exact counts asserted below.
		File[] old = FOLDER.listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * A solid-colour bitmap compressed at quality 90, so each frame's decoded size is exactly
	 * width by height, for example 640 by 480.
	 */
	private static byte[] jpeg(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3060C0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * Runs every task queued on the main looper, so frames and clicks handled through posted work
	 * take effect before the next assert.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calls each callback registered on the preview's fake holder, standing in for the system
	 * creating or destroying the surface.
	 */
	private void surface(boolean created) {
		SurfaceView preview = activity.findViewById(R.id.view_preivew);
		SurfaceHolder holder = preview.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			if (created)
				callback.surfaceCreated(holder);
			else
				callback.surfaceDestroyed(holder);
		}
	}

	private static void frame(byte[] appendix) {
		frame(640, appendix);
	}

	/**
	 * Sequence 1 and quality 90 are fixed; only the width and the appendix, which carries angle
	 * data, vary between tests.
	 */
	private static void frame(int width, byte[] appendix) {
		HotUAV.sendFrame(jpeg(width, 480), 1, (byte) 90, appendix);
		idle();
	}

	/**
	 * Surface first, then one 640 by 480 frame: the order the photo, video and view-mode tests
	 * need before their actions take effect.
	 */
	private void connect() {
		surface(true);
		frame(null);
	}

	private RelativeLayout.LayoutParams previewParams() {
		return (RelativeLayout.LayoutParams) activity.findViewById(R.id.view_preivew).getLayoutParams();
	}

	/**
	 * For a 640 by 480 frame at width 320 the height is 320 * 480 / 640 = 240, and with the 470
	 * full height seen in view mode, (470 - 240) / 2 = 115 centres it.
	 */
	private void assertAspectLayout() {
		RelativeLayout.LayoutParams lp = previewParams();
		assertEquals(320, lp.width);
		assertEquals(240, lp.height);
		assertEquals(115, lp.topMargin);
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private File[] saved(String ext) {
		File[] files = FOLDER.listFiles((dir, name) -> name.endsWith(ext));
		return files == null ? new File[0] : files;
	}

	private boolean played(int rawId) {
		// The pool is private, so it is read by field name; renaming mSoundpool breaks this
		// helper.
		SoundPool pool = ReflectionHelpers.getField(activity, "mSoundpool");
		return shadowOf(pool).wasResourcePlayed(rawId);
	}

	private void assertVideoRegistered(File video) throws Exception {
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
		// Exactly one insert, so a second registration of the same video fails the test.
		assertEquals(1, inserts.size());
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		ContentValues values = inserts.get(0).getContentValues();
		assertEquals(video.getAbsolutePath(), values.getAsString("_data"));
		assertEquals(Long.valueOf(video.length()), values.getAsLong("_size"));
		// Demuxes the file with JCodec to prove it is a complete MP4 with the two frames sent
		// after recording began, each 640 wide.
		DemuxerTrackMeta meta = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video)).getVideoTracks().get(0).getMeta();
		assertEquals(2, meta.getTotalFrames());
		assertEquals(640, meta.getVideoCodecMeta().getSize().getWidth());
	}

	@Test
	public void startsFromTheLauncher() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		assertSame(app, MyApplication.getContext());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertNotNull(activity.findViewById(R.id.img_capture));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ly_record).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.view_circle).getVisibility());
		assertTrue(FOLDER.isDirectory());
	}

	@Test
	public void liveViewSizesThePreviewWhileTheSurfaceExists() {
		RelativeLayout.LayoutParams before = previewParams();
		int width = before.width, height = before.height;
		// Without a created surface the frame must leave the preview's size unchanged.
		frame(null);
		assertEquals(width, previewParams().width);
		assertEquals(height, previewParams().height);
		tap(R.id.img_capture);
		assertEquals(0, saved(".jpg").length);
		connect();
		assertAspectLayout();
		// Makes the three junk bytes below fail to decode instead of yielding a placeholder
		// bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		HotUAV.sendFrame(new byte[] {1, 2, 3}, 2, (byte) 90, null);
		idle();
		surface(false);
		frame(480, null);
		tap(R.id.img_capture);
		// The photo is still 640 wide, so neither the undecodable frame nor the 480-wide frame
		// sent after the surface was destroyed replaced the stored frame.
		assertEquals(640, BitmapFactory.decodeFile(saved(".jpg")[0].getPath()).getWidth());
	}

	@Test
	public void viewModeFillsTheScreenAndTurnsBack() {
		tap(R.id.img_exchange);
		assertEquals(View.GONE, activity.findViewById(R.id.view_circle).getVisibility());
		connect();
		tap(R.id.img_exchange);
		assertEquals(320, previewParams().width);
		assertEquals(470, previewParams().height);
		assertEquals(0, previewParams().topMargin);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.view_circle).getVisibility());
		// An 11-byte and then a 5-byte appendix; the test only requires that neither stops view
		// mode switching back to the aspect layout.
		frame(new byte[] {0, 0x30, 0x30, 0x31, 0x30, 0, 0, 0x30, 0x30, 0x31, 0x30});
		frame(new byte[] {0, 0x30, 0x30, 0x31, 0x30});
		tap(R.id.img_exchange);
		assertAspectLayout();
		assertEquals(View.GONE, activity.findViewById(R.id.view_circle).getVisibility());
	}

	@Test
	public void angleRules() {
		// Two uppercase hex digits per byte, keeping the leading zero, and an empty string for no
		// bytes.
		assertEquals("002DAF", MainActivity.bytesToHex(new byte[] {0, 0x2D, (byte) 0xAF}));
		assertEquals("", MainActivity.bytesToHex(new byte[0]));
		// Changing the first byte of the first half from 00 to 2D negates the angle, and doing so
		// in the second half moves 45 to 135.
		assertEquals(45f, MainActivity.getAngle("0030303130000030303130"), 0.001f);
		assertEquals(-45f, MainActivity.getAngle("2D30303130000030303130"), 0.001f);
		assertEquals(135f, MainActivity.getAngle("0030303130002D30303130"), 0.001f);
		assertEquals(-135f, MainActivity.getAngle("2D30303130002D30303130"), 0.001f);
	}

	@Test
	public void backClosesTheScreen() {
		tap(R.id.img_back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void roundCornerKeepsTheCentredSquare() {
		// Each row is width, height and the expected side, which is always the shorter side: 640
		// by 480 gives 480.
		int[][] sizes = {{640, 480, 480}, {480, 640, 480}, {300, 300, 300}};
		for (int[] size : sizes) {
			Bitmap round = activity.makeRoundCorner(Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888));
			assertEquals(size[2], round.getWidth());
			assertEquals(size[2], round.getHeight());
		}
	}

	@Test
	public void photoSavesTheLastFrame() {
		tap(R.id.img_capture);
		assertEquals(0, saved(".jpg").length);
		connect();
		tap(R.id.img_capture);
		File[] photos = saved(".jpg");
		assertEquals(1, photos.length);
		Bitmap photo = BitmapFactory.decodeFile(photos[0].getPath());
		assertEquals(640, photo.getWidth());
		assertEquals(480, photo.getHeight());
		assertTrue(played(R.raw.shutter));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(photos[0]), scan.getData());
	}

	@Test
	public void withoutItsFolderNothingIsSaved() throws Exception {
		connect();
		// A plain file in the folder's place makes both isDirectory and mkdirs fail, so
		// getMediaFile returns null.
		assertTrue(FOLDER.delete());
		assertTrue(FOLDER.createNewFile());
		try {
			assertNull(FileUtil.getPictureFile("DCIM", ".jpg"));
			tap(R.id.img_capture);
			// No media-scan broadcast shows the capture wrote nothing.
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
			tap(R.id.img_video);
			assertEquals(View.INVISIBLE, activity.findViewById(R.id.ly_record).getVisibility());
		} finally {
			// Restores the folder so later tests and setUp find a directory again.
			FOLDER.delete();
			FOLDER.mkdirs();
		}
	}

	@Test
	public void videoRecordsFramesWithATimer() throws Exception {
		tap(R.id.img_video);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ly_record).getVisibility());
		connect();
		tap(R.id.img_video);
		TextView time = activity.findViewById(R.id.txt_record_time);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_record).getVisibility());
		assertEquals("00:00", time.getText().toString());
		frame(null);
		frame(null);
		// Each idleFor advances the clock one second, so the timer reads 00:02 after two calls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:02", time.getText().toString());
		tap(R.id.img_video);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ly_record).getVisibility());
		assertTrue(played(R.raw.video));
		File[] videos = saved(".mp4");
		assertEquals(1, videos.length);
		assertVideoRegistered(videos[0]);
	}

	@Test
	public void closingWhileRecordingFinishesTheVideo() throws Exception {
		connect();
		tap(R.id.img_video);
		frame(null);
		frame(null);
		// Tearing the activity down mid-recording must still finish the MP4 and register it
		// exactly once.
		controller.pause().stop().destroy();
		File[] videos = saved(".mp4");
		assertEquals(1, videos.length);
		assertVideoRegistered(videos[0]);
	}
}
