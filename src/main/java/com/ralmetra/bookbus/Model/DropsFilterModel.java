package com.ralmetra.bookbus.Model;

public class DropsFilterModel {


    String dropPoints;
    boolean isChecked;

    public void setDropPoints(String dropPoints) {
        this.dropPoints = dropPoints;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getDropPoints() {
        return dropPoints;
    }

    public boolean isChecked() {
        return isChecked;
    }
}
