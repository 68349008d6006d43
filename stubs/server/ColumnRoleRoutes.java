/* Stand-in server (see AppServer): the signed-in reader's own comments (comments.json and what the app posted), special columns and book roles beyond what CommunityRoutes answers. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

final class ColumnRoleRoutes {
    /** What the app posted while the server runs: column comments and the columns readers wrote (drafts have Type -1). */
    private static final List<JsonObject> postedComments = new ArrayList<>();
    private static final List<JsonObject> writtenColumns = new ArrayList<>();
    /** Tags readers added to roles and stories they contributed. */
    private static final List<JsonObject> addedTags = new ArrayList<>();
    private static final List<JsonObject> contributedStories = new ArrayList<>();
    private static long nextId = 980000;

    private ColumnRoleRoutes() {
    }

    static void register() {
        registerColumns();
        registerRoles();
        // The books the signed-in reader commented on, with how many book and chapter comments each, a page at a time.
        AppServer.route("argus/api/v1/bookreview/getmyreviewaggregation", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonArray books = new JsonArray();
            for (JsonElement element : Books.all()) {
                JsonObject book = element.getAsJsonObject();
                int reviews = 0;
                int chapterReviews = 0;
                for (JsonObject comment : myComments(book, user)) {
                    if (comment.get("Type").getAsInt() == 1) {
                        reviews++;
                    } else {
                        chapterReviews++;
                    }
                }
                if (reviews + chapterReviews > 0) {
                    JsonObject row = new JsonObject();
                    row.add("BookId", book.get("BookId"));
                    row.add("BookName", book.get("BookName"));
                    row.addProperty("BookType", 1);
                    row.addProperty("BookCommentCount", reviews);
                    row.addProperty("ChapterCommentCount", chapterReviews);
                    row.addProperty("IsJingPai", 0);
                    books.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("ReviewList", AppServer.page(books, request.intParam("pg", 1), request.intParam("pz", 20)));
            return AppServer.ok(data);
        });
        // The signed-in reader's comments on one book, newest first, a page at a time.
        AppServer.route("argus/api/v1/bookreview/getmyreviewlist", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject book = Books.byId(request.longParam("id", 0));
            if (book == null) {
                return AppServer.fail(-1, "书籍不存在");
            }
            List<JsonObject> mine = myComments(book, user);
            mine.sort((a, b) -> Long.compare(b.get("Date").getAsLong(), a.get("Date").getAsLong()));
            JsonArray all = new JsonArray();
            mine.forEach(all::add);
            JsonObject data = new JsonObject();
            data.add("ReviewList", AppServer.page(all, request.intParam("pg", 1), request.intParam("pz", 20)));
            return AppServer.ok(data);
        });
    }

    /** The user's comments on a book as the app reads them: Type 1 a book review with its replies, else a chapter comment. */
    private static List<JsonObject> myComments(JsonObject book, JsonObject user) throws IOException {
        long bookId = book.get("BookId").getAsLong();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : Comments.reviews(bookId)) {
            JsonObject review = element.getAsJsonObject();
            if (review.get("UserId").equals(user.get("UserId"))) {
                JsonObject row = new JsonObject();
                row.addProperty("Type", 1);
                row.add("Content", review.get("Body"));
                row.add("Date", review.get("CreateTime"));
                row.add("ReplyCount", review.get("PostCount"));
                row.addProperty("FavorCount", 0);
                mine.add(row);
            }
        }
        for (JsonElement element : Comments.chapterReviews(bookId, 0)) {
            JsonObject review = element.getAsJsonObject();
            if (review.get("UserId").equals(user.get("UserId"))) {
                JsonObject chapter = AppServer.find(book.getAsJsonArray("Chapters"), "c", review.get("ChapterId").getAsLong());
                JsonObject row = new JsonObject();
                row.addProperty("Type", 0);
                row.add("Content", review.get("Content"));
                row.add("Date", review.get("CreateTime"));
                row.addProperty("ReplyCount", 0);
                row.add("FavorCount", review.get("AgreeAmount"));
                row.add("ChapterName", chapter == null ? null : chapter.get("n"));
                mine.add(row);
            }
        }
        return mine;
    }

    private static void registerColumns() {
        // The column writers, a page at a time: each with up to three of their columns.
        AppServer.route("argus/api/v1/columnsquare/getownerandcolumnlist", request -> {
            JsonArray writers = new JsonArray();
            List<Long> seen = new ArrayList<>();
            for (JsonElement element : community().getAsJsonArray("Columns")) {
                long userId = element.getAsJsonObject().get("UserId").getAsLong();
                if (!seen.contains(userId)) {
                    seen.add(userId);
                    JsonArray columns = new JsonArray();
                    for (JsonElement column : community().getAsJsonArray("Columns")) {
                        if (column.getAsJsonObject().get("UserId").getAsLong() == userId) {
                            columns.add(columnRow(column.getAsJsonObject()));
                        }
                    }
                    JsonObject owner = new JsonObject();
                    owner.addProperty("UserId", userId);
                    owner.add("NickName", element.getAsJsonObject().get("NickName"));
                    owner.addProperty("ColumnCount", columns.size());
                    JsonObject writer = new JsonObject();
                    writer.add("Owner", owner);
                    writer.add("ColumnList", columns);
                    writers.add(writer);
                }
            }
            JsonObject data = new JsonObject();
            data.add("List", AppServer.page(writers, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
            return AppServer.ok(data);
        });
        // The topics columns are written for, a page at a time, with how many columns each has.
        AppServer.route("argus/api/v1/columnsquare/gettopiclist", request -> {
            JsonArray topics = new JsonArray();
            for (JsonElement topic : community().getAsJsonArray("Topics")) {
                topics.add(topic(topic.getAsJsonObject().get("TopicId").getAsLong()));
            }
            JsonObject data = new JsonObject();
            data.add("TopicList", AppServer.page(topics, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
            return AppServer.ok(data);
        });
        // One topic and its columns, most liked first (order 2: newest first), a page at a time.
        AppServer.route("argus/api/v1/columnsquare/gettopiccolumnlist", request -> {
            JsonObject topic = topic(request.longParam("topicId", 0));
            if (topic == null) {
                return AppServer.fail(-2, "话题不存在");
            }
            String order = request.intParam("order", 0) == 2 ? "UpdateTime" : "LikeCount";
            List<JsonObject> columns = new ArrayList<>();
            for (JsonElement column : community().getAsJsonArray("Columns")) {
                if (column.getAsJsonObject().get("TopicId").equals(topic.get("TopicId"))) {
                    columns.add(columnRow(column.getAsJsonObject()));
                }
            }
            columns.sort((a, b) -> Long.compare(b.get(order).getAsLong(), a.get(order).getAsLong()));
            JsonArray sorted = new JsonArray();
            columns.forEach(sorted::add);
            JsonObject data = new JsonObject();
            data.add("ColumnList", AppServer.page(sorted, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
            data.add("TopicData", topic);
            data.add("Enable", topic.get("Enable"));
            return AppServer.ok(data);
        });
        // A column's comments, newest first, a page at a time, with its writer and their number.
        AppServer.route("Atom.axd/Api/ColumnComment/GetCommentList", request -> {
            JsonObject column = column(request.longParam("columnId", 0));
            if (column == null) {
                return AppServer.fail(-2, "专栏不存在");
            }
            JsonArray comments = comments(column.get("ColumnId").getAsLong());
            JsonObject data = new JsonObject();
            data.add("authorId", column.get("UserId"));
            data.addProperty("commentCount", comments.size());
            data.add("columnCommentList", AppServer.page(comments, request.intParam("page", 1), request.intParam("size", 20)));
            return AppServer.ok(data);
        });
        // A signed-in reader comments on a column (reviewId: the comment answered, 0 for none).
        AppServer.route("argus/api/v1/columnsquare/addcomment", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            String content = decode(request.param("content"));
            if (column(request.longParam("columnId", 0)) == null || content.trim().isEmpty()) {
                return AppServer.fail(-4, "内容不能为空");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("CommentId", nextId++);
            comment.addProperty("ColumnId", request.longParam("columnId", 0));
            comment.add("UserId", user.get("UserId"));
            comment.add("NickName", user.get("NickName"));
            comment.addProperty("Content", content);
            comment.addProperty("CreateTime", System.currentTimeMillis());
            comment.addProperty("LikeCount", 0);
            synchronized (postedComments) {
                postedComments.add(comment);
            }
            return AppServer.ok(comment.get("CommentId"));
        });
        // The signed-in reader's own columns (drafts too) and the columns they collected.
        AppServer.route("argus/api/v1/columnsquare/getmycreatecolumn", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonArray mine = new JsonArray();
            synchronized (writtenColumns) {
                for (int i = writtenColumns.size() - 1; i >= 0; i--) {
                    if (writtenColumns.get(i).get("UserId").equals(user.get("UserId"))) {
                        mine.add(columnRow(writtenColumns.get(i)));
                    }
                }
            }
            JsonObject data = new JsonObject();
            // The list's presenter reads "enable" (the write button), its entry "Enable".
            data.addProperty("enable", 1);
            data.addProperty("Enable", 1);
            data.add("ColumnList", AppServer.page(mine, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/columnsquare/getmycollectcolumnlist", request -> {
            if (LoginRoutes.signedInUser() == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject data = new JsonObject();
            data.add("ColumnList", new JsonArray());
            return AppServer.ok(data);
        });
        // Writing a column: published at once (createcolumn), kept as a draft (saveColumn) or a draft published (updatecolumn).
        AppServer.route("argus/api/v1/columnsquare/createcolumn", request -> writeColumn(request, 0));
        AppServer.route("Atom.axd/Api/Column/saveColumn", request -> writeColumn(request, -1));
        AppServer.route("argus/api/v1/columnsquare/updatecolumn", request -> writeColumn(request, 0));
    }

    private static JsonObject writeColumn(AppServer.Request request, int type) throws IOException {
        JsonObject user = LoginRoutes.signedInUser();
        if (user == null) {
            return AppServer.fail(-2, "请先登录");
        }
        String title = decode(request.param("title"));
        String content = decode(request.param("content"));
        if (title.trim().isEmpty() || content.trim().isEmpty()) {
            return AppServer.fail(-4, "标题和内容不能为空");
        }
        JsonObject column;
        synchronized (writtenColumns) {
            long columnId = request.longParam("columnId", 0);
            column = columnId == 0 ? null : AppServer.find(toArray(writtenColumns), "ColumnId", columnId);
            if (columnId != 0 && (column == null || !column.get("UserId").equals(user.get("UserId")))) {
                return AppServer.fail(-2, "专栏不存在");
            }
            if (column == null) {
                column = new JsonObject();
                column.addProperty("ColumnId", nextId++);
                column.add("UserId", user.get("UserId"));
                column.add("NickName", user.get("NickName"));
                column.addProperty("LikeCount", 0);
                column.addProperty("CommentCount", 0);
                writtenColumns.add(column);
            }
            column.addProperty("Title", title);
            column.addProperty("ShortDes", content.length() > 40 ? content.substring(0, 40) : content);
            column.addProperty("Content", content);
            column.addProperty("TopicId", request.longParam("topicId", column.has("TopicId") ? column.get("TopicId").getAsLong() : 0));
            JsonArray bookIds = new JsonArray();
            for (String id : decode(request.param("bookIds")).split(",")) {
                if (!id.trim().isEmpty()) {
                    bookIds.add(Long.parseLong(id.trim()));
                }
            }
            column.add("BookIds", bookIds);
            column.addProperty("UpdateTime", System.currentTimeMillis());
            column.addProperty("Type", type);
        }
        JsonObject data = new JsonObject();
        data.add("columnId", column.get("ColumnId"));
        return AppServer.ok(data);
    }

    /** What a column's detail shows of its comments: their number and the two most liked. */
    static void addComments(JsonObject detail) throws IOException {
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement comment : comments(detail.get("columnId").getAsLong())) {
            comments.add(comment.getAsJsonObject());
        }
        detail.addProperty("commentCount", comments.size());
        comments.sort((a, b) -> Integer.compare(b.get("likeCount").getAsInt(), a.get("likeCount").getAsInt()));
        JsonArray top = new JsonArray();
        comments.stream().limit(2).forEach(top::add);
        detail.add("recComments", top);
    }

    /** A column's comments as the app reads them, newest first. */
    private static JsonArray comments(long columnId) throws IOException {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement comment : AppServer.data("columns.json").getAsJsonObject().getAsJsonArray("Comments")) {
            all.add(comment.getAsJsonObject());
        }
        synchronized (postedComments) {
            all.addAll(postedComments);
        }
        all.sort((a, b) -> Long.compare(b.get("CreateTime").getAsLong(), a.get("CreateTime").getAsLong()));
        JsonArray rows = new JsonArray();
        for (JsonObject comment : all) {
            if (comment.get("ColumnId").getAsLong() == columnId) {
                JsonObject row = new JsonObject();
                row.add("commentId", comment.get("CommentId"));
                row.add("columnId", comment.get("ColumnId"));
                row.add("userId", comment.get("UserId"));
                row.add("nickName", comment.get("NickName"));
                row.add("content", comment.get("Content"));
                row.add("createTime", comment.get("CreateTime"));
                row.add("likeCount", comment.get("LikeCount"));
                row.addProperty("isFavor", 0);
                rows.add(row);
            }
        }
        return rows;
    }

    /** A topic of community.json with its picture, state and the number of its columns; null if unknown. */
    private static JsonObject topic(long topicId) throws IOException {
        JsonObject topic = AppServer.find(community().getAsJsonArray("Topics"), "TopicId", topicId);
        if (topic == null) {
            return null;
        }
        JsonObject row = topic.deepCopy();
        JsonObject extra = AppServer.find(AppServer.data("columns.json").getAsJsonObject().getAsJsonArray("Topics"), "TopicId", topicId);
        if (extra != null) {
            extra.entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
        }
        int count = 0;
        for (JsonElement column : community().getAsJsonArray("Columns")) {
            if (column.getAsJsonObject().get("TopicId").getAsLong() == topicId) {
                count++;
            }
        }
        row.addProperty("ColumnCount", count);
        return row;
    }

    private static JsonObject column(long columnId) throws IOException {
        return AppServer.find(community().getAsJsonArray("Columns"), "ColumnId", columnId);
    }

    /** A column as the lists read it: its writer as AuthorId and AuthorName, its counts; Type -1 a draft. */
    private static JsonObject columnRow(JsonObject column) throws IOException {
        JsonObject row = new JsonObject();
        row.add("ColumnId", column.get("ColumnId"));
        row.add("AuthorId", column.get("UserId"));
        row.add("AuthorName", column.get("NickName"));
        row.add("Title", column.get("Title"));
        row.add("ShortDes", column.get("ShortDes"));
        row.add("content", column.get("Content"));
        row.add("LikeCount", column.get("LikeCount"));
        row.addProperty("CommnetCount", comments(column.get("ColumnId").getAsLong()).size());
        row.add("BookIds", column.get("BookIds"));
        row.add("UpdateTime", column.get("UpdateTime"));
        row.addProperty("Type", column.has("Type") ? column.get("Type").getAsInt() : 0);
        return row;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static JsonObject community() throws IOException {
        return AppServer.data("community.json").getAsJsonObject();
    }

    /** The app URL-encodes the texts it posts before the form encodes them again. */
    private static String decode(String value) throws IOException {
        return value == null ? "" : URLDecoder.decode(value, "UTF-8");
    }

    private static void registerRoles() {
        // A signed-in reader adds a tag to a role: a new name, no longer than the limit.
        AppServer.route("argus/api/v1/bookrole/addtag", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject role = role(request.longParam("roleId", 0));
            String name = decode(request.param("tagName")).trim();
            if (role == null) {
                return AppServer.fail(-2, "角色不存在");
            }
            if (name.isEmpty() || name.length() > roles().get("TagNameLimit").getAsInt()) {
                return AppServer.fail(-4, "标签长度不符");
            }
            for (JsonElement tag : tags(role, null)) {
                if (tag.getAsJsonObject().get("TagName").getAsString().equals(name)) {
                    return AppServer.fail(-5, "标签已存在");
                }
            }
            JsonObject tag = new JsonObject();
            tag.addProperty("TagId", nextId++);
            tag.add("RoleId", role.get("RoleId"));
            tag.add("Guid", user.get("UserId"));
            tag.addProperty("TagName", name);
            tag.addProperty("Likes", 0);
            tag.addProperty("LikeStatus", 0);
            synchronized (addedTags) {
                addedTags.add(tag);
            }
            return AppServer.ok(tag.get("TagId"));
        });
        // A role's tags, all of them or those the signed-in reader added, a page at a time.
        AppServer.route("argus/api/v1/bookrole/gettaginfolist", request -> tagPage(request, false));
        AppServer.route("argus/api/v1/bookrole/getusertaginfolist", request -> tagPage(request, true));
        // A role's stories along the book, a page at a time, with who told them.
        AppServer.route("argus/api/v1/bookrole/storiesdetail", request -> {
            JsonObject role = role(request.longParam("roleId", 0));
            if (role == null || role.get("BookId").getAsLong() != request.longParam("bookId", 0)) {
                return AppServer.fail(-2, "角色不存在");
            }
            JsonArray stories = stories(role);
            List<Long> contributors = new ArrayList<>();
            for (JsonElement story : stories) {
                long userId = story.getAsJsonObject().get("UserId").getAsLong();
                if (!contributors.contains(userId)) {
                    contributors.add(userId);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("StoryCount", stories.size());
            data.addProperty("Count", stories.size());
            data.addProperty("ContributorCount", contributors.size());
            data.add("StoryInfoList", AppServer.page(stories, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
            return AppServer.ok(data);
        });
        // One story, to go on writing it.
        AppServer.route("argus/api/v1/bookrole/querystory", request -> {
            for (JsonElement role : community().getAsJsonArray("Roles")) {
                JsonObject story = AppServer.find(stories(role.getAsJsonObject()), "StoryId", request.longParam("storyId", 0));
                if (story != null) {
                    return AppServer.ok(story);
                }
            }
            return AppServer.fail(-2, "故事不存在");
        });
        // A signed-in reader tells a story of a role at a chapter of its book (a new one, or one of theirs again).
        AppServer.route("argus/api/v1/bookrole/contributestory", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject role = role(request.longParam("roleId", 0));
            JsonObject book = Books.byId(request.longParam("bookId", 0));
            if (role == null || book == null || !role.get("BookId").equals(book.get("BookId"))
                    || AppServer.find(book.getAsJsonArray("Chapters"), "c", request.longParam("chapterId", 0)) == null) {
                return AppServer.fail(-2, "角色或章节不存在");
            }
            // The story's texts are posted as they are (not encoded twice, unlike tags and comments).
            String name = request.param("storyName") == null ? "" : request.param("storyName").trim();
            String content = request.param("content") == null ? "" : request.param("content").trim();
            if (name.isEmpty() || content.isEmpty()) {
                return AppServer.fail(-4, "标题和内容不能为空");
            }
            JsonObject story;
            synchronized (contributedStories) {
                story = AppServer.find(toArray(contributedStories), "StoryId", request.longParam("storyId", 0));
                if (story == null || !story.get("UserId").equals(user.get("UserId"))) {
                    story = new JsonObject();
                    story.addProperty("StoryId", nextId++);
                    story.add("BookId", book.get("BookId"));
                    story.add("RoleId", role.get("RoleId"));
                    story.add("UserId", user.get("UserId"));
                    contributedStories.add(story);
                }
                story.addProperty("StoryName", name);
                story.addProperty("ChapterId", request.longParam("chapterId", 0));
                story.addProperty("Content", content);
                story.addProperty("CreateTime", System.currentTimeMillis());
            }
            JsonObject data = new JsonObject();
            data.add("StoryId", story.get("StoryId"));
            return AppServer.ok(data);
        });
        // A book's chapters by id and name, for choosing where a story happens.
        AppServer.route("argus/api/v1/chapterlist/getsimple", request -> {
            JsonObject book = Books.byId(request.longParam("bookId", 0));
            if (book == null) {
                return AppServer.fail(-2, "书籍不存在");
            }
            JsonArray chapters = new JsonArray();
            for (JsonElement element : book.getAsJsonArray("Chapters")) {
                JsonObject chapter = new JsonObject();
                chapter.add("ChapterId", element.getAsJsonObject().get("c"));
                chapter.add("ChapterName", element.getAsJsonObject().get("n"));
                chapters.add(chapter);
            }
            return AppServer.ok(chapters);
        });
    }

    private static JsonObject tagPage(AppServer.Request request, boolean mine) throws IOException {
        JsonObject user = LoginRoutes.signedInUser();
        if (mine && user == null) {
            return AppServer.fail(-2, "请先登录");
        }
        JsonObject role = role(request.longParam("roleId", 0));
        if (role == null) {
            return AppServer.fail(-2, "角色不存在");
        }
        JsonArray tags = tags(role, mine ? user : null);
        JsonObject data = new JsonObject();
        data.addProperty("Title", "角色标签");
        data.addProperty("TotalCount", tags.size());
        data.addProperty("UserCount", user == null ? 0 : tags(role, user).size());
        data.add("Items", AppServer.page(tags, request.intParam("page", 1), request.intParam("count", 20)));
        return AppServer.ok(data);
    }

    /** What a role's detail shows besides community.json's: the tags readers added, the stories told and the tag length. */
    static void addRoleParts(JsonObject detail) throws IOException {
        JsonObject role = role(detail.get("RoleId").getAsLong());
        JsonObject user = LoginRoutes.signedInUser();
        JsonObject tagInfo = detail.getAsJsonObject("TagInfo");
        JsonArray tags = tags(role, null);
        tagInfo.addProperty("TotalCount", tags.size());
        tagInfo.addProperty("UserCount", user == null ? 0 : tags(role, user).size());
        tagInfo.add("Items", tags);
        JsonArray stories = stories(role);
        JsonObject storyInfo = detail.getAsJsonObject("StoryInfo");
        storyInfo.addProperty("StoryCount", stories.size());
        storyInfo.add("StoryInfoList", stories);
        detail.add("TagNameLimit", roles().get("TagNameLimit"));
    }

    /** A role's tags: those of community.json (numbered from its id), then those readers added; only the user's when one is given. */
    private static JsonArray tags(JsonObject role, JsonObject user) {
        JsonArray tags = new JsonArray();
        if (user == null) {
            for (JsonElement name : role.getAsJsonArray("Tags")) {
                JsonObject tag = new JsonObject();
                tag.addProperty("TagId", role.get("RoleId").getAsLong() * 10 + tags.size() + 1);
                tag.add("RoleId", role.get("RoleId"));
                tag.add("TagName", name);
                tag.addProperty("Likes", 0);
                tags.add(tag);
            }
        }
        synchronized (addedTags) {
            for (JsonObject tag : addedTags) {
                if (tag.get("RoleId").equals(role.get("RoleId")) && (user == null || tag.get("Guid").equals(user.get("UserId")))) {
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    /** A role's stories, of roles.json and those readers told, in the order of their chapters; Name is what the timeline shows. */
    private static JsonArray stories(JsonObject role) throws IOException {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement story : roles().getAsJsonArray("Stories")) {
            all.add(story.getAsJsonObject());
        }
        synchronized (contributedStories) {
            all.addAll(contributedStories);
        }
        JsonObject book = Books.byId(role.get("BookId").getAsLong());
        JsonArray chapters = book.getAsJsonArray("Chapters");
        List<JsonObject> told = new ArrayList<>();
        for (JsonObject story : all) {
            JsonObject chapter = AppServer.find(chapters, "c", story.get("ChapterId").getAsLong());
            if (story.get("RoleId").equals(role.get("RoleId")) && chapter != null) {
                JsonObject row = story.deepCopy();
                row.add("ChapterName", chapter.get("n"));
                row.add("Name", story.get("StoryName"));
                row.addProperty("Type", 0);
                told.add(row);
            }
        }
        told.sort((a, b) -> Long.compare(a.get("ChapterId").getAsLong(), b.get("ChapterId").getAsLong()));
        return toArray(told);
    }

    private static JsonObject role(long roleId) throws IOException {
        return AppServer.find(community().getAsJsonArray("Roles"), "RoleId", roleId);
    }

    private static JsonObject roles() throws IOException {
        return AppServer.data("roles.json").getAsJsonObject();
    }
}
