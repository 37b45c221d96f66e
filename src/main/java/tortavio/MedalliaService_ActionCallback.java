/*
 * Receives the survey SDK's result callback and forwards success and error notifications to native
 * methods backed by a managed peer. The static initializer registers the class with a two-entry
 * method table. Each entry also names the managed invoker type that supplies its handler. The
 * constructor activates the peer only for this exact class, and the reference list holds objects
 * the peer needs kept reachable.
 */
package tortavio;

import app.strings.StringUtil2;

public class MedalliaService_ActionCallback
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.medallia.digital.mobilesdk.MDResultCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onError:(Lcom/medallia/digital/mobilesdk/MDExternalError;)V:GetOnError_Lcom_medallia_digital_mobilesdk_MDExternalError_Handler:Com.Medallia.Digital.Mobilesdk.IMDResultCallbackInvoker, MedalliaSDK.Droid\n" +
			"n_onSuccess:()V:GetOnSuccessHandler:Com.Medallia.Digital.Mobilesdk.IMDResultCallbackInvoker, MedalliaSDK.Droid\n" +
			"";
		mono.android.Runtime.register (StringUtil2.decodeStringSecure("20084"), MedalliaService_ActionCallback.class, __md_methods);
	}

	public MedalliaService_ActionCallback ()
	{
		super ();
		// A subclass instance skips this activation step.
		if (getClass () == MedalliaService_ActionCallback.class) {
			Object parameters[] = new Object[] { };
			mono.android.TypeManager.Activate (StringUtil2.decodeStringSecure("20085"), "", this, parameters);
		}
	}
	private native void n_onError (com.medallia.digital.mobilesdk.MDExternalError p0);
	@Override
	public void onError (com.medallia.digital.mobilesdk.MDExternalError p0)
	{
		// The error object is handed to the managed side unchanged.
		n_onError (p0);
	}

	private native void n_onSuccess ();
	@Override
	public void onSuccess ()
	{
		n_onSuccess ();
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created on first use, and clearing later leaves it allocated.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
