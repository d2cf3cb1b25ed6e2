/*
 * Mutable pickup-point entry for a filter list: a point name and a checked flag, which are null
 * and false until the setters run.
 */
package com.ralmetra.bookbus.Model;

public class PickupFilterModel {

    String pickupPoints;
    boolean isChecked;

    public void setPickupPoints(String pickupPoints) {
        this.pickupPoints = pickupPoints;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getPickupPoints() {
        return pickupPoints;
    }

    public boolean isChecked() {
        return isChecked;
    }
}
