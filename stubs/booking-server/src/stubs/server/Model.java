/*
 * Stand-in replacement for the booking server, used for running and testing the app.
 * Not the real service: the data-file shapes (read by Gson) and the in-memory state it keeps.
 */
package stubs.server;

import com.google.gson.annotations.SerializedName;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Model {
    private Model() {
    }

    // ---- data.json ----

    static final class Data {
        String timezone = "Europe/Kiev";
        String time_stop = "";
        boolean captcha_required;
        int hold_minutes = 15;
        int schedule_days = 30;
        int history_days = 20;
        String stations_updated = "2024-01-01 00:00:00";
        com.google.gson.JsonObject config = new com.google.gson.JsonObject();
        Map<String, Integer> service_prices = new LinkedHashMap<String, Integer>();
        Map<String, Integer> transport_prices = new LinkedHashMap<String, Integer>();
        List<StationDef> stations = new ArrayList<StationDef>();
        List<SchemeDef> schemes = new ArrayList<SchemeDef>();
        List<TrainDef> trains = new ArrayList<TrainDef>();
        List<UserDef> users = new ArrayList<UserDef>();
        List<SeedTicket> tickets = new ArrayList<SeedTicket>();
    }

    static final class Title {
        String title;
        String region;
    }

    static final class StationDef {
        String code;
        Title uk, ru, en;
        Map<String, String> country;
        double lat, lon;
        String updated; // optional, "yyyy-MM-dd HH:mm:ss"; defaults to Data.stations_updated
        boolean deleted;

        Title in(String lang) {
            Title t = "ru".equals(lang) ? ru : "en".equals(lang) ? en : uk;
            return t != null ? t : uk;
        }
    }

    /** kind: compartment (4 per compartment), lux (2 per compartment), berth (compartment + side), seats (rows of 4). */
    static final class SchemeDef {
        String scheme_type;
        String kind;
        int sections = 9;
        transient List<Seat> seats;
        transient float width, height;
    }

    static final class Seat {
        String num, type, pos, headrest;
        float x, y, w, h;
    }

    static final class StopDef {
        String code;
        String arr; // "HH:mm" or null at the first stop
        String dep; // "HH:mm" or null at the last stop
        int km;
        transient int arrMin, depMin; // minutes since midnight of the run's start date
    }

    static final class WagonDef {
        int num;
        String type;
        @SerializedName("class")
        String klass;
        String scheme;
        int services;
        boolean has_bedding;
        boolean allow_bonus = true;
        int cost_reserve = 1700;
        Map<String, Integer> rate; // kopecks per km, by seat type
    }

    static final class TrainDef {
        String number;
        int category;
        int model;
        int occupancy; // percent of seats taken by other passengers (deterministic per seat)
        boolean allow_stud, allow_transportation, allow_booking, allow_roundtrip, is_europe;
        List<StopDef> stops = new ArrayList<StopDef>();
        List<WagonDef> wagons = new ArrayList<WagonDef>();

        int index(String code, int from) {
            for (int i = from; i < stops.size(); i++) {
                if (stops.get(i).code.equals(code)) {
                    return i;
                }
            }
            return -1;
        }

        WagonDef wagon(int num) {
            for (WagonDef w : wagons) {
                if (w.num == num) {
                    return w;
                }
            }
            return null;
        }
    }

    static final class UserDef {
        String email, password, first_name, last_name, phone, stud_number, bonus;
    }

    /** A ticket bought earlier; start is the run's start date in days from today. */
    static final class SeedTicket {
        String user, uid, train, from, to, place, first_name, last_name;
        int start, wagon, ordered_days_ago = 3, bonus_used;
        boolean returned;
    }

    // ---- runtime state ----

    static final class User {
        String email, password, firstName, lastName, phone, studNumber, bonus;
    }

    enum State { CART, BOUGHT, RETURNED, REVOKED, EXPIRED, REFUND }

    static final class Order {
        String id, num, owner, email;
        boolean paid, refund;
        final List<Ticket> tickets = new ArrayList<Ticket>();
    }

    /** One document: a passenger ticket (type 1 or 2), a bag ticket (type 3) or a refund document (State.REFUND). */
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
        String returnUid, returnOrder; // set on a returned ticket
        String paidUid, paidOrder;     // set on a refund document

        String runKey() {
            return train.number + "@" + start;
        }

        boolean holdsSeat() {
            return ticketType != 3 && (state == State.CART || state == State.BOUGHT);
        }
    }
}
