// Stand-in for the platform API / geo service, not the real one: login, profiles, balance, cards, addresses, referral.
package com.veltalix.demorestaurant.standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static com.veltalix.demorestaurant.standin.J.*;

/** Client accounts: SMS login, profile, balance, bank cards (bound on a local "bank" page), own and history addresses, referral codes. */
final class Clients {
    private final StandInServer srv;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();          // tenant:phone -> pending SMS code
    private final Map<String, Binding> bindings = new HashMap<>();     // card binding order id -> binding

    private static final class Binding {
        Tenant t;
        int clientId;
        String pan;
    }

    Clients(StandInServer srv) { this.srv = srv; }

    void register(Map<String, Function<Req, Object>> r) {
        r.put("send_password", this::sendPassword);
        r.put("accept_password", this::acceptPassword);
        r.put("get_client_profile", q -> withClient(q, c -> ok(m("client_profile", profile(q.t, c)))));
        r.put("update_client_profile", this::updateProfile);
        r.put("delete_client_profile", q -> withClient(q, c -> {
            q.t.clients.remove(c.phone);
            return ok(true);
        }));
        r.put("get_client_balance", q -> withClient(q, c -> ok(balance(q.t, c))));
        r.put("get_client_cards", q -> withClient(q, c -> ok(c.cards)));
        r.put("create_client_card", this::createCard);
        r.put("bank/bind", this::bankBind);
        r.put("check_client_card", this::checkCard);
        r.put("delete_client_card", q -> withClient(q, c -> c.cards.remove(q.get("pan")) ? ok(true) : err("CARD_NOT_FOUND")));
        r.put("get_refill_link", q -> withClient(q, c -> ok(m("url", srv.apiBase() + "/bank/refill?tenant=" + q.t.id + "&client_id=" + c.id
                + "&sum=" + money(Math.max(0, num(q.get("sum")))).replace(".00", "")))));
        r.put("bank/refill", this::bankRefill);
        r.put("get_client_own_addresses", q -> withClient(q, c -> ok(c.ownAddresses)));
        r.put("create_client_own_address", q -> withClient(q, c -> {
            c.ownAddresses.add(ownAddress(q, srv.seq.incrementAndGet()));
            return ok(List.of());
        }));
        r.put("update_client_own_address", q -> withClient(q, c -> {
            for (int i = 0; i < c.ownAddresses.size(); i++)
                if (String.valueOf(c.ownAddresses.get(i).get("id")).equals(q.get("id"))) {
                    c.ownAddresses.set(i, ownAddress(q, (Integer) c.ownAddresses.get(i).get("id")));
                    return ok(List.of());
                }
            return err("ADDRESS_NOT_FOUND");
        }));
        r.put("delete_client_own_address", q -> withClient(q, c ->
                c.ownAddresses.removeIf(a -> String.valueOf(a.get("id")).equals(q.get("id"))) ? ok(List.of()) : err("ADDRESS_NOT_FOUND")));
        r.put("get_client_history_address", this::historyAddresses);
        r.put("get_referral_system_list", q -> withClient(q, c -> ok(m("referral_system", referrals(q.t, c)))));
        r.put("activate_referral_system", this::activateReferral);
        r.put("activate_referral_system_code", this::activateCode);
    }

    private static Object withClient(Req q, Function<Tenant.Client, Object> action) {
        Tenant.Client c = q.t.client(q);
        return c == null ? err("CLIENT_NOT_FOUND") : action.apply(c);
    }

    // ---- login ----

    private Object sendPassword(Req q) {
        String phone = digits(q.get("phone"));
        if (phone.length() < 5) return err("BAD_PARAM");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(q.t.id + ":" + phone, code);
        srv.sms(q.get("phone"), code);
        return ok(m("password_result", 1));
    }

    private Object acceptPassword(Req q) {
        String phone = digits(q.get("phone"));
        String key = q.t.id + ":" + phone;
        if (!q.get("password").trim().equals(codes.get(key))) return err("SMS_CODE_INVALID", m("accept_result", 0));
        String referral = q.get("referral_code").trim();
        if (!referral.isEmpty() && coupon(q.t, referral) == null && referrer(q.t, referral, null) == null)
            return err("REFERRAL_CODE_ERROR", m("accept_result", 0));
        codes.remove(key);
        Tenant.Client c = q.t.client(phone);
        if (c == null) {
            c = new Tenant.Client();
            c.id = srv.seq.incrementAndGet();
            c.phone = phone;
            c.cityId = q.get("city_id");
            q.t.clients.put(phone, c);
        }
        if (!referral.isEmpty()) redeem(q.t, c, referral);
        return ok(m("accept_result", 1, "need_profile", c.name.isEmpty() ? 1 : 0, "client_profile", acceptedProfile(q.t, c),
                "bonus_system", m("id", 1, "active", 1, "name", "Bonus points")));
    }

