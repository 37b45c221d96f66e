/*
 * Relays token status update outcomes to a managed implementation. The class is registered with
 * the mono.android runtime when it is first loaded, and the constructor activates the managed
 * peer. Each callback calls its native counterpart.
 */
package mono.com.visa.mobileEnablement.tlcmFeature;

import app.strings.StringDecoder;

public class VTLUpdateTokenStatusListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
{

	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			StringDecoder.decode ("28651")
		;
		mono.android.Runtime.register ("Com.Visa.MobileEnablement.TlcmFeature.IVTLUpdateTokenStatusListenerImplementor, VisaPushProvisioning.Droid", VTLUpdateTokenStatusListenerImplementor.class, StringDecoder.decode ("28652"));
	}

	public VTLUpdateTokenStatusListenerImplementor ()
	{
		super ();
		// Only an instance of exactly this class triggers activation; subclasses bypass it.
		if (getClass () == VTLUpdateTokenStatusListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Visa.MobileEnablement.TlcmFeature.IVTLUpdateTokenStatusListenerImplementor, VisaPushProvisioning.Droid", StringDecoder.decode ("28653"), this, new java.lang.Object[] {  });
	}

	public void updateTokenStatusFailure (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface p0, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError p1)
	{
		n_updateTokenStatusFailure (p0, p1);
	}

	private native void n_updateTokenStatusFailure (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface p0, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError p1);

	/**
	 * The success callback carries only the interface object; unlike the failure path, there is no
	 * second argument to pass.
	 */
	public void updateTokenStatusSuccess (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface p0)
	{
		n_updateTokenStatusSuccess (p0);
	}

	private native void n_updateTokenStatusSuccess (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface p0);

	private java.util.ArrayList refList;
	/**
	 * Objects added here stay reachable from Java for as long as this instance is, until they are
	 * cleared. The list starts null and is created on the first call.
	 */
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
