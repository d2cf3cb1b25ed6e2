// Stand-in for the BookBus backend: order review, coupons, checkout, the payment gateway's key and
// redirect pages, and order results. The gateway itself (a billing service) is not rebuilt: no
// order is ever paid here. Part of the stub server in BackendServer.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static backend.BackendServer.*;

class Booking {
    private final BackendServer s;

    Booking(BackendServer s) {
        this.s = s;
        s.apis.put("orderReview", (r, b) -> orderReview(r));
        s.apis.put("applyCoupon", (r, b) -> applyCoupon(r));
        s.apis.put("checkout", (r, b) -> checkout(r));
        s.apis.put("updateSeatblock", (r, b) -> updateSeatblock(r));
        s.apis.put("getRSAKey", (r, b) -> getRSAKey(r));
        s.apis.put("getAvenueres", (r, b) -> getAvenueres(r));
        s.apis.put("orderDetails", (r, b) -> orderDetails(r));
        s.apis.put("userInfo", (r, b) -> userInfo(r));
    }

    /** One leg of a booking: {bus_id, date, from, to, seats[], boarding, boarding_time}. */
    private JSONObject leg(JSONObject r, String bus, String date, String from, String to, String seats, String boarding, String time) throws JSONException {
        if (str(r, bus).isEmpty()) return null;
        JSONArray seatNos = new JSONArray();
        for (String no : list(r, seats)) seatNos.put(no);
        return new JSONObject().put("bus_id", str(r, bus)).put("date", str(r, date)).put("from", str(r, from)).put("to", str(r, to))
                .put("seats", seatNos).put("boarding", str(r, boarding)).put("boarding_time", str(r, time));
    }

    /** The legs of the booking JSON that orderReview and checkout receive. */
    private List<JSONObject> legs(JSONObject r) throws JSONException {
        List<JSONObject> legs = new ArrayList<>();
        legs.add(leg(r, "onwardBus", "journeyDate", "travelFrom", "travelTo", "onwardSeats", "onwardBoardingPoint", "onwardBoardingTime"));
        legs.add(leg(r, "returnBus", "returnDate", "returnTravelFrom", "returnTravelTo", "returnSeats", "returnBoardingPoint", "returnBoardingTime"));
        return valid(legs);
    }

    private List<JSONObject> valid(List<JSONObject> legs) throws JSONException {
        legs.removeIf(l -> l == null);
        if (legs.isEmpty()) throw refuse("No bus chosen");
        for (JSONObject leg : legs) {
            JSONObject bus = s.seats.bus(leg.getString("bus_id"));
            if (!Seats.runs(bus, date(leg.getString("date")))) throw refuse("This bus does not run on that date");
            if (Seats.route(bus, leg.getString("from"), leg.getString("to")) == null) throw refuse("This bus does not run between these cities");
        }
        return legs;
    }

    /** The price of a leg's seats with charges and tax (each seat's Amount in getSeatlayout). */
    private double price(JSONObject leg) throws JSONException {
        JSONObject bus = s.seats.bus(leg.getString("bus_id"));
        double sum = 0;
        JSONArray seats = leg.getJSONArray("seats");
        for (int i = 0; i < seats.length(); i++) sum += s.seats.amount(s.seats.seat(bus, seats.getString(i)).getDouble("fare"));
        return sum;
    }

    /** The discount a coupon gives on a price, by the coupon's rules in the data. */
    private double discount(String code, double price) throws JSONException {
        if (code.isEmpty()) return 0;
        JSONObject c = s.find("coupons", "code", code);
        if (c == null) throw refuse("Invalid coupon code");
        if (LocalDate.parse(c.getString("expiry")).isBefore(LocalDate.now())) throw refuse("This coupon has expired");
        if (price < c.getDouble("min_amount")) throw refuse("This coupon needs a booking of at least Rs " + num(c.getDouble("min_amount")));
        return Math.min(price, c.getString("type").equals("percent") ? price * c.getDouble("value") / 100 : c.getDouble("value"));
    }

    JSONObject orderReview(JSONObject r) throws JSONException {
        JSONObject journeys = new JSONObject();
        List<JSONObject> legs = legs(r);
        for (int i = 0; i < legs.size(); i++) {
            JSONObject leg = legs.get(i), bus = s.seats.bus(leg.getString("bus_id"));
            JSONObject stop = Seats.stop(bus, leg.getString("boarding"));
            journeys.put(i == 0 ? "Onward_journey" : "Return_journey", new JSONObject().put("bus_name", bus.getString("name"))
                    .put("bus_type", s.seats.busType(bus)).put("origin", s.cityName(leg.getString("from"))).put("destination", s.cityName(leg.getString("to")))
                    .put("journey_date", leg.getString("date")).put("boarding_point", stop == null ? "" : stop.getString("name"))
                    .put("pickup_time", stop == null ? leg.getString("boarding_time") : stop.getString("time")));
        }
        return ok("Order review").put("journey_data", journeys);
    }

