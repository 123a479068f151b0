// Stand-in for the platform API / geo service, not the real one: the geo service and distance helpers.
package com.veltalix.demorestaurant.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import static com.veltalix.demorestaurant.standin.J.*;

/** reverse / autocomplete / search over the seeded addresses and a haversine distance matrix (paths under /v1/). */
final class Geo {
    /** Reverse geocoding answers only when a seeded address is this close (km). */
    private static final double REVERSE_MAX_KM = 20;

    Geo(StandInServer srv) {}

    void register(Map<String, Function<Req, Object>> r) {
        r.put("geo:reverse", this::reverse);
        r.put("geo:autocomplete", q -> m("results", lookup(q, 10)));
        r.put("geo:search", q -> m("results", lookup(q, 10)));
        r.put("geo:distancematrix", this::distanceMatrix);
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Ray casting over a polygon of [lon, lat] pairs. */
    static boolean inPolygon(JsonArray polygon, double lat, double lon) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            double xi = polygon.get(i).getAsJsonArray().get(0).getAsDouble(), yi = polygon.get(i).getAsJsonArray().get(1).getAsDouble();
            double xj = polygon.get(j).getAsJsonArray().get(0).getAsDouble(), yj = polygon.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside;
        }
        return inside;
    }

    /** Id of the tenant city whose reception area holds the point, or "". */
    static String cityAt(Tenant t, double lat, double lon) {
        for (JsonObject city : t.list("cities"))
            if (inPolygon(arr(city, "city_reseption_area"), lat, lon)) return s(city, "city_id");
        return "";
    }

    private Object reverse(Req q) {
        double lat = num(q.get("point.lat")), lon = num(q.get("point.lon"));
        int size = Math.max(1, (int) num(q.get("size")));
        List<Map<String, Object>> results = new ArrayList<>();
        addresses(q).stream()
                .filter(a -> km(lat, lon, d(a, "lat"), d(a, "lon")) <= REVERSE_MAX_KM)
                .sorted(Comparator.comparingDouble(a -> km(lat, lon, d(a, "lat"), d(a, "lon"))))
                .limit(size)
                .forEach(a -> results.add(item(a, km(lat, lon, d(a, "lat"), d(a, "lon")))));
        return m("results", results);
    }

    private List<Map<String, Object>> lookup(Req q, int limit) {
        String[] tokens = q.get("text").toLowerCase(Locale.ROOT).trim().split("[\\s,.]+");
        double lat = num(q.get("focus.point.lat")), lon = num(q.get("focus.point.lon"));
        boolean focus = lat != 0 || lon != 0;
        List<Map<String, Object>> results = new ArrayList<>();
        addresses(q).stream()
                .filter(a -> {
                    String hay = (s(a, "label") + " " + s(a, "street") + " " + s(a, "house") + " " + s(a, "city")).toLowerCase(Locale.ROOT);
                    for (String token : tokens) if (!token.isEmpty() && !hay.contains(token)) return false;
                    return tokens.length > 0 && !tokens[0].isEmpty();
                })
                .sorted(Comparator.comparingDouble(a -> focus ? km(lat, lon, d(a, "lat"), d(a, "lon")) : 0))
                .limit(limit)
                .forEach(a -> results.add(item(a, focus ? km(lat, lon, d(a, "lat"), d(a, "lon")) : 0)));
        return results;
    }

    /** Seeded addresses, narrowed to the requested city when it is one of the tenant's cities. */
    private static List<JsonObject> addresses(Req q) {
        List<JsonObject> all = q.t.list("geo_addresses");
        String cityId = q.get("city_id");
        if (q.t.city(cityId) == null) return all;
        List<JsonObject> inCity = new ArrayList<>();
        for (JsonObject a : all) if (s(a, "city_id").equals(cityId)) inCity.add(a);
        return inCity;
    }

    private static Map<String, Object> item(JsonObject a, double distanceKm) {
        return m("address", m("city", s(a, "city"), "street", s(a, "street"), "house", s(a, "house"), "housing", s(a, "housing"),
                        "porch", s(a, "porch"), "label", s(a, "label"), "lat", d(a, "lat"), "lon", d(a, "lon")),
                "distance", Math.round(distanceKm * 1000) / 1000.0, "type", s(a, "type").isEmpty() ? "house" : s(a, "type"));
    }

    /** origins "lat,lon"; destinations "lat,lon;lat,lon"; results[0] holds one entry per destination (metres, seconds). */
    private Object distanceMatrix(Req q) {
        double[] origin = point(q.get("origins").split(";")[0]);
        List<Object> row = new ArrayList<>();
        String destinations = q.get("destinations");
        int id = 0;
        for (String d : destinations.isEmpty() ? new String[0] : destinations.split(";")) {
            double[] p = point(d);
            double km = km(origin[0], origin[1], p[0], p[1]);
            row.add(m("id", id++, "distance", (int) Math.round(km * 1000), "duration", (int) Math.round(km / 30.0 * 3600)));
        }
        return m("distancematrix", m("query", m("tenant_id", q.get("tenant_id"), "type_app", q.get("type_app"), "city_id", q.get("city_id")),
                "version", "1", "timestamp", now()), "results", List.of(row));
    }

    private static double[] point(String text) {
        String[] parts = text.split(",");
        return new double[]{num(parts[0]), parts.length > 1 ? num(parts[1]) : 0};
    }

    /** Length (km) of the path through the points ({lat, lon} pairs). */
    static double routeKm(List<double[]> points) {
        double total = 0;
        for (int i = 1; i < points.size(); i++)
            total += km(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        return total;
    }
}
