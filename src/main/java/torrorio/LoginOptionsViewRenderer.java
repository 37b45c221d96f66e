/*
 * Exposes a view renderer subclass to Java so Android can construct it, with all behavior left to
 * the superclass and the managed type. The static block registers the class, and each constructor
 * activates the managed peer. Activation passes the managed parameter types as a colon-separated
 * signature.
 */
package torrorio;

import app.strings.StringDecoder;

public class LoginOptionsViewRenderer
	extends crc643f46942d9dd1fff9.ViewRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Registers this Java peer with the managed runtime.
		mono.android.Runtime.register (StringDecoder.decode ("23337"), LoginOptionsViewRenderer.class, "");
	}

	public LoginOptionsViewRenderer (android.content.Context context)
	{
		super (context);
		// Activation runs only for exact instances and only after super returns, so a subclass
		// activates its own managed type instead.
		if (getClass () == LoginOptionsViewRenderer.class)
			mono.android.TypeManager.Activate (StringDecoder.decode ("23338"), "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public LoginOptionsViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == LoginOptionsViewRenderer.class)
			mono.android.TypeManager.Activate (StringDecoder.decode ("23339"), "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public LoginOptionsViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (getClass () == LoginOptionsViewRenderer.class)
			mono.android.TypeManager.Activate (StringDecoder.decode ("23340"), "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}

	/**
	 * Strong references held for the managed peer through the garbage-collector bridge. The list
	 * is created on the first add.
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
