/*
 * Reshapes the inherited input screen into a full-screen page: onCreate paints the window white,
 * stretches the layoutContent container to the parent's height and lets the edit_content field
 * fill what is left, while the two boolean overrides return false for language changes and the
 * prepare step.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.traditional.R;

import java.util.HashMap;

public abstract class QDImageInputActivity extends QDImageDialogInputActivity {

    @Override
    protected boolean notifyLanguageChanged() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.white);
        setImmersive(false);
        View contentLayout = findViewById(R.id.layoutContent);
        if (contentLayout != null && contentLayout.getLayoutParams() != null) {
            ViewGroup.LayoutParams contentParams = contentLayout.getLayoutParams();
            contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            contentLayout.setLayoutParams(contentParams);
        }

        // Let the input field take the remaining height of the full-screen layout
        View contentView = findViewById(R.id.edit_content);
        if (contentView != null && contentView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            contentParams.weight = 1;
            // Height 0 is needed with weight 1 so the LinearLayout sizes the field only from
            // leftover space; a fixed height here would be added on top of the weighted share.
            contentParams.height = 0;
            contentView.setLayoutParams(contentParams);
        }
        withParams(this, new HashMap<>());
    }

    @Override
    protected boolean showPrepare() {
        return false;
    }
}
