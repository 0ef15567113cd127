/*
 * Static helpers that give a caller one place to reach Android device features: restarting the app
 * through a separate activity, vibration, text-to-speech, locale and screen-density queries, the
 * secure-window flag, notch insets, the Play in-app review, and checks for Wi-Fi, headsets,
 * internet, developer mode, Play services and root. Most methods take a Context or Activity, call
 * the matching system service directly, and return plain ints, booleans or pipe-joined strings.
 * Text-to-speech is the only stateful part. Its engine and language code live in GLOBAL.Utils and
 * are reused across calls until a different language is asked for. Several methods choose their
 * behaviour from small integer codes, and a code outside the handled values leaves the default
 * result or does nothing.
 */
package xyz.alneno.mtassets.nat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Currency;
import java.util.Locale;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;
import xyz.alneno.mtassets.nat.Activities.RestartApplication;

/**
 * All members are static, and the class keeps no fields of its own.
 */
public class Utils {

    /**
     * Passes the mode and message to the RestartApplication activity as intent extras, then ends
     * the process with System.exit(0), so nothing after this call in the caller runs.
     */
    public static void RestartApplication(Activity activity, int TitleMessageMode, String restartingMessage) {
        Intent restartIntent = new Intent(activity, RestartApplication.class);
        restartIntent.putExtra("mode", TitleMessageMode);
        restartIntent.putExtra("restartingMessage", restartingMessage);
        activity.startActivity(restartIntent);
        System.exit(0);
    }

