/*
 * Builds on TapActionReader's point record: it adds the scroll's distances and sends the record
 * under the action name scroll.
 */
package com.sysabex.sdk.actions;

import android.graphics.Point;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a scroll: where it began and its distances ("dx", "dy").
 */
public class ScrollActionReader extends TapActionReader
{
    private final float mDistanceX;
    private final float mDistanceY;

    public ScrollActionReader(Point start, String orientation, float distanceX, float distanceY)
    {
        // The start point becomes the record's x and y.
        super(orientation, start);
        mDistanceX = distanceX;
        mDistanceY = distanceY;
    }

    public void performAction()
    {
        performAction("scroll");
    }

    @Override
    protected JSONObject getJsonObject() throws JSONException
    {
        // The parent's fields come first, then dx and dy are added. For example, a scroll starting
        // at (100, 400) with distances 0 and -250 gives x 100, y 400, dx 0.0 and dy -250.0.
        JSONObject json = super.getJsonObject();
        json.put("dx", mDistanceX);
        json.put("dy", mDistanceY);
        return json;
    }
}
