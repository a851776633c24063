// Stands in for the .NET for Android (Xamarin) runtime, which is not here: the Java callable
// wrappers under src/main/java/mono/ register their native methods with it.
package mono.android;

import java.util.HashMap;
import java.util.Map;

public final class Runtime {
    private static final Map<String, Class<?>> registered = new HashMap<>();

    private Runtime() {
    }

    /** Records the managed type name for the Java class; no native methods are bound here. */
    public static synchronized void register(String managedType, Class<?> javaType, String methods) {
        registered.put(managedType, javaType);
    }
}
