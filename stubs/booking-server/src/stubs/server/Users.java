/*
 * Stand-in replacement for the booking server, used for running and testing the app.
 * Account actions: login, registration, profile, passwords and the bonus account.
 */
package stubs.server;

import com.google.gson.*;

import java.util.*;

import stubs.server.Api.*;
import stubs.server.Model.*;

/**
 * Carries out account actions chosen by name in handle, reading request fields through Api helpers
 * and reporting errors by throwing Fail with a numeric code. Users are kept in api.users under
 * their lowercased e-mail. Login and registration end in session, which puts a new token into both
 * the access_token and token fields of the response's top level. update checks the captcha; when
 * the e-mail changes, it re-keys the user and moves matching sessions and order owners to the new
 * address. Bonus counts and history come from mine, which gathers bought or returned tickets from
 * paid, non-refund orders the user owns; reset_password only logs and sends no mail.
 */
final class Users {
    private Users() {
    }

    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    static JsonObject handle(Api api, Req r, String a) {
        switch (a) {
            case "user_login": {
                User u = api.users.get(Api.need(r.data, "email").toLowerCase());
                if (u == null) throw new Fail(30026, "no such e-mail");
                if (!u.password.equals(Api.str(r.data, "password"))) throw new Fail(30027, "wrong password");
                return session(api, r, u);
            }
            case "user_social_login": throw new Fail(30017, "social login is not offered");
            case "user_logout":
                if (r.token != null) api.sessions.remove(r.token);
                return new JsonObject();
            case "user_registration": return register(api, r);
            case "user_profile": {
                User u = api.needUser(r);
                return api.o("user", api.o("first_name", u.first_name, "last_name", u.last_name, "email", u.email,
                    "phone", u.phone, "stud_number", u.stud_number, "bonus", u.bonus));
            }
            case "user_profile_update": return update(api, r);
            case "user_password_update": {
                User u = api.needUser(r);
                if (!u.password.equals(Api.str(r.data, "password"))) throw new Fail(30027, "wrong password");
                u.password = Api.need(r.data, "password_new");
                return new JsonObject();
            }
            case "reset_password": {
                User u = api.users.get(Api.need(r.data, "email").toLowerCase());
                if (u == null) throw new Fail(30026, "no such e-mail");
                System.out.println("[booking-server] password reset requested for " + u.email + " (no mail is sent)");
                return new JsonObject();
            }
            case "user_bonus": return bonus(api, api.needUser(r));
            case "user_bonus_history": return bonusHistory(api, r, api.needUser(r));
            default: throw new Fail(400, "unknown action " + a);
        }
    }

    static JsonObject session(Api api, Req r, User u) {
        String token = api.newToken(u.email.toLowerCase());
        r.top.addProperty("access_token", token);
        r.top.addProperty("token", token);
        return new JsonObject();
    }

    static JsonObject register(Api api, Req r) {
        String email = Api.need(r.data, "email");
        if (!email.matches(EMAIL)) throw new Fail(30040, "bad e-mail");
        if (api.users.containsKey(email.toLowerCase())) throw new Fail(30041, "user exists");
        String password = Api.str(r.data, "password");
        if (password == null || password.trim().isEmpty()) throw new Fail(30047, "empty password");
        User u = new User();
        u.email = email;
        u.password = password;
        u.first_name = or(Api.str(r.data, "first_name"), ""); // the app's form asks for e-mail and password only
        u.last_name = or(Api.str(r.data, "last_name"), "");
        u.phone = phone(Api.str(r.data, "phone"));
        u.stud_number = Api.str(r.data, "stud_number") == null ? "" : Api.str(r.data, "stud_number");
        u.bonus = Api.bool(r.data, "bonus_agree") ? newCard(api) : "";
        api.users.put(email.toLowerCase(), u);
        return session(api, r, u);
    }

    static String md5(String plain) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String phone(String p) {
        String digits = p == null ? "" : p.replaceAll("[\\s()-]", "");
        if (!digits.isEmpty() && !digits.matches("\\+?\\d{10,12}")) throw new Fail(30042, "bad phone number");
        return digits;
    }

    static String newCard(Api api) {
        return String.format("99%08d", api.rnd.nextInt(100000000));
    }

    static String or(String v, String old) {
        return v == null || v.trim().isEmpty() ? old : v.trim();
    }

    static JsonObject update(Api api, Req r) {
        User u = api.needUser(r);
        api.checkCaptcha(r);
        String old = u.email.toLowerCase(), email = or(Api.str(r.data, "email"), u.email);
        if (!email.equalsIgnoreCase(old)) {
            if (!email.matches(EMAIL)) throw new Fail(30040, "bad e-mail");
            if (api.users.containsKey(email.toLowerCase())) throw new Fail(30041, "e-mail in use");
            api.users.remove(old);
            api.users.put(email.toLowerCase(), u);
            for (Map.Entry<String, String> s : api.sessions.entrySet()) {
                if (s.getValue().equals(old)) s.setValue(email.toLowerCase());
            }
            for (Order o : api.orders.values()) o.owner = old.equals(o.owner) ? email.toLowerCase() : o.owner;
            u.email = email;
        }
        u.phone = Api.str(r.data, "phone") == null ? u.phone : phone(Api.str(r.data, "phone"));
        u.first_name = or(Api.str(r.data, "first_name"), u.first_name);
        u.last_name = or(Api.str(r.data, "last_name"), u.last_name);
        u.stud_number = Api.str(r.data, "stud_number") == null ? u.stud_number : Api.str(r.data, "stud_number");
        if (Api.bool(r.data, "bonus_agree") && !u.hasCard()) {
            if (u.phone.isEmpty()) throw new Fail(30043, "a bonus card needs a phone number");
            u.bonus = newCard(api);
        }
        return api.o("bonus_result_code", 0);
    }

    /** total: points ever earned; pay: points that can be spent now; used: points spent. */
    static JsonObject bonus(Api api, User u) {
        int added = 0, used = 0;
        for (Ticket t : mine(api, u)) {
            added += u.hasCard() ? t.bonusAdded : 0;
            used += u.hasCard() ? t.bonusUsed : 0;
        }
        return api.o("bonus", api.o("account", u.bonus, "first_name", u.first_name, "last_name", u.last_name,
            "email", u.email, "phone", u.phone, "count", api.o("total", added, "pay", Math.max(0, added - used), "used", used)));
    }

    static JsonObject bonusHistory(Api api, Req r, User u) {
        JsonArray list = new JsonArray();
        for (Ticket t : mine(api, u)) {
            if (t.bonusAdded == 0 && t.bonusUsed == 0) continue;
            JsonObject j = api.ticketJson(t, r.lang);
            list.add(api.o("from", j.get("from"), "to", j.get("to"), "train", t.train.number, "wagon", j.get("wagon"),
                "place", t.place, "date_ordered", j.get("date_ordered"), "uid", t.uid,
                "count_added", t.bonusAdded, "count_used", t.bonusUsed));
        }
        return api.o("tickets", list);
    }

    static List<Ticket> mine(Api api, User u) {
        List<Ticket> out = new ArrayList<Ticket>();
        for (Order o : api.orders.values()) {
            if (!o.paid || o.refund || !u.email.equalsIgnoreCase(o.owner)) continue;
            for (Ticket t : o.tickets) {
                if (t.state == State.BOUGHT || t.state == State.RETURNED) out.add(t);
            }
        }
        return out;
    }
}
