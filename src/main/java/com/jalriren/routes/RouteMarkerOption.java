/*
 * Plain mutable holder for a map marker's title, snippet, info visibility and icon type,
 * defaulting to ROUTE_POINT.
 */
package com.jalriren.routes;

public class RouteMarkerOption {
    public enum ICON_TYPE {
        ROUTE_POINT,
        REPAIR_FACILITY,
        GAS_STATION,
    }

    public String   title;
    public String   snippet;
    public boolean  showInfo;
    public ICON_TYPE iconType = ICON_TYPE.ROUTE_POINT;
}
