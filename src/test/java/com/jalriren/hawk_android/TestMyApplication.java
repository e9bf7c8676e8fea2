package com.jalriren.hawk_android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.jalriren.hawk_android.services.KBBluetoothService;
import com.jalriren.hawk_android.services.KBLocationService;

/**
 * The app under Robolectric (which uses a class named Test + the Application's name in its
 * package): an installed app has a native library folder, Robolectric's package leaves it unset,
 * and Fresco's SoLoader reads it at start. The Singleton that the app starts binds the OBD and
 * location services, for which Robolectric would hand over a null binder once the main looper
 * runs; they are declared unbindable first. Everything else is MyApplication itself.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        if (getApplicationInfo().nativeLibraryDir == null)
            getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        shadowOf(this).declareComponentUnbindable(new ComponentName(this, KBBluetoothService.class));
        shadowOf(this).declareComponentUnbindable(new ComponentName(this, KBLocationService.class));
        super.onCreate();
    }
}
