/*
 * JSON data holder with a single url field, filled from the upload answer.
 */
package com.rentarex;

/**
 * An uploaded file, as the upload endpoint answers it: the address it is served from.
 */
public class ImageBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
