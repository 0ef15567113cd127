/*
 * Keeps process-wide static state for the library's features and loads it when an activity starts.
 * InitializeThisLib first reloads the stored notification and task strings from a private
 * SharedPreferences file. It then fills ApplicationInfo with the package name, the icon as both a
 * Drawable and a Bitmap, and the label, and finally calls Files to prepare its directory.
 * SaveVariablesContentInGlobalStorageClasses writes the same twenty-one strings back under the
 * same keys that LoadVariablesContentInGlobalStorageClasses reads, so the two key lists must stay
 * in step. GetManifestMetaValue reads one manifest meta-data entry as text, and the nested classes
 * are plain holders that other code sets and reads.
 */
package xyz.alneno.mtassets.nat.AAR.STATIC;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.camera.video.Recording;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Map;

import xyz.alneno.mtassets.nat.Files;

public class GLOBAL {

    // SYSTEM

    public static SharedPreferences globalVariablesSharedPreferences;

    /**
     * Each call reloads the stored strings, so unsaved in-memory edits to Notifications or Tasks
     * fields are replaced by the stored values. It always returns true. A failed icon or label
     * lookup is only logged and leaves the earlier field value in place.
     */
    public static boolean InitializeThisLib(Context context) {
        LoadVariablesContentInGlobalStorageClasses(context);

        ApplicationInfo.appPackageName = context.getPackageName();
        try {
            // The icon is looked up by this app's own package name. If the lookup throws
            // NameNotFoundException, appIconDrawable keeps whatever value it had before, which is
            // null on the first call.
            ApplicationInfo.appIconDrawable = context.getPackageManager().getApplicationIcon(ApplicationInfo.appPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The bitmap is built at most once per process. Once appIconBitmap is set, later calls
        // skip this block even if the drawable changed.
        if (ApplicationInfo.appIconDrawable != null && ApplicationInfo.appIconBitmap == null) {
            // A BitmapDrawable already wraps a bitmap, so that bitmap is reused and nothing is
            // drawn.
            if (ApplicationInfo.appIconDrawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) ApplicationInfo.appIconDrawable;
                if (bitmapDrawable.getBitmap() != null) {
                    ApplicationInfo.appIconBitmap = bitmapDrawable.getBitmap();
                }
            } else {
                // Bitmap.createBitmap rejects a width or height of zero or less, and a drawable
                // with no intrinsic size reports -1. For example, an icon reporting 192 by 192
                // gets a 192x192 ARGB bitmap, while one reporting -1 gets a 1x1 bitmap.
                if (ApplicationInfo.appIconDrawable .getIntrinsicWidth() > 0 && ApplicationInfo.appIconDrawable .getIntrinsicHeight() > 0) {
                    ApplicationInfo.appIconBitmap = Bitmap.createBitmap(ApplicationInfo.appIconDrawable.getIntrinsicWidth(),ApplicationInfo.appIconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                } else {
                    ApplicationInfo.appIconBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }
                Canvas canvas = new Canvas(ApplicationInfo.appIconBitmap);
                // A drawable's bounds start as an empty rectangle, so without setBounds it would
                // draw nothing. Matching the canvas size scales the icon to fill the whole bitmap.
                ApplicationInfo.appIconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                ApplicationInfo.appIconDrawable.draw(canvas);
            }
        }
        try {
            android.content.pm.ApplicationInfo applicationInfo = context.getApplicationInfo();
            // A labelRes of 0 means the manifest label is a literal string, held in
            // nonLocalizedLabel. Otherwise the label is resolved through getString in the current
            // locale. If nonLocalizedLabel is null, the exception is caught and appTitle keeps its
            // previous value, which starts as "".
            int stringID = applicationInfo.labelRes;
            ApplicationInfo.appTitle = stringID == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringID);
        } catch(Exception e) { e.printStackTrace(); }
        Files.CreateDefaultNATTemporaryDirectoryInDataIfNotExists(context);
        Log.w("NATLibrary", "Native Android Toolkit library was successfully initialized!");
        return true;
    }

    /**
     * Holds this app's identity as filled in by InitializeThisLib. Because this nested class
     * shares its name with the platform type, the platform's ApplicationInfo is written fully
     * qualified inside this file.
     */
    public static class ApplicationInfo {

        public static String appPackageName = "";
        public static String appTitle = "";
        public static Drawable appIconDrawable;
        public static Bitmap appIconBitmap;

    }
    /**
     * Each key written here must match the key LoadVariablesContentInGlobalStorageClasses reads,
     * or the value will not come back after a restart.
     */
    public static void SaveVariablesContentInGlobalStorageClasses(Context context) {
        // This load also overwrites the in-memory fields with stored values, so callers load
        // before they change a field.
        if (globalVariablesSharedPreferences == null) LoadVariablesContentInGlobalStorageClasses(context);
        SharedPreferences.Editor editor = globalVariablesSharedPreferences.edit();
        // USER NOTIFICATIONS DATA
        editor.putString("notificationDataOnChannel_1", Notifications.notificationDataOnChannel_1);
        editor.putString("notificationDataOnChannel_2", Notifications.notificationDataOnChannel_2);
        editor.putString("notificationDataOnChannel_3", Notifications.notificationDataOnChannel_3);
        editor.putString("notificationDataOnChannel_4", Notifications.notificationDataOnChannel_4);
        editor.putString("notificationDataOnChannel_5", Notifications.notificationDataOnChannel_5);
        editor.putString("notificationDataOnChannel_6", Notifications.notificationDataOnChannel_6);
        editor.putString("notificationDataOnChannel_7", Notifications.notificationDataOnChannel_7);
        editor.putString("notificationDataOnChannel_8", Notifications.notificationDataOnChannel_8);
        editor.putString("notificationDataOnChannel_9", Notifications.notificationDataOnChannel_9);
        editor.putString("notificationDataOnChannel_10", Notifications.notificationDataOnChannel_10);
        editor.putString("notificationDataOnChannel_11", Notifications.notificationDataOnChannel_11);
        editor.putString("notificationDataOnChannel_12", Notifications.notificationDataOnChannel_12);
        editor.putString("notificationDataOnChannel_13", Notifications.notificationDataOnChannel_13);
        editor.putString("notificationDataOnChannel_14", Notifications.notificationDataOnChannel_14);
        editor.putString("notificationDataOnChannel_15", Notifications.notificationDataOnChannel_15);
        editor.putString("notificationDataOnChannel_16", Notifications.notificationDataOnChannel_16);
        editor.putString("notificationDataOnChannel_17", Notifications.notificationDataOnChannel_17);
        editor.putString("notificationDataOnChannel_18", Notifications.notificationDataOnChannel_18);
        editor.putString("notificationDataOnChannel_19", Notifications.notificationDataOnChannel_19);
        editor.putString("notificationDataOnChannel_20", Notifications.notificationDataOnChannel_20);
        // TASKS DATA
        editor.putString("taskDataAndSourceCode", Tasks.taskDataAndSourceCode);

        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background, without reporting whether the write succeeded.
        editor.apply();
    }
    public static void LoadVariablesContentInGlobalStorageClasses(Context context) {
        // The file is opened in MODE_PRIVATE. Every getString below defaults to "{}", so on a
        // fresh install the fields end up with the same values as their initializers.
        globalVariablesSharedPreferences = context.getSharedPreferences("natLibraryData", Context.MODE_PRIVATE);
        // USER NOTIFICATIONS DATA
        Notifications.notificationDataOnChannel_1 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_1", "{}");
        Notifications.notificationDataOnChannel_2 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_2", "{}");
        Notifications.notificationDataOnChannel_3 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_3", "{}");
        Notifications.notificationDataOnChannel_4 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_4", "{}");
        Notifications.notificationDataOnChannel_5 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_5", "{}");
        Notifications.notificationDataOnChannel_6 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_6", "{}");
        Notifications.notificationDataOnChannel_7 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_7", "{}");
        Notifications.notificationDataOnChannel_8 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_8", "{}");
        Notifications.notificationDataOnChannel_9 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_9", "{}");
        Notifications.notificationDataOnChannel_10 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_10", "{}");
        Notifications.notificationDataOnChannel_11 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_11", "{}");
        Notifications.notificationDataOnChannel_12 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_12", "{}");
        Notifications.notificationDataOnChannel_13 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_13", "{}");
        Notifications.notificationDataOnChannel_14 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_14", "{}");
        Notifications.notificationDataOnChannel_15 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_15", "{}");
        Notifications.notificationDataOnChannel_16 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_16", "{}");
        Notifications.notificationDataOnChannel_17 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_17", "{}");
        Notifications.notificationDataOnChannel_18 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_18", "{}");
        Notifications.notificationDataOnChannel_19 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_19", "{}");
        Notifications.notificationDataOnChannel_20 = globalVariablesSharedPreferences.getString("notificationDataOnChannel_20", "{}");
        // TASKS DATA
        Tasks.taskDataAndSourceCode = globalVariablesSharedPreferences.getString("taskDataAndSourceCode", "{}");
    }

    /**
     * Returns "" when the key is absent, when the app has no meta-data bundle, or when param is
     * null, since the NullPointerException is caught. It also returns "" for any value that is not
     * a Boolean, String or Integer. The Play Games app id is the one exception: String.valueOf
     * turns whatever type it was parsed into into text, and an absent id gives "null" instead of
     * "".
     */
    public static String GetManifestMetaValue(Context context, String param){
        Bundle bundle;
        Object result;
        try {
            final String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            android.content.pm.ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            bundle = appInfo.metaData;
            result = bundle.get(param);
            if (param.equals("com.google.android.gms.games.APP_ID")) return String.valueOf(result);
            else if (result instanceof Boolean) return (boolean) result ? "true" : "false";
            else if (result instanceof String) return result.toString();
            else if (result instanceof Integer) return result.toString();
        } catch (PackageManager.NameNotFoundException | NullPointerException e) { }
        return "";
    }

    // UTILS

    public static class Utils {

        /**
         * The handles in the holder classes below stay null until feature code assigns them, and
         * nothing in this file clears or releases them.
         */
        public static int textToSpeechLanguageCode = -1;

        public static TextToSpeech textToSpeechEngine;

    }

    // LOCATION

    public static class Location {

        public static int locationListenerProvider = -1;

        public static GoogleMap googleMapInDialog;

        public static Dialog googleMapsDialog;

        public static LocationManager locationManager;

        public static LocationListener locationListener;

    }

    // PLAY GAMES

    public static class PlayGames {

        public static boolean isPlayGamesSdkInitialized;

        public static boolean isUserSignedIn;

        public static int isFriendListAccessible = -1;

        // The last manual sign-in, so a screen that waits for it can tell when it ended without one.
        public static Task<AuthenticationResult> manualSignIn;

    }

    // CAMERA

    public static class Camera {

        public static boolean supportsCameraXBackCamera = false; // default false
        public static boolean supportsCameraXFrontCamera = false; // default false
        public static boolean isCameraRecording = false; // default false

        public static Dialog cameraDialog;

        /**
         * Fully qualified because the nested GLOBAL.Camera class hides the top-level Camera class
         * of the same name.
         */
        public static xyz.alneno.mtassets.nat.Camera.CustomLifecycle customCameraLifecycle;

        public static Recording cameraActiveRecording;

    }

    // MICROPHONE

    public static class Microphone {

        public static boolean isMicrophoneBeingUsedToSpeechToText = false;   // default false
        public static boolean isMicrophoneBeingUsedToRecordAudio = false;   // default false

        public static SpeechRecognizer microphoneSpeechRecognizer;
        public static MediaRecorder microphoneMediaRecorder;
    }

    // WEBVIEW

    public static class Webview {

        public static String currentWebviewUrl = "";

        public static Dialog webviewDialog;

    }

    // NOTIFICATIONS

    public static class Notifications {

        /**
         * Each channel string starts as "{}", the same default that loading uses, and is persisted
         * under a preference key equal to its field name.
         */
        public static String notificationDataOnChannel_1 = "{}";
        public static String notificationDataOnChannel_2 = "{}";
        public static String notificationDataOnChannel_3 = "{}";
        public static String notificationDataOnChannel_4 = "{}";
        public static String notificationDataOnChannel_5 = "{}";
        public static String notificationDataOnChannel_6 = "{}";
        public static String notificationDataOnChannel_7 = "{}";
        public static String notificationDataOnChannel_8 = "{}";
        public static String notificationDataOnChannel_9 = "{}";
        public static String notificationDataOnChannel_10 = "{}";
        public static String notificationDataOnChannel_11 = "{}";
        public static String notificationDataOnChannel_12 = "{}";
        public static String notificationDataOnChannel_13 = "{}";
        public static String notificationDataOnChannel_14 = "{}";
        public static String notificationDataOnChannel_15 = "{}";
        public static String notificationDataOnChannel_16 = "{}";
        public static String notificationDataOnChannel_17 = "{}";
        public static String notificationDataOnChannel_18 = "{}";
        public static String notificationDataOnChannel_19 = "{}";
        public static String notificationDataOnChannel_20 = "{}";

    }

    // AUDIO PLAYER

    public static class AudioPlayer {
        public static MediaPlayer audioMediaPlayer;

        public static int isPlayingAudio;
    }

    // TASKS

    public static class Tasks {

        /**
         * Saved and loaded with the notification strings. The cache map below is never persisted,
         * so it starts null and is lost when the process ends.
         */
        public static String taskDataAndSourceCode = "{}";

        public static Map<String, List<String>> cacheReadedCodeSeparatedByMethods;

    }
}
