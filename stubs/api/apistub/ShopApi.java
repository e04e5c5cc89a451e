// Stand-in for the API's business calls: projects and recruitment, consumables and addresses, promotions, wallet,
// coupons and devices.
package apistub;

import static apistub.ApiStub.fail;
import static apistub.ApiStub.ok;
import static apistub.State.arr;
import static apistub.State.find;
import static apistub.State.list;
import static apistub.State.obj;
import static apistub.WorkApi.PAGE;

import apistub.ApiStub.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class ShopApi {
    private ShopApi() {
    }

    static void register() {
        ApiStub.on("Beautician/getReserveItem", false, ShopApi::myItems);
        ApiStub.on("Beautician/getApplyItem", false, r -> {
            JSONArray data = new JSONArray();
            for (JSONObject item : State.page(recruiting(r), r.n("p", 1), PAGE)) {
                JSONObject apply = find(arr(r.acct, "applies"), "item_id", item.getString("item_id"));
                data.put(new JSONObject().put("id", item.getString("item_id")).put("img", item.getJSONArray("img"))
                        .put("title", item.getString("title")).put("intro", item.getString("intro"))
                        .put("price", item.getString("price")).put("cate", item.getString("cate"))
                        .put("status", apply == null ? "1" : apply.getString("status"))
                        .put("reason", apply == null ? "" : apply.optString("reason")));
            }
            return ok().put("data", data);
        });
        ApiStub.on("Beautician/applyItem", false, ShopApi::applyItem);
        ApiStub.on("ReserveItem/detail", false, ShopApi::itemDetail);
        ApiStub.on("ReserveItem/getProductDetail", false, r -> {
            JSONObject product = find(r.s.root.getJSONArray("products"), "product_id", r.p("product_id"));
            return product == null ? fail(1005, "产品不存在") : ok().put("detail", product);
        });
        ApiStub.on("Consume/apply", false, ShopApi::consumeApply);
        ApiStub.on("Consume/getOrderList", false, ShopApi::consumeOrders);
        ApiStub.on("Consume/cancel", false, r -> consumeChange(r, "12", o -> o.put("status", "0").put("cancel_reason", r.p("reason"))));
        ApiStub.on("Consume/sign", false, r -> consumeChange(r, "3", o -> o.put("status", "4").put("sign_time", String.valueOf(State.now()))));
        // The app calls this once the payment service has taken the deposit for num more consumables.
        ApiStub.on("Consume/addCardinal", false, r -> {
            if (r.n("num", 0) <= 0) {
                return fail(1001, "补交个数不正确");
            }
            JSONObject consume = obj(r.acct, "consume");
            consume.put("num", String.valueOf(consume.optInt("num") + r.n("num", 0)));
            return ok();
        });
        ApiStub.on("Address/getUserAddressList", false, r -> ok().put("addressList", arr(r.acct, "addresses")));
        ApiStub.on("Address/add", false, ShopApi::addAddress);
        ApiStub.on("Address/delete", false, ShopApi::deleteAddress);
        ApiStub.on("Beautician/getPromoteList", false, ShopApi::promotes);
        ApiStub.on("Beautician/getPromoteDetail", false, ShopApi::promoteDetail);
        ApiStub.on("Beautician/updatePromote", false, ShopApi::updatePromote);
        ApiStub.on("Finance/getWalletInfo", false, r -> ok().put("wallet", obj(r.acct, "wallet")));
        ApiStub.on("Finance/setAlipayInfo", false, r -> {
            if (r.p("alipay_account").isEmpty() || r.p("alipay_truename").isEmpty()) {
                return fail(1001, "账号或真实姓名不能为空");
            }
            obj(r.acct, "wallet").put("alipay_account", r.p("alipay_account")).put("alipay_truename", r.p("alipay_truename"));
            return ok();
        });
        ApiStub.on("Finance/getRecordList", false, r -> {
            List<JSONObject> all = WorkApi.sorted(arr(r.acct, "records"), "time");
            return ok().put("pages", String.valueOf(State.pages(all.size(), PAGE)))
                    .put("record", new JSONArray(State.page(all, r.n("p", 1), PAGE)));
        });
        ApiStub.on("Finance/coupons", false, ShopApi::coupons);
        ApiStub.on("Device", false, r -> {
            JSONObject answer = ok().put("portable", new JSONArray()).put("beauty", new JSONArray());
            for (JSONObject d : list(arr(r.acct, "devices"))) {
                answer.getJSONArray(d.getString("kind")).put(new JSONObject().put("deviceId", d.getString("deviceId"))
                        .put("model", d.getString("model")).put("uuid", d.getString("uuid")));
            }
            return answer;
        });
        ApiStub.on("Device/bind", false, r -> {
            JSONObject d = find(arr(r.acct, "devices"), "deviceId", r.p("deviceId"));
            if (d == null) {
                return fail(1005, "设备不存在");
            }
            if (r.p("uuid").isEmpty()) {
                return fail(1001, "未找到设备地址");
            }
            d.put("uuid", r.p("uuid"));
            return ok();
        });
    }

    interface Change {
        void apply(JSONObject order) throws JSONException;
    }

    private static boolean mine(Req r, String itemId) throws JSONException {
        return find(arr(r.acct, "myItems"), "item_id", itemId) != null;
    }

    /** Items still recruiting that the beautician does not serve yet. */
    static List<JSONObject> recruiting(Req r) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : list(r.s.root.getJSONArray("items"))) {
            if (item.optInt("recruit_num") > 0 && item.optLong("recruit_end_time") >= State.now() && !mine(r, item.getString("item_id"))) {
                items.add(item);
            }
        }
        return items;
    }

    /** Consumables applied for (all items, or one), cancelled orders left out. */
    private static int used(Req r, String itemId) throws JSONException {
        int n = 0;
        for (JSONObject o : list(arr(r.acct, "consumeOrders"))) {
            for (JSONObject d : list(o.getJSONArray("detail"))) {
                n += !o.getString("status").equals("0") && (itemId == null || d.getString("item_id").equals(itemId)) ? d.getInt("num") : 0;
            }
        }
        return n;
    }

    // The beautician's items after lastId (ascending ids), with the consumables quota.
    private static JSONObject myItems(Req r) throws JSONException {
        long lastId = Long.parseLong(r.p("lastId").isEmpty() ? "0" : r.p("lastId"));
        List<JSONObject> mine = list(arr(r.acct, "myItems"));
        mine.sort(Comparator.comparingLong(o -> o.optLong("id")));
        JSONArray data = new JSONArray();
        for (JSONObject m : mine) {
            JSONObject item = r.s.item(m.getString("item_id"));
            if (m.getLong("id") > lastId && data.length() < PAGE) {
                data.put(new JSONObject().put("id", m.getString("id")).put("item_id", item.getString("item_id"))
                        .put("img", item.getJSONArray("img")).put("title", item.getString("title"))
                        .put("intro", item.getString("intro")).put("price", item.getString("price"))
                        .put("use_num", String.valueOf(used(r, item.getString("item_id")))).put("cate", item.getString("cate"))
                        .put("favorable", item.getString("favorable")));
            }
        }
        JSONObject consume = obj(r.acct, "consume");
        int num = consume.optInt("num");
        return ok().put("consume_num", String.valueOf(num)).put("consume_use", String.valueOf(used(r, null)))
                .put("consume_remain", String.valueOf(num - used(r, null))).put("consume_price", consume.optString("price", "0.00"))
                .put("data", data);
    }

    private static JSONObject applyItem(Req r) throws JSONException {
        JSONObject item = r.s.item(r.p("item_id"));
        if (item == null) {
            return fail(1005, "项目不存在");
        }
        if (mine(r, item.getString("item_id"))) {
            return fail(1006, "您已开通该项目");
        }
        JSONObject apply = find(arr(r.acct, "applies"), "item_id", item.getString("item_id"));
        if (apply != null && apply.getString("status").equals("2")) {
            return fail(1006, "申请审核中，请耐心等待");
        }
        if (!recruiting(r).contains(item)) {
            return fail(1006, "该项目已停止招募");
        }
        if (obj(r.acct, "wallet").optString("alipay_account").isEmpty()) {
            return fail(1086, "请先绑定支付宝账号");
        }
        if (apply == null) {
            apply = new JSONObject().put("item_id", item.getString("item_id"));
            arr(r.acct, "applies").put(apply);
        }
        apply.put("status", "2").put("reason", "");
        return ok();
    }

    // status: "2" served or applied for, "3" application refused, "1" open to apply.
    private static JSONObject itemDetail(Req r) throws JSONException {
        JSONObject item = r.s.item(r.p("item_id"));
        if (item == null) {
            return fail(1005, "项目不存在");
        }
        JSONObject apply = find(arr(r.acct, "applies"), "item_id", item.getString("item_id"));
        JSONArray products = new JSONArray();
        for (int i = 0; i < item.getJSONArray("products").length(); i++) {
            JSONObject p = find(r.s.root.getJSONArray("products"), "product_id", item.getJSONArray("products").getString(i));
            products.put(new JSONObject().put("product_id", p.getString("product_id"))
                    .put("product_title", p.getString("product_title")).put("product_img", p.getJSONArray("product_img")));
        }
        String status = mine(r, item.getString("item_id")) ? "2" : apply == null ? "1" : apply.getString("status");
        JSONObject detail = new JSONObject();
        for (String k : new String[]{"item_id", "title", "img", "price", "market_price", "cate", "intro", "apply_people", "opear",
                "recruit_num", "recruit_start_time", "recruit_end_time", "recruit_desc"}) {
            detail.put(k, item.get(k));
        }
        return ok().put("detail", detail.put("product", products).put("status", status));
    }

    // consume: [{"item_id":"..","num":n}, ...] for the beautician's items, within the quota left, to an address.
    private static JSONObject consumeApply(Req r) throws JSONException {
        JSONArray consume = new JSONArray(r.p("consume"));
        int total = 0;
        JSONArray detail = new JSONArray();
        for (JSONObject c : list(consume)) {
            if (!mine(r, c.getString("item_id")) || c.getInt("num") <= 0) {
                return fail(1001, "申请的项目不正确");
            }
            total += c.getInt("num");
            detail.put(new JSONObject().put("item_id", c.getString("item_id")).put("num", c.getInt("num")));
        }
        if (total == 0) {
            return fail(1001, "请选择耗材");
        }
        if (find(arr(r.acct, "addresses"), "addressId", r.p("addressId")) == null) {
            return fail(1005, "收货地址不存在");
        }
        if (total > obj(r.acct, "consume").optInt("num") - used(r, null)) {
            return fail(1090, "耗材额度不足，请补交保证金");
        }
        JSONArray orders = arr(r.acct, "consumeOrders");
        String id = State.nextId(orders, "order_id");
        orders.put(new JSONObject().put("order_id", id)
                .put("orderno", "HC" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + id)
                .put("add_time", String.valueOf(State.now())).put("status", "1").put("logistics", "").put("num", "")
                .put("sign_time", "").put("addressId", r.p("addressId")).put("detail", detail));
        return ok().put("order_id", id);
    }

    // Status 1 applied, 2 approved, 3 shipped (logistics and waybill num), 4 signed; cancelled ("0") ones are left out.
    private static JSONObject consumeOrders(Req r) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject o : WorkApi.sorted(arr(r.acct, "consumeOrders"), "add_time")) {
            if (!o.getString("status").equals("0")) {
                all.add(o);
            }
        }
        JSONArray data = new JSONArray();
        for (JSONObject o : State.page(all, r.n("p", 1), PAGE)) {
            JSONArray items = new JSONArray();
            for (JSONObject d : list(o.getJSONArray("detail"))) {
                JSONObject item = r.s.item(d.getString("item_id"));
                items.put(new JSONObject().put("name", item.getString("title")).put("desc", item.getString("consume_desc"))
                        .put("num", d.getString("num")));
            }
            data.put(new JSONObject().put("order_id", o.getString("order_id")).put("orderno", o.getString("orderno"))
                    .put("beautician", obj(r.acct, "info").optString("nickname")).put("add_time", o.getString("add_time"))
                    .put("status", o.getString("status")).put("logistics", o.getString("logistics")).put("num", o.getString("num"))
                    .put("sign_time", o.getString("sign_time")).put("consume_detail", items));
        }
        return ok().put("service_tel", r.s.root.getString("service_tel")).put("data", data);
    }

    private static JSONObject consumeChange(Req r, String statuses, Change c) throws JSONException {
        JSONObject o = find(arr(r.acct, "consumeOrders"), "order_id", r.p("order_id"));
        if (o == null || o.getString("status").equals("0")) {
            return fail(1005, "订单不存在");
        }
        if (!statuses.contains(o.getString("status"))) {
            return fail(1006, "订单状态已变更");
        }
        c.apply(o);
        return ok();
    }

    // The first address becomes the default one.
    private static JSONObject addAddress(Req r) throws JSONException {
        if (r.p("userName").isEmpty() || !r.p("contactWay").matches("1\\d{10}") || r.p("area").isEmpty() || r.p("address").isEmpty()) {
            return fail(1001, "请填写完整的收货信息");
        }
        JSONArray addresses = arr(r.acct, "addresses");
        // Ids of deleted addresses are not reused, so a kept id cannot name a new address.
        String id = String.valueOf(Math.max(Long.parseLong(State.nextId(addresses, "addressId")), r.acct.optLong("lastAddressId") + 1));
        addresses.put(new JSONObject().put("addressId", id).put("userName", r.p("userName")).put("code", "")
                .put("area", r.p("area")).put("address", r.p("address")).put("contactWay", r.p("contactWay"))
                .put("isDefault", addresses.length() == 0 ? "1" : "0"));
        return ok().put("addressId", id);
    }

    private static JSONObject deleteAddress(Req r) throws JSONException {
        JSONArray addresses = arr(r.acct, "addresses");
        JSONObject a = find(addresses, "addressId", r.p("addressId"));
        if (a == null) {
            return fail(1005, "收货地址不存在");
        }
        State.remove(addresses, a);
        r.acct.put("lastAddressId", Math.max(r.acct.optLong("lastAddressId"), a.getLong("addressId")));
        if (a.getString("isDefault").equals("1") && addresses.length() > 0) {
            addresses.getJSONObject(0).put("isDefault", "1");
        }
        return ok();
    }

    /** A promotion by id, whoever made it (for its shared page). */
    static JSONObject promote(State s, String id) throws JSONException {
        for (JSONObject a : list(s.root.getJSONArray("accounts"))) {
            JSONObject p = find(arr(a, "promotes"), "id", id);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    // A promotion is running ("1") while switched on and today is within its days.
    private static String running(JSONObject p) throws JSONException {
        long now = State.now();
        return p.getString("is_promote").equals("1") && p.getLong("start_time") <= now
                && now < p.getLong("end_time") + 86400 ? "1" : "0";
    }

    private static String shareUrl(JSONObject p) throws JSONException {
        return State.HOST + "v2/Single/promote?promote_id=" + p.getString("id");
    }

    // Newest first, the ones before lastId.
    private static JSONObject promotes(Req r) throws JSONException {
        long lastId = Long.parseLong(r.p("lastId").isEmpty() ? "0" : r.p("lastId"));
        JSONArray data = new JSONArray();
        for (JSONObject p : WorkApi.sorted(arr(r.acct, "promotes"), "id")) {
            if ((lastId == 0 || p.getLong("id") < lastId) && data.length() < PAGE) {
                data.put(new JSONObject().put("id", p.getString("id")).put("item_id", p.getString("item_id"))
                        .put("item_title", r.s.item(p.getString("item_id")).getString("title"))
                        .put("promote_desc", p.optString("desc", null)).put("favorable", p.getString("favorable"))
                        .put("is_promote", running(p)));
            }
        }
        return ok().put("data", data);
    }

    private static JSONObject promoteDetail(Req r) throws JSONException {
        JSONObject p = find(arr(r.acct, "promotes"), "id", r.p("promote_id"));
        if (p == null) {
            return fail(1005, "推广不存在");
        }
        JSONObject item = r.s.item(p.getString("item_id"));
        return ok().put("detail", new JSONObject().put("item_id", item.getString("item_id")).put("img", item.getJSONArray("img"))
                .put("item_title", item.getString("title")).put("item_intro", item.getString("intro"))
                .put("item_price", item.getString("price")).put("promote_desc", p.getString("desc"))
                .put("start_time", p.getString("start_time")).put("end_time", p.getString("end_time"))
                .put("p_favorable", item.getString("favorable")).put("b_favorable", p.getString("favorable"))
                .put("is_promote", running(p)).put("shareUrl", shareUrl(p)));
    }

    // Adds (promote_id empty) or changes a promotion of one of the beautician's items; days come as "yyyy-M-d".
    private static JSONObject updatePromote(Req r) throws JSONException {
        JSONObject item = r.s.item(r.p("item_id"));
        if (item == null || !mine(r, r.p("item_id"))) {
            return fail(1001, "请选择服务项目");
        }
        if (r.p("desc").isEmpty()) {
            return fail(1001, "请填写推广描述");
        }
        double favorable = Double.parseDouble(r.p("favorable").isEmpty() ? "0" : r.p("favorable"));
        if (favorable < 0 || favorable > Double.parseDouble(item.getString("price"))) {
            return fail(1001, "优惠金额不正确");
        }
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy-M-d");
        LocalDate start = LocalDate.parse(r.p("start_time"), day);
        LocalDate end = LocalDate.parse(r.p("end_time"), day);
        if (end.isBefore(start)) {
            return fail(1001, "结束时间不能早于开始时间");
        }
        JSONArray promotes = arr(r.acct, "promotes");
        JSONObject p = r.p("promote_id").isEmpty() ? null : find(promotes, "id", r.p("promote_id"));
        if (p == null && !r.p("promote_id").isEmpty()) {
            return fail(1005, "推广不存在");
        }
        if (p == null) {
            p = new JSONObject().put("id", State.nextId(promotes, "id"));
            promotes.put(p);
        }
        p.put("item_id", r.p("item_id")).put("desc", r.p("desc")).put("favorable", String.format(Locale.ROOT, "%.2f", favorable))
                .put("start_time", String.valueOf(State.startOf(start))).put("end_time", String.valueOf(State.startOf(end)))
                .put("is_promote", r.p("is_promote").equals("0") ? "0" : "1");
        return ok().put("shareUrl", shareUrl(p));
    }

    // normal: not yet handed to a customer and not expired; abnormal: received or expired.
    private static JSONObject coupons(Req r) throws JSONException {
        JSONArray normal = new JSONArray();
        JSONArray abnormal = new JSONArray();
        for (JSONObject c : list(arr(r.acct, "coupons"))) {
            JSONObject receiver = r.s.customer(c.optString("receiver"));
            boolean usable = receiver == null && c.getLong("end_time") > State.now();
            (usable ? normal : abnormal).put(new JSONObject().put("voucherId", c.getString("voucherId"))
                    .put("denomination", c.getString("denomination")).put("moneyTxt", c.getString("moneyTxt"))
                    .put("descTitle", c.getString("descTitle")).put("descIntro", c.optString("descIntro", null))
                    .put("qrcode", State.HOST + "resources/qrcode/" + c.getString("voucherId") + ".png")
                    .put("is_receive", receiver == null ? "0" : "1")
                    .put("receiver", receiver == null ? "" : receiver.getString("username"))
                    .put("receiveTime", State.format(c.optString("receiveTime"))));
        }
        return ok().put("normal", normal).put("abnormal", abnormal);
    }
}
