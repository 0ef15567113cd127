package xyz.alneno.mtassets.nat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.TorchState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.RecordingStats;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class Camera {
    /**
     * Initializes the NAT Camera and caches whether the device supports the CameraX front and back cameras. The cached
     * data is used by isCameraSupported, so this method should be called before opening the Camera.
     *
     * @param context The context of Android.
     */
    public static void InitializeTheCameraAndCheckIfDeviceSupportsCameraXFrontAndBackCamerasAndStoreInCache(Context context) {
        try {
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(context);
            // The flags are written later, on the main thread, once the provider is ready. Until
            // then isCameraSupported sees whatever values were stored before.
            cameraProviderFuture.addListener(() -> {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.supportsCameraXFrontCamera = cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.supportsCameraXBackCamera = cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
                } catch (CameraInfoUnavailableException | CancellationException | ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }, ContextCompat.getMainExecutor(context));
        } catch (NoSuchMethodError | Exception e) {
            e.printStackTrace();
        }

        // This is logged as soon as the listener is registered, before the cached flags are
        // written.
        Log.w("NATLibrary", "The NAT Camera was initialized successfully and Camera informations was stored in cache.");
    }

    /**
     * Checks if the Android device being used supports all of the necessary features for the NAT Camera, including: Front
     * and Back camera support.
     *
     * @param applicationContextOrActivity The Android Context.
     *
     * @return It will return a boolean value: true if the device supports the new NAT Camera, or: false if it is not
     * compatible with the NAT Camera.
     */
    public static boolean isCameraSupported(Context applicationContextOrActivity) {

        // Checks if the Android device contains a camera.
        boolean containsAnyCameraOnTheDevice = applicationContextOrActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        // Checks if the support for both cameras (front and back) is available.
        if (!xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.supportsCameraXFrontCamera || !xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.supportsCameraXBackCamera)
            containsAnyCameraOnTheDevice = false;

        // Returns the result.
        return containsAnyCameraOnTheDevice;
    }

    /**
     * Open the Camera to build the dialog and initialize its native camera resources.
     *
     * @param activity                       The Activity context.
     * @param cameraMode                     The Camera Mode (0 -> Photo, 1 -> Code Reader, 2 -> Video).
     * @param cameraTitle                    The Camera Title that will be displayed at the top of the screen. It can be
     *                                       empty or contain a text, in this case just send an empty string.
     * @param lensFacing                     Camera Lens Facing (0 -> Back, 1 -> Front).
     * @param useFlashOnTakePhotoOrTakeVideo Whether the Flashlight control button will be enabled.
     * @param enableSwitchWhenRecording      Defines whether the camera switch button will be enabled or not.
     * @param readerMessage                  The subtitle message displayed on the screen when reading the code.
     * @param cameraVideoQuality             The camera video quality (0 -> SD, 1 -> HD, 2 -> FHD, 3 -> to UHD).
     * @param cameraVideoMaxDuration         Camera Video Max Duration, in seconds.
     */
    public static void OpenCamera(Activity activity, int cameraMode, String cameraTitle, int lensFacing, boolean useFlashOnTakePhotoOrTakeVideo, boolean enableSwitchWhenRecording, String readerMessage, int cameraVideoQuality, int cameraVideoMaxDuration) {

        // Checks if the camera is supported. If not, display an alert to the user.
        if (!isCameraSupported(activity.getApplicationContext())) {
            Log.w("NATLibrary", "Unable to open Camera. The device is not supported.");
            xyz.alneno.mtassets.nat.Dialogs.ShowSimpleAlertDialog(activity, "Camera Error", "Cannot open Camera on this device. This device is not supported.", true);

            // Stops the method and forces it to return.
            return;
        }

        // Garantees that the device orientation will be landscape, while the NAT Camera is open.
        if (activity.getResources().getConfiguration().orientation != 0)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Creates and opens the NAT Camera Loading Dialog.
        Dialog cameraLoadingDialog = new Dialog(activity, R.style.NATDialogsDefaultTheme);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        cameraLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cameraLoadingDialog.setContentView(R.layout.loading_dialog_layout);
        // The loading dialog takes a quarter of each screen dimension. On a 1920x1080 display that
        // is 480x270.
        cameraLoadingDialog.getWindow().setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.25), (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.25));
        cameraLoadingDialog.setCancelable(false);
        cameraLoadingDialog.show();

        // Delays the opening of the NAT Camera while the loading dialog is shown.
        int automaticDismissTimeInMilliseconds = 1500;
        // The Handler is bound to the looper of the calling thread, so OpenCamera must be called
        // from a thread that has one. After 1500 ms the camera UI is built and the loading dialog
        // is dismissed.
        new Handler().postDelayed(() -> {

            // The camera must always be opened through the UIThread.
            activity.runOnUiThread(() -> {

                // Creates the camera dialog, if needed, and opens the camera interface.
                if (xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog == null) {
                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog = new Dialog(activity, R.style.NATDialogsDefaultTheme);
                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.setContentView(R.layout.camera_layout);
                // These 90% sizes are what GetBestResolutionForPreview reads back later, so this
                // call must stay before the binding below. On a 1920x1080 display the dialog is
                // 1728x972.
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.getWindow().setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9), (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.9));
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.setCancelable(false);
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.show();

                // Sets the camera title/label, if it exists.
                if (!cameraTitle.equals("")) {
                    TextView cameraTitleAndLabel = xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.camera_title);
                    cameraTitleAndLabel.setText(cameraTitle);
                }

                // Sets up and binds the camera features.
                if (cameraMode == 0) // Photo.
                    PrepareAndBindTheCamera(activity, false, lensFacing, useFlashOnTakePhotoOrTakeVideo, enableSwitchWhenRecording, cameraVideoQuality, cameraVideoMaxDuration);
                // Any mode other than 0, 1 or 2 shows the dialog without binding a camera.
                if (cameraMode == 1) // Code Reader.
                    PrepareAndBindTheReader(activity, readerMessage);
                if (cameraMode == 2) // Video.
                    PrepareAndBindTheCamera(activity, true, lensFacing, useFlashOnTakePhotoOrTakeVideo, enableSwitchWhenRecording, cameraVideoQuality, cameraVideoMaxDuration);

                // Defines some components EventListeners for the User Interface when the Camera is open.
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.button_close_camera).setOnClickListener(v -> {
                    // The camera is released and the dialog closed before Unity is told the camera
                    // was closed.
                    DestroyPreviewViewAndCloseDialog();
                    UnityPlayer.UnitySendMessage("NAT Data Bridge", "Camera_CameraClosed", "");
                });

            });
            cameraLoadingDialog.dismiss();

        }, automaticDismissTimeInMilliseconds);

        Log.w("NATLibrary", "Opening a dialog with Camera.");
    }

    /**
     * Generate and return a QR Code based on the specified string.
     *
     * @param textToGenerateTheCode The text that will be inserted into the QR Code.
     *
     * @return It will return a byte array containing a PNG image.
     */
    public static byte[] GetGeneratedQRCode(String textToGenerateTheCode) {
        // The QR image is 512 pixels in size. Plain text needs no extra data bundle, hence the
        // null.
        QRGEncoder qrgEncoder = new QRGEncoder(textToGenerateTheCode, null, "TEXT_TYPE", 512);
        Bitmap qrcodeImageBitmapInstance = qrgEncoder.getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored by compress.
        qrcodeImageBitmapInstance.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Prepare the Camera, and after preparation, it will automatically start the Camera Preview.<br><br> This method is
     * responsible for preparing the camera use cases, starting the camera usage lifecycle, binding the camera and setting
     * up the camera controls.
     *
     * @param activity                       The Activity context.
     * @param forVideoRecording              If this value is true, the camera is set up for video recording, otherwise
     *                                       for taking photos.
     * @param lensFacing                     The camera lens facing (0 -> Back, 1 -> Front);
     * @param useFlashOnTakePhotoOrTakeVideo Defines if the flashlight control button will be enabled.
     * @param enableSwitchWhenRecording      Defines whether the camera switch button will be enabled or disabled.
     * @param cameraVideoQuality             the camera video quality (0 -> SD, 1 -> HD, 2 -> FHD, 3 -> UHD).
     * @param cameraVideoMaxDuration         The maximum duration in seconds that the video recording camera must have.
     */
    public static void PrepareAndBindTheCamera(Activity activity, boolean forVideoRecording, int lensFacing, boolean useFlashOnTakePhotoOrTakeVideo, boolean enableSwitchWhenRecording, int cameraVideoQuality, int cameraVideoMaxDuration) {
        // This reads the layout set in OpenCamera, so it requires the camera dialog to have been
        // created and given its content first.
        PreviewView cameraPreview = xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.cameraPreview);

        // Ensures that the built camera is able to reach the PreviewView.
        if (cameraPreview == null) {
            Log.w("NATLibrary", "There was an error building the Camera interface!");

            // Forces a return to prevent future errors.
            return;
        }

        // Prepares everything for the Camera stuff.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(activity);
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                // Sets up the photo preview that the user will see.
                Preview photoPreview = new Preview.Builder().setTargetResolution(GetBestResolutionForPreview()).setTargetRotation(Surface.ROTATION_90).build();

                // Sets up the lens facing (back/front camera).
                CameraSelector cameraSelector = null;
                // Only 0 and 1 select a lens.
                if (lensFacing == 0) // Back Camera.
                    cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
                if (lensFacing == 1) // Front Camera.
                    cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build();

                // Sets up the photo capture.
                ImageCapture cameraPhotoCaptureBuilder = new ImageCapture.Builder().setTargetResolution(new Size(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels)).setTargetRotation(Surface.ROTATION_90).build();

                // Defines the camera video quality.
                QualitySelector videoQuality = null;
                // Each list is tried in order. SD and HD fall back to the lowest available
                // quality, and FHD and UHD fall back to the highest. Only 0 to 3 set a selector.
                if (cameraVideoQuality == 0) // SD
                    videoQuality = QualitySelector.fromOrderedList(Arrays.asList(Quality.SD, Quality.LOWEST));
                if (cameraVideoQuality == 1) // HD
                    videoQuality = QualitySelector.fromOrderedList(Arrays.asList(Quality.HD, Quality.LOWEST));
                if (cameraVideoQuality == 2) // FHD
                    videoQuality = QualitySelector.fromOrderedList(Arrays.asList(Quality.FHD, Quality.HIGHEST));
                if (cameraVideoQuality == 3) // UHD
                    videoQuality = QualitySelector.fromOrderedList(Arrays.asList(Quality.UHD, Quality.HIGHEST));

                // Sets up the video recorder and the video capture.
                Recorder cameraVideoCaptureBuilder = new Recorder.Builder().setExecutor(ContextCompat.getMainExecutor(activity)).setQualitySelector(videoQuality).build();
                VideoCapture<Recorder> cameraFullVideoCaptureBuilder = VideoCapture.withOutput(cameraVideoCaptureBuilder);

                // Sets up the Camera Preview.
                photoPreview.setSurfaceProvider(cameraPreview.getSurfaceProvider());

                // Creates a lifecycle instance for the Camera.
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.customCameraLifecycle = new CustomLifecycle();
                // Resume then start leaves the owner in STARTED. CameraX keeps the bound use cases
                // running while the owner is at least STARTED, so the preview starts as soon as
                // binding completes.
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.customCameraLifecycle.doOnResume();
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.customCameraLifecycle.doOnStart();

                // Unbinds any previously bound use cases.
                cameraProvider.unbindAll();

                // Declares a new camera instance, that can be used to turn on the flashlight.
                androidx.camera.core.Camera camera = null;
                // Only the preview plus one capture use case is bound, so photo and video are
                // never active at the same time.
                if (!forVideoRecording)
                    camera = cameraProvider.bindToLifecycle(xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.customCameraLifecycle, cameraSelector, photoPreview, cameraPhotoCaptureBuilder);
                if (forVideoRecording)
                    camera = cameraProvider.bindToLifecycle(xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.customCameraLifecycle, cameraSelector, photoPreview, cameraFullVideoCaptureBuilder);

                // Define click events for the buttons.
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.controlFlashlight).setOnClickListener(v -> {
                });
                if (camera.getCameraInfo().hasFlashUnit() && useFlashOnTakePhotoOrTakeVideo) {
                    ((ImageView) xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.controlFlashlight)).setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.camera_controls_tint_enabled));
                    androidx.camera.core.Camera finalCamera = camera;
                    ((ImageView) xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.controlFlashlight)).setOnClickListener(v -> {
                        // The torch state is read again on every click, so the button toggles from
                        // the camera's actual state, not from a cached one.
                        int currentFlashlightStatus = finalCamera.getCameraInfo().getTorchState().getValue();
                        if (currentFlashlightStatus == TorchState.OFF) {
                            finalCamera.getCameraControl().enableTorch(true);
                            ((ImageView) xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.controlFlashlight)).setImageDrawable(activity.getResources().getDrawable(R.drawable.camera_light_on));
                        }
                        if (currentFlashlightStatus == TorchState.ON) {
                            finalCamera.getCameraControl().enableTorch(false);
                            ((ImageView) xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.controlFlashlight)).setImageDrawable(activity.getResources().getDrawable(R.drawable.camera_light_off));
                        }
                    });
                }
                if (!camera.getCameraInfo().hasFlashUnit() || !useFlashOnTakePhotoOrTakeVideo)
                    ((ImageView) xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.controlFlashlight)).setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.camera_controls_tint_disabled));

                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.controlSwitch).setOnClickListener(v -> {
                });
                if (enableSwitchWhenRecording) {
                    ((ImageView) xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.controlSwitch)).setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.camera_controls_tint_enabled));
                    ((ImageView) xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.controlSwitch)).setOnClickListener(v -> {
                        // The switch button runs the whole setup again with the opposite lens. The
                        // new call installs its own listener with the new facing, so repeated
                        // clicks alternate between 0 and 1.
                        if (lensFacing == 0)
                            PrepareAndBindTheCamera(activity, forVideoRecording, 1, useFlashOnTakePhotoOrTakeVideo, enableSwitchWhenRecording, cameraVideoQuality, cameraVideoMaxDuration);
                        if (lensFacing == 1)
                            PrepareAndBindTheCamera(activity, forVideoRecording, 0, useFlashOnTakePhotoOrTakeVideo, enableSwitchWhenRecording, cameraVideoQuality, cameraVideoMaxDuration);
                    });
                }
                if (!enableSwitchWhenRecording)
                    ((ImageView) xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.controlSwitch)).setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.camera_controls_tint_disabled));

                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.takePhoto).setOnClickListener(v -> {
                });
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.takePhoto).setOnClickListener(v -> {
                    // Every photo overwrites the same file in the NAT folder. Unity receives its
                    // absolute path.
                    File photoFile = new File(Files.GetInternalMemoryApplicationFilesFolderPath(activity.getApplicationContext()) + "/NAT", "last-photo.jpg");
                    ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();
                    cameraPhotoCaptureBuilder.takePicture(outputFileOptions, ContextCompat.getMainExecutor(activity), new ImageCapture.OnImageSavedCallback() {
                        @Override
                        public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                            // The dialog is closed only after the file is saved. On error the
                            // dialog stays open and Unity is not notified.
                            DestroyPreviewViewAndCloseDialog();
                            UnityPlayer.UnitySendMessage("NAT Data Bridge", "Camera_CameraTakePhoto", photoFile.getAbsolutePath());
                        }

                        @Override
                        public void onError(ImageCaptureException exception) {
                            exception.printStackTrace();
                        }
                    });
                    // The shutter sound plays on click, before the save finishes, and its player is
                    // released when it ends.
                    MediaPlayer takePhotoSound = MediaPlayer.create(activity, R.raw.camera_take_photo);
                    takePhotoSound.setOnCompletionListener(MediaPlayer::release);
                    takePhotoSound.start();
                });

                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.takeVideo).setOnClickListener(v -> {
                });
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.takeVideo).setOnClickListener(v -> {
                    boolean isCameraRecording = xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.isCameraRecording;
                    if (!isCameraRecording) {
                        // The button takes no tap until this recording starts or ends, so a second
                        // tap within the delay below cannot start another one on the same recorder.
                        v.setEnabled(false);
                        File videoFile = new File(Files.GetInternalMemoryApplicationFilesFolderPath(activity.getApplicationContext()) + "/NAT", "last-video.mp4");
                        FileOutputOptions outputFileOptions = new FileOutputOptions.Builder(videoFile).build();
                        // The start sound below plays at once, and the recording itself starts 300
                        // ms later.
                        new Handler().postDelayed(() -> {
                            // Starting with audio needs the RECORD_AUDIO permission already
                            // granted, or CameraX throws a SecurityException here. Events arrive
                            // on the main executor. The flag that drives the button flips only on
                            // the Start and Finalize events, not when the button is clicked.
                            xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraActiveRecording = cameraVideoCaptureBuilder.prepareRecording(activity.getApplicationContext(), outputFileOptions).withAudioEnabled().start(ContextCompat.getMainExecutor(activity), videoRecordEvent -> {
                                // While recording, the close button is hidden so the dialog cannot
                                // be dismissed mid-recording. The lens switch button is swapped
                                // for its recording variant.
                                if (videoRecordEvent instanceof VideoRecordEvent.Start) {
                                    ((ImageView) xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.takeVideo)).setImageDrawable(activity.getResources().getDrawable(R.drawable.camera_stop_recording));
                                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.isCameraRecording = true;
                                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.takeVideo).setEnabled(true);
                                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.controlSwitch).setVisibility(View.GONE);
                                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.controlSwitchWhenRecording).setVisibility(View.VISIBLE);
                                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.durationRecording).setVisibility(View.VISIBLE);
                                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.button_close_camera).setVisibility(View.GONE);
                                }
                                if (videoRecordEvent instanceof VideoRecordEvent.Status) {
                                    RecordingStats stats = ((VideoRecordEvent.Status) videoRecordEvent).getRecordingStats();
                                    // A limit of 0 or less means no limit. Otherwise, calling stop
                                    // here produces the Finalize event handled below.
                                    if (cameraVideoMaxDuration > 0) {
                                        // The cast to long comes before the multiply because the
                                        // nanosecond count does not fit in an int. For example, 60
                                        // s gives 60,000,000,000 ns, well past the int limit.
                                        long maxRecordedTimeInNanosseconds = (long) (cameraVideoMaxDuration) * 1000000000L;
                                        if (stats.getRecordedDurationNanos() >= maxRecordedTimeInNanosseconds)
                                            xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraActiveRecording.stop();
                                    }
                                    ((TextView) xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.durationRecording)).setText(GetNanosecondsConvertedToHumanReadableHour(stats.getRecordedDurationNanos(), cameraVideoMaxDuration));
                                }
                                // The UI is put back in every case. Only a recording that ends
                                // with ERROR_NONE closes the dialog and reports the path to Unity.
                                // On any other error the dialog stays open and the cause is only
                                // logged.
                                if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {
                                    ((ImageView) xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.takeVideo)).setImageDrawable(activity.getResources().getDrawable(R.drawable.camera_start_recording));
                                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.isCameraRecording = false;
                                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.takeVideo).setEnabled(true);
                                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.controlSwitch).setVisibility(View.VISIBLE);
                                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.controlSwitchWhenRecording).setVisibility(View.GONE);
                                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.durationRecording).setVisibility(View.GONE);
                                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.button_close_camera).setVisibility(View.VISIBLE);
                                    MediaPlayer stopRecordingSound = MediaPlayer.create(activity, R.raw.camera_stop_recording);
                                    stopRecordingSound.setOnCompletionListener(MediaPlayer::release);
                                    stopRecordingSound.start();
                                    VideoRecordEvent.Finalize recordingFinishedStatus = (VideoRecordEvent.Finalize) videoRecordEvent;
                                    int recordingErrorCode = recordingFinishedStatus.getError();
                                    if (recordingErrorCode == VideoRecordEvent.Finalize.ERROR_NONE) {
                                        DestroyPreviewViewAndCloseDialog();
                                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "Camera_CameraRecorded", videoFile.getAbsolutePath());
                                    }
                                    if (recordingErrorCode != VideoRecordEvent.Finalize.ERROR_NONE) {
                                        Throwable recordingAPIReceivedErrorCause = recordingFinishedStatus.getCause();
                                        Log.w("NATLibrary", "An error occurred while finishing the video recording: " + (recordingAPIReceivedErrorCause != null ? recordingAPIReceivedErrorCause.getMessage() : "Error not informed by API."));
                                    }
                                }
                            });
                        }, 300);
                        MediaPlayer startRecordingSound = MediaPlayer.create(activity, R.raw.camera_start_recording);
                        startRecordingSound.setOnCompletionListener(MediaPlayer::release);
                        startRecordingSound.start();
                    }
                    // A second click while recording stops it. The Finalize event then does the
                    // cleanup.
                    if (isCameraRecording)
                        xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraActiveRecording.stop();
                });

                // Photo mode shows only the photo button, and video mode shows only the video
                // button.
                if (!forVideoRecording) {
                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.takePhoto).setVisibility(View.VISIBLE);
                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.takeVideo).setVisibility(View.GONE);
                }
                if (forVideoRecording) {
                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.takePhoto).setVisibility(View.GONE);
                    xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.takeVideo).setVisibility(View.VISIBLE);
                }

                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.cameraControls).setVisibility(View.VISIBLE);
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.codeReaderMessage).setVisibility(View.GONE);

            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.getContext()));
    }

    /**
     * Prepare the Code Reader, and after preparation, it will automatically start the Camera Preview and the Code Reader.
     * <br><br> This method is responsible for preparing the back camera preview and the code analysis, starting the camera
     * usage lifecycle and binding the camera.
     *
     * @param activity                 The Activity context.
     * @param displayedConfirmationMsg The text/message that will be displayed on the screen while reading the code.
     */
    public static void PrepareAndBindTheReader(Activity activity, String displayedConfirmationMsg) {
        PreviewView cameraPreview = xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.cameraPreview);

        // Ensures that the built camera is able to reach the PreviewView.
        if (cameraPreview == null) {
            Log.w("NATLibrary", "There was an error building the Code Reader interface!");

            // Forces a return to prevent future errors.
            return;
        }

        // Prepares everything for the Camera stuff.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(activity);
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                // Sets up the photo preview that the user will see.
                Preview photoPreview = new Preview.Builder().setTargetResolution(GetBestResolutionForPreview()).setTargetRotation(Surface.ROTATION_90).build();

                // Sets up the lens facing (back camera).
                CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();

                // Sets up the image analysis used to read the codes.
                ImageAnalysis codeReaderAnalysisAnalyzerBuilder = new ImageAnalysis.Builder().setTargetResolution(new Size(activity.getResources().getDisplayMetrics().widthPixels / 2, activity.getResources().getDisplayMetrics().heightPixels / 2)).setTargetRotation(Surface.ROTATION_90).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();

                // Sets up the Camera Preview.
                photoPreview.setSurfaceProvider(cameraPreview.getSurfaceProvider());

                // Prepares the settings to enable the code reading feature.
                BarcodeScanner barcodeDetector = BarcodeScanning.getClient();
                // Analysis runs on the main thread, so results and the dialog close happen there.
                codeReaderAnalysisAnalyzerBuilder.setAnalyzer(ContextCompat.getMainExecutor(activity), new ImageAnalysis.Analyzer() {
                    @Override
                    public Size getDefaultTargetResolution() {
                        // Returning null leaves the target resolution set on the builder in
                        // effect.
                        return null;
                    }

                    @Override
                    public void analyze(ImageProxy imageProxy) {
                        InputImage image = InputImage.fromMediaImage(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees());
                        barcodeDetector.process(image).addOnSuccessListener(barcodes -> {
                            for (int i = 0; i < barcodes.stream().count(); i++) {
                                // Codes with no or an empty raw value are skipped. The first
                                // non-empty one closes the reader and is sent to Unity, and the
                                // break ensures only one code is sent per frame.
                                if (barcodes.get(i).getRawValue() != null && !barcodes.get(i).getRawValue().equals("")) {
                                    DestroyPreviewViewAndCloseDialog();
                                    UnityPlayer.UnitySendMessage("NAT Data Bridge", "Camera_CameraReadCode", barcodes.get(i).getRawValue());
                                    break;
                                }
                            }
                        }).addOnFailureListener(e -> Log.w("NATLibrary", "Error on read image on Code Reader: " + e.getMessage())).addOnCompleteListener(result -> imageProxy.close());
                    }
                });

                // Creates a lifecycle instance for the Camera.
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.customCameraLifecycle = new CustomLifecycle();
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.customCameraLifecycle.doOnResume();
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.customCameraLifecycle.doOnStart();
                // The scanner closes itself when this owner is destroyed.
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.customCameraLifecycle.getLifecycle().addObserver(barcodeDetector);

                // Unbinds any previously bound use cases and binds the code reader.
                cameraProvider.unbindAll();
                // Cancelling focus and metering drops any pending focus/metering action on the
                // newly bound camera.
                cameraProvider.bindToLifecycle(xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.customCameraLifecycle, cameraSelector, photoPreview, codeReaderAnalysisAnalyzerBuilder).getCameraControl().cancelFocusAndMetering();

                // Update the View.
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.cameraControls).setVisibility(View.GONE);
                xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.codeReaderMessage).setVisibility(View.VISIBLE);
                ((TextView) xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.findViewById(R.id.codeReaderMessage)).setText(displayedConfirmationMsg);

            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.getContext()));
    }

    /**
     * Returns the resolution to be used in the preview that will be seen on the screen, which is a third of the camera
     * dialog window size.
     *
     * @return It will return a Size object containing the Height and Width dimensions, which will be used for the
     * definition of the Camera widgets.
     */
    public static Size GetBestResolutionForPreview() {

        // Gets the usable size of the window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The width and height come from the layout set on the dialog window, so this must run
        // after that setLayout call. A third of 1728x972 is 576x324.
        lp.copyFrom(xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.getWindow().getAttributes());
        int widthLayoutParam = lp.width;
        int heightLayoutParam = lp.height;

        // Creates the size object.
        Size bestResolution = new Size((int) (widthLayoutParam / 3f), (int) (heightLayoutParam / 3f));

        // Returns the object instance.
        return bestResolution;
    }

    /**
     * Converts nanoseconds to regular real-world time, formatted as hour:minute:seconds.
     *
     * @param nanoseconds            Nanoseconds in long format to convert.
     * @param maxVideoDurationTime   In case you don't want to use the conversion to a video recording, set this value to 0.
     *                               However, if you want to use the conversion in a video recording and have a limit to the
     *                               video length, set this value to the time limit, in seconds.
     *
     * @return It will return a string containing the converted time, followed by the time limit if it is greater than 0.
     */
    public static String GetNanosecondsConvertedToHumanReadableHour(long nanoseconds, int maxVideoDurationTime) {
        // The calendar reads the value as a time after the epoch in UTC for the minutes and
        // seconds, and the hours count the whole duration. 75,000,000,000 ns gives 00:01:15, and
        // 3,675,000,000,000 ns gives 01:01:15.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(TimeUnit.MILLISECONDS.convert(nanoseconds, TimeUnit.NANOSECONDS));

        String second = "", minute = "", hour = "";
        int secondInt = cal.get(Calendar.SECOND);
        if (secondInt < 10)
            second += "0";
        second += secondInt;
        int minuteInt = cal.get(Calendar.MINUTE);
        if (minuteInt < 10)
            minute += "0";
        minute += minuteInt;
        int hourInt = (int) TimeUnit.NANOSECONDS.toHours(nanoseconds);
        if (hourInt < 10)
            hour += "0";
        hour += hourInt;

        // With a limit of 90 s, the result reads 00:01:15 / 00:01:30.
        if (maxVideoDurationTime > 0) {
            Calendar maxTimesRecordCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            maxTimesRecordCal.setTimeInMillis(maxVideoDurationTime * 1000);
            String maxRecordingSeconds = "";
            int maxRecordingSecondsInt = maxTimesRecordCal.get(Calendar.SECOND);
            if (maxRecordingSecondsInt < 10)
                maxRecordingSeconds += "0";
            maxRecordingSeconds += maxRecordingSecondsInt;
            String maxRecordingTimeMinutes = "";
            int maxRecordingMinutesInt = maxTimesRecordCal.get(Calendar.MINUTE);
            if (maxRecordingMinutesInt < 10)
                maxRecordingTimeMinutes += "0";
            maxRecordingTimeMinutes += maxRecordingMinutesInt;
            String maxRecordingTimeHours = "";
            int maxRecordingHoursInt = maxVideoDurationTime / 3600;
            if (maxRecordingHoursInt < 10)
                maxRecordingTimeHours += "0";
            maxRecordingTimeHours += maxRecordingHoursInt;
            return hour + ":" + minute + ":" + second + " / " + maxRecordingTimeHours + ":" + maxRecordingTimeMinutes + ":" + maxRecordingSeconds;
        } else {

            // Formats the information and returns it.
            return hour + ":" + minute + ":" + second;
        }
    }

    /**
     * Ends the camera lifecycle, releasing the bound CameraX use cases, and closes the camera dialog.
     */
    public static void DestroyPreviewViewAndCloseDialog() {
        // Moving the owner to DESTROYED makes CameraX unbind the use cases bound to it. The owner
        // is then cleared, while the dialog object is kept so OpenCamera can reuse it. With no
        // owner (the binding has not finished, or the dialog was already closed) only the dialog
        // is dismissed.
        if (xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.customCameraLifecycle != null) {
            xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.customCameraLifecycle.doOnDestroy();
            xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.customCameraLifecycle = null;
        }
        xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.Camera.cameraDialog.dismiss();
    }

    /**
     * Lifecycle owner whose state is set manually, used to bind and release the camera use cases.
     */
    public static class CustomLifecycle implements LifecycleOwner {
        private LifecycleRegistry lifecycleRegistry;

        CustomLifecycle() {
            lifecycleRegistry = new LifecycleRegistry(this);
            // The owner starts in CREATED, where CameraX does not yet run the bound use cases.
            lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        }

        void doOnResume() {
            lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        }

        void doOnStart() {
            lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        }

        void doOnDestroy() {
            lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        }

        @Override
        public Lifecycle getLifecycle() {
            return lifecycleRegistry;
        }
    }
}
