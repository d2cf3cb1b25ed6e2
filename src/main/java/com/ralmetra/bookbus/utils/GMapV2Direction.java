/*
 * getDownloads route XML from a path on ApiConfigs.SERVER and parses it into a DOM, returning null
 * on any failure. getDirection then walks its step elements into one ordered list of LatLng. A
 * null document gives an empty list, so the two calls chain without a separate check. Each step's
 * encoded points are decoded by decodePoly straight into that shared list.
 */
package com.ralmetra.bookbus.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches a route as Directions XML and turns its steps into points for a polyline.
 */
public class GMapV2Direction {

    /**
     * Blocking. Returns null when the request or the parse fails.
     */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        // Coordinates use Java's default double text, e.g. origin=12.97,77.59.
        String url = ApiConfigs.SERVER + "maps/api/directions/xml?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&units=metric&mode=" + mode;
        try (Response response = AppConstants.okHttpClientBuilder().newCall(new Request.Builder().url(url).build()).execute()) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(response.body().byteStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each step gives its start, its decoded polyline and its end. Empty for a null document.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        if (doc == null) {
            return points;
        }
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            // Start, decoded path, then end, so one step's end sits next to the following step's
            // start in the list.
            points.add(getLocation(step, "start_location"));
            decodePoly(getText(step, "points"), points);
            points.add(getLocation(step, "end_location"));
        }
        return points;
    }

    private LatLng getLocation(Element step, String tag) {
        Element location = (Element) step.getElementsByTagName(tag).item(0);
        return new LatLng(Double.parseDouble(getText(location, "lat")), Double.parseDouble(getText(location, "lng")));
    }

    private String getText(Element parent, String tag) {
        // Takes the first match at any depth; a missing tag makes item(0) null and the call
        // throws.
        return parent.getElementsByTagName(tag).item(0).getTextContent();
    }

    // Encoded polyline: per point, the lat and lng deltas in 1e-5 degrees.
    private void decodePoly(String encoded, ArrayList<LatLng> points) {
        int index = 0;
        int[] coords = new int[2];
        while (index < encoded.length()) {
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    // Each character carries 5 bits once 63 is subtracted, and bit 0x20 means
                    // another chunk follows. Example: 'A' gives 2, so the value is 2 and the loop
                    // stops.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit carries the sign: 2 becomes +1 and 1 (from '@') becomes -1. The
                // deltas accumulate into the running lat (k=0) or lng (k=1).
                coords[k] += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            // Example: "A?" from zero gives deltas +1 and 0, so the point is 0.00001, 0.0.
            points.add(new LatLng(coords[0] / 1E5, coords[1] / 1E5));
        }
    }
}
