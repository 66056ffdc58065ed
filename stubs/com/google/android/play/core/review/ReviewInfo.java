// Stand-in for the in-app review API (not served here).
package com.google.android.play.core.review;

public class ReviewInfo {
}
