package xyz.alneno.mtassets.nat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

/**
 * Contains all methods and properties related with the Microphone and Speech To Text capabilities.
 */
public class Microphone {

    //  Record Audio Methods /////////////////////////////////////////////////////////////////////////////////////////////

    /***
     * Returns true when the microphone is supported, false when not.
     *
     * @param activityOrServiceContext
     * @return
     */
    public static boolean isMicrophoneSupported( Context activityOrServiceContext ) {
        // If already being used...
        if ( GLOBAL.Microphone.isMicrophoneBeingUsedToRecordAudio || GLOBAL.Microphone.isMicrophoneBeingUsedToSpeechToText ) {
            // While this app holds the microphone, report it as supported without probing, because
            // the probe below would try to open a microphone that this app is already using.
            return true;
        }

        // By default...
        boolean isSupported = false;

        // If has permission access
        if ( Permissions.isPermissionGuaranteed( activityOrServiceContext, Manifest.permission.RECORD_AUDIO ) ) {
            // If not already being used...
            AudioManager am = (AudioManager) activityOrServiceContext.getSystemService( Context.AUDIO_SERVICE );
            // Any audio mode other than normal, such as an active call, leaves the microphone
            // unsupported.
            if ( am.getMode() == AudioManager.MODE_NORMAL ) {
                // Yes the Microphone is Supported...
                isSupported = true;
            }
        }

        // If has permission access
        if ( Permissions.isPermissionGuaranteed( activityOrServiceContext, Manifest.permission.RECORD_AUDIO ) ) {
            // Try to create a special AudioRecord
            AudioRecord microphone = new AudioRecord( MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, 44100 );
            // Probe by opening a 44100 Hz mono recorder with a 44100-byte buffer, starting it and
            // checking its state. A microphone held elsewhere does not reach the recording state,
            // so both checks must pass.
            try {
                if ( microphone.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED ) {
                    isSupported = false;
                }
                microphone.startRecording();
                if(microphone.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    microphone.stop();
                    isSupported = false;
                } else {
                    // Keeps the result of the audio mode check, so permission, normal mode and a
                    // working probe are all required.
                    isSupported = isSupported && true;
                }
                microphone.stop();
            } catch ( IllegalStateException e ) {
                // A probe that could not be initialized, such as while another app holds the
                // microphone, cannot start, so the microphone is reported as unsupported.
                isSupported = false;
            } finally {
                // Runs even if startRecording throws, so the probe never keeps the audio input
                // open.
                microphone.release();
            }
        }

        return isSupported;
    }

    /***
     * Returns true when the microphone is being used to record a audio, false when not.
     *
     * @return
     */
    public static boolean isRecordingMicrophone() {
        return GLOBAL.Microphone.isMicrophoneBeingUsedToRecordAudio;
    }

    /***
     * Start recording audio using the microphone of the device. Audio will be capture to file with an .aac extension, but with an AAC ELD encoder.
     *
     * @param activityOrServiceContext
     */
    public static void StartRecordingMicrophone( Context activityOrServiceContext ) {
        // isMicrophoneSupported returns true while this app is already recording or listening. The
        // next check is what blocks a second start.
        if ( !Microphone.isMicrophoneSupported( activityOrServiceContext ) ) {
            Log.w( "NATLibrary" , "Unable to start record audio. The device does not support the use of the microphone or the microphone is already being used by another app." );
            return;
        }
        if ( GLOBAL.Microphone.isMicrophoneBeingUsedToRecordAudio || GLOBAL.Microphone.isMicrophoneBeingUsedToSpeechToText ) {
            Log.w( "NATLibrary" , "Unable to start record audio. Apparently the microphone is already being used by this app." );
            return;
        }

        // A new recorder is built for every recording. MediaRecorder needs the audio source before
        // the output format, and the format before the encoder and output file, all before
        // prepare().
        GLOBAL.Microphone.microphoneMediaRecorder = new MediaRecorder();
        GLOBAL.Microphone.microphoneMediaRecorder.setAudioSource( MediaRecorder.AudioSource.MIC );
        GLOBAL.Microphone.microphoneMediaRecorder.setAudioEncodingBitRate( 96000 );
        GLOBAL.Microphone.microphoneMediaRecorder.setAudioSamplingRate( 44100 );
        GLOBAL.Microphone.microphoneMediaRecorder.setOutputFormat( MediaRecorder.OutputFormat.AAC_ADTS );
        GLOBAL.Microphone.microphoneMediaRecorder.setAudioEncoder( MediaRecorder.AudioEncoder.AAC_ELD );
        // The path is fixed, so each recording overwrites the previous one. prepare() throws
        // IOException if this file cannot be opened.
        GLOBAL.Microphone.microphoneMediaRecorder.setOutputFile( Files.GetInternalMemoryApplicationFilesFolderPath( activityOrServiceContext ) + "/NAT/last-audio.aac" );

        // The flag becomes true only when both prepare() and start() return normally.
        boolean microphoneStarted = true;
        try {
            GLOBAL.Microphone.microphoneMediaRecorder.prepare();
            GLOBAL.Microphone.microphoneMediaRecorder.start();
        } catch ( IOException e ) {
            e.printStackTrace();
            microphoneStarted = false;
            GLOBAL.Microphone.microphoneMediaRecorder.release();
            GLOBAL.Microphone.microphoneMediaRecorder = null;
        }
        GLOBAL.Microphone.isMicrophoneBeingUsedToRecordAudio = microphoneStarted;
    }

