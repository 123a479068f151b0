// Stand-in for the platform API / geo service, not the real one: intercity trips with points, segments and seats.
package com.veltalix.demorestaurant.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import static com.veltalix.demorestaurant.standin.J.*;

/**
 * Trips run through their points; a segment is any pair of points (id = trip*100 + from*10 + to).
 * A booking takes seats on every leg of its segment, so free seats are counted per leg.
 */
final class Trips {
    private final StandInServer srv;

    Trips(StandInServer srv) { this.srv = srv; }

    void register(Map<String, Function<Req, Object>> r) {
        r.put("get_trips_list", this::list);
        r.put("get_own_trips_list", this::ownList);
        r.put("get_trip_info", q -> {
            JsonObject trip = q.t.trip(q.get("trip_id"));
            return trip == null ? err("TRIP_NOT_FOUND") : ok(info(q.t, trip, q.t.clientById(q.get("client_id"))));
        });
        r.put("add_trip_client", this::addClient);
        r.put("reject_trip", this::reject);
    }

    private static String type(String requested) {
        return requested.equals("2") || requested.equalsIgnoreCase("TYPE_CARGO") ? "2" : "1";
    }

    private static long lastTime(JsonObject trip) {
        List<JsonObject> points = objs(trip, "points");
        return (long) d(points.get(points.size() - 1), "arrival_time");
    }

    private static int index(JsonObject trip, String pointId) {
        List<JsonObject> points = objs(trip, "points");
        for (int i = 0; i < points.size(); i++) if (s(points.get(i), "point_id").equals(pointId)) return i;
        return -1;
    }

    private static int segmentId(JsonObject trip, int from, int to) { return (int) num(s(trip, "trip_id")) * 100 + from * 10 + to; }

    /** Seats taken on leg i (from point i to point i + 1). */
    private static int busy(Tenant t, JsonObject trip, int leg, Tenant.Booking except) {
        int seats = 0;
        for (Tenant.Booking b : t.bookings) {
            if (!b.active || b == except || !b.tripId.equals(s(trip, "trip_id"))) continue;
            int id = (int) num(b.segmentId) % 100;
            if (id / 10 <= leg && leg < id % 10) seats += b.seats;
        }
        return seats;
    }

    private static int occupied(Tenant t, JsonObject trip) {
        int max = 0;
        for (int leg = 0; leg < objs(trip, "points").size() - 1; leg++) max = Math.max(max, busy(t, trip, leg, null));
        return max;
    }

    private static Tenant.Booking booking(Tenant t, String tripId, Tenant.Client c) {
        if (c == null) return null;
        Tenant.Booking found = null;
        for (Tenant.Booking b : t.bookings) if (b.tripId.equals(tripId) && b.clientId == c.id && (found == null || b.active)) found = b;
        return found;
    }

    private static List<Object> points(JsonObject trip) {
        List<Object> list = new ArrayList<>();
        for (JsonObject p : objs(trip, "points")) {
            JsonObject item = pub(p);
            for (String k : List.of("apt", "housing", "porch", "comment")) if (!item.has(k)) item.addProperty(k, "");
            list.add(item);
        }
        return list;
    }

    private static String status(Tenant.Booking b, JsonObject trip) {
        if (b != null && !b.active) return "120";
        return now() > lastTime(trip) ? "37" : s(trip, "status_id");
    }

    /** TripInfoItem of the trip lists. */
    private static Map<String, Object> item(Tenant t, JsonObject trip, Tenant.Booking b) {
        return m("trip_id", s(trip, "trip_id"), "trip_number", s(trip, "trip_number"),
                "departure_time", (long) d(objs(trip, "points").get(0), "departure_time"), "total_count_of_seats", s(trip, "total_count_of_seats"),
                "status_id", status(b, trip), "car", obj(trip, "car"), "points", points(trip), "occupied_seats", occupied(t, trip),
                "client_info", b == null ? null : m("passenger", null, "payment_status", "NOT_PAID", "payment", b.payment, "seats", String.valueOf(b.seats),
                        "passenger_name", "", "passenger_last_name", "", "passenger_second_name", ""));
    }

