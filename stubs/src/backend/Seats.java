// Stand-in for the BookBus backend: seat plans, seat holds, bus routes, amenities, reviews and the
// map directions document. Part of the stub server in BackendServer.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.*;

class Seats {
    private final BackendServer s;
    private int blockSeq;

    Seats(BackendServer s) {
        this.s = s;
        s.apis.put("getSeatlayout", this::getSeatlayout);
        s.apis.put("blockSeat", (r, b) -> blockSeat(r));
        s.apis.put("removeSeatblock", (r, b) -> removeSeatblock(r));
        s.apis.put("getBusroute", (r, b) -> getBusroute(r));
        s.apis.put("getBusamenities", (r, b) -> getBusamenities(r));
        s.apis.put("getBusreviews", (r, b) -> getBusreviews(r));
    }

    // ---- buses, stops and seats ----

    JSONObject bus(String id) throws JSONException {
        JSONObject bus = s.find("buses", "id", id);
        if (bus == null) throw refuse("Bus not found");
        return bus;
    }

    static boolean runs(JSONObject bus, LocalDate d) {
        JSONArray days = bus.optJSONArray("days");
        for (int i = 0; d != null && i < days.length(); i++) if (days.optInt(i) == d.getDayOfWeek().getValue()) return true;
        return false;
    }

