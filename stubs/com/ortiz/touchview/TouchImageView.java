/**
 * Stand-in for TouchImageView (com.ortiz.touchview): an ImageView inflatable from XML. The app
 * only shows an image in it, so it adds no pinch zoom.
 */
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
