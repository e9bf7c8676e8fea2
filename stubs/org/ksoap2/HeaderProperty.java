/*
 * Stand-in for ksoap2-android (org.ksoap2.HeaderProperty), which no registry serves: one HTTP
 * header, sent with a request or returned from a response (the status line has a null key).
 */
package org.ksoap2;

public class HeaderProperty {
    private String key;
    private String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
