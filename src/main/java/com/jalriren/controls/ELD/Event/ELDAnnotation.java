/*
 * Adds nothing to the base event, so it uses the base fields, helpers and line format unchanged.
 */
package com.jalriren.controls.ELD.Event;

public class ELDAnnotation extends ELDEvent {
}
