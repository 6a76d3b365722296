// Stands in for ScalableVideoView's ScalableType (com.yqritc.scalablevideoview): how the video fills the view.
package com.yqritc.scalablevideoview;

public enum ScalableType {
    /** Stretched to the view. */
    NONE,
    /** Scaled to cover the view, anchored at the top left, the overflow cut off. */
    LEFT_TOP_CROP
}
