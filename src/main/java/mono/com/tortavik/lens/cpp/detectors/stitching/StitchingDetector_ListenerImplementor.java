/*
 * Bridges a Java stitching-detector listener to a managed (Mono) implementation. Each public
 * callback passes its arguments unchanged to a matching private native method, and the runtime
 * binds those native methods to managed handlers. The static block registers the class and its
 * method table when the class loads, which is before any constructor runs. The constructor then
 * activates the managed peer, and the reference list keeps added objects strongly held until it is
 * cleared.
 */
package mono.com.tortavik.lens.cpp.detectors.stitching;

public class StitchingDetector_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.tortavik.lens.cpp.detectors.stitching.StitchingDetector.Listener
{
	
	/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry gives a native method name, its JNI signature, the managed
		// handler getter and the managed invoker type with its assembly; the final empty string
		// only closes the concatenation.
		__md_methods = 
			"n_onCornersDetected:(Lorg/opencv/core/Mat;II)V:GetOnCornersDetected_Lorg_opencv_core_Mat_IIHandler:Com.Tortavik.Lens.Cpp.Detectors.Stitching.StitchingDetector/IListenerInvoker, TortavikLensAndroidNetBinding\n" +
			"n_onError:(Ljava/lang/String;)V:GetOnError_Ljava_lang_String_Handler:Com.Tortavik.Lens.Cpp.Detectors.Stitching.StitchingDetector/IListenerInvoker, TortavikLensAndroidNetBinding\n" +
			"n_onUpdatePreview:(Lorg/opencv/core/Mat;)V:GetOnUpdatePreview_Lorg_opencv_core_Mat_Handler:Com.Tortavik.Lens.Cpp.Detectors.Stitching.StitchingDetector/IListenerInvoker, TortavikLensAndroidNetBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Tortavik.Lens.Cpp.Detectors.Stitching.StitchingDetector+IListenerImplementor, TortavikLensAndroidNetBinding", StitchingDetector_ListenerImplementor.class, __md_methods);
	}
	
	
	public StitchingDetector_ListenerImplementor ()
	{
		super ();
		// The exact-class check means only a direct instance activates this managed type with no
		// constructor arguments; a subclass gets no activation from this constructor.
		if (getClass () == StitchingDetector_ListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Tortavik.Lens.Cpp.Detectors.Stitching.StitchingDetector+IListenerImplementor, TortavikLensAndroidNetBinding", "", this, new java.lang.Object[] {  });
		}
	}
	
	
	public void onCornersDetected (org.opencv.core.Mat p0, int p1, int p2)
	{
		n_onCornersDetected (p0, p1, p2);
	}
	
	private native void n_onCornersDetected (org.opencv.core.Mat p0, int p1, int p2);
	
	
	public void onError (java.lang.String p0)
	{
		n_onError (p0);
	}
	
	private native void n_onError (java.lang.String p0);
	
	
	public void onUpdatePreview (org.opencv.core.Mat p0)
	{
		n_onUpdatePreview (p0);
	}
	
	private native void n_onUpdatePreview (org.opencv.core.Mat p0);
	
	/**
	 * Created lazily on the first add, so an instance that never receives a reference allocates no
	 * list; clearing empties the list but keeps it.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
