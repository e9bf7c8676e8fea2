/*
 * Stand-in for ksoap2-android (org.ksoap2.serialization.SoapPrimitive), which no registry serves:
 * an element read with text content only; toString() gives the text. NullSkip and NullNilElement
 * are the markers the generated client classes use for "leave the element out" and "write it
 * with xsi:nil".
 */
package org.ksoap2.serialization;

/**
 * equals is not overridden, so two primitives with the same name, namespace and value are equal
 * only if they are the same object; ksoap2's SoapPrimitive compares them by content.
 */
public class SoapPrimitive extends AttributeContainer {

    public static final SoapPrimitive NullSkip = new SoapPrimitive(null, "NullSkip", null);
    public static final SoapPrimitive NullNilElement = new SoapPrimitive(null, "NullNilElement", null);

    protected String namespace;
    protected String name;
    protected String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
