/*
 * Lets Android create a view whose behavior lives in the managed IxdeRel.Android assembly. Loading
 * the class registers it with the Mono runtime, and each constructor then asks the type manager to
 * build the matching managed peer. The two monodroid methods keep Java objects alive on behalf of
 * that peer.
 */
package talvevex;

import app.strings.StringDecoder;

public class CircleDarkRenderer
	extends crc643f46942d9dd1fff9.ImageRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = StringDecoder.decode ("23496");
		// Registers this Java peer with the managed runtime.
		mono.android.Runtime.register ("IxdeRel.Droid.Renderers.Images.CircleDarkRenderer, IxdeRel.Android", CircleDarkRenderer.class, StringDecoder.decode ("23497"));
	}

	public CircleDarkRenderer (android.content.Context context)
	{
		super (context);
		// Only an exact instance of this class activates a peer here. A Java subclass skips this
		// step, so its own constructor can activate its own managed type and the peer is not
		// created twice.
		if (getClass () == CircleDarkRenderer.class)
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Renderers.Images.CircleDarkRenderer, IxdeRel.Android", StringDecoder.decode ("23498"), this, new java.lang.Object[] { context });
	}


	public CircleDarkRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == CircleDarkRenderer.class)
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Renderers.Images.CircleDarkRenderer, IxdeRel.Android", StringDecoder.decode ("23499"), this, new java.lang.Object[] { context, attrs });
	}


	public CircleDarkRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (getClass () == CircleDarkRenderer.class)
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Renderers.Images.CircleDarkRenderer, IxdeRel.Android", StringDecoder.decode ("23500"), this, new java.lang.Object[] { context, attrs, defStyle });
	}

	/**
	 * Holds strong references so the garbage-collector bridge can keep objects that the managed
	 * side reaches alive until the list is cleared. It is created lazily on the first add.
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
