// Stand-in for the platform API / geo service, not the real one: providers, catalog, remainders and cart pricing.
package com.veltalix.demorestaurant.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import static com.veltalix.demorestaurant.standin.J.*;

/** Shop catalog endpoints and the cart arithmetic used by the order endpoints. */
final class Shop {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    Shop(StandInServer srv) {}

    void register(Map<String, Function<Req, Object>> r) {
        Function<Req, Object> specializations = q -> {
            List<Object> all = new ArrayList<>();
            for (JsonObject sp : q.t.list("specializations"))
                if (q.get("city_id").isEmpty() || s(sp, "_city_id").equals(q.get("city_id")))
                    all.add(m("id", s(sp, "id"), "name", s(sp, "name"), "logo", s(sp, "logo")));
            int page = pageOf(q.get("page"));
            return ok(m("meta", meta(page, 20, all.size()), "items", page(all, page, 20)));
        };
        r.put("get_specializations", specializations);
        r.put("get_providers", this::providers);
        r.put("get_provider_sections", q -> {
            JsonObject p = q.t.provider(q.get("provider_id"));
            if (p == null) return err("PROVIDER_NOT_FOUND");
            List<Object> items = new ArrayList<>();
            for (JsonObject sec : objs(p, "_sections")) items.add(m("id", s(sec, "id"), "name", s(sec, "name"), "logo", s(sec, "logo")));
            return ok(m("meta", meta(1, 50, items.size()), "items", items));
        });
        r.put("get_provider_items", this::providerItems);
        r.put("get_item", q -> {
            JsonObject item = q.t.item(q.get("item_id"));
            return item == null ? err("ITEM_NOT_FOUND") : ok(itemResult(item));
        });
        r.put("search_items", q -> {
            String text = q.get("search").trim().toLowerCase(Locale.ROOT);
            List<Object> all = new ArrayList<>();
            for (JsonObject item : q.t.list("items"))
                if ((q.get("provider_id").isEmpty() || s(item, "provider_id").equals(q.get("provider_id")))
                        && (s(item, "name") + " " + s(item, "description")).toLowerCase(Locale.ROOT).contains(text)) all.add(productItem(item));
            int page = pageOf(q.get("page"));
            return ok(m("meta", meta(page, 20, all.size()), "items", page(all, page, 20)));
        });
        r.put("get_product_offers", q -> {
            List<Object> items = new ArrayList<>();
            for (JsonObject item : q.t.list("items"))
                if (item.has("_offer") && s(item, "provider_id").equals(q.get("provider_id"))
                        && remainder(first(item), q.get("address_id")) > 0) items.add(productItem(item));
            return ok(m("meta", meta(1, 20, items.size()), "items", items));
        });
    }

    private Object providers(Req q) {
        List<Object> all = new ArrayList<>();
        for (JsonObject p : q.t.list("providers")) {
            if (!q.get("city_id").isEmpty() && !s(p, "_city_id").equals(q.get("city_id"))) continue;
            if (!q.get("provider_id").isEmpty() && !s(p, "id").equals(q.get("provider_id"))) continue;
            if (!q.get("tariff_id").isEmpty() && !s(p, "_tariff_id").equals(q.get("tariff_id"))) continue;
            if (!q.get("specialization_id").isEmpty() && !arr(p, "_specializations").toString().contains("\"" + q.get("specialization_id") + "\"")) continue;
            JsonObject item = pub(p);
            for (JsonElement a : arr(item, "address"))
                a.getAsJsonObject().addProperty("is_working_now", open(s(a.getAsJsonObject(), "period"), LocalTime.now()));
            all.add(item);
        }
        int page = pageOf(q.get("page"));
        return ok(m("meta", meta(page, 10, all.size()), "items", page(all, page, 10)));
    }

    private Object providerItems(Req q) {
        JsonObject p = q.t.provider(q.get("provider_id"));
        if (p == null) return err("PROVIDER_NOT_FOUND");
        List<Object> sections = new ArrayList<>();
        for (JsonObject sec : objs(p, "_sections")) {
            if (!q.get("section_id").isEmpty() && !s(sec, "id").equals(q.get("section_id"))) continue;
            List<Object> items = new ArrayList<>();
            for (JsonObject item : q.t.list("items")) if (s(item, "section_id").equals(s(sec, "id"))) items.add(productItem(item));
            sections.add(m("id", s(sec, "id"), "name", s(sec, "name"), "items", items));
        }
        return ok(m("sections", sections, "section_properties", List.of()));
    }

