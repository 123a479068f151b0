// Stand-in for the platform API / geo service, not the real one: tenant data (cities, settings, tariffs, cars, pages, news, boats).
package com.veltalix.demorestaurant.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static com.veltalix.demorestaurant.standin.J.*;

/** Read-mostly endpoints answered from the tenant's seed. */
final class TenantInfo {
    private final StandInServer srv;

    TenantInfo(StandInServer srv) { this.srv = srv; }

    void register(Map<String, Function<Req, Object>> r) {
        r.put("get_tenant_city_list", q -> ok(m("city_list", q.t.list("cities").stream().map(J::pub).toList())));
        r.put("ping", q -> ok(m("time", now())));
        r.put("settings", q -> ok(m("settings", q.t.settings)));
        r.put("update_push_token", q -> {
            Tenant.Client c = q.t.client(q.get("phone"));
            if (c != null) c.pushToken = q.get("push_token");
            return ok("1");
        });
        r.put("get_tariffs_list", q -> ok(q.t.list("tariffs").stream()
                .filter(t -> q.get("city_id").isEmpty() || s(t, "city_id").equals(q.get("city_id"))).map(J::pub).toList()));
        r.put("get_tariff_groups_list", this::tariffGroups);
        r.put("get_accessible_car_models", this::carModels);
        r.put("get_cars", this::cars);
        r.put("get_map_objects", this::mapObjects);
        r.put("get_info_page", q -> ok(m("result", s(obj(q.t.seed, "pages"), "info"))));
        r.put("get_agreement_page", q -> ok(m("result", s(obj(q.t.seed, "pages"), "agreement"))));
        r.put("get_confidential_page", q -> ok(m("result", s(obj(q.t.seed, "pages"), "confidential"))));
        r.put("get_download_links", q -> ok(obj(q.t.seed, "download_links")));
        r.put("get_news", this::newsList);
        r.put("get_news/{id}", this::news);
        r.put("get_story_list", q -> {
            List<Object> list = new ArrayList<>();
            for (JsonObject st : q.t.list("stories"))
                if (q.get("city_id").isEmpty() || s(st, "city_id").equals(q.get("city_id")))
                    list.add(m("id", s(st, "id"), "name", s(st, "name"), "logo", s(st, "logo"), "images", arr(st, "images")));
            return ok(m("meta", m("per_page", "20", "total_count", String.valueOf(list.size()), "current_page", "1"), "list", list));
        });
        r.put("pages/transfer", q -> Req.Raw.html("<html><body><h1>Airport transfer</h1><p>Partner booking page of the stand-in server.</p></body></html>"));
        r.put("get_boats_for_order", this::boatsForOrder);
        r.put("get_boat", this::boat);
        r.put("get_dock", this::dock);
    }

    private Object tariffGroups(Req q) {
        List<String> used = q.t.list("tariffs").stream().filter(t -> q.get("city_id").isEmpty() || s(t, "city_id").equals(q.get("city_id")))
                .map(t -> s(t, "tariff_group_id")).toList();
        return ok(q.t.list("tariff_groups").stream().filter(g -> used.contains(s(g, "tariff_group_id"))).map(J::pub).toList());
    }

    private Object carModels(Req q) {
        JsonObject tariff = q.t.tariff(q.get("tariff_id"));
        Map<String, Object> models = new LinkedHashMap<>();
        for (JsonObject car : q.t.list("cars"))
            if (tariff == null || s(car, "car_class_id").equals(s(tariff, "car_class_id")) && s(car, "city_id").equals(s(tariff, "city_id")))
                models.put(s(obj(car, "model"), "id"), m("model", obj(car, "model"), "brand", obj(car, "brand")));
        return ok(new ArrayList<>(models.values()));
    }

    /** True while an open order has the car. */
    static boolean busy(Tenant t, String carId) {
        return t.orders.values().stream().anyMatch(o -> !o.closed() && o.car != null && s(o.car, "car_id").equals(carId));
    }

