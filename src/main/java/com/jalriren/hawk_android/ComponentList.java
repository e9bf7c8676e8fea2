/*
 * Holds a truck number and a list of component strings, plus a default JSON file name and a getter
 * and setter for the list.
 */
package com.jalriren.hawk_android;

import java.util.ArrayList;

public class ComponentList {

    public String truckNumber;
    public ArrayList<String> components;

    public String filename = "componentList.json";

    public ArrayList<String> getComponentList() {
        return components;
    }

    public void setComponentList(ArrayList<String> list){
        components = list;
    }
}
