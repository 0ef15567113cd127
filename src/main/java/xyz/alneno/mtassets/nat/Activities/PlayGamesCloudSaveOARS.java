package xyz.alneno.mtassets.nat.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;
import xyz.alneno.mtassets.nat.Files;
import xyz.alneno.mtassets.nat.Notifications;
import xyz.alneno.mtassets.nat.PlayGames;
import xyz.alneno.mtassets.nat.R;

/**
 * Signs in to Play Games, shows the snapshot selection UI and reports the choice to the C# side
 * through an appended result file, then finishes. Back is blocked, so the activity ends only
 * through WriteActivityResultToResultFileAndFinishTheActivity.
 */
public class PlayGamesCloudSaveOARS extends UnityPlayerActivity
{


    // Global class-wide variable to keep track the status of the request.
    private int cloudSaveResultStatus = -1;
    /**
     * Stays "none" unless a snapshot is picked or a new one is requested, and is written as is for
     * statuses 0 and 1. The status -1 is never written, because every path sets a value from 0 to
     * 3 first.
     */
    private String fileNameToLoadOrCreate = "none";



    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        //-------- Initialize this 'activity' and the 'GLOBAL' class for use next.
        //
        // Set the layout of this activity.
        setContentView(R.layout.play_games_cloud_save_oars_layout);
        // Initialize this applications class-wide variables. Call each time you create a new activity.
        GLOBAL.InitializeThisLib(getApplicationContext());
        // Obtain the activity creator parameters and assign it to the variable 'data'.
        final Bundle data = getIntent().getExtras();
        // Assign the screen orientation for this standard activity depending on the requested mode.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        if(data.getInt("mode") == 0) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); }
        if(data.getInt("mode") == 1) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        // Make this activity continue at fullscreen no matter what (immersive sticky fullscreen UI flags).
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        //
        //--------



