/*
 * Part of the host. Robolectric's runner, with a fresh sandbox for each test, as each run of the
 * app is a fresh process on a device (the app keeps its Application in static fields). The
 * stand-in backend and the http handler stay outside the sandboxes, one for the whole JVM.
 */
package com.valritix.kiwi.android.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class KiwiTestRunner extends RobolectricTestRunner {

    public KiwiTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.valritix.kiwi.server.")
                .doNotAcquireClass(AndroidHttp.class.getName())
                // a name of its own makes each test's configuration, and so its sandbox, new
                .doNotAcquireClass("sandbox-of." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
