/*
 * Tests Sharing's plain-text share and its clipboard copy and read, each against a freshly started
 * game activity that startGame hands over only after the library is initialized. The share test
 * checks two outcomes: with a title, a chooser wraps the send intent; with an empty title, the
 * send intent is started directly. The clipboard tests read back text the library copied, and
 * check what is read when the clipboard holds nothing or holds a non-text clip.
 */
package xyz.alneno.mtassets.nat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

/** Sharing plain text and the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class SharingTextAndClipboardTest {

    /**
     * Builds the activity through its full create, start and resume steps, then initializes the
     * library with it, so that every Sharing call finds the library's static state set up.
     */
    private static Activity startGame() {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GLOBAL.InitializeThisLib(game);
        return game;
    }

    @Test
    public void shareTextPlainOpensAChooserOrSendsDirectlyWithoutTitle() {
        Activity game = startGame();

        Sharing.ShareTextPlain(game, "Share with", "Top score: 42");
        // getNextStartedActivity removes the intent from Robolectric's record of started
        // activities, so each share call is checked against the one intent it started.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The send intent is carried inside the chooser as its EXTRA_INTENT, so the text and MIME
        // type are read from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Top score: 42", send.getStringExtra(Intent.EXTRA_TEXT));

        // An empty title sends the ACTION_SEND intent itself, and only that one.
        Sharing.ShareTextPlain(game, "", "Top score: 43");
        Intent direct = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, direct.getAction());
        assertEquals("Top score: 43", direct.getStringExtra(Intent.EXTRA_TEXT));
        // The direct intent has already been taken from the record, so a null here proves that no
        // chooser was started alongside it.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void copiedTextIsReadBackFromTheClipboard() {
        Activity game = startGame();

        Sharing.CopyTextToClipBoard(game, "NAT-CODE-1234");
        assertEquals("NAT-CODE-1234", Sharing.GetTextFromClipBoard(game));
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // Besides the text, the clip description carries the fixed label the library gives every
        // copy.
        assertEquals("NATPlainText", clipboard.getPrimaryClipDescription().getLabel().toString());
    }

    @Test
    public void emptyOrNonTextClipboardReadsAsEmptyText() {
        Activity game = startGame();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);

        // A clipboard that was never written reads as an empty string, not null.
        assertEquals("", Sharing.GetTextFromClipBoard(game));

        // A raw URI clip has no text, and it too reads as an empty string.
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("content://x/y")));
        assertEquals("", Sharing.GetTextFromClipBoard(game));
    }
}
