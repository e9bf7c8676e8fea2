package com.jalriren.hawk_android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * The route screen: RouteSearchFragment in R.id.fragment_container geocodes two addresses and has
 * the server compute the route between them. The route it stores goes to the app's RouteControl,
 * which draws it on a map once one is attached, and its distance and time are shown.
 */
public class MapsActivity extends AppCompatActivity implements RouteSearchFragment.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        RouteSearchFragment routeSearchFragment = new RouteSearchFragment();
        routeSearchFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, routeSearchFragment).commit();
    }

    @Override
    public void receivedRoute(String routeId) {
        Singleton singleton = Singleton.getInstance();
        Map<String, Object> container = new HashMap<>();
        // RouteContainer reads the route as a HashMap
        container.put("route", new HashMap<Object, Object>(singleton.routeDatabase.getRouteById(routeId)));
        singleton.mRouteControl.updateRouteContainer(container);
        Toast.makeText(this, singleton.mRouteControl.getNewRoute(), Toast.LENGTH_LONG).show();
    }
}
