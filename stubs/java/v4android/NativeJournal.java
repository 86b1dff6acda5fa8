/* Stand-in for the native core's side of the JNI boundary (with stubs/native/v4android_stub.c). */
package v4android;

import java.util.ArrayList;
import java.util.List;

/**
 * Every native method of the stand-in library records its call here as
 * "Class.method(arg, ...)", so a test can see what a job handed to the core.
 */
public final class NativeJournal {
    private static final List<String> calls = new ArrayList<>();

    private NativeJournal() {}

    public static synchronized void record(String call) {
        calls.add(call);
    }

    /** The calls recorded so far, oldest first. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
