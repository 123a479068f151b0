// Stand-in for the platform API / geo service, not the real one: the in-memory state of one tenant.
package com.veltalix.demorestaurant.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.veltalix.demorestaurant.standin.J.*;

/** Seed data of a tenant (mutable where the API changes it, e.g. remainders) plus clients, orders and bookings. */
final class Tenant {
    final String id;
    final JsonObject seed;
    final JsonObject settings;
    final Map<String, Client> clients = new LinkedHashMap<>();       // by phone digits
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final List<Booking> bookings = new ArrayList<>();

    static final class Client {
        int id;
        String phone, name = "", surname = "", patronymic = "", email = "", birth = "", photo = "", passport = "", cityId = "";
        String corpName = "", corpInn = "", corpAddress = "", pushToken = "", referralCode = "";
        double balance, bonus;
        final List<String> cards = new ArrayList<>();
        final List<Map<String, Object>> ownAddresses = new ArrayList<>();
        final Set<String> usedCodes = new HashSet<>();
        final Set<String> referrals = new HashSet<>();
    }

    static final class Order {
        int id;
        String number, cityId, phone, type, payType = "CASH", pan = "", companyId = "", comment = "", promo = "";
        String offeredPrice = "", deliveryType = "", providerAddressId = "", rejectCause = "", reviewText = "", idempotentKey = "", additionalOptions = "";
        Map<String, Object> passenger = Map.of();
        Client client;
        JsonObject tariff, car;
        List<Map<String, Object>> addresses = new ArrayList<>();
        List<Map<String, Object>> cart = new ArrayList<>();
        Map<String, Object> timeToOrder;
        long created, orderTime, stageAt, finishTime;
        boolean pre, rejected;
        int stage;                       // index into Orders.STAGES
        double cost, costNoDiscount, km, minutes, deliveryCost, cartCost, tips, quantity;
        Integer rating;
        final List<Map<String, Object>> offers = new ArrayList<>();
        String acceptedOffer = "";
        final List<Map<String, Object>> messages = new ArrayList<>();
        final Set<String> updates = new HashSet<>();
        boolean closed() { return rejected || stage >= 4; }
    }

    static final class Booking {
        int id, clientId, seats;
        String tripId, segmentId, tariffId, payment, comment;
        JsonElement options;
        long created;
        boolean active = true;
    }

    Tenant(String id, JsonObject seed, long startSec) {
        this.id = id;
        this.seed = seed;
        JsonObject s = obj(seed, "settings");
        this.settings = s == null ? new JsonObject() : s;
        // trip and news times are relative to the start of the server
        for (JsonObject trip : objs(seed, "trips")) {
            for (JsonObject point : objs(trip, "points")) {
                long t = startSec + (long) d(point, "_offset_min") * 60;
                point.addProperty("departure_time", String.valueOf(t));
                point.addProperty("arrival_time", String.valueOf(t));
                point.addProperty("trip_id", s(trip, "trip_id"));
            }
        }
        for (JsonObject news : objs(seed, "news"))
            news.addProperty("active_from", String.valueOf(startSec + (long) (d(news, "_active_from_hours") * 3600)));
        for (JsonObject c : objs(seed, "clients")) {
            Client client = new Client();
            client.id = (int) d(c, "client_id");
            client.phone = digits(s(c, "phone"));
            client.name = s(c, "name");
            client.surname = s(c, "surname");
            client.patronymic = s(c, "patronymic");
            client.email = s(c, "email");
            client.cityId = s(c, "city_id");
            client.balance = d(c, "balance");
            client.bonus = d(c, "bonus");
            arr(c, "cards").forEach(e -> client.cards.add(e.getAsString()));
            clients.put(client.phone, client);
        }
    }

    List<JsonObject> list(String key) { return objs(seed, key); }

    JsonObject city(String cityId) { return find(seed, "cities", "city_id", cityId); }

    JsonObject tariff(String tariffId) { return find(seed, "tariffs", "tariff_id", tariffId); }

    JsonObject item(String itemId) { return find(seed, "items", "id", itemId); }

    JsonObject provider(String providerId) { return find(seed, "providers", "id", providerId); }

    JsonObject trip(String tripId) { return find(seed, "trips", "trip_id", tripId); }

    String currency() { return s(obj(seed, "currency"), "code").isEmpty() ? "RUB" : s(obj(seed, "currency"), "code"); }

    Client client(String phone) { return clients.get(digits(phone)); }

    Client clientById(String clientId) {
        for (Client c : clients.values()) if (String.valueOf(c.id).equals(clientId.trim())) return c;
        return null;
    }

    /** The client named by client_id, else by phone (the app sends one or the other). */
    Client client(Req q) {
        Client c = clientById(q.get("client_id"));
        if (c == null) c = client(q.get("phone"));
        if (c == null) c = client(q.get("client_phone"));
        return c;
    }

    Order order(String orderId) {
        try { return orders.get(Integer.parseInt(orderId.trim())); } catch (RuntimeException e) { return null; }
    }
}
