// Stands in for Couchbase Lite 1.x (com.couchbase.lite.ManagerOptions): the Manager's options; the
// stand-in has none to set.
package com.couchbase.lite;

public class ManagerOptions {
}
