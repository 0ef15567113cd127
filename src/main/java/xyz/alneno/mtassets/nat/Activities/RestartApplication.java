package xyz.alneno.mtassets.nat.Activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;
import xyz.alneno.mtassets.nat.R;

/**
 * Shows restartingMessage, then after 3000 ms starts the app's own launch intent and ends the
 * process.
 */
public class RestartApplication extends UnityPlayerActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        //-------- Initialize this 'activity' and the 'GLOBAL' class for use next.
        //
        // Set the layout of this activity.
        setContentView(R.layout.restart_application_layout);
        // Initialize this applications class-wide variables. Call each time you create a new activity.
        GLOBAL.InitializeThisLib(getApplicationContext());
        // Obtain the activity creator parameters and assign it to the variable 'data'.
        final Bundle data = getIntent().getExtras();
        // Assign the screen orientation for this standard activity depending on the requested mode.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // A missing "mode" reads as 0 and gives landscape. Any other value keeps the non-sensor
        // orientation.
        if(data.getInt("mode") == 0) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); }
        if(data.getInt("mode") == 1) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        // Make this activity continue at fullscreen no matter what (immersive sticky fullscreen UI flags).
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        //
        //--------



        //-------- Set the restart message to the interface.
        //
        ((TextView) findViewById(R.id.restartMessage)).setText(data.getString("restartingMessage"));
        //
        //--------



        // Create a handler to restart the application.
        final Handler restartHandler = new Handler();
        // The delay leaves the message on screen before the process ends.
        restartHandler.postDelayed(new Runnable()
        {
            // Restart the application after 3.0s.
            public void run()
            {


                //-------- Restart the application now.
                //
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                // This must run before System.exit, because once the process ends nothing else in
                // this runnable runs.
                startActivity(intent);
                //
                //--------



                //-------- Finish this activity.
                //
                System.exit(0);     // Kill the process so that the application starts again from the launch intent.
                //
                //--------



            }

        }, 3000L);  // Runs after 3.0s of pause.




    }
}
