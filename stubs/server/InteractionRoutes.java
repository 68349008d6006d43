/*
 * Stand-in server (see AppServer): a book's interaction panel: the signed-in user's month and recommend tickets
 * (data/interaction.json gives each user's first count) and the book's totals (books.json), votes that spend the
 * user's tickets, and the reward gears; rewarding needs points, and as nothing is ever paid the balance stays 0.
 * Counts change in memory.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class InteractionRoutes {
    /** Tickets left per user id: [month, recommend]. */
    private static final Map<Long, int[]> TICKETS = new HashMap<>();
    /** Votes a book received here per book id: [month, recommend]. */
    private static final Map<Long, int[]> VOTES = new HashMap<>();

    private InteractionRoutes() {
    }

    static void register() {
        AppServer.route("Atom.axd/Api/InterAction/GetMonthTicket", request -> ticket(request, true));
        AppServer.route("Atom.axd/Api/InterAction/GetRecomTicket", request -> ticket(request, false));
        AppServer.route("Atom.axd/Api/InterAction/VoteMonthTicket", request -> vote(request, true));
        AppServer.route("Atom.axd/Api/InterAction/VoteRecomTicket", request -> vote(request, false));
        AppServer.route("Atom.axd/Api/InterAction/GetDonate", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            JsonObject book = Books.byId(request.longParam("bookId", 0));
            if (user == null || book == null) {
                return user == null ? AppServer.fail(-2, "请先登录") : AppServer.fail(-1, "作品不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("Enable", 1);
            data.addProperty("Balance", 0);
            data.add("BookName", book.get("BookName"));
            data.add("Author", book.get("Author"));
            data.add("AuthorId", book.get("AuthorId"));
            data.add("GearList", AppServer.data("interaction.json").getAsJsonObject().get("Gears"));
            return AppServer.ok(data);
        });
    }

    /** The user's tickets left, first taken from the data file. */
    private static synchronized int[] tickets(JsonObject user) throws IOException {
        long id = user.get("UserId").getAsLong();
        if (!TICKETS.containsKey(id)) {
            JsonObject first = AppServer.data("interaction.json").getAsJsonObject();
            TICKETS.put(id, new int[]{first.get("MonthTickets").getAsInt(), first.get("RecommendTickets").getAsInt()});
        }
        return TICKETS.get(id);
    }

    /** Spends one of the user's month (or recommend) tickets on a book, as a ticket red packet asks; false when none is left. */
    static synchronized boolean spend(JsonObject user, long bookId, boolean month) throws IOException {
        int[] left = tickets(user);
        int kind = month ? 0 : 1;
        if (left[kind] <= 0) {
            return false;
        }
        left[kind]--;
        votes(bookId)[kind]++;
        return true;
    }

    private static synchronized int[] votes(long bookId) {
        return VOTES.computeIfAbsent(bookId, id -> new int[2]);
    }

    /** A book's month or recommend ticket page for the signed-in user. */
    private static JsonObject ticket(AppServer.Request request, boolean month) throws IOException {
        JsonObject user = LoginRoutes.signedInUser();
        JsonObject book = Books.byId(request.longParam("bookId", 0));
        if (user == null || book == null) {
            return user == null ? AppServer.fail(-2, "请先登录") : AppServer.fail(-1, "作品不存在");
        }
        int[] left = tickets(user);
        int[] received = votes(book.get("BookId").getAsLong());
        JsonObject data = new JsonObject();
        data.add("BookName", book.get("BookName"));
        data.add("Author", book.get("Author"));
        data.add("AuthorId", book.get("AuthorId"));
        data.addProperty("Enable", 1);
        data.add("VoteLogList", new JsonArray());
        if (month) {
            data.addProperty("TicketCount", book.get("MonthTicketCount").getAsInt() + received[0]);
            data.addProperty("UserMonthCount", left[0]);
            data.addProperty("MaxVoteMonthNum", left[0]);
            data.addProperty("MaxVoteMonthNumType", 0);
        } else {
            data.addProperty("CommendedCount", book.get("BssRecomTotal").getAsInt() + received[1]);
            data.addProperty("ticketAvailable", left[1]);
            data.addProperty("MaxVoteCommendNum", left[1]);
            data.addProperty("MaxVoteCommendNumType", 0);
        }
        return AppServer.ok(data);
    }

    /** Spends the signed-in user's tickets on a book; more than are left is refused. */
    private static JsonObject vote(AppServer.Request request, boolean month) throws IOException {
        JsonObject user = LoginRoutes.signedInUser();
        JsonObject book = Books.byId(request.longParam("bookId", 0));
        int count = request.intParam("count", 0);
        if (user == null || book == null) {
            return user == null ? AppServer.fail(-2, "请先登录") : AppServer.fail(-1, "作品不存在");
        }
        int[] left = tickets(user);
        int kind = month ? 0 : 1;
        synchronized (InteractionRoutes.class) {
            if (count <= 0 || count > left[kind]) {
                return AppServer.fail(-1, month ? "月票不足" : "推荐票不足");
            }
            left[kind] -= count;
            votes(book.get("BookId").getAsLong())[kind] += count;
        }
        JsonObject body = AppServer.fail(0, "");
        if (month) {
            body.addProperty("MonthTicket", count);
            body.addProperty("MonthAvailable", left[kind]);
            body.addProperty("FanValue", String.valueOf(count * 100));
        } else {
            body.addProperty("RecommTicket", count);
            body.addProperty("RecommAvailable", left[kind]);
        }
        return body;
    }
}
