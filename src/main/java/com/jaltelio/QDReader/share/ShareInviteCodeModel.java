/*
 * Holds the parsed invitation-code response. Its one ShareConfig carries the titles and links used
 * on the invite page.
 */
package com.jaltelio.QDReader.share;

/**
 * Body of the invitation-code answer: the share settings of the invite page.
 */
public class ShareInviteCodeModel {

    /**
     * No constructor or setter here assigns it, so it stays null unless the deserializer fills it
     * from the response. Callers must check for null.
     */
    private ShareConfig shareConfig;

    public ShareConfig getShareConfig() {
        return shareConfig;
    }

    /**
     * Has regular and experiment pairs of title and link, and separate rule addresses for
     * simplified and traditional text. The caller picks whichever applies.
     */
    public static class ShareConfig {
        private String title;
        private String link;
        private String experimentTitle;
        private String experimentLink;
        private String ruleUrlSimplified;
        private String ruleUrlTraditional;
        private String shareOption;

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        public String getExperimentTitle() {
            return experimentTitle;
        }

        public String getExperimentLink() {
            return experimentLink;
        }

        public String getRuleUrlSimplified() {
            return ruleUrlSimplified;
        }

        public String getRuleUrlTraditional() {
            return ruleUrlTraditional;
        }

        public String getShareOption() {
            return shareOption;
        }
    }
}