    JSONObject applyCoupon(JSONObject r) throws JSONException {
        List<JSONObject> legs = new ArrayList<>();
        legs.add(leg(r, "OnbusID", "onDoj", "otravelFrom", "otravelTo", "onwardSeats", "", ""));
        legs.add(leg(r, "retbusID", "retDoj", "travelFrom", "travelTo", "returnSeats", "", ""));
        double price = 0;
        for (JSONObject leg : valid(legs)) price += price(leg);
        String code = str(r, "ccode").toUpperCase();
        if (code.isEmpty()) throw refuse("Please enter a coupon code");
        double off = discount(code, price);
        JSONObject amounts = new JSONObject().put("price", num(price)).put("discount_amount", num(off)).put("discounted_price", num(price - off));
        return ok("Coupon applied").put("cpn_data", new JSONObject().put("msg", "Coupon " + code + " applied: you save Rs " + num(off))
                .put("code", code).put("total_price", num(price)).put("amounts", amounts));
    }

    // checkout: request the booking JSON: onwardBus, journeyDate, travelFrom,
    // travelTo, onwardSeats (seat_no values, comma-separated), onwardBoardingPoint (a boarding
    // point id from getSeatlayout), [return* keys], traveller[], gender[] ("0" male, "1" female),
    // age[], blocked_ids[], CCODE, user_id. The amount is computed here. Response: order_id, amount.
    JSONObject checkout(JSONObject r) throws JSONException {
        JSONObject u = s.user(r);
        if (u == null) throw refuse("Please log in to book");
        List<JSONObject> legs = legs(r);
        List<String> names = list(r, "traveller"), genders = list(r, "gender"), ages = list(r, "age"), mine = list(r, "blocked_ids");
        double price = 0;
        for (JSONObject leg : legs) {
            JSONArray seats = leg.getJSONArray("seats");
            if (seats.length() == 0 || seats.length() != names.size() || names.size() != ages.size()) throw refuse("Please give a passenger for every seat");
            for (int i = 0; i < seats.length(); i++) s.seats.checkFree(leg.getString("bus_id"), leg.getString("date"), seats.getString(i), str(r, "user_id"), mine);
            price += price(leg);
        }
        double off = discount(str(r, "CCODE").toUpperCase(), price);
        JSONArray passengers = new JSONArray();
        for (int i = 0; i < names.size(); i++) {
            String g = i < genders.size() ? genders.get(i) : "0";
            passengers.put(new JSONObject().put("name", names.get(i)).put("gender", g.equals("1") ? "F" : "M").put("age", ages.get(i)));
        }
        JSONArray orders = s.arr("orders"), ids = new JSONArray();
        for (String id : mine) ids.put(id);
        int id = nextId(orders, "id");
        double amount = Math.round((price - off) * 100) / 100.0;
        orders.put(new JSONObject().put("id", id).put("user_id", u.getString("id")).put("legs", new JSONArray(legs)).put("passengers", passengers)
                .put("coupon", str(r, "CCODE").toUpperCase()).put("price", price).put("discount", off).put("amount", amount)
                .put("billing_email", str(r, "billing_email")).put("billing_tel", str(r, "billing_tel")).put("blocked_ids", ids)
                .put("payment_status", "Pending").put("created", now()));
        return ok("Order created").put("order_id", String.valueOf(id)).put("amount", amount);
    }

