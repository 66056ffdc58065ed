// Stand-in for the in-app review API (not served here): no store app is here, so the flow is
// granted and then ends at once without a dialog, as the store does when it decides to show none.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    /**
     * How many review flows were launched, for a check to read.
     */
    public static int launchedFlows;

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        launchedFlows++;
        return new Task<>(null);
    }
}
