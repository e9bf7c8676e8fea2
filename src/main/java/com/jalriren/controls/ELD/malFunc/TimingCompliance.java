/*
 * Declares an empty class with no fields or methods.
 */
package com.jalriren.controls.ELD.malFunc;

public class TimingCompliance {
}
