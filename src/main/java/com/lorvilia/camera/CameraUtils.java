package com.lorvilia.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.lorvilia.config.Constant;
import com.lorvilia.config.PickerConfig;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;

/**
 * 相机：hands the shot to the device's camera app, which writes it to a new file of this app.
 */
public class CameraUtils {

    private static final String PREFERENCES = "lorvilia_camera";

    /**
     * Takes a video when the config allows no images, else a photo. A photo comes back to
     * CAMERA_RESULT_CODE (101), a video to VIDEO_RESULT_CODE (102), limited to the config's video
     * length and size. SmartMediaPicker.getResultData then gives the file's path.
     */
    public static void startCamera(final Activity activity, final PickerConfig config) {
        AndPermission.with(activity)
                .runtime()
                .permission(Permission.CAMERA)
                .onGranted(permissions -> capture(activity, config))
                .onDenied(permissions -> Toast.makeText(activity, "获取权限失败", Toast.LENGTH_SHORT).show())
                .start();
    }

    private static void capture(Activity activity, PickerConfig config) {
        boolean video = config.getMaxImageSelectable() == 0;
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = activity.getExternalFilesDir(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, Constant.authority, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (video) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.getMaxVideoLength() / 1000);
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, config.getMaxVideoSize() * 1024L * 1024L);
        }
        // Kept on disk, as the camera app may outlive this process.
        activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(Constant.CAMERA_PATH, file.getAbsolutePath()).apply();
        activity.startActivityForResult(intent, video ? Constant.VIDEO_RESULT_CODE : Constant.CAMERA_RESULT_CODE);
    }

    /**
     * Path of the file that the last shot was written to, or null when there is none.
     */
    public static String getCapturedPath(Context context) {
        String path = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(Constant.CAMERA_PATH, null);
        return path != null && new File(path).exists() ? path : null;
    }
}
