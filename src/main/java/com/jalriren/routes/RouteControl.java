/*
 * Keeps a set of routes keyed by their hash key, decides which one is the latest, and draws
 * routes, markers and the nearest repair shop through a MapDrawable. Routes arrive as a Map entry,
 * a JSON string or a ContainerRetrievable and are turned into RouteContainer objects. New keys are
 * stored both in a map and in a sorted key list, and these two must stay in step. Drawing goes
 * through drawOneRoute, which does nothing until setMapDrawable has supplied a drawer. Two address
 * books, one per ADDR_BOOK_TYPE, are created lazily, filled from JSON, searched for repair shops
 * while drawing, and exposed as name lists.
 */
package com.jalriren.routes;

import android.util.Log;

import com.jalriren.local.Terms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RouteControl {
    static final String TAG = RouteControl.class.getName();
    MapDrawable mapDrawable;
    /**
     * Routes by hash key. Every key here also appears in mRouteKeyList, because addRouteContainer
     * and rmRouteContainer update both collections together.
     */
    private HashMap<String, RouteContainer> mRouteContainerMap = new HashMap<>();
    /**
     * Kept in ascending string order so that its last element names the latest route. It is
     * re-sorted after every insert.
     */
    private ArrayList<String> mRouteKeyList = new ArrayList<>();
    /**
     * Sized to the number of ADDR_BOOK_TYPE values on first use and indexed by ordinal.
     * getAddrBook fills each slot on demand.
     */
    RouteAddressBook [] addressBooks = null;
    /**
     * Cached name lists, one per book type, indexed by ordinal. getAddressList clears and refills
     * the same list object, so a list a caller got earlier changes too.
     */
    ArrayList<String> [] addrNameLists = null;

    /**
     * Declaration order decides which book drawRoute searches first for a repair shop.
     */
    public enum ADDR_BOOK_TYPE {
        AB_FLEET_SERVICE,
        AB_FLEET_ADDRESS,
    }

    public void setMapDrawable(MapDrawable mapDrawable) {
        this.mapDrawable = mapDrawable;
    }

    /**
     * Picks the greatest key in string order, which is not necessarily the route added most
     * recently. The key list must hold at least one key; getNewRoute ensures this by checking the
     * map first.
     */
    private RouteContainer getLatestRoute() {
        String route_key = mRouteKeyList.get(mRouteKeyList.size() - 1);
        RouteContainer latestRoute = mRouteContainerMap.get(route_key);
        return latestRoute;
    }

    /**
     * Returns an empty string when no route is stored. Otherwise it returns a dispatch line built
     * from the latest route's date text and its duration/distance text.
     */
    public String getNewRoute() {
        String new_route = "";
        if (!mRouteContainerMap.isEmpty()) {
            RouteContainer latestRoute = getLatestRoute();
            new_route = "Route dispatch " + latestRoute.getRouteDateStr() + " " + latestRoute.getDurationDistanceStr();
        }
        return new_route;
    }

    /**
     * Returns null when the JSON cannot be parsed; the exception is only printed.
     */
    public RouteContainer newRouteContainerFromRouteJSON(String routeJSON) {
        RouteContainer routeContainer = null;
        try {
            routeContainer = new RouteContainer(routeJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routeContainer;
    }

    /**
     * Only called from isRouteChanged, and only for keys not yet in the map, so the key list never
     * gets the same key twice.
     */
    private void addRouteContainer(RouteContainer routeContainer) {
        String route_key = routeContainer.getRouteHashKey();
        mRouteContainerMap.put(route_key, routeContainer);
        mRouteKeyList.add(route_key);
        Collections.sort(mRouteKeyList); // getLatestRoute takes the last key in sorted order
    }

    private void rmRouteContainer(RouteContainer routeContainer) {
        // get key from route container
        String route_key = routeContainer.getRouteHashKey();
        mRouteContainerMap.remove(route_key);
        mRouteKeyList.remove(route_key);
    }

    /**
     * Stores the route and returns true when its key is new. A route whose key is already present
     * is neither stored nor replaced, and the result is false.
     */
    private boolean isRouteChanged(RouteContainer route_container) {
        boolean b;

        String route_key = route_container.getRouteHashKey();
        if (mRouteContainerMap.isEmpty()) {
            addRouteContainer(route_container);
            b = true;
        }
        else {
            RouteContainer old_route = mRouteContainerMap.get(route_key);
            if (old_route == null) {
                addRouteContainer(route_container);
                b = true;
            }
            else
                b = false;
        }

        return b;
    }

    // null if not available
    private RouteContainer getRouteContainer(ContainerRetrievable route_container) {
        // Prefers the route object from getRoute. Only when that is null does it parse
        // getRouteJsonStr, and a parse error leaves the result null.
        RouteContainer routeContainer = null;

        if (route_container != null) {
            Object containedRoute = route_container.getRoute();
            if (containedRoute != null) {
                Log.v(TAG, "Get external route container " + containedRoute);
                routeContainer = new RouteContainer(containedRoute);
            }
            else {
                String route_str = route_container.getRouteJsonStr();
                if (route_str != null) {
                    // create a new one
                    try {
                        routeContainer = new RouteContainer(route_str);
                    } catch (JSONException e) {
                    }
                }
            }
        }

        return routeContainer;
    }

    /**
     * Always draws with option 0 and silently skips when no MapDrawable has been set.
     */
    private void drawOneRoute(RouteContainer routeContainer) {
        if (mapDrawable != null) {
            drawRoute(routeContainer, 0);
        }
    }

    /**
     * Places a marker with a no-route note at the current location and zooms the camera around it.
     */
    public void handleNoRoute() {
        RouteMarkerOption markOption = new RouteMarkerOption();
        RouteLocation currentLoc = mapDrawable.getCurrentLoc();
        markOption.snippet = Terms.TERMS.SORRY_NO_ROUTE.getStr();
        markOption.showInfo = true;
        // When the location is missing or out of range, a fixed fallback coordinate is used and
        // the title says the location is invalid. A non-null invalid object returned by
        // getCurrentLoc is itself changed in place.
        if (currentLoc == null || currentLoc.isInvalid()) {
            markOption.title = Terms.TERMS.INVALID_CURRENT_LOCATION.getStr();
            if (currentLoc == null)
                currentLoc = new RouteLocation();
            currentLoc.latitude = 49.2827;
            currentLoc.longitude = -123.1207;
        }
        else
            markOption.title = Terms.TERMS.YOU_ARE_HERE.getStr();;
        mapDrawable.addMarker(currentLoc, markOption);

        // Although the name says meters, 0.1 is added to and subtracted from degrees. For example,
        // latitude 10.0 gives a box from 9.9 to 10.1.
        final double BOX_METER = 0.1;
        RouteLocation startLocation = new RouteLocation(currentLoc.latitude - BOX_METER, currentLoc.longitude - BOX_METER);
        RouteLocation endLocation = new RouteLocation(currentLoc.latitude + BOX_METER, currentLoc.longitude + BOX_METER);
        mapDrawable.centerCamera(startLocation, endLocation);
    }

    public ArrayList<RouteLocation> getRouteLocations(RouteContainer routeContainer) {
        return routeContainer.getRouteLocations();
    }

    /**
     * Does nothing until the map reports ready. A null route falls back to handleNoRoute.
     */
    public void drawRoute(RouteContainer routeContainer, int option) {
        if (mapDrawable.mapReady()) {
            if (routeContainer != null) {
                RouteLocation startLocation = routeContainer.getStartLocation();
                RouteLocation endLocation = routeContainer.getEndLocation();
                ArrayList<RouteLocation> routeLocations = routeContainer.getRouteLocations();
                // The points are saved on the drawer before the polyline is drawn from them.
                mapDrawable.saveRouteLocations(routeLocations);
                mapDrawable.drawPolylines(routeLocations, 0);
                // One option object is reused for every marker, so each field is reset before each
                // addMarker. iconType keeps its default ROUTE_POINT until the repair marker sets
                // it.
                RouteMarkerOption markOption = new RouteMarkerOption();
                markOption.title = Terms.TERMS.FROM.getStr();
                markOption.snippet = "";
                markOption.showInfo = false;
                mapDrawable.addMarker(startLocation, markOption);
                markOption.title = Terms.TERMS.TO.getStr();
                markOption.snippet = "";
                markOption.showInfo = false;
                mapDrawable.addMarker(endLocation, markOption);
                // The third marker sits at the route's middle point, shows the duration/distance
                // text and has its info shown.
                markOption.title = " ";
                markOption.snippet = routeContainer.getDurationDistanceStr();
                markOption.showInfo = true;
                mapDrawable.addMarker(routeContainer.getMiddleLocation(), markOption);

                // search nearest repair shop
                for (ADDR_BOOK_TYPE addr_book_type : ADDR_BOOK_TYPE.values()) {
                    // Books are tried in enum order, and the loop stops at the first book that
                    // returns a shop. At most one repair marker is added, searched from the start
                    // location.
                    RouteAddressBook routeAddressBook = getAddrBook(addr_book_type);
                    if (routeAddressBook != null) {
                        RouteAddressBook.Address repairAddr = routeAddressBook.getNearestRepairShop(startLocation);
                        if (repairAddr != null) {
                            RouteLocation nearest_repair_loc = repairAddr.loc;
                            markOption.showInfo = false;
                            markOption.title = Terms.TERMS.REPAIR_SHOP.getStr();
                            markOption.snippet = repairAddr.name + " " + repairAddr.address;
                            markOption.iconType = RouteMarkerOption.ICON_TYPE.REPAIR_FACILITY;
                            mapDrawable.addMarker(nearest_repair_loc, markOption);
                            break;
                        }
                    }
                }

                // The camera is framed by the start and end points after all markers are placed.
                mapDrawable.centerCamera(startLocation, endLocation);
            }
            else {
                handleNoRoute();
            }
        }
    }

    private void renderAll() {
        for (RouteContainer routeContainer : mRouteContainerMap.values()) {
            drawOneRoute(routeContainer);
        }
    }

    /**
     * Reads the "route" entry of the map. A new key triggers renderLatest, which draws the route
     * with the greatest key, not necessarily the one just received. A key already stored draws
     * nothing.
     */
    public void updateRouteContainer(Map container) {
        Object route = container.get("route");
        RouteContainer routeContainer = new RouteContainer(route);
        String route_id = routeContainer.getRouteId();
        String route_date = routeContainer.getRouteDateStr();
        Log.v(TAG + "-- updateRouteContainer:", " get route id " + route_id + " created by " + route_date);
        boolean is_route_changed = isRouteChanged(routeContainer);
        if (is_route_changed) {
            renderLatest();
        }
    }

    /**
     * A null string leaves the book untouched. Otherwise the book for the type is created if
     * needed, updated and then displayed.
     */
    private void updateAddrBook(String json_str, ADDR_BOOK_TYPE addr_book_type) {
        if (json_str != null) {
            RouteAddressBook addr_book = getAddrBook(addr_book_type);
            addr_book.updateAddressBook(json_str);
            addr_book.displayAddressBook();
        }
    }

    private RouteAddressBook [] getAddressBooks() {
        if (addressBooks == null)
            addressBooks = new RouteAddressBook[ADDR_BOOK_TYPE.values().length];

        return addressBooks;
    }

    /**
     * Never returns null, because an empty book is created on the first request for a type.
     */
    private RouteAddressBook getAddrBook(ADDR_BOOK_TYPE addr_book_type) {
        int index = addr_book_type.ordinal();
        RouteAddressBook [] books = getAddressBooks();
        if (books[index] == null) {
            books[index] = new RouteAddressBook();
        }
        return books[index];
    }

    public void updateAddressBook(String json_str) {
        updateAddrBook(json_str, ADDR_BOOK_TYPE.AB_FLEET_SERVICE);
    }

    public void updateFleetAddressBook(String json_str) {
        updateAddrBook(json_str, ADDR_BOOK_TYPE.AB_FLEET_ADDRESS);
    }

    private ArrayList<String> getAddrNameList(ADDR_BOOK_TYPE addr_book_type) {
        if (addrNameLists == null)
            addrNameLists = new ArrayList[ADDR_BOOK_TYPE.values().length];
        int index = addr_book_type.ordinal();
        if (addrNameLists[index] == null)
            addrNameLists[index] = new ArrayList<String>();
        return addrNameLists[index];
    }

    /**
     * Refills the cached list for the type from the book's names, clearing it first so that names
     * from earlier calls do not pile up.
     */
    private ArrayList<String> getAddressList(ADDR_BOOK_TYPE addr_book_type) {
        ArrayList<String> name_list = getAddrNameList(addr_book_type);
        RouteAddressBook addressBook = getAddrBook(addr_book_type);
        if (addressBook != null) {
            name_list.clear();
            addressBook.getNameList(name_list);
        }
        return name_list;
    }

    public ArrayList<String> getAddressList() {
        return getAddressList(ADDR_BOOK_TYPE.AB_FLEET_SERVICE);
    }

    public ArrayList<String> getFleetAddressList() {
        return getAddressList(ADDR_BOOK_TYPE.AB_FLEET_ADDRESS);
    }

    /**
     * Requires at least one stored route, since getLatestRoute reads the last key.
     */
    public void renderLatest() {
        if (mapDrawable != null) {
            RouteContainer routeContainer = getLatestRoute();
            drawOneRoute(routeContainer);
        }
    }

    /**
     * A null result from getRouteContainer is passed on, and drawRoute then shows the no-route
     * marker if the map is ready.
     */
    public void render(ContainerRetrievable route_container) {
        RouteContainer routeContainer = getRouteContainer(route_container);
        drawOneRoute(routeContainer);
    }

    public void renderRouteContainer(RouteContainer route_container) {
        drawOneRoute(route_container);
    }
}
