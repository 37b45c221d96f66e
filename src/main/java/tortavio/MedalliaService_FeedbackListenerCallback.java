/*
 * Wraps the SDK's feedback listener for a managed peer. The static block registers the class under
 * the managed type name in the string, using a decoded method table. The constructor activates
 * that peer. No callback is overridden here, so calls resolve to the inherited implementations.
 */
package tortavio;

import app.strings.StringUtil2;

public class MedalliaService_FeedbackListenerCallback
	extends com.medallia.digital.mobilesdk.MDFeedbackListener
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = StringUtil2.decodeStringSecure("20152");
		mono.android.Runtime.register ("IxdeRel.Droid.Services.MedalliaService+FeedbackListenerCallback, IxdeRel.Android", MedalliaService_FeedbackListenerCallback.class, StringUtil2.decodeStringSecure("20153"));
	}

	public MedalliaService_FeedbackListenerCallback ()
	{
		super ();
		// Only an instance of exactly this class activates the peer here, and a subclass skips it.
		if (getClass () == MedalliaService_FeedbackListenerCallback.class) {
			Object parameters[] = new Object[] { };
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Services.MedalliaService+FeedbackListenerCallback, IxdeRel.Android", StringUtil2.decodeStringSecure("20154"), this, parameters);
		}
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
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
