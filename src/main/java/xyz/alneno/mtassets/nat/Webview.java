/*
 * Shows a web page in the app in one of two ways. Any mode other than 0 passes every option to a
 * separate fullscreen activity as intent extras. Mode 0 builds a reusable dialog on the UI thread,
 * sized to 90% of the screen, and fills a WebviewDataAndPreferences holder with the options and
 * the dialog's views. CreateAndPrepareWebviewOnActivityOrDialog then applies that holder,
 * registers navigation, progress and error callbacks, and loads the home URL. The URL that most
 * recently started loading is kept in shared static state, reused by the refresh and retry
 * buttons, and appended to a stats file each time it changes.
 */
package xyz.alneno.mtassets.nat;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;
import xyz.alneno.mtassets.nat.Activities.FullscreenWebview;

public class Webview
{
    /**
     * Takes the activity plus all options and picks a presentation from mode alone; the remaining
     * arguments are forwarded unchanged in both branches.
     */
    static public void OpenWebview(Activity activity, int mode, String homeUrl, final String title, boolean showToolbar, boolean hideRefreshBt, boolean showControls, boolean hideBackAndForwardBts, boolean hideHomeBt, String networkErrorMsg, String networkErrorBtMsg,  boolean enableCache, boolean enableJavaScript, boolean enableZoom, boolean enableMediaAutoPlay, String cookies)
    {
        // Only exactly 0 selects the dialog, so negative values also take this fullscreen branch.
        if (mode != 0)
        {
            Intent intent = new Intent(activity, FullscreenWebview.class);
            intent.putExtra("mode", mode);
            intent.putExtra("homeUrl", homeUrl);
            intent.putExtra("title", title);
            intent.putExtra("showToolbar", showToolbar);
            intent.putExtra("hideRefreshBt", hideRefreshBt);
            intent.putExtra("showControls", showControls);
            intent.putExtra("hideBackAndForwardBts", hideBackAndForwardBts);
            intent.putExtra("hideHomeBt", hideHomeBt);
            intent.putExtra("networkErrorMsg", networkErrorMsg);
            intent.putExtra("networkErrorBtMsg", networkErrorBtMsg);
            intent.putExtra("enableCache", enableCache);
            intent.putExtra("enableJavaScript", enableJavaScript);
            intent.putExtra("enableZoom", enableZoom);
            intent.putExtra("enableMediaAutoPlay", enableMediaAutoPlay);
            intent.putExtra("cookies", cookies);

            activity.startActivity(intent);
            // System.exit does not return, so the process ends right after the start request and
            // nothing after this call in the caller runs.
            System.exit(0);
        }
        else if (mode == 0)
        {
            // The dialog and its views are built inside this posted task. When the caller is not
            // on the UI thread, OpenWebview returns, and logs below, before the dialog exists.
            activity.runOnUiThread(() ->
            {
                // The Dialog is created once and kept in shared static state. Later calls reuse
                // it, still bound to the activity from the first call, and setContentView below
                // replaces its previous views each time.
                if (GLOBAL.Webview.webviewDialog == null)
                {
                    GLOBAL.Webview.webviewDialog = new Dialog(activity, R.style.NATDialogsDefaultTheme);
                    GLOBAL.Webview.webviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }

                GLOBAL.Webview.webviewDialog.setContentView(R.layout.webview_layout);

                // Example: a 1080 x 1920 pixel display gives 972.0 x 1728.0, and the int casts
                // below turn that into a 972 x 1728 window.
                double width = activity.getResources().getDisplayMetrics().widthPixels * 0.90;
                double height = activity.getResources().getDisplayMetrics().heightPixels * 0.90;
                GLOBAL.Webview.webviewDialog.getWindow().setLayout((int) width, (int) height);

                // The back key and taps outside cannot dismiss the dialog, so the close button
                // below is the only exit. That button also destroys the WebView and notifies the
                // bridge.
                GLOBAL.Webview.webviewDialog.setCancelable(false);

                // A new holder is made for each call. The listeners registered later capture it,
                // so they read the options of the call that built this dialog.
                WebviewDataAndPreferences dataAndPreferences = new WebviewDataAndPreferences();

                dataAndPreferences.activity = activity;

                dataAndPreferences.preferences.homeUrl = homeUrl;
                dataAndPreferences.preferences.title = title;
                dataAndPreferences.preferences.showToolbar = showToolbar;
                dataAndPreferences.preferences.hideRefreshBt = hideRefreshBt;
                dataAndPreferences.preferences.showControls = showControls;
                dataAndPreferences.preferences.hideBackAndForwardBts = hideBackAndForwardBts;
                dataAndPreferences.preferences.hideHomeBt = hideHomeBt;
                dataAndPreferences.preferences.networkErrorMsg = networkErrorMsg;
                dataAndPreferences.preferences.networkErrorBtMsg = networkErrorBtMsg;
                dataAndPreferences.preferences.enableCache = enableCache;
                dataAndPreferences.preferences.enableJavaScript = enableJavaScript;
                dataAndPreferences.preferences.enableZoom = enableZoom;
                dataAndPreferences.preferences.enableMediaAutoPlay = enableMediaAutoPlay;
                dataAndPreferences.preferences.cookies = cookies;

                // Each view comes from the layout just set. The code below calls methods on these
                // views without null checks, so each id used here must exist in that layout.
                dataAndPreferences.views.toolbar = GLOBAL.Webview.webviewDialog.findViewById(R.id.toolbox);
                dataAndPreferences.views.favicon = GLOBAL.Webview.webviewDialog.findViewById(R.id.webview_icon);
                dataAndPreferences.views.webviewTitle = GLOBAL.Webview.webviewDialog.findViewById(R.id.webview_title);
                dataAndPreferences.views.buttonRefresh = GLOBAL.Webview.webviewDialog.findViewById(R.id.button_refresh);
                dataAndPreferences.views.buttonClose = GLOBAL.Webview.webviewDialog.findViewById(R.id.button_close_webview);
                dataAndPreferences.views.loadingError = GLOBAL.Webview.webviewDialog.findViewById(R.id.loading_error);
                dataAndPreferences.views.loadingErrorMessage = GLOBAL.Webview.webviewDialog.findViewById(R.id.loading_error_msg);
                dataAndPreferences.views.loadingErrorButton = GLOBAL.Webview.webviewDialog.findViewById(R.id.loading_error_button);
                dataAndPreferences.views.webview = GLOBAL.Webview.webviewDialog.findViewById(R.id.webview);
                dataAndPreferences.views.loadingSpinner = GLOBAL.Webview.webviewDialog.findViewById(R.id.loading_spinner);
                dataAndPreferences.views.controls = GLOBAL.Webview.webviewDialog.findViewById(R.id.controls);
                dataAndPreferences.views.buttonBack = GLOBAL.Webview.webviewDialog.findViewById(R.id.button_back);
                dataAndPreferences.views.buttonForward = GLOBAL.Webview.webviewDialog.findViewById(R.id.button_forward);
                dataAndPreferences.views.buttonHome = GLOBAL.Webview.webviewDialog.findViewById(R.id.button_home);

                // This must come after the lookups above, because it reads every view from the
                // holder. It also starts loading homeUrl.
                CreateAndPrepareWebviewOnActivityOrDialog(dataAndPreferences);

                dataAndPreferences.views.buttonClose.setOnClickListener(view ->
                {
                    // The WebView is torn down before dismissal. Because setContentView inflates
                    // fresh views on the next call, the destroyed instance is not used again.
                    dataAndPreferences.views.webview.removeAllViews();
                    dataAndPreferences.views.webview.destroy();

                    GLOBAL.Webview.webviewDialog.dismiss();

                    // When a PopUp Webview is closed, the NAT Library informs Unity about it.
                    UnityPlayer.UnitySendMessage("NAT Data Bridge", "WebviewChromium_OnPopUpWebviewClose", "");
                });

                GLOBAL.Webview.webviewDialog.show();
            });

            // With a posted task this runs on the caller's thread, possibly before the dialog is
            // shown.
            Log.w("NATLibrary", "Opening a dialog with a Webview in Adaptative PopUp mode.");
        }
    }

