/*
 * Stand-in for ksoap2-android (org.ksoap2.serialization.PropertyInfo), which no registry serves:
 * name, namespace, type and value of one property (element) of a SOAP object.
 */
package org.ksoap2.serialization;

import java.util.Vector;

public class PropertyInfo {
    public static final Class OBJECT_CLASS = Object.class;
    public static final Class STRING_CLASS = String.class;
    public static final Class INTEGER_CLASS = Integer.class;
    public static final Class BOOLEAN_CLASS = Boolean.class;
    public static final Class VECTOR_CLASS = Vector.class;

    /** Expected type when nothing more is known. */
    public static final PropertyInfo OBJECT_TYPE = new PropertyInfo();

    public String name;
    /** Element namespace; null means the envelope decides (see SoapSerializationEnvelope.dotNet). */
    public String namespace;
    /** A Class, usually one of the constants above. */
    public Object type = OBJECT_CLASS;
    protected Object value;

    public PropertyInfo() {
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + " : " + value;
    }
}
