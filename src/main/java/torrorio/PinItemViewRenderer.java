/*
 * Hosts a view renderer whose drawing is done in managed code. Class loading registers it and
 * binds its native method, each constructor activates the managed peer, and draw hands the canvas
 * to that peer. The reference list lets the peer keep Java objects alive.
 */
package torrorio;

import app.strings.StringDecoder;

public class PinItemViewRenderer
	extends crc643f46942d9dd1fff9.ViewRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = StringDecoder.decode ("23360");
		// Registers this Java peer and its native methods with the managed runtime.
		mono.android.Runtime.register ("IxdeRel.Droid.Renderers.Views.PinItemViewRenderer, IxdeRel.Android", PinItemViewRenderer.class, StringDecoder.decode ("23361"));
	}

	public PinItemViewRenderer (android.content.Context context)
	{
		super (context);
		// The exact-type check keeps a Java subclass from activating this managed type in place of
		// its own.
		if (getClass () == PinItemViewRenderer.class)
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Renderers.Views.PinItemViewRenderer, IxdeRel.Android", StringDecoder.decode ("23362"), this, new java.lang.Object[] { context });
	}


	public PinItemViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == PinItemViewRenderer.class)
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Renderers.Views.PinItemViewRenderer, IxdeRel.Android", StringDecoder.decode ("23363"), this, new java.lang.Object[] { context, attrs });
	}


	public PinItemViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (getClass () == PinItemViewRenderer.class)
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Renderers.Views.PinItemViewRenderer, IxdeRel.Android", StringDecoder.decode ("23364"), this, new java.lang.Object[] { context, attrs, defStyle });
	}

	/**
	 * Nothing is drawn on the Java side and super.draw is not called here. Whether the base view's
	 * drawing runs is up to the managed implementation.
	 */
	public void draw (android.graphics.Canvas canvas)
	{
		n_draw (canvas);
	}

	private native void n_draw (android.graphics.Canvas canvas);

	/**
	 * Created on the first add. Clear empties it so the bridge stops holding those objects.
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
