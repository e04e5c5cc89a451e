// Stand-in for the API's service calls: reservations, comments, customers and letters, earnings and notices.
package apistub;

import static apistub.ApiStub.fail;
import static apistub.ApiStub.ok;
import static apistub.State.arr;
import static apistub.State.find;
import static apistub.State.list;
import static apistub.State.obj;

import apistub.ApiStub.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class WorkApi {
    static final int PAGE = 10;

    private WorkApi() {
    }

    static void register() {
        ApiStub.on("ReserveOrder/getBeauticianOrderList", false, WorkApi::orderList);
        ApiStub.on("ReserveOrder/getOrderNum", false, r -> ok().put("data", new JSONObject()
                .put("newNum", count(r.acct, "1")).put("reserveNum", count(r.acct, "2")).put("completeNum", count(r.acct, "3"))));
        ApiStub.on("ReserveOrder/invite", false, r -> change(r, "3", o -> {
            if (!o.getString("is_invite").equals("1")) {
                return fail(1006, "该订单不能邀请评价");
            }
            o.put("is_invite", "0");
            return ok();
        }));
        ApiStub.on("Reserve/confirm", false, r -> change(r, "1", o -> {
            o.put("status", "2");
            return ok();
        }));
        ApiStub.on("Reserve/setAbnormal", false, r -> change(r, "12", o -> {
            if (r.p("reason").isEmpty()) {
                return fail(1001, "请填写异常原因");
            }
            o.put("abnormal", r.p("reason"));
            return ok();
        }));
        ApiStub.on("Eval", false, WorkApi::comments);
        ApiStub.on("Eval/order", false, r -> {
            JSONObject c = find(arr(r.acct, "comments"), "order_id", r.p("orderId"));
            return c == null ? fail(1005, "该订单暂无评价") : ok().put("data", comment(r.s, c));
        });
        ApiStub.on("Eval/userScore", false, WorkApi::userScore);
        ApiStub.on("Letter/getCustomerList", false, r -> {
            List<JSONObject> all = customers(r);
            return ok().put("totalPages", String.valueOf(State.pages(all.size(), PAGE)))
                    .put("data", new JSONArray(State.page(all, r.n("p", 1), PAGE)));
        });
        ApiStub.on("Letter/getLetterList", false, WorkApi::letters);
        ApiStub.on("Letter/sendPm", false, WorkApi::send);
        ApiStub.on("Earn", false, WorkApi::earn);
        ApiStub.on("Earn/trade", false, r -> ranking(r, ranks(r.s, year(r), 0, true), "trade_num"));
        ApiStub.on("Earn/customer", false, r -> ranking(r, ranks(r.s, year(r), r.n("quarter", 1), false), "expand_num"));
        ApiStub.on("Notice/getNoticeList", false, WorkApi::notices);
    }

    interface Change {
        JSONObject apply(JSONObject reservation) throws JSONException;
    }

    // A change to one reservation (order_id) allowed only in the given statuses.
    private static JSONObject change(Req r, String statuses, Change c) throws JSONException {
        JSONObject o = find(arr(r.acct, "reservations"), "order_id", r.p("order_id"));
        if (o == null) {
            return fail(1005, "订单不存在");
        }
        return statuses.contains(o.getString("status")) ? c.apply(o) : fail(1006, "订单状态已变更");
    }

    static String count(JSONObject a, String status) throws JSONException {
        int n = 0;
        for (JSONObject o : list(arr(a, "reservations"))) {
            n += o.getString("status").equals(status) ? 1 : 0;
        }
        return String.valueOf(n);
    }

    /** Completed reservations that have no comment yet. */
    static int uncommented(JSONObject a) throws JSONException {
        int n = 0;
        for (JSONObject o : list(arr(a, "reservations"))) {
            n += o.getString("status").equals("3") && !o.getString("is_invite").equals("3") ? 1 : 0;
        }
        return n;
    }

    // type 1 new, 2 in progress, 3 completed, 4 cancelled, 5 completed and still open to a comment invitation.
    private static JSONObject orderList(Req r) throws JSONException {
        String type = r.p("type");
        if (!type.matches("[1-5]")) {
            return fail(1001, "参数错误");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : list(arr(r.acct, "reservations"))) {
            if (type.equals("5") ? o.getString("status").equals("3") && o.getString("is_invite").equals("1")
                    : o.getString("status").equals(type)) {
                rows.add(o);
            }
        }
        Comparator<JSONObject> byTime = Comparator.comparingLong(o -> o.optLong("reserve_time"));
        rows.sort(type.equals("1") || type.equals("2") ? byTime : byTime.reversed());
        JSONArray data = new JSONArray();
        for (JSONObject o : State.page(rows, r.n("p", 1), PAGE)) {
            JSONObject c = r.s.customer(o.getString("customer"));
            JSONObject salon = r.s.salon(o.getString("salon"));
            data.put(new JSONObject().put("order_id", o.getString("order_id")).put("uid", c.getString("uid"))
                    .put("username", c.getString("username")).put("face", c.getString("face"))
                    .put("user_mobile", c.getString("mobile")).put("beauty_mobile", salon.getString("mobile"))
                    .put("item_title", r.s.item(o.getString("item_id")).getString("title"))
                    .put("reserve_time", o.getString("reserve_time")).put("beauty", salon.getString("name"))
                    .put("beautyAddress", salon.getString("address")).put("longitude", salon.getString("longitude"))
                    .put("latitude", salon.getString("latitude")).put("status", o.getString("status"))
                    .put("is_invite", o.getString("is_invite")).put("reason", o.optString("reason")));
        }
        return ok().put("data", data);
    }

    /** The objects of a list, the largest value of key first. */
    static List<JSONObject> sorted(JSONArray a, String key) throws JSONException {
        List<JSONObject> all = list(a);
        Collections.reverse(all); // of two at the same time, the one added later comes first
        all.sort(Comparator.comparingLong((JSONObject o) -> o.optLong(key)).reversed());
        return all;
    }

    private static JSONObject comment(State s, JSONObject c) throws JSONException {
        JSONObject user = s.customer(c.getString("customer"));
        return new JSONObject().put("evalKey", c.getString("evalKey")).put("evalUid", user.getString("uid"))
                .put("evalUserName", user.getString("username")).put("evalUserFace", user.getString("face"))
                .put("evalTime", State.format(c.getString("time"))).put("skillScore", c.getString("skillScore"))
                .put("timeScore", c.getString("timeScore")).put("communicationScore", c.getString("communicationScore"))
                .put("evaluateImg", arr(c, "img")).put("evaluateContent", c.getString("content"));
    }

    private static String average(List<JSONObject> all, String key) throws JSONException {
        double sum = 0;
        for (JSONObject c : all) {
            sum += c.getDouble(key);
        }
        return String.format(Locale.ROOT, "%.1f", all.isEmpty() ? 0 : sum / all.size());
    }

    private static JSONObject comments(Req r) throws JSONException {
        List<JSONObject> all = sorted(arr(r.acct, "comments"), "time");
        JSONArray data = new JSONArray();
        for (JSONObject c : State.page(all, r.n("p", 1), PAGE)) {
            data.put(comment(r.s, c));
        }
        return ok().put("score", new JSONObject().put("skillScore", average(all, "skillScore"))
                        .put("timeScore", average(all, "timeScore")).put("communicationScore", average(all, "communicationScore")))
                .put("totalPages", State.pages(all.size(), PAGE)).put("data", data);
    }

    // Each score's average and "num": how many comments gave 1, 2, 3, 4 and 5 stars, in that order.
    private static JSONObject userScore(Req r) throws JSONException {
        List<JSONObject> all = list(arr(r.acct, "comments"));
        JSONObject data = new JSONObject();
        String[][] keys = {{"skill", "skillScore"}, {"time", "timeScore"}, {"communication", "communicationScore"}};
        for (String[] k : keys) {
            int[] stars = new int[5];
            for (JSONObject c : all) {
                stars[c.getInt(k[1]) - 1]++;
            }
            data.put(k[0], new JSONObject().put("score", average(all, k[1]))
                    .put("num", stars[0] + "," + stars[1] + "," + stars[2] + "," + stars[3] + "," + stars[4]));
        }
        return ok().put("data", data);
    }

    /** The customers the beautician has served or written to, latest contact first, with the last letter. */
    static List<JSONObject> customers(Req r) throws JSONException {
        Map<String, JSONObject> rows = new HashMap<>();
        for (JSONObject o : list(arr(r.acct, "reservations"))) {
            JSONObject row = customerRow(r, rows, o.getString("customer"));
            row.put("time", String.valueOf(Math.max(row.getLong("time"), Math.min(o.getLong("reserve_time"), State.now()))));
        }
        for (JSONObject letter : sorted(arr(r.acct, "letters"), "time")) {
            JSONObject row = customerRow(r, rows, letter.getString("customer"));
            if (row.getString("content").isEmpty()) {
                row.put("content", letter.getString("type").equals("1") ? letter.getString("content") : "[图片]")
                        .put("time", letter.getString("time"));
            }
            if (letter.getString("role").equals("1") && letter.getString("read").equals("0")) {
                row.put("unReader", String.valueOf(row.getInt("unReader") + 1));
            }
        }
        List<JSONObject> all = new ArrayList<>(rows.values());
        all.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("time")).reversed());
        return all;
    }

    private static JSONObject customerRow(Req r, Map<String, JSONObject> rows, String uid) throws JSONException {
        if (!rows.containsKey(uid)) {
            JSONObject c = r.s.customer(uid);
            rows.put(uid, new JSONObject().put("listid", uid).put("uid", uid).put("face", c.getString("face"))
                    .put("username", c.getString("username")).put("time", "0").put("content", "").put("unReader", "0"));
        }
        return rows.get(uid);
    }

    private static JSONObject letter(Req r, JSONObject l) throws JSONException {
        boolean mine = l.getString("role").equals("2");
        JSONObject info = obj(r.acct, "info");
        JSONObject c = r.s.customer(l.getString("customer"));
        return new JSONObject().put("content", l.getString("content"))
                .put("nickname", mine ? info.optString("nickname") : c.getString("username"))
                .put("face", mine ? info.optString("userface") : c.getString("face")).put("time", l.getString("time"))
                .put("uid", mine ? r.acct.getString("uid") : c.getString("uid")).put("role", l.getString("role"))
                .put("type", l.getString("type")).put("width", l.optString("width")).put("height", l.optString("height"));
    }

    // Letters with one customer, newest first; reading them marks the customer's letters read.
    private static JSONObject letters(Req r) throws JSONException {
        if (r.s.customer(r.p("target_uid")) == null) {
            return fail(1005, "用户不存在");
        }
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject l : sorted(arr(r.acct, "letters"), "time")) {
            if (l.getString("customer").equals(r.p("target_uid"))) {
                all.add(l);
                l.put("read", "1");
            }
        }
        JSONArray pm = new JSONArray();
        for (JSONObject l : State.page(all, r.n("p", 1), PAGE)) {
            pm.put(letter(r, l));
        }
        return ok().put("pages", State.pages(all.size(), PAGE))
                .put("face", obj(r.acct, "info").optString("userface")).put("pmList", pm);
    }

    // type 1 text, type 2 a Base64 image (kept, and answered by its address).
    private static JSONObject send(Req r) throws JSONException {
        if (r.s.customer(r.p("receiveUid")) == null) {
            return fail(1005, "用户不存在");
        }
        String type = r.p("type");
        String content = type.equals("2") ? r.s.upload(r.p("content"), "letter") : r.p("content");
        if (content.isEmpty() || !type.matches("[12]")) {
            return fail(1001, "消息不能为空");
        }
        JSONArray letters = arr(r.acct, "letters");
        JSONObject l = new JSONObject().put("id", State.nextId(letters, "id")).put("customer", r.p("receiveUid"))
                .put("role", "2").put("type", type).put("content", content).put("time", String.valueOf(State.now()))
                .put("read", "1");
        letters.put(l);
        return ok().put("data", letter(r, l));
    }

    // Test hook /__pm: customer "from" writes n unread text letters, content1..contentN, the last one newest.
    static void receive(State s, Map<String, String> params) throws JSONException {
        JSONArray letters = arr(s.accountByMobile(params.get("mobile")), "letters");
        int n = Integer.parseInt(params.getOrDefault("n", "1"));
        for (int i = 1; i <= n; i++) {
            letters.put(new JSONObject().put("id", State.nextId(letters, "id")).put("customer", params.get("from"))
                    .put("role", "1").put("type", "1").put("content", params.get("content") + i)
                    .put("time", String.valueOf(State.now() - n + i)).put("read", "0"));
        }
    }

    private static int year(Req r) {
        String digits = r.p("year").replaceAll("\\D", "");
        return digits.isEmpty() ? LocalDate.now().getYear() : Integer.parseInt(digits);
    }

    // Ranking of approved beauticians and the peers in data.json: trade = reservations taken in the year, else new
    // customers (first completed reservation) in the quarter; nobody with none. Peers' figures are listed by years
    // (quarters) ago.
    private static List<JSONObject> ranks(State s, int year, int quarter, boolean trade) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        LocalDate today = LocalDate.now();
        int ago = trade ? today.getYear() - year : (today.getYear() - year) * 4 + (today.getMonthValue() + 2) / 3 - quarter;
        for (JSONObject peer : list(s.root.getJSONArray("peers"))) {
            int n = ago < 0 ? 0 : peer.getJSONArray(trade ? "trade" : "expand").optInt(ago);
            rows.add(new JSONObject().put("uid", peer.getString("uid")).put("username", peer.getString("username"))
                    .put("userface", peer.getString("userface")).put("n", n));
        }
        for (JSONObject a : list(s.root.getJSONArray("accounts"))) {
            if (!a.getString("status").equals("2")) {
                continue;
            }
            Map<String, LocalDate> first = new HashMap<>();
            int n = 0;
            for (JSONObject o : list(arr(a, "reservations"))) {
                LocalDate day = State.date(o.getString("reserve_time"));
                String st = o.getString("status");
                n += trade && day.getYear() == year && (st.equals("2") || st.equals("3")) ? 1 : 0;
                if (st.equals("3")) {
                    first.merge(o.getString("customer"), day, (x, y) -> x.isBefore(y) ? x : y);
                }
            }
            for (LocalDate day : first.values()) {
                n += !trade && day.getYear() == year && (day.getMonthValue() + 2) / 3 == quarter ? 1 : 0;
            }
            JSONObject info = obj(a, "info");
            rows.add(new JSONObject().put("uid", a.getString("uid")).put("username", info.optString("nickname"))
                    .put("userface", info.optString("userface")).put("n", n));
        }
        rows.removeIf(o -> o.optInt("n") == 0);
        rows.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("n")).reversed());
        return rows;
    }

    private static JSONArray top(Req r, List<JSONObject> rows, int from, int count, String name) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = from; i < rows.size() && i < from + count; i++) {
            JSONObject o = rows.get(i);
            a.put(new JSONObject().put("uid", o.getString("uid")).put("username", o.getString("username"))
                    .put("userface", o.getString("userface")).put(name, o.getString("n")).put("rank", String.valueOf(i + 1))
                    .put("is_self", o.getString("uid").equals(r.acct.getString("uid")) ? "1" : "0"));
        }
        return a;
    }

    private static JSONObject ranking(Req r, List<JSONObject> rows, String name) throws JSONException {
        int p = Math.max(r.n("p", 1), 1);
        return ok().put("pages", String.valueOf(State.pages(rows.size(), PAGE)))
                .put("data", top(r, rows, (p - 1) * PAGE, PAGE, name));
    }

    // Last quarter's top three and this quarter's top five in new customers; this year's top five in trade.
    private static JSONObject earn(Req r) throws JSONException {
        LocalDate today = LocalDate.now();
        int quarter = (today.getMonthValue() + 2) / 3;
        int lastYear = quarter == 1 ? today.getYear() - 1 : today.getYear();
        return ok().put("preData", top(r, ranks(r.s, lastYear, quarter == 1 ? 4 : quarter - 1, false), 0, 3, "expand_num"))
                .put("currentData", top(r, ranks(r.s, today.getYear(), quarter, false), 0, 5, "expand_num"))
                .put("tradeData", top(r, ranks(r.s, today.getYear(), 0, true), 0, 5, "trade_num"));
    }

    // Notices, newest first; a page once answered counts as read.
    private static JSONObject notices(Req r) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject n : State.page(sorted(arr(r.acct, "notices"), "addTime"), r.n("p", 1), PAGE)) {
            data.put(new JSONObject(n.toString()));
            n.put("isReader", "1");
        }
        return ok().put("noticeList", data);
    }
}
