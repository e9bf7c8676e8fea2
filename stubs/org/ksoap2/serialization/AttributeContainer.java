/*
 * Stand-in for ksoap2-android (org.ksoap2.serialization.AttributeContainer), which no registry
 * serves: the XML attributes read with an element (SoapObject, SoapPrimitive and the data classes
 * extend it). A null namespace means no namespace.
 */
package org.ksoap2.serialization;

import java.util.Vector;

public class AttributeContainer {
    private final Vector<PropertyInfo> attributes = new Vector<PropertyInfo>();

    public void addAttribute(String namespace, String name, Object value) {
        PropertyInfo attribute = new PropertyInfo();
        attribute.namespace = namespace == null ? "" : namespace;
        attribute.name = name;
        attribute.setValue(value);
        attributes.add(attribute);
    }

    /** The value, or null when there is no such attribute. */
    public Object getAttribute(String namespace, String name) {
        // A missing attribute gives null in this stub, unlike ksoap2, whose getAttribute throws a
        // RuntimeException ("illegal property") and which offers getAttributeSafely for the
        // null-returning lookup.
        PropertyInfo attribute = find(namespace, name);
        return attribute == null ? null : attribute.getValue();
    }

    private PropertyInfo find(String namespace, String name) {
        String ns = namespace == null ? "" : namespace;
        for (PropertyInfo attribute : attributes) {
            if (attribute.name.equals(name) && attribute.namespace.equals(ns)) {
                return attribute;
            }
        }
        return null;
    }
}
