/*
 * Declares string preference storage by key, optionally under a group key, plus checks on whether
 * the user is registered and online.
 */
package com.jalriren.controls.intf;

public interface PreferenceIntf {
    public void savePrefString(String key, String val);

    public void savePrefString(String key, String val, String groupKey);

    public String getPrefString(String key);

    public String getPrefString(String key, String groupKey);

    public boolean isRegUser();

    boolean isRegUserOnline();
}
