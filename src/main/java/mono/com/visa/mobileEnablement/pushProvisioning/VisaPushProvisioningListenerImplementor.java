/*
 * Routes six result callbacks from Java into managed code in the Mono runtime: success and failure
 * for initialization, supported-wallet lookup and card provisioning. Class loading registers the
 * type together with a table describing each native method, and constructing a direct instance
 * activates its managed counterpart. Every public callback only passes its arguments to a matching
 * private native method, and all three failure callbacks share the VPError argument type. A lazily
 * created list holds references added through monodroidAddReference until it is cleared.
 */
package mono.com.visa.mobileEnablement.pushProvisioning;

import app.strings.StringDecoder;

public class VisaPushProvisioningListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
{
	/**
	 * One entry per native method, newline-separated, each holding four colon-separated fields:
	 * the native name, its JNI signature, the handler getter, and the managed invoker type with
	 * its assembly. The six entries run alphabetically by native method name.
	 */
	public static final String __md_methods;
	// Registers this peer type and its native callbacks with the Mono runtime
	static {
		// For example, the entry for n_initializationSuccess gives the signature
		// (…VisaPushProvisioningInterface;…VPInitResponse;)V. That is two object parameters
		// written as L…; descriptors and V for void, matching the declaration of that native
		// method.
		__md_methods = "n_cardProvisioningFailure:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPError;)V:GetCardProvisioningFailure_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPError_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisioningListenerInvoker, VisaPushProvisioning.Droid\nn_cardProvisioningSuccess:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPCardProvisioningResponse;)V:GetCardProvisioningSuccess_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPCardProvisioningResponse_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisioningListenerInvoker, VisaPushProvisioning.Droid\nn_initializationFailure:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPError;)V:GetInitializationFailure_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPError_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisioningListenerInvoker, VisaPushProvisioning.Droid\nn_initializationSuccess:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPInitResponse;)V:GetInitializationSuccess_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPInitResponse_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisioningListenerInvoker, VisaPushProvisioning.Droid\nn_supportedWalletFailure:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPError;)V:GetSupportedWalletFailure_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPError_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisioningListenerInvoker, VisaPushProvisioning.Droid\nn_supportedWalletSuccess:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPSupportedWalletResponse;)V:GetSupportedWalletSuccess_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPSupportedWalletResponse_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisioningListenerInvoker, VisaPushProvisioning.Droid\n";
		// Registration hands the runtime this class and the table. Renaming a native method or
		// changing its parameters means changing its table entry too, because registration reads
		// names and signatures from that string.
		mono.android.Runtime.register (StringDecoder.decodeStringSecure("28171"), VisaPushProvisioningListenerImplementor.class, __md_methods);
	}


	public VisaPushProvisioningListenerImplementor ()
	{
		super ();
		// Activation uses an empty constructor signature and no arguments, matching this
		// no-argument constructor. A subclass fails the exact-class test and does not activate
		// through this call.
		if (getClass () == VisaPushProvisioningListenerImplementor.class)
			mono.android.TypeManager.Activate (StringDecoder.decodeStringSecure("28172"), "", this, new java.lang.Object[] {  });
	}


	/**
	 * Card-provisioning failure forwards the interface object and VPError unchanged, with no null
	 * check on the Java side.
	 */
	public void cardProvisioningFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1)
	{
		n_cardProvisioningFailure (p0, p1);
	}

	private native void n_cardProvisioningFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1);


	/**
	 * Success passes a VPCardProvisioningResponse, the type named in this method's table entry.
	 */
	public void cardProvisioningSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse p1)
	{
		n_cardProvisioningSuccess (p0, p1);
	}

	private native void n_cardProvisioningSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse p1);


	/**
	 * Initialization callbacks follow the same pattern, and the failure variant shares its
	 * signature with the other two failure callbacks.
	 */
	public void initializationFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1)
	{
		n_initializationFailure (p0, p1);
	}

	private native void n_initializationFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1);


	/**
	 * The VPInitResponse parameter here must agree with the n_initializationSuccess entry in
	 * __md_methods.
	 */
	public void initializationSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse p1)
	{
		n_initializationSuccess (p0, p1);
	}

	private native void n_initializationSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse p1);


	/**
	 * Supported-wallet failure and success are routed the same way, each to its own native method.
	 */
	public void supportedWalletFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1)
	{
		n_supportedWalletFailure (p0, p1);
	}

	private native void n_supportedWalletFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1);


	/**
	 * Success carries a VPSupportedWalletResponse, matching the signature in its entry.
	 */
	public void supportedWalletSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse p1)
	{
		n_supportedWalletSuccess (p0, p1);
	}

	private native void n_supportedWalletSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse p1);

	/**
	 * Holds objects added through monodroidAddReference. It stays null until the first add, so a
	 * peer with no added references allocates nothing.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Emptying the list drops its strong references but keeps the list itself; with no list yet,
	 * the call does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
