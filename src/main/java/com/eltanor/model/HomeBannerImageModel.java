/*
 * Wraps a single banner image path string, which is null until set.
 */
package com.eltanor.model;

public class HomeBannerImageModel {

    String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
