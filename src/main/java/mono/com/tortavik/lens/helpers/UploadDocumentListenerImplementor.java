/*
 * Forwards upload-document listener callbacks from Java to managed handlers. Each of the five
 * public methods passes its arguments straight to a private native method, which the Mono runtime
 * binds through the table registered in the static block. Registration runs once at class load, so
 * it precedes any constructor call. The callbacks cover three cases: upload outcomes (a file with
 * a string, or an error string), server-notification outcomes (a JSONObject or an error string)
 * and a service-close signal. Objects passed to monodroidAddReference stay strongly held until
 * monodroidClearReferences is called.
 */
package mono.com.tortavik.lens.helpers;

public class UploadDocumentListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.tortavik.lens.helpers.UploadDocumentListener
{
	
	/** @hide */
	public static final String __md_methods;
	static {
		// The runtime matches each entry's name and JNI signature to a native method declared
		// below, so renaming a callback or changing its parameters also requires updating its
		// entry here.
		__md_methods = 
			"n_closeService:()V:GetCloseServiceHandler:Com.Tortavik.Lens.Helpers.IUploadDocumentListenerInvoker, TortavikLensAndroidNetBinding\n" +
			"n_onErrorNotifyServer:(Ljava/lang/String;)V:GetOnErrorNotifyServer_Ljava_lang_String_Handler:Com.Tortavik.Lens.Helpers.IUploadDocumentListenerInvoker, TortavikLensAndroidNetBinding\n" +
			"n_onErrorUploading:(Ljava/lang/String;)V:GetOnErrorUploading_Ljava_lang_String_Handler:Com.Tortavik.Lens.Helpers.IUploadDocumentListenerInvoker, TortavikLensAndroidNetBinding\n" +
			"n_onSuccessNotifyServer:(Lorg/json/JSONObject;)V:GetOnSuccessNotifyServer_Lorg_json_JSONObject_Handler:Com.Tortavik.Lens.Helpers.IUploadDocumentListenerInvoker, TortavikLensAndroidNetBinding\n" +
			"n_onSuccessUploaded:(Ljava/io/File;Ljava/lang/String;)V:GetOnSuccessUploaded_Ljava_io_File_Ljava_lang_String_Handler:Com.Tortavik.Lens.Helpers.IUploadDocumentListenerInvoker, TortavikLensAndroidNetBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Tortavik.Lens.Helpers.IUploadDocumentListenerImplementor, TortavikLensAndroidNetBinding", UploadDocumentListenerImplementor.class, __md_methods);
	}
	
	
	public UploadDocumentListenerImplementor ()
	{
		super ();
		// Only an exact instance of this class creates its managed peer here, with an empty
		// signature and no arguments; subclasses skip this activation.
		if (getClass () == UploadDocumentListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Tortavik.Lens.Helpers.IUploadDocumentListenerImplementor, TortavikLensAndroidNetBinding", "", this, new java.lang.Object[] {  });
		}
	}
	
	
	public void closeService ()
	{
		n_closeService ();
	}
	
	private native void n_closeService ();
	
	
	public void onErrorNotifyServer (java.lang.String p0)
	{
		n_onErrorNotifyServer (p0);
	}
	
	private native void n_onErrorNotifyServer (java.lang.String p0);
	
	
	public void onErrorUploading (java.lang.String p0)
	{
		n_onErrorUploading (p0);
	}
	
	private native void n_onErrorUploading (java.lang.String p0);
	
	
	public void onSuccessNotifyServer (org.json.JSONObject p0)
	{
		n_onSuccessNotifyServer (p0);
	}
	
	private native void n_onSuccessNotifyServer (org.json.JSONObject p0);
	
	
	public void onSuccessUploaded (java.io.File p0, java.lang.String p1)
	{
		n_onSuccessUploaded (p0, p1);
	}
	
	private native void n_onSuccessUploaded (java.io.File p0, java.lang.String p1);
	
	/**
	 * Allocated on the first add; clearing keeps the emptied list for later reuse rather than
	 * discarding it.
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
