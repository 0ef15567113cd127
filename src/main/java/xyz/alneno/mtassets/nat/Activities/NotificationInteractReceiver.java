/*
 * Activity opened from a notification action that records the chosen action and hands control back
 * to the Unity activity. It overwrites NAT/notify.nat in the app's files folder with the "action"
 * extra, then cancels the notification by its "notificationId" extra. After 1.5 seconds it starts
 * UnityPlayerActivity and ends the process.
 */
package xyz.alneno.mtassets.nat.Activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;
import xyz.alneno.mtassets.nat.Files;
import xyz.alneno.mtassets.nat.R;

public class NotificationInteractReceiver extends UnityPlayerActivity {

    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_interact_receiver_layout);
        GLOBAL.InitializeThisLib(getApplicationContext());
        Bundle data = getIntent().getExtras();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        File natFolder = new File(Files.GetInternalMemoryApplicationFilesFolderPath(getApplicationContext()) + "/NAT");
        File file = new File(natFolder, "notify.nat");
        try {
            // The false flag truncates the file, so only the latest action is kept. A missing
            // "action" extra reaches append as null, which writes the text "null".
            FileWriter fileWriter = new FileWriter(file, false);
            fileWriter.append(data.getString("action"));
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) { e.printStackTrace(); }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(data.getInt("notificationId"));
        // System.exit ends the whole process right after the restart request, dropping all static
        // state, GLOBAL included.
        new Handler().postDelayed(new Runnable() { @Override public void run() { startActivity(new Intent(NotificationInteractReceiver.this, UnityPlayerActivity.class)); System.exit(0); } }, 1500);
    }

}
