// Stands in for Couchbase Lite 1.x (com.couchbase.lite.View): a named map function over a
// Database's documents. There is no stored index: each query runs the map function over every
// document not deleted and sorts the emitted rows by key (then document id).
package com.couchbase.lite;

import com.couchbase.lite.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class View {

    private final Database database;
    private final String name;
    private Mapper mapBlock;
    private String version;

    View(Database database, String name) {
        this.database = database;
        this.name = name;
    }

    String getName() {
        return name;
    }

    public Mapper getMap() {
        return mapBlock;
    }

    /**
     * Sets the map function; returns true if it or its version changed.
     */
    public boolean setMap(Mapper mapBlock, String version) {
        boolean changed = this.mapBlock != mapBlock
                || (version == null ? this.version != null : !version.equals(this.version));
        this.mapBlock = mapBlock;
        this.version = version;
        return changed;
    }

    /**
     * Removes the view from its database and drops its map function.
     */
    public void delete() {
        database.removeView(this);
        mapBlock = null;
        version = null;
    }

    public Query createQuery() {
        return new Query(database, this);
    }

    /**
     * Maps every document not deleted; a map function that throws on a document gives no rows
     * for it and is logged.
     */
    List<QueryRow> mapAll() throws CouchbaseLiteException {
        final Mapper mapper = mapBlock;
        if (mapper == null) {
            throw new CouchbaseLiteException("View " + name + " has no map function", new Status(Status.NOT_FOUND));
        }
        final List<QueryRow> rows = new ArrayList<>();
        for (final Map<String, Object> properties : database.getAllLiveProperties()) {
            final List<QueryRow> emitted = new ArrayList<>();
            try {
                mapper.map(properties, new Emitter() {
                    @Override
                    public void emit(Object key, Object value) {
                        // The emitted value is dropped and only the key is kept, unlike Couchbase
                        // Lite, whose rows keep it for QueryRow.getValue().
                        emitted.add(new QueryRow(database, (String) properties.get("_id"), key));
                    }
                });
                rows.addAll(emitted);
            } catch (RuntimeException e) {
                Log.w("View", "Map function of view " + name + " failed on document " + properties.get("_id"), e);
            }
        }
        Collections.sort(rows, new Comparator<QueryRow>() {
            @Override
            public int compare(QueryRow lhs, QueryRow rhs) {
                int c = compareKeys(lhs.getKey(), rhs.getKey());
                return c != 0 ? c : lhs.getDocumentId().compareTo(rhs.getDocumentId());
            }
        });
        return rows;
    }

    /**
     * JSON key order: null, false, true, numbers, strings, arrays (element by element), objects.
     */
    static int compareKeys(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            // Strings compare by UTF-16 code unit here, so "B" sorts before "a", unlike Couchbase
            // Lite, whose views collate strings by Unicode rules by default.
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof List) {
            List<?> la = (List<?>) a, lb = (List<?>) b;
            for (int i = 0; i < la.size() && i < lb.size(); i++) {
                int c = compareKeys(la.get(i), lb.get(i));
                if (c != 0) {
                    return c;
                }
            }
            return Integer.compare(la.size(), lb.size());
        }
        // Any two objects compare equal here, unlike Couchbase Lite, which compares objects by
        // their keys and values in turn.
        return 0;
    }

    private static int rank(Object key) {
        if (key == null) return 0;
        if (key instanceof Boolean) return ((Boolean) key) ? 2 : 1;
        if (key instanceof Number) return 3;
        if (key instanceof String) return 4;
        if (key instanceof List) return 5;
        return 6;
    }
}
