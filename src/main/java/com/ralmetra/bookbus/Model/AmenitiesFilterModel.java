/*
 * Mutable amenity entry for a filter list, holding a name, a string id and a checked flag that
 * setters can toggle.
 */
package com.ralmetra.bookbus.Model;

public class AmenitiesFilterModel {

    String amenities_name;
    /**
     * The id is a String here, while AllAmenitieModel stores it as an int, so moving values
     * between the two needs conversion.
     */
    String amenities_id;
    boolean isChecked;

    /**
     * Fields start as null, null and false until the setters run.
     */
    public AmenitiesFilterModel() {
    }

    public String getAmenities_name() {
        return amenities_name;
    }

    public void setAmenities_name(String amenities_name) {
        this.amenities_name = amenities_name;
    }

    public void setAmenities_id(String amenities_id) {
        this.amenities_id = amenities_id;
    }

    public String getAmenities_id() {
        return amenities_id;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }
}
