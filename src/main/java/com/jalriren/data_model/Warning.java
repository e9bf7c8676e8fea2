/*
 * Holds a dated warning entry with a name, a severity and a comment, and is serialized through a
 * private proxy that readResolve rebuilds. isEqual compares the date exactly and the three strings
 * ignoring case.
 */
package com.jalriren.data_model;

import java.io.Serializable;

public class Warning implements Serializable {
    private static final long serialVersionUID = 5881522314820805356L;

    private Object writeReplace() {
        return new WarningProxy(this);
    }

    /**
     * Declares no serialVersionUID, so its stream id is computed from the class shape and changes
     * if its members change.
     */
    private static class WarningProxy implements Serializable{
        public long date;
        public String name;
        public String severity;
        public String comment;

        WarningProxy() {

        }

        WarningProxy(Warning warning) {
            this.date = warning.date;
            this.name = warning.name;
            this.severity = warning.severity;
            this.comment = warning.comment;
        }

        Object readResolve() {
            Warning warning = new Warning();
            warning.date = date;
            warning.name = name;
            warning.severity = severity;
            warning.comment = comment;
            return warning;
        }
    }    // end class WarningProxy

    public long date;
    public String name;
    public String severity;
    public String comment;

    public boolean isEqual(Warning another) {
        // another and its three strings must be non-null, because equalsIgnoreCase is called on
        // another's fields; a null field on this side just compares unequal.
        return
            (another.date == date &&
             another.name.equalsIgnoreCase(name) &&
             another.severity.equalsIgnoreCase(severity) &&
             another.comment.equalsIgnoreCase(comment));
    }
}
