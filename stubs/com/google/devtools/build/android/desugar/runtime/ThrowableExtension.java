/*
 * Stand-in for the desugar runtime's ThrowableExtension (the Android build tool's helper, not served
 * by a registry): on this JVM a Throwable prints its own stack trace.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
