// Stand-in for the platform API / geo service, not the real one: JSON and seed helpers.
package com.veltalix.demorestaurant.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Builders for answers in the platform's envelope ({code, info, current_time, result}) and seed readers. */
final class J {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Error infos and their codes. The app compares the info strings; codes 18, 19, 20, 22 have meaning to it. */
    private static final Map<String, Integer> CODES = Map.ofEntries(
            Map.entry("INTERNAL_ERROR", 1), Map.entry("CARD_BINDING_FAILED", 1), Map.entry("BAD_PARAM", 2),
            Map.entry("METHOD_NOT_FOUND", 3), Map.entry("NOT_FOUND", 4), Map.entry("SMS_CODE_INVALID", 5),
            Map.entry("QUEUE_IS_NOT_EXISTS", 6), Map.entry("BAD_MIN_PRE_ORDER_TIME_TARIFF", 7),
            Map.entry("NO_REMAINDERS", 8), Map.entry("NOT_ENOUGH_SEATS", 9), Map.entry("CODE_NOT_FOUND", 10),
            Map.entry("CODE_ALREADY_ACTIVATED", 11), Map.entry("NEED_UPDATE_APP_VERSION", 12),
            Map.entry("ORDER_IS_CLOSED", 13), Map.entry("CLIENT_NOT_FOUND", 14), Map.entry("NEED_AUTHORIZATION", 15),
            Map.entry("REFERRAL_CODE_ERROR", 18), Map.entry("CARD_BINDING_IN_PROGRESS", 20));

    private J() {}

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static List<Object> l(Object... values) { return new ArrayList<>(Arrays.asList(values)); }

    static long now() { return System.currentTimeMillis() / 1000; }

    static Map<String, Object> ok(Object result) {
        return m("code", 0, "info", "OK", "current_time", now(), "result", result);
    }

    static Map<String, Object> err(String info) { return err(info, null); }

    static Map<String, Object> err(String info, Object result) {
        return m("code", CODES.getOrDefault(info, info.endsWith("_NOT_FOUND") ? 4 : 1), "info", info,
                "current_time", now(), "result", result);
    }

    /** Meta block of paged lists (BaseMeta / Meta). */
    static Map<String, Object> meta(int page, int perPage, int total) {
        int last = Math.max(1, (total + perPage - 1) / perPage);
        return m("current_page", String.valueOf(page), "per_page", String.valueOf(perPage), "total_count", String.valueOf(total),
                "last_page", String.valueOf(last), "next_page", page < last ? String.valueOf(page + 1) : null);
    }

    static <T> List<T> page(List<T> all, int page, int perPage) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * perPage));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + perPage)));
    }

    static int pageOf(String value) {
        try { return Math.max(1, Integer.parseInt(value.trim())); } catch (RuntimeException e) { return 1; }
    }

    // ---- seed readers ----

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String key) { return num(s(o, key)); }

    static double num(String text) {
        try { return Double.parseDouble(text.trim().replace(',', '.')); } catch (RuntimeException e) { return 0; }
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static List<JsonObject> objs(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(o, key)) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        return list;
    }

    static JsonObject find(JsonObject o, String listKey, String idKey, String id) {
        for (JsonObject item : objs(o, listKey)) if (s(item, idKey).equals(id)) return item;
        return null;
    }

    /** Copy of a seed object without its private keys (those starting with "_"). */
    static JsonObject pub(JsonObject o) {
        JsonObject copy = new JsonObject();
        o.entrySet().stream().filter(e -> !e.getKey().startsWith("_")).forEach(e -> copy.add(e.getKey(), e.getValue().deepCopy()));
        return copy;
    }

    static String money(double v) { return String.format(java.util.Locale.ROOT, "%.2f", v); }

    /** Values the app URL-encodes before Retrofit form-encodes them again arrive still percent-encoded once. */
    static String dec(String v) {
        if (v == null) return "";
        if (!v.contains("%")) return v;
        try { return URLDecoder.decode(v, StandardCharsets.UTF_8); } catch (RuntimeException e) { return v; }
    }

    /** Parses a (possibly still URL-encoded) JSON parameter; null when empty or broken. */
    static JsonElement json(String v) {
        String text = dec(v).trim();
        if (text.isEmpty()) return null;
        try { return JsonParser.parseString(text); } catch (RuntimeException e) { return null; }
    }

    static String digits(String phone) { return phone == null ? "" : phone.replaceAll("\\D+", ""); }
}
