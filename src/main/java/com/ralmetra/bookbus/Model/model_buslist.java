/*
 * Holds one public Name string that code can read or write directly or through the accessors; it
 * is null until set.
 */
package com.ralmetra.bookbus.Model;

public class model_buslist {

    public String Name;

    public model_buslist() {

    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
