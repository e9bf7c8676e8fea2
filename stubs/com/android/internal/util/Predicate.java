// Stands in for the hidden Android framework interface com.android.internal.util.Predicate, which
// Fresco 1.5's image pipeline (ImagePipeline, InstrumentedMemoryCache) is built against and which
// the SDK 35 framework (Robolectric's android-all) no longer carries.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
