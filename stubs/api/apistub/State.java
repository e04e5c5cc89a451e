// Stand-in for the app's backend data: the tree of stubs/api/data.json, changed in place by the handlers.
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class State {
    static final String HOST = "http://api.service.example/";
    private static final Pattern RELATIVE = Pattern.compile("([+-]\\d+)([dhm])");

    final JSONObject root;
    final Map<String, String> sms = new HashMap<>();      // mobile -> last verify code sent
    final Map<String, byte[]> uploads = new HashMap<>();  // path -> uploaded image
    final Set<String> down = new HashSet<>();             // routes in an outage (test hook /__down)
    final Set<String> held = new HashSet<>();             // routes whose requests wait (test hook /__hold)

    private State(JSONObject root) {
        this.root = root;
    }

    /** Reads data.json from the path in apistub.data, else from the classpath root. */
    static State load() throws IOException, JSONException {
        String file = System.getProperty("apistub.data");
        try (InputStream in = file != null ? new FileInputStream(file) : State.class.getResourceAsStream("/data.json")) {
            if (in == null) {
                throw new IOException("data.json not found");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            JSONObject root = new JSONObject(out.toString(StandardCharsets.UTF_8));
            relative(root);
            return new State(root);
        }
    }

    // Times in the data file written as "+2d", "-5h" or "-30m" are relative to the load; they become unix seconds.
    private static Object relative(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (String k : names(o)) {
                o.put(k, relative(o.get(k)));
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) {
                a.put(i, relative(a.get(i)));
            }
        } else if (v instanceof String) {
            Matcher m = RELATIVE.matcher((String) v);
            if (m.matches()) {
                long unit = m.group(2).equals("d") ? 86400 : m.group(2).equals("h") ? 3600 : 60;
                return String.valueOf(now() + Long.parseLong(m.group(1)) * unit);
            }
        }
        return v;
    }

    private static List<String> names(JSONObject o) {
        List<String> names = new ArrayList<>();
        o.keys().forEachRemaining(names::add);
        return names;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static LocalDate date(String seconds) {
        return Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static long startOf(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    static String format(String seconds) {
        return seconds.isEmpty() ? "" : DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
                .format(Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZoneId.systemDefault()));
    }

    static JSONArray arr(JSONObject o, String key) throws JSONException {
        if (!o.has(key)) {
            o.put(key, new JSONArray());
        }
        return o.getJSONArray(key);
    }

    static JSONObject obj(JSONObject o, String key) throws JSONException {
        if (!o.has(key)) {
            o.put(key, new JSONObject());
        }
        return o.getJSONObject(key);
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    static List<String> strings(JSONArray a) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(a.getString(i));
        }
        return list;
    }

    static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (JSONObject o : list(a)) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    static String nextId(JSONArray a, String key) throws JSONException {
        long max = 0;
        for (JSONObject o : list(a)) {
            max = Math.max(max, Long.parseLong(o.getString(key)));
        }
        return String.valueOf(max + 1);
    }

    static void remove(JSONArray a, JSONObject o) {
        for (int i = 0; i < a.length(); i++) {
            if (a.opt(i) == o) {
                a.remove(i);
                return;
            }
        }
    }

    /** Page p (from 1) of a list, size rows a page. */
    static List<JSONObject> page(List<JSONObject> all, int p, int size) {
        int from = Math.min(Math.max(p - 1, 0) * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    static int pages(int count, int size) {
        return (count + size - 1) / size;
    }

    /** Test hook /__set: puts a JSON value at a dotted path of the data ("peers", "accounts.0.reservations"). */
    void set(String path, String json) throws JSONException {
        String[] keys = path.split("\\.");
        Object at = root;
        for (int i = 0; i < keys.length - 1; i++) {
            at = at instanceof JSONArray ? ((JSONArray) at).get(Integer.parseInt(keys[i])) : ((JSONObject) at).get(keys[i]);
        }
        ((JSONObject) at).put(keys[keys.length - 1], new JSONTokener(json).nextValue());
    }

    JSONObject account(String uid) throws JSONException {
        return find(root.getJSONArray("accounts"), "uid", uid);
    }

    JSONObject accountByMobile(String mobile) throws JSONException {
        return find(root.getJSONArray("accounts"), "mobile", mobile);
    }

    JSONObject item(String itemId) throws JSONException {
        return find(root.getJSONArray("items"), "item_id", itemId);
    }

    JSONObject customer(String uid) throws JSONException {
        return find(root.getJSONArray("customers"), "uid", uid);
    }

    JSONObject salon(String id) throws JSONException {
        return find(root.getJSONArray("salons"), "id", id);
    }

    /** Keeps a Base64 image sent by the app and answers its address, or "" when nothing was sent. */
    String upload(String base64, String kind) {
        byte[] bytes = Base64.getMimeDecoder().decode(base64.trim());
        if (bytes.length == 0) {
            return "";
        }
        boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        String path = "resources/Upload/" + kind + "/" + (uploads.size() + 1) + (png ? ".png" : ".jpg");
        uploads.put("/" + path, bytes);
        return HOST + path;
    }
}
