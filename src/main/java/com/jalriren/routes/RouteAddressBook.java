/*
 * Keeps a list of addresses parsed from a JSON string and answers nearest-repair-shop queries.
 * updateAddressBook rebuilds the list only when the string differs, ignoring case, from the
 * previous one. It first reads the string as an array of fleets, each holding an "addresses"
 * array. If that throws JSONException, it reads the string as a flat array of address objects.
 * getNearestRepairShop scans the list for the closest "Repair Facility" entry.
 */
package com.jalriren.routes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RouteAddressBook {
    ArrayList<Address> addresses;
    String jsonAddresses;

    public RouteAddressBook(){
        addresses = new ArrayList<Address>();
    }

     public class Address {
        String address;
        String locationType;
        String city;
        String name;
        String country;
        String phone;
        String email;
        double latitude;
        double longitude;
        public RouteLocation loc;

        /**
         * The radius is inclusive, so a distance exactly equal to it counts.
         */
        boolean isWithinDistance(RouteLocation center, int radius_meter) {
            boolean ret = false;
            if (center.distance(loc) <= radius_meter) {
                ret = true;
            }
            return ret;
        }

        // -1 not nearer, otherwise is the distance
        int nearerDistance(RouteLocation center, int radius_meter) {
            int thisDist = (int) center.distance(loc);
            if (thisDist >= radius_meter) {
                thisDist = -1;
            }
            return thisDist;
        }

        boolean isRepairShop() {
            // The match ignores case. Addresses built by createFromJSONObj always have
            // locationType set, because getString throws on a missing key.
            return locationType.equalsIgnoreCase("Repair Facility");
        }

        boolean isRepairShopWithinDistance(RouteLocation center,
                                           int radius_meter) {
            return isRepairShop() ? isWithinDistance(center, radius_meter)
                    : false;
        }
    }

    /**
     * Every key read here is required, and a missing one throws JSONException, which aborts the
     * whole build. Phone, email and the Address latitude/longitude fields are not set; the
     * coordinates go into loc.
     */
    private Address createFromJSONObj(JSONObject address_jo) throws JSONException {
        Address address = new Address() ;
        address.address = address_jo.getString("address") ;
        address.city = address_jo.getString("city") ;
        address.country = address_jo.getString("country") ;
        address.locationType = address_jo.getString("locationType") ;
        address.name = address_jo.getString("name") ;
        address.loc = new RouteLocation() ;
        address.loc.latitude = address_jo.getDouble("latitude") ;
        address.loc.longitude = address_jo.getDouble("longitude") ;
        return address ;
    }

    /**
     * With get_addresses true, getJSONArray throws when "addresses" is missing, so the null branch
     * is reached only when get_addresses is false. In that case each top-level element is read as
     * one address.
     */
    private void buildAddressBook(boolean get_addresses) throws JSONException {
        System.out.println("here is " + jsonAddresses);
        JSONTokener tokeners = new JSONTokener(jsonAddresses);
        JSONArray fleets = new JSONArray(tokeners);
        for (int i = 0; i < fleets.length(); ++i) {
            JSONObject fleet = fleets.getJSONObject(i);
            JSONArray addresses = null;
            if ( get_addresses){
                addresses = fleet.getJSONArray("addresses");
            }
            if ( addresses == null){
                 Address address = createFromJSONObj(fleet) ;
                 this.addresses.add(address) ;
            }
            else {
                for (int j = 0; j < addresses.length(); ++j) {
                    JSONObject address_jo = addresses.getJSONObject(j);
                    Address address = createFromJSONObj(address_jo) ;
                    this.addresses.add(address) ;
                }
            }
        }
    }

    public Address getNearestRepairShop(RouteLocation center) {
        // nearestDist acts as a shrinking radius, so each later shop must be strictly closer. For
        // shops at 300, 200 and 250, the result is the one at 200. On a tie, the first one wins.
        int nearestDist = Integer.MAX_VALUE ;
        Address nearestAddr = null ;
        for (Address addr : addresses) {
            if (addr.isRepairShop()) {
                int new_dist = addr.nearerDistance(center, nearestDist) ;
                if ( new_dist >= 0 ){
                    nearestAddr = addr ;
                    nearestDist = new_dist ;
                }
            }
        }
        if ( nearestAddr != null ){
            System.out.println("Get nearest one "+nearestAddr.name);
            System.out.flush();
        }
        return nearestAddr ;
    }

    public void getNameList(ArrayList<String> name_list){
        for (Address addr : addresses) {
            // There is no separator between the street address and the city.
            name_list.add(addr.name + " " + addr.address + addr.city + " "+addr.country);
        }
    }

    public void updateAddressBook( String fleet_service) {
        // jsonAddresses is set before parsing, so a string that failed both attempts is not parsed
        // again on the next identical call.
        if (jsonAddresses == null
                || !jsonAddresses.equalsIgnoreCase(fleet_service) ) {
            jsonAddresses = fleet_service;
            boolean get_addresses = true;
            try {
                // The list is cleared before each attempt, so entries added before a failed parse
                // do not remain.
                addresses.clear();
                buildAddressBook(get_addresses);
            } catch (JSONException e) {
                e.printStackTrace();
                // Falls back to reading a flat array of addresses.
                get_addresses = false;
                try {
                    addresses.clear();
                    buildAddressBook(get_addresses);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public void displayAddressBook(){
        for (Address address : addresses ){
            // Address does not override toString, so this prints the default Object text.
            System.out.println("here is "+address) ;
        }
    }

}
