package com.garbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenia.app.config.AppConstant;
import com.garbenia.app.model.PostNoteInfo;
import com.garbenia.app.model.req.CreateFavoriteInfo;
import com.garbenia.app.service.ServiceGenerator;
import com.garbenia.app.ui.detail.PhotoDetailActivity;
import com.garbenia.app.ui.home.MainActivity;
import com.garbenia.app.ui.person.PersonalHomePageActivity;
import com.garbenia.app.ui.search.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A screen tall enough that every row of a list is laid out. */
@Config(qualifiers = "h4000dp")
public class SearchJobsTest extends AppTest {
    private ActivityController<SearchActivity> controller;

    /** The search screen as the home tab's search box opens it. */
    private SearchActivity openSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_search).performClick();
        controller = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return controller.get();
    }

    /** Leaving the screen unregisters its result pages from the shared keyword, as in a real process. */
    @After
    public void leaveSearch() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private static void search(SearchActivity screen, String keyword) {
        EditText input = screen.findViewById(R.id.et_input);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static long note(String description, String path, String type, long... categories) {
        PostNoteInfo note = new PostNoteInfo();
        note.description = description;
        note.published = true;
        note.media.add(ServiceGenerator.INSTANCE.createMedia(path, type, 3000, 1f, 0).toBlocking().first().getData().getId());
        for (long c : categories) note.categories.add(c);
        return api().setNote(note).toBlocking().first().data.id;
    }

    /** Opens a filter popup and picks its rows in turn. */
    private static void filter(View button, String... rows) throws Exception {
        button.performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (String name : rows) {
            waitFor(() -> findText(popup, name) != null);
            row(findText(popup, name)).performClick();
        }
    }

    @Test
    public void searchNotesWithHistoryFiltersAndPaging() throws Exception {
        login("13800001301");
        long video = note("口算视频", image("v.png"), "video", 1, 11, 111);
        CreateFavoriteInfo folder = new CreateFavoriteInfo();
        folder.name = "收藏";
        api().favoriteNote(api().createFavoriteDir(folder).toBlocking().first().getData().id, video).toBlocking().first();
        for (int i = 1; i <= 10; i++) note("口算练习" + i, image("p.png"), "image");

        SearchActivity search = openSearch();
        waitFor(() -> findText(search.findViewById(R.id.ll_top_keywords1), "古诗词") != null);
        search(search, "口算");
        waitFor(() -> search.getMFragments().get(0).getView() != null);
        View page = search.getMFragments().get(0).getView();
        RecyclerView results = page.findViewById(R.id.rv_result);
        waitFor(() -> results.getChildCount() == 10);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_result).getVisibility());
        pullUp(page.findViewById(R.id.rl));
        waitFor(() -> findText(results, "口算视频") != null && results.getChildCount() == 11);

        // History: a cleared box shows it, a tap searches again, clear empties it.
        ((EditText) search.findViewById(R.id.et_input)).setText("");
        findText(search.findViewById(R.id.tg_history), "口算").performClick();
        assertEquals("口算", ((EditText) search.findViewById(R.id.et_input)).getText().toString());
        waitFor(() -> results.getChildCount() == 10 && findText(results, "口算视频") == null);

        filter(page.findViewById(R.id.btn_normal), "最热笔记");
        waitFor(() -> findText(results, "口算视频") != null && results.getChildCount() == 10);
        filter(page.findViewById(R.id.btn_choice_age), "小学", "一年级");
        waitFor(() -> results.getChildCount() == 1 && findText(results, "口算视频") != null);
        assertEquals("一年级", ((TextView) page.findViewById(R.id.btn_choice_age)).getText().toString());
        filter(page.findViewById(R.id.btn_choice_type), "图文笔记");
        waitFor(() -> findText(results, "没有找到相关内容") != null);
        filter(page.findViewById(R.id.btn_choice_age), "全部学龄");
        waitFor(() -> results.getChildCount() == 10);

        row(findText(results, "口算练习1")).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
        ((EditText) search.findViewById(R.id.et_input)).setText("");
        search.findViewById(R.id.iv_clear_history).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.ll_history).getVisibility());
    }

    @Test
    public void searchUsersFollowAndOpenTheirPage() throws Exception {
        int teacher = login("13800001302").id;
        relogin("13800001303");
        SearchActivity search = openSearch();
        search(search, "用户1302");
        findText(search.findViewById(R.id.tab_layout), "用户").performClick();
        waitFor(() -> search.getMFragments().get(1).getView() != null);
        View page = search.getMFragments().get(1).getView();
        waitFor(() -> findText(page, "用户1302") != null);
        View row = row(findText(page, "用户1302"));
        TextView follow = row.findViewById(R.id.tv_follow);
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("✓ 已关注"));
        assertEquals(1, api().searchUser("用户1302", 1).toBlocking().first().getData().get(0).getIs_follow());
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("关注"));
        assertEquals(0, api().searchUser("用户1302", 1).toBlocking().first().getData().get(0).getIs_follow());

        row.findViewById(R.id.iv_user_icon).performClick();
        Intent person = shadowOf(search).getNextStartedActivity();
        assertEquals(PersonalHomePageActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(teacher, person.getIntExtra(AppConstant.INSTANCE.getBUNDLE_USER_ID(), 0));
    }

    @Test
    public void anEmptyKeywordIsNotSearched() throws Exception {
        SearchActivity search = openSearch();
        search(search, "  ");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_result).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.ll_history).getVisibility());
    }
}
