// Stand-in for the platform API / geo service, not the real one: pricing, orders, statuses, offers, chat, reviews.
package com.veltalix.demorestaurant.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import static com.veltalix.demorestaurant.standin.J.*;

/**
 * Orders priced from the tariff (base + per km of the haversine route + per minute + options, or the
 * shop cart plus delivery) whose status moves new → car_assigned → car_at_place → executing →
 * completed, one step per poll once {@code orderStepMillis} has passed.
 */
final class Orders {
    static final String[][] STAGES = {
            {"1", "new", "New order", "Looking for a car"},
            {"17", "car_assigned", "Car assigned", "The car is on its way"},
            {"26", "car_at_place", "Car at place", "The car is waiting for you"},
            {"36", "executing", "On the way", "The order is being carried out"},
            {"37", "completed", "Completed", "The order is completed"}};
    private static final String[] PRE = {"6", "pre_order", "Pre-order", "The order is planned"};
    private static final Map<String, String> CAUSES = Map.of("121", "Ordered by mistake", "122", "The driver asked to cancel",
            "123", "Waiting too long", "124", "Leaving with another service", "125", "The driver went the wrong way",
            "126", "Wrong car class", "51", "Cancelled by the client");
    private static final String TIME = "dd.MM.yyyy HH:mm:ss";
    private final StandInServer srv;

    Orders(StandInServer srv) { this.srv = srv; }

    void register(Map<String, Function<Req, Object>> r) {
        r.put("costing_order", this::costing);
        r.put("create_order", this::create);
        r.put("get_order_info", q -> withOrder(q, o -> {
            refresh(q.t, o);
            return ok(m("order_info", info(o)));
        }));
        r.put("get_orders_list", this::list);
        r.put("update_order", this::update);
        r.put("update_order_result", q -> ok(q.t.orders.values().stream().anyMatch(o -> o.updates.contains(q.get("update_id"))) ? 1 : 0));
        r.put("reject_order", q -> withOrder(q, o -> {
            if (o.closed()) return err("QUEUE_IS_NOT_EXISTS");
            o.rejected = true;
            o.finishTime = now();
            String comment = dec(q.get("comment")).trim();
            o.rejectCause = "51".equals(q.get("status_id")) && !comment.isEmpty() ? comment : CAUSES.getOrDefault(q.get("status_id"), "Cancelled by the client");
            return ok(m("reject_result", 1));
        }));
        r.put("offer_order_worker_responses", q -> withOrder(q, o -> ok(offers(q.t, o))));
        r.put("update_order_offer_response", this::answerOffer);
        r.put("update_order_offer_response_result", q ->
                ok(q.t.orders.values().stream().anyMatch(o -> !o.acceptedOffer.isEmpty() && o.acceptedOffer.equals(q.get("request_id"))) ? 1 : 0));
        r.put("get_order_messages", q -> withOrder(q, o -> {
            int page = pageOf(q.get("page"));
            List<Map<String, Object>> newest = new ArrayList<>(o.messages);
            java.util.Collections.reverse(newest);
            return ok(m("meta", meta(page, 20, newest.size()), "messages", page(newest, page, 20)));
        }));
        r.put("send_order_message", this::sendMessage);
        r.put("send_response", q -> withOrder(q, o -> {
            o.rating = (int) num(q.get("grade"));
            o.reviewText = dec(q.get("text"));
            return ok(m("response_result", 1));
        }));
        r.put("tip_for_worker", q -> withOrder(q, o -> {
            double value = num(q.get("value"));
            o.tips = "percent".equalsIgnoreCase(q.get("type")) ? Math.round(o.cost * value) / 100.0 : value;
            if ("PERSONAL_ACCOUNT".equals(o.payType) && o.client != null) o.client.balance -= o.tips;
            return ok(m("tip_for_worker", 1));
        }));
        r.put("callback_to_worker", q -> withOrder(q, o -> ok(m("set_result", o.car == null ? 0 : 1))));
        r.put("pages/order_report", q -> {
            Tenant.Order o = q.t.order(q.get("order_id"));
            return Req.Raw.html(o == null ? "<html><body><h1>Unknown order</h1></body></html>"
                    : "<html><body><h1>Order " + o.number + "</h1><p>" + status(o)[2] + ", " + money(o.cost) + " " + q.t.currency()
                    + ", " + money(o.km) + " km</p></body></html>");
        });
    }