    static JsonObject first(JsonObject item) {
        List<JsonObject> types = objs(item, "types");
        return types.isEmpty() ? new JsonObject() : types.get(0);
    }

    private static String orNull(String v) { return v.isEmpty() ? null : v; }

    /** ProductItem: an item with its first type folded in. */
    static Map<String, Object> productItem(JsonObject item) {
        JsonObject t = first(item);
        return m("id", s(item, "id"), "name", s(item, "name"), "badge", orNull(s(item, "badge")), "description", s(item, "description"),
                "images", arr(item, "images"), "properties", arr(item, "properties"), "type_name", s(t, "name"), "badge_id", orNull(s(item, "badge_id")),
                "button_opens_product", s(item, "button_opens_product"), "provider_id", s(item, "provider_id"), "section_id", s(item, "section_id"),
                "type_cost", s(t, "cost"), "type_cost_discount", orNull(s(t, "cost_discount")), "type_counts", obj(item, "type_counts"),
                "type_description", s(t, "description"), "type_description_measure", s(item, "type_description_measure"),
                "type_id", s(t, "id"), "remainders", arr(t, "remainders"));
    }

    /** ProviderItemResult: an item with all types, additives and properties. */
    private static Map<String, Object> itemResult(JsonObject item) {
        List<Object> types = new ArrayList<>();
        for (JsonObject t : objs(item, "types"))
            types.add(m("id", s(t, "id"), "name", s(t, "name"), "cost", s(t, "cost"), "cost_discount", orNull(s(t, "cost_discount")),
                    "description", s(t, "description"), "remainders", arr(t, "remainders")));
        return m("id", s(item, "id"), "name", s(item, "name"), "description", s(item, "description"), "badge", orNull(s(item, "badge")),
                "images", arr(item, "images"), "types", types, "type_counts", obj(item, "type_counts"), "additive", arr(item, "additive"),
                "properties", arr(item, "properties"));
    }

    /** Stock of a type at a provider address; a type without an entry for the address is not counted. */
    static int remainder(JsonObject type, String addressId) {
        for (JsonObject r : objs(type, "remainders")) if (s(r, "address_id").equals(addressId)) return (int) d(r, "count");
        return objs(type, "remainders").isEmpty() || addressId.isEmpty() ? Integer.MAX_VALUE : 0;
    }

    static boolean open(String period, LocalTime at) {
        String[] parts = period.split("-");
        if (parts.length != 2) return true;
        try {
            LocalTime from = LocalTime.parse(parts[0].trim()), to = LocalTime.parse(parts[1].trim());
            return from.isBefore(to) ? !at.isBefore(from) && at.isBefore(to) : !at.isBefore(from) || at.isBefore(to);
        } catch (RuntimeException e) {
            return true;
        }
    }

    /** The priced cart of a delivery_info value. */
    static final class Cart {
        double cost;
        boolean missing;
        String providerId = "";
        final List<Map<String, Object>> orderLines = new ArrayList<>();   // CartResponseItem
        final List<Map<String, Object>> costLines = new ArrayList<>();    // CartItemsItem
        final List<Object[]> takes = new ArrayList<>();                    // {type, count}
    }

