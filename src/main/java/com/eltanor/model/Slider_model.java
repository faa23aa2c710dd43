/*
 * Plain holder read by SliderAdapter: heading fills the page heading, title the body text, and
 * image_file is the url Glide loads as the page image.
 */
package com.eltanor.model;

/**
 * One welcome banner: heading, text and image url.
 */
public class Slider_model {

    String title;
    String heading;
    String image_file;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getImage_file() {
        return image_file;
    }

    public void setImage_file(String image_file) {
        this.image_file = image_file;
    }
}