    private static Object withOrder(Req q, Function<Tenant.Order, Object> action) {
        Tenant.Order o = q.t.order(q.get("order_id"));
        return o == null ? err("ORDER_NOT_FOUND") : action.apply(o);
    }

    // ---- pricing ----

    /** Route and price of a set of addresses for one tariff. */
    private static final class Calc {
        double km, minutes, cost, costNoDiscount, options, delivery, cartCost;
        boolean inCity = true;
        List<Object> routeLine = new ArrayList<>();
        Shop.Cart cart;
    }

    static List<Map<String, Object>> addresses(String param) {
        List<Map<String, Object>> list = new ArrayList<>();
        JsonElement e = json(param);
        JsonElement array = e != null && e.isJsonObject() ? e.getAsJsonObject().get("address") : e;
        if (array == null || !array.isJsonArray()) return list;
        for (JsonElement a : array.getAsJsonArray()) {
            if (!a.isJsonObject() || s(a.getAsJsonObject(), "lat").isEmpty()) continue;
            Map<String, Object> address = new LinkedHashMap<>();
            for (String k : List.of("city_id", "label", "city", "street", "house", "housing", "porch", "apt", "lat", "lon", "comment", "phone", "floor", "intercom"))
                address.put(k, s(a.getAsJsonObject(), k));
            if (address.get("label").toString().isEmpty()) address.put("label", (address.get("street") + " " + address.get("house")).trim());
            list.add(address);
        }
        return list;
    }

    private Calc calc(Tenant t, JsonObject tariff, List<Map<String, Object>> addresses, String options, double quantity,
                      JsonObject deliveryInfo, String offered, String promo) {
        Calc c = new Calc();
        List<double[]> points = new ArrayList<>();
        for (Map<String, Object> a : addresses) {
            double[] p = {num(String.valueOf(a.get("lat"))), num(String.valueOf(a.get("lon")))};
            points.add(p);
            c.routeLine.add(List.of(p[0], p[1]));
            c.inCity &= !Geo.cityAt(t, p[0], p[1]).isEmpty();
        }
        c.km = Math.round(Geo.routeKm(points) * 10) / 10.0;
        c.minutes = points.size() > 1 ? Math.round(c.km * 2 + 3) : 0;     // 30 km/h plus boarding
        JsonObject pricing = obj(tariff, "_pricing");
        JsonElement chosen = json(options);
        for (JsonElement o : chosen != null && chosen.isJsonArray() ? chosen.getAsJsonArray() : new com.google.gson.JsonArray()) {
            String id = s(o.getAsJsonObject(), "option_id");
            for (JsonObject opt : objs(tariff, "additional_options"))
                if (s(opt, "id").equals(id) || s(opt, "additional_option_id").equals(id) || s(obj(opt, "option"), "option_id").equals(id))
                    c.options += d(opt, "price") * Math.max(1, d(o.getAsJsonObject(), "quantity"));
        }
        if (deliveryInfo != null) {                       // shop: cart + delivery from the provider to the client
            c.cart = Shop.cart(t, deliveryInfo);
            c.cartCost = c.cart.cost;
            boolean delivery = "delivery".equals(s(deliveryInfo, "delivery_type"));
            double free = d(pricing, "free_from");
            c.delivery = !delivery || (free > 0 && c.cartCost >= free) ? 0
                    : Math.max(d(pricing, "min"), Math.round(d(pricing, "base") + d(pricing, "per_km") * c.km));
            c.cost = c.cartCost + c.delivery;
        } else if (obj(tariff, "quantitative_info") != null) {
            c.cost = d(pricing, "base") + d(obj(tariff, "quantitative_info"), "unit_price") * Math.max(1, quantity) + c.options;
        } else {
            double cost = d(pricing, "base") + d(pricing, "per_km") * c.km + d(pricing, "per_min") * c.minutes;
            if (!c.inCity) cost *= 1.2;                  // out-of-city surcharge
            c.cost = Math.max(d(pricing, "min"), Math.round(cost)) + c.options;
        }
        if (!offered.isEmpty() && num(offered) > 0) c.cost = num(offered);
        c.costNoDiscount = c.cost;
        JsonObject coupon = promo.isEmpty() ? null : Clients.coupon(t, promo);
        if (coupon != null && d(coupon, "discount_percent") > 0) c.cost = Math.round(c.cost * (100 - d(coupon, "discount_percent")) / 100.0);
        return c;
    }

