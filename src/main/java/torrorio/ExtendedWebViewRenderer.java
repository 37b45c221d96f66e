/*
 * Exposes a web-view renderer subclass to Java so Android can construct it, with all behavior left
 * to the superclass and the managed type. The static block registers the class, and each
 * constructor activates the managed peer. Activation passes the managed parameter types as a
 * colon-separated signature.
 */
package torrorio;

import app.strings.StringDecoder;

public class ExtendedWebViewRenderer
	extends crc643f46942d9dd1fff9.WebViewRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Registers this Java peer with the managed runtime.
		mono.android.Runtime.register (StringDecoder.decode ("23312"), ExtendedWebViewRenderer.class, "");
	}

	public ExtendedWebViewRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == ExtendedWebViewRenderer.class)
			mono.android.TypeManager.Activate (StringDecoder.decode ("23313"), "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public ExtendedWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == ExtendedWebViewRenderer.class)
			mono.android.TypeManager.Activate (StringDecoder.decode ("23314"), "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public ExtendedWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (getClass () == ExtendedWebViewRenderer.class)
			mono.android.TypeManager.Activate (StringDecoder.decode ("23315"), "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}

	/**
	 * Kept so the garbage-collector bridge can hold objects alive for the managed peer. The list
	 * is allocated lazily.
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
