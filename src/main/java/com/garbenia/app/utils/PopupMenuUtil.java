/*
 * Shows one shared full-screen popup menu with three choices and reports the tapped one to a
 * listener. Each _show discards the current popup and inflates a new view and window, so no view
 * state carries over between shows. The listener is a field of the singleton, so it does carry
 * over. Every tap, including one on the background, reports an id and closes the popup.
 */
package com.garbenia.app.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.garbenia.app.R;

public class PopupMenuUtil {

    private final static String TAG = "PopupMenu";

    private PopupWindow popupWindow;
    private View rootVew;

    public interface PopupListener {
        void onPopupItemClicked(int itemId);
    }

    private PopupListener mListener;

    public void setListener(PopupListener listener) {
        this.mListener = listener;
    }

    /**
     * Class initialization runs once, on first access to INSTANCE, which creates the single
     * instance lazily without explicit locking.
     */
    private static class MenuUtilHolder {
        public static PopupMenuUtil INSTANCE = new PopupMenuUtil();
    }

    public static PopupMenuUtil getInstance() {
        return MenuUtilHolder.INSTANCE;
    }

    private void _createView(Context context) {
        rootVew = LayoutInflater.from(context).inflate(R.layout.pop_menu, null);
        popupWindow = new PopupWindow(rootVew, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        RelativeLayout photoLayout = rootVew.findViewById(R.id.rl_photo);
        RelativeLayout cameraLayout = rootVew.findViewById(R.id.rl_camera);
        RelativeLayout videoLayout = rootVew.findViewById(R.id.rl_video);
        View menuBg = rootVew.findViewById(R.id.rl_menu_bg);
        // Each item reports a fixed id before closing: 0 here, 1 for rl_camera and 2 for rl_video.
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPopupItemClicked(0);
                }
                _close();
            }
        });

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPopupItemClicked(1);
                }
                _close();
            }
        });

        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPopupItemClicked(2);
                }
                _close();
            }
        });

        // A tap on the background reports Integer.MAX_VALUE, an id no item uses, so a listener can
        // tell a dismissal from a choice.
        menuBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPopupItemClicked(Integer.MAX_VALUE);
                }
                _close();
            }
        });
    }

    public void _show(Context context, View parent) {
        // Closing first keeps at most one popup on screen when _show is called again.
        _close();
        _createView(context);

        if (popupWindow == null) {
            return;
        }
        if (!popupWindow.isShowing()) {
            // With MATCH_PARENT size and offset 0, 0, the popup covers the window that holds
            // parent.
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void _close() {
        // Fields are cleared only when a showing popup is dismissed, which makes _isShowing return
        // false afterwards.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            rootVew = null;
        }
    }

    public boolean _isShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }
}
