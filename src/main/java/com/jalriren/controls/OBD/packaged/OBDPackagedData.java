/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalriren.controls.OBD.packaged;

public class OBDPackagedData {
}
