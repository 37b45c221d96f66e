/*
 * Bridges a map renderer to managed code in IxdeRel.Android. Registering the class binds its
 * native methods, and the constructors create the managed peer. The two info-window callbacks,
 * touch interception and info-window clicks each forward straight to a private native method whose
 * body is the managed implementation. Because the class is a Google Maps InfoWindowAdapter and
 * OnInfoWindowClickListener, the map calls these methods when this object is set as its adapter
 * and listener. The reference list keeps Java objects alive for the peer.
 */
package torrorio;

import app.strings.StringDecoder;

public class ExtendedMapRenderer
	extends crc648aad9efe354a1d8f.MapRenderer
	implements
		mono.android.IGCUserPeer,
		com.google.android.gms.maps.GoogleMap.InfoWindowAdapter,
		com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener
{
	public static final String __md_methods;
	static {
		__md_methods = StringDecoder.decode ("23224");
		// Registers this Java peer and its native methods with the managed runtime.
		mono.android.Runtime.register ("IxdeRel.Droid.Renderers.Views.ExtendedMapRenderer, IxdeRel.Android", ExtendedMapRenderer.class, StringDecoder.decode ("23225"));
	}

	public ExtendedMapRenderer (android.content.Context context)
	{
		super (context);
		// This step is skipped for subclasses, so each subclass activates its own managed type
		// rather than this one.
		if (getClass () == ExtendedMapRenderer.class)
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Renderers.Views.ExtendedMapRenderer, IxdeRel.Android", StringDecoder.decode ("23226"), this, new java.lang.Object[] { context });
	}


	public ExtendedMapRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == ExtendedMapRenderer.class)
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Renderers.Views.ExtendedMapRenderer, IxdeRel.Android", StringDecoder.decode ("23227"), this, new java.lang.Object[] { context, attrs });
	}


	public ExtendedMapRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (getClass () == ExtendedMapRenderer.class)
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Renderers.Views.ExtendedMapRenderer, IxdeRel.Android", StringDecoder.decode ("23228"), this, new java.lang.Object[] { context, attrs, defStyle });
	}

	/**
	 * Under the Maps SDK, this is used only when getInfoWindow returns null. If this also returns
	 * null, the map shows its default info window.
	 */
	public android.view.View getInfoContents (com.google.android.gms.maps.model.Marker marker)
	{
		return n_getInfoContents (marker);
	}

	private native android.view.View n_getInfoContents (com.google.android.gms.maps.model.Marker marker);


	/**
	 * The map consults this first for a marker. A non-null View replaces the entire info window
	 * frame.
	 */
	public android.view.View getInfoWindow (com.google.android.gms.maps.model.Marker marker)
	{
		return n_getInfoWindow (marker);
	}

	private native android.view.View n_getInfoWindow (com.google.android.gms.maps.model.Marker marker);


	/**
	 * Returning true makes this view group take the gesture away from its children. The decision
	 * is made entirely in managed code.
	 */
	public boolean onInterceptTouchEvent (android.view.MotionEvent event)
	{
		return n_onInterceptTouchEvent (event);
	}

	private native boolean n_onInterceptTouchEvent (android.view.MotionEvent event);


	/**
	 * Fires when the info window of the given marker is tapped.
	 */
	public void onInfoWindowClick (com.google.android.gms.maps.model.Marker marker)
	{
		n_onInfoWindowClick (marker);
	}

	private native void n_onInfoWindowClick (com.google.android.gms.maps.model.Marker marker);

	/**
	 * Strong references kept for the managed peer. The list is created on the first add and
	 * emptied, not discarded, on clear.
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