    private Object costing(Req q) {
        List<Map<String, Object>> addresses = addresses(q.get("address"));
        List<Object> tariffs = new ArrayList<>();
        Calc last = null;
        for (Map.Entry<String, String> e : q.p.entrySet()) {
            if (!e.getKey().startsWith("tariff_id")) continue;
            JsonObject tariff = q.t.tariff(e.getValue());
            if (tariff == null) continue;
            last = calc(q.t, tariff, addresses, q.get("additional_options"), 1, null, "", "");
            tariffs.add(m("tariff_id", (int) num(e.getValue()), "summary_cost", last.cost, "summary_cost_no_discount", last.costNoDiscount, "is_fix", true));
        }
        Calc c = last != null ? last : new Calc();
        return ok(m("tariffs", tariffs, "general", m("routeLine", c.routeLine, "summary_time", c.minutes, "summary_distance", c.km)));
    }

    // ---- create_order (type_request 1 creates, 2 only prices the order) ----

    private static long parseTime(String text) {
        text = dec(text).trim();
        if (text.isEmpty()) return 0;
        if (text.matches("\\d{9,13}")) return text.length() > 10 ? Long.parseLong(text) / 1000 : Long.parseLong(text);
        for (String f : List.of(TIME, "dd.MM.yyyy HH:mm", "yyyy-MM-dd HH:mm:ss")) {
            try {
                return new SimpleDateFormat(f).parse(text).getTime() / 1000;
            } catch (ParseException ignored) {
                // try the next format
            }
        }
        return 0;
    }

