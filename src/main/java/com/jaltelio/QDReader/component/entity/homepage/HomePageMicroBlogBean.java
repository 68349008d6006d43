/*
 * Holds an author's talk posts and a count for them. The outer class and the nested
 * AuthorTalkListBean keep capitalised field names with no @SerializedName, so under Gson's default
 * naming the field names themselves are the JSON keys, and renaming one breaks its mapping. Flags
 * such as IsLike and LockComment stay raw ints rather than booleans.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import java.util.List;

public class HomePageMicroBlogBean {
    private List<AuthorTalkListBean> AuthorTalkList;
    /**
     * Stored on its own and not derived from AuthorTalkList, so it can differ from the list size,
     * and the list itself is null when absent.
     */
    private int Count;

    /**
     * One post, built by deserialization or by the setters, with no validation of any field.
     */
    public static class AuthorTalkListBean {
        private int CommentCount;
        private String Content;
        private long CreateTime;
        /**
         * Wildcard element type: items are whatever the deserializer produced, so readers must
         * check and cast each one.
         */
        private List<?> ImageList;
        private int IsLike;
        private int LikeCount;
        private int LockComment;
        private long TalkId;

        public int getCommentCount() {
            return this.CommentCount;
        }

        public void setCommentCount(int commentCount) {
            this.CommentCount = commentCount;
        }

        public String getContent() {
            return this.Content;
        }

        public void setContent(String content) {
            this.Content = content;
        }

        public long getCreateTime() {
            return this.CreateTime;
        }

        public void setCreateTime(long createTime) {
            this.CreateTime = createTime;
        }

        public int getIsLike() {
            return this.IsLike;
        }

        public void setIsLike(int isLike) {
            this.IsLike = isLike;
        }

        public int getLikeCount() {
            return this.LikeCount;
        }

        public void setLikeCount(int likeCount) {
            this.LikeCount = likeCount;
        }

        public int getLockComment() {
            return this.LockComment;
        }

        public void setLockComment(int lockComment) {
            this.LockComment = lockComment;
        }

        public long getTalkId() {
            return this.TalkId;
        }

        public void setTalkId(long talkId) {
            this.TalkId = talkId;
        }

        public List<?> getImageList() {
            return this.ImageList;
        }

        public void setImageList(List<?> list) {
            this.ImageList = list;
        }
    }

    public int getCount() {
        return this.Count;
    }

    public void setCount(int count) {
        this.Count = count;
    }

    public List<AuthorTalkListBean> getAuthorTalkList() {
        return this.AuthorTalkList;
    }

    public void setAuthorTalkList(List<AuthorTalkListBean> list) {
        this.AuthorTalkList = list;
    }
}
