// Stand-in for the BookBus backend: contact form and support cases. Part of the stub server in
// BackendServer.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static backend.BackendServer.*;

class Support {
    private final BackendServer s;

    Support(BackendServer s) {
        this.s = s;
        s.apis.put("contactUs", (r, b) -> contactUs(r));
        s.apis.put("getCase", (r, b) -> ok("Support topics").put("results", s.arr("support_issues")));
        s.apis.put("writeUs", (r, b) -> writeUs(r));
    }

    private JSONObject store(String key, JSONObject r, String... fields) throws JSONException {
        JSONArray a = s.arr(key);
        JSONObject o = new JSONObject().put("id", nextId(a, "id")).put("created", now());
        for (String f : fields) o.put(f, str(r, f));
        a.put(o);
        return o;
    }

    JSONObject contactUs(JSONObject r) throws JSONException {
        if (str(r, "name").isEmpty() || str(r, "email").isEmpty() || str(r, "description").isEmpty()) throw refuse("Please fill in your name, email and message");
        JSONObject o = store("contact_messages", r, "user_id", "name", "email", "subject", "website", "description");
        return ok("Thank you for contacting us, we will reply soon (reference " + o.getInt("id") + ")");
    }

    /** A case for the issue at position issue_id (1-based) in getCase, in one of its categories. */
    JSONObject writeUs(JSONObject r) throws JSONException {
        JSONArray issues = s.arr("support_issues");
        int pos = Integer.parseInt("0" + str(r, "issue_id").replaceAll("\\D", ""));
        if (pos < 1 || pos > issues.length()) throw refuse("Please choose an issue");
        JSONObject issue = issues.getJSONObject(pos - 1);
        boolean inIssue = false;
        JSONArray cats = issue.getJSONArray("cats");
        for (int i = 0; i < cats.length(); i++) inIssue |= cats.getJSONObject(i).getString("id").equals(str(r, "issue_category_id"));
        if (!inIssue) throw refuse("Please choose a category of " + issue.getString("val"));
        if (issue.optBoolean("pnr_required") && s.find("bookings", "pnr", str(r, "pnr_number")) == null) throw refuse("Please enter a valid PNR number");
        if (str(r, "name").isEmpty() || str(r, "email").isEmpty() || str(r, "description").isEmpty()) throw refuse("Please fill in your name, email and message");
        JSONObject o = store("support_requests", r, "user_id", "name", "email", "phone", "pnr_number", "issue_category_id", "description");
        o.put("issue", issue.getString("val"));
        return ok("Your case " + o.getInt("id") + " has been registered, we will get back to you soon");
    }
}
