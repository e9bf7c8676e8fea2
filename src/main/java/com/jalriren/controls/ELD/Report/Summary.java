/*
 * Empty class with no fields or methods.
 */
package com.jalriren.controls.ELD.Report;

public class Summary
{
}
