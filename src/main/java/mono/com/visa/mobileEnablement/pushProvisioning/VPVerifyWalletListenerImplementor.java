/*
 * Connects the Java wallet-verification listener to managed code in the Mono runtime. The static
 * block registers the type, and the constructor activates a managed counterpart for direct
 * instances. The failure and success callbacks pass their arguments unchanged to private native
 * methods. A reference list, created on first use, keeps added objects reachable until
 * monodroidClearReferences empties it.
 */
package mono.com.visa.mobileEnablement.pushProvisioning;

import app.strings.StringDecoder;

public class VPVerifyWalletListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletListener
{
	public static final String __md_methods;
	// Registers this peer type and its native callbacks with the Mono runtime
	static {
		__md_methods = StringDecoder.decodeStringSecure("28289");
		// The method list passed here comes from its own decode call, separate from the one that
		// assigns __md_methods above.
		mono.android.Runtime.register ("Com.Visa.MobileEnablement.PushProvisioning.IVPVerifyWalletListenerImplementor, VisaPushProvisioning.Droid", VPVerifyWalletListenerImplementor.class, StringDecoder.decodeStringSecure("28290"));
	}


	public VPVerifyWalletListenerImplementor ()
	{
		super ();
		// The exact-class check keeps subclass instances from activating through this
		// constructor's type name and signature.
		if (getClass () == VPVerifyWalletListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Visa.MobileEnablement.PushProvisioning.IVPVerifyWalletListenerImplementor, VisaPushProvisioning.Droid", StringDecoder.decodeStringSecure("28291"), this, new java.lang.Object[] {  });
	}


	public void verifyWalletFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1)
	{
		n_verifyWalletFailure (p0, p1);
	}

	private native void n_verifyWalletFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1);


	/**
	 * Success delivers a VPVerifyWalletResponse alongside the interface object, and neither is
	 * checked for null before forwarding.
	 */
	public void verifyWalletSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletResponse p1)
	{
		n_verifyWalletSuccess (p0, p1);
	}

	private native void n_verifyWalletSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletResponse p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing keeps the list object for reuse, and a list that was never created stays null.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
