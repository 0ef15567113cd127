package xyz.alneno.mtassets.nat;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

/**
 * State lives in GLOBAL.AudioPlayer.isPlayingAudio: 0 means no player loaded, 1 playing, 2 paused.
 * Every method here reads or moves that state.
 */
public class AudioPlayer
{
    //********************************************************************************************************************//
    //****************** Method to get the audio data and properties without play it, of the audio specified. ****************//
    //********************************************************************************************************************//
    public static String GetAudioDataWithoutPlay(String audioFilePath)
    {
        // The result is "path§flag§title§artist§album§duration", for example
        // "/a.mp3§True§Song§Band§Disc§215000", with the duration in milliseconds. A field the file
        // lacks prints as "null". Any failure sets the flag to False and every field to "NULL".
        String[] data = new String[6];
        String returnValue;
        try
        {
            MediaMetadataRetriever dataReader = new MediaMetadataRetriever();
            try
            {
                dataReader.setDataSource(audioFilePath);
                data[0] = "True";
                data[1] = dataReader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE); // Title
                data[2] = dataReader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST); // Artist
                data[3] = dataReader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM); // Album
                data[4] = dataReader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // Duration
                dataReader.release();
            }
            catch (IOException e)
            {
                data[0] = "False";
                data[1] = data[2] = data[3] = data[4] = "NULL";
            }
            catch (RuntimeException e)
            {
                data[0] = "False";
                data[1] = data[2] = data[3] = data[4] = "NULL";
                dataReader.release();
            }
        }
        catch (Exception e)
        {
            data[0] = "False";
            data[1] = data[2] = data[3] = data[4] = "NULL";
        }
        returnValue = data[0];
        returnValue += ("§" + data[1]); // Title
        returnValue += ("§" + data[2]); // Artist
        returnValue += ("§" + data[3]); // Album
        returnValue += ("§" + data[4]); // Duration
        returnValue = audioFilePath + "§" + returnValue;
        return returnValue;
    }


    //***************************************************************************************//
    //****************** Method to know whether a MP3 audio is being played. ****************//
    //***************************************************************************************//
    public static boolean isPlayingAudio()
    {
        // True while playing or paused, so paused audio counts as loaded for the other methods.
        boolean returnValue = GLOBAL.AudioPlayer.isPlayingAudio == 1 || GLOBAL.AudioPlayer.isPlayingAudio == 2;
        if (!(GLOBAL.AudioPlayer.isPlayingAudio != 0))
        {
            returnValue = false;
        }
        return returnValue;
    }


    //********************************************************************************************************//
    //****************** Method to play the specified local MP3 audio file as a background audio. ****************//
    //********************************************************************************************************//
    public static void PlayAudio(String AudioFilePath)
    {

        // Only state 1 refuses; a paused player falls through and resumes.
        if (isPlayingAudio())
        {
            if (GLOBAL.AudioPlayer.isPlayingAudio == 1)
            {
                // The application is playing a music.
                android.util.Log.w("NATLibrary", "Unable to play the audio. There is already an audio being played.");
                return;
            }
        }

        // StopAudio clears the player, so a new one is built after every stop.
        if (GLOBAL.AudioPlayer.audioMediaPlayer == null)
        {
            GLOBAL.AudioPlayer.audioMediaPlayer = new MediaPlayer();
        }

        try
        {
            // A data source is set only from state 0. A paused player already holds its file and
            // position and just restarts.
            if (GLOBAL.AudioPlayer.isPlayingAudio == 0)
            {
                GLOBAL.AudioPlayer.audioMediaPlayer.setDataSource(AudioFilePath);
                GLOBAL.AudioPlayer.audioMediaPlayer.prepare();
                GLOBAL.AudioPlayer.audioMediaPlayer.start();

                // StopAudio runs first so the state is already back to 0 when Unity is told the
                // audio ended.
                GLOBAL.AudioPlayer.audioMediaPlayer.setOnCompletionListener(AudioPlayerFinishedPlaying -> {
                    StopAudio();
                    // Tell Unity that the audio has finished playing.
                    UnityPlayer.UnitySendMessage("NAT Data Bridge", "AudioPlayer_AudioPlayerFinishedPlaying", "");
                });

                // Both channels at full volume.
                GLOBAL.AudioPlayer.audioMediaPlayer.setVolume(1.0f, 1.0f);
            }
            if (GLOBAL.AudioPlayer.isPlayingAudio == 2)
            {
                GLOBAL.AudioPlayer.audioMediaPlayer.start();
            }
            GLOBAL.AudioPlayer.isPlayingAudio = 1;
        }
        catch (Exception e)
        {
            // Any failure during set-up or start releases the player and leaves the state at 0, so
            // the next call builds a new player and loads the file again.
            GLOBAL.AudioPlayer.audioMediaPlayer.release();
            GLOBAL.AudioPlayer.audioMediaPlayer = null;
            GLOBAL.AudioPlayer.isPlayingAudio = 0;
        }

    }


    //********************************************************************************************//
    //****************** Method to pause the audio that is currently being played. ****************//
    //********************************************************************************************//
    public static void PauseAudio()
    {
        if (isPlayingAudio() && GLOBAL.AudioPlayer.audioMediaPlayer != null)
        {
            GLOBAL.AudioPlayer.audioMediaPlayer.pause();
            // State 2 keeps the player and its position for PlayAudio to resume.
            GLOBAL.AudioPlayer.isPlayingAudio = 2;
        }
        else
        {
            // The application is no playing a music.
            android.util.Log.w("NATLibrary", "Unable to pause the audio. There is not an audio being played.");
        }
    }


    //*********************************************************************************************************//
    //****************** Method to get a value from 0 to 1 of the time of the audio that is playing. ****************//
    //*********************************************************************************************************//
    public static float GetAudioPart()
    {
        if (isPlayingAudio() && GLOBAL.AudioPlayer.audioMediaPlayer != null)
        {
            float songCurrentPosition = GLOBAL.AudioPlayer.audioMediaPlayer.getCurrentPosition();
            float songDuration = GLOBAL.AudioPlayer.audioMediaPlayer.getDuration();
            // getDuration can be zero or negative when the length is unknown, and this guard
            // avoids dividing by it. Example: 30000 ms of 120000 ms gives 0.25.
            if (songDuration > 0)
            {
                return songCurrentPosition / songDuration;
            }
            return 0;
        }
        else
        {
            // The application is no playing a music.
            android.util.Log.w("NATLibrary", "Unable to get audio part. There is not an audio being played.");
            return 0;
        }
    }


    //*****************************************************************************************************//
    //****************** Method to set the audio progress of the audio that is being played. ****************//
    //*****************************************************************************************************//
    public static void SetAudioPart(float audioPart)
    {
        if (isPlayingAudio() && GLOBAL.AudioPlayer.audioMediaPlayer != null)
        {
            // Values above 1 become 1, so the seek never goes past the end. Example: 0.5 of 200000
            // ms seeks to 100000 ms.
            if (audioPart > 1)
            {
                audioPart = 1;
            }
            int songDuration = GLOBAL.AudioPlayer.audioMediaPlayer.getDuration();
            int currentProgress;
            if (songDuration > 0)
            {
                currentProgress = (int) (songDuration * audioPart);
            }
            else
            {
                currentProgress = 0;
            }
            GLOBAL.AudioPlayer.audioMediaPlayer.seekTo(currentProgress);
        }
        else
        {
            // The application is no playing a music.
            android.util.Log.w("NATLibrary", "Unable to set audio part. There is not an audio being played.");
        }
    }


    //*******************************************************************************************************************************************************//
    //****************** Method that sets a volume that specifies the volume of the audio that is being played in the left and right channel. ****************//
    //*******************************************************************************************************************************************************//
    public static void SetAudioVolume(float leftDB, float rightDB)
    {
        if (isPlayingAudio() && GLOBAL.AudioPlayer.audioMediaPlayer != null)
        {
            // Inputs are on a 0 to 100 scale, while MediaPlayer takes 0.0 to 1.0 per channel, so
            // 50 becomes 0.5.
            GLOBAL.AudioPlayer.audioMediaPlayer.setVolume(leftDB / 100, rightDB / 100);
        }
        else
        {
            android.util.Log.w("NATLibrary", "Unable to set audio volume. There is not an audio being played.");
        }
    }


    //*******************************************************************************************//
    //****************** Method to stop the audio that is currently being played. ****************//
    //*******************************************************************************************//
    public static void StopAudio()
    {
        if (isPlayingAudio() && GLOBAL.AudioPlayer.audioMediaPlayer != null)
        {
            // Release frees the native player. Clearing the field and resetting to state 0 makes
            // the next PlayAudio build a new player and load its file again.
            GLOBAL.AudioPlayer.audioMediaPlayer.stop();
            GLOBAL.AudioPlayer.audioMediaPlayer.release();
            GLOBAL.AudioPlayer.audioMediaPlayer = null;
            GLOBAL.AudioPlayer.isPlayingAudio = 0;
        }
        else
        {
            // The application is no playing a music.
            android.util.Log.w("NATLibrary", "Unable to stop the audio. There is not an audio being played.");
        }
    }
}