    /** Marks the held seats ids[] as sold to the user's latest pending order. */
    JSONObject updateSeatblock(JSONObject r) throws JSONException {
        JSONObject order = null;
        JSONArray orders = s.arr("orders"), times = new JSONArray();
        for (int i = orders.length() - 1; i >= 0 && order == null; i--) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getString("user_id").equals(str(r, "user_id")) && o.optString("payment_status").equals("Pending")) order = o;
        }
        if (order == null) throw refuse("No order waiting for payment");
        for (String id : list(r, "ids")) {
            JSONObject block = s.find("blocks", "id", id);
            if (block == null || !s.seats.live(block)) throw refuse("Your seat hold has expired, please choose the seats again");
            block.put("order_id", order.getInt("id"));
            times.put(new JSONObject().put("created", now()));
        }
        return ok("Seats reserved for order " + order.getInt("id")).put("datetimes", times);
    }

    JSONObject getRSAKey(JSONObject r) throws JSONException {
        if (s.find("orders", "id", str(r, "order_id")) == null) throw refuse("Order not found");
        return ok("Key issued").put("ccAvenueRsa", Base64.getEncoder().encodeToString(s.keys.getPublic().getEncoded()));
    }

    /** The page the gateway redirects to: the payment is never completed here. */
    String getAvenueres(JSONObject r) {
        String order = str(r, "orderNo").isEmpty() ? str(r, "order_id") : str(r, "orderNo");
        return "<html><head><title>Payment status</title></head><body><h2>Payment Failure</h2><p>Order "
                + Seats.esc(order) + ": the payment was not completed.</p></body></html>";
    }

    // orderDetails: request order_id. An order is paid only when its record in data() carries
    // "payment_status":"Success" (set there by a test; nothing in this server sets it). Then its
    // tickets are issued (PNR per leg) and the answer is order_status "Success" with the PNR and bank
    // reference; any other order fails ("Failure") and its seats are released.
    JSONObject orderDetails(JSONObject r) throws JSONException {
        JSONObject order = s.find("orders", "id", str(r, "order_id"));
        if (order == null) throw refuse("Order not found");
        int id = order.getInt("id");
        JSONArray blocks = s.arr("blocks");
        for (int i = blocks.length() - 1; i >= 0; i--) if (blocks.getJSONObject(i).optInt("order_id") == id) blocks.remove(i);
        if (!order.optString("payment_status").equals("Success")) {
            order.put("payment_status", "Failure");
            return fail("Payment failed").put("order_status", "Failure").put("amount", num(order.getDouble("amount")))
                    .put("payment_mode", "").put("bank_ref_number", "").put("pnr_number", "");
        }
        if (!order.has("tracking_id")) order.put("tracking_id", String.valueOf(310000000000L + id)).put("bank_ref_no", "BR" + id);
        if (!order.has("payment_mode")) order.put("payment_mode", "Net Banking");
        JSONObject first = s.find("bookings", "order_id", String.valueOf(id));
        if (first == null && order.has("legs")) first = issue(order);
        return ok("Payment successful").put("order_status", "Success").put("amount", num(order.getDouble("amount")))
                .put("payment_mode", order.getString("payment_mode")).put("bank_ref_number", order.getString("bank_ref_no"))
                .put("pnr_number", first == null ? "" : String.valueOf(first.getInt("pnr")));
    }

    /** Issues the tickets of a paid order: one booking (PNR) per leg; returns the first. */
    private JSONObject issue(JSONObject order) throws JSONException {
        JSONArray legs = order.getJSONArray("legs"), passengers = order.getJSONArray("passengers"), bookings = s.arr("bookings");
        JSONObject first = null;
        for (int l = 0; l < legs.length(); l++) {
            JSONObject leg = legs.getJSONObject(l), bus = s.seats.bus(leg.getString("bus_id"));
            int pnr;
            do pnr = 40000000 + RANDOM.nextInt(50000000); while (s.find("bookings", "pnr", String.valueOf(pnr)) != null);
            JSONArray tickets = new JSONArray(), seats = leg.getJSONArray("seats");
            int next = 1;
            for (int i = 0; i < bookings.length(); i++) next = Math.max(next, nextId(bookings.getJSONObject(i).getJSONArray("tickets"), "id"));
            for (int i = 0; i < seats.length(); i++) {
                JSONObject p = passengers.getJSONObject(i);
                double fare = s.seats.seat(bus, seats.getString(i)).getDouble("fare");
                tickets.put(new JSONObject().put("id", next + i).put("seat_no", seats.getString(i)).put("name", p.getString("name"))
                        .put("age", p.getString("age")).put("gender", p.getString("gender")).put("fare", fare)
                        .put("net_price", s.seats.amount(fare)).put("status", "Booked"));
            }
            JSONObject b = new JSONObject().put("pnr", pnr).put("order_id", order.getInt("id")).put("user_id", order.getString("user_id"))
                    .put("bus_id", leg.getString("bus_id")).put("date", leg.getString("date")).put("from", leg.getString("from"))
                    .put("to", leg.getString("to")).put("boarding", leg.getString("boarding")).put("booked_date", LocalDate.now().format(DMY))
                    .put("rated", false).put("tickets", tickets);
            bookings.put(b);
            if (first == null) first = b;
        }
        return first;
    }

    /** Legacy payment page after a social login mid-booking: raw HTML. */
    String userInfo(JSONObject r) throws JSONException {
        JSONObject u = s.user(r), bus = s.find("buses", "id", str(r, "busDetails"));
        if (u == null || bus == null) return "<html><body><p>Your session has expired, please search again.</p></body></html>";
        JSONObject stop = Seats.stop(bus, str(r, "boardingPoints"));
        return "<html><head><title>Payment</title></head><body><h3>" + Seats.esc(u.optString("name")) + "</h3><table>"
                + "<tr><td>Bus</td><td>" + Seats.esc(bus.getString("name")) + "</td></tr>"
                + "<tr><td>Date</td><td>" + Seats.esc(str(r, "doj")) + "</td></tr>"
                + "<tr><td>Boarding</td><td>" + Seats.esc(stop == null ? "" : stop.getString("name") + " " + stop.getString("time")) + "</td></tr>"
                + "<tr><td>Seats</td><td>" + Seats.esc(str(r, "selected_seats")) + "</td></tr>"
                + "<tr><td>Total fare</td><td>Rs " + Seats.esc(str(r, "totalfare")) + "</td></tr></table></body></html>";
    }
}
