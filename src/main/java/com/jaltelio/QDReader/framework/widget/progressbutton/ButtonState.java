/*
 * Keeps a snapshot of a CircularProgressButton's enabled flag and progress, taken at construction.
 * saveProgress refreshes only the progress, and restoreState compares the live button with the
 * snapshot.
 */
package com.jaltelio.QDReader.framework.widget.progressbutton;

import com.jaltelio.QDReader.framework.widget.loadbutton.CircularProgressButton;

class ButtonState {

    private boolean enabled;

    private int progress;

    public ButtonState(CircularProgressButton button) {
        enabled = button.isEnabled();
        progress = button.getProgress();
    }

    public void saveProgress(CircularProgressButton button) {
        progress = button.getProgress();
    }

    public boolean wasEnabled() {
        return enabled;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Re-applies the button's current progress, or else its enabled state,
     * when it differs from the saved one.
     */
    public void restoreState(CircularProgressButton button) {
        // Progress is checked first, so when both progress and enabled differ, only setProgress
        // runs.
        if (button.getProgress() != getProgress()) {
            button.setProgress(button.getProgress());
        } else if (button.isEnabled() != wasEnabled()) {
            button.setEnabled(button.isEnabled());
        }
    }
}
