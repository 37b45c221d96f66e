/*
 * Forwards token-detail listing results from Java callers to managed code through native methods.
 * The static block registers the class and its method table with the mono.android runtime. The
 * constructor activates the managed peer, and a lazily created list keeps added objects reachable.
 */
package mono.com.visa.mobileEnablement.tlcmFeature;

import app.strings.StringDecoder;

public class VTLTokenDetailsListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
{

	/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-ended entry holds four colon-separated parts: native method name, JNI
		// signature, handler name and managed type. For example, the first entry maps
		// n_listTokenDetailsFailure, which takes the interface and an error object and returns
		// void. The closing empty string adds nothing.
		__md_methods = 
			"n_listTokenDetailsFailure:(Lcom/pelvinex/mobileEnablement/tlcmFeature/VisaTLCMInterface;Lcom/pelvinex/mobileEnablement/tlcmFeature/model/VTLError;)V:GetListTokenDetailsFailure_Lcom_pelvinex_mobileEnablement_tlcmFeature_VisaTLCMInterface_Lcom_pelvinex_mobileEnablement_tlcmFeature_model_VTLError_Handler:Com.Visa.MobileEnablement.TlcmFeature.IVTLTokenDetailsListenerInvoker, VisaPushProvisioning.Droid\n" +
			"n_listTokenDetailsSuccess:(Lcom/pelvinex/mobileEnablement/tlcmFeature/VisaTLCMInterface;Lcom/pelvinex/mobileEnablement/tlcmFeature/model/VTLTokenDetailsResponse;)V:GetListTokenDetailsSuccess_Lcom_pelvinex_mobileEnablement_tlcmFeature_VisaTLCMInterface_Lcom_pelvinex_mobileEnablement_tlcmFeature_model_VTLTokenDetailsResponse_Handler:Com.Visa.MobileEnablement.TlcmFeature.IVTLTokenDetailsListenerInvoker, VisaPushProvisioning.Droid\n" +
			"";
		mono.android.Runtime.register (StringDecoder.decode ("28723"), VTLTokenDetailsListenerImplementor.class, __md_methods);
	}

	public VTLTokenDetailsListenerImplementor ()
	{
		super ();
		// Checking the exact class means a subclass constructor skips this activation call.
		if (getClass () == VTLTokenDetailsListenerImplementor.class)
			mono.android.TypeManager.Activate (StringDecoder.decode ("28724"), "", this, new java.lang.Object[] {  });
	}

	public void listTokenDetailsFailure (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface p0, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError p1)
	{
		n_listTokenDetailsFailure (p0, p1);
	}

	private native void n_listTokenDetailsFailure (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface p0, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError p1);

	public void listTokenDetailsSuccess (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface p0, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetailsResponse p1)
	{
		n_listTokenDetailsSuccess (p0, p1);
	}

	private native void n_listTokenDetailsSuccess (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface p0, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetailsResponse p1);

	private java.util.ArrayList refList;
	/**
	 * Duplicates are kept, and the list grows without bound until monodroidClearReferences is
	 * called; the list is not synchronized.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing keeps the list object for reuse; a null list means nothing was ever added.
		if (refList != null)
			refList.clear ();
	}
}
