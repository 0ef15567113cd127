package xyz.alneno.mtassets.nat.Activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.FriendsResolutionRequiredException;
import com.google.android.gms.games.PlayGamesSdk;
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
 * Signs in to Play Games, asks for friends list access and reports the outcome to the C# side
 * through an appended result file, then finishes. Back is blocked, so the activity ends only
 * through WriteActivityResultToResultFileAndFinishTheActivity.
 */
public class PlayGamesFriendsAccOARS extends UnityPlayerActivity
{



    // Global class-wide variable to keep track the status of the request.
    private int friendListAccessRequestResult = -1;


    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);



        //-------- Initialize this 'activity' and the 'GLOBAL' class for use next.
        //
        // Set the layout of this activity.
        setContentView(R.layout.play_games_friend_list_access_oars_layout);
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



        // Wait 3.0s and call the initialization and auth process.
        final Handler mainInitializingDelay = new Handler();
        // Sign-in starts 3000 ms after creation.
        mainInitializingDelay.postDelayed(new Runnable()
        {
            // Start the sign in and the friends list access request.
            public void run() { Start(); }

        }, 3000);  // Runs after 3.0s of pause.



    }



    // Avoid the previous activity to come back until this activity is closed.
    @Override
    public void onBackPressed() { Notifications.ShowToast(getApplicationContext(), "Please, finish or cancel the task you are doing now to go back!", true); }



    public void Start()
    {


        //--------- Initialize Google Play Games and sign in.
        //
        Log.w("NATLibrary", "Initializing NAT Play Games!");
        PlayGamesSdk.initialize(this);
        xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.PlayGames.isPlayGamesSdkInitialized = true;
        // The SDK is initialized and its flag set before DoManualSignIn runs.
        PlayGames.DoManualSignIn(this);
        //
        //--------



        // Wait for the user to make a sign in.
        final Handler checkIfLoggedHandler = new Handler();
        // The first check runs at once, then again every 1000 ms until isUserSignedIn is true or
        // the sign-in ends without it.
        checkIfLoggedHandler.post(new Runnable()
        {
            // Check if the user is already signed in. If so, request the friends list access, if not, check again 1.0s later.
            public void run()
            {


                // Try to load the friends list, asking for access if needed.
                if(xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL.PlayGames.isUserSignedIn)
                {

                    // loadFriends(1, false) asks for a page size of 1 without forcing a reload.
                    // Only whether the call succeeds matters, so one entry is enough.
                    com.google.android.gms.games.PlayGames.getPlayersClient(PlayGamesFriendsAccOARS.this).loadFriends(1, false).addOnSuccessListener((friendsResponse) -> {


                        // If the operation has been ok.
                        friendListAccessRequestResult = 1;
                        // Status 1 is written at once when access was already granted, with no
                        // consent UI.
                        WriteActivityResultToResultFileAndFinishTheActivity(PlayGamesFriendsAccOARS.this, getApplicationContext());


                    }).addOnFailureListener((e) -> {

                        // Only this exception carries a resolution. Its intent opens the consent
                        // UI, and the answer arrives in onActivityResult under request code 12336.
                        if (e instanceof FriendsResolutionRequiredException)
                        {

                            // To display Google UI and gain friend list access. This is still not a definitive positive response...
                            PendingIntent pendingIntent = ((FriendsResolutionRequiredException) e).getResolution();
                            try {
                                //noinspection deprecation
                                startIntentSenderForResult(pendingIntent.getIntentSender(), 12336, null, 0, 0, 0, null);
                            } catch (IntentSender.SendIntentException ex) { ex.printStackTrace(); }


                        }
                        // Any other failure (e.g. a network error) is written as no access.
                        else
                        {
                            friendListAccessRequestResult = 2;
                            WriteActivityResultToResultFileAndFinishTheActivity(PlayGamesFriendsAccOARS.this, getApplicationContext());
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
                    if(signIn != null && signIn.isComplete() && !(signIn.isSuccessful() && signIn.getResult().isAuthenticated())) { friendListAccessRequestResult = 2; WriteActivityResultToResultFileAndFinishTheActivity(PlayGamesFriendsAccOARS.this, getApplicationContext()); return; }
                    checkIfLoggedHandler.postDelayed(this,1000);
                }
                //
                //--------



            }

        });   // Check if the user has already signed in or not.



    }   // ---- Sign in and request access to the friends list.



    // This function will be executed as a callback of a previous attempt to get a friend accepted by the user.
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {



        //-------- Load the friends list again to know if the access was granted.
        //
        com.google.android.gms.games.PlayGames.getPlayersClient(PlayGamesFriendsAccOARS.this).loadFriends(1, false).addOnSuccessListener((friendsResponse) -> {


            // Access granted.
            friendListAccessRequestResult = 1;
            // The reload decides the outcome, not resultCode or requestCode: success after the
            // consent UI writes 1, any failure writes 2.
            WriteActivityResultToResultFileAndFinishTheActivity(PlayGamesFriendsAccOARS.this, getApplicationContext());


        }).addOnFailureListener((e) -> {


            // Access still not granted.
            friendListAccessRequestResult = 2;
            WriteActivityResultToResultFileAndFinishTheActivity(PlayGamesFriendsAccOARS.this, getApplicationContext());


        });
        //
        //--------



    }   //...Activity result of the Google Play Games friends list access UI.



    // To write the activity result of a friends access request, it is needed to be some way of telling the C# code that the answer already is inside a file.
    public void WriteActivityResultToResultFileAndFinishTheActivity(Activity callerActivity, Context ApplicationContext)
    {



        //-------- First build the result.
        //
        String result = "" + friendListAccessRequestResult;     // 1 = access granted. Any other number is a failed result.
        //
        //...and then write it all into this file.
        File resultFile = new File(Files.GetAbsolutePathForDesiredScope(getApplicationContext(), 0) + "/NAT/friendsAccessOperationResult.nat");
        //
        // Activity Result Writer, closed when the block ends, even when a write has thrown.
        try (FileWriter arw = new FileWriter(resultFile, true))
        {
            // Append the result to "friendsAccessOperationResult.nat" each time this activity finishes our operation.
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



    }


}
