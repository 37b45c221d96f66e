/*
 * Bridges a Java listener for token-detail results to managed code running in the Mono runtime.
 * Loading the class registers it with the runtime, and constructing a direct instance activates
 * its managed counterpart. Each public callback hands its arguments unchanged to a private native
 * method that the runtime binds from the __md_methods table. A list created on first use keeps
 * added objects reachable until it is cleared.
 */
package mono.com.visa.mobileEnablement.pushProvisioning;

import app.strings.StringDecoder;

public class VPTokenDetailsListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsListener
{
	/**
	 * Holds newline-separated entries, each with four colon-separated fields: native method name,
	 * JNI signature, managed handler getter, and managed invoker type. The trailing newline ends
	 * the last entry. Being static final and set in the static block, it is fixed before any
	 * instance exists.
	 */
	public static final String __md_methods;
	// Registers this peer type and its native callbacks with the Mono runtime
	static {
		// For example, the success entry binds n_getTokenDetailsSuccess with the signature
		// (…Interface;…VPTokenDetailsResponse;)V. That means two object arguments and a void
		// return, matching the native declaration below.
		__md_methods = "n_getTokenDetailsFailure:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPError;)V:GetGetTokenDetailsFailure_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPError_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVPTokenDetailsListenerInvoker, VisaPushProvisioning.Droid\nn_getTokenDetailsSuccess:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPTokenDetailsResponse;)V:GetGetTokenDetailsSuccess_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPTokenDetailsResponse_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVPTokenDetailsListenerInvoker, VisaPushProvisioning.Droid\n";
		mono.android.Runtime.register (StringDecoder.decodeStringSecure("28132"), VPTokenDetailsListenerImplementor.class, __md_methods);
	}


	public VPTokenDetailsListenerImplementor ()
	{
		super ();
		// The exact-class test makes only direct instances activate the managed peer here, and a
		// subclass instance skips this call. The empty signature and empty argument array match
		// this no-argument constructor.
		if (getClass () == VPTokenDetailsListenerImplementor.class)
			mono.android.TypeManager.Activate (StringDecoder.decodeStringSecure("28133"), "", this, new java.lang.Object[] {  });
	}


	/**
	 * No work is done in Java: both callbacks pass their two arguments straight to the native
	 * methods, so any null reaches managed code unchanged.
	 */
	public void getTokenDetailsFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1)
	{
		n_getTokenDetailsFailure (p0, p1);
	}

	private native void n_getTokenDetailsFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1);


	public void getTokenDetailsSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse p1)
	{
		n_getTokenDetailsSuccess (p0, p1);
	}

	private native void n_getTokenDetailsSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse p1);

	/**
	 * Created on first add, so a peer that never receives a reference allocates no list; clearing
	 * while it is still null does nothing.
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
