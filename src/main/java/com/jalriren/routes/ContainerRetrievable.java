/*
 * Exposes a route both as an object and as its JSON string.
 */
package com.jalriren.routes;

public
interface ContainerRetrievable{
    public Object getRoute();
    public String getRouteJsonStr();
}
