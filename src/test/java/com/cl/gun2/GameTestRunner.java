/*
 * Extends Robolectric's runner so that each test's sandbox class loader also loads the app's
 * javax.microedition classes. It does this by copying the default instrumentation configuration
 * and widening shouldAcquire. Classes loaded this way see the sandbox's android classes, so MIDlet
 * subclasses become activities that Robolectric can run.
 */
package com.cl.gun2;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, loading the app's own javax.microedition classes inside its sandbox as an Android
 * app loads them. Robolectric leaves every javax class to the outer class loader, where the MIDP
 * layer would extend an android.app.Activity of that loader rather than the sandbox's.
 */
public class GameTestRunner extends RobolectricTestRunner {
	public GameTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The Builder copied from the default configuration supplies every field of the new one,
		// so shouldAcquire is the only difference.
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
				b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
				b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				// && binds before ||: javax.microedition classes outside khronos are acquired, and
				// every other name falls back to super, so nothing the default acquires is
				// dropped.
				return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.") || super.shouldAcquire(name);
			}
		};
	}
}
