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

    /**
     * Lays the seats out on the app's cell grid: x is the row along the wagon and y the column
     * across it (both from 1), w and h their extents in cells; the floor's width is the row count
     * and its height the column count.
     */
    static void layout(SchemeDef s) {
        s.seats = new ArrayList<Seat>();
        int n = s.sections;
        if ("seats".equals(s.kind) || "double".equals(s.kind)) { // rows of 2 + 2 seats with an aisle between
            for (int f = 0; f < ("double".equals(s.kind) ? 2 : 1); f++) { // a double-deck wagon: floor 2 numbered on
                for (int k = 0; k < n; k++) {
                    int first = 4 * n * f + 4 * k;
                    add(s, first + 1, "С", k + 1, 1, "window", "left").floor = f + 1;
                    add(s, first + 2, "С", k + 1, 2, "aisle", "left").floor = f + 1;
                    add(s, first + 3, "С", k + 1, 4, "aisle", "left").floor = f + 1;
                    add(s, first + 4, "С", k + 1, 5, "window", "left").floor = f + 1;
                }
            }
            s.width = n;
            s.height = 5;
            return;
        }
        for (int k = 0; k < n; k++) {
            int x = 2 * k + 1;
            if ("lux".equals(s.kind)) { // two lower berths per compartment
                add(s, 2 * k + 1, "Н", x, 1, "down", "left");
                add(s, 2 * k + 2, "Н", x + 1, 1, "down", "right");
            } else { // compartment or berth: two lower and two upper berths per section
                add(s, 4 * k + 1, "Н", x, 1, "down", "left");
                add(s, 4 * k + 2, "В", x, 2, "up", "left");
                add(s, 4 * k + 3, "Н", x + 1, 1, "down", "right");
                add(s, 4 * k + 4, "В", x + 1, 2, "up", "right");
                if ("berth".equals(s.kind)) { // side berths across the aisle, numbered from the far end
                    int side = 4 * n + 2 * (n - 1 - k);
                    add(s, side + 1, "БН", x, 4, "down", "left");
                    add(s, side + 2, "БВ", x + 1, 4, "up", "left");
                }
            }
        }
        s.width = 2 * n;
        s.height = "berth".equals(s.kind) ? 4 : 3;
    }

    private static Seat add(SchemeDef s, int num, String type, float x, float y, String pos, String headrest) {
        Seat seat = new Seat();
        seat.num = String.valueOf(num);
        seat.type = type;
        seat.x = x;
        seat.y = y;
        seat.w = 1;
        seat.h = 1;
        seat.pos = pos;
        seat.headrest = headrest;
        s.seats.add(seat);
        return seat;
    }

    static JsonObject json(Api api, SchemeDef s) {
        JsonObject model = new JsonObject(), floors = new JsonObject();
        for (Seat p : s.seats) {
            String f = String.valueOf(p.floor);
            if (!floors.has(f)) {
                floors.add(f, new JsonArray());
                model.add(f, api.o("width", s.width, "height", s.height));
            }
            floors.getAsJsonArray(f).add(api.o("x", p.x, "y", p.y, "w", p.w, "h", p.h, "pos", p.pos, "num", p.num,
                "type", "place", "headrest", p.headrest));
        }
        return api.o("scheme_type", s.scheme_type, "model", api.o("floor", model), "places", api.o("floor", floors));
    }
}
