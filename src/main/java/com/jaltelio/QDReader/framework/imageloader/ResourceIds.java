/*
 * Collects view id constants from two generated R classes into static fields of one nested class,
 * so other code can refer to them as ResourceIds.ViewIds members.
 */
package com.jaltelio.QDReader.framework.imageloader;

public final class ResourceIds {

    /**
     * Holds only resources of the id type; each field is assigned once at class initialization
     * from its R.id counterpart.
     */
    public static final class ViewIds {

        /**
         * glide_tag_id is the only constant whose field name differs from its resource name,
         * glide_tag; the other fields reuse the resource name as is.
         */
        public final static int glide_tag_id = R.id.glide_tag;

        public final static int icon = R.id.icon;
        public final static int line1 = R.id.line1;
        public final static int line3 = R.id.line3;
        public final static int async = R.id.async;
        public final static int blocking = R.id.blocking;
        public final static int forever = R.id.forever;
        public final static int italic = R.id.italic;
        public final static int normal = R.id.normal;
        public final static int text2 = R.id.text2;
        public final static int text = R.id.text;
        public final static int title = R.id.title;
        public final static int time = R.id.time;
        /**
         * From here on the ids come from com.jaltelio.QDReader.GP.R instead of this package's R, so
         * each belongs to that class's resource set.
         */
        public final static int action_text = com.jaltelio.QDReader.GP.R.id.action_text;

        /**
         * These fields read com.jaltelio.QDReader.GP.R, so that class must be present when ViewIds
         * is compiled and loaded, alongside this package's own R.
         */
        public final static int actions = com.jaltelio.QDReader.GP.R.id.actions;
        public final static int chronometer = com.jaltelio.QDReader.GP.R.id.chronometer;
        public final static int info = com.jaltelio.QDReader.GP.R.id.info;
        public final static int right_icon = com.jaltelio.QDReader.GP.R.id.right_icon;
        public final static int notification_background = com.jaltelio.QDReader.GP.R.id.notification_background;
        public final static int icon_group = com.jaltelio.QDReader.GP.R.id.icon_group;


        public final static int action_container = com.jaltelio.QDReader.GP.R.id.action_container;
        public final static int action_divider = com.jaltelio.QDReader.GP.R.id.action_divider;
        public final static int notification_main_column = com.jaltelio.QDReader.GP.R.id.notification_main_column;
        public final static int notification_main_column_container = com.jaltelio.QDReader.GP.R.id.notification_main_column_container;
        public final static int right_side = com.jaltelio.QDReader.GP.R.id.right_side;
        public final static int tag_transition_group = com.jaltelio.QDReader.GP.R.id.tag_transition_group;
        public final static int action_image = com.jaltelio.QDReader.GP.R.id.action_image;

    }
}