    private Object list(Req q) {
        String type = type(q.get("type"));
        String date = q.get("date"), from = q.get("from").toLowerCase(Locale.ROOT), to = q.get("to").toLowerCase(Locale.ROOT);
        Tenant.Client c = q.t.clientById(q.get("client_id"));
        List<Object> list = new ArrayList<>();
        for (JsonObject trip : q.t.list("trips")) {
            if (!s(trip, "type").equals(type) || now() > lastTime(trip)) continue;
            long departure = (long) d(objs(trip, "points").get(0), "departure_time");
            if (!date.isEmpty() && !new SimpleDateFormat("dd.MM.yyyy").format(new Date(departure * 1000)).equals(date)) continue;
            int a = matching(trip, from, 0), b = matching(trip, to, Math.max(a + 1, 0));
            if ((!from.isEmpty() && a < 0) || (!to.isEmpty() && b < 0)) continue;
            list.add(item(q.t, trip, booking(q.t, s(trip, "trip_id"), c)));
        }
        return ok(list);
    }

    /** First point at or after start whose label or city contains the text (0 for an empty text). */
    private static int matching(JsonObject trip, String text, int start) {
        if (text.isEmpty()) return 0;
        List<JsonObject> points = objs(trip, "points");
        for (int i = start; i < points.size(); i++)
            if ((s(points.get(i), "label") + " " + s(points.get(i), "city")).toLowerCase(Locale.ROOT).contains(text)) return i;
        return -1;
    }

    private Object ownList(Req q) {
        Tenant.Client c = q.t.clientById(q.get("client_id"));
        if (c == null) return err("CLIENT_NOT_FOUND");
        String type = type(q.get("filter[type]"));
        List<Object> list = new ArrayList<>();
        for (JsonObject trip : q.t.list("trips")) {
            Tenant.Booking b = booking(q.t, s(trip, "trip_id"), c);
            if (b != null && s(trip, "type").equals(type)) list.add(item(q.t, trip, b));
        }
        return ok(list);
    }

    private static List<Object> segments(Tenant t, JsonObject trip) {
        List<JsonObject> points = objs(trip, "points");
        JsonElement legs = trip.get("leg_costs");
        List<Object> list = new ArrayList<>();
        for (int a = 0; a < points.size(); a++)
            for (int b = a + 1; b < points.size(); b++) {
                double cost = 0;
                int busy = 0;
                for (int leg = a; leg < b; leg++) {
                    cost += legs.getAsJsonArray().get(leg).getAsDouble();
                    busy = Math.max(busy, busy(t, trip, leg, null));
                }
                List<Object> tariffs = new ArrayList<>();
                for (JsonObject tariff : objs(trip, "tariffs"))
                    tariffs.add(m("id", s(tariff, "id"), "name", s(tariff, "name"), "description", s(tariff, "description"),
                            "cost", money(cost * d(tariff, "factor"))));
                list.add(m("segment_id", String.valueOf(segmentId(trip, a, b)), "start_point_id", s(points.get(a), "point_id"),
                        "end_point_id", s(points.get(b), "point_id"), "start_point_label", s(points.get(a), "label"),
                        "end_point_label", s(points.get(b), "label"), "cost", money(cost), "number_of_busy_seats", String.valueOf(busy), "tariffs", tariffs));
            }
        return list;
    }

