package com.garbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenia.app.base.BaseApplication;
import com.garbenia.app.extension.ModelExtensionKt;
import com.garbenia.app.model.CategorysInfoJson;
import com.garbenia.app.model.MediaInfoJson;
import com.garbenia.app.model.NoteInfoJson;
import com.garbenia.app.model.PostNoteInfo;
import com.garbenia.app.service.ServiceGenerator;
import com.garbenia.app.bean.Note;
import com.garbenia.app.ui.activity.AddTextActivity;
import com.garbenia.app.ui.activity.CategorySelectActivity;
import com.garbenia.app.ui.activity.MyDraftActivity;
import com.garbenia.app.ui.note.AddTagActivity;
import com.garbenia.app.ui.note.CoursewareEditActivity;
import com.lorvilia.editor.image.ImageLabel;
import com.lorvilia.editor.EditableFile;
import com.lorvilia.editor.image.EditableImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.gujun.android.taggroup.TagGroup;

public class PublishJobsTest extends AppTest {

    /** Opens the note editor the way MainActivity does with the editor's result. */
    private CoursewareEditActivity openEditor(String... images) throws Exception {
        ArrayList<EditableFile> files = new ArrayList<>();
        for (String name : images) {
            EditableImage file = new EditableImage(false, image(name), -1f, 0, 0, new ArrayList<>());
            file.getLabels().add(new ImageLabel(5, 5, 20, 10, "一", 12f, 0xff000000, "u1", 40, 30));
            files.add(file);
        }
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        CoursewareEditActivity.Companion.setUp(main, new ArrayList<>(ModelExtensionKt.toMediaInfoList(files)), null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CoursewareEditActivity.class, intent).setup().get();
    }

    /** A new process: the double-click guard has seen no click yet. */
    /** The caller's notes: type 0 published, 1 drafts. */
    private static List<Note> mine(int type) {
        Map<String, Object> query = new HashMap<>();
        query.put("type", type);
        return api().getMineNote(query).toBlocking().first().data;
    }

    /** Taps the row showing text in the given column of the category chooser. */
    private static void pick(View root, int column, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup col = (ViewGroup) ((ViewGroup) root.findViewById(R.id.category_layout)).getChildAt(column);
        View row = findText(col.getChildAt(1), text);
        while (row.getParent() != col.getChildAt(1)) row = (View) row.getParent();
        row.performClick();
    }

    @Test
    public void publishesANewNote() throws Exception {
        login("13800001901");
        BaseApplication.getInstance().loadCategoryData();
        CoursewareEditActivity edit = openEditor("p1.png", "p2.png");
        RecyclerView types = edit.findViewById(R.id.rl_type);
        waitFor(() -> types.getChildCount() > 1);
        assertEquals("学科", ((TextView) types.getChildAt(1).findViewById(R.id.tv_type_title)).getText().toString());
        types.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        View root = dialog.getDialog().getWindow().getDecorView();
        pick(root, 0, "年级");
        pick(root, 1, "小学");
        pick(root, 2, "一年级");
        root.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小学 - 一年级", ((TextView) types.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());

        // A tag typed in the TagGroup, another through AddTagActivity.
        TagGroup group = edit.findViewById(R.id.tg_tag);
        TextView input = (TextView) group.getChildAt(group.getChildCount() - 1);
        input.setText("分数");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        findText(edit.getWindow().getDecorView(), "+添加").performClick();
        ShadowActivity.IntentForResult forTag = shadowOf(edit).getNextStartedActivityForResult();
        AddTagActivity addTag = Robolectric.buildActivity(AddTagActivity.class, forTag.intent).setup().get();
        ((EditText) addTag.findViewById(R.id.et_tag)).setText("加法");
        addTag.findViewById(R.id.tv_add_tag).performClick();
        shadowOf(edit).receiveResult(forTag.intent, shadowOf(addTag).getResultCode(), shadowOf(addTag).getResultIntent());

        ((EditText) edit.findViewById(R.id.edit_description)).setText("分数的加法");
        ((EditText) edit.findViewById(R.id.edit_content)).setText("同分母分数相加");
        edit.findViewById(R.id.tv_fabu).performClick();
        waitFor(edit::isFinishing);
        NoteInfoJson.NoteInfo note = api().getNote(mine(0).get(0).id).toBlocking().first().data;
        assertEquals("分数的加法", note.description);
        assertEquals(2, note.media.size());
        assertEquals("一", note.media.get(0).getAnnotations().get(0).text);
        assertEquals(Arrays.asList(1L, 11L, 111L), note.categories.stream().map(c -> c.id).sorted().collect(Collectors.toList()));
        assertEquals(Arrays.asList("分数", "加法"), note.tags.stream().map(t -> t.name).collect(Collectors.toList()));
    }

    @Test
    public void publishingWithoutACategoryIsRefused() throws Exception {
        login("13800001902");
        CoursewareEditActivity edit = openEditor("q1.png");
        ((EditText) edit.findViewById(R.id.edit_description)).setText("标题");
        ((EditText) edit.findViewById(R.id.edit_content)).setText("内容");
        edit.findViewById(R.id.tv_fabu).performClick();
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        assertEquals(0, mine(0).size());
    }

