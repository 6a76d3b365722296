// Stands in for VideoCompressor's VideoController (com.vincent.videocompressor): no compression, the
// source file is copied to the destination unchanged.
package com.vincent.videocompressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoController {

    private static final VideoController INSTANCE = new VideoController();

    public interface CompressProgressListener {
        /** Percent done, 0 to 100. */
        void onProgress(float percent);
    }

    public static VideoController getInstance() {
        return INSTANCE;
    }

    /** The quality is not used. Returns false when the copy failed. */
    public boolean convertVideo(String sourcePath, String destinationPath, int quality, CompressProgressListener listener) {
        File source = new File(sourcePath);
        File destination = new File(destinationPath);
        try {
            if (!source.getCanonicalFile().equals(destination.getCanonicalFile())) {
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            return false;
        }
        listener.onProgress(100);
        return true;
    }
}
