/*
 * Forwards each of the form listener's six lifecycle callbacks to a matching native method:
 * closed, dismissed, displayed, link selected, submitted and thank-you prompt. Each passes the
 * form data object unchanged to the managed peer. Registration in the static block runs at class
 * initialization, before any constructor. The constructor activates the peer for this exact class
 * only. The reference list keeps Java objects reachable on the peer's behalf until the peer clears
 * it.
 */
package tortavio;

import app.strings.StringUtil2;

public class MedalliaService_FormListenerCallback
	extends com.medallia.digital.mobilesdk.MDFormListener
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = StringUtil2.decodeStringSecure("20310");
		mono.android.Runtime.register ("IxdeRel.Droid.Services.MedalliaService+FormListenerCallback, IxdeRel.Android", MedalliaService_FormListenerCallback.class, StringUtil2.decodeStringSecure("20311"));
	}

	public MedalliaService_FormListenerCallback ()
	{
		super ();
		// A subclass instance skips activation here.
		if (getClass () == MedalliaService_FormListenerCallback.class) {
			Object parameters[] = new Object[] { };
			mono.android.TypeManager.Activate ("IxdeRel.Droid.Services.MedalliaService+FormListenerCallback, IxdeRel.Android", StringUtil2.decodeStringSecure("20312"), this, parameters);
		}
	}
	/**
	 * Each n_ method has no Java body, and its implementation comes from the managed side through
	 * the registration in the static block.
	 */
	private native void n_onFormClosed (com.medallia.digital.mobilesdk.MDFormListenerData p0);
	@Override
	public void onFormClosed (com.medallia.digital.mobilesdk.MDFormListenerData p0)
	{
		n_onFormClosed (p0);
	}

	private native void n_onFormDismissed (com.medallia.digital.mobilesdk.MDFormListenerData p0);
	@Override
	public void onFormDismissed (com.medallia.digital.mobilesdk.MDFormListenerData p0)
	{
		n_onFormDismissed (p0);
	}

	private native void n_onFormDisplayed (com.medallia.digital.mobilesdk.MDFormListenerData p0);
	@Override
	public void onFormDisplayed (com.medallia.digital.mobilesdk.MDFormListenerData p0)
	{
		n_onFormDisplayed (p0);
	}

	private native void n_onFormLinkSelected (com.medallia.digital.mobilesdk.MDFormListenerData p0);
	@Override
	public void onFormLinkSelected (com.medallia.digital.mobilesdk.MDFormListenerData p0)
	{
		n_onFormLinkSelected (p0);
	}

	private native void n_onFormSubmitted (com.medallia.digital.mobilesdk.MDFormListenerData p0);
	@Override
	public void onFormSubmitted (com.medallia.digital.mobilesdk.MDFormListenerData p0)
	{
		n_onFormSubmitted (p0);
	}

	private native void n_onFormThankYouPrompt (com.medallia.digital.mobilesdk.MDFormListenerData p0);
	@Override
	public void onFormThankYouPrompt (com.medallia.digital.mobilesdk.MDFormListenerData p0)
	{
		// Like the other callbacks, this one adds no Java-side handling before delegating.
		n_onFormThankYouPrompt (p0);
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Allocated lazily, so instances that never receive a reference carry no list.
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
