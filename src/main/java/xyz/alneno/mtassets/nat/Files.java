package xyz.alneno.mtassets.nat;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * Where the library keeps its files (the NAT folder inside the app's internal files folder) and
 * the storage scopes a picked file can be reported against.
 */
public class Files {

    /**
     * Makes files/NAT, the folder every result file of the library goes to. Does nothing if it is
     * already there.
     */
    public static void CreateDefaultNATTemporaryDirectoryInDataIfNotExists(Context context) {
        File natFolder = new File(GetInternalMemoryApplicationFilesFolderPath(context), "NAT");
        if (!natFolder.exists() && !natFolder.mkdirs()) {
            Log.w("NATLibrary", "It was not possible to create the NAT folder in " + natFolder.getAbsolutePath());
        }
    }

    /**
     * The app's internal files folder, without a trailing slash (scope 0).
     */
    public static String GetInternalMemoryApplicationFilesFolderPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    // SCOPES
    /*
     *  0 = INTERNAL FILES FOLDER (files/, where the NAT folder lives)
     *  1 = INTERNAL CACHE FOLDER
     *  2 = EXTERNAL FILES FOLDER OF THE APP (Android/data/<package>/files)
     *  3 = EXTERNAL CACHE FOLDER OF THE APP (Android/data/<package>/cache)
     *  4 = OBB FOLDER OF THE APP (Android/obb/<package>)
     *  5 = SHARED DOCUMENTS
     *  6 = SHARED DOWNLOAD
     *  7 = SHARED PICTURES
     *  8 = SHARED MUSIC
     *  9 = SHARED MOVIES
     * 10 = SHARED DCIM
     * 11 = SHARED STORAGE ROOT
     *
     * A folder always comes before any folder that holds it, because the first scope whose path
     * occurs in a picked file's path wins.
     */
    /**
     * The absolute path of a scope 0..11, without a trailing slash. A folder the system can not
     * give now (no external storage mounted) is reported at its usual place under the shared
     * storage root. Any other scope gives "".
     */
    public static String GetAbsolutePathForDesiredScope(Context context, int scope) {
        String sharedRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        String packageName = context.getPackageName();
        switch (scope) {
            case 0: return GetInternalMemoryApplicationFilesFolderPath(context);
            case 1: return context.getCacheDir().getAbsolutePath();
            case 2: return PathOrDefault(context.getExternalFilesDir(null), sharedRoot + "/Android/data/" + packageName + "/files");
            case 3: return PathOrDefault(context.getExternalCacheDir(), sharedRoot + "/Android/data/" + packageName + "/cache");
            case 4: return PathOrDefault(context.getObbDir(), sharedRoot + "/Android/obb/" + packageName);
            case 5: return PathOrDefault(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), sharedRoot + "/" + Environment.DIRECTORY_DOCUMENTS);
            case 6: return PathOrDefault(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), sharedRoot + "/" + Environment.DIRECTORY_DOWNLOADS);
            case 7: return PathOrDefault(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), sharedRoot + "/" + Environment.DIRECTORY_PICTURES);
            case 8: return PathOrDefault(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), sharedRoot + "/" + Environment.DIRECTORY_MUSIC);
            case 9: return PathOrDefault(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), sharedRoot + "/" + Environment.DIRECTORY_MOVIES);
            case 10: return PathOrDefault(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), sharedRoot + "/" + Environment.DIRECTORY_DCIM);
            case 11: return sharedRoot;
        }
        return "";
    }

    private static String PathOrDefault(File folder, String defaultPath) {
        return folder != null ? folder.getAbsolutePath() : defaultPath;
    }

    /**
     * Turns the uri the system picker answers with into a file path.
     */
    public static class UriToFilePathConverter {

        private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
        private static final String DOWNLOADS_AUTHORITY = "com.android.providers.downloads.documents";
        private static final String MEDIA_AUTHORITY = "com.android.providers.media.documents";

        /**
         * The file path behind the uri, or "" when it has none. Document uris of the external
         * storage, downloads and media providers are resolved from their document id (the media
         * ones through the _data column of the media store), other content: uris through their
         * own _data column, and file: uris give their path.
         */
        public static String getPath(Context context, Uri uri) {
            if (uri == null) return "";
            String path = null;
            String documentId = GetDocumentIdOrNull(uri);
            if (documentId != null && EXTERNAL_STORAGE_AUTHORITY.equals(uri.getAuthority())) {
                // "primary:Documents/a.txt" is on the shared storage, "home:a.txt" in its
                // Documents folder and "1234-ABCD:a.txt" on the volume of that name.
                String[] split = documentId.split(":", 2);
                String relativePath = split.length > 1 ? split[1] : "";
                String root;
                if (split[0].equalsIgnoreCase("primary")) root = Environment.getExternalStorageDirectory().getAbsolutePath();
                else if (split[0].equalsIgnoreCase("home")) root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOCUMENTS;
                else root = "/storage/" + split[0];
                path = relativePath.equals("") ? root : root + "/" + relativePath;
            } else if (documentId != null && DOWNLOADS_AUTHORITY.equals(uri.getAuthority())) {
                // "raw:/storage/..." holds the path itself, "msf:12" an id of the media store and
                // a plain number an id of the downloads table.
                if (documentId.startsWith("raw:")) {
                    path = documentId.substring(4);
                } else if (documentId.startsWith("msf:")) {
                    path = GetDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[]{documentId.substring(4)});
                } else {
                    try {
                        path = GetDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId)), null, null);
                    } catch (NumberFormatException e) { }
                }
                if (path == null) path = GetDataColumn(context, uri, null, null);
            } else if (documentId != null && MEDIA_AUTHORITY.equals(uri.getAuthority())) {
                // "image:12", "video:12", "audio:12" or another type with the id of the media
                // store.
                String[] split = documentId.split(":", 2);
                Uri contentUri = MediaStore.Files.getContentUri("external");
                if (split[0].equals("image")) contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if (split[0].equals("video")) contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if (split[0].equals("audio")) contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                if (split.length > 1) path = GetDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                path = GetDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            }
            return path != null ? path : "";
        }

        /**
         * The document id of a document uri (".../document/<id>", also under a tree), null for
         * any other uri.
         */
        private static String GetDocumentIdOrNull(Uri uri) {
            if (!"content".equalsIgnoreCase(uri.getScheme())) return null;
            try {
                return DocumentsContract.getDocumentId(uri);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        /**
         * The _data column of the first row the query gives, null when there is none or the
         * provider refuses the query.
         */
        private static String GetDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("_data");
                    if (index >= 0) return cursor.getString(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
            return null;
        }
    }
}
