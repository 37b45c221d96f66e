/*
 * Lets Java callers hand initialisation outcomes to a managed implementation. The static block
 * registers this class with the mono.android runtime when the class loads, and the constructor
 * activates the managed peer. Each interface callback is passed straight to a matching native
 * method. A reference list keeps objects that the managed side adds reachable from Java.
 */
package mono.com.visa.mobileEnablement.tlcmFeature;

import app.strings.StringDecoder;

public class VTLInitialisationListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.tlcmFeature.VTLInitialisationListener
{

	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			StringDecoder.decode ("28513")
		;
		mono.android.Runtime.register ("Com.Visa.MobileEnablement.TlcmFeature.IVTLInitialisationListenerImplementor, VisaPushProvisioning.Droid", VTLInitialisationListenerImplementor.class, StringDecoder.decode ("28514"));
	}

	public VTLInitialisationListenerImplementor ()
	{
		super ();
		// Activation runs only when this exact class is constructed; a subclass instance skips it,
		// since getClass then returns the subclass.
		if (getClass () == VTLInitialisationListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Visa.MobileEnablement.TlcmFeature.IVTLInitialisationListenerImplementor, VisaPushProvisioning.Droid", StringDecoder.decode ("28515"), this, new java.lang.Object[] {  });
	}

	public void initialisationFailure (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface p0, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError p1)
	{
		// Arguments go to the native side unchecked, so null interface or error values are
		// forwarded as they are.
		n_initialisationFailure (p0, p1);
	}

	private native void n_initialisationFailure (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface p0, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError p1);

	public void initialisationSuccess (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface p0, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLInitResponse p1)
	{
		n_initialisationSuccess (p0, p1);
	}

	private native void n_initialisationSuccess (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface p0, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLInitResponse p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily on the first add, so clearing before any add does nothing.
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
