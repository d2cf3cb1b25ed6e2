/*
 * Mutable entry with a category name, an amenity id and value, and a check flag, all unset until
 * the setters run.
 */
package com.ralmetra.bookbus.Model;

public class model_location_travels {

    String Categoryname,amenities_id,amenities_value;
    boolean checkStatus;

    public String getCategoryname() {
        return Categoryname;
    }

    public void setCategoryname(String categoryname) {
        Categoryname = categoryname;
    }

    public String getAmenities_id() {
        return amenities_id;
    }

    public void setAmenities_value(String amenities_value) {
        this.amenities_value = amenities_value;
    }

    public void setAmenities_id(String amenities_id) {
        this.amenities_id = amenities_id;
    }

    public String getAmenities_value() {
        return amenities_value;
    }

    /**
     * The parameter is called isChecked, but the field it writes is checkStatus, which
     * isCheckStatus reads back.
     */
    public void setCheckStatus(boolean isChecked) {
        this.checkStatus = isChecked;
    }

    public boolean isCheckStatus() {
        return checkStatus;
    }
}
