/*
 * Stand-in replacement for the booking server, used for running and testing the app.
 * The app's actions (search, seats, cart, payment, tickets, returns), each answered from the
 * in-memory state seeded from data.json. Account actions are in Users.
 */
package stubs.server;

import com.google.gson.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.*;
import java.time.temporal.*;
import java.util.*;

import stubs.server.Model.*;

final class Api {
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A result code answered instead of data. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String why) {
            super(why);
            this.code = code;
        }
    }

    /** One request: envelope values, its data object and top-level keys to add to the reply. */
    static final class Req {
        String action, lang = "uk", token, tag, host;
        JsonObject data = new JsonObject();
        final JsonObject top = new JsonObject();
    }

    /** One train run between two of its stops. */
    static final class Leg {
        TrainDef t;
        LocalDate start;
        int fi, ti;
        LocalDateTime dep, arr;
    }

    final Gson gson = new Gson();
    final Data data;
    final ZoneId zone;
    final Random rnd = new Random();
    final Map<String, StationDef> stations = new LinkedHashMap<String, StationDef>();
    final Map<String, SchemeDef> schemes = new LinkedHashMap<String, SchemeDef>();
    final Map<String, User> users = new LinkedHashMap<String, User>();       // by lower-case e-mail
    final Map<String, String> sessions = new HashMap<String, String>();     // token -> e-mail, "" = anonymous
    final Map<String, String> captchas = new HashMap<String, String>();     // token -> answer
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final Map<String, Ticket> tickets = new LinkedHashMap<String, Ticket>();
    final Map<String, List<Ticket>> seats = new HashMap<String, List<Ticket>>(); // run#wagon -> tickets
    final Map<String, List<JsonObject>> transfers = new HashMap<String, List<JsonObject>>();
    String timeStop;
    boolean captchaRequired, paymentsApproved;
    Duration clockShift = Duration.ZERO;
    int orderCounter = 10000000;

    Api(Data data) {
        this.data = data;
        zone = ZoneId.of(data.timezone);
        timeStop = data.time_stop == null ? "" : data.time_stop;
        captchaRequired = data.captcha_required;
        for (StationDef s : data.stations) stations.put(s.code, s);
        for (SchemeDef s : data.schemes) {
            Schemes.layout(s);
            schemes.put(s.scheme_type, s);
        }
        for (TrainDef t : data.trains) {
            int[] clock = {0, -1}; // day offset in minutes, last absolute minute
            for (StopDef s : t.stops) {
                s.arrMin = s.arr == null ? -1 : absolute(s.arr, clock);
                s.depMin = s.dep == null ? -1 : absolute(s.dep, clock);
            }
        }
        // The app sends the MD5 hex of what the user types; the seed holds the typed passwords.
        for (User u : data.users) {
            u.password = md5Hex(u.password);
            users.put(u.email.toLowerCase(), u);
        }
        for (SeedTicket s : data.tickets) seed(s);
    }

    static String md5Hex(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Times of day along a route as minutes since the start day's midnight, rolling over at midnight. */
    static int absolute(String hhmm, int[] clock) {
        String[] p = hhmm.split(":");
        int abs = Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]) + clock[0];
        if (abs < clock[1]) {
            clock[0] += 1440;
            abs += 1440;
        }
        return clock[1] = abs;
    }

    Instant now() {
        return Instant.now().plus(clockShift);
    }

    LocalDateTime local() {
        return LocalDateTime.ofInstant(now(), zone);
    }

    String local(Instant i) {
        return i == null ? "" : DT.format(LocalDateTime.ofInstant(i, zone));
    }

    static String hhmm(long minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    // ---- request helpers ----

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String need(JsonObject o, String k) {
        String v = str(o, k);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, "missing " + k);
        return v.trim();
    }

    static int num(JsonObject o, String k, int def) {
        try {
            return (int) Double.parseDouble(str(o, k));
        } catch (RuntimeException e) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String k) {
        return "true".equalsIgnoreCase(str(o, k)) || "1".equals(str(o, k));
    }

    static List<String> strings(JsonObject o, String k) {
        List<String> out = new ArrayList<String>();
        JsonElement e = o.get(k);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        } else if (e != null && e.isJsonPrimitive()) {
            out.add(e.getAsString());
        }
        return out;
    }

    /** A JSON object of key/value pairs; values go through Gson. */
    JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        }
        return j;
    }

    static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim().substring(0, 10));
        } catch (RuntimeException e) {
            throw new Fail(4041, "bad date " + s);
        }
    }

    static LocalTime time(String s, LocalTime def) {
        try {
            return s == null || s.isEmpty() ? def : LocalTime.parse(s);
        } catch (RuntimeException e) {
            throw new Fail(400, "bad time " + s);
        }
    }

    String userOf(Req r) {
        String email = r.token == null ? null : sessions.get(r.token);
        return email == null || email.isEmpty() ? null : email;
    }

    User needUser(Req r) {
        if (userOf(r) == null) throw new Fail(30033, "not logged in");
        return users.get(userOf(r));
    }

    String newToken(String email) {
        String token = String.format("%016x%016x", rnd.nextLong(), rnd.nextLong());
        sessions.put(token, email);
        return token;
    }

    String newUid() {
        String uid;
        do {
            uid = String.format("%04d-%04d-%04d-%04d", rnd.nextInt(10000), rnd.nextInt(10000), rnd.nextInt(10000), rnd.nextInt(10000));
        } while (tickets.containsKey(uid));
        return uid;
    }

    Order newOrder(String owner) {
        Order o = new Order();
        o.id = String.format("%016x%016x", rnd.nextLong(), rnd.nextLong());
        o.num = String.valueOf(++orderCounter);
        o.owner = owner;
        orders.put(o.id, o);
        return o;
    }

    // ---- schedule ----

    Leg leg(TrainDef t, LocalDate start, int fi, int ti) {
        Leg l = new Leg();
        l.t = t;
        l.start = start;
        l.fi = fi;
        l.ti = ti;
        l.dep = start.atStartOfDay().plusMinutes(t.stops.get(fi).depMin);
        l.arr = start.atStartOfDay().plusMinutes(t.stops.get(ti).arrMin);
        return l;
    }

    /** Every run from one station to another departing within [from, to]; trains run daily over the schedule window. */
    List<Leg> legs(String fromCode, String toCode, LocalDateTime from, LocalDateTime to, String number) {
        List<Leg> out = new ArrayList<Leg>();
        LocalDate today = local().toLocalDate();
        for (TrainDef t : data.trains) {
            int fi = t.index(fromCode, 0), ti = fi < 0 ? -1 : t.index(toCode, fi + 1);
            if (ti < 0 || (number != null && !number.equals(t.number))) continue;
            for (LocalDate d = from.toLocalDate().minusDays(3); !d.isAfter(to.toLocalDate()); d = d.plusDays(1)) {
                Leg l = leg(t, d, fi, ti);
                boolean runs = !d.isBefore(today.minusDays(data.history_days)) && d.isBefore(today.plusDays(data.schedule_days));
                if (runs && !l.dep.isBefore(from) && !l.dep.isAfter(to)) out.add(l);
            }
        }
        out.sort(Comparator.comparing((Leg l) -> l.dep));
        return out;
    }

    LocalDate searchDate(Req r) {
        LocalDate d = date(need(r.data, "date")), today = local().toLocalDate();
        if (d.isBefore(today) || !d.isBefore(today.plusDays(data.schedule_days))) throw new Fail(4041, "date out of the schedule");
        for (String k : new String[]{"from_code", "to_code"}) {
            StationDef s = stations.get(need(r.data, k));
            if (s == null || s.deleted) throw new Fail(400, "unknown station " + str(r.data, k));
        }
        return d;
    }

    /** The run named by from_code, to_code, date (departure date at from_code) and train. */
    Leg findLeg(JsonObject q) {
        LocalDate d = date(need(q, "date"));
        List<Leg> l = legs(need(q, "from_code"), need(q, "to_code"), d.atStartOfDay(), d.atTime(LocalTime.MAX), need(q, "train"));
        if (l.isEmpty()) throw new Fail(400, "no such train run");
        return l.get(0);
    }

    // ---- seats and prices ----

    List<Ticket> seatList(String run, int wagon) {
        List<Ticket> l = seats.get(run + "#" + wagon);
        if (l == null) seats.put(run + "#" + wagon, l = new ArrayList<Ticket>());
        return l;
    }

    boolean taken(Leg l, WagonDef w, String place) {
        String run = l.t.number + "@" + l.start;
        if (new Random((run + "#" + w.num + "#" + place).hashCode()).nextInt(100) < l.t.occupancy) return true; // someone else's
        for (Ticket t : seatList(run, w.num)) {
            if (t.holdsSeat() && t.place.equals(place) && t.fromIdx < l.ti && l.fi < t.toIdx) return true;
        }
        return false;
    }

    /** Free places of a wagon, by seat type. */
    Map<String, List<String>> free(Leg l, WagonDef w) {
        Map<String, List<String>> out = new LinkedHashMap<String, List<String>>();
        for (Seat s : schemes.get(w.scheme).seats) {
            if (!out.containsKey(s.type)) out.put(s.type, new ArrayList<String>());
            if (!taken(l, w, s.num)) out.get(s.type).add(s.num);
        }
        return out;
    }

    int freeCount(Leg l, WagonDef w) {
        int n = 0;
        for (List<String> p : free(l, w).values()) n += p.size();
        return n;
    }

    int price(Leg l, WagonDef w, String seatType) {
        Integer rate = w.rate.get(seatType);
        int km = l.t.stops.get(l.ti).km - l.t.stops.get(l.fi).km;
        return (int) Math.round((rate == null ? 100 : rate) * km / 100.0) * 100;
    }

    // ---- JSON views ----

    JsonObject stationJson(String code, LocalDateTime when, String lang) {
        return o("station_code", code, "station_title", stations.get(code).in(lang).title, "date", DT.format(when));
    }

    JsonObject trainInfo(Leg l, String lang) {
        int total = 0;
        for (WagonDef w : l.t.wagons) total += freeCount(l, w);
        TrainDef t = l.t;
        return o("from", stationJson(t.stops.get(l.fi).code, l.dep, lang), "to", stationJson(t.stops.get(l.ti).code, l.arr, lang),
            "number", t.number, "travel_time", hhmm(ChronoUnit.MINUTES.between(l.dep, l.arr)), "total_places", total,
            "category", t.category, "allow_stud", t.allow_stud, "allow_transportation", t.allow_transportation,
            "allow_booking", t.allow_booking, "allow_roundtrip", t.allow_roundtrip, "is_europe", t.is_europe);
    }

    JsonObject wagonJson(Leg l, WagonDef w, int freeCount) {
        JsonObject cost = new JsonObject();
        for (Seat s : schemes.get(w.scheme).seats) cost.addProperty(s.type, String.valueOf(price(l, w, s.type)));
        return o("num", w.num, "type", w.type, "class", w.klass, "services", w.services, "cost", cost,
            "has_bedding", w.has_bedding, "allow_bonus", w.allow_bonus, "scheme_type", w.scheme,
            "places_cnt", freeCount, "cost_reserve", w.cost_reserve);
    }

    Leg legOf(Ticket t) {
        return leg(t.train, t.start, t.fromIdx, t.toIdx);
    }

    JsonObject ticketJson(Ticket t, String lang) {
        Leg l = legOf(t);
        JsonArray services = new JsonArray();
        for (Map.Entry<Integer, Integer> e : t.serviceCosts.entrySet()) services.add(o("code", e.getKey(), "cost", e.getValue()));
        JsonObject j = o("uid", t.uid, "uio", t.uid, "train", t.train.number, "place", t.place,
            "first_name", t.firstName, "last_name", t.lastName,
            "from", stationJson(t.train.stops.get(t.fromIdx).code, l.dep, lang),
            "to", stationJson(t.train.stops.get(t.toIdx).code, l.arr, lang),
            "wagon", wagonJson(l, t.train.wagon(t.wagon), 0),
            "cost", o("cost", t.cost, "bonus_added", t.bonusAdded, "bonus_used", t.bonusUsed,
                "return", t.state == State.REFUND ? t.refundAmount : refund(t), "services", services),
            "date_ordered", local(t.ordered), "reserve_date", local(t.reserveUntil), "is_electronic", true,
            "is_europe", t.train.is_europe, "allow_transportation", t.train.allow_transportation,
            "place_type", t.passengerType, "ticket_type", t.ticketType, "services", t.services,
            "fiscal", o("id", "FN" + t.uid.replace("-", "").substring(0, 10)));
        if (t.travelUid != null) j.addProperty("travel_uid", t.travelUid);
        if (t.transpType != null) j.addProperty("transp_type", t.transpType);
        if (t.childBirthday != null) j.addProperty("child_birthday", t.childBirthday);
        return j;
    }

    /** A ticket as a document: the ticket keys plus order, state, barcode and PDF. */
    JsonObject orderTicket(Ticket t, String lang) {
        JsonObject j = ticketJson(t, lang);
        Order o = orders.get(t.orderId);
        j.addProperty("order_id", o.id);
        j.addProperty("order_num", o.num);
        j.addProperty("return_date", local(t.returned));
        j.addProperty("ticket_state", t.state == State.REFUND || t.state == State.RETURNED ? 7 : 3);
        j.addProperty("barcode", Docs.base64(Docs.barcode(t.uid)));
        j.addProperty("pdf", Docs.base64(pdf(t)));
        j.add("payed_ticket", o("uid", t.paidUid != null ? t.paidUid : t.uid, "order_id", t.paidOrder != null ? t.paidOrder : o.id));
        return j;
    }

    byte[] pdf(Ticket t) {
        Leg l = legOf(t);
        int sum = t.state == State.REFUND ? t.refundAmount : t.cost;
        String kind = t.state == State.REFUND ? "REFUND DOCUMENT" : t.ticketType == 3 ? "BAGGAGE TICKET" : "TRAVEL DOCUMENT";
        return Docs.pdf(Arrays.asList(kind + " (stand-in booking server)", "No. " + t.uid + "   order " + orders.get(t.orderId).num,
            "Train " + t.train.number + "   wagon " + t.wagon + "   place " + t.place,
            "From " + stations.get(t.train.stops.get(t.fromIdx).code).en.title + "  " + DT.format(l.dep),
            "To   " + stations.get(t.train.stops.get(t.toIdx).code).en.title + "  " + DT.format(l.arr),
            "Passenger " + t.firstName + " " + t.lastName, String.format("Cost %d.%02d UAH", sum / 100, sum % 100)));
    }

    /** What returning the ticket now pays back: 90% a day or more before departure, 50% later, nothing once left. */
    int refund(Ticket t) {
        long minutes = Duration.between(local(), legOf(t).dep).toMinutes();
        return minutes >= 1440 ? t.cost * 9 / 10 : minutes > 0 ? t.cost / 2 : 0;
    }

    // ---- seeding and expiry ----

    void seed(SeedTicket s) {
        Ticket k = new Ticket();
        for (TrainDef x : data.trains) k.train = x.number.equals(s.train) ? x : k.train;
        k.start = local().toLocalDate().plusDays(s.start);
        k.fromIdx = k.train.index(s.from, 0);
        k.toIdx = k.train.index(s.to, k.fromIdx + 1);
        k.wagon = s.wagon;
        k.place = s.place;
        k.firstName = s.first_name;
        k.lastName = s.last_name;
        k.uid = s.uid;
        WagonDef w = k.train.wagon(s.wagon);
        for (Seat seat : schemes.get(w.scheme).seats) k.cost = seat.num.equals(s.place) ? price(legOf(k), w, seat.type) : k.cost;
        if (k.fromIdx < 0 || k.toIdx < 0 || k.cost == 0) throw new IllegalStateException("bad seed ticket " + s.uid);
        User u = users.get(s.user.toLowerCase());
        k.bonusAdded = u.hasCard() ? k.cost / 1000 : 0;
        k.bonusUsed = s.bonus_used;
        Order o = newOrder(u.email.toLowerCase());
        o.paid = true;
        o.email = u.email;
        k.orderId = o.id;
        k.ordered = now().minus(Duration.ofDays(s.ordered_days_ago));
        k.state = State.BOUGHT;
        o.tickets.add(k);
        tickets.put(k.uid, k);
        seatList(k.runKey(), k.wagon).add(k);
        if (s.returned) {
            k.returned = k.ordered.plus(Duration.ofDays(1));
            returnTicket(k, k.cost * 9 / 10);
        }
    }

    /** Drops unpaid cart tickets whose hold has run out; their seats become free. */
    void purge() {
        for (Order o : orders.values()) {
            for (Iterator<Ticket> it = o.tickets.iterator(); it.hasNext() && !o.paid; ) {
                Ticket t = it.next();
                if (t.state == State.CART && t.reserveUntil.isBefore(now())) {
                    t.state = State.EXPIRED;
                    it.remove();
                }
            }
        }
    }

    // ---- dispatch ----

    JsonObject handle(Req r) {
        String a = r.action == null ? "" : r.action;
        switch (a) {
            case "get_config": return o("config", gson.toJson(data.config));
            case "stations": return stations(r);
            case "schemes": return schemes(r);
            case "trains": return trains(r);
            case "train_route": return trainRoute(r);
            case "trains_transfer": return transfers(r);
            case "trains_transfer_item": return transferItem(r);
            case "wagons": return wagons(r);
            case "wagon": return wagon(r);
            case "reserve": return book(r, 2);
            case "booking": return book(r, 1);
            case "roundtrip": return roundtrip(r);
            case "transportation": return transportation(r);
            case "revocation": return revocation(r);
            case "get_captcha": return captcha(r);
            case "pay_start": return payStart(r);
            case "TEST_PAY": return o("form", form(r, "test", 100, ""));
            case "pay_result": return payResult(r);
            case "tickets_actual": return ticketList(r, false);
            case "tickets_history": return ticketList(r, true);
            case "tickets": return document(r);
            case "ticket_pdf": return o("pdf", Docs.base64(pdf(paidTicket(r, need(r.data, "uid")))));
            case "return_doc": return returnDoc(r);
            case "return_doc_confirm": return returnConfirm(r);
            case "admin_time_stop":
                timeStop = str(r.data, "time_stop") == null ? "" : str(r.data, "time_stop");
                return o("time_stop", timeStop);
            default: return Users.handle(this, r, a);
        }
    }

    JsonObject stations(Req r) {
        String since = str(r.data, "update_time"), latest = data.stations_updated;
        LocalDateTime after;
        try {
            after = since == null || since.isEmpty() ? null : LocalDateTime.parse(since, DT);
        } catch (RuntimeException e) {
            after = null; // an unknown stamp gets everything
        }
        JsonObject list = new JsonObject();
        for (StationDef s : stations.values()) {
            String upd = s.updated != null ? s.updated : data.stations_updated;
            latest = upd.compareTo(latest) > 0 ? upd : latest;
            if (after == null || LocalDateTime.parse(upd, DT).isAfter(after)) {
                list.add(s.code, s.deleted ? o("deleted", true) : o("uk", s.uk, "ru", s.ru, "en", s.en, "deleted", false));
            }
        }
        if (after != null && list.size() == 0) return o("result_code", 30055, "update_time", since);
        return o("update_type", after == null ? 0 : 1, "update_time", latest, "stations", list);
    }

    JsonObject schemes(Req r) {
        JsonArray list = new JsonArray();
        for (SchemeDef s : schemes.values()) list.add(Schemes.json(this, s));
        String hash;
        try {
            hash = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(list.toString().getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (hash.equals(str(r.data, "hash"))) return o("result_code", 30054, "hash", hash);
        return o("hash", hash, "schemes", list);
    }

    JsonObject trains(Req r) {
        LocalDate d = searchDate(r);
        LocalDateTime from = d.atTime(time(str(r.data, "time_from"), LocalTime.MIN)), to = d.atTime(time(str(r.data, "time_to"), LocalTime.MAX));
        JsonArray list = new JsonArray();
        for (Leg l : legs(need(r.data, "from_code"), need(r.data, "to_code"), from.isBefore(local()) ? local() : from, to, null)) {
            Map<String, JsonObject> types = new LinkedHashMap<String, JsonObject>();
            for (WagonDef w : l.t.wagons) {
                int n = freeCount(l, w);
                JsonObject type = types.get(w.type + "/" + w.klass);
                if (n > 0 && type == null) types.put(w.type + "/" + w.klass, o("class", w.klass, "type", w.type, "places", n));
                if (n > 0 && type != null) type.addProperty("places", type.get("places").getAsInt() + n);
            }
            JsonObject j = trainInfo(l, r.lang);
            j.addProperty("train_model", l.t.model);
            j.add("wagon_types", gson.toJsonTree(types.values()));
            list.add(j);
        }
        return o("trains", list);
    }

    JsonObject trainRoute(Req r) {
        JsonArray out = new JsonArray(), q = r.data.has("trains") && r.data.get("trains").isJsonArray() ? r.data.getAsJsonArray("trains") : new JsonArray();
        for (JsonElement e : q) {
            Leg l = findLeg(e.getAsJsonObject());
            JsonArray stops = new JsonArray();
            for (StopDef s : l.t.stops) {
                StationDef st = stations.get(s.code);
                int arr = s.arrMin >= 0 ? s.arrMin : s.depMin, dep = s.depMin >= 0 ? s.depMin : s.arrMin;
                String country = st.country == null ? "" : st.country.containsKey(r.lang) ? st.country.get(r.lang) : st.country.get("uk");
                stops.add(o("title", st.in(r.lang).title, "arrival_time", hhmm(arr % 1440) + ":00", "departure_time", hhmm(dep % 1440) + ":00",
                    "distance", String.valueOf(s.km), "country_name", country, "lat", String.valueOf(st.lat), "long", String.valueOf(st.lon)));
            }
            out.add(o("number", l.t.number, "stations", stops));
        }
        return o("trains", out);
    }

    /** Routes with one change: a train towards the destination, then another train from a later stop of it. */
    JsonObject transfers(Req r) {
        LocalDate d = searchDate(r);
        String a = need(r.data, "from_code"), b = need(r.data, "to_code");
        LocalDateTime from = d.atTime(time(str(r.data, "time_from"), LocalTime.MIN));
        from = from.isBefore(local()) ? local() : from;
        List<Leg[]> found = new ArrayList<Leg[]>();
        for (TrainDef t : data.trains) {
            int fi = t.index(a, 0);
            if (fi < 0 || t.index(b, fi + 1) >= 0) continue; // not from a, or a direct train
            for (int x = fi + 1; x < t.stops.size(); x++) {
                for (Leg first : legs(a, t.stops.get(x).code, from, d.atTime(LocalTime.MAX), t.number)) {
                    for (Leg second : legs(t.stops.get(x).code, b, first.arr.plusMinutes(20), first.arr.plusHours(12), null)) {
                        if (second.t != t) found.add(new Leg[]{first, second});
                    }
                }
            }
        }
        found.sort(Comparator.comparing((Leg[] p) -> p[1].arr));
        List<JsonObject> routes = new ArrayList<JsonObject>();
        for (Leg[] p : found.subList(0, Math.min(10, found.size()))) {
            routes.add(o("index", routes.size(), "departure", trainInfo(p[0], r.lang), "arrival", trainInfo(p[1], r.lang),
                "travel_time", hhmm(ChronoUnit.MINUTES.between(p[0].dep, p[1].arr)),
                "interchange_duration", hhmm(ChronoUnit.MINUTES.between(p[0].arr, p[1].dep))));
        }
        String token = String.format("%016x", rnd.nextLong());
        transfers.put(token, routes);
        return o("routes", gson.toJsonTree(routes), "token", token, "count", routes.size());
    }

    JsonObject transferItem(Req r) {
        List<JsonObject> routes = transfers.get(need(r.data, "token"));
        int i = num(r.data, "index", -1);
        if (routes == null || i < 0 || i >= routes.size()) throw new Fail(400, "unknown transfer route");
        return o("route", routes.get(i));
    }

    JsonObject wagons(Req r) {
        searchDate(r);
        Leg l = findLeg(r.data);
        String type = str(r.data, "wagon_type"), klass = str(r.data, "wagon_class");
        JsonArray list = new JsonArray();
        for (WagonDef w : l.t.wagons) {
            int n = freeCount(l, w);
            if (n > 0 && (type == null || type.isEmpty() || type.equals(w.type)) && (klass == null || klass.isEmpty() || klass.equals(w.klass))) {
                list.add(wagonJson(l, w, n));
            }
        }
        return o("wagons", list);
    }

    WagonDef wagonOf(Leg l, Req r) {
        WagonDef w = l.t.wagon(num(r.data, "wagon_number", -1));
        if (w == null) throw new Fail(400, "no such wagon");
        return w;
    }

    JsonObject wagon(Req r) {
        searchDate(r);
        Leg l = findLeg(r.data);
        WagonDef w = wagonOf(l, r);
        return o("places", free(l, w), "scheme_type", w.scheme);
    }

    // ---- cart ----

    /** When captchas are on: 30153 without an answer, 30154 for a wrong one; the message is the session token to fetch it with. */
    void checkCaptcha(Req r) {
        String answer = str(r.data, "captcha"), expected = r.token == null ? null : captchas.remove(r.token);
        if (!captchaRequired || (expected != null && answer != null && expected.equals(answer.trim()))) return;
        String token = r.token != null && sessions.containsKey(r.token) ? r.token : newToken("");
        r.top.addProperty("message", token);
        r.top.addProperty("access_token", token);
        throw new Fail(answer == null || answer.isEmpty() ? 30153 : 30154, "captcha");
    }

    Order cartOrder(Req r) {
        if (r.tag == null || r.tag.isEmpty()) return newOrder(userOf(r));
        Order o = orders.get(r.tag);
        if (o == null || o.paid || o.refund) throw new Fail(30034, "ticket belongs to a different order");
        return o;
    }

    Ticket newTicket(Req r, int type) {
        Leg l = findLeg(r.data);
        if (l.dep.isBefore(local())) throw new Fail(4041, "the train has left");
        if (type == 2 && !l.t.allow_booking) throw new Fail(400, "this train takes no reservations");
        WagonDef w = wagonOf(l, r);
        String place = need(r.data, "place").replaceFirst("^0+(?=\\d)", "");
        Seat seat = null;
        for (Seat s : schemes.get(w.scheme).seats) seat = s.num.equals(place) ? s : seat;
        if (seat == null) throw new Fail(104, "no place " + place + " in wagon " + w.num);
        if (taken(l, w, place)) throw new Fail(38, "place " + place + " in wagon " + w.num + " is already taken");
        Ticket t = new Ticket();
        t.train = l.t;
        t.start = l.start;
        t.fromIdx = l.fi;
        t.toIdx = l.ti;
        t.wagon = w.num;
        t.place = place;
        t.firstName = need(r.data, "first_name");
        t.lastName = need(r.data, "last_name");
        t.ticketType = type;
        t.bonusMode = num(r.data, "bonus_mode", 2);
        int base = price(l, w, seat.type);
        String child = str(r.data, "child"), stud = str(r.data, "stud");
        if (child != null && !child.isEmpty()) {
            LocalDate born = date(child), day = l.dep.toLocalDate();
            if (born.isAfter(day) || !born.plusYears(14).isAfter(day)) throw new Fail(99, "child tickets are for children under 14");
            t.passengerType = 2;
            t.childBirthday = child;
            base /= 2;
        } else if (stud != null && !stud.isEmpty()) {
            if (!l.t.allow_stud) throw new Fail(497, "no student tickets on this train");
            if (!stud.trim().matches("\\p{L}{2}\\d{8}")) throw new Fail(30044, "bad student card number");
            t.passengerType = 3;
            base /= 2;
        }
        t.services = (num(r.data, "services", 0) & ~w.services) | (w.has_bedding && !bool(r.data, "no_bedding") ? 1 : 0);
        t.cost = type == 2 ? w.cost_reserve : base; // a reservation pays only the fee now
        for (Map.Entry<String, Integer> e : data.service_prices.entrySet()) {
            int code = Integer.parseInt(e.getKey());
            if ((t.services & code) != 0 && type != 2) {
                t.serviceCosts.put(code, e.getValue());
                t.cost += e.getValue();
            }
        }
        return t;
    }

    void addToCart(Req r, Order o, Ticket t) {
        t.uid = newUid();
        t.orderId = o.id;
        t.state = State.CART;
        t.ordered = now();
        t.reserveUntil = now().plus(Duration.ofMinutes(data.hold_minutes));
        o.owner = o.owner == null ? userOf(r) : o.owner;
        o.tickets.add(t);
        tickets.put(t.uid, t);
        seatList(t.runKey(), t.wagon).add(t);
        r.top.addProperty("order_id", o.id);
        r.top.addProperty("uid", o.id);
    }

    JsonObject book(Req r, int type) {
        checkCaptcha(r);
        Ticket t = newTicket(r, type);
        addToCart(r, cartOrder(r), t);
        return o("ticket", ticketJson(t, r.lang));
    }

    Ticket cartTicket(Order o, String uid) {
        for (Ticket t : o.tickets) {
            if (t.uid.equals(uid) && t.state == State.CART) return t;
        }
        throw new Fail(30034, "no ticket " + uid + " in this order");
    }

    JsonObject roundtrip(Req r) {
        checkCaptcha(r);
        Order o = cartOrder(r);
        Ticket direct = cartTicket(o, need(r.data, "buy_uio"));
        if (!direct.train.allow_roundtrip) throw new Fail(400, "no round trips on this train");
        Ticket back = newTicket(r, 1);
        if (legOf(back).dep.isBefore(legOf(direct).arr)) throw new Fail(4041, "the way back leaves before the way there arrives");
        addToCart(r, o, back);
        return o("ticket", o("direct", ticketJson(direct, r.lang), "back", ticketJson(back, r.lang)));
    }

    JsonObject transportation(Req r) {
        Order o = cartOrder(r);
        Ticket p = cartTicket(o, need(r.data, "uid"));
        int kind = num(r.data, "transp_type", 0);
        Integer price = data.transport_prices.get(String.valueOf(kind));
        if (!p.train.allow_transportation || p.ticketType == 3 || price == null) throw new Fail(52, "transportation not allowed");
        for (Ticket t : o.tickets) {
            if (p.uid.equals(t.travelUid) && t.transpType == kind) throw new Fail(52, "already added");
        }
        Ticket b = p.copyTrip();
        b.ticketType = 3;
        b.transpType = kind;
        b.travelUid = p.uid;
        b.cost = price;
        addToCart(r, o, b);
        b.reserveUntil = p.reserveUntil;
        return o("ticket", ticketJson(b, r.lang));
    }

    JsonObject revocation(Req r) {
        Order o = cartOrder(r);
        List<String> ids = strings(r.data, "uios"), removed = new ArrayList<String>();
        for (Iterator<Ticket> it = o.tickets.iterator(); it.hasNext(); ) {
            Ticket t = it.next();
            if (t.state == State.CART && (ids.contains(t.uid) || ids.contains(t.travelUid))) {
                t.state = State.REVOKED;
                removed.add(t.uid);
                it.remove();
            }
        }
        if (removed.isEmpty()) throw new Fail(30034, "nothing to revoke in this order");
        return o("uios", removed);
    }

    JsonObject captcha(Req r) {
        String token = r.token != null && sessions.containsKey(r.token) ? r.token : newToken("");
        String answer = String.format("%05d", rnd.nextInt(100000));
        captchas.put(token, answer);
        r.top.addProperty("access_token", token);
        return o("image", Docs.base64(Docs.captcha(answer, rnd)));
    }

    // ---- payment ----

    JsonObject form(Req r, String order, int amount, String email) {
        return o("url", "http://" + r.host + "/pay/" + order, "post", o("order_id", order, "amount", String.valueOf(amount),
            "currency", "UAH", "email", email == null ? "" : email, "description", "Railway tickets, order " + order));
    }

    Order order(Req r) {
        Order o = orders.get(r.tag == null ? "" : r.tag);
        if (o == null || o.refund) throw new Fail(30034, "unknown order");
        return o;
    }

    JsonObject payStart(Req r) {
        Order o = order(r);
        if (o.paid || o.tickets.isEmpty()) throw new Fail(30022, o.paid ? "order already paid" : "order is empty or its hold ran out");
        String email = str(r.data, "email");
        o.email = email != null && !email.isEmpty() ? email : o.email;
        if (o.owner == null) o.owner = userOf(r) != null ? userOf(r) : o.email != null && users.containsKey(o.email.toLowerCase()) ? o.email.toLowerCase() : null;
        int amount = 0;
        for (Ticket t : o.tickets) amount += t.cost;
        return o("form", form(r, o.id, amount, o.email));
    }

    /** A payment attempt: declined unless a test approved payments; then the tickets are bought for the order's user. */
    boolean pay(Order o) {
        if (o.paid || !paymentsApproved || o.tickets.isEmpty()) return o.paid;
        User u = o.owner == null ? null : users.get(o.owner);
        for (Ticket t : o.tickets) {
            t.state = State.BOUGHT;
            t.ordered = now();
            t.reserveUntil = null;
            t.bonusAdded = u != null && u.hasCard() && t.train.wagon(t.wagon).allow_bonus && t.bonusMode != 1 ? t.cost / 1000 : 0;
        }
        return o.paid = true;
    }

    JsonObject payResult(Req r) {
        Order o = order(r);
        if (o.owner == null) o.owner = userOf(r);
        if (!pay(o)) throw new Fail(30022, "the order is not paid");
        JsonArray list = new JsonArray();
        for (Ticket t : o.tickets) list.add(orderTicket(t, r.lang));
        return o("tickets", list);
    }

    // ---- tickets, documents, returns ----

    /** Paid orders of the user, newest first, one item per order with its documents; history = departed or returned. */
    JsonObject ticketList(Req r, boolean history) {
        User u = needUser(r);
        String from = str(r.data, "date_payed_from"), till = str(r.data, "date_payed_till");
        List<String> types = strings(r.data, "ticket_type");
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Order o : orders.values()) {
            if (!o.paid || o.refund || !u.email.equalsIgnoreCase(o.owner)) continue;
            JsonArray docs = new JsonArray();
            Ticket first = null;
            for (Ticket t : o.tickets) {
                String paid = local(t.ordered).substring(0, 10);
                boolean past = legOf(t).dep.isBefore(local()) || t.state == State.RETURNED;
                if (past != history || (from != null && paid.compareTo(from) < 0) || (till != null && paid.compareTo(till) > 0)
                    || (!types.isEmpty() && !types.contains(String.valueOf(t.ticketType)))) continue;
                first = first == null ? t : first;
                JsonObject doc = docJson(t);
                if (t.state == State.RETURNED) {
                    doc.addProperty("return_uid", t.returnUid);
                    doc.addProperty("return_order", t.returnOrder);
                    doc.addProperty("return", tickets.get(t.returnUid).refundAmount);
                }
                docs.add(doc);
            }
            if (first == null) continue;
            JsonObject item = ticketJson(first, r.lang);
            item.addProperty("order_id", o.id);
            item.addProperty("ticket_state", 3);
            item.add("docs", docs);
            items.add(0, item);
        }
        int offset = Math.max(0, num(r.data, "offset", 0)), limit = Math.max(0, num(r.data, "limit", 10));
        return o("tickets", gson.toJsonTree(items.subList(Math.min(offset, items.size()), Math.min(items.size(), offset + limit))));
    }

    JsonObject docJson(Ticket t) {
        return o("uid", t.uid, "first_name", t.firstName, "last_name", t.lastName, "place", t.place,
            "ticket_type", t.ticketType, "transp_type", t.transpType == null ? 0 : t.transpType, "return", refund(t));
    }

    /** A paid ticket or refund document, looked up in the tagged order (or anywhere when untagged). */
    Ticket paidTicket(Req r, String uid) {
        Ticket t = tickets.get(uid);
        if (t == null || (r.tag != null && !r.tag.isEmpty() && !r.tag.equals(t.orderId))) throw new Fail(3307, "no document " + uid);
        if (t.state == State.CART || t.state == State.EXPIRED || t.state == State.REVOKED) throw new Fail(30022, "the ticket is not paid");
        return t;
    }

    JsonObject document(Req r) {
        JsonArray list = new JsonArray();
        for (String uid : strings(r.data, "uid")) list.add(orderTicket(paidTicket(r, uid), r.lang));
        return o("tickets", list);
    }

    /** A bought ticket by its number, and (as docs) it and its bag tickets while a return still pays something. */
    Ticket returnLookup(String uid, List<Ticket> docs) {
        Ticket p = tickets.get(uid);
        if (p == null || p.state == State.REFUND || p.state == State.CART || p.state == State.EXPIRED || p.state == State.REVOKED) {
            throw new Fail(3307, "no ticket " + uid);
        }
        for (Ticket t : orders.get(p.orderId).tickets) {
            if ((t == p || p.uid.equals(t.travelUid)) && t.state == State.BOUGHT && refund(t) > 0) docs.add(t);
        }
        return p;
    }

    JsonObject returnDoc(Req r) {
        List<Ticket> docs = new ArrayList<Ticket>();
        Ticket p = returnLookup(need(r.data, "uid"), docs);
        if (!p.firstName.equalsIgnoreCase(need(r.data, "first_name")) || !p.lastName.equalsIgnoreCase(need(r.data, "last_name"))) {
            throw new Fail(3350, "the name does not match the ticket");
        }
        if (docs.isEmpty()) throw new Fail(224, p.state == State.RETURNED ? "already returned" : "the train has left");
        JsonArray list = new JsonArray();
        for (Ticket t : docs) list.add(docJson(t));
        JsonObject j = ticketJson(p, r.lang);
        return o("return_ticket", o("uio", p.uid, "from", j.get("from"), "to", j.get("to"), "train", p.train.number,
            "wagon", j.get("wagon"), "docs", list));
    }

    JsonObject returnConfirm(Req r) {
        List<Ticket> docs = new ArrayList<Ticket>();
        returnLookup(need(r.data, "uio"), docs);
        List<String> wanted = strings(r.data, "return_uids");
        JsonArray out = new JsonArray();
        for (Ticket t : docs) {
            if (!wanted.isEmpty() && !wanted.contains(t.uid)) continue;
            t.returned = now();
            out.add(orderTicket(returnTicket(t, refund(t)), r.lang));
        }
        if (out.size() == 0) throw new Fail(224, "nothing to return");
        return o("tickets", out);
    }

    /** Marks t returned (its seat is free again, its bonus points void) and makes its refund document in a refund order. */
    Ticket returnTicket(Ticket t, int amount) {
        Order ro = newOrder(orders.get(t.orderId).owner);
        ro.paid = ro.refund = true;
        Ticket d = t.copyTrip();
        d.uid = newUid();
        d.orderId = ro.id;
        d.ticketType = t.ticketType;
        d.transpType = t.transpType;
        d.travelUid = t.travelUid;
        d.cost = t.cost;
        d.refundAmount = amount;
        d.state = State.REFUND;
        d.ordered = t.ordered;
        d.returned = t.returned;
        d.paidUid = t.uid;
        d.paidOrder = t.orderId;
        ro.tickets.add(d);
        tickets.put(d.uid, d);
        t.state = State.RETURNED;
        t.returnUid = d.uid;
        t.returnOrder = ro.id;
        t.bonusAdded = 0;
        return d;
    }
}
