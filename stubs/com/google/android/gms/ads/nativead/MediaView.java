// This project's stand-in for Google Mobile Ads (MediaView): an empty frame usable from layout XML;
// no ad media is ever served.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing to play: no ad media exists in this build. */
    public void setMediaContent(MediaContent content) {
    }
}
