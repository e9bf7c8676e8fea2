/*
 * Stand-in for ksoap2-android (org.ksoap2.serialization.KvmSerializable), which no registry
 * serves: a class the envelope writes (and fills when read by a mapped type) property by property.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {
    /** The value of property index; SoapPrimitive.NullSkip leaves the element out. */
    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    /** Fills name, namespace and type of property index into info. */
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
