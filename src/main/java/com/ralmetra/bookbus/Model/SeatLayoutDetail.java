/*
 * Holds the grid size of a bus layout: maximum row and column counts for seats and, separately,
 * for sleepers, keyed by a bus detail id. All values are strings set and read through plain
 * accessors.
 */
package com.ralmetra.bookbus.Model;

public class SeatLayoutDetail {
    String bus_detail_id;
    /**
     * The counts are strings that stay null until set, so callers must parse them, and handle the
     * unset case, before sizing anything.
     */
    String  max_row;
    String   max_column;
    String  max_row_sleeper;
    String   max_column_sleeper;

    public String getBus_detail_id() {
        return bus_detail_id;
    }

    public void setBus_detail_id(String bus_detail_id) {
        this.bus_detail_id = bus_detail_id;
    }

    public String getMax_column() {
        return max_column;
    }

    public void setMax_column(String max_column) {
        this.max_column = max_column;
    }

    public String getMax_column_sleeper() {
        return max_column_sleeper;
    }

    public void setMax_column_sleeper(String max_column_sleeper) {
        this.max_column_sleeper = max_column_sleeper;
    }

    public String getMax_row() {
        return max_row;
    }

    public void setMax_row(String max_row) {
        this.max_row = max_row;
    }

    public String getMax_row_sleeper() {
        return max_row_sleeper;
    }

    public void setMax_row_sleeper(String max_row_sleeper) {
        this.max_row_sleeper = max_row_sleeper;
    }
}
