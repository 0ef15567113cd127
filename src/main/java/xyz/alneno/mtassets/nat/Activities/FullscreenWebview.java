/*
 * Full-screen activity that shows a web view configured entirely from intent extras. onCreate sets
 * the orientation from "mode", where 1 is landscape and 2 is portrait, unlike the file picker's 0
 * and 1. It then copies every preference extra and every layout view into one
 * WebviewDataAndPreferences object, together with this activity. That object goes to
 * Webview.CreateAndPrepareWebviewOnActivityOrDialog, which builds the page. The close button tears
 * down the web view, starts UnityPlayerActivity and ends the process.
 */
package xyz.alneno.mtassets.nat.Activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.unity3d.player.UnityPlayerActivity;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;
import xyz.alneno.mtassets.nat.R;
import xyz.alneno.mtassets.nat.Webview;

public class FullscreenWebview extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        GLOBAL.InitializeThisLib(getApplicationContext());
        Bundle data = getIntent().getExtras();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        if (data.getInt("mode") == 1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (data.getInt("mode") == 2) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // Every field is filled before the create call below reads them. The views are found only
        // after setContentView has inflated the layout they come from.
        Webview.WebviewDataAndPreferences wvDataAndPref = new Webview.WebviewDataAndPreferences();
            wvDataAndPref.activity = this;
            // A missing string extra gives null and a missing boolean extra gives false, so those
            // are the values the web view code receives.
            wvDataAndPref.preferences.homeUrl = data.getString("homeUrl");
            wvDataAndPref.preferences.title = data.getString("title");
            wvDataAndPref.preferences.showToolbar = data.getBoolean("showToolbar");
            wvDataAndPref.preferences.hideRefreshBt = data.getBoolean("hideRefreshBt");
            wvDataAndPref.preferences.showControls = data.getBoolean("showControls");
            wvDataAndPref.preferences.hideBackAndForwardBts = data.getBoolean("hideBackAndForwardBts");
            wvDataAndPref.preferences.hideHomeBt = data.getBoolean("hideHomeBt");
            wvDataAndPref.preferences.networkErrorMsg = data.getString("networkErrorMsg");
            wvDataAndPref.preferences.networkErrorBtMsg = data.getString("networkErrorBtMsg");
            wvDataAndPref.preferences.enableCache = data.getBoolean("enableCache");
            wvDataAndPref.preferences.enableJavaScript = data.getBoolean("enableJavaScript");
            wvDataAndPref.preferences.enableZoom = data.getBoolean("enableZoom");
            wvDataAndPref.preferences.enableMediaAutoPlay = data.getBoolean("enableMediaAutoPlay");
            wvDataAndPref.preferences.cookies = data.getString("cookies");
            wvDataAndPref.views.toolbar = findViewById(R.id.toolbox);
            wvDataAndPref.views.favicon = findViewById(R.id.webview_icon);
            wvDataAndPref.views.webviewTitle = findViewById(R.id.webview_title);
            wvDataAndPref.views.buttonRefresh = findViewById(R.id.button_refresh);
            wvDataAndPref.views.buttonClose = findViewById(R.id.button_close_webview);
            wvDataAndPref.views.loadingError = findViewById(R.id.loading_error);
            wvDataAndPref.views.loadingErrorMessage = findViewById(R.id.loading_error_msg);
            wvDataAndPref.views.loadingErrorButton = findViewById(R.id.loading_error_button);
            wvDataAndPref.views.webview = findViewById(R.id.webview);
            wvDataAndPref.views.loadingSpinner = findViewById(R.id.loading_spinner);
            wvDataAndPref.views.controls = findViewById(R.id.controls);
            wvDataAndPref.views.buttonBack = findViewById(R.id.button_back);
            wvDataAndPref.views.buttonForward = findViewById(R.id.button_forward);
            wvDataAndPref.views.buttonHome = findViewById(R.id.button_home);
        Webview.CreateAndPrepareWebviewOnActivityOrDialog(wvDataAndPref);
        // The close listener is attached after the web view has been prepared.
        wvDataAndPref.views.buttonClose.setOnClickListener((v) -> {
            // Child views are removed before destroy, and the web view is not used again after it.
            wvDataAndPref.views.webview.removeAllViews();
            wvDataAndPref.views.webview.destroy();
            startActivity(new Intent(this, UnityPlayerActivity.class));
            // System.exit ends the whole process just after the start request, so every static
            // field in GLOBAL and elsewhere is lost.
            System.exit(0);
        });
    }

}
