/*
 * Holds four fixed flags, set through the Builder and read through the should* getters. Each with*
 * call can only switch a flag on; nothing switches one off, and every flag left untouched stays
 * false.
 */
package com.jaltelio.QDReader.comic.app;

/**
 * What the reader does once a section has loaded: refresh the page list, switch to the section,
 * update the progress bar, start the section from its first page.
 */
public class ReadPageOptions {

    private final boolean refreshList;
    private final boolean switchSection;
    private final boolean updateProgress;
    private final boolean pageReset;

    /**
     * Copies the builder's values at build time, so changing the builder afterwards does not
     * affect options already built.
     */
    private ReadPageOptions(Builder builder) {
        refreshList = builder.refreshList;
        switchSection = builder.switchSection;
        updateProgress = builder.updateProgress;
        pageReset = builder.pageReset;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean shouldRefreshList() {
        return refreshList;
    }

    public boolean shouldSwitchSection() {
        return switchSection;
    }

    public boolean shouldUpdateProgress() {
        return updateProgress;
    }

    public boolean shouldResetPage() {
        return pageReset;
    }

    /**
     * One builder can be reused: each build() takes a snapshot of the flags set so far.
     */
    public static class Builder {
        private boolean refreshList;
        private boolean switchSection;
        private boolean updateProgress;
        private boolean pageReset;

        public Builder withRefreshList() {
            refreshList = true;
            return this;
        }

        public Builder withSwitchSection() {
            switchSection = true;
            return this;
        }

        public Builder withUpdateProgress() {
            updateProgress = true;
            return this;
        }

        public Builder withPageReset() {
            pageReset = true;
            return this;
        }

        public ReadPageOptions build() {
            return new ReadPageOptions(this);
        }
    }
}
