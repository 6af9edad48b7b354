/*
 * Stand-in for the Masterpass wallet, used for running and testing the app; the wallet is a
 * billing and sign-in service that can't be had here. It keeps wallets (by phone, seeded from
 * data.json), their cards, one-time codes and sessions in memory, so that the app's wallet screens
 * run: session start, login, one-time and SMS codes, check, link, card registration, card list and
 * delete. It makes no payment: the card-payment SDK stand-in declines every wallet payment.
 *
 * Calls arrive under /masterpass/pay/{order}/ with the payment session's id as the Cookie header
 * and a form body (k=v&k=v, sent without URL-encoding).
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.util.*;

import stubs.server.Model.*;

final class Wallet {
    private final Api api;
    /** Wallets by the digits of their phone. */
    private final Map<String, WalletDef> wallets = new HashMap<String, WalletDef>();
    /** Payment sessions by their Cookie. */
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    /** One-time and SMS codes by the token the app sends back with them. */
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private String lastCode;

    /** A payment session: its order, the phone whose wallet it uses, and whether a code was verified. */
    private static final class Session {
        String order, phone;
        boolean signedIn;
    }

    /** A code sent to a wallet's phone: for a login, a link, or a new card. */
    private static final class Code {
        String cookie, phone, code;
        CardDef card;
        boolean link;
    }

    Wallet(Api api) {
        this.api = api;
        for (WalletDef w : api.data.wallets) {
            for (CardDef c : w.cards) c.id = c.id == null ? token() : c.id;
            wallets.put(digits(w.phone), w);
        }
    }

    /** The code issued last, or null. Callers hold the api lock. */
    String lastCode() {
        return lastCode;
    }

    /** One wallet call; path is /masterpass/pay/{order}/{op}/. Callers hold the api lock. */
    JsonObject handle(String path, String cookie, String body) {
        String[] p = path.replaceAll("/+$", "").split("/");
        String op = p[p.length - 1];
        Map<String, String> form = form(body);
        Session s = sessions.get(cookie == null ? "" : cookie);
        if ("start".equals(op)) {
            return start(p.length > 3 && "pay".equals(p[2]) ? p[3] : "", cookie);
        }
        if (s == null || api.orders.get(s.order) == null && !"test".equals(s.order)) {
            return fault("4010", "No wallet session: start the payment again");
        }
        WalletDef w = s.phone == null ? null : wallets.get(s.phone);
        switch (op) {
            case "check":
                return api.o("data", api.o("account", w == null ? "000000" : w.linked ? "011100" : "011000", "token", token()), "value", new Object[0]);
            case "login":
                return login(s, cookie, digits(form.get("msisdn")), form.get("mpin"));
            case "verify":
                return verify(s, cookie, form.get("token"), form.get("code"));
            case "resend":
                Code c = codes.get(String.valueOf(form.get("token")));
                if (c == null || !c.cookie.equals(cookie)) return fault("4012", "Unknown code: sign in again");
                c.code = send(c.phone);
                return api.o("data", api.o("token", form.get("token")), "value", new Object[0]);
            case "link":
                if (w == null) return fault("4014", "There is no wallet for this phone");
                return ask(cookie, s.phone, null, true, "5001");
            case "register":
                return register(s, cookie, form);
            case "list_card":
                if (w == null || !s.signedIn && !w.linked) return fault("4016", "Sign in to the wallet first");
                List<JsonObject> cards = new ArrayList<JsonObject>();
                for (CardDef card : w.cards) cards.add(api.o("Name", card.name, "Value1", mask(card.number), "UniqueId", card.id));
                return api.o("data", api.o("cards", cards, "token", token()), "value", new Object[0]);
            case "delete":
                if (w == null || !s.signedIn && !w.linked) return api.o("error", "4016", "value", new Object[0]);
                for (Iterator<CardDef> it = w.cards.iterator(); it.hasNext(); ) {
                    if (it.next().name.equals(form.get("accountAliasName"))) {
                        it.remove();
                        return api.o("error", "0", "value", new Object[0]);
                    }
                }
                return api.o("error", "4017", "value", new Object[0]);
            default:
                return fault("4040", "Unknown wallet call " + op);
        }
    }

    /**
     * Session start: the order's amount in kopecks and the buyer's phone as msisdn ("false" when the
     * buyer is no user with a phone, so that the app asks for the wallet login). A session for an
     * order that is gone, paid or whose hold ran out fails to start.
     */
    private JsonObject start(String orderId, String cookie) {
        Order o = api.orders.get(orderId);
        boolean payable = o == null ? "test".equals(orderId) : !o.paid && !o.tickets.isEmpty();
        if (!payable) {
            return api.o("error", 1, "data", api.o("fault", api.o("code", "4004", "message", "The order is not payable")), "value", new Object[0]);
        }
        User u = o == null || o.owner == null ? null : api.users.get(o.owner);
        Session s = new Session();
        s.order = orderId;
        s.phone = u == null || u.phone.isEmpty() ? null : digits(u.phone);
        sessions.put(cookie == null ? "" : cookie, s);
        int amount = 0;
        for (Ticket t : o == null ? new ArrayList<Ticket>() : o.tickets) amount += t.cost;
        return api.o("error", 0, "data", api.o("f", api.o("vars", api.o("tkn", token()), "types_params", api.o("9", api.o(
            "mp_params", api.o("clientId", "stub-client", "msisdn", u == null || u.phone.isEmpty() ? "false" : u.phone),
            "pay_amounts", api.o("all", api.o("amount", o == null ? 100 : amount)))))), "value", new Object[0]);
    }

    /** A wallet per phone: a new phone gets a wallet with this password; a known one must match it. */
    private JsonObject login(Session s, String cookie, String phone, String password) {
        if (phone.isEmpty() || password == null || password.isEmpty()) return fault("4011", "Enter the wallet's phone and password");
        WalletDef w = wallets.get(phone);
        if (w == null) {
            w = new WalletDef();
            w.phone = phone;
            wallets.put(phone, w);
        }
        if (w.password == null) {
            w.password = password;
        } else if (!w.password.equals(password)) {
            return fault("4011", "Wrong wallet password");
        }
        s.signedIn = false;
        return ask(cookie, phone, null, false, "5001");
    }

    /** The right code signs the session in to the code's wallet, links it or keeps the new card. */
    private JsonObject verify(Session s, String cookie, String token, String code) {
        Code c = codes.get(String.valueOf(token));
        if (c == null || !c.cookie.equals(cookie)) return fault("4012", "Unknown code: sign in again");
        if (!c.code.equals(code)) return fault("4013", "Wrong code");
        WalletDef w = wallets.get(c.phone);
        s.phone = c.phone;
        s.signedIn = true;
        w.linked |= c.link;
        if (c.card != null && !w.cards.contains(c.card)) w.cards.add(c.card);
        return api.o("data", api.o("token", token), "value", new Object[0]);
    }

    /** A new card waits for the SMS code before it counts; a phone without a wallet gets one, linked to the app. */
    private JsonObject register(Session s, String cookie, Map<String, String> form) {
        if (s.phone == null) return fault("4014", "There is no wallet for this phone");
        String number = String.valueOf(form.get("cnum"));
        if (!number.matches("\\d{16,19}") || form.get("title") == null || form.get("title").isEmpty()) {
            return fault("4015", "Check the card's name and number");
        }
        boolean created = wallets.get(s.phone) == null;
        if (created) {
            WalletDef w = new WalletDef();
            w.phone = s.phone;
            wallets.put(s.phone, w);
        }
        CardDef card = new CardDef();
        card.name = form.get("title");
        card.number = number;
        card.id = token();
        return ask(cookie, s.phone, card, created, "5008");
    }

    /** Sends a fresh code and answers the fault that asks the app for it, with the code's token. */
    private JsonObject ask(String cookie, String phone, CardDef card, boolean link, String fault) {
        Code c = new Code();
        c.cookie = cookie;
        c.phone = phone;
        c.card = card;
        c.link = link;
        c.code = send(phone);
        String token = token();
        codes.put(token, c);
        return api.o("data", api.o("fault", api.o("code", fault, "message", "5001".equals(fault) ? "One-time code required" : "SMS code required"),
            "token", token), "value", new Object[0]);
    }

    private String send(String phone) {
        lastCode = String.format("%06d", api.rnd.nextInt(1000000));
        System.out.println("[booking-server] wallet code for +" + phone + ": " + lastCode);
        return lastCode;
    }

    private JsonObject fault(String code, String message) {
        return api.o("data", api.o("fault", api.o("code", code, "message", message)), "value", new Object[0]);
    }

    private String token() {
        return Long.toHexString(api.rnd.nextLong());
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    /** The first six and last four digits shown; the app reads at least 16 characters. */
    private static String mask(String number) {
        StringBuilder b = new StringBuilder(number.substring(0, 6));
        for (int i = 10; i < number.length(); i++) b.append('*');
        return b.append(number.substring(number.length() - 4)).toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<String, String>();
        for (String kv : body == null ? new String[0] : body.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) out.put(kv.substring(0, eq), kv.substring(eq + 1));
        }
        return out;
    }
}
