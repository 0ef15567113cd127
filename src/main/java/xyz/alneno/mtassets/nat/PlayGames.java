package xyz.alneno.mtassets.nat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;
import xyz.alneno.mtassets.nat.Activities.PlayGamesCloudSaveOARS;
import xyz.alneno.mtassets.nat.Activities.PlayGamesFriendsAccOARS;

/*
 * NAT PLAY GAMES
 * Partial native Android implementations related to the Google Play Games Services
 * SDK.
 *
 */

public class PlayGames
{

    // Initializes the Play Games SDK and then checks if the user is signed in, reporting the result to Unity
    public static void InitializeGooglePlayGamesSdk(Activity activity, Context context)
    {
        // An App ID of "0" counts as not configured, and so does missing Play Services. In either
        // case nothing is initialized and every other call in this class only logs a warning.
        if(Utils.isGooglePlayServicesAvailable(activity) && !context.getResources().getString(R.string.app_id).equals("0"))
        {
            // We create the "GPGS" folder here before Play Games initializes.
                File folder = new File(Files.GetInternalMemoryApplicationFilesFolderPath(context) + "/NAT/GPGS");
                if (!folder.isDirectory())
                {
                    folder.mkdirs();
                }

            Log.w("NATLibrary", "Initializing NAT Play Games!");
            PlayGamesSdk.initialize(activity);
            // The flag is set before the sign-in check. Every public operation here tests it
            // together with isUserSignedIn.
            GLOBAL.PlayGames.isPlayGamesSdkInitialized = true;

            CheckIfUserIsSignedInAndReturnResponse(activity);
        }
        else
        {
            Log.w("NATLibrary", "Unable to initialize NAT Play Games. It appears that this device does not support Google Play Services or an App ID was not provided in NAT preferences.");
        }
    }

    // Returns if the user is signed in to Google Play Games or not
    public static boolean isSignedIn()
    {
        // This returns the cached flag, which only CheckIfUserIsSignedInAndReturnResponse updates.
        // It is false until that check completes.
        return GLOBAL.PlayGames.isUserSignedIn;
    }

    // Allows the manual login of the current user to Google Play Games Services
    public static void DoManualSignIn(Activity activity)
    {
        if(GLOBAL.PlayGames.isPlayGamesSdkInitialized && !GLOBAL.PlayGames.isUserSignedIn)
        {
            Log.w("NATLibrary", "Trying to make manual sign in on Google Play Games...");
            // The check runs once the sign-in task has completed.
            GLOBAL.PlayGames.manualSignIn = com.google.android.gms.games.PlayGames.getGamesSignInClient(activity).signIn().addOnCompleteListener(task -> CheckIfUserIsSignedInAndReturnResponse(activity));
        }
        else
        {
            Log.w("NATLibrary", "It was not possible to make a manual sign in on Play Games because NAT Play Games has not yet been initialized or the user was already signed in!");
        }
    }

