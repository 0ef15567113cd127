/*
 * Tests audio file data and background playback through AudioPlayer's static methods. Each test
 * starts a UnityPlayerActivity, hands it to GLOBAL.InitializeThisLib and clears the shared static
 * player. The tests then drive play, pause, seek, volume, stop and load failures, and read the
 * outcome from three places: the shadow player's state, the static fields in GLOBAL.AudioPlayer,
 * and messages logged under the "Unity" and "NATLibrary" tags. Seeking and the end of a clip only
 * take effect once the main looper is idled or its clock is advanced.
 */
package xyz.alneno.mtassets.nat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

/**
 * Audio file data and background audio through AudioPlayer's static methods. Robolectric's
 * ShadowMediaMetadataRetriever and ShadowMediaPlayer play the files registered for each path.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private static final String SONG = "/sdcard/Music/song.mp3";

    @Before
    public void startGame() {
        // setup() runs the activity through create, start and resume, so the library gets an
        // activity that is already on screen.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GLOBAL.InitializeThisLib(activity);
        // GLOBAL.AudioPlayer's fields are static and can outlive a test, so each test is reset to
        // having no player and a playing flag of 0 before it touches AudioPlayer.
        GLOBAL.AudioPlayer.audioMediaPlayer = null;
        GLOBAL.AudioPlayer.isPlayingAudio = 0;
        // The song is registered as 120000 ms long with no preparation delay, so a position such
        // as 0.5 maps to 60000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(120000, 0));
    }

    private static List<String> unity() {
        // Messages the library sends to the game show up as log lines under the "Unity" tag; only
        // their text is kept, in the order they were logged.
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void audioDataListsTheTagsAndMarksAFileItCannotRead() {
        // The shadow retriever answers only the keys added here; the album key is left unset on
        // purpose.
        ShadowMediaMetadataRetriever.addMetadata(SONG, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(SONG, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(SONG, MediaMetadataRetriever.METADATA_KEY_DURATION, "215000");
        // The album is missing: it prints as "null".
        assertEquals(SONG + "§True§Song§Band§null§215000", AudioPlayer.GetAudioDataWithoutPlay(SONG));

        String broken = "/sdcard/Music/broken.mp3";
        // Any retriever access for this path throws, which GetAudioDataWithoutPlay reports as
        // False followed by four NULL fields instead of propagating.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException("bad file"));
        assertEquals(broken + "§False§NULL§NULL§NULL§NULL", AudioPlayer.GetAudioDataWithoutPlay(broken));
    }

    @Test
    public void playPauseSeekVolumeAndTheEndMessage() {
        AudioPlayer.PlayAudio(SONG);
        // The test keeps this player so that later calls can be checked against the same instance
        // with assertSame.
        MediaPlayer player = GLOBAL.AudioPlayer.audioMediaPlayer;
        ShadowMediaPlayer shadow = shadowOf(player);
        assertTrue(AudioPlayer.isPlayingAudio());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(DataSource.toDataSource(SONG), shadow.getDataSource());

        // Playing twice is refused: the same player goes on.
        AudioPlayer.PlayAudio(SONG);
        assertSame(player, GLOBAL.AudioPlayer.audioMediaPlayer);
        // The refusal is not an exception; it is only logged under the "NATLibrary" tag.
        assertTrue(ShadowLog.getLogsForTag("NATLibrary").stream().anyMatch(l -> l.msg.contains("already an audio being played")));

        AudioPlayer.PauseAudio();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
        // Pausing keeps isPlayingAudio true, so the flag tracks whether a clip is loaded rather
        // than whether it is audible.
        assertTrue(AudioPlayer.isPlayingAudio());

        AudioPlayer.SetAudioPart(0.25f);
        // The seek finishes through the main looper, so the position is read only after idling it.
        shadowOf(getMainLooper()).idle();
        assertEquals(0.25f, AudioPlayer.GetAudioPart(), 0.001f);
        // Past the end is held at the end.
        AudioPlayer.SetAudioPart(3f);
        shadowOf(getMainLooper()).idle();
        assertEquals(1f, AudioPlayer.GetAudioPart(), 0.001f);
        AudioPlayer.SetAudioPart(0.5f);
        shadowOf(getMainLooper()).idle();

        // The arguments are percentages: 50 and 25 become MediaPlayer volumes of 0.5 and 0.25 for
        // the left and right channels.
        AudioPlayer.SetAudioVolume(50, 25);
        assertEquals(0.5f, shadow.getLeftVolume(), 0.001f);
        assertEquals(0.25f, shadow.getRightVolume(), 0.001f);

        // Playing again resumes from the paused position, then the end tells the game.
        AudioPlayer.PlayAudio(SONG);
        assertSame(player, GLOBAL.AudioPlayer.audioMediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(0.5f, AudioPlayer.GetAudioPart(), 0.001f);
        // The message carries a trailing space, so the whole string must match exactly.
        assertFalse(unity().contains("NAT Data Bridge AudioPlayer_AudioPlayerFinishedPlaying "));
        // After resuming at 0.5, 60000 ms of the 120000 ms clip remain, so 61 s of looper time is
        // enough to pass the end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(unity().contains("NAT Data Bridge AudioPlayer_AudioPlayerFinishedPlaying "));
        assertFalse(AudioPlayer.isPlayingAudio());
        // On completion the player is released (state END), not merely stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    @Test
    public void stopReleasesThePlayerAndAFailedFileLeavesNothingLoaded() throws Exception {
        AudioPlayer.PlayAudio(SONG);
        MediaPlayer first = GLOBAL.AudioPlayer.audioMediaPlayer;
        AudioPlayer.StopAudio();
        assertFalse(AudioPlayer.isPlayingAudio());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // With no player loaded, GetAudioPart reports 0.
        assertEquals(0f, AudioPlayer.GetAudioPart(), 0f);

        String missing = "/sdcard/Music/missing.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no file"));
        AudioPlayer.PlayAudio(missing);
        // A data source that throws leaves no clip loaded, so the playing flag stays false.
        assertFalse(AudioPlayer.isPlayingAudio());

        // The next call loads its file again, on a new player.
        AudioPlayer.PlayAudio(SONG);
        assertTrue(AudioPlayer.isPlayingAudio());
        assertNotSame(first, GLOBAL.AudioPlayer.audioMediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(GLOBAL.AudioPlayer.audioMediaPlayer).getState());
        AudioPlayer.StopAudio();
    }

    @Test
    public void aFileThatFailsToLoadReleasesItsPlayer() {
        List<ShadowMediaPlayer> created = new ArrayList<>();
        // The listener records the shadow of each MediaPlayer as it is created, so index 0 is the
        // player for the missing file and index 1 is the player for the song.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(shadow));
        String missing = "/sdcard/Music/missing.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no file"));
        AudioPlayer.PlayAudio(missing);
        // The player the file failed on is released; the next call plays on a new one.
        assertEquals(ShadowMediaPlayer.State.END, created.get(0).getState());
        AudioPlayer.PlayAudio(SONG);
        assertEquals(ShadowMediaPlayer.State.STARTED, created.get(1).getState());
        AudioPlayer.StopAudio();
    }
}
