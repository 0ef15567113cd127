/*
 * Full-screen activity that runs a Storage Access Framework save or open picker and reports the
 * outcome through a text file, not a return value. onCreate sets the orientation from the "mode"
 * extra, waits three seconds, then Start launches ACTION_CREATE_DOCUMENT with request code 8080 or
 * ACTION_OPEN_DOCUMENT with 8020. onActivityResult records the status, the operation type and the
 * converted path in instance fields. WriteActivityResultToResultFileAndFinishTheActivity then
 * matches that path against scopes 0 to 11, appends one '<'-separated line to
 * filePickerOperationResult.nat, and finishes.
 */
package xyz.alneno.mtassets.nat.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;
import xyz.alneno.mtassets.nat.Files;
import xyz.alneno.mtassets.nat.Notifications;
import xyz.alneno.mtassets.nat.R;

public class FilePickerOARS extends UnityPlayerActivity {

    /**
     * Keeps only the read and write grant bits of the outgoing picker intent. The result is later
     * passed to takePersistableUriPermission for the chosen URI.
     */
    private int permissionsFlags = -1;

    // OPERATION RESUME
    /*
     *  0 = SUCCESS
     *  1 = USER CANCEL
     *  2 = PATH OUTSIDE ALL KNOWN SCOPES
     */
    private int operationStatus = -1; 

    // ACTION DONE IN OPERATION
    /*
     *  0 = SAVE FILE
     *  1 = LOAD FILE
     */
    private int operationType = -1; 

    // STORED PATH
    private String pathFromOperation = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_picker_oars_layout);
        GLOBAL.InitializeThisLib(getApplicationContext());
        final Bundle data = getIntent().getExtras();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // A mode of 0 gives landscape and 1 gives portrait; any other value keeps
        // SCREEN_ORIENTATION_NOSENSOR.
        if (data.getInt("mode") == 0) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (data.getInt("mode") == 1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // Start runs 3000 ms later on the main thread, using the extras captured here. The
        // defaultDirectory extra must be present, because Start calls equals on it.
        new Handler().postDelayed(new Runnable() { @Override public void run() { Start(data.getInt("action"), data.getString("title"), data.getString("mimeType"), data.getString("fileName"), data.getString("defaultDirectory")); } }, 3000);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this activity. It ends only through the finish call after the result
        // line is written.
        Notifications.ShowToast(getApplicationContext(), "Please, finish or cancel the task you are doing now to go back!", true);
    }

    /**
     * An action of 0 saves and 1 opens. Any other value launches no picker, yet still shows the
     * title toast, and no result will ever arrive. An empty defaultDirectory means no initial
     * location; otherwise it is parsed as a tree URI and offered as EXTRA_INITIAL_URI.
     */
    public void Start(int action, String title, String mimeType, String fileName, String defaultDirectory) {
        DocumentFile defaultDirectoryFile = null;
        if (!defaultDirectory.equals("")) defaultDirectoryFile = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(defaultDirectory));
        if (action == 0) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            if (!defaultDirectory.equals("")) intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, defaultDirectoryFile.getUri());
            permissionsFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 8080);
        }
        if (action == 1) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            if (!defaultDirectory.equals("")) intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, defaultDirectoryFile.getUri());
            permissionsFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 8020);
        }
        // The title toast appears 1.5 seconds after the picker is launched, so it shows over the
        // picker.
        new Handler().postDelayed(() -> Notifications.ShowToast(getApplicationContext(), title, true), 1500);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent resultedIntent) {
        // A cancel or a result with no data sets status 1 and leaves operationType at -1.
        if (resultCode == RESULT_CANCELED || resultedIntent == null) operationStatus = 1;
        if (resultCode == RESULT_OK && resultedIntent != null) {
            Uri uri = resultedIntent.getData();
            getContentResolver().takePersistableUriPermission(uri, permissionsFlags);
            operationStatus = 0;
            // The request code tells a save (8080, type 0) from a load (8020, type 1).
            if (requestCode == 8080) operationType = 0;
            if (requestCode == 8020) operationType = 1;
            // PATH CONVERTER
            pathFromOperation = Files.UriToFilePathConverter.getPath(getApplicationContext(), uri);
            // The document created by the picker is deleted again, only its path is kept
            try { if (operationType == 0) DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(), uri); } catch (FileNotFoundException e) { e.printStackTrace(); }
        }
        // Runs for every result, so a cancel also writes a line and closes the activity.
        WriteActivityResultToResultFileAndFinishTheActivity(this, getApplicationContext());
    }
    public void WriteActivityResultToResultFileAndFinishTheActivity(Activity activityA, Context contextA) {
        int locationCode = -1;
        String finalPath = "";
        if (operationStatus == 0 && !pathFromOperation.equals("")) {
            // The first scope from 0 to 11 whose absolute path appears in the picked path wins.
            // Because of this, scope order decides the match when one scope path lies inside
            // another.
            for (int i = 0; i <= 11; i++) {
                if (pathFromOperation.contains(Files.GetAbsolutePathForDesiredScope(contextA, i))) {
                    locationCode = i;
                    break;
                }
            }
            if (locationCode != -1) {
                // replace removes every occurrence of the scope path, then a leading slash is
                // dropped. For example, a scope path of "/a/b" and a picked path of
                // "/a/b/save.txt" give "save.txt".
                finalPath = pathFromOperation.replace(Files.GetAbsolutePathForDesiredScope(contextA, locationCode), "");
                if (finalPath.charAt(0) == '/') finalPath = finalPath.substring(1);
            }
            // A path inside none of the scopes becomes status 2, with locationCode -1 and an empty
            // relative path.
            if (locationCode == -1) operationStatus = 2;
        }
        // The line reads status<type<scope<relativePath. For example, a successful load matched at
        // scope 3 gives "0<1<3<save.txt", and a cancel gives "1<-1<-1<".
        String resultedText = operationStatus + "<";
        resultedText = resultedText + operationType + "<";
        resultedText = resultedText + locationCode + "<";
        resultedText = resultedText + finalPath;
        File file = new File(Files.GetAbsolutePathForDesiredScope(getApplicationContext(), 0) + "/NAT", "filePickerOperationResult.nat");
        try {
            // The writer opens in append mode. The header is written only while the file is empty,
            // and each run then adds one line, so results pile up until other code clears the
            // file.
            FileWriter fileWriter = new FileWriter(file, true);
            if (file.length() == 0) fileWriter.append("OARSactivityResult");
            fileWriter.append("\n");
            fileWriter.append(resultedText);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) { e.printStackTrace(); }
        activityA.finish();
    }

}