    // Allows Unity to start the "Achievements" UI
    public static void ShowAllAchievements(Activity activity)
    {
        if(GLOBAL.PlayGames.isPlayGamesSdkInitialized && GLOBAL.PlayGames.isUserSignedIn)
        {
            // Only success is handled. If no intent is returned, no UI opens and nothing is logged
            // or sent to Unity.
            com.google.android.gms.games.PlayGames.getAchievementsClient(activity)
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, 7005);
                        }
                    });
        }
        else
        {
            Log.w("NATLibrary", "It was not possible to perform the operation. It seems that Nat Google Play Games has not been initialized or the user is not signed in!");
        }
    }

    // Reveal a Google Play Games achievement using the achievement identifier as the parameter
    public static void RevealAchievement(Activity activity, String achievementToReveal)
    {
        if(GLOBAL.PlayGames.isPlayGamesSdkInitialized && GLOBAL.PlayGames.isUserSignedIn)
        {
            com.google.android.gms.games.PlayGames.getAchievementsClient(activity)
                    .reveal(achievementToReveal);
        }
        else
        {
            Log.w("NATLibrary", "It was not possible to perform the operation. It seems that Nat Google Play Games has not been initialized or the user is not signed in!");
        }
    }

    // Unlock a Google Play Games achievement using the achievement identifier as the parameter
    public static void UnlockAchievement(Activity activity, String achievementToUnlock)
    {
        if(GLOBAL.PlayGames.isPlayGamesSdkInitialized && GLOBAL.PlayGames.isUserSignedIn)
        {
            com.google.android.gms.games.PlayGames.getAchievementsClient(activity)
                    .unlock(achievementToUnlock);
        }
        else
        {
            Log.w("NATLibrary", "It was not possible to perform the operation. It seems that Nat Google Play Games has not been initialized or the user is not signed in!");
        }
    }

    // Increments a stepped Google Play Games achievement using the achievement identifier as the first parameter and increment the second parameter
    public static void IncrementAchievement(Activity activity, String achievementToIncrement, int stepsToIncrement)
    {
        if(GLOBAL.PlayGames.isPlayGamesSdkInitialized && GLOBAL.PlayGames.isUserSignedIn)
        {
            com.google.android.gms.games.PlayGames.getAchievementsClient(activity)
                    .increment(achievementToIncrement, stepsToIncrement);
        }
        else
        {
            Log.w("NATLibrary", "It was not possible to perform the operation. It seems that Nat Google Play Games has not been initialized or the user is not signed in!");
        }
    }

    // Loads the data of an event at the request of unity
    public static void LoadEventData(Activity activity, String eventToLoad, boolean forceReload)
    {
        if(GLOBAL.PlayGames.isPlayGamesSdkInitialized && GLOBAL.PlayGames.isUserSignedIn)
        {
            Log.w("NATLibrary", "Loading NAT Play Games event data...");
            // When forceReload is true, the data is fetched from the server instead of cached
            // data.
            com.google.android.gms.games.PlayGames.getEventsClient(activity).loadByIds(forceReload, eventToLoad).addOnCompleteListener(task -> {
                // An id that does not exist gives an empty buffer, which counts as a failure.
                boolean isOperationFinishedSuccessfully = task.isSuccessful() && task.getResult().get().getCount() > 0;
                if(isOperationFinishedSuccessfully)
                {
                    EventBuffer eventBuffer = task.getResult().get();
                    // Only the first entry of the buffer is read, since a single id is requested.
                    Event theEvent = eventBuffer.get(0);

                    String eventName = theEvent.getName();
                    String eventId = theEvent.getEventId();
                    String eventDescription = theEvent.getDescription();
                    String eventFormattedValue = theEvent.getFormattedValue();
                    long eventValueLong = theEvent.getValue();
                    boolean eventIsVisible = theEvent.isVisible();
                    // The path is relative and is sent to Unity in this form. The same string is
                    // appended to the scope-0 base path when the icon is written, so both sides
                    // must stay in step. The id is lower-cased for the file name.
                    String nativeFilePath = "NAT/GPGS/event-" + eventId.toLowerCase() + ".nat";

                    String passedEventInfo = eventName + '\u20a2' + eventId + '\u20a2' + eventDescription + '\u20a2' + eventFormattedValue + '\u20a2' + eventValueLong + '\u20a2' + eventIsVisible + '\u20a2' + nativeFilePath;

                    // Once the method "loadImage" is executed it will give the link, the image and whether the image was fetched from the cache or was downloaded externally.
                    ImageManager.create(activity.getApplicationContext()).loadImage((uri, drawable, isRequestedImageFromCache) ->
                    {
                        // Once the link has generated a drawable, it is turned into a bitmap...
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                        // And that bitmap is saved as a PNG file for Unity.
                        try(FileOutputStream fos = new FileOutputStream(Files.GetAbsolutePathForDesiredScope(activity.getApplicationContext(), 0) + "/" + nativeFilePath))
                        {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        }
                        catch (IOException e) { e.printStackTrace(); }
                    }, theEvent.getIconImageUri(), R.drawable.notifications_icon);
                    eventBuffer.release();

                    Log.w("NATLibrary", "Event data of was loaded successfully!");
                    // A leading "true" marks success, and Unity reads the event fields after it.
                    // The icon is written asynchronously and may arrive after this message.
                    UnityPlayer.UnitySendMessage("NAT Data Bridge","PlayGames_EventDataLoaded", "true" + '\u20a2' + passedEventInfo);
                }
                // Exactly one of the two branches runs, because the success flag is read only
                // once.
                if(!isOperationFinishedSuccessfully)
                {
                    Log.w("NATLibrary", "There was a problem loading the event data at this moment.");
                    UnityPlayer.UnitySendMessage("NAT Data Bridge", "PlayGames_EventDataLoaded", "false");
                }
            });
        }
        else
        {
            Log.w("NATLibrary", "It was not possible to perform the operation. It seems that Nat Google Play Games has not been initialized or the user is not signed in!");
        }
    }

    // Increases the value of an event at will as long as you have its identifier.
    public static void IncrementEvent(Activity activity, String eventToIncrement, int incrementAmount)
    {
        if(GLOBAL.PlayGames.isPlayGamesSdkInitialized && GLOBAL.PlayGames.isUserSignedIn)
        {
            com.google.android.gms.games.PlayGames.getEventsClient(activity).increment(eventToIncrement, incrementAmount);
        }
        else
        {
            Log.w("NATLibrary", "It was not possible to perform the operation. It seems that Nat Google Play Games has not been initialized or the user is not signed in!");
        }
    }

    // Launches the UI of a Leaderboard from the Unity request by using the Leaderboard identifier provided.
    public static void ShowTheLeaderboard(Activity activity, String leaderboardToShow)
    {
        if(GLOBAL.PlayGames.isPlayGamesSdkInitialized && GLOBAL.PlayGames.isUserSignedIn)
        {
            com.google.android.gms.games.PlayGames.getLeaderboardsClient(activity)
                    .getLeaderboardIntent(leaderboardToShow)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, 90932);
                        }
                    });
        }
        else
        {
            Log.w("NATLibrary", "It was not possible to perform the operation. It seems that Nat Google Play Games has not been initialized or the user is not signed in!");
        }
    }

    // Allows the user to specify the first parameter as a leaderboard identifier and submit the second parameter as a score
    public static void SubmitScoreToLeaderboard(Activity activity, String leaderboardToSubmit, int submittedScore)
    {
        if(GLOBAL.PlayGames.isPlayGamesSdkInitialized && GLOBAL.PlayGames.isUserSignedIn)
        {
            com.google.android.gms.games.PlayGames.getLeaderboardsClient(activity)
                    .submitScore(leaderboardToSubmit, submittedScore);
        }
        else
        {
            Log.w("NATLibrary", "It was not possible to perform the operation. It seems that Nat Google Play Games has not been initialized or the user is not signed in!");
        }
    }

    // Returns if the user Google Play friends list is accessible generally after the user logs in or the friends list access is requested
    public static int isFriendListAccessible()
    {
        if(GLOBAL.PlayGames.isPlayGamesSdkInitialized && GLOBAL.PlayGames.isUserSignedIn)
        {
            // Values follow the codes set during sign-in: 0 means still checking, 1 means
            // accessible, 2 means not accessible.
            return GLOBAL.PlayGames.isFriendListAccessible;
        }
        else
        {
            Log.w("NATLibrary", "It was not possible to perform the operation. It seems that Nat Google Play Games has not been initialized or the user is not signed in!");
            // This returns 2, the same code as a denied list, so callers treat "not ready" like
            // "no access".
            return 2;
        }
    }

    // Invokes the request to the user to access the list of friends in Google Play Games the response is retrieved with the help of the external file written by "OARS".
    public static void RequestFriendListAccess(Activity activity, int modeSelection)
    {
        if(GLOBAL.PlayGames.isPlayGamesSdkInitialized && GLOBAL.PlayGames.isUserSignedIn)
        {
            Intent intentToOpen = new Intent(activity, PlayGamesFriendsAccOARS.class);
            intentToOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The mode is passed through unchanged for the companion activity to interpret.
            intentToOpen.putExtra("mode", modeSelection);

            final File resultFile = new File(Files.GetAbsolutePathForDesiredScope(activity.getApplicationContext(), 0) + "/NAT/friendsAccessOperationResult.nat");
            // Any leftover result file from an earlier request is removed before polling starts.
            // Without this, a stale file would be read at once as the answer to this request.
            resultFile.delete();
            // new Handler() binds to the calling thread's Looper, so that thread must have one,
            // and all polling runs on it.
            final Handler activityMonitor = new Handler();

            activityMonitor.post(new Runnable() {
                @Override
                public void run() {
                    boolean isActivityCompleted = resultFile.exists();
                    // The result file is polled once a second. The next poll is queued only while
                    // the file is still missing, so a single callback chain runs until the
                    // companion activity writes its answer.
                    if(!isActivityCompleted) { activityMonitor.postDelayed(this, 1000); }
                    if(isActivityCompleted)
                    {
                        BufferedReader bufferedReader = null;
                        StringBuilder stringBuilder = new StringBuilder();
                        try
                        {
                            // Reading the result file obtaining the response chain of the operation result.
                            bufferedReader = new BufferedReader(new FileReader(resultFile));
                            String line;
                            while((line = bufferedReader.readLine()) != null)
                            {
                                stringBuilder.append(line);
                                stringBuilder.append('\n');
                            }
                            bufferedReader.close();
                        }
                        catch (IOException e) { e.printStackTrace(); }

                        resultFile.delete();
                        // This drops any poll still queued for this Runnable, so nothing reads the
                        // file again after it has been consumed.
                        activityMonitor.removeCallbacks(this);
                        // The result file is expected to hold the header line "OARSactivityResult"
                        // and then a number. Stripping the header and every newline leaves only
                        // that number, so "OARSactivityResult\n1\n" becomes "1". Any other
                        // leftover text makes parseInt throw.
                        GLOBAL.PlayGames.isFriendListAccessible = Integer.parseInt(stringBuilder.toString().replace("OARSactivityResult\n", "").replace("\n", ""));
                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "PlayGames_DoneFriendListAccessRequest", stringBuilder.toString().replace("OARSactivityResult\n", "").replace("\n", ""));
                    }
                }
            });

            // The activity starts only after the monitor is queued and the old file is deleted. A
            // posted Runnable runs no earlier than the next pass of the Looper, so the first check
            // comes after this call.
            activity.startActivity(intentToOpen);
        }
        else
        {
            Log.w("NATLibrary", "It was not possible to perform the operation. It seems that Nat Google Play Games has not been initialized or the user is not signed in!");
        }
    }

    // Loads the information of friends listed in the Google Play Games user account
    public static void LoadUserFriendList(Activity activity, boolean forceLoad)
    {
        if(GLOBAL.PlayGames.isPlayGamesSdkInitialized && GLOBAL.PlayGames.isUserSignedIn)
        {
            // Only code 1 allows loading. Both 0 (check still pending) and 2 end in the warning
            // below.
            if(isFriendListAccessible() == 1) {
                com.google.android.gms.games.PlayGames.getPlayersClient(activity)
                        .loadFriends(200, forceLoad) // 200 is the maximum number of returned friends.
                        .addOnSuccessListener((successResult) -> {
                            PlayerBuffer playerBuffer = successResult.get();
                            String friendsbatchbuffered = "";
                            for (int i = 0; i < playerBuffer.getCount(); i++) {
                                // Frozen, so the icon listener can still read it once the buffer is released.
                                Player player = playerBuffer.get(i).freeze();
                                String delim = i != 0 ? "|" : "";

                                // The field order of the entry is: retrieved timestamp,
                                // display name, title, player id, level number, has-icon flag,
                                // then the icon's relative path. Unity must split on this same
                                // order.
                                String entry = delim + player.getRetrievedTimestamp() + '\u20a2';
                                entry = entry + player.getDisplayName() + '\u20a2';
                                entry = entry + player.getTitle() + '\u20a2';
                                entry = entry + player.getPlayerId() + '\u20a2';
                                entry = entry + player.getLevelInfo().getCurrentLevel().getLevelNumber() + '\u20a2';
                                entry = entry + player.hasIconImage() + '\u20a2';
                                // The icon path is always included, even when the player has no
                                // icon. The has-icon flag tells Unity whether the file is meant to
                                // exist.
                                entry = entry + "NAT/GPGS/user-" + player.getPlayerId().toLowerCase() + ".nat";

                                // An icon file left from an earlier load is deleted so a player
                                // who removed their picture isn't shown the old one.
                                if (!player.hasIconImage()) {
                                    File targetFile = new File(Files.GetAbsolutePathForDesiredScope(activity.getApplicationContext(), 0) + "/NAT/GPGS/user-" + player.getPlayerId().toLowerCase() + ".nat");
                                    targetFile.delete();
                                }

                                if (player.hasIconImage()) {
                                    // loadImage delivers the drawable later through the listener.
                                    // The PNG can therefore still be missing, or still old, when
                                    // Unity receives the list below.
                                    ImageManager.create(activity.getApplicationContext()).loadImage((uri, drawable, isRequestedImageFromCache) -> {
                                        // Once the link has generated a drawable, it is turned into a bitmap...
                                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                                        // And that bitmap is saved as a PNG file for Unity.
                                        try (FileOutputStream fos = new FileOutputStream(Files.GetAbsolutePathForDesiredScope(activity.getApplicationContext(), 0) + "/NAT/GPGS/user-" + player.getPlayerId().toLowerCase() + ".nat")) {
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }, player.getIconImageUri(), R.drawable.notifications_icon);
                                }
                                friendsbatchbuffered += entry;
                            }
                            playerBuffer.release();
                            // The list is sent as soon as all entries are built, without waiting
                            // for any icon files. With no friends the message is an empty string.
                            UnityPlayer.UnitySendMessage("NAT Data Bridge", "PlayGames_UserFriendListLoaded", friendsbatchbuffered);
                        });
            }
            else
            {
                Log.w("NATLibrary", "Unable to access the user Play Games friends list. The user has blocked their friends list from being accessed by this app.");
                return;
            }
        }
        else
        {
            Log.w("NATLibrary", "It was not possible to perform the operation. It seems that Nat Google Play Games has not been initialized or the user is not signed in!");
        }
    }

    // Opens a comparison between the profile of the current "Player" and the player passed as the first argument of the method shows in this comparison the name of the players from
    // the alternative entered (respectively) in the second and third arguments of the method.
    public static void OpenProfileComparation(Activity activity, String idForComparison, String alternativePlayerName, String alternativeProfileName)
    {
        if(GLOBAL.PlayGames.isPlayGamesSdkInitialized && GLOBAL.PlayGames.isUserSignedIn)
        {
            com.google.android.gms.games.PlayGames.getPlayersClient(activity)
                    .getCompareProfileIntentWithAlternativeNameHints(idForComparison, alternativePlayerName, alternativeProfileName)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent resultIntent) {
                            activity.startActivityForResult(resultIntent, 3262696);
                        }
                    });
        }
        else
        {
            Log.w("NATLibrary", "It was not possible to perform the operation. It seems that Nat Google Play Games has not been initialized or the user is not signed in!");
        }
    }

    // Allows the illustration of the user's Play Games cloud, performing operations defined in accordance with the first parameter of the method.
    // The parameter "mode" specifies the operation that will be performed by the Cloud UI.
    // The second parameter is the title that will be given to the Cloud UI.
    // The third parameter defines if the UI will give the user the option of creating a new Cloud Save file.
    // The fourth parameter defines if the UI will give the user the option to delete a Cloud Save file.
    public static void OpenCloudSaveUI(Activity activity, int modeSelection, String cloudSaveUiTitle, boolean allowAddButton, boolean allowDeleteButton)
    {
        if(GLOBAL.PlayGames.isPlayGamesSdkInitialized && GLOBAL.PlayGames.isUserSignedIn)
        {
            Intent intentToOpen = new Intent(activity, PlayGamesCloudSaveOARS.class);
            intentToOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentToOpen.putExtra("mode", modeSelection);
            intentToOpen.putExtra("cloudSaveUiTitle", cloudSaveUiTitle);
            intentToOpen.putExtra("allowCreate", allowAddButton);
            intentToOpen.putExtra("allowDelete", allowDeleteButton);

            final File resultFile = new File(Files.GetAbsolutePathForDesiredScope(activity.getApplicationContext(), 0) + "/NAT/cloudSaveOperationResult.nat");
            // As with the friends request, a leftover result file is cleared first so it can't be
            // taken as this run's answer.
            resultFile.delete();
            final Handler activityMonitor = new Handler();

            activityMonitor.post(new Runnable() {
                @Override
                public void run() {
                    boolean isActivityCompleted = resultFile.exists();
                    if(!isActivityCompleted) { activityMonitor.postDelayed(this, 1000); }
                    if(isActivityCompleted)
                    {
                        BufferedReader bufferedReader = null;
                        StringBuilder stringBuilder = new StringBuilder();
                        try
                        {
                            // Reading the result file obtaining the response chain of the operation result.
                            bufferedReader = new BufferedReader(new FileReader(resultFile));
                            String line;
                            while((line = bufferedReader.readLine()) != null)
                            {
                                stringBuilder.append(line);
                                stringBuilder.append('\n');
                            }
                            bufferedReader.close();
                        }
                        catch (IOException e) { e.printStackTrace(); }

                        resultFile.delete();
                        activityMonitor.removeCallbacks(this);
                        // The stripped text is forwarded to Unity as is, without being parsed
                        // here.
                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "PlayGames_CloudSaveUIResult", stringBuilder.toString().replace("OARSactivityResult\n", "").replace("\n", ""));
                    }
                }
            });

            activity.startActivity(intentToOpen);
        }
        else
        {
            Log.w("NATLibrary", "It was not possible to perform the operation. It seems that Nat Google Play Games has not been initialized or the user is not signed in!");
        }
    }

    // Send a file to the user Play Games cloud save.
    // The first parameter corresponds to the name that will be given to the file sent to the cloud or a previously existing cloud file that should be overwritten.
    // The second parameter corresponds to the description that must be attached to the file sent to the cloud when it is created.
    // The third parameter corresponds to the progress value that is stored in the metadata of the file sent to the cloud.
    // The fourth parameter corresponds to the playing time that must be stored in the metadata of the file sent to the cloud.
    public static void CreateFileOnCloudSave(Activity activity, String fileName, String saveDescription, long progressValue, long playedTime)
    {
        if(GLOBAL.PlayGames.isPlayGamesSdkInitialized && GLOBAL.PlayGames.isUserSignedIn)
        {
            // Unity must write both temp files before this call. They are deleted after the commit
            // whether it succeeds or fails, and when the save cannot be opened.
            File fileToSend = new File(Files.GetAbsolutePathForDesiredScope(activity.getApplicationContext(), 0) + "/NAT/GPGS/tempSaveFile.gps");
            File fileCover = new File(Files.GetAbsolutePathForDesiredScope(activity.getApplicationContext(), 0) + "/NAT/GPGS/tempCoverFile.gps");

            // length() is 0 when the temp file does not exist, which gives an empty array. The
            // cast to int assumes the save is under 2 GB.
            int size = (int) fileToSend.length();
            byte[] info = new byte[size];

            // Recover the byte array of the file to be sent to the cloud.
            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(fileToSend));
                buf.read(info, 0, info.length);
                buf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Decodes the bitmap of the cover that will be attached to the file sent to the cloud.
            final Bitmap coverBitmap = BitmapFactory.decodeFile(fileCover.getAbsolutePath());

            // Without a policy a conflict between devices gives no data, so it is resolved as a read
            // resolves it by default.
            com.google.android.gms.games.PlayGames.getSnapshotsClient(activity)
                    .open(fileName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                    .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> snapshotDataOrConflict) {
                            Snapshot toInsertData = snapshotDataOrConflict.getData();
                            SnapshotContents toInsertContents = toInsertData.getSnapshotContents();
                            toInsertContents.writeBytes(info);
                            SnapshotMetadataChange toChangeMetadata = new SnapshotMetadataChange.Builder()
                                    .setCoverImage(coverBitmap)
                                    .setDescription(saveDescription)
                                    .setProgressValue(progressValue)
                                    .setPlayedTimeMillis(playedTime)
                                    .build();
                            // Committing also closes the snapshot. The metadata change applies the
                            // cover, description, progress value and played time in one step.
                            com.google.android.gms.games.PlayGames.getSnapshotsClient(activity)
                                    .commitAndClose(snapshotDataOrConflict.getData(), toChangeMetadata)
                                    .addOnSuccessListener((s) -> {
                                        // The cloud save file has been successfully created!
                                        Log.w("NATLibrary", "Save file successfully sent to Play Games Cloud Save!");
                                        fileToSend.delete();
                                        fileCover.delete();
                                        // Unity receives "true" or "false" only after the commit
                                        // finishes, or "false" when open itself fails.
                                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "PlayGames_CloudSaveCreateFileResult", "true");
                                    })
                                    .addOnFailureListener((f) -> {
                                        // There was a problem when sending the file to the Play Games cloud storage service.
                                        Log.w("NATLibrary", "It was not possible to send the Save file to the Play Games Cloud Save.");
                                        fileToSend.delete();
                                        fileCover.delete();
                                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "PlayGames_CloudSaveCreateFileResult", "false");
                                    });
                        }
                    })
                    .addOnFailureListener((f) -> {
                        // The save could not be opened on the Play Games cloud storage service.
                        Log.w("NATLibrary", "It was not possible to send the Save file to the Play Games Cloud Save.");
                        fileToSend.delete();
                        fileCover.delete();
                        UnityPlayer.UnitySendMessage("NAT Data Bridge", "PlayGames_CloudSaveCreateFileResult", "false");
                    });
            Log.w("NATLibrary", "Submitting Save File to Play Games Cloud Save...");
        }
        else
        {
            Log.w("NATLibrary", "It was not possible to perform the operation. It seems that Nat Google Play Games has not been initialized or the user is not signed in!");
        }
    }

    // Reads a selected Save Game file in the Play Games Cloud and reports to Unity whether the file was successfully located and loaded.
    public static void ReadFileOfCloudSave(Activity activity, String fileName, int behaviorOnConflict)
    {
        if(GLOBAL.PlayGames.isPlayGamesSdkInitialized && GLOBAL.PlayGames.isUserSignedIn)
        {
            int conflictPolicy;
            // The conflict mode from Unity is mapped as follows: 2 picks highest progress, 1 picks
            // longest playtime, and any other value picks most recently modified.
            switch(behaviorOnConflict)
            {
                case 2:
                    conflictPolicy = SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS;
                    break;
                case 1:
                    conflictPolicy = SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME;
                    break;
                default:
                    conflictPolicy = SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED;
                    break;

            }

            com.google.android.gms.games.PlayGames.getSnapshotsClient(activity)
                    .open(fileName, false, conflictPolicy)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // The file was not found nor could it be loaded.
                            Log.w("NATLibrary", "It was not possible to open/find the desired Save Game file from the Play Games cloud.");
                            UnityPlayer.UnitySendMessage("NAT Data Bridge", "PlayGames_CloudSaveReadFileResult", "0");
                        }
                    })
                    .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                        @Override
                        public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                            Snapshot snapshot = task.getResult().getData();
                            try
                            {
                                byte[] info = snapshot.getSnapshotContents().readFully();
                                // The save bytes go to a fixed temp file that Unity reads after
                                // receiving "2". Each read overwrites the previous one.
                                File file = new File(Files.GetAbsolutePathForDesiredScope(activity.getApplicationContext(), 0) + "/NAT/GPGS/tempLoadFile.gps");

                                try {
                                    if (!file.exists())
                                        file.createNewFile();

                                    FileOutputStream fos = new FileOutputStream(file);
                                    fos.write(info);
                                    fos.close();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    // The contents did not reach the temp file, so Unity is told "1".
                                    throw new IOException(e);
                                }
                                Log.w("NATLibrary", "The Save Game file has been successfully loaded from the cloud!");
                                // Result codes: "0" means the save could not be opened or found,
                                // "1" means its contents could not be read, "2" means it was
                                // loaded into tempLoadFile.gps.
                                UnityPlayer.UnitySendMessage("NAT Data Bridge", "PlayGames_CloudSaveReadFileResult", "2");
                            }
                            catch (IOException e)
                            {
                                Log.w("NATLibrary", "It was not possible to open/read the desired Save Game file from the Play Games cloud.");
                                UnityPlayer.UnitySendMessage("NAT Data Bridge", "PlayGames_CloudSaveReadFileResult", "1");
                            }
                            // Closed, so the save can be opened again.
                            com.google.android.gms.games.PlayGames.getSnapshotsClient(activity).discardAndClose(snapshot);
                            return null;
                        }
                    })
                    .addOnCompleteListener(task -> {});
            // This is logged right after the request is queued, before any result arrives.
            Log.w("NATLibrary", "Loading Save File from Play Games Cloud Save...");
        }
        else
        {
            Log.w("NATLibrary", "It was not possible to perform the operation. It seems that Nat Google Play Games has not been initialized or the user is not signed in!");
        }
    }

    // Controls if the user logged in Google Play Games(c) reported previously if he/she is signed in or not and collects the necessary basic information from the
    // authenticated user, then tries a silent Google Sign In to enable the scope "Drive.SCOPE_APPFOLDER" used by the Cloud Save.
    private static void CheckIfUserIsSignedInAndReturnResponse(Activity activity)
    {
        Log.w("NATLibrary", "Checking if the user is signed in on Google Play Games...");
        com.google.android.gms.games.PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task -> {
            // The user counts as signed in only when the task succeeded and also reports
            // authenticated. A failed check reads as signed out.
            GLOBAL.PlayGames.isUserSignedIn = (task.isSuccessful() && task.getResult().isAuthenticated());

            // User signed in so lets collect their data and initialize activation of more scopes in Google Sign In.
            if(GLOBAL.PlayGames.isUserSignedIn)
            {
                Log.w("NATLibrary", "The user is signed in at the moment! Loading user data...");

                com.google.android.gms.games.PlayGames.getPlayersClient(activity)
                        .getCurrentPlayer()
                        .addOnCompleteListener((job) -> {
                            // Without the player's data (e.g. offline) the result is the same as
                            // when not signed in.
                            if(!job.isSuccessful())
                            {
                                GLOBAL.PlayGames.isUserSignedIn = false;
                                Log.w("NATLibrary", "It was not possible to load the user data at this moment.");
                                UnityPlayer.UnitySendMessage("NAT Data Bridge","PlayGames_InitializationComplete", "false");
                                return;
                            }
                            // Trigger the request for one (1) friends refresh when requesting user information.
                            com.google.android.gms.games.PlayGames.getPlayersClient(activity)
                                    .loadFriends(1, false)
                                    .addOnSuccessListener((friends) -> { GLOBAL.PlayGames.isFriendListAccessible = 1; })
                                    .addOnFailureListener((e) -> { GLOBAL.PlayGames.isFriendListAccessible = 2; });
                            // Zero means the friends check is still pending. The listeners above
                            // fire later and overwrite it with 1 (accessible) or 2 (not
                            // accessible).
                            GLOBAL.PlayGames.isFriendListAccessible = 0;

                            long last_updated = job.getResult().getRetrievedTimestamp();
                            String display_name = job.getResult().getDisplayName();
                            String title = job.getResult().getTitle();
                            String player_id = job.getResult().getPlayerId();
                            boolean is_icon_valid = job.getResult().hasIconImage();
                            String icon_local_path = "NAT/GPGS/user-icon.nat";
                            int levelNumber = job.getResult().getLevelInfo().getCurrentLevel().getLevelNumber();
                            long minXp = job.getResult().getLevelInfo().getCurrentLevel().getMinXp();
                            long maxXp = job.getResult().getLevelInfo().getCurrentLevel().getMaxXp();
                            long currentXp = job.getResult().getLevelInfo().getCurrentXpTotal();
                            long current_last_level_up = job.getResult().getLevelInfo().getLastLevelUpTimestamp();
                            int nextLevelNumber = job.getResult().getLevelInfo().getNextLevel().getLevelNumber();
                            long nextMinXp = job.getResult().getLevelInfo().getNextLevel().getMinXp();
                            long nextMaxXp = job.getResult().getLevelInfo().getNextLevel().getMaxXp();
                            boolean is_max_level = job.getResult().getLevelInfo().isMaxLevel();

                            String just_signed_in = last_updated + "\u20a2" + display_name + '\u20a2' + title + '\u20a2' + player_id + '\u20a2' + is_icon_valid + '\u20a2' + icon_local_path
                                    + '\u20a2' + levelNumber + '\u20a2' + minXp + '\u20a2' + maxXp + '\u20a2' + currentXp + '\u20a2' + current_last_level_up + '\u20a2' + nextLevelNumber
                                    + '\u20a2' + nextMinXp + '\u20a2' + nextMaxXp + '\u20a2' + is_max_level;

                            // A stale icon from an earlier account or session is removed when the
                            // player has no icon.
                            if(!is_icon_valid)
                            {
                                // Deletes the file if the user does not have an icon.
                                File targetFile = new File(Files.GetAbsolutePathForDesiredScope(activity.getApplicationContext(), 0) + "/NAT/GPGS/user-icon.nat");
                                targetFile.delete();
                            }

                            // Once the method "loadImage" is executed it will give the link, the image and whether the image was fetched from the cache or was downloaded externally.
                            if(is_icon_valid)
                            {
                                ImageManager.create(activity.getApplicationContext()).loadImage((uri, drawable, isRequestedImageFromCache) ->
                                        {
                                            // Once the link has generated a drawable, it is turned into a bitmap...
                                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                                            // And that bitmap is saved as a PNG file for Unity.
                                            try(FileOutputStream fos = new FileOutputStream(Files.GetAbsolutePathForDesiredScope(activity.getApplicationContext(), 0) + "/" + icon_local_path))
                                            {
                                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                            }
                                            catch (IOException e) { e.printStackTrace(); }
                                        },
                                        job.getResult().getIconImageUri(), R.drawable.notifications_icon);
                            }

                            Log.w("NATLibrary", "User data of \"" + display_name + "\" was loaded successfully!");
                            UnityPlayer.UnitySendMessage("NAT Data Bridge", "PlayGames_InitializationComplete", "true" + '\u20a2' + just_signed_in);
                            // Extra scope sign-in happens only on the signed-in path, after Unity
                            // has received the player data.
                            SilentlySignInOnGoogleAndEnableGoogleDriveAppFolderScope(activity);
                        });
            }
            // User not signed in so lets return warning information.
            if(!GLOBAL.PlayGames.isUserSignedIn)
            {
                Log.w("NATLibrary", "The user is not signed in at the moment.");
                UnityPlayer.UnitySendMessage("NAT Data Bridge","PlayGames_InitializationComplete", "false");
            }
        });
    }

    private static void SilentlySignInOnGoogleAndEnableGoogleDriveAppFolderScope(Activity activity)
    {
        Log.w("NATLibrary", "Doing silently login on Google Sign In to activate Google Drive AppFolder scope...");
        // Games sign-in options are extended with the Drive app-folder scope, which the Cloud Save
        // calls rely on.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                                        .requestScopes(Drive.SCOPE_APPFOLDER)
                                        .build());
        // silentSignIn never shows UI. The listener is tied to the activity, so it is dropped if
        // the activity stops first, and the outcome is only logged.
        signInClient.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>()
        {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task)
            {
                boolean operationCompleted = task.isSuccessful();
                if(operationCompleted)
                {
                    Log.w("NATLibrary", "The user was successfully connected to Google Sign In to activate the scope of Google Drive!");
                }
                if(!operationCompleted)
                {
                    Log.w("NATLibrary", "It was not possible to connect the user to Google Sign In to activate the scope of Google Drive.");
                }
            }
        });
    }
}