    private Object create(Req q) {
        Tenant t = q.t;
        JsonObject tariff = t.tariff(q.get("tariff_id"));
        if (tariff == null) return err("TARIFF_NOT_FOUND");
        boolean shop = "1".equals(s(tariff, "for_shop"));
        JsonElement info = json(q.get("delivery_info"));
        JsonObject deliveryInfo = shop && info != null && info.isJsonObject() ? info.getAsJsonObject() : null;
        List<Map<String, Object>> addresses = addresses(q.get("address"));
        Calc c = calc(t, tariff, addresses, q.get("additional_options"), num(q.get("unit_quantity")), deliveryInfo,
                q.get("client_offered_price"), dec(q.get("promo_code")));
        long orderTime = parseTime(q.get("order_time"));
        boolean pre = orderTime > 0;
        if ("2".equals(q.get("type_request"))) {
            JsonObject provider = deliveryInfo == null || c.cart == null ? null : t.provider(c.cart.providerId);
            return ok(m("cost_result", m("summary_cost", money(c.cost), "summary_cost_no_discount", money(c.costNoDiscount),
                    "summary_distance", String.valueOf(c.km), "summary_time", String.valueOf((long) c.minutes),
                    "city_cost", money(c.cost - c.delivery), "city_distance", String.valueOf(c.km), "city_time", String.valueOf((long) c.minutes),
                    "out_city_cost", "0.00", "out_city_distance", "0", "out_city_time", "0", "additionals_cost", money(c.options),
                    "delivery_cost", money(c.delivery), "discount", money(c.costNoDiscount - c.cost), "is_fix", 1,
                    "start_point_location", c.inCity ? "in" : "out", "route_line", c.routeLine, "comment_order", "",
                    "timeToOrder", provider == null ? List.of() : Shop.intervals(provider, s(deliveryInfo, "address_id"), (int) d(provider, "average_delivery_time")),
                    "cartItems", c.cart == null ? null : c.cart.costLines,
                    "tariffInfo", m("tariffType", s(tariff, "tariff_type"), "calculationPoint", c.inCity ? "in" : "out", "isDay", 1))));
        }
        String key = q.get("idempotent_key");
        for (Tenant.Order o : t.orders.values())
            if (!key.isEmpty() && key.equals(o.idempotentKey)) return created(o);
        if (pre) {
            long earliest = now() + Math.round(num(s(tariff, "min_pre_order_time")) * 3600);
            if (orderTime < earliest - 60) return err("BAD_MIN_PRE_ORDER_TIME_TARIFF", m("min_order_time",
                    new SimpleDateFormat(TIME).format(new Date(earliest * 1000)), "min_pre_order_time", s(tariff, "min_pre_order_time")));
        }
        if (c.cart != null && c.cart.missing) return err("NO_REMAINDERS");
        Tenant.Client client = t.clientById(q.get("client_id"));
        if (client == null) client = t.client(q.get("client_phone"));
        if (client == null && digits(q.get("client_phone")).isEmpty()) return err("NEED_AUTHORIZATION");
        if (addresses.isEmpty()) return err("BAD_PARAM");
        Tenant.Order o = new Tenant.Order();
        o.id = srv.seq.incrementAndGet();
        o.number = String.valueOf(o.id);
        o.client = client;
        o.phone = digits(q.get("client_phone"));
        o.cityId = q.get("city_id").isEmpty() ? s(tariff, "city_id") : q.get("city_id");
        o.tariff = tariff;
        o.type = shop ? "SHOP" : "BOAT".equals(s(tariff, "tariff_type")) ? "BOAT" : num(q.get("client_offered_price")) > 0 ? "TAXI_OFFERED" : "TAXI";
        o.addresses = addresses;
        o.payType = q.get("pay_type").isEmpty() ? "CASH" : q.get("pay_type");
        o.pan = q.get("pan");
        o.companyId = q.get("company_id");
        o.comment = dec(q.get("comment"));
        o.promo = dec(q.get("promo_code"));
        o.offeredPrice = q.get("client_offered_price");
        o.idempotentKey = key;
        o.additionalOptions = dec(q.get("additional_options"));
        Function<String, String> encoded = k -> URLDecoder.decode(q.get(k), StandardCharsets.UTF_8);   // the app URL-encodes the passenger
        o.passenger = m("name", encoded.apply("client_passenger_name"), "lastname", encoded.apply("client_passenger_lastname"),
                "secondname", encoded.apply("client_passenger_secondname"), "phone", encoded.apply("client_passenger_phone"));
        o.quantity = num(q.get("unit_quantity"));
        o.created = System.currentTimeMillis();
        o.stageAt = o.created;
        o.orderTime = pre ? orderTime : now();
        o.pre = pre;
        o.cost = c.cost;
        o.costNoDiscount = c.costNoDiscount;
        o.km = c.km;
        o.minutes = c.minutes;
        o.deliveryCost = c.delivery;
        o.cartCost = c.cartCost;
        if (c.cart != null) {
            o.cart = c.cart.orderLines;
            o.deliveryType = s(deliveryInfo, "delivery_type");
            o.providerAddressId = s(deliveryInfo, "address_id");
            JsonElement tto = json(q.get("timeToOrder"));
            if (tto != null && tto.isJsonObject())
                o.timeToOrder = m("id", s(tto.getAsJsonObject(), "id"), "date", s(tto.getAsJsonObject(), "date"), "value", s(tto.getAsJsonObject(), "value"));
            Shop.take(c.cart);
        }
        t.orders.put(o.id, o);
        return created(o);
    }

    private static Object created(Tenant.Order o) {
        return ok(m("type", status(o)[1], "order_id", o.id, "order_number", o.number, "waiting_for_prepayment", 0, "payment_type", o.payType));
    }

    // ---- status ----

    static String[] status(Tenant.Order o) {
        if (o.rejected) return new String[]{"120", "rejected", "Rejected", o.rejectCause};
        return o.pre ? PRE : STAGES[o.stage];
    }

