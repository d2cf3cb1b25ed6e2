package com.ralmetra.bookbus.Model;

/**
 * Holds one amenity as an id and a name; the class has no setters.
 */
public class AllAmenitieModel {

    int amenioties_id;
    String amenities_name;

    public AllAmenitieModel(int amenioties_id,String amenities_name) {
        this.amenioties_id=amenioties_id;
        this.amenities_name=amenities_name;
    }

    public int getAmenioties_id() {
        return amenioties_id;
    }

    public String  getAmenities_name() {
        return amenities_name;
    }
}
