/*
 * Fits a picture of a given pixel size into a screen box and returns the width, height and top
 * offset to lay it out at. The screen box comes from the constructor or is replaced by setScreen.
 * where first scales the picture to the full screen height, then switches to the full screen width
 * when that result is too narrow or the picture counts as landscape.
 */
package com.lorvilia.editor;

import android.util.Log;

public class BoxCalculator {

    private Box screen = null;

    public BoxCalculator(int width, int height) {
        screen = new Box(width, height);
    }

    public void setScreen(Box screen) {
        this.screen = screen;
    }

    public Box where(int picW, int picH) {
        Log.d("BoxCalculator", String.format("Screen w %d h %d", screen.width, screen.height));

        Box target = new Box(0, 0);

        // Example with a 1080x1920 screen and a 1000x2000 picture: the height ratio is 0.96 and
        // the width ratio 1.08, so w = 960 < 1080, and the box becomes 1080 wide and 2160 tall
        // with y = 0.
        float dstRatioHeight = (float) screen.height / picH; // 以屏幕高度为初始目标
        float dstRatioWidth = (float) screen.width / picW;
        Log.d("BoxCalculator", String.format("Ratio w %f h %f", dstRatioWidth, dstRatioHeight));


        int w = (int) (picW * dstRatioHeight);
        // Compares the height-scaled width with the picture's own unscaled height.
        boolean isLand = w > picH; //是否胖图
        int h = screen.height;
        if (w < screen.width || isLand) {
            Log.d("BoxCalculator", "targetWidth < width");
            if (isLand) Log.d("BoxCalculator", "is landscape");
            w = screen.width;
            h = (int) (dstRatioWidth * picH);
        }
        target.width = w; // 图片实际宽度
        target.height = h; // 图片实际高度
        target.x = 0;// 图片的x坐标
        // Only landscape results are centered vertically. Example: a 1920x1080 picture on a
        // 1080x1920 screen gets h = 607, so y = (1920 - 607) / 2 = 656.
        target.y = isLand ? (int) ((screen.height - target.height) / 2F) : 0; //图片y坐标
        Log.d("BoxCalculator", String.format("Target w %d h %d x %d y %d",
                target.width, target.height, target.x, target.y));
        return target;
    }

    /**
     * Non-static inner class, so each Box belongs to a BoxCalculator instance; x and y default to
     * the top-left corner.
     */
    public class Box {
        public int width;
        public int height;
        public int x = 0;
        public int y = 0;

        public Box(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public Box(int width, int height, int x, int y) {
            this.width = width;
            this.height = height;
            this.x = x;
            this.y = y;
        }
    }
}