    /** Moves the order one status on when its time has come. */
    void refresh(Tenant t, Tenant.Order o) {
        long nowMs = System.currentTimeMillis();
        if (o.closed()) return;
        if (o.pre) {
            if (nowMs / 1000 < o.orderTime - 15 * 60) return;
            o.pre = false;
            o.stageAt = nowMs;
            return;
        }
        if ("TAXI_OFFERED".equals(o.type) && o.acceptedOffer.isEmpty()) return;
        if (nowMs - o.stageAt < srv.orderStepMillis) return;
        if (o.car == null) o.car = pickCar(t, o, 0);
        if (o.car == null) return;                       // nobody free yet: stays new
        o.stage++;
        o.stageAt = nowMs;
        List<Map<String, Object>> a = o.addresses;
        Map<String, Object> from = a.get(0), to = a.get(a.size() - 1);
        if (o.stage == 2) place(o.car, from, from, 0);
        if (o.stage == 3) place(o.car, from, to, 0.5);
        if (o.stage == 4) {
            place(o.car, to, to, 0);
            o.finishTime = now();
            if (o.client != null && "PERSONAL_ACCOUNT".equals(o.payType)) o.client.balance -= o.cost;
            if (o.client != null && "1".equals(s(o.tariff, "is_bonus"))) o.client.bonus += Math.round(o.cost * 0.05);
        }
    }

    private static void place(JsonObject car, Map<String, Object> a, Map<String, Object> b, double f) {
        double lat = num(String.valueOf(a.get("lat"))), lon = num(String.valueOf(a.get("lon")));
        car.addProperty("lat", lat + (num(String.valueOf(b.get("lat"))) - lat) * f);
        car.addProperty("lon", lon + (num(String.valueOf(b.get("lon"))) - lon) * f);
    }

    /** The nearest free car of the tariff's class in the order's city (skip lets offers pick several). */
    private static JsonObject pickCar(Tenant t, Tenant.Order o, int skip) {
        List<JsonObject> cars = freeCars(t, o);
        return cars.size() > skip ? cars.get(skip) : null;
    }

    private static List<JsonObject> freeCars(Tenant t, Tenant.Order o) {
        double lat = num(String.valueOf(o.addresses.get(0).get("lat"))), lon = num(String.valueOf(o.addresses.get(0).get("lon")));
        String cls = s(o.tariff, "car_class_id");
        return t.list("cars").stream()
                .filter(c -> s(c, "city_id").equals(o.cityId) && !TenantInfo.busy(t, s(c, "car_id")))
                .sorted(Comparator.comparing((JsonObject c) -> !s(c, "car_class_id").equals(cls))
                        .thenComparingDouble(c -> Geo.km(lat, lon, d(c, "lat"), d(c, "lon"))))
                .toList();
    }

    private static Map<String, Object> carData(Tenant.Order o) {
        if (o.car == null || o.rejected) return null;
        JsonObject driver = obj(o.car, "driver");
        Map<String, Object> first = o.addresses.get(0);
        double km = Geo.km(d(o.car, "lat"), d(o.car, "lon"), num(String.valueOf(first.get("lat"))), num(String.valueOf(first.get("lon"))));
        return m("car_lat", d(o.car, "lat"), "car_lon", d(o.car, "lon"), "car_time", o.stage <= 1 ? Math.max(1, (int) Math.round(km * 2)) : 1,
                "raiting", d(driver, "rating"), "driver_fio", (s(driver, "name") + " " + s(driver, "last_name")).trim(),
                "driver_phone", s(driver, "phone"), "car_description", s(o.car, "car_info") + ", " + s(o.car, "car_number"),
                "car_photo", s(o.car, "photo"), "driver_photo", s(driver, "photo"), "degree", (float) d(o.car, "degree"),
                "speed", o.stage == 3 ? 30f : 0f, "car_additional_field", "");
    }

