/*
 * Shares a PNG image or plain text through ACTION_SEND intents, and writes or reads plain text on
 * the system clipboard. ShareTexture2D decodes the PNG bytes and re-encodes them into a fixed
 * file, temp-share.png, in the NAT folder under the app's files directory. It then appends a
 * timestamp line to last-share.txt and exposes the image through GenericFileProvider with a read
 * grant. Both share methods launch the intent directly when initialPopupText is empty. Otherwise
 * they wrap it in a chooser titled with that text.
 */
package xyz.alneno.mtassets.nat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

import xyz.alneno.mtassets.nat.Providers.GenericFileProvider;

public class Sharing
{
    public static void ShareTexture2D(Activity this_activity, String initialPopupText, String shareText, byte[] pngByteArray)
    {
        // This runs before any write under /NAT/. If that folder were missing, FileOutputStream
        // would throw FileNotFoundException, and the catch below would return without sharing.
        Files.CreateDefaultNATTemporaryDirectoryInDataIfNotExists(this_activity.getApplicationContext());

        // Save texture to storage in NAT temporary folder
        try
        {
            // Write bytes to storage
            File imageFile = new File(Files.GetInternalMemoryApplicationFilesFolderPath(this_activity.getApplicationContext()) + "/NAT/" + "temp-share" + ".png");
            // The file name is fixed, so each share overwrites the previous image.
            // Try-with-resources closes the stream even when compress throws.
            try (OutputStream fos = new FileOutputStream(imageFile))
            {
                Bitmap bitmap = BitmapFactory.decodeByteArray(pngByteArray, 0, pngByteArray.length);
                // PNG is lossless, so the quality value of 100 is ignored by compress. The image
                // is still fully re-encoded from the decoded bitmap.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }

            // Write last share time
            Calendar calendar = Calendar.getInstance();
            File lastShareFile = new File(Files.GetInternalMemoryApplicationFilesFolderPath(this_activity.getApplicationContext()) + "/NAT/" + "last-share" + ".txt");
            // The true flag opens the file in append mode, so every successful share adds one line
            // and keeps all earlier ones.
            FileWriter shareWriter = new FileWriter(lastShareFile, true);
            // YYYY/MM/DD HH:MM:SS
            String date = calendar.get(Calendar.YEAR) + "/" +  (calendar.get(Calendar.MONTH) + 1) + "/" +  calendar.get(Calendar.DAY_OF_MONTH) + " ";
            // Fields are not zero-padded, and the month gets +1 because Calendar.MONTH counts from
            // 0. For example, March 7 at 2:05:09 is written as ".../3/7 2:5:9".
            String time = calendar.get(Calendar.HOUR_OF_DAY) + ":" +  calendar.get(Calendar.MINUTE) + ":" +  calendar.get(Calendar.SECOND) + "\n";
            shareWriter.append(date + time);
            shareWriter.flush();
            shareWriter.close();
        }
        catch (FileNotFoundException e)
        {
            // I/O errors are logged and nothing is shared, so no old or missing image is sent.
            e.printStackTrace();
            return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }

        // Share texture image using intent (that uses GenericFileProvider as FileProvider)
        File pngFile = new File(Files.GetInternalMemoryApplicationFilesFolderPath(this_activity.getApplicationContext()) + "/NAT/" + "temp-share" + ".png");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // The app's package name is passed as the FileProvider authority. The receiver gets a
        // content URI instead of a private file path and can read it under
        // FLAG_GRANT_READ_URI_PERMISSION.
        shareIntent.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.getUriForFile(this_activity.getApplicationContext(), Applications.GetThisApplicationPackageName(this_activity.getApplicationContext()), pngFile));

        // An empty initialPopupText starts the intent directly. Any other text starts a chooser
        // titled with it.
        if (initialPopupText.equals("")) { this_activity.startActivity(shareIntent); }
        if (!initialPopupText.equals("")) { this_activity.startActivity(Intent.createChooser(shareIntent, initialPopupText)); }
    }

    public static void ShareTextPlain(Activity this_activity, String initialPopupText, String shareText)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        if (initialPopupText.equals("")) { this_activity.startActivity(shareIntent); }
        if (!initialPopupText.equals("")) { this_activity.startActivity(Intent.createChooser(shareIntent, initialPopupText)); }
    }

    public static void CopyTextToClipBoard(Context context, String text)
    {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "NATPlainText" is only the clip's descriptive label. The copied content is the text
        // argument.
        ClipData clip = ClipData.newPlainText("NATPlainText", text);
        clipboard.setPrimaryClip(clip);
    }


    public static String GetTextFromClipBoard(Context context)
    {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // Only the first item of a text/plain primary clip is read. An empty clipboard or a clip
        // of another type gives "".
        if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
        {
            return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        }

        return "";
    }

}
