/*
 * Each test starts with a fresh initialized game activity, no stored pop-up dialog and no page log
 * file. The pop-up tests open mode 0 through openPopUp, check which views the flags show or hide,
 * and check the cookies set from "url!C!cookie" lines. They then play page events through the
 * library's WebViewClient to drive the back, forward, refresh, retry, home and close buttons, and
 * check the page log and the Unity message sent on close. The full-screen test repeats one set of
 * preferences for modes 1 and 2, and the last test clears the cookies.
 */
package xyz.alneno.mtassets.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.CookieManager;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;
import xyz.alneno.mtassets.nat.Activities.FullscreenWebview;

/**
 * Pop-up web view, full-screen web view and cookies through Webview's static methods.
 * Robolectric's ShadowWebView records loads and history; the tests play the page events by calling
 * the WebViewClient the library set. The full-screen paths end in System.exit(0), which
 * ExitGuard stops for the length of the call.
 */
@RunWith(RobolectricTestRunner.class)
public class WebviewTest {
    /**
     * The first history entry; the home button returns to it.
     */
    private static final String HOME = "https://home.example/";
    /**
     * The second history entry, and the URL of every fake request below.
     */
    private static final String PAGE = "https://home.example/page2";
    private Activity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GLOBAL.InitializeThisLib(activity);
        // Clears the dialog kept in GLOBAL so that this test does not reuse one built by an
        // earlier test.
        GLOBAL.Webview.webviewDialog = null;
        // Deleting the page log means the log's content check sees only this test's pages.
        new File(activity.getFilesDir(), "NAT/webview.nat").delete();
    }

    /**
     * Mode 0 is the pop-up; the error text "No network", the retry label "Retry" and the four
     * booleans after them stay fixed, while the remaining flags and the cookie lines vary per
     * call.
     */
    private Dialog openPopUp(String title, boolean showToolbar, boolean hideRefresh, boolean showControls, boolean hideBackForward, boolean hideHome, String cookies) {
        Webview.OpenWebview(activity, 0, HOME, title, showToolbar, hideRefresh, showControls, hideBackForward, hideHome, "No network", "Retry", false, true, true, false, cookies);
        // getLatestDialog returns the dialog shown most recently, which is the one OpenWebview
        // just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static int shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void popUpFollowsTheFlagsSetsCookiesAndLoadsHome() {
        // Cookie lines are separated by newlines, each as url!C!cookie, which gives one cookie per
        // host as checked below.
        Dialog dialog = openPopUp("Help", true, true, true, true, true, "https://home.example!C!id=5\nhttps://other.example!C!lang=en");
        assertEquals("Help", ((TextView) dialog.findViewById(R.id.webview_title)).getText().toString());
        assertEquals(View.VISIBLE, shown(dialog, R.id.toolbox));
        // hideRefresh removes the refresh button, and hideBackForward and hideHome remove the
        // three navigation buttons.
        assertEquals(View.GONE, shown(dialog, R.id.button_refresh));
        assertEquals(View.VISIBLE, shown(dialog, R.id.controls));
        for (int id : new int[] {R.id.button_back, R.id.button_forward, R.id.button_home}) {
            assertEquals(View.GONE, shown(dialog, id));
        }
        assertEquals("No network", ((TextView) dialog.findViewById(R.id.loading_error_msg)).getText().toString());
        assertEquals("id=5", CookieManager.getInstance().getCookie(HOME));
        assertEquals("lang=en", CookieManager.getInstance().getCookie("https://other.example/"));
        WebView webView = dialog.findViewById(R.id.webview);
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        // With back and forward hidden, history does not bring them back.
        shadowOf(webView).pushEntryToHistory(HOME);
        shadowOf(webView).pushEntryToHistory(PAGE);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        assertEquals(View.GONE, shown(dialog, R.id.button_back));

        // The same dialog opened again with the toolbar and controls off.
        dialog = openPopUp("Help", false, false, false, false, false, "");
        assertEquals(View.GONE, shown(dialog, R.id.toolbox));
        assertEquals(View.GONE, shown(dialog, R.id.controls));
        assertEquals(View.VISIBLE, shown(dialog, R.id.button_refresh));
    }

    /**
     * A minimal error whose code the test chooses, so each case can vary only that code.
     */
    private static WebResourceError error(int code) {
        return new WebResourceError() {
            @Override public int getErrorCode() { return code; }
            @Override public CharSequence getDescription() { return "error"; }
        };
    }

    /**
     * WebResourceRequest is an interface, so an anonymous class can fake a request for PAGE that
     * is either for the main frame or for a sub-resource.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(PAGE); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void pagesAreLoggedAndTheButtonsNavigateUntilClose() throws Exception {
        Dialog dialog = openPopUp("", true, false, true, false, false, "");
        WebView webView = dialog.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        WebViewClient client = shadow.getWebViewClient();

        shadow.pushEntryToHistory(HOME);
        client.onPageStarted(webView, HOME, null);
        client.onPageFinished(webView, HOME);
        // With only HOME in history there is nothing to go back to, so the back button stays
        // hidden.
        assertEquals(View.GONE, shown(dialog, R.id.button_back));
        shadow.pushEntryToHistory(PAGE);
        client.onPageStarted(webView, PAGE, null);
        client.onPageFinished(webView, PAGE);
        // A second history entry makes going back possible, so the back button appears after the
        // page finishes.
        assertEquals(View.VISIBLE, shown(dialog, R.id.button_back));

        // Refresh reloads the current page: no new line.
        dialog.findViewById(R.id.button_refresh).performClick();
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        client.onPageStarted(webView, PAGE, null);

        // Only a failed host lookup of the page shows the error panel; its button retries the page.
        client.onReceivedError(webView, request(true), error(WebViewClient.ERROR_TIMEOUT));
        // A timeout on the main frame does not show the error panel.
        assertEquals(View.GONE, shown(dialog, R.id.loading_error));
        client.onReceivedError(webView, request(false), error(WebViewClient.ERROR_HOST_LOOKUP));
        // A failed host lookup for a sub-resource does not show it either.
        assertEquals(View.GONE, shown(dialog, R.id.loading_error));
        client.onReceivedError(webView, request(true), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals(View.VISIBLE, shown(dialog, R.id.loading_error));
        // When the error panel shows, the web view itself is hidden.
        assertEquals(View.GONE, webView.getVisibility());
        // Loading another URL first proves that the retry button itself loads PAGE again.
        webView.loadUrl("about:blank");
        dialog.findViewById(R.id.loading_error_button).performClick();
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        client.onPageStarted(webView, PAGE, null);
        // The next page start hides the error panel and shows the web view again.
        assertEquals(View.GONE, shown(dialog, R.id.loading_error));
        assertEquals(View.VISIBLE, webView.getVisibility());

        dialog.findViewById(R.id.button_back).performClick();
        // Robolectric counts the goBack call; the page events that follow act out its result.
        assertEquals(1, shadow.getGoBackInvocations());
        client.onPageStarted(webView, HOME, null);
        client.onPageFinished(webView, HOME);
        assertEquals(View.VISIBLE, shown(dialog, R.id.button_forward));
        // Back at the first entry, forward is possible and back is not.
        assertEquals(View.GONE, shown(dialog, R.id.button_back));
        dialog.findViewById(R.id.button_forward).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        dialog.findViewById(R.id.button_home).performClick();
        // The home button loads the home URL again.
        assertEquals(HOME, shadow.getLastLoadedUrl());

        File stats = new File(activity.getFilesDir(), "NAT/webview.nat");
        // Each finished page adds one line after the "AndroidWebview" header, with no trailing
        // newline; the reload and the retry only started PAGE, so they added nothing.
        assertEquals("AndroidWebview\n" + HOME + "\n" + PAGE + "\n" + HOME, new String(Files.readAllBytes(stats.toPath()), StandardCharsets.UTF_8));

        dialog.findViewById(R.id.button_close_webview).performClick();
        // Closing destroys the web view and dismisses the dialog.
        assertTrue(shadow.wasDestroyCalled());
        assertFalse(dialog.isShowing());
        // Closing also sends exactly one message under the Unity log tag; the trailing space is
        // part of that message.
        assertEquals(Arrays.asList("NAT Data Bridge WebviewChromium_OnPopUpWebviewClose "),
                ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList()));
    }


    @Test
    public void fullscreenModesStartTheActivityWithTheSamePreferences() {
        // Modes 1 and 2 both open the full-screen activity; mode 1 asks for landscape and mode 2
        // for portrait.
        for (int mode = 1; mode <= 2; mode++) {
            final int m = mode;
            ExitGuard.expectExit(() -> Webview.OpenWebview(activity, m, HOME, "Full", false, true, true, false, true, "No network", "Retry", true, false, false, true, "https://home.example!C!id=7"));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(FullscreenWebview.class.getName(), started.getComponent().getClassName());

            // The activity is built from the recorded intent, so the title, the toolbar and
            // controls choices and the cookie all arrive through that intent.
            FullscreenWebview screen = Robolectric.buildActivity(FullscreenWebview.class, started).setup().get();
            assertEquals(m == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
            assertEquals("Full", ((TextView) screen.findViewById(R.id.webview_title)).getText().toString());
            assertEquals(View.GONE, screen.findViewById(R.id.toolbox).getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.controls).getVisibility());
            assertEquals("id=7", CookieManager.getInstance().getCookie(HOME));
            WebView webView = screen.findViewById(R.id.webview);
            assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());

            // Close returns to the game.
            ExitGuard.expectExit(() -> screen.findViewById(R.id.button_close_webview).performClick());
            // Closing destroys the web view and starts the game activity again before the process
            // ends.
            assertTrue(shadowOf(webView).wasDestroyCalled());
            assertEquals(UnityPlayerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void clearAllWebviewCookiesRemovesThem() {
        CookieManager.getInstance().setCookie(HOME, "id=5");
        Webview.ClearAllWebviewCookies(activity);
        // getCookie returns null once no cookie remains for the URL.
        assertNull(CookieManager.getInstance().getCookie(HOME));
    }
}
