/*
 * Stand-in replacement for the booking server, used for running and testing the app.
 * Account actions: login, registration, profile, passwords and the bonus account.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubs.server.Api.Fail;
import stubs.server.Api.Req;
import stubs.server.Model.Order;
import stubs.server.Model.State;
import stubs.server.Model.Ticket;
import stubs.server.Model.User;

final class Users {
    private Users() {
    }

    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    static JsonObject handle(Api api, Req r, String a) {
        if (a.equals("user_login")) return login(api, r);
        if (a.equals("user_social_login")) throw new Fail(30017, "social login is not offered");
        if (a.equals("user_logout")) {
            if (r.token != null) {
                api.sessions.remove(r.token);
            }
            return new JsonObject();
        }
        if (a.equals("user_registration")) return register(api, r);
        if (a.equals("user_profile")) return api.o("user", profile(api.needUser(r)));
        if (a.equals("user_profile_update")) return update(api, r);
        if (a.equals("user_password_update")) {
            User u = api.needUser(r);
            if (!u.password.equals(Api.str(r.data, "password"))) {
                throw new Fail(30027, "wrong password");
            }
            u.password = password(Api.need(r.data, "password_new"));
            return new JsonObject();
        }
        if (a.equals("reset_password")) {
            User u = api.users.get(Api.need(r.data, "email").toLowerCase());
            if (u == null) {
                throw new Fail(30026, "no such e-mail");
            }
            // No mail leaves this stand-in; the request is only logged.
            System.out.println("[booking-server] password reset requested for " + u.email);
            return new JsonObject();
        }
        if (a.equals("user_bonus")) return bonus(api, api.needUser(r));
        if (a.equals("user_bonus_history")) return bonusHistory(api, r, api.needUser(r));
        throw new Fail(400, "unknown action " + a);
    }

    static String password(String p) {
        if (p.trim().isEmpty()) {
            throw new Fail(30047, "empty password");
        }
        return p;
    }

    static JsonObject login(Api api, Req r) {
        String email = Api.need(r.data, "email").toLowerCase();
        User u = api.users.get(email);
        if (u == null) {
            throw new Fail(30026, "no such e-mail");
        }
        if (!u.password.equals(Api.str(r.data, "password"))) {
            throw new Fail(30027, "wrong password");
        }
        String token = api.newToken(email);
        r.top.addProperty("access_token", token);
        r.top.addProperty("token", token);
        return new JsonObject();
    }

    static JsonObject register(Api api, Req r) {
        String email = Api.need(r.data, "email").trim();
        if (!email.matches(EMAIL)) {
            throw new Fail(30040, "bad e-mail");
        }
        if (api.users.containsKey(email.toLowerCase())) {
            throw new Fail(30041, "user exists");
        }
        User u = new User();
        u.email = email;
        u.password = password(Api.need(r.data, "password"));
        u.firstName = Api.need(r.data, "first_name");
        u.lastName = Api.need(r.data, "last_name");
        u.phone = phone(Api.str(r.data, "phone"));
        u.studNumber = Api.str(r.data, "stud_number") == null ? "" : Api.str(r.data, "stud_number");
        u.bonus = Api.bool(r.data, "bonus_agree") ? newCard(api) : "";
        api.users.put(email.toLowerCase(), u);
        String token = api.newToken(email.toLowerCase());
        r.top.addProperty("access_token", token);
        r.top.addProperty("token", token);
        return new JsonObject();
    }

    static String phone(String p) {
        if (p == null || p.trim().isEmpty()) {
            return "";
        }
        String digits = p.replaceAll("[\\s()-]", "");
        if (!digits.matches("\\+?\\d{10,12}")) {
            throw new Fail(30042, "bad phone number");
        }
        return digits;
    }

    static String newCard(Api api) {
        return String.format("99%08d", api.rnd.nextInt(100000000));
    }

    static JsonObject profile(User u) {
        JsonObject j = new JsonObject();
        j.addProperty("first_name", u.firstName);
        j.addProperty("last_name", u.lastName);
        j.addProperty("email", u.email);
        j.addProperty("phone", u.phone);
        j.addProperty("stud_number", u.studNumber);
        j.addProperty("bonus", u.bonus);
        return j;
    }

    static JsonObject update(Api api, Req r) {
        User u = api.needUser(r);
        api.checkCaptcha(r);
        String email = Api.str(r.data, "email");
        if (email != null && !email.trim().isEmpty() && !email.trim().equalsIgnoreCase(u.email)) {
            email = email.trim();
            if (!email.matches(EMAIL)) {
                throw new Fail(30040, "bad e-mail");
            }
            if (api.users.containsKey(email.toLowerCase())) {
                throw new Fail(30041, "e-mail in use");
            }
            api.users.remove(u.email.toLowerCase());
            String old = u.email.toLowerCase();
            u.email = email;
            api.users.put(email.toLowerCase(), u);
            for (java.util.Map.Entry<String, String> s : api.sessions.entrySet()) {
                s.setValue(s.getValue().equals(old) ? email.toLowerCase() : s.getValue());
            }
            for (Order o : api.orders.values()) {
                o.owner = old.equals(o.owner) ? email.toLowerCase() : o.owner;
            }
        }
        String phone = Api.str(r.data, "phone");
        u.phone = phone == null ? u.phone : phone(phone);
        u.firstName = nonEmpty(Api.str(r.data, "first_name"), u.firstName);
        u.lastName = nonEmpty(Api.str(r.data, "last_name"), u.lastName);
        u.studNumber = Api.str(r.data, "stud_number") == null ? u.studNumber : Api.str(r.data, "stud_number");
        if (Api.bool(r.data, "bonus_agree") && (u.bonus == null || u.bonus.isEmpty())) {
            if (u.phone.isEmpty()) {
                throw new Fail(30043, "a bonus card needs a phone number");
            }
            u.bonus = newCard(api);
        }
        return api.o("bonus_result_code", 0);
    }

    static String nonEmpty(String v, String old) {
        return v == null || v.trim().isEmpty() ? old : v.trim();
    }

    /** total: points ever earned; pay: points that can be spent now; used: points spent. */
    static JsonObject bonus(Api api, User u) {
        int added = 0, used = 0;
        for (Ticket t : mine(api, u)) {
            added += t.bonusAdded;
            used += t.bonusUsed;
        }
        boolean card = u.bonus != null && !u.bonus.isEmpty();
        return api.o("bonus", api.o("account", card ? u.bonus : "", "first_name", u.firstName, "last_name", u.lastName,
            "email", u.email, "phone", u.phone, "count", api.o("total", card ? added : 0,
                "pay", card ? Math.max(0, added - used) : 0, "used", card ? used : 0)));
    }

    static JsonObject bonusHistory(Api api, Req r, User u) {
        JsonArray list = new JsonArray();
        for (Ticket t : mine(api, u)) {
            if (t.bonusAdded != 0 || t.bonusUsed != 0) {
                JsonObject j = api.ticketJson(t, r.lang);
                list.add(api.o("from", j.get("from"), "to", j.get("to"), "train", t.train.number, "wagon", j.get("wagon"),
                    "place", t.place, "date_ordered", j.get("date_ordered"), "uid", t.uid,
                    "count_added", t.bonusAdded, "count_used", t.bonusUsed));
            }
        }
        return api.o("tickets", list);
    }

    static java.util.List<Ticket> mine(Api api, User u) {
        java.util.List<Ticket> out = new java.util.ArrayList<Ticket>();
        for (Order o : api.orders.values()) {
            if (o.paid && !o.refund && u.email.toLowerCase().equals(o.owner)) {
                for (Ticket t : o.tickets) {
                    if (t.state == State.BOUGHT || t.state == State.RETURNED) {
                        out.add(t);
                    }
                }
            }
        }
        return out;
    }
}
