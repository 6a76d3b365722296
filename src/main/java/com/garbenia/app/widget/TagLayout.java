package com.garbenia.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garbenia.app.model.AnnotaionsInfoJson;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Holds the text tags laid over a medium: each tag is typed in place and dragged where it
 * belongs; getTagList reads them back as annotations.
 */
public class TagLayout extends FrameLayout {

    public TagLayout(Context context) {
        this(context, null);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a tag with the text in the middle of the layout and focuses it for typing.
     */
    public void addTagView(String text) {
        EditText tag = new EditText(getContext());
        tag.setText(text);
        tag.setHint("输入标签");
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tag.setTextColor(Color.WHITE);
        tag.setHintTextColor(Color.LTGRAY);
        tag.setBackgroundColor(0x99000000);
        tag.setOnTouchListener(new DragListener());
        addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tag.requestFocus();
    }

    /**
     * The tags that have text, with their place and size in this layout's pixels.
     */
    public ArrayList<AnnotaionsInfoJson.AnnotaionsInfo> getTagList() {
        ArrayList<AnnotaionsInfoJson.AnnotaionsInfo> list = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            EditText tag = (EditText) getChildAt(i);
            String text = tag.getText().toString().trim();
            if (text.isEmpty()) {
                continue;
            }
            AnnotaionsInfoJson.AnnotaionsInfo info = new AnnotaionsInfoJson.AnnotaionsInfo();
            info.uncodId = UUID.randomUUID().toString();
            info.text = text;
            info.width = tag.getWidth();
            info.height = tag.getHeight();
            info.textSize = tag.getTextSize();
            info.textColor = tag.getCurrentTextColor();
            info.baseWidth = getWidth();
            info.baseHeight = getHeight();
            info.position = new AnnotaionsInfoJson.AnnotaionsInfo.PositionBean();
            info.position.x = (int) tag.getX();
            info.position.y = (int) tag.getY();
            list.add(info);
        }
        return list;
    }

    /**
     * Moves the tag with the finger once it has left the touch slop; shorter touches stay with the
     * text field.
     */
    private class DragListener implements OnTouchListener {
        private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        private float downX;
        private float downY;
        private float startX;
        private float startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = v.getX();
                    startY = v.getY();
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        v.setX(Math.max(0, Math.min(startX + dx, getWidth() - v.getWidth())));
                        v.setY(Math.max(0, Math.min(startY + dy, getHeight() - v.getHeight())));
                    }
                    return dragging;
                default:
                    return dragging;
            }
        }
    }
}
