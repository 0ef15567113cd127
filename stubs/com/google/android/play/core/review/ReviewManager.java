// Stand-in for Play in-app review (a service of the device's Play Store, not to be had here):
// a review flow request logs one line (tag "PlayReview") and completes at once with a ReviewInfo;
// launching the flow with it logs one more line ("launchReviewFlow ...") instead of showing the popup.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        Log.i("PlayReview", "requestReviewFlow");
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("PlayReview", "launchReviewFlow " + activity.getClass().getSimpleName());
        return Tasks.forResult(null);
    }
}