    static Cart cart(Tenant t, JsonObject info) {
        Cart cart = new Cart();
        String addressId = s(info, "address_id");
        for (JsonObject line : objs(info, "cart")) {
            JsonObject item = t.item(s(line, "product_id"));
            if (item == null && "cutlery".equals(s(line, "product_id"))) {
                cutlery(t.provider(s(line, "shop_provider")), line, cart);
                continue;
            }
            if (item == null) {
                cart.missing = true;
                continue;
            }
            cart.providerId = s(item, "provider_id");
            int qty = Math.max(1, (int) d(line, "quantity"));
            JsonElement typeIds = line.get("type_id");
            String wanted = typeIds == null ? "" : typeIds.isJsonArray() && typeIds.getAsJsonArray().size() > 0
                    ? typeIds.getAsJsonArray().get(0).getAsString() : typeIds.isJsonPrimitive() ? typeIds.getAsString() : "";
            JsonObject type = first(item);
            for (JsonObject ty : objs(item, "types")) if (s(ty, "id").equals(wanted)) type = ty;
            double full = d(type, "cost"), unit = s(type, "cost_discount").isEmpty() ? full : d(type, "cost_discount");
            List<Object> additives = new ArrayList<>();
            double additiveCost = 0;
            JsonElement a = line.get("additive_array");
            List<String> additiveIds = new ArrayList<>();
            if (a != null && a.isJsonArray()) a.getAsJsonArray().forEach(e -> additiveIds.add(e.getAsString()));
            else if (a != null && a.isJsonPrimitive()) for (String id : a.getAsString().replaceAll("[\\[\\]\" ]", "").split(",")) if (!id.isEmpty()) additiveIds.add(id);
            for (JsonObject add : objs(item, "additive"))
                if (additiveIds.contains(s(add, "id"))) {
                    additiveCost += d(add, "cost");
                    additives.add(m("id", s(add, "id"), "name", s(add, "name"), "cost", (int) Math.round(d(add, "cost"))));
                }
            int stock = remainder(type, addressId);
            int missing = Math.max(0, qty - stock);
            cart.missing |= missing > 0;
            cart.cost += (unit + additiveCost) * qty;
            cart.takes.add(new Object[]{type, addressId, qty});
            cart.orderLines.add(m("shop_provider", (int) num(s(item, "provider_id")), "type_name", s(type, "name"), "images", arr(item, "images"),
                    "quantity", qty, "type_id", s(type, "id"), "product_id", s(item, "id"), "id", s(item, "id") + "-" + s(type, "id"),
                    "additive_array", additives, "product_name", s(item, "name"), "type_cost", unit));
            cart.costLines.add(m("images", arr(item, "images"), "quantity", qty, "promo", 0, "name", s(item, "name"),
                    "summary_cost_no_discount", (full + additiveCost) * qty, "summary_cost", (unit + additiveCost) * qty, "product_id", s(item, "id"),
                    "promo_info", null, "available", stock > 0 ? 1 : 0, "missing_items", missing, "selectedByUser", (int) d(line, "selected_by_user"),
                    "type_id", List.of(s(type, "id")), "type_name", List.of(s(type, "name"))));
        }
        return cart;
    }

    /** The cutlery line the app adds for a provider with add_cutlery "1", at the provider's cutlery_cost per set. */
    private static void cutlery(JsonObject provider, JsonObject line, Cart cart) {
        int qty = Math.max(1, (int) d(line, "quantity"));
        double unit = d(provider, "cutlery_cost");
        cart.cost += unit * qty;
        cart.orderLines.add(m("shop_provider", (int) num(s(line, "shop_provider")), "type_name", "", "images", List.of(), "quantity", qty,
                "type_id", "0", "product_id", "cutlery", "id", "cutlery", "additive_array", List.of(), "product_name", "cutlery", "type_cost", unit));
        cart.costLines.add(m("images", List.of(), "quantity", qty, "promo", 0, "name", "cutlery", "summary_cost_no_discount", unit * qty,
                "summary_cost", unit * qty, "product_id", "cutlery", "promo_info", null, "available", 1, "missing_items", 0,
                "selectedByUser", (int) d(line, "selected_by_user"), "type_id", List.of("0"), "type_name", List.of()));
    }

    /** Takes the ordered quantities out of stock. */
    static void take(Cart cart) {
        for (Object[] take : cart.takes)
            for (JsonObject r : objs((JsonObject) take[0], "remainders"))
                if (s(r, "address_id").equals(take[1])) r.addProperty("count", Math.max(0, (int) d(r, "count") - (Integer) take[2]));
    }

    /** Delivery intervals: "as soon as possible" (id "0") while open, then hourly slots today and tomorrow. */
    static List<Object> intervals(JsonObject provider, String addressId, int soonMinutes) {
        String period = "";
        for (JsonObject a : objs(provider, "address")) if (period.isEmpty() || s(a, "id").equals(addressId)) period = s(a, "period");
        List<Object> list = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        if (open(period, now.toLocalTime()))
            list.add(m("id", "0", "soon_time", String.valueOf(soonMinutes), "date", now.format(DATE), "value", "", "type", "today"));
        for (int day = 0; day < 2 && list.size() < 12; day++) {
            LocalDate date = now.toLocalDate().plusDays(day);
            for (int h = 0; h < 24 && list.size() < 12; h++) {
                LocalDateTime slot = date.atTime(h, 0);
                if (slot.isBefore(now.plusMinutes(soonMinutes)) || !open(period, slot.toLocalTime()) || !open(period, slot.toLocalTime().plusMinutes(59))) continue;
                String value = String.format("%02d:00-%02d:00", h, (h + 1) % 24);
                list.add(m("id", date.format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + h, "date", date.format(DATE), "value", value,
                        "type", day == 0 ? "today" : "tomorrow"));
            }
        }
        return list;
    }
}
