/*
 * Holds one container shipment record as public fields, converts it to and from a string-keyed
 * map, and renders parts of it as HTML fragments. A new record gets its list fields, creation time
 * and UUID from initialize(); a stored one is rebuilt with loadContainerFromHashMap.
 * getContainerAsHashMap writes each field under its own name, with signature bytes as URL-safe
 * Base64 text, and the loader reads such maps back through its signature and date helpers.
 * getHtmlBody assembles address, PO, goods table, temperature and notes, and one boolean picks the
 * shipper/origin side or the consignee/destination side.
 */
package com.jalriren.data_model;

import android.text.TextUtils;
import android.util.Base64;

import com.jalriren.controls.intf.DatabaseHelperIntf;
import com.jalriren.json.JSONUtil;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Serializable, so the Object-typed and Map-typed fields must also hold serializable values for
 * Java serialization of a whole record to succeed.
 */
public class Container implements Serializable {
    public String containerId;
    public int legId;
    public int reTrip;
    public String containerType;
    public String binContainerType;
    public String truckNumber;
    public String shippingLine;
    public String seal;
    public String reservationNumber;
    /**
     * Pickup reservation time, shown by getStrReservationTime when not delivering;
     * reservationDeliverTime below is its delivery counterpart.
     */
    public Date reservationTime;
    public String origin;
    public Date originGateIn;
    public Date originGateOut;
    public String destination;
    public Date destinationGateIn;
    public Date destinationGateOut;
    public Date creationDate;
    public Date date;
    public Date lastEditDate;
    public String inspectionComments;
    public String description;
    public String loadOptionDGRClassNumber;
    public int length;
    public int width;
    public int height;
    public int weight;
    public int skidCount;
    public int pieceCount;
    public String weightUnit;
    public String lwhUnit;
    /**
     * These three lists stay null on a plain construction until initialize() creates them or a
     * loaded map supplies them.
     */
    public ArrayList<String> loadOptions;
    public ArrayList<String> chassis;
    public ArrayList<String> inspectionDamages;
    public Boolean reAndRe;
    public String uuid;
    public Boolean isDeleted;
    public Boolean hasBeenSeen;
    /**
     * The only field with an initializer, so a fresh object reports false; the loader replaces it
     * only when the map holds a non-null value.
     */
    public Boolean needsToSync = false;
    public String status;
    public String route;
    /**
     * Raw signature bytes; in the map form they travel as URL-safe Base64 text without padding or
     * line breaks.
     */
    public byte [] shipperSignature;
    public byte [] consigneeSignature;
    public String uuidBOL;
    public String uuidPOD;
    /**
     * Copied to and from the map as-is; nothing in this class reads their contents.
     */
    public Object truck;
    public Object trailer;
    /**
     * Package-private refrigeration settings, read by getTemperature and written to the map with
     * the other fields.
     */
    int refriTemperature;
    public Date reservationDeliverTime;
    String refriTemperatureUnit;
    String refriMode;
    boolean refriEnabled;
    public String shipperPO;
    public String consigneePO;
    /**
     * The HTML direction helpers cast these to Map and read their "direction" entry, so a non-null
     * value must be a Map.
     */
    public Object consignee;
    public Object shipper;
    /**
     * Each Map is one goods line, read by getInventoryData through the keys pieceCount, skids,
     * weight and name.
     */
    public ArrayList<Map> inventory;
    public String notes;
    public String driverPickupNotes;
    public String driverDeliverNotes;
    public String shipperNotes;
    public String shipperName;
    public String shipperAddress;
    public String consigneeAddress;
    public String consigneeName;

    /**
     * Must run on a newly constructed record before the list fields are used, since nothing else
     * in the class creates them; it returns this so it can be chained after new.
     */
    public Container initialize() {
        inspectionDamages = new ArrayList<String>();
        chassis = new ArrayList<String>();
        loadOptions = new ArrayList<String>();
        creationDate = Calendar.getInstance().getTime();
        // Removing the hyphens leaves a 32-character hex string.
        uuid = UUID.randomUUID().toString().replace("-","");
        isDeleted = false;
        hasBeenSeen = true;
        return this;
    }

