/*
 * Keeps an in-memory list of Equipment that is either restored from a JSON archive or created
 * empty. restoreOrCreateNew is the entry point: it reads the object stored under the
 * DATABASE_STORE key, falls back to a new store with an empty list, and then attaches the archive.
 * The lookups scan the list for the first match, and upsertEquipment uses the reference match to
 * merge an update into an existing entry or append a new one.
 */
package com.jalriren.data_model;

import com.jalriren.controls.intf.JSONArchiveIntf;
import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.json.JSONObjMapper;
import com.jalriren.rules.RuleUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class DataBaseStore implements Serializable {
    ArrayList<Equipment> equipments;
    JSONObjMapper<DataBaseStore> jsonArchiveIntf;
    /**
     * A null archive skips restoration, so the result is a new, empty store, and that null is
     * still attached.
     */
    public static DataBaseStore restoreOrCreateNew(JSONArchiveIntf jsonArchiveIntf) {
        DataBaseStore dataBaseStore = null;
        if (jsonArchiveIntf != null) {
            dataBaseStore = (DataBaseStore)jsonArchiveIntf.getJSONFileObject(SingletonCoordinator.DATABASE_STORE);
        }
        boolean new_ds = false;
        if (dataBaseStore == null) {
            dataBaseStore = new DataBaseStore();
            new_ds = true;
        }
        if (new_ds) {
            RuleUtil.now("YESSSS create a new database store");
            dataBaseStore.initDatabaseStore();
        } else {
            RuleUtil.now("YESSSS use the existed database store");
        }
        dataBaseStore.jsonArchiveIntfSetter(jsonArchiveIntf);
        return dataBaseStore;
    }
    /**
     * The archive is cast to JSONObjMapper, so a non-null argument of any other implementation
     * throws ClassCastException.
     */
    public void jsonArchiveIntfSetter(JSONArchiveIntf jsonArchiveIntf) {
        this.jsonArchiveIntf = (JSONObjMapper) jsonArchiveIntf;
    }
    private void initDatabaseStore() {
        if (equipments == null) {
            equipments = new ArrayList<Equipment>();
        }
    }
    public ArrayList<Equipment> getEquipments() {
        return equipments;
    }
    /**
     * Linear scan returning the first entry whose type and component number both match ignoring
     * case, or null when none does.
     */
    public Equipment getEquipByTypeNum(String equip_type, String num) {
        Equipment e;
        for (Iterator it = equipments.iterator(); it.hasNext();) {
            e = (Equipment)it.next();
            if (e.isEquipTypeAs(equip_type) && e.sameInComponentNum(num)) {
                return e;
            }
        }
        return null;
    }
    public Equipment getEquipByRef(Equipment another) {
        Equipment e;
        for (Iterator it = equipments.iterator(); it.hasNext();) {
            e = (Equipment)it.next();
            if (e.sameEquipment(another)) {
                return e;
            }
        }
        return null;
    }
    /**
     * Matching goes through sameEquipment, so an id match decides it. When found, the stored
     * object keeps its identity, takes the argument's fields, and is returned instead of the
     * argument.
     */
    public Equipment upsertEquipment(Equipment equipment) {
        Equipment existed = getEquipByRef(equipment);
        if (existed == null) {
            equipments.add(equipment);
            existed = equipment;
        } else {
            existed.updateByRef(equipment);
        }
        return existed;
    }
    /**
     * Always returns a new list, possibly empty, whose entries are the same objects held in the
     * store.
     */
    public ArrayList<Equipment> getEquipListByType(String equip_type) {
        ArrayList<Equipment> ret = new ArrayList<Equipment>();
        Equipment e;
        for (Iterator it = equipments.iterator(); it.hasNext();) {
            e = (Equipment)it.next();
            if (e.isEquipTypeAs(equip_type)) {
                ret.add(e);
            }
        }
        return ret;
    }
}
