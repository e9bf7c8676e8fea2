package com.jalriren.hawk_android;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * The route options dialog opened by RouteSearchFragment: one switch per route restriction
 * setting that APIConnect.getCalculateRoute sends with a route request.
 */
public class MapRouteOptionsFragment extends DialogFragment {

    static MapRouteOptionsFragment newInstance() {
        return new MapRouteOptionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_route_options, container, false);
        getDialog().setTitle(getString(R.string.route_options));
        MyApplicationPreferences appPrefs = ((MyApplication) getActivity().getApplicationContext()).getAppPrefs();
        bindSwitch((Switch) v.findViewById(R.id.avoidTollsSwitch), appPrefs, "ROUTE_RESTRICTION_AVOID_TOLLS");
        bindSwitch((Switch) v.findViewById(R.id.avoidTruckRestrictedSwitch), appPrefs, "ROUTE_RESTRICTION_AVOID_TRUCK");
        bindSwitch((Switch) v.findViewById(R.id.preferTruckRoutesSwitch), appPrefs, "ROUTE_RESTRICTION_PREFER_TRUCK");
        bindSwitch((Switch) v.findViewById(R.id.hazmatSwitch), appPrefs, "ROUTE_RESTRICTION_HAZMAT");
        return v;
    }

    private void bindSwitch(Switch restrictionSwitch, final MyApplicationPreferences appPrefs, final String key) {
        restrictionSwitch.setChecked(appPrefs.getBooleanPreference(key));
        restrictionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appPrefs.saveBooleanPreference(key, isChecked);
            }
        });
    }
}