    static Map<String, Object> carItem(Tenant t, JsonObject car, double distanceKm) {
        return m("car_id", s(car, "car_id"), "car_lat", s(car, "lat"), "car_lon", s(car, "lon"), "degree", s(car, "degree"),
                "car_is_free", busy(t, s(car, "car_id")) ? 0 : 1, "driver_callsign", s(car, "callsign"), "car_number", s(car, "car_number"),
                "distance", (int) Math.round(distanceKm * 1000), "payment", "CASH,CARD", "car_class", s(car, "car_class"), "car_info", s(car, "car_info"));
    }

    private Object cars(Req q) {
        double lat = num(q.get("from_lat")), lon = num(q.get("from_lon")), radiusKm = num(q.get("radius")) / 1000;
        boolean located = lat != 0 || lon != 0;
        List<Object> cars = new ArrayList<>();
        q.t.list("cars").stream()
                .filter(c -> q.get("city_id").isEmpty() || s(c, "city_id").equals(q.get("city_id")))
                .filter(c -> q.get("car_class_id").isEmpty() || s(c, "car_class_id").equals(q.get("car_class_id")))
                .filter(c -> !located || radiusKm <= 0 || Geo.km(lat, lon, d(c, "lat"), d(c, "lon")) <= radiusKm)
                .sorted(Comparator.comparingDouble(c -> located ? Geo.km(lat, lon, d(c, "lat"), d(c, "lon")) : 0))
                .forEach(c -> cars.add(carItem(q.t, c, located ? Geo.km(lat, lon, d(c, "lat"), d(c, "lon")) : 0)));
        return ok(m("cars", cars));
    }

    private Object mapObjects(Req q) {
        String cityId = q.get("city_id");
        List<Object> cars = new ArrayList<>(), docks = new ArrayList<>(), boats = new ArrayList<>();
        for (JsonObject c : q.t.list("cars")) if (cityId.isEmpty() || s(c, "city_id").equals(cityId)) cars.add(carItem(q.t, c, 0));
        for (JsonObject d : q.t.list("docks"))
            if (cityId.isEmpty() || s(d, "city_id").equals(cityId)) docks.add(m("id", (int) d(d, "id"), "coordinates", obj(d, "coordinates")));
        for (JsonObject b : q.t.list("boats"))
            if (cityId.isEmpty() || s(b, "city_id").equals(cityId)) boats.add(m("id", s(b, "id"), "status", s(b, "status"), "coordinates", obj(b, "coordinates")));
        return ok(m("cars", cars, "docks", docks, "boats", boats));
    }

    private Object newsList(Req q) {
        String type = q.get("type");
        List<Object> list = new ArrayList<>();
        q.t.list("news").stream()
                .filter(n -> (type.isEmpty() || s(n, "type").equals(type)) && (q.get("city_id").isEmpty() || s(n, "city_id").equals(q.get("city_id"))))
                .sorted(Comparator.comparingDouble(n -> -d(n, "active_from")))
                .forEach(n -> list.add(m("id", s(n, "id"), "name", s(n, "name"), "logo", s(n, "logo"), "active_from", s(n, "active_from"))));
        int page = pageOf(q.get("page"));
        return ok(m("meta", meta(page, 10, list.size()), "list", page(list, page, 10)));
    }

    private Object news(Req q) {
        JsonObject n = find(q.t.seed, "news", "id", q.pathId);
        if (n == null) return err("NEWS_NOT_FOUND");
        return ok(m("id", s(n, "id"), "name", s(n, "name"), "logo", s(n, "logo"), "description", s(n, "description"), "active_from", s(n, "active_from")));
    }

    // ---- boats and docks ----

    private static Map<String, Object> captain(JsonObject b) {
        JsonObject c = obj(b, "captain");
        return c == null ? null : m("name", s(c, "name"), "rating", s(c, "rating"), "photo", arr(c, "photo"), "rate_quant", s(c, "rate_quant"));
    }

