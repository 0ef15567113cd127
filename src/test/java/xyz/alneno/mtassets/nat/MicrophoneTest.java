/*
 * Exercises Microphone's recording and speech-to-text entry points on a started game activity,
 * reading what reaches the game from Unity log lines. setUp resets the four static fields in
 * GLOBAL.Microphone, so a recorder or recognizer left by one test is not seen by the next. Tests
 * grant RECORD_AUDIO and install a recognition service only where needed, which lets them check
 * the refusal before each is present. Two shadows make framework failures happen: an AudioRecord
 * whose native setup fails and a MediaRecorder whose stop throws.
 */
package xyz.alneno.mtassets.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Parcel;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

/**
 * Microphone support, recording and speech to text through Microphone's static
 * methods. Robolectric plays the recorder (ShadowMediaRecorder) and the recognizer
 * (ShadowSpeechRecognizer triggers its listener).
 */
@RunWith(RobolectricTestRunner.class)
public class MicrophoneTest {
    private Activity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GLOBAL.InitializeThisLib(activity);
        // The busy flags and held objects are static, so they are cleared here instead of relying
        // on the new activity.
        GLOBAL.Microphone.isMicrophoneBeingUsedToRecordAudio = false;
        GLOBAL.Microphone.isMicrophoneBeingUsedToSpeechToText = false;
        GLOBAL.Microphone.microphoneMediaRecorder = null;
        GLOBAL.Microphone.microphoneSpeechRecognizer = null;
    }

    private void grantMicrophone() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private void installRecognitionService() {
        // The package and class names are arbitrary; what matters is a service answering
        // RecognitionService.SERVICE_INTERFACE, which is how the package manager reports that
        // recognition exists.
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    private static List<String> unity() {
        // Unlike LocationTest's helper, this keeps whole lines, prefix included.
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void microphoneNeedsThePermissionAndANormalAudioMode() {
        // Without RECORD_AUDIO the microphone is reported unsupported.
        assertFalse(Microphone.isMicrophoneSupported(activity));
        grantMicrophone();
        assertTrue(Microphone.isMicrophoneSupported(activity));
        // A call holds the audio input.
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
        // The permission is still granted, so the false result here comes from the audio mode
        // alone.
        assertFalse(Microphone.isMicrophoneSupported(activity));
    }

    /** Another app holds the microphone: the probe recorder cannot be set up (uninitialized). */
    @Implements(AudioRecord.class)
    public static class HeldMicrophone {
        /**
         * The parameter list has to match the framework's native_setup for the SDK the test runs
         * on, or Robolectric does not route the call here.
         */
        @Implementation
        protected int native_setup(Object recorder, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask, int audioFormat,
                int bufferSize, int[] session, Parcel attributionSource, long nativeRecord, int maxSharedAudioHistoryMs, int halInputFlags) {
            return AudioRecord.ERROR;
        }
    }

    // The support check reports false instead of throwing out of startRecording.
    @Test
    @Config(shadows = HeldMicrophone.class)
    public void aMicrophoneHeldByAnotherAppIsUnsupported() {
        grantMicrophone();
        assertFalse(Microphone.isMicrophoneSupported(activity));
        // The same failure also keeps a recording from starting.
        Microphone.StartRecordingMicrophone(activity);
        assertFalse(Microphone.isRecordingMicrophone());
    }

    /** A stop that comes before any audio data arrived: the real recorder throws from stop(). */
    @Implements(MediaRecorder.class)
    public static class NoAudioDataYet extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // Every stop throws, so each test using this shadow runs into the failure path.
            throw new RuntimeException("stop failed.");
        }
    }

    // Stopping right after the start still releases the recorder and ends the recording.
    @Test
    @Config(shadows = NoAudioDataYet.class)
    public void stopRightAfterStartStillEndsTheRecording() {
        grantMicrophone();
        Microphone.StartRecordingMicrophone(activity);
        // The reference is taken now because the field is cleared by the stop.
        MediaRecorder recorder = GLOBAL.Microphone.microphoneMediaRecorder;
        Microphone.StopRecordingMicrophone(activity);
        assertFalse(Microphone.isRecordingMicrophone());
        assertNull(GLOBAL.Microphone.microphoneMediaRecorder);
        // The recorder is released even though stop threw, and nothing is sent to the game for the
        // failed stop.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertTrue(unity().isEmpty());
        // A new start works afterwards, so the busy flag was cleared as well.
        Microphone.StartRecordingMicrophone(activity);
        assertTrue(Microphone.isRecordingMicrophone());
    }

    @Test
    public void recordingWritesLastAudioAndTellsTheGameOnStop() {
        // The recording goes to NAT/last-audio.aac under the app's files directory, and the same
        // path is the payload sent on stop.
        String path = activity.getFilesDir().getAbsolutePath() + "/NAT/last-audio.aac";
        // Without the permission nothing starts, so there is nothing to stop.
        Microphone.StartRecordingMicrophone(activity);
        assertFalse(Microphone.isRecordingMicrophone());

        grantMicrophone();
        Microphone.StartRecordingMicrophone(activity);
        assertTrue(Microphone.isRecordingMicrophone());
        MediaRecorder recorder = GLOBAL.Microphone.microphoneMediaRecorder;
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        // The recorder is set to the MIC source with AAC ADTS output, written to that path.
        assertEquals(path, shadow.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AAC_ADTS, shadow.getOutputFormat());

        // A second start while recording is refused.
        Microphone.StartRecordingMicrophone(activity);
        assertSame(recorder, GLOBAL.Microphone.microphoneMediaRecorder);

        Microphone.StopRecordingMicrophone(activity);
        assertFalse(Microphone.isRecordingMicrophone());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        // The stop sends exactly one line, whose payload is the file path.
        assertEquals(Arrays.asList("NAT Data Bridge Microphone_MicrophoneRecordingStopped " + path), unity());

        // Stopping again sends nothing.
        Microphone.StopRecordingMicrophone(activity);
        assertEquals(1, unity().size());
    }

    private static Bundle results(String... texts) {
        Bundle bundle = new Bundle();
        // The candidates go under RESULTS_RECOGNITION in the order given, which the listener reads
        // back.
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return bundle;
    }

    @Test
    public void speechToTextStartsAndSendsTheFirstResult() {
        grantMicrophone();
        // No recognition service on the device: refused.
        Microphone.StartListeningSpeechToText(activity);
        // Without a recognition service no recognizer is created, so the field stays null.
        assertFalse(Microphone.isListeningSpeechToText());
        assertNull(GLOBAL.Microphone.microphoneSpeechRecognizer);

        installRecognitionService();
        Microphone.StartListeningSpeechToText(activity);
        assertTrue(Microphone.isListeningSpeechToText());
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertSame(recognizer, GLOBAL.Microphone.microphoneSpeechRecognizer);
        // Ready-for-speech sends Started with an empty payload.
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        assertEquals(Arrays.asList("NAT Data Bridge Microphone_MicrophoneSpeechToTextStarted "), unity());

        shadowOf(recognizer).triggerOnResults(results("hello world", "yellow world"));
        // Only the first candidate is sent: the payload is -1, an empty field, then "hello world".
        // The recognition then counts as finished.
        assertEquals("NAT Data Bridge Microphone_MicrophoneSpeechToTextFinished -1||hello world", unity().get(1));
        assertFalse(Microphone.isListeningSpeechToText());
        // The recognizer is destroyed and the field cleared, which is what lets a later start be
        // taken.
        assertTrue(shadowOf(recognizer).isDestroyed());
        assertNull(GLOBAL.Microphone.microphoneSpeechRecognizer);
    }

    // Results without any candidate end the recognition as No Match, so the next start is taken.
    @Test
    public void speechWithoutCandidatesEndsAsNoMatch() {
        grantMicrophone();
        installRecognitionService();
        Microphone.StartListeningSpeechToText(activity);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(recognizer).triggerOnResults(results());
        // An empty candidate list gives the same payload that ERROR_NO_MATCH gives below.
        assertEquals(Arrays.asList("NAT Data Bridge Microphone_MicrophoneSpeechToTextFinished 6|| "), unity());
        assertFalse(Microphone.isListeningSpeechToText());
        assertTrue(shadowOf(recognizer).isDestroyed());
        Microphone.StartListeningSpeechToText(activity);
        assertTrue(Microphone.isListeningSpeechToText());
    }

    @Test
    public void speechErrorsAreMappedForTheGame() {
        grantMicrophone();
        installRecognitionService();
        Microphone.StartListeningSpeechToText(activity);
        // ERROR_NO_MATCH reaches the game as code 6, the first line checked below.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertFalse(Microphone.isListeningSpeechToText());

        // A code outside the table is sent as 0.
        Microphone.StartListeningSpeechToText(activity);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(99);
        assertEquals(Arrays.asList(
                "NAT Data Bridge Microphone_MicrophoneSpeechToTextFinished 6|| ",
                "NAT Data Bridge Microphone_MicrophoneSpeechToTextFinished 0|| "), unity());
    }
}
