// Stand-in for the BookBus backend: trips, tickets, cancellation with refund, and ratings. Part of
// the stub server in BackendServer.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.*;

class Tickets {
    private final BackendServer s;

    Tickets(BackendServer s) {
        this.s = s;
        s.apis.put("tripHistory", (r, b) -> tripHistory(r));
        s.apis.put("ticketDetails", this::ticketDetails);
        s.apis.put("ticketStatus", (r, b) -> ticketStatus(r));
        s.apis.put("getTicketdetails", (r, b) -> getTicketdetails(r));
        s.apis.put("cancelTicketdetails", (r, b) -> cancelTicketdetails(r));
        s.apis.put("refund", (r, b) -> refund(r));
        s.apis.put("rating", (r, b) -> rating(r));
    }

    private JSONObject booking(String pnr) throws JSONException {
        JSONObject b = s.find("bookings", "pnr", pnr);
        if (b == null) throw refuse("No ticket with this PNR number");
        return b;
    }

    private static List<JSONObject> tickets(JSONObject b, boolean cancelled) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray t = b.getJSONArray("tickets");
        for (int i = 0; i < t.length(); i++) if (t.getJSONObject(i).optString("status").equals("Cancelled") == cancelled) out.add(t.getJSONObject(i));
        return out;
    }

    private JSONObject boarding(JSONObject b, JSONObject bus) throws JSONException {
        JSONObject st = Seats.stop(bus, b.optString("boarding"));
        return st != null ? st : Seats.stopsIn(bus, b.getString("from")).get(0);
    }

    private JSONObject order(JSONObject b) throws JSONException {
        JSONObject o = s.find("orders", "id", b.optString("order_id"));
        return o != null ? o : new JSONObject();
    }

    private static String slashes(String dmy) {
        return dmy.replace('-', '/');
    }

    private JSONObject trip(JSONObject b, List<JSONObject> tickets, int status) throws JSONException {
        JSONObject bus = s.seats.bus(b.getString("bus_id")), board = boarding(b, bus);
        double fare = 0, net = 0;
        StringBuilder seats = new StringBuilder();
        for (JSONObject t : tickets) {
            fare += t.getDouble("fare");
            net += t.getDouble("net_price");
            seats.append(seats.length() > 0 ? ", " : "").append(t.getString("seat_no"));
        }
        long rated = 0;
        JSONObject review = s.find("reviews", "pnr_number", String.valueOf(b.getInt("pnr")));
        if (b.optBoolean("rated") && review != null) rated = Math.max(1, Math.round(Seats.average(review)));
        return new JSONObject().put("ticket_id", tickets.get(0).getInt("id")).put("ticket_status", status).put("payment_status", 1)
                .put("ticket_price", (int) fare).put("net_price", (int) Math.round(net))
                .put("service_charge_percent", (int) s.seats.percent("service_charge_percent")).put("sales_tax_percent", (int) s.seats.percent("tax_percent"))
                .put("journey_date", slashes(b.getString("date"))).put("booked_date", slashes(b.optString("booked_date", b.getString("date"))))
                .put("is_rated", rated).put("busid", Integer.parseInt(bus.getString("id"))).put("pnr_number", b.getInt("pnr"))
                .put("busname", bus.getString("name")).put("departure_time", board.getString("time"))
                .put("arrival_time", Seats.stopsIn(bus, b.getString("to")).get(0).getString("time")).put("stop_points", board.getString("name"))
                .put("time", board.getString("time")).put("travel_from", s.cityName(b.getString("from"))).put("travel_to", s.cityName(b.getString("to")))
                .put("seats", seats.toString());
    }

    JSONObject tripHistory(JSONObject r) throws JSONException {
        JSONObject u = s.find("users", "auth_token", str(r, "auth_token"));
        if (u == null) throw refuse("Please log in again");
        JSONArray past = new JSONArray(), upcoming = new JSONArray(), cancelled = new JSONArray(), all = s.arr("bookings");
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = all.getJSONObject(i);
            if (!b.getString("user_id").equals(u.getString("id"))) continue;
            List<JSONObject> live = tickets(b, false), gone = tickets(b, true);
            if (!live.isEmpty()) (date(b.getString("date")).isBefore(LocalDate.now()) ? past : upcoming).put(trip(b, live, 1));
            if (!gone.isEmpty()) cancelled.put(trip(b, gone, 0));
        }
        return ok("Your trips").put("results", new JSONObject().put("Past", past).put("Upcoming", upcoming).put("Cancelled", cancelled));
    }

    JSONObject ticketDetails(JSONObject r, String base) throws JSONException {
        JSONObject b = booking(str(r, "pnr_number")), bus = s.seats.bus(b.getString("bus_id")), board = boarding(b, bus), order = order(b);
        JSONObject op = s.find("operators", "id", bus.getString("operator_id"));
        JSONArray info = new JSONArray();
        for (JSONObject t : tickets(b, false)) {
            info.put(new JSONObject().put("passenger_name", t.getString("name")).put("seat_no", t.getString("seat_no"))
                    .put("journey_date", date(b.getString("date")) + " " + board.getString("time") + ":00").put("passenger_age", t.optString("age"))
                    .put("passenger_gender", t.optString("gender").equals("M") ? "0" : "1").put("ticket_price", num(t.getDouble("fare")))
                    .put("is_insured", "0").put("bus_logo", url(base, op.optString("logo")))
                    .put("BusDetails", new JSONObject().put("bus_name", bus.getString("name")).put("sleeper_available", bus.getString("bus_type_id").equals("1") ? "1" : "0"))
                    .put("SeatArchitectures", new JSONObject().put("seat_type", s.seats.plan(bus).getString("seat_type")))
                    .put("TransactionDetails", new JSONObject().put("payment_mode", order.optString("payment_mode")).put("card_name", order.optString("card_name"))
                            .put("amount", num(order.optDouble("amount", 0))).put("order_status", order.optString("payment_status")))
                    .put("BoardingRoutes", new JSONObject().put("stop_points", board.getString("name")).put("time", board.getString("time")))
                    .put("Cities", new JSONObject().put("name", s.cityName(b.getString("from")))).put("Citie", new JSONObject().put("name", s.cityName(b.getString("to")))));
        }
        if (info.length() == 0) throw refuse("This ticket has been cancelled");
        return ok("Ticket details").put("ticket_info", info);
    }

    /** Sends the ticket by SMS or e-mail (print: a printable copy by e-mail); logged and kept in messages. */
    JSONObject ticketStatus(JSONObject r) throws JSONException {
        JSONObject b = booking(str(r, "pnr_number")), bus = s.seats.bus(b.getString("bus_id"));
        JSONObject u = s.find("users", "id", b.getString("user_id"));
        String action = str(r, "action_type"), to;
        if (action.equals("sms")) to = str(r, "alt_mobile_number").isEmpty() ? u.optString("mobile") : str(r, "alt_mobile_number");
        else if (action.equals("email") || action.equals("print")) to = u.optString("email");
        else throw refuse("Unknown action");
        StringBuilder seats = new StringBuilder();
        for (JSONObject t : tickets(b, false)) seats.append(seats.length() > 0 ? "," : "").append(t.getString("seat_no"));
        String text = "PNR " + b.getInt("pnr") + ": " + bus.getString("name") + ", " + s.cityName(b.getString("from")) + " to "
                + s.cityName(b.getString("to")) + " on " + b.getString("date") + " at " + boarding(b, bus).getString("time")
                + " from " + boarding(b, bus).getString("name") + ", seats " + seats;
        s.arr("messages").put(new JSONObject().put("via", action).put("to", to).put("text", text).put("sent", now()));
        System.out.println(action.toUpperCase() + " to " + to + ": " + text);
        return ok(action.equals("sms") ? "Ticket sent by SMS to " + to : "Ticket e-mailed to " + to);
    }

    JSONObject getTicketdetails(JSONObject r) throws JSONException {
        JSONObject b = booking(str(r, "pnr_number")), u = s.find("users", "id", b.getString("user_id"));
        if (u == null || !u.optString("email").equalsIgnoreCase(str(r, "email_id"))) throw refuse("PNR number and email do not match");
        JSONArray out = new JSONArray();
        for (JSONObject t : tickets(b, false)) {
            out.put(new JSONObject().put("pnr_number", String.valueOf(b.getInt("pnr"))).put("passenger_name", t.getString("name"))
                    .put("id", String.valueOf(t.getInt("id"))).put("passenger_gender", t.optString("gender").equals("M") ? "0" : "1")
                    .put("net_price", t.getDouble("net_price")).put("seat_no", t.getString("seat_no")).put("passenger_age", t.optString("age"))
                    .put("order_id", b.optString("order_id")).put("insurance_status", "0").put("insurance_price", "0"));
        }
        if (out.length() == 0) throw refuse("All tickets of this PNR are cancelled");
        return ok("Ticket details").put("ticketDetails", out);
    }

    /** The booking and live tickets ids[] name, with the cancellation charge (percent) due now. */
    private Object[] quote(List<String> ids) throws JSONException {
        JSONObject booking = null;
        List<JSONObject> chosen = new ArrayList<>();
        JSONArray all = s.arr("bookings");
        for (int i = 0; i < all.length(); i++) {
            for (JSONObject t : tickets(all.getJSONObject(i), false)) {
                if (!ids.contains(String.valueOf(t.getInt("id")))) continue;
                if (booking != null && booking != all.getJSONObject(i)) throw refuse("Please cancel tickets of one PNR at a time");
                booking = all.getJSONObject(i);
                chosen.add(t);
            }
        }
        if (booking == null || chosen.size() != ids.size()) throw refuse("No such ticket to cancel");
        JSONObject bus = s.seats.bus(booking.getString("bus_id"));
        LocalDateTime departs = date(booking.getString("date")).atTime(LocalTime.parse(boarding(booking, bus).getString("time")));
        long hours = Duration.between(LocalDateTime.now(), departs).toHours();
        if (LocalDateTime.now().isAfter(departs)) throw refuse("This journey has already started");
        JSONArray rules = s.arr("cancellation_rules");
        double percent = 100, best = -1;
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            if (hours >= rule.getDouble("hours_before") && rule.getDouble("hours_before") > best) {
                best = rule.getDouble("hours_before");
                percent = rule.getDouble("charge_percent");
            }
        }
        return new Object[]{booking, chosen, percent};
    }

    JSONObject cancelTicketdetails(JSONObject r) throws JSONException {
        Object[] q = quote(list(r, "t_id"));
        JSONObject order = order((JSONObject) q[0]);
        JSONArray rows = new JSONArray();
        for (int i = 0; i < ((List<?>) q[1]).size(); i++) {
            rows.put(new JSONObject().put("TransactionDetails", new JSONObject().put("tracking_id", order.optString("tracking_id"))
                    .put("bank_ref_no", order.optString("bank_ref_no"))));
        }
        return ok("Cancellation charge " + num((Double) q[2]) + "%").put("cancel_charge", num((Double) q[2])).put("ticketDetails", rows);
    }

    /** Cancels tickets tids[]: each refunds its price less the charge the cancellation rules give. */
    @SuppressWarnings("unchecked")
    JSONObject refund(JSONObject r) throws JSONException {
        Object[] q = quote(list(r, "tids"));
        double percent = (Double) q[2], refund = 0;
        for (JSONObject t : (List<JSONObject>) q[1]) {
            double charge = t.getDouble("net_price") * percent / 100;
            t.put("status", "Cancelled").put("cancel_charge", charge).put("refund_amount", t.getDouble("net_price") - charge).put("cancelled", now());
            refund += t.getDouble("net_price") - charge;
        }
        return ok("Ticket cancelled. Rs " + num(refund) + " will be refunded to your account.").put("refund_amount", num(refund));
    }

    JSONObject rating(JSONObject r) throws JSONException {
        JSONObject u = s.find("users", "auth_token", str(r, "auth_token"));
        if (u == null) throw refuse("Please log in again");
        JSONObject b = booking(str(r, "pnr_number"));
        if (!b.getString("user_id").equals(u.getString("id"))) throw refuse("This trip is not yours");
        if (!date(b.getString("date")).isBefore(LocalDate.now())) throw refuse("You can rate a trip after the journey");
        if (b.optBoolean("rated")) throw refuse("You have already rated this trip");
        double q = Double.parseDouble("0" + str(r, "quality")), p = Double.parseDouble("0" + str(r, "punctuality")), h = Double.parseDouble("0" + str(r, "behaviour"));
        if (Math.min(q, Math.min(p, h)) < 1 || Math.max(q, Math.max(p, h)) > 5) throw refuse("Please rate quality, punctuality and behaviour from 1 to 5");
        String comment;
        try {
            comment = URLDecoder.decode(str(r, "comment"), "UTF-8");
        } catch (Exception e) {
            comment = str(r, "comment");
        }
        JSONArray reviews = s.arr("reviews");
        reviews.put(new JSONObject().put("id", nextId(reviews, "id")).put("bus_id", b.getString("bus_id")).put("pnr_number", b.getInt("pnr"))
                .put("user_id", u.getString("id")).put("user_name", str(r, "user_name").isEmpty() ? u.optString("name") : str(r, "user_name"))
                .put("date", b.getString("date")).put("comment", comment).put("quality", q).put("punctuality", p).put("behaviour", h));
        b.put("rated", true);
        return ok("Thank you for rating your trip");
    }
}