    /** The bus's stops in a city: pickups for the from city, drops for the to city. */
    static List<JSONObject> stopsIn(JSONObject bus, String city) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray stops = bus.getJSONArray("stops");
        for (int i = 0; i < stops.length(); i++) if (stops.getJSONObject(i).getString("city").equals(city)) out.add(stops.getJSONObject(i));
        return out;
    }

    /** [pickups, drops] when the bus goes from one city to the other, else null. */
    static List<List<JSONObject>> route(JSONObject bus, String from, String to) throws JSONException {
        List<JSONObject> p = stopsIn(bus, from), d = stopsIn(bus, to);
        if (p.isEmpty() || d.isEmpty() || index(bus, p.get(p.size() - 1)) > index(bus, d.get(0))) return null;
        List<List<JSONObject>> r = new ArrayList<>();
        r.add(p);
        r.add(d);
        return r;
    }

    static int index(JSONObject bus, JSONObject stop) throws JSONException {
        JSONArray stops = bus.getJSONArray("stops");
        for (int i = 0; i < stops.length(); i++) if (stops.getJSONObject(i).getString("id").equals(stop.getString("id"))) return i;
        return -1;
    }

    static JSONObject stop(JSONObject bus, String id) throws JSONException {
        JSONArray stops = bus.getJSONArray("stops");
        for (int i = 0; i < stops.length(); i++) if (stops.getJSONObject(i).getString("id").equals(id)) return stops.getJSONObject(i);
        return null;
    }

    /** Minutes from the start of the bus's first day. */
    static int minutes(JSONObject stop) {
        String[] t = stop.optString("time").split(":");
        return stop.optInt("day") * 1440 + Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    JSONObject plan(JSONObject bus) throws JSONException {
        return s.data.getJSONObject("seat_plans").getJSONObject(bus.getString("seat_plan"));
    }

    /** Every seat of the bus: {seat_no, row, col, deck ("lower" seater / "upper" sleeper), fare}. */
    List<JSONObject> seatList(JSONObject bus) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONObject plan = plan(bus);
        for (String deck : new String[]{"lower", "upper"}) {
            JSONArray rows = plan.getJSONArray(deck);
            for (int r = 0; r < rows.length(); r++) {
                JSONArray row = rows.getJSONArray(r);
                for (int c = 0; c < row.length(); c++) {
                    if (row.getString(c).isEmpty()) continue;
                    out.add(new JSONObject().put("seat_no", row.getString(c)).put("row", r + 1).put("col", c + 1).put("deck", deck)
                            .put("fare", bus.getJSONObject("fares").getDouble(deck.equals("lower") ? "seat" : "sleeper")));
                }
            }
        }
        return out;
    }

    JSONObject seat(JSONObject bus, String seatNo) throws JSONException {
        for (JSONObject seat : seatList(bus)) if (seat.getString("seat_no").equalsIgnoreCase(seatNo)) return seat;
        throw refuse("Seat " + seatNo + " does not exist on this bus");
    }

    double percent(String key) throws JSONException {
        return s.data.getJSONObject("settings").optDouble(key, 0);
    }

    /** What a seat costs with its service charge and tax. */
    double amount(double fare) throws JSONException {
        return fare + fare * percent("service_charge_percent") / 100 + fare * percent("tax_percent") / 100;
    }

    /** Seats sold on that bus and date: tickets not cancelled, and holds already sold to an order. */
    Set<String> booked(String busId, String date) throws JSONException {
        Set<String> out = new HashSet<>();
        JSONArray bookings = s.arr("bookings");
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject b = bookings.getJSONObject(i);
            if (!b.getString("bus_id").equals(busId) || !b.getString("date").equals(date)) continue;
            JSONArray t = b.getJSONArray("tickets");
            for (int j = 0; j < t.length(); j++) if (!t.getJSONObject(j).optString("status").equals("Cancelled")) out.add(t.getJSONObject(j).getString("seat_no"));
        }
        JSONArray blocks = s.arr("blocks");
        for (int i = 0; i < blocks.length(); i++) {
            JSONObject b = blocks.getJSONObject(i);
            if (b.has("order_id") && b.getString("bus_id").equals(busId) && b.getString("date").equals(date)) out.add(b.getString("seat_no"));
        }
        return out;
    }

    boolean live(JSONObject block) throws JSONException {
        return block.has("order_id") || System.currentTimeMillis() - block.getLong("created") < percent("seat_block_seconds") * 1000;
    }

    /** Seats held (not yet sold) on that bus and date, by seat number. */
    Map<String, JSONObject> held(String busId, String date) throws JSONException {
        Map<String, JSONObject> out = new HashMap<>();
        JSONArray blocks = s.arr("blocks");
        for (int i = 0; i < blocks.length(); i++) {
            JSONObject b = blocks.getJSONObject(i);
            if (!b.has("order_id") && live(b) && b.getString("bus_id").equals(busId) && b.getString("date").equals(date)) out.put(b.getString("seat_no"), b);
        }
        return out;
    }

    /** Refuses a seat that is sold, or held by another user (any hold, for a guest) not in mine. */
    void checkFree(String busId, String date, String seatNo, String userId, List<String> mine) throws JSONException {
        if (booked(busId, date).contains(seatNo)) throw refuse("Seat " + seatNo + " is already booked");
        JSONObject h = held(busId, date).get(seatNo);
        if (h != null && (userId.isEmpty() || !h.optString("user_id").equals(userId)) && !mine.contains(h.getString("id"))) throw refuse("Seat " + seatNo + " is held by another traveller");
    }

    int available(JSONObject bus, String date) throws JSONException {
        Set<String> taken = booked(bus.getString("id"), date);
        taken.addAll(held(bus.getString("id"), date).keySet());
        int n = 0;
        for (JSONObject seat : seatList(bus)) if (!taken.contains(seat.getString("seat_no"))) n++;
        return n;
    }

    static JSONArray points(List<JSONObject> stops) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject st : stops) a.put(new JSONObject().put("id", st.getString("id")).put("name", st.getString("name")).put("time", st.getString("time")));
        return a;
    }

    // ---- endpoints ----

    // getSeatlayout: request bus_id, date (dd-MM-yyyy), From_location, to_location (city ids; the
    // bus's whole route when absent). Response: seat_layout_detail{bus_detail_id, max_row,
    // max_column, max_row_sleeper, max_column_sleeper}, seats[] (lower seater deck) and sleepers[]
    // (upper sleeper deck) of {seat_no, row_no, column_no, is_available_online, Fare, Amount,
    // Netfare, serviceCharge, Tax, serviceChargeAmount, serviceTaxAmount, booking_status,
    // blocking_status} ("1"/"0"; a seat's price to pay is its Amount), boarding_points[] and
    // dropping_points[] of {id, name, time}, bus_images[] of {image_url, is_logo}, bus_name,
    // bus_type, hold_seconds. All values are strings.
    JSONObject getSeatlayout(JSONObject r, String base) throws JSONException {
        JSONObject bus = bus(str(r, "bus_id"));
        LocalDate d = date(str(r, "date"));
        if (!runs(bus, d)) throw refuse("This bus does not run on that date");
        JSONArray stops = bus.getJSONArray("stops");
        String from = str(r, "From_location").isEmpty() ? stops.getJSONObject(0).getString("city") : str(r, "From_location");
        String to = str(r, "to_location").isEmpty() ? stops.getJSONObject(stops.length() - 1).getString("city") : str(r, "to_location");
        List<List<JSONObject>> route = route(bus, from, to);
        if (route == null) throw refuse("This bus does not run between these cities");
        String date = d.format(DMY);
        Set<String> booked = booked(bus.getString("id"), date);
        Map<String, JSONObject> held = held(bus.getString("id"), date);
        JSONObject o = ok("Seat layout");
        JSONObject plan = plan(bus);
        JSONObject detail = new JSONObject().put("bus_detail_id", bus.getString("id"));
        String[][] decks = {{"lower", "seats", "max_row", "max_column"}, {"upper", "sleepers", "max_row_sleeper", "max_column_sleeper"}};
        for (String[] deck : decks) {
            JSONArray rows = plan.getJSONArray(deck[0]);
            int cols = 0;
            for (int i = 0; i < rows.length(); i++) cols = Math.max(cols, rows.getJSONArray(i).length());
            detail.put(deck[2], String.valueOf(rows.length())).put(deck[3], String.valueOf(cols));
            o.put(deck[1], new JSONArray());
        }
        double sc = percent("service_charge_percent"), tax = percent("tax_percent");
        for (JSONObject seat : seatList(bus)) {
            double fare = seat.getDouble("fare");
            String no = seat.getString("seat_no");
            boolean free = !booked.contains(no) && !held.containsKey(no);
            o.getJSONArray(seat.getString("deck").equals("lower") ? "seats" : "sleepers").put(new JSONObject()
                    .put("seat_no", no).put("row_no", String.valueOf(seat.getInt("row"))).put("column_no", String.valueOf(seat.getInt("col")))
                    .put("is_available_online", free ? "1" : "0").put("Fare", num(fare)).put("Amount", num(amount(fare)))
                    .put("Netfare", num(amount(fare))).put("serviceCharge", num(sc)).put("Tax", num(tax))
                    .put("serviceChargeAmount", num(fare * sc / 100)).put("serviceTaxAmount", num(fare * tax / 100))
                    .put("booking_status", booked.contains(no) ? "1" : "0").put("blocking_status", held.containsKey(no) ? "1" : "0"));
        }
        JSONArray images = new JSONArray();
        JSONObject op = s.find("operators", "id", bus.getString("operator_id"));
        images.put(new JSONObject().put("image_url", url(base, op.optString("logo"))).put("is_logo", "1"));
        JSONArray pics = bus.getJSONArray("images");
        for (int i = 0; i < pics.length(); i++) images.put(new JSONObject().put("image_url", url(base, pics.getString(i))).put("is_logo", "0"));
        return o.put("seat_layout_detail", detail).put("boarding_points", points(route.get(0))).put("dropping_points", points(route.get(1)))
                .put("bus_images", images).put("bus_name", bus.getString("name")).put("bus_type", busType(bus))
                .put("hold_seconds", num(percent("seat_block_seconds")));
    }

    /** e.g. "AC Sleeper (2+1)", as the app builds it from getBuses. */
    String busType(JSONObject bus) throws JSONException {
        JSONObject plan = plan(bus);
        return s.data.getJSONObject("bus_types").optString(bus.getString("bus_type_id")) + " "
                + (plan.getJSONArray("upper").length() > 0 ? "Sleeper" : "Non Sleeper") + " (" + plan.getString("seat_type") + ")";
    }

    // blockSeat: request user_id (may be absent for a guest), bus_id, date (dd-MM-yyyy), seats[]
    // (seat_no values). Holds the seats for settings.seat_block_seconds (600 s). Response:
    // blocked_ids[] (numbers, in the order of seats[]; send them on as checkout blocked_ids,
    // updateSeatblock ids and removeSeatblock ids), hold_seconds. A seat booked, or held by someone
    // else, is refused (status_code "201" with the reason).
    JSONObject blockSeat(JSONObject r) throws JSONException {
        JSONObject bus = bus(str(r, "bus_id"));
        LocalDate d = date(str(r, "date"));
        if (!runs(bus, d)) throw refuse("This bus does not run on that date");
        List<String> wanted = list(r, "seats");
        if (wanted.isEmpty()) throw refuse("Please select a seat");
        String date = d.format(DMY), user = str(r, "user_id");
        JSONArray blocks = s.arr("blocks");
        for (int i = blocks.length() - 1; i >= 0; i--) if (!live(blocks.getJSONObject(i))) blocks.remove(i);
        for (String no : wanted) checkFree(bus.getString("id"), date, seat(bus, no).getString("seat_no"), user, new ArrayList<String>());
        JSONArray ids = new JSONArray();
        for (String no : wanted) {
            JSONObject old = held(bus.getString("id"), date).get(seat(bus, no).getString("seat_no"));
            if (old != null) remove(old.getString("id"));
            int id = blockSeq = Math.max(blockSeq + 1, nextId(blocks, "id"));
            blocks.put(new JSONObject().put("id", String.valueOf(id)).put("user_id", user).put("bus_id", bus.getString("id"))
                    .put("date", date).put("seat_no", seat(bus, no).getString("seat_no")).put("created", System.currentTimeMillis()));
            ids.put(id);
        }
        return ok("Seats held for you").put("blocked_ids", ids).put("hold_seconds", num(percent("seat_block_seconds")));
    }

    boolean remove(String blockId) throws JSONException {
        JSONArray blocks = s.arr("blocks");
        for (int i = 0; i < blocks.length(); i++) {
            if (blocks.getJSONObject(i).getString("id").equals(blockId)) {
                blocks.remove(i);
                return true;
            }
        }
        return false;
    }

    JSONObject removeSeatblock(JSONObject r) throws JSONException {
        int n = 0;
        for (String id : list(r, "ids")) if (remove(id)) n++;
        return ok(n + " seat hold(s) released");
    }

    JSONObject getBusroute(JSONObject r) throws JSONException {
        JSONArray stops = bus(str(r, "bus_id")).getJSONArray("stops"), geo = new JSONArray();
        for (int i = 0; i < stops.length(); i++) {
            JSONObject st = stops.getJSONObject(i);
            geo.put(new JSONObject().put("lat", st.getDouble("lat")).put("lng", st.getDouble("lng")).put("title", st.getString("name")));
        }
        return ok("Bus route").put("geo_data", geo);
    }

    JSONObject getBusamenities(JSONObject r) throws JSONException {
        JSONArray ids = bus(str(r, "bus_id")).getJSONArray("amenities"), out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject a = s.find("amenities", "id", ids.getString(i));
            out.put(new JSONObject().put("amenity_id", Integer.parseInt(a.getString("id"))).put("amenity", new JSONObject().put("name", a.getString("name"))));
        }
        return ok("Bus amenities").put("bus_amenities", out);
    }

    List<JSONObject> reviews(String busId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = s.arr("reviews");
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("bus_id").equals(busId)) out.add(a.getJSONObject(i));
        return out;
    }

    static double average(JSONObject review) {
        return (review.optDouble("quality") + review.optDouble("punctuality") + review.optDouble("behaviour")) / 3;
    }

    /** Mean of the bus's review averages, 0 without reviews. */
    double rating(String busId) throws JSONException {
        double sum = 0;
        List<JSONObject> rs = reviews(busId);
        for (JSONObject rv : rs) sum += average(rv);
        return rs.isEmpty() ? 0 : sum / rs.size();
    }

    static String one(double v) {
        return String.format(java.util.Locale.ROOT, "%.1f", v);
    }

    // getBusreviews: request bus_id. Response: overall_review{total_avg_quality,
    // total_avg_punctulaity, total_avg_behaviour, overall_rating, travels_from, travels_to,
    // bus_name, departure_time, arrival_time} (Model/OverAllReviewModel), total_reviews, and
    // reviews[] of {pnr_number (number), user_id, user_name, journey_date, comment, bus_name,
    // departure_time, arrival_time, fromCity, toCity, quality, punctuality, behaviour, average}
    // (Model/AllReviewsModel). Scores are strings such as "4.0".
    JSONObject getBusreviews(JSONObject r) throws JSONException {
        JSONObject bus = bus(str(r, "bus_id"));
        JSONArray stops = bus.getJSONArray("stops"), list = new JSONArray();
        JSONObject first = stops.getJSONObject(0), last = stops.getJSONObject(stops.length() - 1);
        double q = 0, p = 0, b = 0;
        List<JSONObject> rs = reviews(bus.getString("id"));
        for (JSONObject rv : rs) {
            q += rv.optDouble("quality");
            p += rv.optDouble("punctuality");
            b += rv.optDouble("behaviour");
            JSONObject booking = s.find("bookings", "pnr", rv.optString("pnr_number"));
            JSONObject from = booking == null ? first : stopsIn(bus, booking.getString("from")).get(0);
            JSONObject to = booking == null ? last : stopsIn(bus, booking.getString("to")).get(0);
            list.put(new JSONObject().put("pnr_number", rv.optInt("pnr_number")).put("user_id", rv.optString("user_id"))
                    .put("user_name", rv.optString("user_name")).put("journey_date", rv.optString("date")).put("comment", rv.optString("comment"))
                    .put("bus_name", bus.getString("name")).put("departure_time", from.getString("time")).put("arrival_time", to.getString("time"))
                    .put("fromCity", s.cityName(from.getString("city"))).put("toCity", s.cityName(to.getString("city")))
                    .put("quality", one(rv.optDouble("quality"))).put("punctuality", one(rv.optDouble("punctuality")))
                    .put("behaviour", one(rv.optDouble("behaviour"))).put("average", one(average(rv))));
        }
        int n = Math.max(1, rs.size());
        JSONObject overall = new JSONObject().put("total_avg_quality", one(q / n)).put("total_avg_punctulaity", one(p / n))
                .put("total_avg_behaviour", one(b / n)).put("overall_rating", one(rating(bus.getString("id"))))
                .put("travels_from", s.cityName(first.getString("city"))).put("travels_to", s.cityName(last.getString("city")))
                .put("bus_name", bus.getString("name")).put("departure_time", first.getString("time")).put("arrival_time", last.getString("time"));
        return ok(rs.size() + " review(s)").put("overall_review", overall).put("total_reviews", String.valueOf(rs.size())).put("reviews", list);
    }

    // ---- /maps/api/directions/xml?origin=LAT,LNG&destination=LAT,LNG ----

    /** The Directions XML of the stored stops of a bus that passes origin and then destination. */
    String directions(String origin, String destination) throws JSONException {
        // Unlike the Google Directions service, which routes between any two coordinates along
        // roads, this stub answers only when origin and destination each match a stop of one
        // stored bus to within 1e-4 degrees, with the origin stop coming first; otherwise it
        // returns ZERO_RESULTS.
        JSONArray buses = s.arr("buses");
        for (int b = 0; b < buses.length(); b++) {
            JSONArray stops = buses.getJSONObject(b).getJSONArray("stops");
            int i = at(stops, origin), j = at(stops, destination);
            if (i < 0 || j <= i) continue;
            StringBuilder steps = new StringBuilder();
            List<double[]> all = new ArrayList<>();
            double metres = 0;
            for (int k = i; k < j; k++) {
                JSONObject a = stops.getJSONObject(k), z = stops.getJSONObject(k + 1);
                // Each step's distance is the straight great-circle length between two stops
                // (haversine, Earth radius 6371 km), its duration comes from the stops' timetable,
                // and its polyline joins only those two stops; the real service gives road
                // distances, estimated driving times and geometry that follows the road.
                double m = distance(a, z);
                metres += m;
                all.add(ll(a));
                List<double[]> seg = new ArrayList<>();
                seg.add(ll(a));
                seg.add(ll(z));
                steps.append("<step><travel_mode>DRIVING</travel_mode>").append(loc("start_location", a)).append(loc("end_location", z))
                        .append("<polyline><points>").append(esc(encode(seg))).append("</points></polyline>")
                        .append(span(m, (minutes(z) - minutes(a)) * 60))
                        .append("<html_instructions>").append(esc(a.getString("name") + " to " + z.getString("name"))).append("</html_instructions></step>");
            }
            JSONObject a = stops.getJSONObject(i), z = stops.getJSONObject(j);
            all.add(ll(z));
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>OK</status><route><summary>"
                    + esc(buses.getJSONObject(b).getString("name")) + "</summary><leg>" + steps + span(metres, (minutes(z) - minutes(a)) * 60)
                    + loc("start_location", a) + loc("end_location", z) + "<start_address>" + esc(a.getString("name"))
                    + "</start_address><end_address>" + esc(z.getString("name")) + "</end_address></leg><overview_polyline><points>"
                    + esc(encode(all)) + "</points></overview_polyline></route></DirectionsResponse>";
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>ZERO_RESULTS</status></DirectionsResponse>";
    }

    private static int at(JSONArray stops, String latLng) throws JSONException {
        String[] p = latLng.split(",");
        for (int i = 0; p.length == 2 && i < stops.length(); i++) {
            JSONObject st = stops.getJSONObject(i);
            if (Math.abs(st.getDouble("lat") - Double.parseDouble(p[0].trim())) < 1e-4
                    && Math.abs(st.getDouble("lng") - Double.parseDouble(p[1].trim())) < 1e-4) return i;
        }
        return -1;
    }

    private static double[] ll(JSONObject st) throws JSONException {
        return new double[]{st.getDouble("lat"), st.getDouble("lng")};
    }

    private static String loc(String tag, JSONObject st) throws JSONException {
        return "<" + tag + "><lat>" + st.getDouble("lat") + "</lat><lng>" + st.getDouble("lng") + "</lng></" + tag + ">";
    }

    private static String span(double metres, int seconds) {
        return "<duration><value>" + seconds + "</value><text>" + (seconds / 3600) + " hours " + (seconds / 60 % 60) + " mins</text></duration>"
                + "<distance><value>" + Math.round(metres) + "</value><text>" + Math.round(metres / 1000) + " km</text></distance>";
    }

    private static double distance(JSONObject a, JSONObject z) throws JSONException {
        double la1 = Math.toRadians(a.getDouble("lat")), la2 = Math.toRadians(z.getDouble("lat"));
        double dLa = la2 - la1, dLo = Math.toRadians(z.getDouble("lng") - a.getDouble("lng"));
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline format. */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
