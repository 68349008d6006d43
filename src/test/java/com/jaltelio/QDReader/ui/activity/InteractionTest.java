/*
 * Drives a book's ticket panel through the app's own screens under Robolectric: each test starts
 * the app, opens the detail page of the book titled 星河剑途 and reads the month-ticket tool inside
 * the panel. The first test signs in, votes, then reopens the panel and expects the count to drop
 * from 2 to 1. The second signs in and builds the panel view itself, with no dialog around it,
 * then loads it by hand. The third stays signed out and expects the login prompt with the vote
 * button disabled.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.InteractionToolView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A book's interaction panel from its detail page, as a signed-in user opens it: the month and recommend tickets
 * the stand-in counts for the user and the book, a vote that spends them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractionTest {
    @Test
    public void theMonthTicketsOfTheUserAreCountedAndAVoteSpendsOne() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138020");
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "星河剑途");
        // Tapping the month-ticket area opens the panel as a dialog; idling lets it show, so that
        // ShadowDialog reports it as the latest dialog.
        detail.findViewById(R.id.yuepiaoLayout).performClick();
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View month = dialog.getWindow().getDecorView().findViewById(R.id.interaction_tool_yp);
        TextView info = month.findViewById(R.id.interaction_info);
        // A new user has the stand-in's first count of month tickets.
        assertTrue(AppRun.waitFor(() -> info.getText().toString().contains("2")));
        ShelfGroupsTest.screenshot(detail, dialog, "interaction-month");

        GridView grid = month.findViewById(R.id.interaction_grid_view);
        // Picks the grid's first option; the enabled check that follows depends on this selection.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        TextView vote = month.findViewById(R.id.interaction_action_btn);
        assertTrue(vote.isEnabled());
        vote.performClick();
        AppRun.idle();
        // The vote is counted: the panel closes and, opened again, shows one ticket left.
        assertTrue(AppRun.waitFor(() -> !dialog.isShowing()));
        // The panel opens as a new dialog, so its views are looked up again instead of reusing
        // info.
        detail.findViewById(R.id.yuepiaoLayout).performClick();
        AppRun.idle();
        Dialog again = ShadowDialog.getLatestDialog();
        TextView left = again.getWindow().getDecorView().findViewById(R.id.interaction_tool_yp).findViewById(R.id.interaction_info);
        assertTrue(AppRun.waitFor(() -> left.getText().toString().contains("1")));
        ShelfGroupsTest.screenshot(detail, again, "interaction-month-voted");
    }

    @Test
    public void aPanelWithoutAToolCallbackStillShowsTheTickets() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138020");
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "星河剑途");
        // The panel as a screen other than the dialog would hold it, with no tool callback set.
        InteractionToolView tool = new InteractionToolView(detail, false, false, "test");
        ((ViewGroup) detail.findViewById(android.R.id.content)).addView(tool);
        // bookId is a private field of the detail activity, read by reflection so the panel loads
        // the book the page shows; loadData comes before requestData.
        tool.loadData(ReflectionHelpers.<Long>getField(detail, "bookId"), "星河剑途");
        tool.requestData(false);
        AppRun.idle();
        TextView info = tool.findViewById(R.id.interaction_tool_yp).findViewById(R.id.interaction_info);
        assertTrue(AppRun.waitFor(() -> info.getText().toString().contains("2")));
    }

    @Test
    public void signedOutThePanelAsksForLogin() throws Exception {
        MainGroupActivity main = AppRun.start();
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "星河剑途");
        detail.findViewById(R.id.yuepiaoLayout).performClick();
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View month = dialog.getWindow().getDecorView().findViewById(R.id.interaction_tool_yp);
        TextView error = month.findViewById(R.id.interaction_error_text);
        assertTrue(AppRun.waitFor(() -> error.isShown()
                && error.getText().toString().contains(detail.getString(R.string.login_user_go_login))));
        // Signed out, the vote button must stay disabled as well as the login prompt being shown.
        assertFalse(month.findViewById(R.id.interaction_action_btn).isEnabled());
    }
}