        // Wait 3.0s and call the initialization and auth process.
        final Handler mainInitializingDelay = new Handler();
        // Sign-in starts 3000 ms after creation. The extras are final so the runnable can read
        // them.
        mainInitializingDelay.postDelayed(new Runnable()
        {
            // Start the sign in and the cloud save UI.
            public void run() { Start(data.getString("cloudSaveUiTitle"), data.getBoolean("allowCreate"), data.getBoolean("allowDelete")); }

        }, 3000);  // Runs after 3.0s of pause.



    }



    // Avoid the previous activity to come back until this activity is closed.
    @Override
    public void onBackPressed() { Notifications.ShowToast(getApplicationContext(), "Please, finish or cancel the task you are doing now to go back!", true); }



    public void Start(final String cloudSaveUiTitle, final boolean allowCreate, final boolean allowDelete)
    {


        //--------- Initialize Google Play Games and sign in.
        //
        Log.w("NATLibrary", "Initializing NAT Play Games!");
        // The SDK is initialized and its flag set before DoManualSignIn runs.
        PlayGamesSdk.initialize(this);
        xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.PlayGames.isPlayGamesSdkInitialized = true;
        PlayGames.DoManualSignIn(this);
        //
        //--------



        // Wait for the user to make a sign in.
        final Handler checkIfLoggedHandler = new Handler();
        // The first check runs at once. While isUserSignedIn is false the runnable posts itself
        // again every 1000 ms until the sign-in ends, so the UI opens only after sign-in.
        checkIfLoggedHandler.post(new Runnable()
        {
            // Check if the user is already signed in. If so, show the cloud save UI, if not, check again 1.0s later.
            public void run()
            {



                //-------- Now show the basic UI.
                //
                // Play games given to us users the opportunity to call to a official Google Play Games Cloud Save UI.
                if(xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.PlayGames.isUserSignedIn)
                {

                    // The last argument is the maxSnapshots value of getSelectSnapshotIntent, so
                    // at most ten saves are listed.
                    com.google.android.gms.games.PlayGames.getSnapshotsClient(PlayGamesCloudSaveOARS.this).getSelectSnapshotIntent(cloudSaveUiTitle, allowCreate, allowDelete, 10).addOnSuccessListener(new OnSuccessListener<Intent>()
                    {
                        // 9009 is this request's code; onActivityResult does not compare it.
                        @Override
                        public void onSuccess(Intent intent) { startActivityForResult(intent, 9009); }


                    }).addOnFailureListener(new OnFailureListener()
                    {
                        @Override
                        public void onFailure(Exception e)
                        {


                            //-------- Tell the C# part that we finished this operation and that something went wrong here.
                            //
                            cloudSaveResultStatus = 0;
                            // A failure to build the selection intent is reported as status 0.
                            WriteActivityResultToResultFileAndFinishTheActivity(PlayGamesCloudSaveOARS.this, getApplicationContext());
                            //
                            //--------



                        }


                    });


                    // Remove the 'checkIfLoggedHandler' on-fly handler because it is no longer needed at this point.
                    checkIfLoggedHandler.removeCallbacks(this);


                }
                //
                //--------



                //-------- If user is not still logged in, then execute this very same piece of code after 1.0s.
                if(!xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.PlayGames.isUserSignedIn)
                {
                    // A sign-in that ended without the user signing in (e.g. the prompt was
                    // cancelled) ends the wait with the failure result.
                    Task<AuthenticationResult> signIn = xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.PlayGames.manualSignIn;
                    if(signIn != null && signIn.isComplete() && !(signIn.isSuccessful() && signIn.getResult().isAuthenticated())) { cloudSaveResultStatus = 0; WriteActivityResultToResultFileAndFinishTheActivity(PlayGamesCloudSaveOARS.this, getApplicationContext()); return; }
                    checkIfLoggedHandler.postDelayed(this,1000);
                }
                //
                //--------



            }

        });   // Check if the user has already signed in or not.



    }   // ---- Sign in and show the Google Play Games Cloud Save selection UI.



    // Receives the choice made in the Google Play Games Cloud Save UI.
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {



        //-------- Evaluate the returned data.
        //
        // If no data was returned, the user has cancelled the operation.
        if (data == null) { cloudSaveResultStatus = 1; WriteActivityResultToResultFileAndFinishTheActivity(PlayGamesCloudSaveOARS.this, getApplicationContext()); return; }
        //
        //--------



        //-------- Check if an existing save or a new save was chosen.
        //
        if (data.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA"))
        {

            // When the user really wants to load a file.
            fileNameToLoadOrCreate = ((SnapshotMetadata) data.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA")).getUniqueName();
            // Status 2 carries the snapshot's unique name so the C# side can open it.
            cloudSaveResultStatus = 2;
            WriteActivityResultToResultFileAndFinishTheActivity(PlayGamesCloudSaveOARS.this, getApplicationContext());
            return;


        }
        // Metadata is checked first, so a result holding both extras counts as a load.
        if (data.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW"))
        {

            // When the user really wants to create a new file.
            fileNameToLoadOrCreate = "save-" + System.currentTimeMillis() + ".pgs";
            // The name comes from the current millis, e.g. "save-" + 1234 + ".pgs" gives
            // "save-1234.pgs".
            cloudSaveResultStatus = 3;
            WriteActivityResultToResultFileAndFinishTheActivity(PlayGamesCloudSaveOARS.this, getApplicationContext());
            return;


        }
        // Else, no save was chosen.
        cloudSaveResultStatus = 1;
        // Data that holds neither extra is treated like a cancel.
        WriteActivityResultToResultFileAndFinishTheActivity(PlayGamesCloudSaveOARS.this, getApplicationContext());
        //
        //--------



    }   //...Activity result of the Google Play Cloud Services Cloud Save snapshot UI Activity.



    // To write the activity result of a cloud save process, it is needed to be some way of telling the C# code that the answer already is inside a file.
    public void WriteActivityResultToResultFileAndFinishTheActivity(Activity callerActivity, Context ApplicationContext)
    {


        //-------- First build the result with the status and the file name.
        //
        String result = cloudSaveResultStatus + "\u20a2";        // 0 = Error. 1 = no file chosen. 2 = existing file chosen. 3 = new file to create.
        // Line format is the status, the separator character, then the name, e.g. 3, separator,
        // "save-1234.pgs".
        result += fileNameToLoadOrCreate;
        //
        //...and then write it all into this file.
        File resultFile = new File(Files.GetAbsolutePathForDesiredScope(getApplicationContext(), 0) + "/NAT/cloudSaveOperationResult.nat");
        //
        // Activity Result Writer, closed when the block ends, even when a write has thrown.
        try (FileWriter arw = new FileWriter(resultFile, true))
        {
            // Append the result to "cloudSaveOperationResult.nat" each time this activity finishes our operation.
            // Append mode keeps earlier results, so the newest result is always the last line.
            // FileWriter buffers, so the length check still sees 0 for a new file and writes the
            // header once, as the first line.
            // Tell the C# part that now this is a OARS (On-Activity Result System) file, by placing this specific "hash signal" inside that we are going to know if the file is actualized or not.
            if(resultFile.length() == 0) { arw.append("OARSactivityResult"); }
            // Append the current data in a new line:
            arw.append("\n");
            arw.append(result); // Append is just an easy way to ade new strings one after the other.
            // If any write throws, the exception is only printed and the activity still finishes
            // below.
            arw.flush();

        } catch (IOException e) { e.printStackTrace(); }
        //
        //...and then tell android to finish this activity.
        callerActivity.finish();


        //
        //--------



    }


}
