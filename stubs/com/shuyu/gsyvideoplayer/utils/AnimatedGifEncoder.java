// Stands in for GSYVideoPlayer's AnimatedGifEncoder (com.shuyu.gsyvideoplayer.utils): writes an animated
// GIF89a. The first frame sets the size (later frames are scaled to it); colours are mapped to a fixed
// 6x7x6 colour cube kept in the global colour table; each frame is LZW-compressed.
package com.shuyu.gsyvideoplayer.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class AnimatedGifEncoder {

    private static final int MAX_CODES = 4096;

    private OutputStream out;
    private int width;
    private int height;
    /** In hundredths of a second. */
    private int delay;
    /** -1: play once; 0: loop forever; n: n repeats. */
    private int repeat = -1;
    private boolean firstFrame = true;

    public boolean start(OutputStream os) {
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public void setRepeat(int iter) {
        repeat = iter;
    }

    /** In milliseconds. */
    public void setDelay(int ms) {
        delay = Math.round(ms / 10f);
    }

    public boolean addFrame(Bitmap frame) {
        if (out == null || frame == null) {
            return false;
        }
        try {
            if (firstFrame) {
                width = frame.getWidth();
                height = frame.getHeight();
                writeScreenAndPalette();
                if (repeat >= 0) {
                    writeNetscapeLoop();
                }
                firstFrame = false;
            }
            Bitmap sized = frame.getWidth() == width && frame.getHeight() == height
                    ? frame : Bitmap.createScaledBitmap(frame, width, height, true);
            int[] pixels = new int[width * height];
            sized.getPixels(pixels, 0, width, 0, 0, width, height);
            if (sized != frame) {
                sized.recycle();
            }
            byte[] indices = new byte[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                indices[i] = (byte) cubeIndex((p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff);
            }
            // Graphic control extension: disposal "leave in place", no transparency, the delay.
            out.write(new byte[]{0x21, (byte) 0xf9, 4, 0x04});
            writeShort(delay);
            out.write(new byte[]{0, 0});
            // Image descriptor: whole screen, no local colour table, not interlaced.
            out.write(0x2c);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            out.write(0);
            writeLzw(indices);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public boolean finish() {
        if (out == null) {
            return false;
        }
        try {
            out.write(0x3b);
            out.flush();
        } catch (IOException e) {
            return false;
        }
        out = null;
        return true;
    }

    /** 6 levels of red, 7 of green, 6 of blue: 252 colours. */
    private static int cubeIndex(int r, int g, int b) {
        return (r * 6 / 256) * 42 + (g * 7 / 256) * 6 + (b * 6 / 256);
    }

    private void writeScreenAndPalette() throws IOException {
        writeShort(width);
        writeShort(height);
        // Global colour table of 256 entries, 8 bits per primary; background 0; square pixels.
        out.write(new byte[]{(byte) 0xf7, 0, 0});
        byte[] palette = new byte[256 * 3];
        for (int i = 0; i < 252; i++) {
            palette[i * 3] = (byte) (i / 42 * 255 / 5);
            palette[i * 3 + 1] = (byte) (i / 6 % 7 * 255 / 6);
            palette[i * 3 + 2] = (byte) (i % 6 * 255 / 5);
        }
        out.write(palette);
    }

    private void writeNetscapeLoop() throws IOException {
        out.write(new byte[]{0x21, (byte) 0xff, 11});
        writeString("NETSCAPE2.0");
        out.write(new byte[]{3, 1});
        writeShort(repeat);
        out.write(0);
    }

    /** LZW with a minimum code size of 8, codes of 9 to 12 bits, packed into sub-blocks of up to 255 bytes. */
    private void writeLzw(byte[] indices) throws IOException {
        final int clear = 256;
        final int end = 257;
        out.write(8);
        BitPacker packer = new BitPacker();
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = 9;
        int nextCode = 258;
        packer.write(clear, codeSize);
        int prefix = indices[0] & 0xff;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xff;
            Integer code = table.get(prefix << 8 | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            packer.write(prefix, codeSize);
            if (nextCode < MAX_CODES) {
                table.put(prefix << 8 | k, nextCode++);
                // The decoder widens its codes once its table (one entry behind ours) fills the width.
                if (nextCode > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                packer.write(clear, codeSize);
                table.clear();
                codeSize = 9;
                nextCode = 258;
            }
            prefix = k;
        }
        packer.write(prefix, codeSize);
        if (nextCode >= (1 << codeSize) && codeSize < 12) {
            codeSize++;
        }
        packer.write(end, codeSize);
        packer.flush();
        out.write(0);
    }

    private class BitPacker {
        private final ByteArrayOutputStream block = new ByteArrayOutputStream();
        private int bits;
        private int bitCount;

        void write(int code, int size) throws IOException {
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                put(bits & 0xff);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        void put(int b) throws IOException {
            block.write(b);
            if (block.size() == 255) {
                emit();
            }
        }

        void flush() throws IOException {
            if (bitCount > 0) {
                put(bits & 0xff);
                bits = 0;
                bitCount = 0;
            }
            if (block.size() > 0) {
                emit();
            }
        }

        private void emit() throws IOException {
            out.write(block.size());
            block.writeTo(out);
            block.reset();
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }
}
