/*
 * Stand-in replacement for the booking server, used for running and testing the app.
 * The data-file shapes (read by Gson; field names are the file's keys) and the in-memory state.
 */
package stubs.server;

import com.google.gson.*;
import com.google.gson.annotations.SerializedName;

import java.time.*;
import java.util.*;

final class Model {
    private Model() {
    }

    /** data.json */
    static final class Data {
        String timezone = "Europe/Kiev", time_stop = "", stations_updated = "2024-01-01 00:00:00";
        boolean captcha_required;
        int hold_minutes = 15, schedule_days = 30, history_days = 20;
        JsonObject config = new JsonObject();
        Map<String, Integer> service_prices = new LinkedHashMap<String, Integer>();
        Map<String, Integer> transport_prices = new LinkedHashMap<String, Integer>();
        List<StationDef> stations = new ArrayList<StationDef>();
        List<SchemeDef> schemes = new ArrayList<SchemeDef>();
        List<TrainDef> trains = new ArrayList<TrainDef>();
        List<User> users = new ArrayList<User>();
        List<SeedTicket> tickets = new ArrayList<SeedTicket>();
        List<WalletDef> wallets = new ArrayList<WalletDef>();
    }

    static final class Title {
        String title, region;
    }

    static final class StationDef {
        String code, updated; // updated: "yyyy-MM-dd HH:mm:ss", defaults to Data.stations_updated
        Title uk, ru, en;
        Map<String, String> country;
        double lat, lon;
        boolean deleted;

        Title in(String lang) {
            Title t = "ru".equals(lang) ? ru : "en".equals(lang) ? en : uk;
            return t != null ? t : uk;
        }
    }

    /** kind: compartment, lux, berth or seats; laid out by Schemes. */
    static final class SchemeDef {
        String scheme_type, kind;
        int sections = 9;
        transient List<Seat> seats;
        transient float width, height;
    }

    static final class Seat {
        String num, type, pos, headrest;
        float x, y, w, h;
        int floor = 1;
    }

    static final class StopDef {
        String code, arr, dep; // "HH:mm"; no arr at the first stop, no dep at the last
        int km;
        transient int arrMin, depMin; // minutes since midnight of the run's start date
    }

    static final class WagonDef {
        int num, services, cost_reserve = 1700;
        String type, scheme;
        @SerializedName("class")
        String klass;
        boolean has_bedding, allow_bonus = true;
        Map<String, Integer> rate; // kopecks per km, by seat type
    }

    static final class TrainDef {
        String number;
        int category, model, occupancy; // occupancy: percent of seats other passengers hold
        boolean allow_stud, allow_transportation, allow_booking, allow_roundtrip, is_europe;
        List<StopDef> stops = new ArrayList<StopDef>();
        List<WagonDef> wagons = new ArrayList<WagonDef>();

        int index(String code, int from) {
            for (int i = Math.max(0, from); i < stops.size(); i++) {
                if (stops.get(i).code.equals(code)) return i;
            }
            return -1;
        }

        WagonDef wagon(int num) {
            for (WagonDef w : wagons) {
                if (w.num == num) return w;
            }
            return null;
        }
    }

    static final class User {
        String email, password, first_name, last_name, phone = "", stud_number = "", bonus = "";

        boolean hasCard() {
            return bonus != null && !bonus.isEmpty();
        }
    }

    /** A Masterpass wallet: its phone, password (as typed), whether it is linked to the app, and its cards. */
    static final class WalletDef {
        String phone, password;
        boolean linked;
        List<CardDef> cards = new ArrayList<CardDef>();
    }

    static final class CardDef {
        String name, number, id;
    }

    /** A ticket bought earlier; start is the run's start date in days from today. */
    static final class SeedTicket {
        String user, uid, train, from, to, place, first_name, last_name;
        int start, wagon, ordered_days_ago = 3, bonus_used;
        boolean returned;
    }

    enum State { CART, BOUGHT, RETURNED, REVOKED, EXPIRED, REFUND }

    static final class Order {
        String id, num, owner, email;
        boolean paid, refund;
        final List<Ticket> tickets = new ArrayList<Ticket>();
    }

    /** A passenger ticket (type 1, or 2 for a reservation), a bag ticket (type 3) or a refund document. */
    static final class Ticket {
        String uid, orderId, travelUid, place, firstName, lastName, childBirthday;
        TrainDef train;
        LocalDate start;
        int fromIdx, toIdx, wagon, ticketType = 1, passengerType = 1, services, bonusMode;
        Integer transpType;
        int cost, bonusAdded, bonusUsed, refundAmount;
        final Map<Integer, Integer> serviceCosts = new LinkedHashMap<Integer, Integer>();
        State state = State.CART;
        Instant reserveUntil, ordered, returned;
        String returnUid, returnOrder; // on a returned ticket
        String paidUid, paidOrder;     // on a refund document

        /** A new document for the same trip, seat and passenger. */
        Ticket copyTrip() {
            Ticket t = new Ticket();
            t.train = train;
            t.start = start;
            t.fromIdx = fromIdx;
            t.toIdx = toIdx;
            t.wagon = wagon;
            t.place = place;
            t.firstName = firstName;
            t.lastName = lastName;
            return t;
        }

        String runKey() {
            return train.number + "@" + start;
        }

        boolean holdsSeat() {
            return ticketType != 3 && (state == State.CART || state == State.BOUGHT);
        }
    }
}