    // ---- profile ----

    static Map<String, Object> profile(Tenant t, Tenant.Client c) {
        return m("client_id", c.id, "name", c.name, "surname", c.surname, "patronymic", c.patronymic, "email", c.email, "birth", c.birth,
                "photo", c.photo, "passport_number", c.passport, "client_companies", companies(t, c), "client_phones", List.of(m("phone", c.phone)),
                "is_agent", 0, "agent_commission", "0", "city_id", c.cityId, "client_cards", c.cards);
    }

    private static Map<String, Object> acceptedProfile(Tenant t, Tenant.Client c) {
        Map<String, Object> p = profile(t, c);
        p.remove("passport_number");
        p.put("city_id", c.cityId.matches("\\d+") ? Integer.parseInt(c.cityId) : null);
        p.put("personal_balance", m("personal_balance_value", c.balance, "personal_balance_currency", t.currency()));
        p.put("personal_bonus", List.of(m("bonus_name", "Bonus points", "bonus_value", c.bonus)));
        return p;
    }

    private static List<Object> companies(Tenant t, Tenant.Client c) {
        if (c.corpName.isEmpty()) return List.of();
        return List.of(m("company_id", "c" + c.id, "company_name", c.corpName, "company_logo", "", "company_balance_value", 0.0,
                "company_balance_currency", t.currency(), "company_balance_currency_id", "1"));
    }

    private Object updateProfile(Req q) {
        Tenant.Client c = q.t.clientById(q.get("client_id"));
        if (c == null) c = q.t.client(q.get("old_phone"));
        if (c == null) return err("CLIENT_NOT_FOUND");
        Map<String, String> p = q.p;
        if (p.containsKey("name")) c.name = dec(p.get("name")).trim();
        if (p.containsKey("surname")) c.surname = dec(p.get("surname")).trim();
        if (p.containsKey("email")) c.email = dec(p.get("email")).trim();
        if (p.containsKey("passport_number")) c.passport = dec(p.get("passport_number")).trim();
        if (p.containsKey("corp_name")) c.corpName = dec(p.get("corp_name")).trim();
        if (p.containsKey("corp_inn")) c.corpInn = dec(p.get("corp_inn")).trim();
        if (p.containsKey("corp_address")) c.corpAddress = dec(p.get("corp_address")).trim();
        String newPhone = digits(q.get("new_phone"));
        if (!newPhone.isEmpty() && !newPhone.equals(c.phone) && !q.t.clients.containsKey(newPhone)) {
            q.t.clients.remove(c.phone);
            c.phone = newPhone;
            q.t.clients.put(newPhone, c);
        }
        if (!q.files.isEmpty()) {
            String name = "avatar-" + c.id + "-" + srv.seq.incrementAndGet() + ".png";
            srv.files.put(name, q.files.values().iterator().next());
            c.photo = srv.apiBase() + "/files/" + name;
        }
        return ok(m("client_profile", profile(q.t, c), "update_result", 1));
    }

    static Map<String, Object> balance(Tenant t, Tenant.Client c) {
        List<Object> company = c.corpName.isEmpty() ? List.of()
                : List.of(m("company_id", "c" + c.id, "company_name", c.corpName, "credit_limit", "0", "value", "0.00"));
        return m("cards", c.cards, "bonus_system", m("active", 1, "id", 1, "name", "Bonus points"), "company_balance", company,
                "personal_balance", m("credit_limit", "0", "value", money(c.balance)), "personal_bonus", m("value", money(c.bonus)),
                "currency", m("code", t.currency(), "minor_unit", 2));
    }

    // ---- bank cards and refill (the "bank" pages live on this server) ----

    private Object createCard(Req q) {
        return withClient(q, c -> {
            String orderId = "card-" + srv.seq.incrementAndGet();
            Binding b = new Binding();
            b.t = q.t;
            b.clientId = c.id;
            bindings.put(orderId, b);
            return ok(m("order_id", orderId, "url", srv.apiBase() + "/bank/bind?order_id=" + orderId));
        });
    }

    private Object bankBind(Req q) {
        Binding b = bindings.get(q.get("order_id"));
        Tenant.Client c = b == null ? null : b.t.clientById(String.valueOf(b.clientId));
        if (c == null) return Req.Raw.html("<html><body><h1>Unknown card binding</h1></body></html>");
        if (b.pan == null) {
            b.pan = "411111******" + String.format("%04d", random.nextInt(10000));
            c.cards.add(b.pan);
        }
        return Req.Raw.html("<html><body><h1>Stand-in bank</h1><p>Card " + b.pan + " is bound. Return to the app.</p></body></html>");
    }

