/*
 * Bridges the Java token-status update listener to managed code. Class loading registers the type
 * with the Mono runtime, constructing a direct instance activates its managed counterpart, and
 * each callback forwards to a native method. Instances also hold a lazily created list of object
 * references that can be emptied.
 */
package mono.com.visa.mobileEnablement.pushProvisioning;

import app.strings.StringDecoder;

public class VPUpdateTokenStatusListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusListener
{
	public static final String __md_methods;
	// Registers this peer type and its native callbacks with the Mono runtime
	static {
		__md_methods = StringDecoder.decodeStringSecure("28391");
		// Registration receives the managed type name, this class and a method-list string. It
		// runs once per class load, before any instance, and so any callback, can exist.
		mono.android.Runtime.register ("Com.Visa.MobileEnablement.PushProvisioning.IVPUpdateTokenStatusListenerImplementor, VisaPushProvisioning.Droid", VPUpdateTokenStatusListenerImplementor.class, StringDecoder.decodeStringSecure("28392"));
	}


	public VPUpdateTokenStatusListenerImplementor ()
	{
		super ();
		// Only an instance whose runtime class is exactly this one triggers activation; subclasses
		// skip it here.
		if (getClass () == VPUpdateTokenStatusListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Visa.MobileEnablement.PushProvisioning.IVPUpdateTokenStatusListenerImplementor, VisaPushProvisioning.Droid", StringDecoder.decodeStringSecure("28393"), this, new java.lang.Object[] {  });
	}


	public void updateTokenStatusFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1)
	{
		n_updateTokenStatusFailure (p0, p1);
	}

	private native void n_updateTokenStatusFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1);


	/**
	 * Unlike the failure callback, success carries only the interface object, so its native
	 * counterpart takes one argument.
	 */
	public void updateTokenStatusSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0)
	{
		n_updateTokenStatusSuccess (p0);
	}

	private native void n_updateTokenStatusSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are kept: each add appends another entry until the list is cleared.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
