// Stand-in for Play in-app review (a service of the device's Play Store, not to be had here):
// the token that a review flow request gives and launchReviewFlow takes.
package com.google.android.play.core.review;

public class ReviewInfo {
}
