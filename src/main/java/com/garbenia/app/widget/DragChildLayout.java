/*
 * Turns a horizontal strip into a drag track for one image. The image follows the finger, and the
 * strip reports which of eight equal slots lies under it. init inflates layout_drag into this
 * layout, sizes the image from the screen width and installs the touch handling. Each down or move
 * event recenters the image and informs the optional listener, and up or cancel ends the gesture.
 * startX, set on down, is the base for the drag distance sent with each move.
 */
package com.garbenia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbenia.app.R;

public class DragChildLayout extends LinearLayout {
    float startX = 0;
    private ImageView child;
    OnTouchChildListener listener;

    public DragChildLayout(Context context) {
        super(context);
        init(context);
    }

    public DragChildLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragChildLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public DragChildLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_drag, this);
        child = (ImageView) findViewById(R.id.image);
        // widthPixels / 8 is integer division done before the 1.1 factor: a 1080 px screen gives
        // 135 * 1.1 = 148 px wide and 185 px high.
        int width = (int) ((getResources().getDisplayMetrics().widthPixels / 8 * 1.1));
        child.getLayoutParams().width = (width);
        child.getLayoutParams().height = ((int) (width * 1.25));
        setOnTouchListener(new OnTouchListener() {
            long lastChangeTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getRawX();
                        if (listener != null && child != null) {
                            int x = getChildPosition(event);
                            listener.onStartTouch(child, x);
                        }
                        changeChildMargin(event.getRawX());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (listener != null && child != null) {
                            int x = getChildPosition(event);
                            // Distance from the down point, never negative, so the direction of
                            // the drag is not reported.
                            float xLength = Math.abs(event.getRawX() - startX);
                            listener.onTouchChild(child, x, xLength);
                        }
                        changeChildMargin(event.getRawX());
                        lastChangeTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (listener != null) listener.onTouchUpChild();
                        break;
                }
                // Consuming every event, including the down, keeps the following move and up
                // events coming to this view.
                return true;
            }
        });
    }

    public void setListener(OnTouchChildListener listener) {
        this.listener = listener;
    }

    private void changeChildMargin(float x) {
        if (child != null) {
            // The image's left edge is kept between 0 and the strip width minus half the image, so
            // at most half of it can pass the right edge.
            float max = getWidth() - (child.getWidth() / 2);
            float min = 0;
            // Raw screen X is used as a view-local coordinate, which lines up only when this
            // layout starts at the screen's left edge.
            float destX = x - child.getWidth() / 2;
            if (destX < min) {
                destX = min;
            }
            if (destX > max) {
                destX = max;
            }
            // Moves the image directly without touching its layout params, so a later layout pass
            // of this LinearLayout puts it back in place.
            child.layout((int) destX, 0, (int) destX + child.getWidth(), child.getHeight());
        }
    }

    private int getChildPosition(MotionEvent event) {
        float x = event.getRawX();
        float unit = getWidth() / 8;
        // Rounds x / unit up, then steps back by one. With width 800 (unit 100), x=250 gives 3
        // then 2, x=200 gives 2 then 1, and x=0 stays 0. So boundaries fall into the lower slot,
        // and an x past the width can give more than 7.
        int p = (int) (x / unit) + ((x % unit > 0) ? 1 : 0);
        p = p > 0 ? p - 1 : p;
        return p;
    }

    public interface OnTouchChildListener {
        void onStartTouch(ImageView view, int position);

        void onTouchChild(ImageView view, int position, float xLength);

        void onTouchUpChild();
    }
}
