/*
 * Relays broadcast deliveries to a managed peer, with onReceive passing the context and intent
 * straight to a native method implemented on the managed side. The static block registers the
 * class with a decoded method table. The constructor then activates the matching peer. The
 * reference list holds objects the peer needs kept reachable until it clears them.
 */
package tortavio;

import app.strings.StringUtil2;

public class NetworkService_NetworkChangedReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = StringUtil2.decodeStringSecure("20516");
		mono.android.Runtime.register ("IxdeRel.Droid.Services.NetworkService+NetworkChangedReceiver, IxdeRel.Android", NetworkService_NetworkChangedReceiver.class, StringUtil2.decodeStringSecure("20517"));
	}

	public NetworkService_NetworkChangedReceiver ()
	{
		super ();
		// Only an exact instance of this class activates here, and a subclass does not.
		if (getClass () == NetworkService_NetworkChangedReceiver.class) {
			Object parameters[] = new Object[] { };
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Services.NetworkService+NetworkChangedReceiver, IxdeRel.Android", StringUtil2.decodeStringSecure("20518"), this, parameters);
		}
	}
	private native void n_onReceive (android.content.Context p0, android.content.Intent p1);
	@Override
	public void onReceive (android.content.Context p0, android.content.Intent p1)
	{
		// All handling of the broadcast happens in the managed implementation.
		n_onReceive (p0, p1);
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
		// Does nothing when no reference was ever added.
		if (refList != null)
			refList.clear ();
	}
}
