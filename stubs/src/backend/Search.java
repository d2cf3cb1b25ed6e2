// Stand-in for the BookBus backend: app version, city list and bus search. Part of the stub server
// in BackendServer.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.List;

import static backend.BackendServer.*;

class Search {
    private final BackendServer s;

    Search(BackendServer s) {
        this.s = s;
        s.apis.put("versionControl", (r, b) -> ok("App version").put("app_version", s.data.getJSONObject("app_version")));
        s.apis.put("getCityversion", (r, b) -> ok("City list version").put("version", s.data.getString("city_version")));
        s.apis.put("getCities", (r, b) -> getCities());
        s.apis.put("getBuses", (r, b) -> search(r, false));
        s.apis.put("filterBus", (r, b) -> search(r, true));
    }

    JSONObject getCities() throws JSONException {
        JSONArray cities = s.arr("cities"), out = new JSONArray();
        if (cities.length() == 0) throw refuse("No cities are served now");
        for (int i = 0; i < cities.length(); i++) {
            out.put(new JSONObject().put("value", cities.getJSONObject(i).getString("id")).put("label", cities.getJSONObject(i).getString("name")));
        }
        return ok("Cities updated").put("version", s.data.getString("city_version")).put("cities", out);
    }

    /** Buses from From_location to to_location running on date; filterBus also applies its filters. */
    JSONObject search(JSONObject r, boolean filtered) throws JSONException {
        String from = str(r, "From_location"), to = str(r, "to_location");
        LocalDate d = date(str(r, "date"));
        if (from.isEmpty() || to.isEmpty() || d == null) throw refuse("Please choose both cities and a date");
        if (from.equals(to)) throw refuse("Please choose two different cities");
        JSONArray all = s.arr("buses"), buses = new JSONArray();
        JSONObject pickups = new JSONObject(), drops = new JSONObject();
        for (int i = 0; i < all.length(); i++) {
            JSONObject bus = all.getJSONObject(i);
            List<List<JSONObject>> route = Seats.route(bus, from, to);
            if (route == null || !Seats.runs(bus, d)) continue;
            names(route.get(0), pickups);
            names(route.get(1), drops);
            if (!filtered || matches(bus, route, r)) buses.put(bus(bus, route, d.format(DMY), to));
        }
        JSONObject filters = new JSONObject().put("operators", map("operators")).put("bus_types", s.data.getJSONObject("bus_types"))
                .put("amenities", map("amenities")).put("pickups", pickups).put("drops", drops).put("ratings", s.data.getJSONObject("ratings"));
        return ok(buses.length() + " bus(es) found").put("buses", buses).put("filters", filters);
    }

    private JSONObject map(String key) throws JSONException {
        JSONObject m = new JSONObject();
        JSONArray a = s.arr(key);
        for (int i = 0; i < a.length(); i++) m.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i).getString("name"));
        return m;
    }

    /** Adds stop id -> name, one entry per distinct name. */
    private static void names(List<JSONObject> stops, JSONObject into) throws JSONException {
        for (JSONObject st : stops) {
            boolean seen = false;
            JSONArray ids = into.names();
            for (int i = 0; ids != null && i < ids.length(); i++) seen |= into.getString(ids.getString(i)).equals(st.getString("name"));
            if (!seen) into.put(st.getString("id"), st.getString("name"));
        }
    }

    private JSONObject bus(JSONObject bus, List<List<JSONObject>> route, String date, String to) throws JSONException {
        JSONObject dep = route.get(0).get(0), arr = route.get(1).get(0);
        JSONArray stops = bus.getJSONArray("stops");
        boolean partial = Seats.index(bus, dep) > 0 || Seats.index(bus, route.get(1).get(route.get(1).size() - 1)) < stops.length() - 1;
        int minutes = Seats.minutes(arr) - Seats.minutes(dep);
        double min = Double.MAX_VALUE;
        for (JSONObject seat : s.seats.seatList(bus)) min = Math.min(min, seat.getDouble("fare"));
        JSONObject plan = s.seats.plan(bus);
        JSONObject busStops = new JSONObject().put("pickups", new JSONArray()).put("drops", new JSONArray());
        for (int k = 0; k < 2; k++) {
            for (JSONObject st : route.get(k)) busStops.getJSONArray(k == 0 ? "pickups" : "drops").put(new JSONObject().put("place", st.getString("name")).put("time", st.getString("time")));
        }
        return new JSONObject().put("id", bus.getString("id")).put("bus_name", bus.getString("name"))
                .put("sleeper_available", plan.getJSONArray("upper").length() > 0 ? "true" : "false")
                .put("general_ticket_rate", num(min)).put("total_seats", String.valueOf(s.seats.available(bus, date)))
                .put("arrival_time", arr.getString("time")).put("departure_time", dep.getString("time"))
                .put("duration", String.format(java.util.Locale.ROOT, "%02dh %02dm", minutes / 60, minutes % 60))
                .put("overall_rating", Seats.one(s.seats.rating(bus.getString("id"))))
                .put("bus_type_id", bus.getString("bus_type_id")).put("total_reviews", String.valueOf(s.seats.reviews(bus.getString("id")).size()))
                .put("deoj", to).put("partial_journey", partial ? "1" : "0")
                .put("seat_architecture", new JSONObject().put("id", bus.getString("seat_plan")).put("seat_type", plan.getString("seat_type")))
                .put("city", new JSONObject().put("id", dep.getString("city")).put("name", s.cityName(dep.getString("city"))))
                .put("bus_stops", busStops);
    }

    /** Each filter the request carries must hold: any of its values, all of the amenities. */
    private boolean matches(JSONObject bus, List<List<JSONObject>> route, JSONObject r) throws JSONException {
        List<String> ops = list(r, "operator"), types = list(r, "bus_type"), amen = list(r, "amenities"), ratings = list(r, "ratings");
        List<String> boardings = list(r, "boardings"), droppings = list(r, "droppings"), sitting = list(r, "sitting_type");
        if (!ops.isEmpty() && !ops.contains(s.find("operators", "id", bus.getString("operator_id")).getString("name"))) return false;
        if (!types.isEmpty() && !types.contains(bus.getString("bus_type_id"))) return false;
        String has = bus.getJSONArray("amenities").toString();
        for (String a : amen) if (!has.contains("\"" + a + "\"")) return false;
        if (!boardings.isEmpty() && !anyNamed(route.get(0), boardings)) return false;
        if (!droppings.isEmpty() && !anyNamed(route.get(1), droppings)) return false;
        double least = Double.MAX_VALUE;
        for (String k : ratings) least = Math.min(least, Double.parseDouble(k));
        if (!ratings.isEmpty() && s.seats.rating(bus.getString("id")) < least) return false;
        JSONObject plan = s.seats.plan(bus);
        if (sitting.contains("1") && plan.getJSONArray("upper").length() == 0) return false;
        return !sitting.contains("0") || plan.getJSONArray("upper").length() == 0;
    }

    private static boolean anyNamed(List<JSONObject> stops, List<String> names) throws JSONException {
        for (JSONObject st : stops) if (names.contains(st.getString("name"))) return true;
        return false;
    }
}