    private static Map<String, Object> info(Tenant t, JsonObject trip, Tenant.Client c) {
        List<JsonObject> points = objs(trip, "points");
        List<Object> route = new ArrayList<>();
        List<double[]> coords = new ArrayList<>();
        for (JsonObject p : points) {
            coords.add(new double[]{d(p, "lat"), d(p, "lon")});
            route.add(List.of(d(p, "lat"), d(p, "lon")));
        }
        Tenant.Booking b = booking(t, s(trip, "trip_id"), c);
        Map<String, Object> clientInfo = null;
        if (b != null && b.active) {
            int id = (int) num(b.segmentId) % 100;
            List<Object> segs = segments(t, trip);
            Map<?, ?> seg = (Map<?, ?>) segs.stream().filter(x -> ((Map<?, ?>) x).get("segment_id").equals(b.segmentId)).findFirst().orElse(segs.get(0));
            Map<?, ?> tariff = ((List<?>) seg.get("tariffs")).stream().map(x -> (Map<?, ?>) x)
                    .filter(x -> x.get("id").equals(b.tariffId)).findFirst().orElse(null);
            double cost = num(String.valueOf(tariff == null ? seg.get("cost") : tariff.get("cost"))) * b.seats;
            clientInfo = m("passenger", null, "passenger_name", c.name, "passenger_second_name", "", "passenger_last_name", c.surname,
                    "passenger_tariff_id", b.tariffId, "passenger_tariff_name", tariff == null ? "" : tariff.get("name"),
                    "passenger_segment_tariff_id", b.tariffId, "options", b.options == null ? List.of() : b.options,
                    "segment", m("id", (int) num(b.segmentId), "start_point", pub(points.get(id / 10)), "end_point", pub(points.get(id % 10)), "summary_cost", cost),
                    "seats", String.valueOf(b.seats), "payment", b.payment, "payment_status", "NOT_PAID", "comment", b.comment, "tariff", tariff);
        }
        JsonObject worker = obj(trip, "worker");
        double km = Geo.routeKm(coords);
        return m("trip_id", s(trip, "trip_id"), "trip_number", s(trip, "trip_number"), "type", s(trip, "type"), "city_id", s(trip, "city_id"),
                "status_id", status(b, trip), "total_count_of_seats", s(trip, "total_count_of_seats"), "occupied_seats", occupied(t, trip),
                "departure_time", (long) d(points.get(0), "departure_time"), "predv_distance", money(km),
                "predv_time", (lastTime(trip) - (long) d(points.get(0), "departure_time")) / 60, "options", arr(trip, "options"),
                "client_info", clientInfo, "route_line", route, "points", points(trip), "segments", segments(t, trip), "car", obj(trip, "car"),
                "comment", s(trip, "comment"), "currency", s(trip, "currency"),
                "worker", worker == null ? null : m("phone", s(worker, "phone"), "name", s(worker, "name"), "average_rating", s(worker, "average_rating"),
                        "geo", m("parking_id", 0, "lat", s(points.get(0), "lat"), "lon", s(points.get(0), "lon"), "degree", "0", "speed", "0", "accuracy", "10")));
    }

    private Object addClient(Req q) {
        JsonElement data = json(q.get("client_data"));
        if (data == null || !data.isJsonObject()) return err("BAD_PARAM");
        JsonObject cd = data.getAsJsonObject();
        Tenant.Client c = q.t.clientById(q.get("client_id").isEmpty() ? s(cd, "client_id") : q.get("client_id"));
        if (c == null) return err("CLIENT_NOT_FOUND");
        JsonObject trip = q.t.trip(s(cd, "trip_id"));
        if (trip == null) return err("TRIP_NOT_FOUND");
        int segment = (int) num(s(cd, "segment_id")) % 100, from = segment / 10, to = segment % 10;
        if ((int) num(s(cd, "segment_id")) / 100 != (int) num(s(trip, "trip_id")) || from >= to || to >= objs(trip, "points").size())
            return err("SEGMENT_NOT_FOUND");
        int seats = Math.max(1, (int) num(s(cd, "count_of_reserved_seats")));
        Tenant.Booking old = booking(q.t, s(trip, "trip_id"), c);
        if (old != null && !old.active) old = null;
        for (int leg = from; leg < to; leg++)
            if (busy(q.t, trip, leg, old) + seats > (int) num(s(trip, "total_count_of_seats"))) return err("NOT_ENOUGH_SEATS");
        if (old != null) old.active = false;
        Tenant.Booking b = new Tenant.Booking();
        b.id = srv.seq.incrementAndGet();
        b.clientId = c.id;
        b.tripId = s(trip, "trip_id");
        b.segmentId = s(cd, "segment_id");
        b.tariffId = s(cd, "tariff_id");
        b.seats = seats;
        b.payment = s(cd, "payment").isEmpty() ? "CASH" : s(cd, "payment");
        b.comment = s(cd, "comment");
        b.options = cd.get("options");
        b.created = now();
        q.t.bookings.add(b);
        return ok(m("trip_client", m("id", b.id, "trip_id", b.tripId, "client_id", String.valueOf(c.id), "segment_id", b.segmentId,
                "count_of_reserved_seats", String.valueOf(seats), "is_active", 1, "payment", b.payment, "payment_status", "NOT_PAID",
                "client_passenger_id", null, "created_at", (int) b.created, "updated_at", (int) b.created, "created_by", "client",
                "updated_by", "client", "created_by_id", c.id, "updated_by_id", c.id)));
    }

    private Object reject(Req q) {
        Tenant.Client c = q.t.clientById(q.get("client_id"));
        Tenant.Booking b = booking(q.t, q.get("trip_id"), c);
        if (b == null || !b.active) return err("BOOKING_NOT_FOUND");
        b.active = false;
        return ok(m("payment_status", "NOT_PAID", "payment", b.payment, "segment_id", (int) num(b.segmentId), "client_id", b.clientId));
    }
}