    /**
     * Builds the pickup-side paragraphs: the origin address, then the shipper's "direction" entry,
     * or N/A when no shipper is set.
     */
    public String getHtmlShiperAddrDirection(){
        Map shipper = this.shipper != null?(Map)this.shipper:null;
        String ret = "<p><b>Address: </b>"+ escapeHtml(origin) +"</p>";
        if(shipper != null){
            String direction = (String)shipper.get("direction");
            ret += "<p><b>Direction: </b>"+ escapeHtml(direction) +"</p>";
        }else{
            ret += "<p><b>Direction: </b> N/A</p>";
        }
        return ret;
    }

    /**
     * Converts any value with String.valueOf and then HTML-encodes it, so characters such as <, >
     * and & in field text come out as entities rather than markup.
     */
    private static String escapeHtml(Object value){
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Header row for the goods table; the weight column carries the escaped unit, e.g.
     * "Weight(kg)" when weightUnit is "kg".
     */
    private String getInventoryTableHead(){
        return "<tr><th align=\"center\">PCS</th>"+
                "<th align=\"center\">Skids</th>"+
                "<th align=\"center\">Weight("+escapeHtml(this.weightUnit) +")</>"+
                "<th align=\"center\">Details</th>";
    }

    /**
     * Numbers go into the row as-is; only the details text is escaped, and a null details value
     * shows as N/A.
     */
    String getGoodsRow(int pcs, int skids, int weight, String details){
        return "<tr>"+
                "<td align=\"center\">"+ pcs +"</td>"+
                "<td align=\"center\">"+ skids +"</td>"+
                "<td align=\"center\">"+weight+"</td>"+
                "<td align=\"center\">"+ (details == null?"N/A":escapeHtml(details)) +"</td></tr>";
    }

    /**
     * A missing key yields 0; a present key must map to an Integer, which is unboxed.
     */
    int getIntFromMap(Map map, String key){
        return map.containsKey(key)?(int)map.get(key):0;
    }

    /**
     * A missing key yields "N/A"; a present key must map to a String.
     */
    String getStringFromMap(Map map, String key){
        return map.containsKey(key)?(String)map.get(key):"N/A";
    }

    /**
     * With an inventory list, one row per item, with missing counts as 0 and a missing name as
     * N/A; an empty list gives no rows. Without one, a single row from the record's own
     * pieceCount, skidCount, weight and description.
     */
    String getInventoryData(){
        String s = "";
        if(inventory != null){
            for(Map item: inventory) {
                s += getGoodsRow(getIntFromMap(item,"pieceCount"),
                        getIntFromMap(item,"skids"),
                        getIntFromMap(item,"weight"),
                        getStringFromMap(item,"name"));
            }
        }else{
            s += getGoodsRow(pieceCount, skidCount, weight, description);
        }
        return s;
    }

    /**
     * Four columns of 25% each, matching the four cells of the header and of each goods row.
     */
    String getInventoryTable(){
        return "<table>" +
                    "<col width=25%>"+
                    "<col width=25%>"+
                    "<col width=25%>"+
                    "<col width=25%>" +
                    getInventoryTableHead() +
                    getInventoryData()+
                "</table>";
    }

    /**
     * Delivery-side twin of the shipper method: destination address plus the consignee's
     * "direction" entry, or N/A.
     */
    public String getHtmlConsigneeAddrDirection(){
        String ret = "<p><b>Address: </b>"+ escapeHtml(destination) +"</p>";
        Map consignee = this.consignee != null?(Map)this.consignee:null;
        if(consignee != null){
            String direction = (String)consignee.get("direction");
            ret += "<p><b>Direction: </b>"+ escapeHtml(direction) +"</p>";
        }else{
            ret += "<p><b>Direction: </b>N/A</p>";
        }
        return ret;
    }

    /**
     * false picks shipperPO and true picks consigneePO; a null PO prints N/A.
     */
    public String getPO(boolean isDeliver){
        return !isDeliver?"<p><b>PO: </b>"+ (this.shipperPO!=null?escapeHtml(this.shipperPO):"N/A") +"</p>":
                "<p><b>PO: </b>"+ (this.consigneePO!=null?escapeHtml(this.consigneePO):"N/A") +"</p>";
    }

    /**
     * Same boolean convention as getPO: true is the consignee/destination side.
     */
    String getAddrDirection(boolean isDeliver){
        return isDeliver?getHtmlConsigneeAddrDirection():getHtmlShiperAddrDirection();
    }

    String getDispatcherNotes(){
        return "<p><b>Notes: </b>" + (notes==null?"N/A":escapeHtml(notes)) + "</p>";
    }

    /**
     * Returns only a fixed label; the overload taking a boolean returns the stored note text
     * instead.
     */
    String getDriverNotes(){
        return "<p>Driver Notes:</p>";
    }

    /**
     * "C" in any letter case selects the first HTML entity; any other unit, null included, selects
     * the second.
     */
    String getStrTemperatureUnit(){
        return refriTemperatureUnit !=null && refriTemperatureUnit.equalsIgnoreCase("C")?"&#8451":"&#8457";
    }

    /**
     * Formats as month-day and 12-hour time with an AM/PM marker, e.g. 5 March 14:30 gives "03-05
     * 02:30PM"; any exception during formatting leaves the empty string as the result.
     */
    String getStrReservationTime(boolean is_deliver){
        String ret = "";

        try{
            if(!is_deliver){
                ret = new SimpleDateFormat("MM-dd hh:mma").format(reservationTime).toString();
            }else{
                ret = new SimpleDateFormat("MM-dd hh:mma").format(reservationDeliverTime).toString();
            }

        }catch (Exception e){}

        return ret;
    }

    /**
     * Returns empty only when refrigeration is disabled and the unit or mode is missing;
     * otherwise, e.g. -5 with unit "C" and a mode, it prints the number, the unit entity and the
     * escaped mode.
     */
    String getTemperature(){
        return !refriEnabled && (refriTemperatureUnit==null || refriMode==null)?"":"<p><b>Temp:</b> "+ refriTemperature+getStrTemperatureUnit()+" "+ escapeHtml(refriMode) +"</p>";
    }

    /**
     * Fragments are joined in a fixed order: address and direction, PO, goods table, temperature,
     * dispatcher notes; is_deliver is passed through to the side-dependent parts.
     */
    public String getHtmlBody(boolean is_deliver){
        String ret = getAddrDirection(is_deliver);
        ret += getPO(is_deliver);
        ret += getInventoryTable();
        ret += getTemperature();
        ret += getDispatcherNotes();
        return ret;
    }

    /**
     * Builds a new map holding each field under its own name via JSONUtil; the databaseHelper
     * argument is not read here.
     */
    public Map<String, Object> getContainerAsHashMap(DatabaseHelperIntf databaseHelper) {
        Map<String, Object> container = new HashMap<String, Object>();

        // Core values
        JSONUtil.addObjectToHashMap(container, "containerId", containerId);
        JSONUtil.addObjectToHashMap(container, "legId", legId);
        JSONUtil.addObjectToHashMap(container, "reTrip", reTrip);
        JSONUtil.addObjectToHashMap(container, "containerType", containerType);
        JSONUtil.addObjectToHashMap(container, "binContainerType",
                binContainerType);
        JSONUtil.addObjectToHashMap(container, "truckNumber", truckNumber);
        JSONUtil.addObjectToHashMap(container, "shippingLine", shippingLine);
        JSONUtil.addObjectToHashMap(container, "seal", seal);
        JSONUtil.addObjectToHashMap(container, "reservationNumber", reservationNumber);
        JSONUtil.addObjectToHashMap(container, "reservationTime", reservationTime);
        JSONUtil.addObjectToHashMap(container, "reservationDeliverTime", reservationDeliverTime);
        JSONUtil.addObjectToHashMap(container, "origin", origin);
        JSONUtil.addObjectToHashMap(container, "destination", destination);
        JSONUtil.addObjectToHashMap(container, "inspectionComments", inspectionComments);
        JSONUtil.addObjectToHashMap(container, "description", description);
        JSONUtil.addObjectToHashMap(container, "loadOptionDGRClassNumber", loadOptionDGRClassNumber);
        JSONUtil.addObjectToHashMap(container, "length", length);
        JSONUtil.addObjectToHashMap(container, "width", width);
        JSONUtil.addObjectToHashMap(container, "height", height);
        JSONUtil.addObjectToHashMap(container, "weight", weight);
        JSONUtil.addObjectToHashMap(container, "skidCount", skidCount);
        JSONUtil.addObjectToHashMap(container, "pieceCount", pieceCount);
        JSONUtil.addObjectToHashMap(container, "weightUnit", weightUnit);
        JSONUtil.addObjectToHashMap(container, "lwhUnit", lwhUnit);

        // Gate in/out dates
        JSONUtil.addObjectToHashMap(container, "originGateIn", originGateIn);
        JSONUtil.addObjectToHashMap(container, "originGateOut", originGateOut);
        JSONUtil.addObjectToHashMap(container, "destinationGateIn", destinationGateIn);
        JSONUtil.addObjectToHashMap(container, "destinationGateOut", destinationGateOut);

        // Tracking how the object is or has changed
        JSONUtil.addObjectToHashMap(container, "creationDate", creationDate);
        JSONUtil.addObjectToHashMap(container, "date", date);
        JSONUtil.addObjectToHashMap(container, "lastEditDate", lastEditDate);

        // ArrayLists
        JSONUtil.addObjectToHashMap(container, "inspectionDamages", inspectionDamages);
        JSONUtil.addObjectToHashMap(container, "chassis", chassis);
        JSONUtil.addObjectToHashMap(container, "loadOptions", loadOptions);
        JSONUtil.addObjectToHashMap(container, "uuid", uuid);

        JSONUtil.addObjectToHashMap(container, "isDeleted", isDeleted);
        JSONUtil.addObjectToHashMap(container, "hasBeenSeen", hasBeenSeen);
        JSONUtil.addObjectToHashMap(container, "reAndRe", reAndRe);

        JSONUtil.addObjectToHashMap(container, "needsToSync", needsToSync);

        JSONUtil.addObjectToHashMap(container, "status", status);
        JSONUtil.addObjectToHashMap(container, "route", route);

        JSONUtil.addObjectToHashMap(container, "uuidBOL", uuidBOL);
        JSONUtil.addObjectToHashMap(container, "uuidPOD", uuidPOD);
        JSONUtil.addObjectToHashMap(container, "truck", truck);
        JSONUtil.addObjectToHashMap(container, "trailer", trailer);
        JSONUtil.addObjectToHashMap(container, "refriTemperature", refriTemperature);
        JSONUtil.addObjectToHashMap(container, "refriTemperatureUnit", refriTemperatureUnit);

        JSONUtil.addObjectToHashMap(container, "inventory", inventory);

        JSONUtil.addObjectToHashMap(container, "shipper", shipper);
        JSONUtil.addObjectToHashMap(container, "shipperPO", shipperPO);
        JSONUtil.addObjectToHashMap(container, "consignee", consignee);
        JSONUtil.addObjectToHashMap(container, "consigneePO", consigneePO);
        JSONUtil.addObjectToHashMap(container, "refriMode", refriMode);
        JSONUtil.addObjectToHashMap(container, "refriEnabled", refriEnabled);
        JSONUtil.addObjectToHashMap(container, "notes", notes);
        // The note text is passed to RuleUtil.now before it is stored; the same is done for the
        // delivery note below.
        RuleUtil.now("save pickup note:"+driverPickupNotes);
        JSONUtil.addObjectToHashMap(container, "driverPickupNotes", driverPickupNotes);
        RuleUtil.now("save deliverNotes:"+driverDeliverNotes);
        JSONUtil.addObjectToHashMap(container, "driverDeliverNotes", driverDeliverNotes);
        JSONUtil.addObjectToHashMap(container, "shipperNotes", shipperNotes);

        JSONUtil.addObjectToHashMap(container, "shipperName", shipperName);
        JSONUtil.addObjectToHashMap(container, "shipperAddress", shipperAddress);
        JSONUtil.addObjectToHashMap(container, "consigneeName", consigneeName);
        JSONUtil.addObjectToHashMap(container, "consigneeAddress", consigneeAddress);

        // Signatures are stored only when present and non-empty, encoded with the same flags that
        // getSignatureFromHashMap uses to decode, so the text round-trips.
        if (shipperSignature != null && shipperSignature.length > 0) {
            container.put("shipperSignature", Base64.encodeToString(shipperSignature, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE));
        }

        if (consigneeSignature != null && consigneeSignature.length > 0) {
            container.put("consigneeSignature", Base64.encodeToString(consigneeSignature, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE));
        }

        // Adds the record kind unless a "type" entry is already in the map.
        if (!container.containsKey("type")) {
            container.put("type", "container");
        }

        return container;
    }

    /**
     * Looks first for an "<owner>Base64" key and decodes it; otherwise reads the plain owner key,
     * which may hold a list or Base64 text. Returns null when neither key is present, the value is
     * null, or decoding fails.
     */
    private byte [] getSignatureFromHashMap(Map<String, Object> hashMap, String owner) {
        byte [] sig = null;
        if (hashMap.containsKey(owner + "Base64")) {
            try {
                sig = Base64.decode((String) hashMap.get(owner + "Base64"), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (hashMap.containsKey(owner)) {
            if (hashMap.get(owner) != null) {
                try {
                    // Compares the exact runtime class, so only a plain ArrayList takes the list
                    // branch; any other value, including an ArrayList subclass, is treated as
                    // Base64 text.
                    if (hashMap.get(owner).getClass() == Class.forName("java.util.ArrayList")) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream out = new DataOutputStream(baos);
                        ArrayList array = (ArrayList) hashMap.get(owner);
                        for (Object element : array) {
                            String elementName = null;
                            if (element.getClass().equals(String.class)) {
                                elementName = (String) element;
                            }
                            else if (element.getClass().equals(int.class)) {
                                elementName = String.valueOf((int) element);
                            }
                            // Only String elements are written, each by writeUTF as a two-byte
                            // length followed by its modified UTF-8 bytes; other elements add
                            // nothing.
                            if (element.getClass().equals(String.class)) {
                                try {
                                    out.writeUTF(elementName);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The output stream keeps everything written in memory, so its bytes are
                        // complete at this point.
                        sig = baos.toByteArray();
                    } else {
                        try {
                            // Same flags as the writer in getContainerAsHashMap; bad text is
                            // caught and reported through RuleUtil.e, leaving sig null.
                            sig = Base64.decode((String) hashMap.get(owner), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                        } catch (Exception e) {
                            RuleUtil.e("ERROR: Bad SVG", "Bad SVG");
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return sig;
    }

    /**
     * Overwrites fields from a map such as getContainerAsHashMap produces. The first group changes
     * a field only when its key maps to a non-null value, and numeric values must be Integer and
     * flags Boolean for the casts to work. The signatures and dates at the end are always
     * reassigned, so keys missing from the map set them to null.
     */
    public void loadContainerFromHashMap(Map<String, Object> hashMap) {
        if (hashMap.containsKey("containerId") && hashMap.get("containerId") != null) {
            containerId = (String) hashMap.get("containerId");
        }
        if (hashMap.containsKey("legId") && hashMap.get("legId") != null) {
            legId = (int) hashMap.get("legId");
        }
        if (hashMap.containsKey("reTrip") && hashMap.get("reTrip") != null) {
            reTrip = (int) hashMap.get("reTrip");
        }
        if (hashMap.containsKey("containerType") && hashMap.get("containerType") != null) {
            containerType = (String) hashMap.get("containerType");
        }
        if (hashMap.containsKey("binContainerType") && hashMap.get("binContainerType") != null) {
            binContainerType = (String) hashMap.get("binContainerType");
        }
        if (hashMap.containsKey("truckNumber") && hashMap.get("truckNumber") != null) {
            truckNumber = (String) hashMap.get("truckNumber");
        }
        if (hashMap.containsKey("shippingLine") && hashMap.get("shippingLine") != null) {
            shippingLine = (String) hashMap.get("shippingLine");
        }
        if (hashMap.containsKey("seal") && hashMap.get("seal") != null) {
            seal = (String) hashMap.get("seal");
        }
        if (hashMap.containsKey("reservationNumber") && hashMap.get("reservationNumber") != null) {
            reservationNumber = (String) hashMap.get("reservationNumber");
        }
        if (hashMap.containsKey("origin") && hashMap.get("origin") != null) {
            origin = (String) hashMap.get("origin");
        }
        if (hashMap.containsKey("destination") && hashMap.get("destination") != null) {
            destination = (String) hashMap.get("destination");
        }
        if (hashMap.containsKey("inspectionComments") && hashMap.get("inspectionComments") != null) {
            inspectionComments = (String) hashMap.get("inspectionComments");
        }
        if (hashMap.containsKey("description") && hashMap.get("description") != null) {
            description = (String) hashMap.get("description");
        }
        if (hashMap.containsKey("loadOptionDGRClassNumber") && hashMap.get("loadOptionDGRClassNumber") != null) {
            loadOptionDGRClassNumber = (String) hashMap.get("loadOptionDGRClassNumber");
        }
        if (hashMap.containsKey("shipperNotes") && hashMap.get("shipperNotes") != null) {
            shipperNotes = (String) hashMap.get("shipperNotes");
        }

        if (hashMap.containsKey("shipperName") && hashMap.get("shipperName") != null) {
            shipperName = (String) hashMap.get("shipperName");
        }
        if (hashMap.containsKey("shipperAddress") && hashMap.get("shipperAddress") != null) {
            shipperAddress = (String) hashMap.get("shipperAddress");
        }
        if (hashMap.containsKey("consigneeName") && hashMap.get("consigneeName") != null) {
            consigneeName = (String) hashMap.get("consigneeName");
        }
        if (hashMap.containsKey("consigneeAddress") && hashMap.get("consigneeAddress") != null) {
            consigneeAddress = (String) hashMap.get("consigneeAddress");
        }

        if (hashMap.containsKey("length") && hashMap.get("length") != null) {
            length = (int) hashMap.get("length");
        }
        if (hashMap.containsKey("width") && hashMap.get("width") != null) {
            width = (int) hashMap.get("width");
        }
        if (hashMap.containsKey("height") && hashMap.get("height") != null) {
            height = (int) hashMap.get("height");
        }
        if (hashMap.containsKey("weight") && hashMap.get("weight") != null) {
            weight = (int) hashMap.get("weight");
        }
        if (hashMap.containsKey("skidCount") && hashMap.get("skidCount") != null) {
            skidCount = (int) hashMap.get("skidCount");
        }
        if (hashMap.containsKey("pieceCount") && hashMap.get("pieceCount") != null) {
            pieceCount = (int) hashMap.get("pieceCount");
        }

        if (hashMap.containsKey("chassis") && hashMap.get("chassis") != null) {
            chassis = (ArrayList<String>)hashMap.get("chassis");
        }

        if (hashMap.containsKey("loadOptions") && hashMap.get("loadOptions") != null) {
            loadOptions = (ArrayList<String>)hashMap.get("loadOptions");
        }

        if (hashMap.containsKey("inspectionDamages") && hashMap.get("inspectionDamages") != null) {
            inspectionDamages = (ArrayList<String>)hashMap.get("inspectionDamages");
        }

        if (hashMap.containsKey("uuid") && hashMap.get("uuid") != null) {
            uuid = (String)hashMap.get("uuid");
        }
        if (hashMap.containsKey("status") && hashMap.get("status") != null) {
            status = (String)hashMap.get("status");
        }
        if (hashMap.containsKey("route") && hashMap.get("route") != null) {
            route = (String)hashMap.get("route");
        }

        // From here most keys are copied whenever present, even with a null value, so an explicit
        // null clears the field rather than leaving it alone.
        if (hashMap.containsKey("lwhUnit")) {
            lwhUnit = (String)hashMap.get("lwhUnit");
        }
        if (hashMap.containsKey("weightUnit")) {
            weightUnit = (String)hashMap.get("weightUnit");
        }

        if (hashMap.containsKey("needsToSync") && hashMap.get("needsToSync") != null) {
            needsToSync = (Boolean)hashMap.get("needsToSync");
        }

        if (hashMap.containsKey("needsToSync") && hashMap.get("needsToSync") != null) {
            needsToSync = (Boolean)hashMap.get("needsToSync");
        }

        if (hashMap.containsKey("isDeleted") && hashMap.get("isDeleted") != null) {
            isDeleted = (Boolean)hashMap.get("isDeleted");
        }

        if (hashMap.containsKey("hasBeenSeen") && hashMap.get("hasBeenSeen") != null) {
            hasBeenSeen = (Boolean)hashMap.get("hasBeenSeen");
        }

        if (hashMap.containsKey("reAndRe") && hashMap.get("reAndRe") != null) {
            reAndRe = (Boolean)hashMap.get("reAndRe");
        }
        // No null check here: a present key must hold a non-null Integer to unbox into the int
        // field.
        if(hashMap.containsKey("refriTemperature")){
            refriTemperature = (int)hashMap.get("refriTemperature");
        }
        if(hashMap.containsKey("refriTemperatureUnit")){
            refriTemperatureUnit = (String)hashMap.get("refriTemperatureUnit");
        }

        if (hashMap.containsKey("truck")) {
            Object truck_obj = (Object)hashMap.get("truck");
            truck = truck_obj;
        }

        if (hashMap.containsKey("trailer")) {
            Object trailer_obj = (Object)hashMap.get("trailer");
            trailer = trailer_obj;
        }

        if (hashMap.containsKey("notes")) {
            notes = (String)hashMap.get("notes");
        }

        if (hashMap.containsKey("uuidBOL")) {
            uuidBOL = (String)hashMap.get("uuidBOL");
        }

        if (hashMap.containsKey("uuidPOD")) {
            uuidPOD = (String)hashMap.get("uuidPOD");
        }

        if (hashMap.containsKey("inventory")) {
            inventory = (ArrayList<Map>)hashMap.get("inventory");
        }

        if (hashMap.containsKey("shipper")) {
            shipper = hashMap.get("shipper");
        }

        if (hashMap.containsKey("shipperPO")) {
            shipperPO = (String)hashMap.get("shipperPO");
        }

        if (hashMap.containsKey("consignee")) {
            consignee = hashMap.get("consignee");
        }

        if (hashMap.containsKey("consigneePO")) {
            consigneePO = (String)hashMap.get("consigneePO");
        }

        if (hashMap.containsKey("refriMode")) {
            refriMode = (String)hashMap.get("refriMode");
        }

        // Unboxes into a primitive boolean, so a present key must hold a non-null Boolean.
        if (hashMap.containsKey("refriEnabled")) {
            refriEnabled = (Boolean)hashMap.get("refriEnabled");
        }

        // These five keys were already read above with a null check; this second pass also lets an
        // explicit null clear them.
        if (hashMap.containsKey("shipperNotes")) {
            shipperNotes = (String)hashMap.get("shipperNotes");
        }

        if (hashMap.containsKey("shipperName")) {
            shipperName = (String)hashMap.get("shipperName");
        }
        if (hashMap.containsKey("shipperAddress")) {
            shipperAddress = (String)hashMap.get("shipperAddress");
        }
        if (hashMap.containsKey("consigneeName")) {
            consigneeName = (String)hashMap.get("consigneeName");
        }
        if (hashMap.containsKey("consigneeAddress")) {
            consigneeAddress = (String)hashMap.get("consigneeAddress");
        }

        if (hashMap.containsKey("driverPickupNotes")) {
            driverPickupNotes = (String)hashMap.get("driverPickupNotes");
        }

        if (hashMap.containsKey("driverDeliverNotes")) {
            driverDeliverNotes = (String)hashMap.get("driverDeliverNotes");
        }

        // Always assigned, so a map without signature keys resets both signatures to null.
        shipperSignature = getSignatureFromHashMap(hashMap, "shipperSignature");
        consigneeSignature = getSignatureFromHashMap(hashMap, "consigneeSignature");

        // Each date goes through getDateFromHashValue, which gives null for an absent key, so
        // missing dates clear the stored ones.
        reservationTime = getDateFromHashValue(hashMap, "reservationTime");
        reservationDeliverTime = getDateFromHashValue(hashMap, "reservationDeliverTime");
        originGateIn = getDateFromHashValue(hashMap, "originGateIn");
        originGateOut = getDateFromHashValue(hashMap, "originGateOut");
        destinationGateIn = getDateFromHashValue(hashMap, "destinationGateIn");
        destinationGateOut = getDateFromHashValue(hashMap, "destinationGateOut");
        creationDate = getDateFromHashValue(hashMap, "creationDate");
        lastEditDate = getDateFromHashValue(hashMap, "lastEditDate");

        date = getDateFromHashValue(hashMap, "date");

        // With no "date" entry, the record's date falls back to its creation date, which may
        // itself be null.
        if(date == null){
            date = creationDate;
        }
    }

    /**
     * Returns the raw stored note, which may be null; true selects the delivery note, false the
     * pickup note.
     */
    public String getDriverNotes(boolean isDeliver){
        return isDeliver?driverDeliverNotes:driverPickupNotes;
    }

    /**
     * Same boolean convention as the getter: true writes the delivery note, false the pickup note.
     */
    public void setDriverNotes(String note, boolean isDeliver){
        if(isDeliver){
            driverDeliverNotes = note;
        }else{
            driverPickupNotes = note;
        }
    }

    /**
     * Absent keys give null without calling TimeUtl; present keys are converted by
     * TimeUtl.getDateFromHashValueByKey.
     */
    private Date getDateFromHashValue(Map<String, Object> hashMap, String key) {
        return hashMap.containsKey(key) ? TimeUtl.getDateFromHashValueByKey(hashMap, key) : null;
    }
}
