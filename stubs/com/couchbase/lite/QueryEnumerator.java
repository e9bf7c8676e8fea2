// Stands in for Couchbase Lite 1.x (com.couchbase.lite.QueryEnumerator): the result of
// Query.run(), both an Iterator and an Iterable (iterator() returns the enumerator itself) over
// its rows; reset() starts it over.
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class QueryEnumerator implements Iterator<QueryRow>, Iterable<QueryRow> {

    private final List<QueryRow> rows;
    private int nextRow;

    QueryEnumerator(List<QueryRow> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<QueryRow> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return nextRow < rows.size();
    }

    @Override
    public QueryRow next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return rows.get(nextRow++);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("QueryEnumerator does not allow remove()");
    }

    public void reset() {
        nextRow = 0;
    }
}
