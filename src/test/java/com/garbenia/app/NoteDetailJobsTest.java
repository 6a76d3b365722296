package com.garbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garbenia.app.base.BaseApplication;
import com.garbenia.app.bean.MineFavorite;
import com.garbenia.app.bean.Reply;
import com.garbenia.app.config.AppConstant;
import com.garbenia.app.model.AnnotaionsInfoJson.AnnotaionsInfo;
import com.garbenia.app.model.MediaInfoJson.MediaInfo;
import com.garbenia.app.model.PostNoteInfo;
import com.garbenia.app.model.req.CreateFavoriteInfo;
import com.garbenia.app.model.req.PostCommentInfo;
import com.garbenia.app.service.ServiceGenerator;
import com.garbenia.app.ui.activity.InformActivity;
import com.garbenia.app.ui.detail.PhotoDetailActivity;
import com.garbenia.app.ui.detail.VideoDetailActivity;
import com.garbenia.app.ui.favorite.EditFavoriteDirActivity;
import com.garbenia.app.ui.favorite.FavoritesManageActivity;
import com.garbenia.app.utils.TimeUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** A screen tall enough that every row of a list is laid out. */
@Config(qualifiers = "h4000dp")
public class NoteDetailJobsTest extends AppTest {

    /** A published note of the logged-in user with the given media (path, type, ...), in 年级 - 小学 - 一年级, tagged 几何. */
    private static long note(String description, String... media) throws Exception {
        PostNoteInfo note = new PostNoteInfo();
        note.description = description;
        note.content = "正文";
        note.published = true;
        note.categories.addAll(Arrays.asList(1L, 11L, 111L));
        note.tags.add("几何");
        for (int i = 0; i < media.length; i += 2) {
            MediaInfo info = ServiceGenerator.INSTANCE.createMedia(media[i], media[i + 1], 3000, 1f, 0).toBlocking().first().getData();
            AnnotaionsInfo label = new AnnotaionsInfo();
            label.uncodId = "l" + i;
            label.text = "三角形";
            label.width = 200;
            label.height = 80;
            label.endTime = 3000;
            api().setAnnotations(info.getId(), new ArrayList<>(Arrays.asList(label))).toBlocking().first();
            note.media.add(info.getId());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        return api().setNote(note).toBlocking().first().data.id;
    }

    private static String file(String name) throws Exception {
        File file = new File(BaseApplication.getInstance().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        return file.getPath();
    }

    /** The detail screen as a feed card opens it, shown once the note has loaded. */
    private static <T extends Activity> T open(Class<T> screen, long noteId, String description) throws Exception {
        T detail = Robolectric.buildActivity(screen, new Intent(BaseApplication.getInstance(), screen).putExtra("noteId", noteId)).setup().get();
        waitFor(() -> findText(detail.getWindow().getDecorView(), description) != null);
        return detail;
    }

    /** The comment or reply row's text view that starts with the content (the time follows it). */
    private static TextView comment(View root, String content) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(content + "   ")) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = comment(((ViewGroup) root).getChildAt(i), content);
            if (found != null) return found;
        }
        return null;
    }

    private static long send(long noteId, String content, Long commentId) {
        PostCommentInfo info = new PostCommentInfo();
        info.content = content;
        info.comment_id = commentId;
        return api().sendComment(noteId, info).toBlocking().first().data.id;
    }

    /** The dialog a click opened (a dialog fragment shows on the next loop). */
    private static Dialog dialog() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Activity screen, String text) {
        screen.findViewById(R.id.rl_comment_container).performClick();
        ((EditText) screen.findViewById(R.id.et_input_box)).setText(text);
        screen.findViewById(R.id.tv_send).performClick();
    }

    @Test
    public void photoNoteShowsImagesLabelsTagsAndAudio() throws Exception {
        login("13800001201");
        long id = note("三角形的面积", image("p.png"), "image", file("a.mp3"), "audio");

        PhotoDetailActivity detail = open(PhotoDetailActivity.class, id, "三角形的面积");
        View root = detail.getWindow().getDecorView();
        assertNotNull(findText(root, "分类：\n年级 - 小学 - 一年级"));
        assertNotNull(findText(root, "几何"));
        assertNotNull(findText(detail.findViewById(R.id.imageLabelContainer), "三角形"));
        assertEquals("3.0", ((TextView) detail.findViewById(R.id.tv_duration_time)).getText().toString());
        detail.findViewById(R.id.img_rePlay).performClick();
        waitFor(() -> ((SeekBar) detail.findViewById(R.id.seekBar)).getProgress() > 0);
    }

    @Test
    public void videoNotePlaysWithLabelsAndTakesComments() throws Exception {
        login("13800001202");
        long id = note("分数的意义", file("v.mp4"), "video");

        VideoDetailActivity detail = open(VideoDetailActivity.class, id, "分数的意义");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The comment bar shows and the player's controls wait for a tap, which swaps them.
        assertEquals(View.GONE, detail.findViewById(R.id.controller).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_content).getVisibility());
        detail.findViewById(R.id.vv_video).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.controller).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_content).getVisibility());
        detail.findViewById(R.id.vv_video).performClick();
        assertNotNull(findText(detail.findViewById(R.id.vv_video), "三角形"));
        detail.findViewById(R.id.tv_content_expand).performClick();
        assertEquals("收起", ((TextView) detail.findViewById(R.id.tv_content_expand)).getText().toString());
        detail.findViewById(R.id.ll_comment).performClick();
        type(detail, "讲得清楚");
        waitFor(() -> comment(detail.findViewById(R.id.rv_comment_list), "讲得清楚") != null);
        assertEquals(1, api().getComments(id, 1).toBlocking().first().paginator.total);

        // A note without a video opens here too, and its loading dialog goes once the note is in.
        long plain = note("只有文字");
        open(VideoDetailActivity.class, plain, "只有文字");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void videoNotePausesOnItsPicture() throws Exception {
        login("13800001210");
        long id = note("视频和图片", file("w.mp4"), "video", image("w1.png"), "image");
        VideoDetailActivity detail = open(VideoDetailActivity.class, id, "视频和图片");
        // The video's 3 s, then a second into the picture.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        TextView now = detail.findViewById(R.id.tv_time_current);
        detail.findViewById(R.id.vv_video).findViewById(R.id.play).performClick();
        String paused = now.getText().toString();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(paused, now.getText().toString());
    }

    @Test
    public void commentsPageExpandRepliesAndPost() throws Exception {
        login("13800001203");
        long id = note("分数", image("c.png"), "image");
        relogin("13800001204");
        long first = send(id, "甲", null);
        for (int i = 1; i <= 12; i++) send(id, "回复" + i, first);
        for (int i = 1; i <= 10; i++) send(id, "评论" + i, null);
        relogin("13800001205");

        PhotoDetailActivity detail = open(PhotoDetailActivity.class, id, "分数");
        View list = detail.findViewById(R.id.rv_photo_detail_comments);
        waitFor(() -> findText(list, "共11条评论") != null);
        assertNull(comment(list, "甲"));
        pullUp(detail.findViewById(R.id.smartrefreshlayout));
        waitFor(() -> comment(list, "甲") != null);
        for (String more : new String[]{"展开10条评论", "展开2条评论"}) {
            waitFor(() -> ((TextView) row(comment(list, "甲")).findViewById(R.id.tv_more_reply)).getText().toString().equals(more));
            row(comment(list, "甲")).findViewById(R.id.tv_more_reply).performClick();
        }
        waitFor(() -> ((ViewGroup) row(comment(list, "甲")).findViewById(R.id.ll_reply)).getChildCount() == 12);
        assertEquals(View.GONE, row(comment(list, "甲")).findViewById(R.id.tv_more_reply).getVisibility());
        assertEquals(View.GONE, row(comment(list, "甲")).findViewById(R.id.pb_more_reply_loading).getVisibility());

        // An empty box sends nothing: the stand-in would refuse it with a toast.
        detail.findViewById(R.id.tv_send).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowToast.shownToastCount());

        type(detail, "很有用");
        waitFor(() -> comment(list, "很有用") != null);
        row(comment(list, "评论10")).performClick();
        assertEquals("回复：用户1204", ((EditText) detail.findViewById(R.id.et_input_box)).getHint().toString());
        ((EditText) detail.findViewById(R.id.et_input_box)).setText("同意");
        detail.findViewById(R.id.tv_send).performClick();
        waitFor(() -> ((EditText) detail.findViewById(R.id.et_input_box)).getText().length() == 0);
        long tenth = api().getComments(id, 1).toBlocking().first().data.get(1).id;
        Reply reply = api().getCommentReply(id, tenth, 1).toBlocking().first().data.get(0);
        assertEquals("同意", reply.content);
        assertEquals("用户1204", reply.target_user.getName());
    }

    @Test
    public void commentTimesShowTheHourWithinADayAndTheDateAfter() {
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        Date twoHoursAgo = new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2));
        Date twoDaysAgo = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        assertEquals(new SimpleDateFormat("HH:mm").format(twoHoursAgo), TimeUtils.computePastTime(stamp.format(twoHoursAgo)));
        assertEquals(new SimpleDateFormat("MM-dd").format(twoDaysAgo), TimeUtils.computePastTime(stamp.format(twoDaysAgo)));
    }

    @Test
    public void favouriteIntoAFolderOrANewOne() throws Exception {
        login("13800001206");
        long id = note("比例尺", image("f.png"), "image");
        relogin("13800001207");
        CreateFavoriteInfo info = new CreateFavoriteInfo();
        info.name = "数学";
        info.description = "数学笔记";
        api().createFavoriteDir(info).toBlocking().first();
        MineFavorite folder = api().getMineFavorites(1).toBlocking().first().data.get(0);
        FavoritesManageActivity manage = Robolectric.buildActivity(FavoritesManageActivity.class,
                new Intent().putExtra(AppConstant.INSTANCE.getBUNDLE_FAVORITE_DIR(), folder)).setup().get();

        PhotoDetailActivity detail = open(PhotoDetailActivity.class, id, "比例尺");
        TextView favorite = detail.findViewById(R.id.tv_favorite), count = detail.findViewById(R.id.tv_favorite_count);
        assertEquals("0", count.getText().toString());
        detail.findViewById(R.id.ll_favorite).performClick();
        dialog().findViewById(R.id.tv_create_collection).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditFavoriteDirActivity.class.getName(), edit.getComponent().getClassName());
        EditFavoriteDirActivity create = Robolectric.buildActivity(EditFavoriteDirActivity.class, edit).setup().get();
        ((EditText) create.findViewById(R.id.et_title)).setText("几何");
        ((EditText) create.findViewById(R.id.et_introduce)).setText("图形");
        create.findViewById(R.id.tv_right).performClick();
        waitFor(create::isFinishing);

        detail.findViewById(R.id.ll_favorite).performClick();
        View folders = dialog().getWindow().getDecorView();
        waitFor(() -> findText(folders, "几何") != null);
        // A pull-down reloads the two folders in place.
        ((SmartRefreshLayout) folders.findViewById(R.id.rl)).autoRefresh();
        RecyclerView rows = folders.findViewById(R.id.rv_favorites);
        waitFor(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        row(findText(folders, "数学")).performClick();
        waitFor(() -> favorite.isSelected() && count.getText().toString().equals("1"));
        assertEquals("已收藏", favorite.getText().toString());
        // The open folder screen shows the note and keeps its folder through both folder events.
        waitFor(() -> findText(manage.getWindow().getDecorView(), "比例尺") != null);
        assertNotNull(findText(manage.getWindow().getDecorView(), "数学"));
        manage.findViewById(R.id.tv_right).performClick();
        assertEquals(folder.id, ((MineFavorite) shadowOf(manage).getNextStartedActivity().getSerializableExtra(AppConstant.INSTANCE.getBUNDLE_FAVORITE_DIR())).id);
    }

    @Test
    public void reportANoteWithReasonTextAndImages() throws Exception {
        login("13800001208");
        long id = note("圆的周长", image("r.png"), "image");
        relogin("13800001209");
        PhotoDetailActivity detail = open(PhotoDetailActivity.class, id, "圆的周长");
        detail.findViewById(R.id.img_share).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> findText(pop.getContentView(), "垃圾广告") != null);
        row(findText(pop.getContentView(), "垃圾广告")).performClick();
        InformActivity inform = Robolectric.buildActivity(InformActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("垃圾广告", ((TextView) inform.findViewById(R.id.tv_type_name)).getText().toString());

        // An empty description is refused.
        inform.findViewById(R.id.tv_right).performClick();
        assertEquals("请填写举报内容", ShadowToast.getTextOfLatestToast());
        assertFalse(inform.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        inform.findViewById(R.id.img1).performClick();
        ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(inform).getNextStartedActivityForResult().intent;
        shadowOf(inform).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "extra_result_selection_path", new ArrayList<>(Arrays.asList(image("r1.png"), image("r2.png")))));
        assertEquals(View.VISIBLE, inform.findViewById(R.id.img3).getVisibility());
        char[] text = new char[250];
        Arrays.fill(text, '假');
        ((EditText) inform.findViewById(R.id.et_content)).setText(new String(text));
        assertEquals("200/200", ((TextView) inform.findViewById(R.id.tv_content_limit)).getText().toString());
        inform.findViewById(R.id.tv_right).performClick();
        waitFor(inform::isFinishing);
    }
}
