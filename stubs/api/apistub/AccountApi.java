// Stand-in for the API's account calls: login, register, password, home counters, version, profile and application.
package apistub;

import static apistub.ApiStub.fail;
import static apistub.ApiStub.ok;
import static apistub.State.arr;
import static apistub.State.list;
import static apistub.State.obj;

import apistub.ApiStub.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.Instant;
import java.util.List;

final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register() {
        ApiStub.on("Beautician/login", true, AccountApi::login);
        ApiStub.on("Beautician/getVerify", true, r -> sendVerify(r, false));
        ApiStub.on("Beautician/vlogin", true, AccountApi::verifyLogin);
        ApiStub.on("Beautician/password", false, AccountApi::setPassword);
        ApiStub.on("Password/getVerify", true, r -> sendVerify(r, true));
        ApiStub.on("Password/checkVeiry", true, AccountApi::checkVerify);
        ApiStub.on("Password", true, AccountApi::resetPassword);
        ApiStub.on("Version/getVersion", true, r -> {
            JSONObject v = r.s.root.getJSONObject("version");
            return ok().put("android_code", v.getString("android_code")).put("version_desc", v.getString("version_desc"))
                    .put("upgrade", v.getString("upgrade")).put("download_url", v.getString("download_url"));
        });
        ApiStub.on("Beautician/index", false, AccountApi::index);
        ApiStub.on("Beautician/info", false, AccountApi::info);
        ApiStub.on("Beautician/apply", false, AccountApi::apply);
        ApiStub.on("Beautician/getServiceTime", false, AccountApi::serviceTime);
        ApiStub.on("Info/face", false, r -> {
            String face = r.s.upload(r.p("face"), "face");
            if (face.isEmpty()) {
                return fail(1001, "请选择头像");
            }
            obj(r.acct, "info").put("userface", face);
            return ok();
        });
        ApiStub.on("Info/photo", false, AccountApi::photo);
        ApiStub.on("Info/intro", false, r -> {
            obj(r.acct, "info").put("intro", r.p("intro"));
            return ok();
        });
        ApiStub.on("Info/city", false, AccountApi::city);
        ApiStub.on("Info/mobile", false, r -> {
            if (!r.p("mobile").matches("1\\d{10}")) {
                return fail(1001, "手机号码格式不正确");
            }
            obj(r.acct, "info").put("mobile", r.p("mobile"));
            return ok();
        });
        ApiStub.on("Info/time", false, AccountApi::time);
    }

    private static JSONObject login(Req r) throws JSONException {
        JSONObject a = r.s.accountByMobile(r.p("account"));
        if (a == null || a.getString("password").isEmpty() || !a.getString("password").equals(r.p("password"))) {
            return fail(1002, "账号或密码错误");
        }
        return session(r, a);
    }

    // Each login hands out a new random_key and keeps the device's unique_id: later calls' keys are made from them.
    private static JSONObject session(Req r, JSONObject a) throws JSONException {
        a.put("unique_id", r.p("unique_id")).put("random_key", Long.toHexString(RANDOM.nextLong()));
        return ok().put("uid", a.getString("uid")).put("random_key", a.getString("random_key"));
    }

    private static JSONObject sendVerify(Req r, boolean registered) throws JSONException {
        String mobile = r.p("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return fail(1001, "手机号码格式不正确");
        }
        if (registered && r.s.accountByMobile(mobile) == null) {
            return fail(1004, "该手机号未注册");
        }
        r.s.sms.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
        return ok();
    }

    private static boolean verified(Req r) {
        return r.p("verify").equals(r.s.sms.get(r.p("mobile")));
    }

    // Logs in by verify code; an unknown mobile becomes a new account that has not applied yet.
    private static JSONObject verifyLogin(Req r) throws JSONException {
        if (!verified(r)) {
            return fail(1003, "验证码错误");
        }
        r.s.sms.remove(r.p("mobile"));
        JSONObject a = r.s.accountByMobile(r.p("mobile"));
        if (a == null) {
            JSONArray accounts = r.s.root.getJSONArray("accounts");
            a = new JSONObject().put("uid", State.nextId(accounts, "uid")).put("mobile", r.p("mobile"))
                    .put("password", "").put("status", "0").put("permission", "0").put("reason", "");
            accounts.put(a);
        }
        return session(r, a).put("is_new", a.getString("password").isEmpty() ? "1" : "0");
    }

    private static JSONObject setPassword(Req r) throws JSONException {
        if (r.p("password").isEmpty()) {
            return fail(1001, "请输入密码");
        }
        r.acct.put("password", r.p("password"));
        return ok();
    }

    private static JSONObject checkVerify(Req r) throws JSONException {
        return r.s.accountByMobile(r.p("mobile")) == null ? fail(1004, "该手机号未注册")
                : verified(r) ? ok() : fail(1003, "验证码错误");
    }

    private static JSONObject resetPassword(Req r) throws JSONException {
        JSONObject a = r.s.accountByMobile(r.p("mobile"));
        if (a == null) {
            return fail(1004, "该手机号未注册");
        }
        if (!verified(r)) {
            return fail(1003, "验证码错误");
        }
        if (r.p("password").isEmpty()) {
            return fail(1001, "请输入密码");
        }
        r.s.sms.remove(r.p("mobile"));
        a.put("password", r.p("password"));
        return ok();
    }

    // The home page: status and, one level further down, the counters, banner ads and permission.
    private static JSONObject index(Req r) throws JSONException {
        JSONObject a = r.acct;
        int unread = 0;
        for (JSONObject n : list(arr(a, "notices"))) {
            unread += n.getString("isReader").equals("1") ? 0 : 1;
        }
        JSONObject counters = new JSONObject()
                .put("commission", obj(a, "wallet").optString("remain", "0.00"))
                .put("myItemNum", String.valueOf(arr(a, "myItems").length()))
                .put("promoteNum", String.valueOf(arr(a, "promotes").length()))
                .put("recruitNum", String.valueOf(ShopApi.recruiting(r).size()))
                .put("newNum", WorkApi.count(a, "1"))
                .put("reserveNum", WorkApi.count(a, "2"))
                .put("completeNum", WorkApi.count(a, "3"))
                .put("cancelNum", WorkApi.count(a, "4"))
                .put("evalNum", String.valueOf(WorkApi.uncommented(a)))
                .put("customerNum", String.valueOf(WorkApi.customers(r).size()))
                .put("noticeNum", String.valueOf(unread))
                .put("ad", r.s.root.getJSONArray("ads"))
                .put("permission", a.getString("permission"))
                .put("reason", a.getString("reason"));
        return ok().put("service_tel", r.s.root.getString("service_tel"))
                .put("data", new JSONObject().put("status", a.getString("status")).put("data", counters));
    }

    private static JSONObject info(Req r) throws JSONException {
        JSONObject a = r.acct;
        JSONObject i = obj(a, "info");
        JSONObject region = r.s.root.getJSONObject("regions").optJSONObject(i.optString("city_code"));
        StringBuilder zone = new StringBuilder();
        for (int k = 0; region != null && k < arr(i, "zipcode").length(); k++) {
            zone.append(k > 0 ? "," : "").append(region.getJSONObject("districts").optString(arr(i, "zipcode").getString(k)));
        }
        boolean timeSet = false;
        for (JSONObject t : list(arr(a, "serviceTime"))) {
            timeSet |= !State.date(t.getString("day")).isBefore(LocalDate.now());
        }
        JSONObject data = new JSONObject().put("status", a.getString("status"))
                .put("userface", i.optString("userface")).put("nickname", i.optString("nickname"))
                .put("gender", i.optString("gender", "1")).put("mobile", i.optString("mobile", a.getString("mobile")))
                .put("idcard", i.optString("idcard")).put("work_years", i.optString("work_years", "0"))
                .put("photo", arr(i, "photo")).put("grant", arr(i, "grant")).put("cert", arr(i, "cert"))
                .put("city", region == null ? "" : region.getString("name")).put("zipcode", arr(i, "zipcode"))
                .put("zone", zone.toString()).put("intro", i.optString("intro"))
                .put("service_time", timeSet ? "1" : "2");
        return ok().put("data", data);
    }

    // The application to become a beautician: it waits for review afterwards (status "1").
    private static JSONObject apply(Req r) throws JSONException {
        JSONObject a = r.acct;
        if (a.getString("status").equals("1")) {
            return fail(1006, "资料审核中，请耐心等待");
        }
        if (a.getString("status").equals("2")) {
            return fail(1006, "您已是认证美容师");
        }
        if (r.p("nickname").isEmpty() || r.p("idcard").isEmpty()) {
            return fail(1001, "请填写完整资料");
        }
        if (!r.s.root.getJSONObject("regions").has(r.p("city_code"))) {
            return fail(1001, "服务城市不存在");
        }
        JSONObject i = obj(a, "info");
        String face = r.s.upload(r.p("photo"), "face");
        JSONArray grant = new JSONArray();
        for (String image : ApiStub.images(r.p("grant"))) {
            grant.put(r.s.upload(image, "grant"));
        }
        if (!r.p("city_code").equals(i.optString("city_code"))) {
            i.put("city_code", r.p("city_code")).put("zipcode", new JSONArray());
        }
        i.put("userface", face.isEmpty() ? i.optString("userface") : face).put("nickname", r.p("nickname"))
                .put("idcard", r.p("idcard")).put("gender", r.p("gender")).put("work_years", r.n("work_years", 0) + "")
                .put("grant", grant).put("mobile", i.optString("mobile", a.getString("mobile")));
        a.put("status", "1").put("reason", "");
        return ok();
    }

    // Portfolio photos: the kept old addresses (oldPhoto) plus the new Base64 images (photo).
    private static JSONObject photo(Req r) throws JSONException {
        JSONObject i = obj(r.acct, "info");
        List<String> before = State.strings(arr(i, "photo"));
        JSONArray photos = new JSONArray();
        for (String url : r.p("oldPhoto").split(",")) {
            if (before.contains(url)) {
                photos.put(url);
            }
        }
        for (String image : ApiStub.images(r.p("photo"))) {
            photos.put(r.s.upload(image, "photo"));
        }
        if (photos.length() > 9) {
            return fail(1001, "最多上传9张照片");
        }
        i.put("photo", photos);
        return ok();
    }

    private static JSONObject city(Req r) throws JSONException {
        JSONObject region = r.s.root.getJSONObject("regions").optJSONObject(r.p("city_code"));
        if (region == null) {
            return fail(1001, "服务城市不存在");
        }
        JSONArray zipcode = new JSONArray();
        for (String code : r.p("service_zone").split(",")) {
            if (!code.isEmpty() && !region.getJSONObject("districts").has(code)) {
                return fail(1001, "服务区域不存在");
            }
            if (!code.isEmpty()) {
                zipcode.put(code);
            }
        }
        obj(r.acct, "info").put("city_code", r.p("city_code")).put("zipcode", zipcode);
        return ok();
    }

    // Service periods of the next four days: "time" is [{"day":"yyyy-MM-dd","type":1..4}, ...], or "" for none.
    private static JSONObject time(Req r) throws JSONException {
        LocalDate today = LocalDate.now();
        JSONArray kept = new JSONArray();
        for (JSONObject t : list(arr(r.acct, "serviceTime"))) {
            LocalDate day = State.date(t.getString("day"));
            if (day.isBefore(today) || day.isAfter(today.plusDays(3))) {
                kept.put(t);
            }
        }
        for (JSONObject t : list(r.p("time").isEmpty() ? new JSONArray() : new JSONArray(r.p("time")))) {
            LocalDate day = LocalDate.parse(t.getString("day"));
            int type = t.getInt("type");
            if (day.isBefore(today) || day.isAfter(today.plusDays(3)) || type < 1 || type > 4) {
                return fail(1001, "服务时间不正确");
            }
            kept.put(new JSONObject().put("day", String.valueOf(State.startOf(day))).put("type", String.valueOf(type)));
        }
        r.acct.put("serviceTime", kept);
        return ok();
    }

    // 16 values, four days by four periods: 0 free, 1 chosen, 2 taken by a reservation.
    private static JSONObject serviceTime(Req r) throws JSONException {
        LocalDate today = LocalDate.now();
        int[] slots = new int[16];
        for (JSONObject t : list(arr(r.acct, "serviceTime"))) {
            int d = (int) (State.date(t.getString("day")).toEpochDay() - today.toEpochDay());
            if (d >= 0 && d < 4) {
                slots[d * 4 + t.getInt("type") - 1] = 1;
            }
        }
        for (JSONObject o : list(arr(r.acct, "reservations"))) {
            LocalDateTime at = LocalDateTime.ofInstant(Instant.ofEpochSecond(o.getLong("reserve_time")), ZoneId.systemDefault());
            int d = (int) (at.toLocalDate().toEpochDay() - today.toEpochDay());
            int hour = at.getHour();
            if (d >= 0 && d < 4 && (o.getString("status").equals("1") || o.getString("status").equals("2"))) {
                slots[d * 4 + (hour < 11 ? 0 : hour < 14 ? 1 : hour < 17 ? 2 : 3)] = 2;
            }
        }
        JSONArray data = new JSONArray();
        for (int v : slots) {
            data.put(v);
        }
        return ok().put("data", data);
    }
}
