/*
 * Map operations used for showing a route: a readiness check, the current location, camera moves,
 * markers, colored polylines, saving points, and drawing or removing a RouteContainer.
 * RouteLocation is the coordinate type throughout.
 */
package com.jalriren.routes;

import java.util.ArrayList;

public interface MapDrawable {

    public boolean mapReady();

    public RouteLocation getCurrentLoc();

    public void handleNoRoute();

    public void centerCamera(RouteLocation center, RouteLocation dest_pos);

    public void moveCamera(RouteLocation center, float zoom);

    public void removeRoute(RouteContainer new_route);

    public void addMarker(RouteLocation position, RouteMarkerOption marker_option);

    public void drawPolylines(ArrayList<RouteLocation> route_locs, int polyline_color_int);

    public void saveRouteLocations(ArrayList<RouteLocation> route_locations);

    void drawRoute(RouteContainer new_route);
}
