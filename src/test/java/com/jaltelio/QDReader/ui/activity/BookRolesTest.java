/*
 * Covers a book role's detail screens, starting from openRole, which signs in, opens a fixed book,
 * its role list and the named role, then waits for the 角色标签 header. The add-tag, my-tags, story
 * and contribute pages are driven by taps. When a child page finishes, returnResult forwards its
 * result code and data to the parent by hand and idles, and the test then waits for the new text
 * on the parent. One test takes the refused path, where the server's message comes back as a toast
 * and the input page stays open and usable.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A book role's tags and stories, from its detail: adding a tag, the reader's own tags, the story line and telling a story. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookRolesTest {
    @Test
    public void aSignedInReaderAddsATagToARole() throws Exception {
        BookRoleDetailActivity role = openRole("苏璃");
        // add_tag_layout on the role's detail opens the tag input page.
        role.findViewById(R.id.add_tag_layout).performClick();
        BookRoleAddTagActivity input = AppRun.next(BookRoleAddTagActivity.class);
        ((EditText) input.findViewById(R.id.edittext)).setText("剑痴");
        AppRun.idle();
        AppRun.screenshot(input, "role-add-tag");
        input.findViewById(R.id.submitBtn).performClick();
        // The input page finishing after submit shows the server accepted the tag.
        assertTrue(AppRun.waitFor(input::isFinishing));
        returnResult(input, role);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(role, "剑痴") != null));
        AppRun.screenshot(role, "role-tag-added");

        // The R.string.wotianjiadebiaoqian row lists only the tags this reader added.
        AppRun.tap(role, role.getString(R.string.wotianjiadebiaoqian));
        RoleTagCreateActivity mine = AppRun.next(RoleTagCreateActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(mine, "剑痴") != null));
        // 冷面 is a tag the role already has but this reader did not add, so it must be absent here.
        assertTrue(AppRun.findText(mine, "冷面") == null);
        AppRun.screenshot(mine, "role-my-tags");
    }

    @Test
    public void aTagTheRoleHasIsRefusedWithTheServersWordAndTheInputStaysOpen() throws Exception {
        BookRoleDetailActivity role = openRole("苏璃");
        role.findViewById(R.id.add_tag_layout).performClick();
        BookRoleAddTagActivity input = AppRun.next(BookRoleAddTagActivity.class);
        ((EditText) input.findViewById(R.id.edittext)).setText("冷面");
        AppRun.idle();
        // Clearing earlier toasts keeps a leftover toast from satisfying the wait below.
        ShadowToast.reset();
        input.findViewById(R.id.submitBtn).performClick();
        assertTrue(AppRun.waitFor(() -> "标签已存在".equals(ShadowToast.getTextOfLatestToast())));
        // A refused tag leaves the input open, with submit enabled again so the reader can retry.
        assertFalse(input.isFinishing());
        assertTrue(input.findViewById(R.id.submitBtn).isEnabled());
    }

    @Test
    public void aRolesStoriesOpenAndTakeANewStory() throws Exception {
        BookRoleDetailActivity role = openRole("苏璃");
        // A story title on the detail shows the role's stories have loaded before 大事记 is tapped.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(role, "初见陆远") != null));
        AppRun.tap(role, "大事记");
        QDRoleStoryDetailActivity stories = AppRun.next(QDRoleStoryDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(stories, "她把自己的佩剑扔给了陆远") != null));
        AppRun.screenshot(stories, "role-stories");

        // The R.string.tougao action opens the contribute page from the stories.
        AppRun.tap(stories, stories.getString(R.string.tougao));
        QDRoleStoryContributeActivity contribute = AppRun.next(QDRoleStoryContributeActivity.class);
        AppRun.tap(contribute, contribute.getString(R.string.xuanze_xiangguan_zhangjie));
        QDRoleStorySelectChapterActivity chapters = AppRun.next(QDRoleStorySelectChapterActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(chapters, "第五章 试剑石前") != null));
        AppRun.screenshot(chapters, "role-story-chapters");
        AppRun.tap(chapters, "第五章 试剑石前");
        // Picking a chapter finishes the chooser at once, with no confirm step.
        assertTrue(chapters.isFinishing());
        // The chosen chapter reaches the contribute page through this result.
        returnResult(chapters, contribute);

        // The title field is found by its hint, R.string.biaoti.
        EditText name = (EditText) AppRun.findText(contribute, contribute.getString(R.string.biaoti));
        // The story body is taken as the third child (index 2) of the title field's parent, so
        // this relies on that layout.
        name.setText("试剑石前");
        ((EditText) ((ViewGroup) name.getParent()).getChildAt(2)).setText("苏璃在试剑石前第一次为陆远出手。");
        AppRun.screenshot(contribute, "role-story-contribute");
        AppRun.tap(contribute, contribute.getString(R.string.tijiao));
        assertTrue(AppRun.waitFor(contribute::isFinishing));
        // The stories page gets the contribute page's result and must then show the new story's
        // text.
        returnResult(contribute, stories);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(stories, "苏璃在试剑石前第一次为陆远出手。") != null));
        AppRun.screenshot(stories, "role-story-told");
    }

    /** From the app's start, signed in: the book's detail, its roles, the role. */
    private static BookRoleDetailActivity openRole(String name) throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "星河剑途");
        // The title row of the detail's role section opens the book's role list.
        detail.findViewById(R.id.bookRoleView).findViewById(R.id.rl_title).performClick();
        BookRoleListActivity roles = AppRun.next(BookRoleListActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(roles, name) != null));
        AppRun.tap(roles, name);
        BookRoleDetailActivity role = AppRun.next(BookRoleDetailActivity.class);
        // The role page is only returned once its tag header shows.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(role, "角色标签") != null));
        return role;
    }

    /**
     * Delivers from's result code and result intent to to through Robolectric, then idles so to
     * can act on them; from must already have set its result.
     */
    private static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppRun.idle();
    }
}
