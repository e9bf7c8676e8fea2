/*
 * Stand-in for ksoap2-android (org.ksoap2.serialization.SoapObject), which no registry serves: a
 * complex element (namespace, name) with ordered properties; used for requests (the body element
 * and its parameters) and for responses read without a mapped type.
 */
package org.ksoap2.serialization;

import java.util.Vector;

/**
 * This SoapObject does not implement KvmSerializable, unlike ksoap2's, so code that casts a
 * SoapObject to KvmSerializable fails here with a ClassCastException.
 */
public class SoapObject extends AttributeContainer {

    protected String namespace;
    protected String name;
    protected Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
    /** Text written after the properties (a ValueWriter writes itself); the text of mixed content when read. */
    protected Object innerText;

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.name = name;
        propertyInfo.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
        propertyInfo.setValue(value);
        return addProperty(propertyInfo);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    public boolean hasProperty(String name) {
        return find(null, name) != null;
    }

    public boolean hasProperty(String namespace, String name) {
        return find(namespace, name) != null;
    }

    /** The value of the first property with this name, or null when there is none. */
    public Object getProperty(String name) {
        // A missing property gives null in this stub, here and in the namespaced form, unlike
        // ksoap2, whose getProperty throws a RuntimeException ("illegal property") and which
        // offers getPropertySafely for the lenient lookup.
        PropertyInfo propertyInfo = find(null, name);
        return propertyInfo == null ? null : propertyInfo.getValue();
    }

    public Object getProperty(String namespace, String name) {
        PropertyInfo propertyInfo = find(namespace, name);
        return propertyInfo == null ? null : propertyInfo.getValue();
    }

    public void setInnerText(Object innerText) {
        this.innerText = innerText;
    }

    public Object getInnerText() {
        return innerText;
    }

    /** A null namespace matches any. */
    private PropertyInfo find(String namespace, String name) {
        for (PropertyInfo propertyInfo : properties) {
            if (name.equals(propertyInfo.name)
                    && (namespace == null || namespace.equals(propertyInfo.namespace))) {
                return propertyInfo;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append("{");
        for (PropertyInfo propertyInfo : properties) {
            text.append(propertyInfo.name).append("=").append(propertyInfo.getValue()).append("; ");
        }
        return text.append("}").toString();
    }
}
