/*
 * Stand-in for ksoap2-android (org.ksoap2.serialization.ValueWriter), which no registry serves:
 * a value that writes its own content into the element being serialized.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public interface ValueWriter {
    void write(XmlSerializer writer) throws IOException;
}