    private Object boatsForOrder(Req q) {
        double lat = num(q.get("lat")), lon = num(q.get("lon"));
        List<Object> now = new ArrayList<>(), forDate = new ArrayList<>();
        q.t.list("boats").stream()
                .filter(b -> q.get("tariff_id").isEmpty() || s(b, "tariff_id").equals(q.get("tariff_id")))
                .sorted(Comparator.comparingDouble(b -> Geo.km(lat, lon, d(obj(b, "coordinates"), "lat"), d(obj(b, "coordinates"), "lon"))))
                .forEach(b -> {
                    boolean free = s(b, "status").equals("free");
                    Map<String, Object> item = m("id", (int) d(b, "id"), "name", s(b, "name"), "in_favorites", false, "photo", arr(b, "photo"),
                            "capacity", (int) d(b, "capacity"), "rent", obj(b, "rent"), "captain", captain(b),
                            "available_from", freeFrom(b));
                    if (free) now.add(item);
                    forDate.add(item);
                });
        return ok(m("for_now", now, "for_date", forDate));
    }

    /** The time (HH:mm) from which the boat is free: now, moved to the end of each booked ("busy") interval it falls in. */
    private static String freeFrom(JsonObject boat) {
        LocalTime from = LocalTime.now().withSecond(0).withNano(0);
        for (boolean moved = true; moved; ) {
            moved = false;
            for (JsonElement slot : arr(boat, "busy")) {
                String[] span = slot.getAsString().split("-");
                if (!from.isBefore(LocalTime.parse(span[0])) && from.isBefore(LocalTime.parse(span[1]))) {
                    from = LocalTime.parse(span[1]);
                    moved = true;
                }
            }
        }
        return from.toString();
    }

    private Object boat(Req q) {
        JsonObject b = find(q.t.seed, "boats", "id", q.get("boat_id"));
        if (b == null) return err("BOAT_NOT_FOUND");
        String date = q.get("date").isEmpty() ? new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date()) : q.get("date");
        List<Object> periods = new ArrayList<>();
        for (JsonElement slot : arr(b, "timetable"))
            periods.add(m("date", date, "interval", slot.getAsString(), "status", arr(b, "busy").contains(slot) ? "busy" : "free"));
        JsonObject dock = find(q.t.seed, "docks", "id", s(b, "dock_id"));
        String cost = s(obj(b, "rent"), "cost");
        return ok(m("id", s(b, "id"), "name", s(b, "name"), "in_favorites", false, "capacity", s(b, "capacity"), "photo", arr(b, "photo"),
                "status", s(b, "status"), "coordinates", obj(b, "coordinates"),
                "dock", dock == null ? null : m("id", s(dock, "id"), "name", s(dock, "name")), "tags", arr(b, "tags"), "captain", captain(b),
                "description", s(b, "description"), "reservation_periods", periods,
                "detail_cost_info", m("rent", obj(b, "rent"), "dock", dock == null ? null : m("id", s(dock, "id"), "name", s(dock, "name"), "cost", "0"),
                        "summary_cost", cost, "summary_time", "60", "currency", q.t.currency())));
    }

    private Object dock(Req q) {
        JsonObject d = find(q.t.seed, "docks", "id", q.get("dock_id"));
        if (d == null) return err("DOCK_NOT_FOUND");
        List<Object> boats = new ArrayList<>();
        for (JsonObject b : q.t.list("boats")) if (s(b, "dock_id").equals(s(d, "id"))) boats.add(m("id", s(b, "id"), "name", s(b, "name")));
        return ok(m("id", s(d, "id"), "name", s(d, "name"), "working_time", s(d, "working_time"), "photo", arr(d, "photo"),
                "coordinates", obj(d, "coordinates"), "boats", boats));
    }
}
