package com.jalriren.hawk_android;

import android.support.v4.app.Fragment;

/**
 * The inspector's view of the driving logs (argument "showActive"), shown by InspectorLogsActivity.
 * A shell for now: the screen work gives it its layout and behaviour.
 */
public class MyLogInspectorFragment extends Fragment {
}
