/*
 * Checks the comment writing screen, opened straight from the main activity with fixed arguments.
 * The submit button's enabled state follows the text's length and is checked at empty, two and six
 * characters. A delete key after a closing bracket with no matching opening one removes only that
 * bracket.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Writing a book comment: an empty or too short comment can't be sent; five characters can. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookCommentDeliverActivityTest {
    @Test
    public void emptyCommentIsRefused() throws Exception {
        MainGroupActivity main = AppRun.start();
        BookCommentDeliverActivity.start(main, 0, 1001L, 1);
        BookCommentDeliverActivity deliver = AppRun.next(BookCommentDeliverActivity.class);
        EditText edit = (EditText) deliver.findViewById(R.id.edittext);
        edit.setText("");
        // Idles after each change so that any work the change posted has run before the button is
        // checked.
        AppRun.idle();
        assertFalse("empty", deliver.findViewById(R.id.submitBtn).isEnabled());
        AppRun.screenshot(deliver, "comment-empty-refused");
        edit.setText("好看");
        AppRun.idle();
        assertFalse("too short", deliver.findViewById(R.id.submitBtn).isEnabled());
        edit.setText("开篇就很好看");
        AppRun.idle();
        assertTrue(deliver.findViewById(R.id.submitBtn).isEnabled());
    }

    @Test
    public void deleteAfterAPlainBracketRemovesOnlyTheBracket() throws Exception {
        MainGroupActivity main = AppRun.start();
        BookCommentDeliverActivity.start(main, 0, 1001L, 1);
        BookCommentDeliverActivity deliver = AppRun.next(BookCommentDeliverActivity.class);
        EditText edit = (EditText) deliver.findViewById(R.id.edittext);
        edit.setText("开篇[序章]就很好看]");
        // Only the key down is sent. The assertion expects the trailing unmatched bracket alone to
        // be removed, with the earlier bracketed pair kept.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        AppRun.idle();
        assertEquals("开篇[序章]就很好看", edit.getText().toString());
    }
}