    @Test
    public void savesADraftFromTheCloseMenu() throws Exception {
        login("13800001903");
        MyDraftActivity drafts = Robolectric.buildActivity(MyDraftActivity.class).setup().get();
        CoursewareEditActivity edit = openEditor("d1.png");
        ((EditText) edit.findViewById(R.id.edit_description)).setText("草稿一");
        edit.findViewById(R.id.tv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        findText(shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView(), "保存为草稿").performClick();
        waitFor(edit::isFinishing);
        waitFor(() -> findText(drafts.getWindow().getDecorView(), "草稿一") != null);
        assertEquals(0, mine(0).size());
    }

    @Test
    public void editsAVideoDraftAndPublishesIt() throws Exception {
        login("13800001904");
        // The category tree, as the app's start loads it, is there before a draft is opened.
        BaseApplication.getInstance().loadCategoryData();
        waitFor(() -> !BaseApplication.getInstance().categoryData.list.isEmpty());
        File video = new File(BaseApplication.getInstance().getCacheDir(), "v1.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        PostNoteInfo draft = new PostNoteInfo();
        draft.description = "旧标题";
        draft.content = "内容";
        draft.tags.add("视频");
        draft.tags.add("函数");
        draft.categories.addAll(Arrays.asList(2L, 202L));
        draft.media.add(ServiceGenerator.INSTANCE.createMedia(video.getPath(), "video", 3000, 1f, 0).toBlocking().first().getData().getId());
        api().setNote(draft).toBlocking().first();

        MyDraftActivity drafts = Robolectric.buildActivity(MyDraftActivity.class).setup().get();
        waitFor(() -> findText(drafts.getWindow().getDecorView(), "旧标题") != null);
        drafts.findViewById(R.id.ll_draft).performClick();
        shadowOf(BaseApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        CoursewareEditActivity edit = Robolectric.buildActivity(CoursewareEditActivity.class, shadowOf(drafts).getNextStartedActivity()).setup().get();
        File downloaded = new File(Environment.getExternalStorageDirectory(), "kegua/video/v1.mp4");
        waitFor(() -> downloaded.exists() && edit.getMedias().get(0).getPath().equals(downloaded.getPath()));
        assertEquals("旧标题", ((EditText) edit.findViewById(R.id.edit_description)).getText().toString());
        assertNotNull(findText(row(findText(edit.getWindow().getDecorView(), "学科")), "数学"));

        // The cover, as the chooser returns it.
        RecyclerView grid = edit.findViewById(R.id.rv_courseware);
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        findText(shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView(), "选择封面").performClick();
        ShadowActivity.IntentForResult forCover = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(108, forCover.requestCode);
        shadowOf(edit).receiveResult(forCover.intent, Activity.RESULT_OK, new Intent().putExtra("img_path", image("cover.png")).putExtra("gif_path", ""));

        // The draft's first tag is taken off by its chip's delete mark.
        ((RecyclerView) edit.findViewById(R.id.rv_tags)).getChildAt(0).findViewById(R.id.img_del_tag).performClick();

        ((EditText) edit.findViewById(R.id.edit_description)).setText("新标题");
        edit.findViewById(R.id.tv_fabu).performClick();
        waitFor(edit::isFinishing);
        Note note = mine(0).get(0);
        assertEquals("新标题", note.description);
        assertTrue(note.cover.endsWith("/cover.png"));
        assertEquals(Arrays.asList("函数"), note.tags.stream().map(tag -> tag.name).collect(Collectors.toList()));
        assertEquals(0, mine(1).size());
    }

    @Test
    public void addTextAnnotatesOneMediaThenOpensThePublishScreen() throws Exception {
        login("13800001905");
        MediaInfoJson.MediaInfo media = ServiceGenerator.INSTANCE.createMedia(image("t1.png"), "image", 0, 1f, 0).toBlocking().first().getData();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddTextActivity.Companion.setUp(caller, media);
        AddTextActivity add = Robolectric.buildActivity(AddTextActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.tv_title).performClick();
        ((EditText) ((ViewGroup) add.findViewById(R.id.tag_layout)).getChildAt(0)).setText("重点");
        add.findViewById(R.id.tv_right).performClick();
        waitFor(add::isFinishing);
        CoursewareEditActivity edit = Robolectric.buildActivity(CoursewareEditActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        assertEquals(media.getId(), edit.getMedias().get(0).getId());
        assertEquals("重点", edit.getMedias().get(0).getAnnotations().get(0).text);
    }

    @Test
    public void categorySelectActivityReturnsTheChosenPath() throws Exception {
        BaseApplication.getInstance().loadCategoryData();
        waitFor(() -> !BaseApplication.getInstance().categoryData.list.isEmpty());
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CategorySelectActivity.Companion.setUp(caller);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        CategorySelectActivity select = Robolectric.buildActivity(CategorySelectActivity.class, started.intent).setup().get();
        View root = select.getWindow().getDecorView();
        pick(root, 0, "学科");
        pick(root, 1, "数学");
        select.findViewById(R.id.btn_confirm).performClick();
        ArrayList<CategorysInfoJson.CategoryInfo> chosen = shadowOf(select).getResultIntent().getParcelableArrayListExtra("result");
        assertEquals(Arrays.asList(2L, 202L), chosen.stream().map(c -> c.id).collect(Collectors.toList()));
    }
}
