/*
 * Holds an image URL and an int logo marker, both fixed at construction.
 */
package com.ralmetra.bookbus.Model;

public class BusImageModel {

    String image_url;
    int isLogo;

    public BusImageModel(String image_url, int isLogo) {
        this.image_url = image_url;
        this.isLogo = isLogo;
    }

    public String getImage_url() {
        return image_url;
    }

    /**
     * Returns the raw int, not a boolean, so callers must compare the number themselves.
     */
    public int  isLogo() {
        return isLogo;
    }
}
