// Stands in for the .NET for Android (Xamarin) runtime, which is not here: there is no managed peer
// to create.
package mono.android;

public final class TypeManager {
    private TypeManager() {
    }

    /** Would create the managed peer of a Java callable wrapper; does nothing here. */
    public static void Activate(String typeName, String signature, Object instance, Object[] parameters) {
    }
}
