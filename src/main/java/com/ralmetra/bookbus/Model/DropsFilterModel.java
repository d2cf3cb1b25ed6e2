package com.ralmetra.bookbus.Model;

public class DropsFilterModel {


    String dropupPoints;
    boolean isChecked;

    /**
     * The drop point is written and read only through these pickup-named accessors.
     */
    public void setPickupPoints(String dropupPoints) {
        this.dropupPoints = dropupPoints;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getPickupPoints() {
        return dropupPoints;
    }

    public boolean isChecked() {
        return isChecked;
    }
}
