/*
 * Declares the data-access operations: insert, query and property lookup on documents, keyed by a
 * database name and a field map. It also covers equipment lookup by type and number, equipment
 * upsert, and route lookup by id.
 */
package com.jalriren.controls.intf;

import com.jalriren.data_model.Equipment;

import java.util.ArrayList;
import java.util.Map;

/**
 *  DAO abstraction layer interface
 */
public interface DatabaseHelperIntf {
    void insertNewDocument(String dbName, Map<String, Object> jsonObj);
    ArrayList findDocumentsWithParams(String dbName,  Map<String, Object> jsonObj);
    Map<String, Object> getDocProperties(String dbName, Map<String, Object> docProperties);
    Equipment getEquipByTypeNum(String equipType, String equipNum);
    ArrayList<Equipment> getEquipListByType(String equipType);
    void upsertEquipment(Equipment equipment);
    Map<String, String> getRouteById(String id);
}
