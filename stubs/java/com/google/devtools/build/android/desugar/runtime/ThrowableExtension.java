// Stand-in for the desugar runtime's ThrowableExtension (com.google.devtools.build.android.desugar.runtime):
// prints a throwable's stack trace; b is the obfuscated printStackTrace.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }

    public static void b(Throwable t) {
        t.printStackTrace();
    }
}