    /**
     * Acts on the process-wide CookieManager, so it removes cookies for every site, including ones
     * set outside this class. A null callback means nothing reports when removal completes; flush
     * writes the cookie store to persistent storage.
     */
    public static void ClearAllWebviewCookies(Context context)
    {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * Applies the options to already-found views, wires all callbacks and buttons, then loads
     * homeUrl. The cookies and title strings must be non-null, because equals is called on them.
     * The refresh and retry buttons start out with the empty string as the current URL.
     */
    public static void CreateAndPrepareWebviewOnActivityOrDialog(WebviewDataAndPreferences dataAndPreferences)
    {
        // --------------------------------------------------------------------------------------------------------
        // PREPARING ALL THE VIEWS ACCORDINGLY TO THE PREFERENCES THAT THE DEVELOPER CHOSE.
        // --------------------------------------------------------------------------------------------------------
        GLOBAL.Webview.currentWebviewUrl = "";

        // The cookies string holds newline-separated lines of the form URL!C!cookie. For example,
        // the line U!C!id=7 calls setCookie(U, "id=7"). A line without the separator has no index
        // 1 and throws ArrayIndexOutOfBoundsException. Text after a second separator is ignored.
        if (!dataAndPreferences.preferences.cookies.equals(""))
        {
            String[] cookies = dataAndPreferences.preferences.cookies.split("\n");

            for (int i = 0; i < cookies.length; i++)
            {
                String[] cookieKeyAndValue = cookies[i].split("!C!");
                String cookieKey = cookieKeyAndValue[0];
                String cookieValue = cookieKeyAndValue[1];

                CookieManager.getInstance().setCookie(cookieKey, cookieValue);
            }
        }

        // A non-empty title stays fixed. An empty one is left for onPageFinished to fill with the
        // page's own title.
        if (!dataAndPreferences.preferences.title.equals(""))
        {
            dataAndPreferences.views.webviewTitle.setText(dataAndPreferences.preferences.title);
        }

        // Views are only ever hidden here, never made visible, so the shown state is whatever the
        // layout gives them.
        if (!dataAndPreferences.preferences.showToolbar)
        {
            dataAndPreferences.views.toolbar.setVisibility(View.GONE);
        }

        if (dataAndPreferences.preferences.hideRefreshBt)
        {
            dataAndPreferences.views.buttonRefresh.setVisibility(View.GONE);
        }

        if (!dataAndPreferences.preferences.showControls)
        {
            dataAndPreferences.views.controls.setVisibility(View.GONE);
        }

        if (dataAndPreferences.preferences.hideBackAndForwardBts)
        {
            dataAndPreferences.views.buttonBack.setVisibility(View.GONE);
            dataAndPreferences.views.buttonForward.setVisibility(View.GONE);
        }

        if (dataAndPreferences.preferences.hideHomeBt)
        {
            dataAndPreferences.views.buttonHome.setVisibility(View.GONE);
        }

        // The error panel texts are set even though the panel only appears after a main-frame host
        // lookup failure.
        dataAndPreferences.views.loadingErrorMessage.setText(dataAndPreferences.preferences.networkErrorMsg);
        dataAndPreferences.views.loadingErrorButton.setText(dataAndPreferences.preferences.networkErrorBtMsg);

        // --------------------------------------------------------------------------------------------------------
        // PREPARING THE WEBVIEW COMPONENT
        // --------------------------------------------------------------------------------------------------------
        dataAndPreferences.views.webview.setWebViewClient(new WebViewClient()
        {
            // Every navigation resets the bar to 0, shows it, and restores the WebView over the
            // error panel. This is what lets a successful retry replace the error screen.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                dataAndPreferences.views.loadingSpinner.setProgress(0);
                dataAndPreferences.views.loadingSpinner.setVisibility(View.VISIBLE);
                dataAndPreferences.views.webview.setVisibility(View.VISIBLE);
                dataAndPreferences.views.loadingError.setVisibility(View.GONE);

                // The comparison is only with the previous start. A refresh of the same URL writes
                // nothing, but visiting A, then B, then A again records A twice.
                if (!GLOBAL.Webview.currentWebviewUrl.equals(url)) // We only register in NAT's stats file, if it's the new url.
                {
                    // Create new FileWriter for .nat file stats generation of the Unity webview session.
                    File folder = new File(xyz.alneno.mtassets.nat.Files.GetInternalMemoryApplicationFilesFolderPath(dataAndPreferences.activity.getApplicationContext()) + "/NAT");
                    File stats = new File(folder, "webview.nat");

                    try
                    {
                        // Append mode keeps earlier entries, so the file accumulates URLs across
                        // sessions.
                        FileWriter fw = new FileWriter(stats, true);

                        // Append mode does not truncate the file, so a length of 0 means a new or
                        // empty file. Example: the first URL produces "AndroidWebview\nURL", and
                        // each later URL adds "\nURL".
                        if (stats.length() == 0) // If the file is empty we write in the first header, otherwise we don't because it has been already.
                        {
                            fw.append("AndroidWebview");
                        }

                        fw.append("\n" + url);

                        fw.flush();
                        fw.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                // This is updated even when unchanged. It holds the URL of the latest navigation
                // start, which the refresh and retry buttons reload.
                GLOBAL.Webview.currentWebviewUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // When the caller allowed the arrows, they are re-synced to the history after each
                // page. Otherwise they stay hidden from setup.
                if (!dataAndPreferences.preferences.hideBackAndForwardBts)
                {
                    if (dataAndPreferences.views.webview.canGoForward())
                    {
                        dataAndPreferences.views.buttonForward.setVisibility(View.VISIBLE);
                    }

                    if (!dataAndPreferences.views.webview.canGoForward())
                    {
                        dataAndPreferences.views.buttonForward.setVisibility(View.GONE);
                    }

                    if (dataAndPreferences.views.webview.canGoBack())
                    {
                        dataAndPreferences.views.buttonBack.setVisibility(View.VISIBLE);
                    }

                    if (!dataAndPreferences.views.webview.canGoBack())
                    {
                        dataAndPreferences.views.buttonBack.setVisibility(View.GONE);
                    }
                }

                // With no fixed title, the page title replaces the header text after each load.
                if (dataAndPreferences.preferences.title.equals(""))
                {
                    dataAndPreferences.views.webviewTitle.setText(view.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                // Only a host lookup failure of the page itself swaps the page for the error panel.
                // Other load errors, and failed subresources, leave the WebView visible.
                if (request.isForMainFrame() && error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP)
                {
                    dataAndPreferences.views.webview.setVisibility(View.GONE);
                    dataAndPreferences.views.loadingError.setVisibility(View.VISIBLE);
                }
            }
        });

        dataAndPreferences.views.webview.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // Each report animates the bar from its current value to newProgress over 500 ms.
                // Reports can arrive while a previous animation is still running.
                super.onProgressChanged(view, newProgress);

                // Creating animation for updating the loading spinner progress
                ObjectAnimator spinnerAnimation = ObjectAnimator.ofInt(dataAndPreferences.views.loadingSpinner, "progress", newProgress);
                spinnerAnimation.addUpdateListener(animation ->
                {
                    // The bar hides as soon as any animated frame reaches 99, so it disappears
                    // without waiting for 100. Example: a report of 100 hides it partway through
                    // the animation, while a report of 98 alone never hides it.
                    if (dataAndPreferences.views.loadingSpinner.getProgress() >= 99)
                    {
                        dataAndPreferences.views.loadingSpinner.setVisibility(View.GONE);
                    }
                });

                spinnerAnimation.setDuration(500);
                spinnerAnimation.start();
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon)
            {
                super.onReceivedIcon(view, icon);

                // Replaces the header icon with the page's favicon whenever the WebView reports
                // one.
                dataAndPreferences.views.favicon.setImageBitmap(icon);
            }
        });

        // Hardware accelerated rendering for the webview.
        dataAndPreferences.views.webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Enabling/disabling CACHE
        if (!dataAndPreferences.preferences.enableCache)
        {
            // This branch and the next are exclusive. Without cache, every load goes to the
            // network; with cache, the default mode uses cached responses when they are valid.
            dataAndPreferences.views.webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        if (dataAndPreferences.preferences.enableCache)
        {
            dataAndPreferences.views.webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        // Preparing settings
        dataAndPreferences.views.webview.getSettings().setJavaScriptEnabled(dataAndPreferences.preferences.enableJavaScript);
        // DOM storage is always on, whatever the options say.
        dataAndPreferences.views.webview.getSettings().setDomStorageEnabled(true);
        // Pinch zoom follows the option, while the on-screen zoom buttons are always hidden.
        dataAndPreferences.views.webview.getSettings().setBuiltInZoomControls(dataAndPreferences.preferences.enableZoom);
        dataAndPreferences.views.webview.getSettings().setDisplayZoomControls(false);
        // Together with the wide viewport, pages lay out at their declared width and start zoomed
        // out to fit the view.
        dataAndPreferences.views.webview.getSettings().setLoadWithOverviewMode(true);
        dataAndPreferences.views.webview.getSettings().setUseWideViewPort(true);

        if (!dataAndPreferences.preferences.enableMediaAutoPlay)
        {
            // Exactly one of this branch and the next runs. Here, playback needs a user tap, so
            // media does not start on its own.
            dataAndPreferences.views.webview.getSettings().setMediaPlaybackRequiresUserGesture(true);
        }

        if (dataAndPreferences.preferences.enableMediaAutoPlay)
        {
            dataAndPreferences.views.webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Turns off the overscroll glow and stretch at the content edges.
        dataAndPreferences.views.webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // --------------------------------------------------------------------------------------------------------
        // PREPARING THE BUTTONS BEHAVIOR
        // --------------------------------------------------------------------------------------------------------
        dataAndPreferences.views.buttonRefresh.setOnClickListener(view ->
        {
            // Reloads the most recently started URL rather than homeUrl. Until the first page
            // starts, this is the empty string.
            dataAndPreferences.views.webview.loadUrl(GLOBAL.Webview.currentWebviewUrl);
        });

        dataAndPreferences.views.buttonBack.setOnClickListener(view ->
        {
            // The check keeps a tap with no history from doing anything.
            if (dataAndPreferences.views.webview.canGoBack()) dataAndPreferences.views.webview.goBack();
        });

        dataAndPreferences.views.buttonForward.setOnClickListener(view ->
        {
            if (dataAndPreferences.views.webview.canGoForward()) dataAndPreferences.views.webview.goForward();
        });

        dataAndPreferences.views.buttonHome.setOnClickListener(view ->
        {
            // Always returns to the URL given at open time, whatever was visited since.
            dataAndPreferences.views.webview.loadUrl(dataAndPreferences.preferences.homeUrl);
        });

        dataAndPreferences.views.loadingErrorButton.setOnClickListener(view ->
        {
            // Retry reloads the same URL as refresh, namely the one whose lookup failed, since
            // onPageStarted stored it before the error arrived.
            dataAndPreferences.views.webview.loadUrl(GLOBAL.Webview.currentWebviewUrl);
        });

        // --------------------------------------------------------------------------------------------------------
        // LOAD THE HOME PAGE.
        // --------------------------------------------------------------------------------------------------------
        dataAndPreferences.views.webview.loadUrl(dataAndPreferences.preferences.homeUrl);
    }

    /**
     * Carries one webview's options and view references from the caller into
     * CreateAndPrepareWebviewOnActivityOrDialog and into the listeners it registers, which read
     * them long after setup returns.
     */
    public static class WebviewDataAndPreferences
    {
        /**
         * The application context taken from this activity locates the stats folder.
         */
        public Activity activity = null;

        public Preferences preferences = new Preferences();

        /**
         * Inner, non-static class, so each instance belongs to the holder that creates it. The
         * defaults leave every flag off and every string empty.
         */
        public class Preferences
        {
            public String homeUrl = "";
            public String title = "";
            public boolean showToolbar = false;
            public boolean hideRefreshBt = false;
            public boolean showControls = false;
            public boolean hideBackAndForwardBts = false;
            public boolean hideHomeBt = false;
            public String networkErrorMsg = "";
            public String networkErrorBtMsg = "";
            public boolean enableCache = false;
            public boolean enableJavaScript = false;
            public boolean enableZoom = false;
            public boolean enableMediaAutoPlay = false;
            /**
             * Newline-separated URL!C!cookie lines. The empty default skips cookie setup.
             */
            public String cookies = "";
        }

        public Views views = new Views();

        /**
         * References are filled by OpenWebview from the dialog layout. Every field starts null
         * until then.
         */
        public class Views
        {
            // User Interface Views
            public LinearLayout toolbar;
            public ImageView favicon;
            public TextView webviewTitle;
            public ImageView buttonRefresh;
            public ImageView buttonClose;
            public LinearLayout loadingError;
            public TextView loadingErrorMessage;
            public Button loadingErrorButton;
            public WebView webview;
            public ProgressBar loadingSpinner;
            public LinearLayout controls;
            public ImageView buttonBack;
            public ImageView buttonForward;
            public ImageView buttonHome;
        }
    }
}
