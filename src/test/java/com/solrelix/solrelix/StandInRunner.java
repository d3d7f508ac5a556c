package com.solrelix.solrelix;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.StandInServer;

/**
 * Robolectric runner for tests that go through the stand-in back end (stubs/standin/): use
 * {@code @RunWith(StandInRunner.class)} instead of RobolectricTestRunner.
 *
 * It starts the stand-in server once per JVM, and keeps the package {@code standin.} out of
 * Robolectric's sandbox class loaders, so every sandbox (one per SDK/config) and the test itself see
 * the one server class loaded by the JVM's class loader: one server on 127.0.0.1:443 and one state
 * (documents, charges, mails). A test reaches it through StandInServer's static methods (reset,
 * markPaid, lastChargeHash, ...), which use JDK types only.
 */
public class StandInRunner extends RobolectricTestRunner {

    public StandInRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Started in the constructor, before any sandbox runs a test, so the server is listening
        // when the first request goes out.
        StandInServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Without this, each sandbox would load its own copy of the standin classes with their own
        // static state. A test's reset or markPaid would then miss the server the app talks to.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.")
                .build();
    }
}