    /***
     * Stop recording audio using the microphone of the device.
     *
     * @param activityOrServiceContext
     */
    public static void StopRecordingMicrophone( Context activityOrServiceContext ) {
        // During a recording isMicrophoneSupported returns true, so this check does not block a
        // normal stop.
        if ( !Microphone.isMicrophoneSupported( activityOrServiceContext ) ) {
            Log.w( "NATLibrary" , "Unable to stop record audio. The device does not support the use of the microphone or the microphone is already being used by another app." );
            return;
        }
        if ( !GLOBAL.Microphone.isMicrophoneBeingUsedToRecordAudio ) {
            Log.w( "NATLibrary" , "Unable to stop record audio. Apparently not exists a audio being recorded by NAT." );
            return;
        }

        // The file is finalized by stop() and release() before Unity is given its path. stop()
        // throws when no audio data has arrived yet, as right after the start: the recorder is
        // still released and the recording ended, but no path is given.
        boolean microphoneStopped = true;
        try {
            GLOBAL.Microphone.microphoneMediaRecorder.stop();
        } catch ( RuntimeException e ) {
            e.printStackTrace();
            microphoneStopped = false;
        }
        GLOBAL.Microphone.microphoneMediaRecorder.release();
        GLOBAL.Microphone.microphoneMediaRecorder = null;
        // Cleared before notifying Unity, so a start requested from the handler is not refused as
        // busy.
        GLOBAL.Microphone.isMicrophoneBeingUsedToRecordAudio = false;
        if ( microphoneStopped ) UnityPlayer.UnitySendMessage( "NAT Data Bridge" , "Microphone_MicrophoneRecordingStopped" , Files.GetInternalMemoryApplicationFilesFolderPath( activityOrServiceContext ) + "/NAT/last-audio.aac" );
    }

    //  Listen Speech To Text Methods ////////////////////////////////////////////////////////////////////////////////////

    /***
     * Returns true when the device supports the speech to text service, false when not.
     *
     * @param activity
     */
    public static boolean isListeningSpeechSupported( Activity activity ) {
        return SpeechRecognizer.isRecognitionAvailable( activity.getApplicationContext() );
    }

    /***
     * Returns true when the microphone is being used to listen the voice of the user and translate this to text message, false when not.
     *
     * @return
     */
    public static boolean isListeningSpeechToText() {
        return GLOBAL.Microphone.isMicrophoneBeingUsedToSpeechToText;
    }

