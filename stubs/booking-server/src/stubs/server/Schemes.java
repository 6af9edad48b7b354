/*
 * Stand-in replacement for the booking server, used for running and testing the app.
 * Wagon seat maps: each scheme in data.json names a kind and a section count; the seats are laid out here.
 */
package stubs.server;

import com.google.gson.*;

import java.util.*;

import stubs.server.Model.*;

final class Schemes {
    private Schemes() {
    }

    static void layout(SchemeDef s) {
        s.seats = new ArrayList<Seat>();
        int n = s.sections;
        boolean seats = "seats".equals(s.kind);
        int step = seats ? 6 : 10;
        for (int k = 0; k < n; k++) {
            int x = 2 + k * step;
            if (seats) { // rows of 2 + 2 seats with an aisle between
                add(s, 4 * k + 1, "С", x, 2, 5, 4, "window", "left");
                add(s, 4 * k + 2, "С", x, 7, 5, 4, "aisle", "left");
                add(s, 4 * k + 3, "С", x, 17, 5, 4, "aisle", "left");
                add(s, 4 * k + 4, "С", x, 22, 5, 4, "window", "left");
            } else if ("lux".equals(s.kind)) { // two lower berths per compartment
                add(s, 2 * k + 1, "Н", x, 4, 4, 8, "lower", "left");
                add(s, 2 * k + 2, "Н", x + 5, 4, 4, 8, "lower", "right");
            } else { // compartment or berth: two lower and two upper berths per section
                add(s, 4 * k + 1, "Н", x, 8, 4, 5, "lower", "left");
                add(s, 4 * k + 2, "В", x, 2, 4, 5, "upper", "left");
                add(s, 4 * k + 3, "Н", x + 5, 8, 4, 5, "lower", "right");
                add(s, 4 * k + 4, "В", x + 5, 2, 4, 5, "upper", "right");
                if ("berth".equals(s.kind)) { // side berths, numbered from the far end
                    int side = 4 * n + 2 * (n - 1 - k);
                    add(s, side + 1, "БН", x, 22, 4, 4, "lower", "left");
                    add(s, side + 2, "БВ", x + 5, 22, 4, 4, "upper", "left");
                }
            }
        }
        s.width = 4 + n * step;
        s.height = "compartment".equals(s.kind) || "lux".equals(s.kind) ? 20 : 28;
    }

    private static void add(SchemeDef s, int num, String type, float x, float y, float w, float h, String pos, String headrest) {
        Seat seat = new Seat();
        seat.num = String.valueOf(num);
        seat.type = type;
        seat.x = x;
        seat.y = y;
        seat.w = w;
        seat.h = h;
        seat.pos = pos;
        seat.headrest = headrest;
        s.seats.add(seat);
    }

    static JsonObject json(Api api, SchemeDef s) {
        JsonArray places = new JsonArray();
        for (Seat p : s.seats) {
            places.add(api.o("x", p.x, "y", p.y, "w", p.w, "h", p.h, "pos", p.pos, "num", p.num, "type", p.type,
                "headrest", p.headrest));
        }
        return api.o("scheme_type", s.scheme_type,
            "model", api.o("floor", api.o("1", api.o("width", s.width, "height", s.height))),
            "places", api.o("floor", api.o("1", places)));
    }
}
