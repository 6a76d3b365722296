// Stands in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer.video). The player is a
// renderer: this plain view holds the surface container and the subclass's layout (getLayoutId), keeps
// the gesture flags subclasses set, and plays nothing.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class StandardGSYVideoPlayer extends FrameLayout {

    protected ViewGroup mTextureViewContainer;
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mLockCurScreen;
    protected boolean mBrightness;

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mTextureViewContainer = new FrameLayout(context);
        addView(mTextureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (getLayoutId() != 0) {
            inflate(context, getLayoutId(), this);
        }
    }

    /** The controls' layout; none by default. */
    public int getLayoutId() {
        return 0;
    }

    /** The stand-in has no gestures of its own, so these hooks only get subclasses' overrides. */
    protected void touchDoubleUp() {
    }

    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
    }

    protected void cancelDismissControlViewTimer() {
    }

    protected void startDismissControlViewTimer() {
    }
}
