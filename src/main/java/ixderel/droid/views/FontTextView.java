/*
 * Java side of a managed Mono text view that overrides no methods: it registers with an empty
 * method list, and each constructor builds the AppCompat text view and then, for this exact class
 * only, activates the managed object. The signature strings passed to Activate list one parameter
 * type per argument, joined by colons. refList keeps the objects that the runtime adds reachable
 * until cleared.
 */
package ixderel.droid.views;

public class FontTextView
	extends androidx.appcompat.widget.AppCompatTextView
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Empty because no Java method here forwards to native code.
		__md_methods = 
			"";
		mono.android.Runtime.register (app.strings.StringDecoder.decodeStringSecure("268"), FontTextView.class, __md_methods);
	}

	public FontTextView (android.content.Context context)
	{
		super (context);
		if (getClass () == FontTextView.class) {
			mono.android.TypeManager.Activate (app.strings.StringDecoder.decodeStringSecure("269"), "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
		}
	}

	public FontTextView (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == FontTextView.class) {
			mono.android.TypeManager.Activate (app.strings.StringDecoder.decodeStringSecure("270"), "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
		}
	}

	public FontTextView (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		if (getClass () == FontTextView.class) {
			// Three colon-separated types, in the same order as context, attrs and defStyleAttr in
			// the argument array.
			mono.android.TypeManager.Activate (app.strings.StringDecoder.decodeStringSecure("271"), "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
		}
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created lazily on the first reference, as in the other view class.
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
