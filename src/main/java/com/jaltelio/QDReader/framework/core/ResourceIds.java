/*
 * Gathers string resource ids into constants so other framework code can name them through
 * ResourceIds.StringIds. Each field holds the id of the R.string entry with the same name. It is
 * an int resource id, not the text, so the text must still be looked up through a Resources or
 * Context.
 */
package com.jaltelio.QDReader.framework.core;

public final class ResourceIds {
    /**
     * Static nested holder that only groups the ids. A new entry needs a matching string resource,
     * or its R.string reference will not compile.
     */
    public final static class StringIds {
        public final static int app_name = R.string.app_name;
        public final static int zi = R.string.zi;

        /**
         * The blank-line groups do not affect the values: each field is read on its own, so the
         * order of the fields can change freely.
         */
        public final static int tianqian = R.string.tianqian;
        public final static int xiaoshiqian = R.string.xiaoshiqian;
        public final static int fenzhongyiqian = R.string.fenzhongyiqian;

        public final static int qiantian = R.string.qiantian;
        public final static int zuotian = R.string.zuotian;

        public final static int tianhou = R.string.tianhou;
        public final static int xiaoshihou = R.string.xiaoshihou;
        public final static int fenzhonghou = R.string.fenzhonghou;

        public final static int fen = R.string.fen;
        public final static int shi = R.string.shi;
        public final static int tian = R.string.tian;
        public final static int yi = R.string.yi;
        public final static int wan = R.string.wan;
        public final static int yue = R.string.yue;
        public final static int nian = R.string.nian;
        public final static int miao = R.string.miao;

        public final static int fenzhong = R.string.fenzhong;
        public final static int xiaoshi = R.string.xiaoshi;

        public final static int wanzi = R.string.wanzi;
        public final static int yiguoqi = R.string.yiguoqi;

        public final static int yifenzhongyinei = R.string.yifenzhongyinei;


        public final static int nianyueriformat = R.string.nianyueriformat;

        public final static int from_ios = R.string.from_ios;

        public final static int from_android = R.string.from_android;

        public final static int sd_error = R.string.sd_error;

        public final static int no_sd_space = R.string.no_sd_space;

    }
}
