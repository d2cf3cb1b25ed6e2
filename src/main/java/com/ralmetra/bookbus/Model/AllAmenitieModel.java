/*
 * Pairs an int amenity id with its name; the constructor sets both, and the class offers only
 * getters.
 */
package com.ralmetra.bookbus.Model;

public class AllAmenitieModel {

    int amenities_id;
    String amenities_name;

    public AllAmenitieModel(int amenities_id,String amenities_name) {
        this.amenities_id=amenities_id;
        this.amenities_name=amenities_name;
    }

    public int getAmenities_id() {
        return amenities_id;
    }

    public String  getAmenities_name() {
        return amenities_name;
    }
}
