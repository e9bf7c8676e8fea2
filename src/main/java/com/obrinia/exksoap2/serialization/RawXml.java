/*
 * Holds XML text and writes it straight into an XmlSerializer's underlying Writer, so the
 * serializer does no escaping. If the serializer class has no field named writer, nothing is
 * written and only a stack trace is printed.
 */
package com.obrinia.exksoap2.serialization;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;

import org.ksoap2.serialization.ValueWriter;
import org.xmlpull.v1.XmlSerializer;

public class RawXml implements ValueWriter {

    @Override
    public String toString() {
        return this.value;
    }

    private String value;

    public RawXml(String value) {
        this.value = value;
    }

    public void write(XmlSerializer writer) throws IOException {
        try {

            // Flushing first makes output the serializer already has pending land before the raw
            // text.
            writer.flush();

            // Reflection reaches the serializer's private writer field, which only exists on
            // serializer classes that declare it.
            Field field = writer.getClass().getDeclaredField("writer");
            field.setAccessible(true);
            Writer privateWriter = (Writer) field.get(writer);

            privateWriter.write(this.toString());

        } catch (NoSuchFieldException nsfe) {

            nsfe.printStackTrace();

        } catch (IllegalAccessException iae) {

            iae.printStackTrace();

        }

    }

}
