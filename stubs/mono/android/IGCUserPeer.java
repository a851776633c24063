// Stands in for the .NET for Android (Xamarin) runtime, which is not here: the interface its Java
// callable wrappers implement so that its garbage collector can manage their references.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
