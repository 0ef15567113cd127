/*
 * Tests the camera dialog shown over the Unity activity. In these tests mode 0 takes photos, mode
 * 1 reads codes and mode 2 records video. Each test resets the static camera state in
 * GLOBAL.Camera. Opening the camera needs the support check to run first, and then main-looper
 * time to pass before the dialog shows. Buttons are pressed by click or by touch events, and the
 * results are checked in the files written under files/NAT and in the "Unity" log messages.
 * Duration formatting and QR code generation are also tested directly.
 */
package xyz.alneno.mtassets.nat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.core.StandInDevice;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

/**
 * Native graphics mode gives real bitmaps, which the JPEG width check, the drawable comparisons
 * and the QR pixel decoding rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Clearing the frame property keeps the code-reader test's image from leaking into other
        // tests.
        System.clearProperty(StandInDevice.FRAME_PROPERTY);
        // These GLOBAL.Camera fields are static, so each test begins with no dialog, no lifecycle
        // or recording, and both camera-support flags cleared.
        GLOBAL.Camera.cameraDialog = null;
        GLOBAL.Camera.customCameraLifecycle = null;
        GLOBAL.Camera.cameraActiveRecording = null;
        GLOBAL.Camera.isCameraRecording = false;
        GLOBAL.Camera.supportsCameraXBackCamera = false;
        GLOBAL.Camera.supportsCameraXFrontCamera = false;
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GLOBAL.InitializeThisLib(activity);
        // The host plays the camera's sounds (the raw wav resources) as 100 ms clips.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        System.clearProperty(StandInDevice.FRAME_PROPERTY);
        // Passing null resets the default time zone that the recording test changes.
        TimeZone.setDefault(null);
    }

    private void advance(long millis) {
        // Runs the main-looper tasks that fall due while the fake clock moves forward by millis.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private void initializeOnAPhoneWithCameras() {
        // Without FEATURE_CAMERA the support check finds no camera;
        // cameraSupportFollowsTheDeviceAndTheCache starts from that state.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.InitializeTheCameraAndCheckIfDeviceSupportsCameraXFrontAndBackCamerasAndStoreInCache(activity);
        // The support check posts work to the main looper, which must run before the cached flags
        // are read.
        shadowOf(getMainLooper()).idle();
    }

    private void open(int mode, int maxDuration) {
        initializeOnAPhoneWithCameras();
        Camera.OpenCamera(activity, mode, "NAT Camera", 0, true, true, "Show a code", 1, maxDuration);
        // The dialog appears only after a delay; 1600 ms is enough in these tests.
        advance(1600);
        assertTrue(GLOBAL.Camera.cameraDialog.isShowing());
    }

    private void click(int id) {
        // performClick calls the click listener even when the view is disabled.
        GLOBAL.Camera.cameraDialog.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    // A finger tap: unlike performClick, a disabled view takes none.
    private void tap(int id) {
        View view = GLOBAL.Camera.cameraDialog.findViewById(id);
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState; the point
        // (1,1) lies inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    private File natFile(String name) {
        // The library writes its photo and video outputs under files/NAT.
        return new File(activity.getFilesDir(), "NAT/" + name);
    }

    private static byte[] head(File file, int count) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // readNBytes returns fewer than count bytes if the file is shorter.
            return in.readNBytes(count);
        }
    }

    private boolean shows(ImageView view, int drawableId) {
        Bitmap expected = ((BitmapDrawable) activity.getResources().getDrawable(drawableId)).getBitmap();
        // Drawable instances differ, so the pixels are compared with sameAs instead of comparing
        // the objects.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
    }

    @Test
    public void cameraSupportFollowsTheDeviceAndTheCache() {
        // Before the support check runs, and without the camera feature, the camera counts as
        // unsupported.
        assertFalse(Camera.isCameraSupported(activity));
        initializeOnAPhoneWithCameras();
        assertTrue(GLOBAL.Camera.supportsCameraXBackCamera);
        assertTrue(GLOBAL.Camera.supportsCameraXFrontCamera);
        assertTrue(Camera.isCameraSupported(activity));
    }

    @Test
    public void noCamera_openCameraShowsTheErrorAlertAndOpensNothing() {
        Camera.InitializeTheCameraAndCheckIfDeviceSupportsCameraXFrontAndBackCamerasAndStoreInCache(activity);
        shadowOf(getMainLooper()).idle();
        Camera.OpenCamera(activity, 0, "", 0, true, true, "", 1, 0);
        advance(2000);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Camera Error", shadowOf(alert).getTitle().toString());
        // A failed open shows only the alert and never creates the camera dialog.
        assertNull(GLOBAL.Camera.cameraDialog);
    }

    @Test
    public void photoFlashlightSwitchAndClose() throws IOException {
        open(0, 0);
        assertEquals("NAT Camera", ((TextView) GLOBAL.Camera.cameraDialog.findViewById(R.id.camera_title)).getText().toString());
        ImageView flash = GLOBAL.Camera.cameraDialog.findViewById(R.id.controlFlashlight);
        click(R.id.controlFlashlight);
        assertTrue(shows(flash, R.drawable.camera_light_on));
        click(R.id.controlFlashlight);
        assertTrue(shows(flash, R.drawable.camera_light_off));

        click(R.id.takePhoto);
        File photo = natFile("last-photo.jpg");
        // 0xFF 0xD8 is the JPEG start marker; the decoded width is 640.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head(photo, 2));
        assertEquals(640, BitmapFactory.decodeFile(photo.getPath()).getWidth());
        assertTrue(unity().contains("NAT Data Bridge Camera_CameraTakePhoto " + photo.getAbsolutePath()));
        // Taking a photo also closes the dialog.
        assertFalse(GLOBAL.Camera.cameraDialog.isShowing());

        // The front camera has no flash unit: after the switch the button does nothing.
        open(0, 0);
        // The switch moves the dialog to the front camera, so the flashlight button is read again
        // after it.
        click(R.id.controlSwitch);
        flash = GLOBAL.Camera.cameraDialog.findViewById(R.id.controlFlashlight);
        click(R.id.controlFlashlight);
        assertTrue(shows(flash, R.drawable.camera_light_off));
        click(R.id.button_close_camera);
        assertTrue(unity().contains("NAT Data Bridge Camera_CameraClosed "));
        assertFalse(GLOBAL.Camera.cameraDialog.isShowing());
    }

    @Test
    public void videoRecordsUntilStoppedOrTheMaxDuration() throws IOException {
        // Video records sound, so the microphone permission is granted before opening.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open(2, 0);
        click(R.id.takeVideo);
        // 2350 ms covers the recording's start delay plus at least two full seconds, so the status
        // ends in ":00:02".
        advance(2350);
        assertTrue(GLOBAL.Camera.isCameraRecording);
        assertTrue(((TextView) GLOBAL.Camera.cameraDialog.findViewById(R.id.durationRecording)).getText().toString().endsWith(":00:02"));
        click(R.id.takeVideo);
        File video = natFile("last-video.mp4");
        // Bytes 4 to 7 of an MP4 file hold the first box type, "ftyp"; bytes 0 to 3 hold its size.
        assertEquals("ftyp", new String(head(video, 8), 4, 4));
        assertTrue(unity().contains("NAT Data Bridge Camera_CameraRecorded " + video.getAbsolutePath()));
        assertFalse(GLOBAL.Camera.isCameraRecording);
        assertFalse(GLOBAL.Camera.cameraDialog.isShowing());

        // The file is deleted so the later exists() check proves the second recording wrote it,
        // and the log is cleared so unity() only sees new messages.
        video.delete();
        ShadowLog.clear();
        // A half-hour zone: the status text still counts from zero.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // A maximum duration of 3 s makes the status show elapsed time / maximum time and stop the
        // recording by itself.
        open(2, 3);
        click(R.id.takeVideo);
        advance(2350);
        assertTrue(GLOBAL.Camera.isCameraRecording);
        assertEquals("00:00:02 / 00:00:03", ((TextView) GLOBAL.Camera.cameraDialog.findViewById(R.id.durationRecording)).getText().toString());
        // Another 2000 ms takes the recording past its 3 s limit, so it ends without a tap.
        advance(2000);
        assertFalse(GLOBAL.Camera.isCameraRecording);
        assertTrue(video.exists());
        assertTrue(unity().contains("NAT Data Bridge Camera_CameraRecorded " + video.getAbsolutePath()));
    }

    @Test
    public void twoQuickPhotoTapsCloseTheCameraWithoutACrash() {
        open(0, 0);
        // Both photos are saved; the second result arrives after the first closed the camera.
        GLOBAL.Camera.cameraDialog.findViewById(R.id.takePhoto).performClick();
        click(R.id.takePhoto);
        assertFalse(GLOBAL.Camera.cameraDialog.isShowing());
        assertTrue(unity().contains("NAT Data Bridge Camera_CameraTakePhoto " + natFile("last-photo.jpg").getAbsolutePath()));
    }

    @Test
    public void aSecondTapBeforeTheRecordingStartsStartsNoOther() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open(2, 0);
        // Taps go through touch dispatch, so the button's enabled state decides whether the second
        // tap at 100 ms counts.
        tap(R.id.takeVideo);
        advance(100);
        tap(R.id.takeVideo);
        advance(1250);
        assertTrue(GLOBAL.Camera.isCameraRecording);
        // The third tap stops the only recording that was started.
        tap(R.id.takeVideo);
        assertFalse(GLOBAL.Camera.isCameraRecording);
        assertTrue(unity().contains("NAT Data Bridge Camera_CameraRecorded " + natFile("last-video.mp4").getAbsolutePath()));
    }

    @Test
    public void durationsOfAnHourOrMoreShowTheirHours() {
        // 3_675_000_000_000 ns is 3675 s, which is 1 h 1 min 15 s, and the 7200 s maximum is 2 h.
        // In the second case 999999 s is 277 h 46 min 39 s, so hours are neither capped nor
        // limited to two digits.
        assertEquals("01:01:15 / 02:00:00", Camera.GetNanosecondsConvertedToHumanReadableHour(3_675_000_000_000L, 7200));
        assertEquals("00:01:15 / 277:46:39", Camera.GetNanosecondsConvertedToHumanReadableHour(75_000_000_000L, 999999));
    }

    @Test
    public void codeReaderSendsTheCodeItSees() throws IOException {
        // With no frame property set, the reader sees no code within 1000 ms and the dialog stays
        // open.
        open(1, 0);
        advance(1000);
        assertTrue(GLOBAL.Camera.cameraDialog.isShowing());
        assertTrue(unity().stream().noneMatch(line -> line.contains("Camera_CameraReadCode")));
        click(R.id.button_close_camera);

        File frame = new File(activity.getCacheDir(), "qr-frame.png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            out.write(Camera.GetGeneratedQRCode("NAT reader test 42"));
        }
        // The property points the camera device at the generated PNG, so the reader decodes "NAT
        // reader test 42" from it and closes the dialog.
        System.setProperty(StandInDevice.FRAME_PROPERTY, frame.getPath());
        open(1, 0);
        advance(1000);
        assertTrue(unity().contains("NAT Data Bridge Camera_CameraReadCode NAT reader test 42"));
        assertFalse(GLOBAL.Camera.cameraDialog.isShowing());
    }

    @Test
    public void generatedQRCodeIsAPngThatReadsBack() throws Exception {
        byte[] png = Camera.GetGeneratedQRCode("https://example.org/nat?x=1");
        // 0x89 followed by "PNG" is the start of the PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(512, bitmap.getWidth());
        assertEquals(512, bitmap.getHeight());
        int[] pixels = new int[512 * 512];
        bitmap.getPixels(pixels, 0, 512, 0, 0, 512, 512);
        // zxing binarizes the ARGB pixels and decodes them, showing that the 512×512 image holds
        // the same text.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(512, 512, pixels)));
        assertEquals("https://example.org/nat?x=1", new QRCodeReader().decode(binary).getText());
    }
}