    /**
     * Does nothing on devices without a vibrator. From API 26 the call needs a VibrationEffect,
     * and the one-shot uses the default amplitude. Older releases fall back to the plain duration
     * call, and exactly one of the two version branches runs.
     */
    public static void Vibrate(Context context, long milliseconds) {
        if (isVibrationAvailable(context)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                vibrator.vibrate(milliseconds);
            }
        }
    }

    /**
     * The pattern alternates off and on durations in milliseconds, starting with the initial
     * delay, as the note at the end of the file shows. A repeat index of -1 plays it once.
     */
    public static void VibrateWithPattern(Context context, long[] pattern) {
        if (isVibrationAvailable(context)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                vibrator.vibrate(pattern, -1);
            }
        }
    }

    public static String GetDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String GetDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns the API level, for example 26 on Android 8.0.
     */
    public static int GetDeviceAndroidVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * language is a code from 0 to 10 that selects the engine locale, with 0 meaning the device
     * default. A QueueOutput of 0 appends to the speech queue and 1 drops whatever is queued. Any
     * other QueueOutput speaks nothing.
     */
    public static void SpeakWithTTS(Context context, int language, String text, int QueueOutput) {
        // A live engine set up for another language is stopped, shut down and cleared, so the
        // creation branch below builds a new one for the requested language.
        if (GLOBAL.Utils.textToSpeechEngine != null && language != GLOBAL.Utils.textToSpeechLanguageCode ) {
            GLOBAL.Utils.textToSpeechEngine.stop();
            GLOBAL.Utils.textToSpeechEngine.shutdown();
            GLOBAL.Utils.textToSpeechEngine = null;
            GLOBAL.Utils.textToSpeechLanguageCode = -1;
        }
        if (GLOBAL.Utils.textToSpeechEngine != null) {
            if (QueueOutput == 0) {
                GLOBAL.Utils.textToSpeechEngine.speak(text, TextToSpeech.QUEUE_ADD, null);
            }
            if (QueueOutput == 1) {
                GLOBAL.Utils.textToSpeechEngine.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
        // TextToSpeech initialises asynchronously, so the language is set and the text spoken
        // inside the init callback rather than here.
        if (GLOBAL.Utils.textToSpeechEngine == null) {
            GLOBAL.Utils.textToSpeechEngine = new TextToSpeech(context, status -> {
                if (status == TextToSpeech.SUCCESS) {
                    // Stays -1 for a code outside 0 to 10, leaving the engine language untouched.
                    // Since -1 equals LANG_MISSING_DATA, such a code also takes the fallback
                    // below.
                    int langResult = -1;
                    if (language == 0) {
                        langResult = GLOBAL.Utils.textToSpeechEngine.setLanguage(Locale.getDefault());
                    }
                    if (language == 1) {
                        langResult = GLOBAL.Utils.textToSpeechEngine.setLanguage(Locale.ENGLISH);
                    }
                    if (language == 2) {
                        langResult = GLOBAL.Utils.textToSpeechEngine.setLanguage(Locale.CHINESE);
                    }
                    if (language == 3) {
                        langResult = GLOBAL.Utils.textToSpeechEngine.setLanguage(new Locale("hi", "IN"));
                    }
                    if (language == 4) {
                        langResult = GLOBAL.Utils.textToSpeechEngine.setLanguage(new Locale("spa", "ESP", "variant"));
                    }
                    if (language == 5) {
                        langResult = GLOBAL.Utils.textToSpeechEngine.setLanguage(Locale.FRENCH);
                    }
                    if (language == 6) {
                        langResult = GLOBAL.Utils.textToSpeechEngine.setLanguage(new Locale("ar", "EG"));
                    }
                    if (language == 7) {
                        langResult = GLOBAL.Utils.textToSpeechEngine.setLanguage(new Locale("bn", "IN"));
                    }
                    if (language == 8) {
                        langResult = GLOBAL.Utils.textToSpeechEngine.setLanguage(new Locale("ru", "RU"));
                    }
                    if (language == 9) {
                        langResult = GLOBAL.Utils.textToSpeechEngine.setLanguage(new Locale("pt", "BR"));
                    }
                    if (language == 10) {
                        langResult = GLOBAL.Utils.textToSpeechEngine.setLanguage(new Locale("id", "ID"));
                    }

                    // Stored before the check below so that a matching code on the next call
                    // reuses this engine instead of rebuilding it.
                    GLOBAL.Utils.textToSpeechLanguageCode = language;

                    // When the locale cannot be used, the engine falls back to the device default
                    // and the stored code becomes 0. For example, a request with code 11 ends here
                    // with code 0, so a later call for language 0 reuses the engine.
                    if (langResult == TextToSpeech.LANG_MISSING_DATA || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.w("NATLibrary", "There was a problem setting the TTS engine language. The device's default language will be used.");
                        GLOBAL.Utils.textToSpeechEngine.setLanguage(Locale.getDefault());
                        GLOBAL.Utils.textToSpeechLanguageCode = 0;
                    }

                    if (QueueOutput == 0) {
                        GLOBAL.Utils.textToSpeechEngine.speak(text, TextToSpeech.QUEUE_ADD, null);
                    }
                    if (QueueOutput == 1) {
                        GLOBAL.Utils.textToSpeechEngine.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
                // When initialisation fails, nothing is spoken and only a warning is logged.
                if (status != TextToSpeech.SUCCESS) {
                    Log.w("NATLibrary", "There was a problem initializing the device's TTS Engine. It will not be possible to talk to the TTS Engine.");
                }
            });
        }
    }

    /**
     * field picks what is returned from the default locale: 0 the three-letter country, 1 the
     * country display name, 2 the full display name, 3 the tag string such as en_US, 4 the
     * three-letter language, 5 the currency code. Any other value returns an empty string.
     */
    public static String GetDeviceCurrentLocale(int field) {
        String result = "";
        if (field == 0) {
            result = Locale.getDefault().getISO3Country();
        }
        if (field == 1) {
            result = Locale.getDefault().getDisplayCountry();
        }
        if (field == 2) {
            result = Locale.getDefault().getDisplayName();
        }
        if (field == 3) {
            result = Locale.getDefault().toString();
        }
        if (field == 4) {
            result = Locale.getDefault().getISO3Language();
        }
        if (field == 5) {
            // Needs a locale with a country, since Currency.getInstance throws
            // IllegalArgumentException otherwise.
            result = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        }
        return result;
    }

    /**
     * Window flags have to change on the UI thread, so both branches post through runOnUiThread,
     * and the change may land after this method returns. FLAG_SECURE blocks screenshots of the
     * window.
     */
    public static void EnableAntiScreenshot(Activity activity, boolean state) {
        if (state) {
            activity.runOnUiThread(() -> activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE));
        }
        if (!state) {
            activity.runOnUiThread(() -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE));
        }
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example, 10
     * dp at density 2.75 gives 27.5 + 0.5, which is cast to 28.
     */
    public static int ConvertDPToPixels(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        return (int)((dp * density) + 0.5f);
    }

    /**
     * Uses the same rounding, so the float result is always a whole number. For example, 100
     * pixels at density 2.75 gives 36.36 + 0.5, which is cast to 36.
     */
    public static float ConvertPixelsToDP(Context context, int pixels) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        return (int)((pixels / density) + 0.5f);
    }

    /**
     * Returns the safe insets in pixels as right|left|top|bottom, for example "0|0|96|0" for a
     * 96-pixel top notch. Below API 29, or when there is no cutout, the result stays "0|0|0|0".
     */
    public static String GetDeviceNotchPixelsSize(Activity activity) {
        DisplayCutout displayCutout = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        }
        String result = "0|0|0|0";
        if (displayCutout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = displayCutout.getSafeInsetRight() + "|";
            result += displayCutout.getSafeInsetLeft() + "|";
            result += displayCutout.getSafeInsetTop() + "|";
            result += displayCutout.getSafeInsetBottom();
        }
        return result;
    }

    /**
     * Without Play services it only logs a warning and returns, and the check itself may show a
     * resolution dialog. Otherwise it requests a ReviewInfo asynchronously and launches the flow
     * with it only if the request succeeded, so a failed request is silent.
     */
    public static void OpenPlayStoreInAppReview(Activity activity) {
        if (!isGooglePlayServicesAvailable(activity)) {
            Log.w("NATLibrary", "Unable to display the Play Store Review popup. The device does not support Google Play Services...");
            return;
        }
        ReviewManager manager = ReviewManagerFactory.create(activity.getApplicationContext());
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) manager.launchReviewFlow(activity, task.getResult());
        });
    }

    public static boolean isVibrationAvailable(Context context) {
        return ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
    }

    /**
     * Reports whether the Wi-Fi radio is switched on, not whether a network is joined.
     * isConnectedToWifi covers that case. The application context is used for WIFI_SERVICE, as
     * Android expects for WifiManager.
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager lWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return lWifiManager.isWifiEnabled();
    }

    public static boolean isConnectedToWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo.isConnected();
    }

    /**
     * Scans every output device and returns true if any is wired headphones, a wired headset, a
     * Bluetooth SCO, A2DP or LE headset, or a USB headset. Speakers and other device types leave
     * the result false.
     */
    public static boolean isUsingHeadset(Context context) {
        boolean result = false;

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo[] deviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (int x = 0; x < deviceInfos.length; x++) {
            if (deviceInfos[x].getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || deviceInfos[x].getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || deviceInfos[x].getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || deviceInfos[x].getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || deviceInfos[x].getType() == AudioDeviceInfo.TYPE_BLE_HEADSET || deviceInfos[x].getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Reachability is judged by a DNS lookup of a public host: a resolved address counts as
     * online, and UnknownHostException counts as offline. InetAddress.toString yields
     * "hostname/address", so a successful lookup never gives an empty string.
     */
    public static boolean isInternetAvailable() {
        try {
            String IP = InetAddress.getByName("www.google.com").toString();
            if (IP.equals("")) {
                return false;
            }
        } catch (UnknownHostException e) {
            return false;
        }
        return true;
    }

    /**
     * Reads the developer options switch and treats a missing setting as off, because the default
     * is 0.
     */
    public static boolean isDeveloperModeEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    /**
     * Any status other than SUCCESS returns false. When the user can resolve the error, an error
     * dialog is shown on the activity first, with 2404 passed as its request code.
     */
    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if(availability.isUserResolvableError(status)) {
                availability.getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Short-circuits in order, so the process in the third check starts only when the build-tag
     * and file checks find nothing.
     */
    public static boolean isDeviceRooted() {
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    /**
     * Masking with FLAG_SECURE isolates that one bit, so other window flags do not affect the
     * result.
     */
    public static boolean isAntiScreenshotEnabled(Activity activity) {
        int checkFlag = activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE;
        return (checkFlag == WindowManager.LayoutParams.FLAG_SECURE);
    }

    private static boolean checkRootMethod1(){
        // test-keys in the build tags marks a build signed with the public test keys rather than
        // release keys.
        String buildTags  = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2(){
        // Finding any one of these su or Superuser paths is enough to return true.
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su","/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for(String path: paths){
            if(new File(path).exists()) return true;
        }
        return false;
    }

    // Rooted if "which su" prints a path
    private static boolean checkRootMethod3(){
        // Declared outside the try so that finally can destroy it; it stays null if exec throws.
        Process process = null;
        try{
            // If exec fails, for example because which is not at that path, the Throwable catch
            // treats the device as not rooted.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        }catch(Throwable t){
            return false;
        }finally{
            // Destroys the process whether or not a line was read, so no child process is left
            // running.
            if(process!=null) process.destroy();
        }
    }

}

/*
Vibration Pattern. For those that don't know what it is, how it works and how to create one.

Example:
long pattern[]= {0, 100, 1000, 300, 200, 100, 500, 200, 100};
The pattern array works like this:

✓ pattern[0] = idleTime     //Start up wait time before start vibration.
- pattern[1] = pulseTime    //Vibration time of the first pulse.
- pattern[2] = waitTime     //Wait time between pulses.
- pattern[3] = pulse2Time   //Vibration time of the second pulse.
- etc...
 */
