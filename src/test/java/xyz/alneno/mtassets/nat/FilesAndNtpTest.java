/*
 * Tests a network time request against a UDP responder on loopback port 123, and tests the file
 * picker activity together with Files scope paths. The NTP test lists the server in the app's
 * meta-data and starts the request. It then polls the main looper until the "Unity" log carries
 * the result. The picker test starts FilePickerOARS for a load and for a save, answers each system
 * picker request, and checks the result lines written to files/NAT/filePickerOperationResult.nat.
 */
package xyz.alneno.mtassets.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import xyz.alneno.mtassets.nat.Activities.FilePickerOARS;

/** Network time through AsyncTaskSimplified, and file picker result lines and Files scopes. */
@RunWith(RobolectricTestRunner.class)
public class FilesAndNtpTest {

    /**
     * Gives each test a fresh folder to stand in as shared storage, deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** 2030-01-01T00:00:00Z: within NTP's 32-bit seconds, and ahead of the test machine's clock. */
    private static final long CHOSEN_TIME = 1893456000000L;

    @Test
    public void gameIsToldTheTimeOfTheNtpServer() throws Exception {
        // The socket is bound before the request starts, so the library's packet cannot arrive
        // before anything is listening.
        DatagramSocket server = new DatagramSocket(123, InetAddress.getByName("127.0.0.1"));
        Thread responder = new Thread(() -> {
            try {
                byte[] request = new byte[48];
                DatagramPacket packet = new DatagramPacket(request, 48);
                server.receive(packet);
                byte[] reply = new byte[48];
                reply[0] = (byte) ((4 << 3) | 4); // version 4, mode 4 (server)
                // Stratum 1 marks the reply as coming from a synchronised server.
                reply[1] = 1;
                System.arraycopy(request, 40, reply, 24, 8); // originate = the client's transmit time
                // seconds is CHOSEN_TIME in whole seconds plus the fixed offset 2208988800, as the
                // NTP seconds field expects.
                long seconds = CHOSEN_TIME / 1000 + 2208988800L;
                for (int offset : new int[]{32, 40}) { // receive and transmit time, fraction 0
                    // Each 32-bit seconds value is written high byte first, at offsets 32 and 40.
                    for (int i = 0; i < 4; i++) reply[offset + i] = (byte) (seconds >> (24 - 8 * i));
                }
                server.send(new DatagramPacket(reply, 48, packet.getSocketAddress()));
            } catch (Exception ignored) { }
        });
        responder.start();

        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new Bundle();
        // The library reads its servers from this meta-data, separated by "!!"; every entry is the
        // loopback responder.
        info.applicationInfo.metaData.putString("ntpServers", "127.0.0.1!!127.0.0.1!!127.0.0.1!!127.0.0.1!!127.0.0.1");

        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        DateTime.LoadCurrentTimeOfNTP(game);
        String payload = null;
        // The request runs off the main thread, so the test polls for up to 10 s of real time,
        // idling the looper each round so posted results get delivered.
        for (long end = System.currentTimeMillis() + 10000; payload == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                // The prefix "NAT Data Bridge " (16 characters) plus "DateTime_DoneNTPRequest "
                // (24 characters) is 40 characters, so the payload starts at index 40.
                if (item.msg.startsWith("NAT Data Bridge DateTime_DoneNTPRequest ")) payload = item.msg.substring(40);
            }
            Thread.sleep(10);
        }
        // Closing the socket unblocks a responder that never got a request, and join waits at most
        // 1 s for it.
        server.close();
        responder.join(1000);

        assertNotNull("DateTime_DoneNTPRequest reached the game", payload);
        String[] parts = payload.split(",");
        assertEquals("127.0.0.1", parts[1]);
        // The payload is "time,server": the time in milliseconds must be within 1 ms of
        // CHOSEN_TIME, and the server must be the loopback address.
        assertTrue(payload, Math.abs(Long.parseLong(parts[0]) - CHOSEN_TIME) <= 1);
    }

    @Test
    public void pickedDocumentAndCancelAreWrittenAsResultLines() throws Exception {
        // Shared storage laid out as on a device: the public folders under the storage root.
        File sdcard = tmp.newFolder("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        // The public folders are put under the same root, so the Documents scope resolves to
        // sdcard/Documents.
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard.toPath());
        Application app = RuntimeEnvironment.getApplication();
        // Scope 0 is the app's files directory, scope 5 is Documents under the storage root, and
        // scope 11 is the storage root itself.
        assertEquals(app.getFilesDir().getAbsolutePath(), Files.GetAbsolutePathForDesiredScope(app, 0));
        assertEquals(sdcard.getAbsolutePath() + "/Documents", Files.GetAbsolutePathForDesiredScope(app, 5));
        assertEquals(sdcard.getAbsolutePath(), Files.GetAbsolutePathForDesiredScope(app, 11));

        // Load (action 1): the picker answers with a document in Documents.
        FilePickerOARS picker = StartPicker(app, 1);
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        // The load picker uses request code 8020; the save picker at 724 uses 8080.
        assertEquals(8020, request.requestCode);
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADocuments%2Fsaves%2Fa.txt");
        // The document id "primary%3ADocuments%2Fsaves%2Fa.txt" decodes to
        // "primary:Documents/saves/a.txt", which is resolved against the storage root.
        assertEquals(sdcard.getAbsolutePath() + "/Documents/saves/a.txt", Files.UriToFilePathConverter.getPath(app, picked));
        assertEquals("/sdcard/Download/b.txt", Files.UriToFilePathConverter.getPath(app, Uri.parse("file:///sdcard/Download/b.txt")));
        // A content URI from an unknown provider converts to the empty string.
        assertEquals("", Files.UriToFilePathConverter.getPath(app, Uri.parse("content://some.other.app/items/7")));
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // After delivering a result, the picker activity finishes itself.
        assertTrue(picker.isFinishing());

        // Save (action 0): the user cancels the picker.
        FilePickerOARS saver = StartPicker(app, 0);
        request = shadowOf(saver).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        assertEquals(8080, request.requestCode);
        // A cancelled save has no data intent.
        shadowOf(saver).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        File result = new File(app.getFilesDir(), "NAT/filePickerOperationResult.nat");
        // After the header line, each answered picker appends one "<"-separated line: the load
        // records scope 5 with the path relative to Documents, and the cancelled save has -1
        // fields and no path.
        assertEquals("OARSactivityResult\n0<1<5<saves/a.txt\n1<-1<-1<", new String(java.nio.file.Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8));
    }

    private static FilePickerOARS StartPicker(Application app, int action) {
        // All six extras are set; defaultDirectory is left empty, so no starting folder is asked
        // for.
        Intent intent = new Intent(app, FilePickerOARS.class)
                .putExtra("mode", 1).putExtra("action", action).putExtra("title", "Pick a file")
                .putExtra("mimeType", "text/plain").putExtra("fileName", "a.txt").putExtra("defaultDirectory", "");
        FilePickerOARS activity = Robolectric.buildActivity(FilePickerOARS.class, intent).setup().get();
        // The system picker is opened 3 s after the activity is created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        return activity;
    }
}
