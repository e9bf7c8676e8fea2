/*
 * Describes a piece of equipment, identified either by equipmentId or by equipment type plus
 * component number, with make, year, model, plate, hooked state and bin details. Instances come
 * from the initialize variants or are filled from maps by loadEquipmentFromHashMap, which
 * initializeWithTruckInfo also uses for truck payloads whose values may be JSONObjects.
 * sameEquipment and updateByRef support the store's upsert, while getEquipmentAsHashMap and
 * getCouchSearchMap turn an instance back into maps. Serialization goes through EquipmentProxy
 * using writeReplace and readResolve.
 */
package com.jalriren.data_model;

import com.jalriren.controls.constant.DataModel;
import com.jalriren.json.JSONUtil;
import com.jalriren.rules.RuleUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Equipment implements Serializable {
    private static final long serialVersionUID = -8812451573942378213L;
    public String type;
    public String make;
    public String year;
    public String model;
    public String equipmentId;
    public Boolean hooked;
    public String equipmentType;
    public String component = "Truck";
    public String licensePlate;
    public Boolean isBinType;
    public String binAbbreviation;
    public String binDescription;
    public Integer binLength;


    /**
     * Serialization writes the proxy instead, so every field added here must also be copied in
     * both EquipmentProxy directions, or it is lost.
     */
    private Object writeReplace() {
        return new EquipmentProxy(this);
    }


    /**
     * Sets only type; every other field keeps its default, with component starting as "Truck".
     */
    public Equipment initialize() {
        type = "equipment";
        return this;
    }
    /**
     * Overwrites component with comp_num even when that is null, replacing the "Truck" default.
     */
    public Equipment initializeWithIDCompNumLicense(String equip_type, String id, String comp_num, String licensePlate) {
        initialize();
        this.equipmentType = equip_type;
        this.equipmentId = id;
        this.component = comp_num;
        this.licensePlate = licensePlate;
        return this;
    }
    /**
     * A null equipmentType never matches, and neither does a null argument, since equalsIgnoreCase
     * returns false for null.
     */
    public boolean isEquipTypeAs(String equip_type) {
        return (equipmentType != null && equipmentType.equalsIgnoreCase(equip_type));
    }
    /**
     * Copies identity and core fields but not type, isBinType or the bin fields, so after an
     * upsert those keep this object's values.
     */
    public void updateByRef(Equipment another) {
        this.make = another.make;
        this.year = another.year;
        this.model = another.model;
        this.equipmentId = another.equipmentId;
        this.component = another.component;
        this.licensePlate = another.licensePlate;
        this.hooked = another.hooked;
        this.equipmentType = another.equipmentType;

    }


    /**
     * Reads the component entry as a map, converting a JSONObject when from_json is set. A missing
     * key or a value of the wrong type gives null.
     */
    private HashMap<String,Object> getTruckObjFromTruckInfo(HashMap<String, Object> truck_info, boolean from_json) {
        try {
            return truck_info.containsKey("component") ? (from_json ? JSONUtil.castToHashMapFromJsonObj((JSONObject) truck_info.get("component")) :
                    (HashMap<String, Object>) truck_info.get("component")): null;
        } catch (ClassCastException e) {
        }
        return null;
    }
    /**
     * Sets the truck type first; a nested map can override it later through its type or
     * equipmentType keys. When a component entry exists, the fields come from that nested map and
     * the method returns without reading the top-level keys.
     */
    public Equipment initializeWithTruckInfo(HashMap<String, Object> truck_info, boolean from_json) {
        this.equipmentType = DataModel.EQUIPTYPE.TRUCK.name;
        try {
            if (truck_info.containsKey("component")) {
                if (from_json) {
                    RuleUtil.now("AAAAAAAAAAAAAAAA to convert truck info ste1");
                    JSONObject j_obj = (JSONObject) truck_info.get("component");
                    RuleUtil.now("AAAAAAAAAAAAAAAA to convert truck info ste2" + j_obj);
                    // A null conversion result leaves the fields unchanged, but the method still
                    // returns here.
                    Map<String, Object> truck_obj = JSONUtil.castToMapFromJsonObj(j_obj);
                    if (truck_obj != null) {
                        RuleUtil.now("AAAAAAAAAAAAAAAA to convert truck info ste3" + truck_obj);
                        loadEquipmentFromHashMap(truck_obj);
                    } else {
                        RuleUtil.now("AAAAAAAAAAAAAAAA failed to castToHashMap");
                    }
                    return this;
                } else {
                    loadEquipmentFromHashMap((Map<String, Object>) truck_info.get("component"));
                    return this;
                }
            }

        } catch (ClassCastException c_c_e){
            RuleUtil.now("Catche exception in truckInfo to equip:" + c_c_e);
        } catch (NullPointerException e) {
            RuleUtil.now("null pointer in loading....");
        } catch (Exception e) {
            RuleUtil.now("Do nothing...");
        }
        // Reached when there is no component key or loading threw. The top-level keys then fill
        // the fields, for example {componentNumber "12", licenseNumber "ABC"} gives component "12"
        // and plate "ABC".
        RuleUtil.now("AAAAAAAAAAAAAAAAAA add truck info:" + this.equipmentId);
        if (truck_info.get("componentNumber") != null) {
            this.component = (String)truck_info.get("componentNumber");
        }
        if (truck_info.get("licenseNumber") != null) {
            this.licensePlate = (String)truck_info.get("licenseNumber");
        }
        return this;

    }
    /**
     * When the other side has a non-null id, that decides alone: both ids must match ignoring
     * case, and a null id here means no match. Without an id, type and component number must both
     * match ignoring case. A null argument raises an exception that is caught, giving false.
     */
    public boolean sameEquipment(Equipment another) {
        try {
            if (another.equipmentId!=null) {
                return sameInEquipId(another.equipmentId);
            } else {
                if (isEquipTypeAs(another.equipmentType) && sameInComponentNum(another.component)) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }
    public boolean sameInEquipId(String id) {
        return (this.equipmentId != null ? this.equipmentId.equalsIgnoreCase(id) : false);
    }
    /**
     * An unknown or non-public name returns the empty string.
     */
    public Object valueForKey(String key) {
        Object value = "";
        try {
            Field field = getClass().getField(key);
            value = field.get(this);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        return value;
    }
    public boolean sameInComponentNum(String component_num) {
        return component != null && component.equalsIgnoreCase(component_num);
    }
    /**
     * Marks the equipment as hooked and stores the enum constant's name field as the type.
     */
    public void initWithTypeCompNum(DataModel.EQUIPTYPE equiptype, String component_num) {
        this.equipmentType = equiptype.name;
        this.component = component_num;
        this.hooked = true;
    }
    /**
     * Always writes the literal "equipment" under type instead of the type field. How null values
     * are handled is left to JSONUtil.addObjectToHashMap.
     */
    public Map<String, Object> getEquipmentAsHashMap() {
        Map<String, Object> equipment = new HashMap<>();
        JSONUtil.addObjectToHashMap(equipment, "type", "equipment");
        JSONUtil.addObjectToHashMap(equipment, "component", this.component);
        JSONUtil.addObjectToHashMap(equipment, "licensePlate", this.licensePlate);
        JSONUtil.addObjectToHashMap(equipment, "equipmentType", this.equipmentType);
        JSONUtil.addObjectToHashMap(equipment, "make", this.make);
        JSONUtil.addObjectToHashMap(equipment, "year", this.year);
        JSONUtil.addObjectToHashMap(equipment, "model", this.model);
        JSONUtil.addObjectToHashMap(equipment, "equipmentId", this.equipmentId);
        JSONUtil.addObjectToHashMap(equipment, "hooked", this.hooked);
        JSONUtil.addObjectToHashMap(equipment, "isBinType", this.isBinType);
        JSONUtil.addObjectToHashMap(equipment, "binAbbreviation", this.binAbbreviation);
        JSONUtil.addObjectToHashMap(equipment, "binDescription", this.binDescription);
        JSONUtil.addObjectToHashMap(equipment, "binLength", this.binLength);
        return equipment;
    }
    /**
     * Includes only those of the four identifying fields that are non-null and non-empty, so an
     * instance with none set yields an empty map.
     */
    public Map<String, Object> getCouchSearchMap() {
        Map<String, Object> searchMap = new HashMap<>();
        if (equipmentId != null && !equipmentId.isEmpty()) {
            searchMap.put("equipmentId", equipmentId);
        }
        if (equipmentType != null && !equipmentType.isEmpty()) {
            searchMap.put("equipmentType", equipmentType);
        }
        if (component != null && !component.isEmpty()) {
            searchMap.put("component", component);
        }
        if (licensePlate != null && !licensePlate.isEmpty()) {
            searchMap.put("licensePlate", licensePlate);
        }
        return searchMap;
    }
    /**
     * Only keys present with non-null values overwrite fields, so absent keys keep current values.
     * When both are present, later keys win: equipmentType over type, and equipmentId over _id.
     * Ids are converted with toString, so numeric ids are accepted.
     */
    public void loadEquipmentFromHashMap(Map<String,Object> hashMap) {
        if (hashMap.containsKey("component") && hashMap.get("component") != null) {
            this.component = (String)hashMap.get("component");
        }
        try {
            // The plate may be a String, a Map with a number entry, or a JSONObject with number.
            // Casting a JSONObject to Map throws ClassCastException, which leads to the JSONObject
            // branch, and any other failure is swallowed by the outer catch, leaving the plate
            // unchanged.
            if (hashMap.containsKey("licensePlate") && hashMap.get("licensePlate") != null) {
                try {
                    if (hashMap.get("licensePlate").getClass().equals(String.class)) {
                        this.licensePlate = (String) hashMap.get("licensePlate");
                    } else if (((Map<String, Object>) hashMap.get("licensePlate")).containsKey("number") &&
                            ((Map<String, Object>) hashMap.get("licensePlate")).get("number") != null) {
                        this.licensePlate = (String) ((Map<String, Object>) hashMap.get("licensePlate")).get("number");
                    }
                } catch (ClassCastException cce) {
                    JSONObject jsonObject = (JSONObject) hashMap.get("licensePlate");
                    HashMap<String, Object> map = JSONUtil.castToHashMapFromJsonObj(jsonObject);
                    if (map.containsKey("number")) {
                        this.licensePlate = (String) (String) map.get("number");
                    }
                }
            }

        } catch (Exception e) {
        }
        if (hashMap.containsKey("type") && hashMap.get("type") != null) {
            this.equipmentType = (String)hashMap.get("type");
        }
        if (hashMap.containsKey("equipmentType") && hashMap.get("equipmentType") != null) {
            this.equipmentType = (String)hashMap.get("equipmentType");
        }
        if (hashMap.containsKey("make") && hashMap.get("make") != null) {
            this.make = (String)hashMap.get("make");
        }
        if (hashMap.containsKey("year") && hashMap.get("year") != null) {
            this.year = (String)hashMap.get("year");
        }
        if (hashMap.containsKey("model") && hashMap.get("model") != null) {
            this.model = (String)hashMap.get("model");
        }
        if (hashMap.containsKey("_id") && hashMap.get("_id") != null) {
            this.equipmentId = hashMap.get("_id").toString();
        }
        if (hashMap.containsKey("equipmentId") && hashMap.get("equipmentId") != null) {
            this.equipmentId = hashMap.get("equipmentId").toString();
        }
        // These values are cast directly, so hooked and isBinType must be Booleans and binLength
        // an Integer, or a ClassCastException leaves this method.
        if (hashMap.containsKey("hooked") && hashMap.get("hooked") != null) {
            this.hooked = (Boolean)hashMap.get("hooked");
        }
        if (hashMap.containsKey("isBinType") && hashMap.get("isBinType") != null) {
            this.isBinType = (Boolean)hashMap.get("isBinType");
        }
        if (hashMap.containsKey("binAbbreviation") && hashMap.get("binAbbreviation") != null) {
            this.binAbbreviation = (String)hashMap.get("binAbbreviation");
        }
        if (hashMap.containsKey("binLength") && hashMap.get("binLength") != null) {
            this.binLength = (Integer)hashMap.get("binLength");
        }
        if (hashMap.containsKey("binDescription") && hashMap.get("binDescription") != null) {
            this.binDescription = (String)hashMap.get("binDescription");
        }
    }
    /**
     * Joins the non-empty year, make and model with spaces, and appends " - LICN# " with the
     * upper-cased plate only if one of those was present. For example, model "X1" with plate "abc"
     * gives "X1 - LICN# ABC", while a plate alone gives "".
     */
    public String yearMakeModelString() {
        String detail = "";
        if (year != null && year.length()>0) {
            detail = detail.concat(" ").concat(year);
        }
        if (make != null && make.length()>0) {
            detail = detail.concat(" ").concat(make);
        }
        if (model != null && model.length()>0) {
            detail = detail.concat(" ").concat(model);
        }
        if (this.licensePlate != null && this.licensePlate.length()>0 && detail.length()>0) {
            detail = detail.concat(" - ").concat("LICN# ").concat(this.licensePlate.toUpperCase());
        }
        return detail.trim();
    }
    /**
     * Uses the component when year, make and model are all empty, and that component may be null.
     */
    public String equipDesc() {
        String make_label = yearMakeModelString();
        if (make_label.isEmpty()) {
            make_label = this.component;
        }
        return make_label;
    }

    public String toString() {
        return component;
    }

    /** Proxy class to use for serialization. */
    private static class EquipmentProxy implements Serializable {
        /**
         * Mirrors all thirteen Equipment fields, and this fixed serialVersionUID identifies the
         * written stream form.
         */
        static final long serialVersionUID = -123456789;
        public String type;
        public String component = "Truck";
        public String licensePlate;
        public String make;
        public String year;
        public String model;
        public String equipmentId;
        public Boolean hooked;
        public String equipmentType;
        public Boolean isBinType;
        public String binAbbreviation;
        public String binDescription;
        public Integer binLength;

        EquipmentProxy(Equipment equipment) {
            this.type = equipment.type;
            this.component = equipment.component;
            this.licensePlate = equipment.licensePlate;
            this.make = equipment.make;
            this.year = equipment.year;
            this.model = equipment.model;
            this.equipmentId = equipment.equipmentId;
            this.hooked = equipment.hooked;
            this.equipmentType = equipment.equipmentType;
            this.isBinType = equipment.isBinType;
            this.binAbbreviation = equipment.binAbbreviation;
            this.binDescription = equipment.binDescription;
            this.binLength = equipment.binLength;

        }

        /**
         * Rebuilds an Equipment on deserialization. The "Truck" default is replaced by whatever
         * component was written, including null.
         */
        Object readResolve() {
            Equipment equipment = new Equipment();
            equipment.type = this.type;
            equipment.component = this.component;
            equipment.licensePlate = this.licensePlate;
            equipment.make = this.make;
            equipment.year = this.year;
            equipment.model = this.model;
            equipment.equipmentId = this.equipmentId;
            equipment.hooked = this.hooked;
            equipment.equipmentType = this.equipmentType;
            equipment.isBinType = this.isBinType;
            equipment.binAbbreviation = this.binAbbreviation;
            equipment.binDescription = this.binDescription;
            equipment.binLength = this.binLength;
            return equipment;
        }
    }
}
