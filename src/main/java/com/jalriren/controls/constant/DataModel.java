/*
 * Data-model enums; EQUIPTYPE pairs each equipment kind with its two-letter document code.
 */
package com.jalriren.controls.constant;

/**
 * Constants of the data model.
 */
public class DataModel {
    /**
     * Kinds of equipment; name is the code kept in the equipment documents ("TR", "TL").
     */
    public enum EQUIPTYPE {
        TRUCK("TR"),
        TRAILER("TL");

        /**
         * Separate from Enum.name(), which returns the constant's own name, such as TRUCK.
         */
        public final String name;

        EQUIPTYPE(String name) {
            this.name = name;
        }
    }
}
