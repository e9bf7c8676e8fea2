/*
 * Stand-in for the old community Postmark client (com.postmark.java), which no registry serves:
 * one mail header (name, value).
 */
package com.postmark.java;

public class NameValuePair {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