    private Map<String, Object> info(Tenant.Order o) {
        String[] st = status(o);
        List<Object> addresses = new ArrayList<>();
        List<Object> route = new ArrayList<>();
        for (Map<String, Object> a : o.addresses) {
            Map<String, Object> item = new LinkedHashMap<>(a);
            item.remove("city_id");
            item.put("confirmation_code", null);
            addresses.add(item);
            route.add(List.of(num(String.valueOf(a.get("lat"))), num(String.valueOf(a.get("lon")))));
        }
        JsonObject pricing = obj(o.tariff, "_pricing");
        Map<String, Object> cart = "SHOP".equals(o.type) ? m("send_to_info", m("send_to", o.deliveryType, "affiliate", null, "point", null),
                "delivery_cost", o.deliveryCost, "delivery_type", o.deliveryType, "cost", o.cartCost, "items", o.cart, "timeToOrder", o.timeToOrder) : null;
        return m("order_id", o.id, "order_number", o.number, "order_type", o.type, "city_id", (int) num(o.cityId),
                "status_id", Integer.parseInt(st[0]), "status_group", st[1], "status_name", st[2], "status_description", st[3],
                "time_offset", 0, "order_time", o.orderTime, "waiting_prepayment", 0, "address", addresses,
                "route_info", m("route", route, "distance", String.valueOf(o.km), "time", String.valueOf((long) o.minutes)),
                "settings", m("show_order_chat", 1), "rating", o.rating, "predv_price", money(o.cost), "summary_cost", money(o.cost),
                "realtime_price", o.stage == 3 ? money(Math.round(o.cost * 0.6)) : o.stage == 4 ? money(o.cost) : null,
                "client_offered_price", o.offeredPrice.isEmpty() ? null : o.offeredPrice, "finish_time", o.finishTime == 0 ? null : o.finishTime,
                "car_data", carData(o), "client", m("phone", o.phone, "id", o.client == null ? null : o.client.id),
                "payment", m("type", o.payType, "payment_id", "CARD".equals(o.payType) ? o.pan : o.companyId),
                "tariff", m("name", s(o.tariff, "tariff_name")), "cart", cart, "fines", null, "client_company", null,
                "order_report_link", srv.apiBase() + "/pages/order_report?order_id=" + o.id,
                "detail_cost_info", m("summary_cost", money(o.cost), "summary_distance", String.valueOf(o.km), "summary_time", String.valueOf((long) o.minutes),
                        "city_cost", money(o.cost - o.deliveryCost), "city_distance", String.valueOf(o.km), "city_time", String.valueOf((long) o.minutes),
                        "planting_price", money(d(pricing, "base")), "city_next_km_price", money(d(pricing, "per_km")),
                        "additional_cost", "0.00", "is_fix", "1", "order_id", o.id, "start_point_location", "in"));
    }

    private Object list(Req q) {
        Tenant.Client client = q.t.client(q);
        String phone = digits(q.get("client_phone"));
        List<String> groups = List.of(dec(q.get("status_group")).split(","));
        long start = (long) num(q.get("start_date")), end = (long) num(q.get("end_date"));
        List<Object> orders = new ArrayList<>();
        List<Tenant.Order> all = new ArrayList<>(q.t.orders.values());
        all.sort(Comparator.comparingLong((Tenant.Order o) -> o.created).reversed());
        for (Tenant.Order o : all) {
            if (!(client != null && o.client == client) && !(!phone.isEmpty() && phone.equals(o.phone))) continue;
            refresh(q.t, o);
            if (!q.get("status_group").isEmpty() && !groups.contains(status(o)[1])) continue;
            if (start > 0 && o.created < start || end > 0 && o.created > end + 60_000) continue;
            orders.add(info(o));
        }
        int size = q.get("page_size").isEmpty() ? 20 : Math.max(1, (int) num(q.get("page_size")));
        return ok(m("orders", page(orders, pageOf(q.get("page")), size)));
    }

    private Object update(Req q) {
        return withOrder(q, o -> {
            if (o.closed()) return err("ORDER_IS_CLOSED");
            List<Map<String, Object>> addresses = addresses(q.get("address"));
            if (!q.get("client_offered_price").isEmpty()) o.offeredPrice = q.get("client_offered_price");
            if (!addresses.isEmpty()) {
                o.addresses = addresses;
                Calc c = calc(q.t, o.tariff, addresses, "", o.quantity, null, "TAXI_OFFERED".equals(o.type) ? o.offeredPrice : "", o.promo);
                o.cost = c.cost;
                o.costNoDiscount = c.costNoDiscount;
                o.km = c.km;
                o.minutes = c.minutes;
            } else if (num(o.offeredPrice) > 0 && "TAXI_OFFERED".equals(o.type)) {
                o.cost = num(o.offeredPrice);
            }
            if (!q.get("payment").isEmpty()) o.payType = q.get("payment");
            if (!q.get("pan").isEmpty()) o.pan = q.get("pan");
            if (!q.get("company_id").isEmpty()) o.companyId = q.get("company_id");
            String updateId = "u" + srv.seq.incrementAndGet();
            o.updates.add(updateId);
            return ok(updateId);
        });
    }

