/*
 * Adapts a Container to the route-retrieval interface by looking up the container's route id
 * through the database helper. Only the JSON string form is produced here.
 */
package com.jalriren.data_model;

import com.jalriren.controls.intf.DatabaseHelperIntf;
import com.jalriren.routes.ContainerRetrievable;

import java.util.Map;

public class ContainerWrapper implements ContainerRetrievable {
    private Container container;
    DatabaseHelperIntf databaseHelperIntf;

    public ContainerWrapper(Container container, DatabaseHelperIntf databaseHelperIntf) {
        this.container = container;
        this.databaseHelperIntf = databaseHelperIntf;
    }
    @Override
    public Object getRoute() {
        return null;
    }

    @Override
    public String getRouteJsonStr() {
        // A null route id or a missing database row both give null, so callers must handle a
        // missing route.
        if (container.route != null) {
            Map<String, String> routeData = databaseHelperIntf.getRouteById(container.route);
            if (routeData != null) {
                return routeData.get("routeData");
            }
        }
        return null;
    }

}