    private Object checkCard(Req q) {
        Binding b = bindings.get(q.get("order_id"));
        if (b == null) return err("CARD_BINDING_FAILED");
        return b.pan == null ? err("CARD_BINDING_IN_PROGRESS") : ok(m("pan", b.pan));
    }

    private Object bankRefill(Req q) {
        Tenant t = srv.tenants.getOrDefault(q.get("tenant"), srv.defaultTenant());
        Tenant.Client c = t.clientById(q.get("client_id"));
        double sum = num(q.get("sum"));
        if (c == null || sum <= 0) return Req.Raw.html("<html><body><h1>Refill failed</h1></body></html>");
        c.balance += sum;
        return Req.Raw.html("<html><body><h1>Stand-in bank</h1><p>" + money(sum) + " added, balance " + money(c.balance) + ".</p></body></html>");
    }

    // ---- addresses ----

    private static Map<String, Object> ownAddress(Req q, int id) {
        Map<String, Object> address = new LinkedHashMap<>();
        for (String k : List.of("label", "city", "street", "house", "housing", "porch", "apt", "lat", "lon", "comment"))
            address.put(k, dec(q.get(k)));
        return m("id", id, "address", address, "type", q.get("type").isEmpty() ? "other" : q.get("type"));
    }

    private Object historyAddresses(Req q) {
        return withClient(q, c -> {
            Map<String, Object> seen = new LinkedHashMap<>();
            List<Tenant.Order> orders = new ArrayList<>(q.t.orders.values());
            java.util.Collections.reverse(orders);
            for (Tenant.Order o : orders) {
                if (o.client != c || (!q.get("city_id").isEmpty() && !q.get("city_id").equals(o.cityId))) continue;
                for (Map<String, Object> a : o.addresses) {
                    String label = String.valueOf(a.get("label"));
                    Map<String, Object> address = new LinkedHashMap<>(a);
                    address.remove("city_id");
                    seen.putIfAbsent(label, m("address", address, "label", label));
                }
            }
            return ok(new ArrayList<>(seen.values()));
        });
    }

    // ---- referral systems and codes ----

    private static List<Object> referrals(Tenant t, Tenant.Client c) {
        List<Object> list = new ArrayList<>();
        for (JsonObject r : t.list("referral_systems")) {
            boolean active = c.referrals.contains(s(r, "referral_id"));
            list.add(m("referral_id", (int) d(r, "referral_id"), "city_id", (int) d(r, "city_id"), "name", s(r, "name"), "title", s(r, "title"),
                    "text", s(r, "text"), "content", s(r, "content"), "code", active ? c.referralCode : null, "is_activate", active ? 1 : 0));
        }
        return list;
    }

    private Object activateReferral(Req q) {
        return withClient(q, c -> {
            JsonObject system = find(q.t.seed, "referral_systems", "referral_id", q.get("referral_id"));
            if (system == null) return err("REFERRAL_NOT_FOUND");
            if (c.referralCode.isEmpty()) c.referralCode = "REF" + c.id;
            c.referrals.add(s(system, "referral_id"));
            return ok(m("code", c.referralCode, "is_activate", 1));
        });
    }

    private Object activateCode(Req q) {
        return withClient(q, c -> {
            String code = q.get("code").trim().toUpperCase(java.util.Locale.ROOT);
            if (coupon(q.t, code) == null && referrer(q.t, code, c) == null) return err("CODE_NOT_FOUND");
            if (c.usedCodes.contains(code)) return err("CODE_ALREADY_ACTIVATED");
            redeem(q.t, c, code);
            return ok(1);
        });
    }

    static JsonObject coupon(Tenant t, String code) {
        for (JsonObject k : t.list("coupon_codes")) if (s(k, "code").equalsIgnoreCase(code.trim())) return k;
        return null;
    }

    private static Tenant.Client referrer(Tenant t, String code, Tenant.Client self) {
        for (Tenant.Client other : t.clients.values())
            if (other != self && !other.referralCode.isEmpty() && other.referralCode.equalsIgnoreCase(code.trim())) return other;
        return null;
    }

    /** Coupon bonus, or the referral bonus for both the client and the code's owner. */
    private static void redeem(Tenant t, Tenant.Client c, String code) {
        code = code.trim().toUpperCase(java.util.Locale.ROOT);
        c.usedCodes.add(code);
        JsonObject coupon = coupon(t, code);
        if (coupon != null) {
            c.bonus += d(coupon, "bonus");
            return;
        }
        Tenant.Client owner = referrer(t, code, c);
        double bonus = t.list("referral_systems").stream().mapToDouble(r -> d(r, "_bonus")).findFirst().orElse(0);
        c.bonus += bonus;
        if (owner != null) owner.bonus += bonus;
    }
}
