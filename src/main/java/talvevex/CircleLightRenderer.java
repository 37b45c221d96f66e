/*
 * Lets Android create a view whose behavior lives in the managed IxdeRel.Android assembly. The
 * static block registers the class with the Mono runtime, and each constructor asks the type
 * manager to build the matching managed peer. The two monodroid reference methods keep Java
 * objects alive for that peer.
 */
package talvevex;

import app.strings.StringDecoder;

public class CircleLightRenderer
	extends crc643f46942d9dd1fff9.ImageRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = StringDecoder.decode ("23433");
		// Registers this Java peer with the managed runtime.
		mono.android.Runtime.register ("IxdeRel.Droid.Renderers.Images.CircleLightRenderer, IxdeRel.Android", CircleLightRenderer.class, StringDecoder.decode ("23434"));
	}

	public CircleLightRenderer (android.content.Context context)
	{
		super (context);
		// Activation runs only when the exact type is being built, after super has finished. A
		// Java subclass skips it and activates its own managed type instead.
		if (getClass () == CircleLightRenderer.class)
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Renderers.Images.CircleLightRenderer, IxdeRel.Android", StringDecoder.decode ("23435"), this, new java.lang.Object[] { context });
	}


	public CircleLightRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == CircleLightRenderer.class)
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Renderers.Images.CircleLightRenderer, IxdeRel.Android", StringDecoder.decode ("23436"), this, new java.lang.Object[] { context, attrs });
	}


	public CircleLightRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (getClass () == CircleLightRenderer.class)
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Renderers.Images.CircleLightRenderer, IxdeRel.Android", StringDecoder.decode ("23437"), this, new java.lang.Object[] { context, attrs, defStyle });
	}

	/**
	 * Strong references held so the garbage-collector bridge keeps objects reachable from the
	 * managed peer alive. The list is allocated on the first add, and clear empties it without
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
