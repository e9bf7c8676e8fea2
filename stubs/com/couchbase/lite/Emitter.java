// Stands in for Couchbase Lite 1.x (com.couchbase.lite.Emitter): adds a row with the given key to
// the view for the document being mapped.
package com.couchbase.lite;

public interface Emitter {

    void emit(Object key, Object value);
}
