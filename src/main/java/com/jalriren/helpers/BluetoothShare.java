/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.jalriren.helpers;

public class BluetoothShare {

}