    // ---- price offers ----

    private static List<Object> offers(Tenant t, Tenant.Order o) {
        List<Object> list = new ArrayList<>();
        if (!"TAXI_OFFERED".equals(o.type) || !o.acceptedOffer.isEmpty() || o.closed()) return list;
        long now = now();
        o.offers.removeIf(f -> now - (Long) f.get("_created") >= 120);
        if (o.offers.isEmpty()) {
            List<JsonObject> cars = freeCars(t, o);
            for (int i = 0; i < Math.min(3, cars.size()); i++)
                o.offers.add(m("_created", now, "_car", cars.get(i), "_price", Math.round(num(o.offeredPrice) * (1 + 0.1 * i)), "uuid", UUID.randomUUID().toString()));
        }
        Map<String, Object> first = o.addresses.get(0);
        for (Map<String, Object> f : o.offers) {
            JsonObject car = (JsonObject) f.get("_car"), driver = obj(car, "driver");
            double km = Geo.km(d(car, "lat"), d(car, "lon"), num(String.valueOf(first.get("lat"))), num(String.valueOf(first.get("lon"))));
            long age = now - (Long) f.get("_created");
            list.add(m("offer_sec", (int) age, "worker_second_name", s(driver, "second_name"), "distance", (int) Math.round(km * 1000),
                    "worker_callsign", (int) d(car, "callsign"), "worker_photo_url", s(driver, "photo"), "worker_name", s(driver, "name"),
                    "rating", d(driver, "rating"), "created_at", (int) (long) (Long) f.get("_created"), "order_price", String.valueOf(f.get("_price")),
                    "worker_response_uuid", f.get("uuid"), "remaining_time_sec", (int) (120 - age), "ttl", 120, "worker_id", s(driver, "id"),
                    "worker_last_name", s(driver, "last_name"), "car_info", s(car, "car_info") + ", " + s(car, "car_number"),
                    "time_to_client", Math.max(1, (int) Math.round(km * 2))));
        }
        return list;
    }

    private Object answerOffer(Req q) {
        return withOrder(q, o -> {
            String uuid = q.get("worker_response_uuid");
            Map<String, Object> offer = o.offers.stream().filter(f -> uuid.equals(f.get("uuid"))).findFirst().orElse(null);
            if (offer == null || o.closed()) return err("OFFER_NOT_FOUND");
            if ("accept".equals(q.get("status"))) {
                o.car = (JsonObject) offer.get("_car");
                o.cost = ((Long) offer.get("_price")).doubleValue();
                o.offeredPrice = String.valueOf(offer.get("_price"));
                o.acceptedOffer = uuid;
                o.stage = 1;
                o.stageAt = System.currentTimeMillis();
                o.offers.clear();
            } else {
                o.offers.remove(offer);
            }
            return ok(uuid);
        });
    }

    // ---- chat ----

    private Object sendMessage(Req q) {
        return withOrder(q, o -> {
            String text = dec(q.get("text")).trim();
            if (text.isEmpty()) return err("BAD_PARAM");
            long t = now();
            o.messages.add(m("time", String.valueOf(t), "text", text, "type", "2", "owner_id", o.client == null ? o.phone : String.valueOf(o.client.id)));
            if (o.car != null && !o.closed())
                o.messages.add(m("time", String.valueOf(t + 1), "text", "Driver " + s(obj(o.car, "driver"), "name") + ": got it, \"" + text + "\"",
                        "type", "3", "owner_id", s(obj(o.car, "driver"), "id")));
            else
                o.messages.add(m("time", String.valueOf(t + 1), "text", "Operator: we will pass your message on.", "type", "1", "owner_id", "0"));
            return ok(m("is_sent", true));
        });
    }
}
