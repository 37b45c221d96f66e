/*
 * Forwards each animation update from the animator to a managed peer through a native method and
 * adds no logic of its own. The static block registers the class with a decoded method table. The
 * constructor activates the peer only when the instance is exactly this class. The reference list
 * holds objects the peer needs kept reachable until it clears them.
 */
package tortavio;

import app.strings.StringUtil2;

public class ValueAnimatorUpdateListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		android.animation.ValueAnimator.AnimatorUpdateListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = StringUtil2.decodeStringSecure("20638");
		mono.android.Runtime.register ("IxdeRel.Droid.Services.ValueAnimatorUpdateListener, IxdeRel.Android", ValueAnimatorUpdateListener.class, StringUtil2.decodeStringSecure("20639"));
	}

	public ValueAnimatorUpdateListener ()
	{
		super ();
		if (getClass () == ValueAnimatorUpdateListener.class) {
			Object parameters[] = new Object[] { };
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Services.ValueAnimatorUpdateListener, IxdeRel.Android", StringUtil2.decodeStringSecure("20640"), this, parameters);
		}
	}
	private native void n_onAnimationUpdate (android.animation.ValueAnimator p0);
	@Override
	public void onAnimationUpdate (android.animation.ValueAnimator p0)
	{
		// The animator calls this on every frame, so the managed handler runs once per frame.
		n_onAnimationUpdate (p0);
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created only on the first added reference.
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
