// This project's stand-in for Google Mobile Ads (MediaContent): the media of a native ad, which
// never arrives here since no ad is served.
package com.google.android.gms.ads;

public interface MediaContent {
}
