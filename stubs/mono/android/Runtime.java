// Stands in for the .NET for Android (Xamarin) runtime, which is not here: the Java callable
// wrappers under src/main/java/mono/ register their native methods with it.
package mono.android;

public final class Runtime {
    private Runtime() {
    }

    /** Would bind the native methods of the Java class to its managed type; does nothing here. */
    public static void register(String managedType, Class<?> javaType, String methods) {
    }
}