    /***
     * Start using the microphone to listen the voice of the user and translate this to text message.
     *
     * @param activity
     */
    public static void StartListeningSpeechToText( Activity activity ) {
        if ( !Microphone.isListeningSpeechSupported( activity ) ) {
            Log.w( "NATLibrary" , "Unable to start speech to text. Apparently this device does not support speech recognition." );
            return;
        }
        if ( !Microphone.isMicrophoneSupported( activity.getApplicationContext() ) ) {
            Log.w( "NATLibrary" , "Unable to start speech to text. The device does not support the use of the microphone or the microphone is already being used by another app." );
            return;
        }
        if ( GLOBAL.Microphone.isMicrophoneBeingUsedToRecordAudio || GLOBAL.Microphone.isMicrophoneBeingUsedToSpeechToText ) {
            Log.w( "NATLibrary" , "Unable to start speech to text. Apparently the microphone is already being used by this app." );
            return;
        }

        // This code should be executed in main Thread...
        activity.runOnUiThread( () -> {
            // SpeechRecognizer has to be created and driven on the main thread, hence
            // runOnUiThread.
            GLOBAL.Microphone.microphoneSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer( activity.getApplicationContext() );
            GLOBAL.Microphone.microphoneSpeechRecognizer.setRecognitionListener( new RecognitionListener() {
                @Override
                public void onReadyForSpeech(Bundle params) { UnityPlayer.UnitySendMessage( "NAT Data Bridge" , "Microphone_MicrophoneSpeechToTextStarted" , "" ); }

                @Override
                public void onError( int error ) {
                    // Translates the SpeechRecognizer error constants (1 to 13) into the codes the
                    // Unity side expects. Any other code is sent as 0. For example, ERROR_NO_MATCH
                    // (7) is sent as "6|| ".
                    int mappedError = 0;
                    switch ( error ) {
                        case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                            mappedError = 5;    // Network Operation Timeout...
                            break;
                        case SpeechRecognizer.ERROR_NETWORK:
                            mappedError = 4;    // Network Error...
                            break;
                        case SpeechRecognizer.ERROR_AUDIO:
                            mappedError = 1;    // Audio Recording Error...
                            break;
                        case SpeechRecognizer.ERROR_SERVER:
                            mappedError = 8;    // Server Error...
                            break;
                        case SpeechRecognizer.ERROR_CLIENT:
                            mappedError = 2;    // Client Error...
                            break;
                        case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                            mappedError = 9;    // Speech Timeout...
                            break;
                        case SpeechRecognizer.ERROR_NO_MATCH:
                            mappedError = 6;    // No Match...
                            break;
                        case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                            mappedError = 7;    // Recognizer Busy...
                            break;
                        case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                            mappedError = 3;    // Insufficient Permissions...
                            break;
                        case SpeechRecognizer.ERROR_TOO_MANY_REQUESTS:
                            mappedError = 13;   // To many requests...
                            break;
                        case SpeechRecognizer.ERROR_SERVER_DISCONNECTED:
                            mappedError = 12;   // Server Disconnected...
                            break;
                        case SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED:
                            mappedError = 10;   // Speech Lang Not Supported...
                            break;
                        case SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE:
                            mappedError = 11;   // Speech Lang Unavailable...
                            break;
                    }
                    // The message format is "code||text". Errors carry an empty text after the
                    // separator, and success uses -1.
                    UnityPlayer.UnitySendMessage( "NAT Data Bridge" , "Microphone_MicrophoneSpeechToTextFinished" , mappedError + "|| " );
                    FinishAndCloseTheSpeechRecognizerNowAfterConclusion();
                }

                @Override
                public void onResults( Bundle results ) {
                    // Only the first, most likely candidate is sent. An empty list ends the
                    // recognition as No Match, as onError does for ERROR_NO_MATCH.
                    ArrayList<String> recognitionResults = results.getStringArrayList( SpeechRecognizer.RESULTS_RECOGNITION );
                    if ( recognitionResults.size() == 0 ) {
                        UnityPlayer.UnitySendMessage( "NAT Data Bridge" , "Microphone_MicrophoneSpeechToTextFinished" , "6|| " );
                        FinishAndCloseTheSpeechRecognizerNowAfterConclusion();
                        return;
                    }
                    UnityPlayer.UnitySendMessage( "NAT Data Bridge" , "Microphone_MicrophoneSpeechToTextFinished" , "-1||" + recognitionResults.get(0) );
                    FinishAndCloseTheSpeechRecognizerNowAfterConclusion();
                }

                @Override
                public void onRmsChanged(float rmsdB) { ; }

                @Override
                public void onPartialResults(Bundle partialResults) { ; }

                @Override
                public void onEvent(int eventType, Bundle params) { ; }

                @Override
                public void onBeginningOfSpeech() { ; }

                @Override
                public void onEndOfSpeech() { ; }

                @Override
                public void onBufferReceived(byte[] buffer) { ; }
            } );
            Intent intent = new Intent( RecognizerIntent.ACTION_RECOGNIZE_SPEECH );
            intent.putExtra( RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM );
            intent.putExtra( RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag() );
            GLOBAL.Microphone.microphoneSpeechRecognizer.startListening( intent );
        } );

        // Set true the listening
        GLOBAL.Microphone.isMicrophoneBeingUsedToSpeechToText = true;
    }

    /***
     * Force the execution of the recognizer to stop.
     *
     */
    private static void FinishAndCloseTheSpeechRecognizerNowAfterConclusion() {
        // Both onError and onResults call this, so the flag makes a second call do nothing.
        if ( !GLOBAL.Microphone.isMicrophoneBeingUsedToSpeechToText ) {
            return;
        }
        if ( GLOBAL.Microphone.microphoneSpeechRecognizer != null ) {
            // The reference is cleared after destroy(), so the next start always creates a new
            // recognizer.
            GLOBAL.Microphone.microphoneSpeechRecognizer.stopListening();
            GLOBAL.Microphone.microphoneSpeechRecognizer.destroy();
            GLOBAL.Microphone.microphoneSpeechRecognizer = null;
        }
        GLOBAL.Microphone.isMicrophoneBeingUsedToSpeechToText = false;
    }
}
