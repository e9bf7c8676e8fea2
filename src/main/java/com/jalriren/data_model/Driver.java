/*
 * Holds a driver's name plus carrier name and address, with filename defaulting to "driver.json".
 */
package com.jalriren.data_model;

import java.io.Serializable;

public class Driver implements Serializable {
    public String name;
    public String carrierName;
    public String carrierAddress;
    public String filename = "driver.json";


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
