package com.jalriren.hawk_android;

import android.support.v4.app.DialogFragment;

/**
 * The route options dialog opened by RouteSearchFragment. A shell for now: the screen work gives
 * it its layout and behaviour.
 */
public class MapRouteOptionsFragment extends DialogFragment {

    static MapRouteOptionsFragment newInstance() {
        return new MapRouteOptionsFragment();
    }
}
