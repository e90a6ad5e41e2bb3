/* Part of the host: Robolectric runs the app on the JVM. */
package com.valritix.kiwi.android.host;

import java.io.File;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric's runner, with the app's Guava (18) first on the class path its sandbox reads, while
 * Robolectric itself keeps the newer Guava it needs.
 */
public class KiwiTestRunner extends RobolectricTestRunner {

    static {
        System.setProperty("java.class.path",
                System.getProperty("kiwi.appGuava") + File.pathSeparator + System.getProperty("java.class.path"));
    }

    public KiwiTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
