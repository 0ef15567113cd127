// Stand-in for Google Play services' image loader (it fetches images from Google's servers, not
// to be had here): any uri loads as a plain 96 x 96 bitmap drawable of one colour taken from the
// uri, handed to the listener on the main looper (never from a cache). One log line per call (tag
// "PlayGames").
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ImageManager {
    private final Context context;

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public void loadImage(OnImageLoadedListener listener, Uri uri, int defaultResId) {
        Log.i("PlayGames", "ImageManager.loadImage " + uri);
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(64, 64, 64) | (String.valueOf(uri).hashCode() & 0x7f7f7f));
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        new Handler(Looper.getMainLooper()).post(() -> listener.onImageLoaded(uri, drawable, false));
    }
}
