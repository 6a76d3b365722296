package com.garbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garbenia.app.model.req.PutUserProfileInfo;
import com.garbenia.app.ui.home.MainActivity;
import com.garbenia.app.ui.note.ChoseCoverActivity;
import com.lorvilia.album.CustomMatisseActivity;
import com.lorvilia.editor.BoxCalculator;
import com.lorvilia.editor.Editor;
import com.lorvilia.editor.InputTextActivity;
import com.lorvilia.editor.Label;
import com.lorvilia.editor.LabelView;
import com.lorvilia.editor.audio.EditInfoBean;
import com.lorvilia.editor.image.EditableImage;
import com.lorvilia.editor.image.ImageEditorActivity;
import com.lorvilia.editor.video.EditableVideo;
import com.lorvilia.editor.video.VideoEditorActivityV2;
import com.lorvilia.editor.video.VideoLabel;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PathUtils;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EditorJobsTest extends AppTest {

    private static void teacher(String phone) {
        login(phone);
        PutUserProfileInfo info = new PutUserProfileInfo();
        info.role = "teacher";
        api().updateProfileInfo(info).toBlocking().first();
        login(phone);
    }

    /** A media file as the device's MediaStore holds it; returns its path. */
    private static String media(Uri table, String name, String mime, long duration) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("mime_type", mime);
        values.put("_size", 9);
        values.put("duration", duration);
        String path = PathUtils.getPath(RuntimeEnvironment.getApplication(), resolver.insert(table, values));
        new File(path).getParentFile().mkdirs();
        Files.copy(Paths.get(image(name)), Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
        return path;
    }

    private static MainActivity openMenuItem(MainActivity main, int item) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.iv_add).performClick();
        shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        return main;
    }

    @Test
    public void pickFromAlbumAndCamera() throws Exception {
        teacher("13800001801");
        Application app = RuntimeEnvironment.getApplication();
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p.png", "image/png", 0);
        String video = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v.mp4", "video/mp4", 4000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The album lists videos too, but one kind a pick: the video goes to the video editor.
        Intent pick = shadowOf(openMenuItem(main, R.id.rl_photo)).getNextStartedActivity();
        MatisseActivity album = Robolectric.buildActivity(MatisseActivity.class, pick).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(0);
        assertEquals(2, grid.getCount());
        int v = ((Item) grid.getItemAtPosition(0)).isVideo() ? 0 : 1;
        grid.performItemClick(null, 1 - v, 0);
        grid.performItemClick(null, v, 0);
        assertEquals("不能同时选择图片和视频", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 1 - v, 0);
        grid.performItemClick(null, v, 0);
        findText(root, "确定(1/9)").performClick();
        shadowOf(main).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoEditorActivityV2.class.getName(), edit.getComponent().getClassName());
        EditableVideo clip = ((List<EditableVideo>) edit.getSerializableExtra("extra_file")).get(0);
        assertEquals(Arrays.asList(video, 4000L), Arrays.asList(clip.getUrl(), clip.getDuration()));

        // The camera app writes the photo, then the video, where the intent says; they go to the editors.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.camera", "com.camera.Shot");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addAction(MediaStore.ACTION_VIDEO_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        edit = shoot(main, R.id.rl_camera);
        assertEquals(ImageEditorActivity.class.getName(), edit.getComponent().getClassName());
        String shotPath = ((List<EditableImage>) edit.getSerializableExtra("extra_file")).get(0).getUrl();
        assertTrue(shotPath.endsWith(".jpg") && new FileInputStream(shotPath).available() > 0);
        edit = shoot(main, R.id.rl_video);
        assertEquals(VideoEditorActivityV2.class.getName(), edit.getComponent().getClassName());
        clip = ((List<EditableVideo>) edit.getSerializableExtra("extra_file")).get(0);
        assertTrue(clip.getUrl().endsWith(".mp4") && clip.getDuration() == 4000);
    }

    /** The camera app's part: writes the shot (a 4 s clip to the metadata reader) to the FileProvider's "external_files" Uri. */
    private static Intent shoot(MainActivity main, int item) throws Exception {
        Intent shot = shadowOf(openMenuItem(main, item)).getNextStartedActivity();
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String path = main.getExternalFilesDir(null) + output.getPath().replace("/external_files", "");
        Files.copy(Paths.get(image("shot.png")), Paths.get(path));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The image editor as Editor opens it for these images. */
    private static ImageEditorActivity editImages(String... names) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Editor editor = new Editor(host);
        List<EditableImage> images = new ArrayList<>();
        for (String name : names) images.add(new EditableImage(false, image(name), -1f, 0, 0L, new ArrayList<>()));
        editor.setEditableFiles(images);
        editor.start();
        return Robolectric.buildActivity(ImageEditorActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void imageEditorLabelsAndCrop() throws Exception {
        ImageEditorActivity screen = editImages("a.png", "b.png");
        TextView index = screen.findViewById(R.id.indexTv);
        assertEquals("1/2", index.getText().toString());
        ((ViewPager) screen.findViewById(R.id.imageViewPager)).setCurrentItem(1);
        assertEquals("2/2", index.getText().toString());

        // A label on the second image: text, drag, resize, recolour.
        ViewGroup container = screen.findViewById(R.id.container);
        screen.findViewById(R.id.addTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LabelView view = (LabelView) container.getChildAt(0);
        Label label = view.getLabel();
        view.performClick();
        Intent input = shadowOf(screen).getNextStartedActivity();
        InputTextActivity typing = Robolectric.buildActivity(InputTextActivity.class, input).setup().get();
        ((EditText) typing.findViewById(R.id.inputEt)).setText("勾股定理");
        typing.findViewById(R.id.finishTv).performClick();
        shadowOf(screen).receiveResult(input, shadowOf(typing).getResultCode(), shadowOf(typing).getResultIntent());
        assertEquals("勾股定理", ((TextView) view.getChildAt(0)).getText().toString());
        int x = label.getX(), y = label.getY(), width = label.getWidth();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx + 50, cy + 40);
        touch(view, MotionEvent.ACTION_MOVE, cx + 50, cy + 40);
        touch(view, MotionEvent.ACTION_UP, cx + 50, cy + 40);
        assertEquals(Arrays.asList(x + 50, y + 40), Arrays.asList(label.getX(), label.getY()));
        touch(view.getChildAt(3), MotionEvent.ACTION_DOWN, 0, 0);
        touch(view.getChildAt(3), MotionEvent.ACTION_UP, 30, 20);
        assertEquals(width + 30, label.getWidth());
        GridView colors = screen.findViewById(R.id.colorGv);
        colors.getAdapter().getView(2, null, colors).performClick();
        assertEquals(Color.parseColor("#35abe1"), ((TextView) view.getChildAt(0)).getCurrentTextColor());

        // A second label is deleted again.
        screen.findViewById(R.id.addTv).performClick();
        ((LabelView) container.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(1, container.getChildCount());

        // The first image is cropped to 1:1.
        ((ViewPager) screen.findViewById(R.id.imageViewPager)).setCurrentItem(0);
        screen.findViewById(R.id.img_option).performClick();
        Intent crop = shadowOf(screen).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        new File(cropped.getPath()).getParentFile().mkdirs();
        Files.copy(Paths.get(image("c.png")), Paths.get(cropped.getPath()));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped).putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, 1f));

        screen.findViewById(R.id.nextTv).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        List<EditableImage> images = (List<EditableImage>) result.getSerializableExtra("extra_file");
        assertEquals(cropped.getPath(), images.get(0).getUrl());
        assertEquals(Arrays.asList(label), images.get(1).getLabels());
        assertEquals(2, ((EditInfoBean) result.getSerializableExtra("extra_audio")).scaleType);
    }

    @Test
    public void audioRecordedInSegments() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ImageEditorActivity screen = editImages("a.png");
        screen.findViewById(R.id.ll_add_audio).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_audio).getVisibility());
        View preview = screen.findViewById(R.id.fl_preview);

        // A recording is deleted after the confirmation popup.
        screen.findViewById(R.id.ll_start).performClick();
        screen.findViewById(R.id.nextTv).performClick();
        assertEquals("请完成录制中的音频", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.ll_stop).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        screen.findViewById(R.id.img_del).performClick();
        View popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        findText(popup, "删除").performClick();
        assertEquals(View.GONE, preview.getVisibility());

        // Two segments, paused between; the merged file plays from where the bar is let go.
        // Each segment's file is named by the millisecond its recording starts: the taps are some time apart.
        screen.findViewById(R.id.ll_start).performClick();
        Thread.sleep(5);
        screen.findViewById(R.id.ll_pause).performClick();
        assertEquals("继续", ((TextView) screen.findViewById(R.id.tv_audio_status)).getText().toString());
        screen.findViewById(R.id.ll_pause).performClick();
        assertEquals("暂停", ((TextView) screen.findViewById(R.id.tv_audio_status)).getText().toString());
        Thread.sleep(5);
        screen.findViewById(R.id.ll_stop).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("3.0", ((TextView) screen.findViewById(R.id.tv_duration_time)).getText().toString());
        SeekBar bar = screen.findViewById(R.id.seekBar2);
        bar.setProgress(15);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        TextView progress = screen.findViewById(R.id.tv_progress_time);
        waitFor(() -> "1.5".equals(progress.getText().toString()));

        screen.findViewById(R.id.nextTv).performClick();
        String audio = ((EditInfoBean) shadowOf(screen).getResultIntent().getSerializableExtra("extra_audio")).path;
        assertTrue(audio.endsWith(".amr") && new File(audio).exists());
    }

    /** The file that Glide was asked to show in a cell of the cover strip (its request keeps it). */
    private static String shown(ViewGroup strip, int cell) throws Exception {
        Object request = strip.getChildAt(cell).findViewById(R.id.image).getTag();
        java.lang.reflect.Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return (String) model.get(request);
    }

    private static ImageView frame(ViewGroup thumbs, int segment, int index) {
        return ((ViewGroup) thumbs.getChildAt(segment)).getChildAt(index).findViewById(R.id.image);
    }

    @Test
    public void videoEditorTimeline() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        String video = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v.mp4", "video/mp4", 2000);
        // The frames the strip asks for: 10 ms and 200 ms before the last step.
        for (long ms : new long[]{10, 1770}) ShadowMediaMetadataRetriever.addFrame(video, ms * 1000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Editor editor = new Editor(host);
        editor.setEditableFiles(Arrays.asList(new EditableVideo(false, true, video, 2000, new ArrayList<>()),
                new EditableVideo(false, false, image("p.png"), 3000, new ArrayList<>())));
        editor.start();
        ActivityController<VideoEditorActivityV2> editing = Robolectric.buildActivity(VideoEditorActivityV2.class, shadowOf(host).getNextStartedActivity()).setup();
        VideoEditorActivityV2 screen = editing.get();
        TextView now = screen.findViewById(R.id.timeCurrentTv);
        assertEquals("5.0", ((TextView) screen.findViewById(R.id.timeTotalTv)).getText().toString());
        ViewGroup thumbs = screen.findViewById(R.id.thumbLayout);
        waitFor(() -> thumbs.getChildCount() == 2 && frame(thumbs, 0, 1).getDrawable() != null && frame(thumbs, 1, 2).getDrawable() != null);
        assertEquals(2, ((ViewGroup) thumbs.getChildAt(0)).getChildCount());

        // Play half a second, then scrub to the strip's 50th pixel.
        screen.findViewById(R.id.playTv).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("0.5s", now.getText().toString());
        screen.findViewById(R.id.playTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.labelHorizontalScrollView).scrollTo(50, 0);
        assertEquals(String.format("%.1fs", 50 * 5.0 / thumbs.getWidth()), now.getText().toString());

        // A subtitle there: text, colour, and its end dragged past the first segment.
        screen.findViewById(R.id.btn_add_label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = screen.findViewById(R.id.container);
        LabelView view = (LabelView) container.getChildAt(0);
        view.performClick();
        Intent input = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("extra_content", "勾股定理"));
        RecyclerView colors = screen.findViewById(R.id.colorRecycler);
        colors.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(Color.parseColor("#35abe1"), view.getLabel().getTextColor());
        VideoLabel label = screen.getLabels().get(0);
        shadowOf(Looper.getMainLooper()).idle();
        View bar = ((RecyclerView) screen.findViewById(R.id.labelRecycler)).getChildAt(0).findViewById(R.id.tvContent);
        float right = bar.getWidth() - 1;
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right, 5, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, right + 60, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, right + 60, 5, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, right + 60, 5, 0));
        assertTrue(label.getStartTime() < 2000 && label.getEndTime() > 2000);

        // A segment from the album, then deleted again.
        screen.findViewById(R.id.btn_add_video).performClick();
        Intent choose = shadowOf(screen).getNextStartedActivity();
        CustomMatisseActivity album = Robolectric.buildActivity(CustomMatisseActivity.class, choose).setup().get();
        Intent pick = shadowOf(album).getNextStartedActivity();
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, pick).setup().get();
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        grid.performItemClick(null, 0, 0);
        findText(picker.getWindow().getDecorView(), "确定(1/7)").performClick();
        shadowOf(album).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(screen).receiveResult(choose, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertEquals("7.0", ((TextView) screen.findViewById(R.id.timeTotalTv)).getText().toString());
        waitFor(() -> thumbs.getChildCount() == 3);
        thumbs.getChildAt(2).performClick();
        screen.findViewById(R.id.btn_del_video).performClick();
        assertEquals("5.0", ((TextView) screen.findViewById(R.id.timeTotalTv)).getText().toString());

        // The subtitle is split at the segments' boundary.
        screen.findViewById(R.id.nextTv).performClick();
        List<EditableVideo> files = (List<EditableVideo>) shadowOf(screen).getResultIntent().getSerializableExtra("extra_file");
        assertEquals(2, files.size());
        VideoLabel first = files.get(0).getLabels().get(0), second = files.get(1).getLabels().get(0);
        assertEquals(Arrays.asList("勾股定理", label.getStartTime(), 2000L), Arrays.asList(first.getTextContent(), first.getStartTime(), first.getEndTime()));
        assertEquals(Arrays.asList("勾股定理", 0L, label.getEndTime() - 2000), Arrays.asList(second.getTextContent(), second.getStartTime(), second.getEndTime()));

        // Leaving while the picture plays stops the playback.
        screen.findViewById(R.id.labelHorizontalScrollView).scrollTo(thumbs.getWidth() / 2, 0);
        screen.findViewById(R.id.playTv).performClick();
        editing.pause().stop().destroy();
        String left = now.getText().toString();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(left, now.getText().toString());
    }

    @Test
    public void aPortraitPhotoTallerThanTheScreenFitsItsHeight() {
        BoxCalculator.Box box = new BoxCalculator(1080, 1920).where(3000, 4000);
        assertEquals(Arrays.asList(1440, 1920), Arrays.asList(box.width, box.height));
    }

    @Test
    public void coverFromFramesAndGif() throws Exception {
        String video = image("c.mp4"), photo = image("q.png");
        ShadowMediaMetadataRetriever.addFrame(video, 10_000, Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChoseCoverActivity.Companion.startEdit(host, Arrays.asList(new EditableVideo(false, true, video, 2000, new ArrayList<>()),
                new EditableVideo(false, false, photo, 3000, new ArrayList<>())));
        ChoseCoverActivity screen = Robolectric.buildActivity(ChoseCoverActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ViewGroup strip = screen.findViewById(R.id.thumbLayout);
        // The frame worker adds both pictures before the UI thread takes its posts, as on a busy device.
        Thread.sleep(500);
        waitFor(() -> strip.getChildCount() == 2);
        // Each cell shows its own picture: the video's frame, then the photo.
        assertTrue(shown(strip, 0).contains("/gif/"));
        assertEquals(photo, shown(strip, 1));

        // Scrub from the image's cell back to the video's frame.
        View drag = screen.findViewById(R.id.dragLayout);
        float unit = drag.getWidth() / 8f;
        TextView status = screen.findViewById(R.id.tv_status);
        touch(drag, MotionEvent.ACTION_DOWN, unit * 1.5f, 5);
        assertEquals("松手查看动态效果", status.getText().toString());
        touch(drag, MotionEvent.ACTION_MOVE, unit * 0.5f, 5);
        touch(drag, MotionEvent.ACTION_UP, unit * 0.5f, 5);
        assertEquals("拖动以选择封面", status.getText().toString());

        // Done once the video's GIF is built.
        waitFor(() -> {
            screen.findViewById(R.id.tv_right).performClick();
            return screen.isFinishing();
        });
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getStringExtra("img_path").endsWith(".png"));
        byte[] gif = Files.readAllBytes(Paths.get(result.getStringExtra("gif_path")));
        assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
    }
}
