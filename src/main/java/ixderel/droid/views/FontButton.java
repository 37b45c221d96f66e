/*
 * Java side of a managed Mono button view: the static block registers the class with the Mono
 * runtime when the class loads, and each constructor first builds the AppCompat button and then
 * asks the runtime to attach a managed object. drawableStateChanged and onDraw pass straight into
 * native methods. refList keeps the objects that the runtime adds reachable from this view until
 * it clears them.
 */
package ixderel.droid.views;

public class FontButton
	extends androidx.appcompat.widget.AppCompatButton
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = app.strings.StringDecoder.decodeStringSecure("132");
		mono.android.Runtime.register ("IxdeRel.Droid.Views.FontButton, IxdeRel.Android", FontButton.class, app.strings.StringDecoder.decodeStringSecure("133"));
	}

	public FontButton (android.content.Context context)
	{
		super (context);
		// Activation runs only when the exact class is FontButton, so a subclass constructor
		// passing through here does not activate twice.
		if (getClass () == FontButton.class) {
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Views.FontButton, IxdeRel.Android", app.strings.StringDecoder.decodeStringSecure("134"), this, new java.lang.Object[] { context });
		}
	}


	public FontButton (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == FontButton.class) {
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Views.FontButton, IxdeRel.Android", app.strings.StringDecoder.decodeStringSecure("135"), this, new java.lang.Object[] { context, attrs });
		}
	}


	public FontButton (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		if (getClass () == FontButton.class) {
			// The int defStyleAttr is autoboxed to Integer to fit the Object argument array.
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Views.FontButton, IxdeRel.Android", app.strings.StringDecoder.decodeStringSecure("136"), this, new java.lang.Object[] { context, attrs, defStyleAttr });
		}
	}


	/**
	 * Neither override calls super; each hands the call wholly to its native counterpart.
	 */
	@Override
	public void drawableStateChanged ()
	{
		n_drawableStateChanged ();
	}

	private native void n_drawableStateChanged ();


	@Override
	public void onDraw (android.graphics.Canvas canvas)
	{
		n_onDraw (canvas);
	}

	private native void n_onDraw (android.graphics.Canvas canvas);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first add, so a view that never gets references allocates
		// none.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Clearing keeps the list object for later adds; clearing before any add is a no-op.
		if (refList != null)
			refList.clear ();
	}
}
