// Stand-in for Play in-app review (a service of the device's Play Store, not to be had here):
// a review flow request logs one line (tag "PlayReview") and completes at once.
package com.google.android.play.core.review;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    public Task<Void> requestReviewFlow() {
        Log.i("PlayReview", "requestReviewFlow");
        return Tasks.forResult(null);
    }
}
