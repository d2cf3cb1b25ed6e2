/*
 * Holds one tracked UI event and turns it into a JSON string. serialize wraps getJsonObject, and a
 * non-null Parent is embedded through its own serialize output.
 */
package com.sysabex.sdk.actions;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTrackInfo
{
    protected String Action;
    protected String Id;
    protected String Text;
    protected String Orientation;
    protected String Element;
    protected EventTrackParent Parent;

    /**
     * Action and element are put without a check, but org.json drops a key whose value is null.
     * Id, text and orientation are also left out when they are empty.
     */
    protected JSONObject getJsonObject() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("action", Action);

        if (!TextUtils.isEmpty(Id))
        {
            json.put("id", Id);
        }

        if (!TextUtils.isEmpty(Text))
        {
            json.put("text", Text);
        }

        if (!TextUtils.isEmpty(Orientation))
        {
            json.put("orientation", Orientation);
        }

        json.put("element", Element);

        if (Parent != null)
        {
            // Parent goes in as its serialized string, so it appears as a quoted JSON string
            // rather than a nested object.
            json.put("parent", Parent.serialize());
        }
        return json;
    }

    protected String serialize()
    {
        String string = "";
        try
        {
            JSONObject json = getJsonObject();
            string = json.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return string;
    }
}
