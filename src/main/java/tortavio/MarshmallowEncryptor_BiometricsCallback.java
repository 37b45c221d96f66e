/*
 * Bridges the biometric prompt's authentication callbacks to a managed peer object, and each
 * overridden callback passes its arguments unchanged to a native method implemented on the managed
 * side. The static block registers the class and its method table at class initialization, before
 * any constructor runs. The constructor then activates the matching managed peer. The reference
 * list keeps Java objects reachable for the peer until the peer asks to clear them.
 */
package tortavio;

import app.strings.StringUtil2;

public class MarshmallowEncryptor_BiometricsCallback
	extends androidx.biometric.BiometricPrompt.AuthenticationCallback
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry names a native method, its JNI signature and the managed
		// handler that implements it.
		__md_methods = 
			"n_onAuthenticationSucceeded:(Landroidx/biometric/BiometricPrompt$AuthenticationResult;)V:GetOnAuthenticationSucceeded_Landroidx_biometric_BiometricPrompt_AuthenticationResult_Handler\n" +
			"n_onAuthenticationFailed:()V:GetOnAuthenticationFailedHandler\n" +
			"n_onAuthenticationError:(ILjava/lang/CharSequence;)V:GetOnAuthenticationError_ILjava_lang_CharSequence_Handler\n" +
			"";
		mono.android.Runtime.register (StringUtil2.decodeStringSecure("22046"), MarshmallowEncryptor_BiometricsCallback.class, __md_methods);
	}

	public MarshmallowEncryptor_BiometricsCallback ()
	{
		super ();
		// Activation runs only when the runtime type is exactly this class, so a subclass instance
		// skips it here.
		if (getClass () == MarshmallowEncryptor_BiometricsCallback.class) {
			Object parameters[] = new Object[] { };
			mono.android.TypeManager.Activate (StringUtil2.decodeStringSecure("22047"), "", this, parameters);
		}
	}
	private native void n_onAuthenticationSucceeded (androidx.biometric.BiometricPrompt.AuthenticationResult __p1);
	@Override
	public void onAuthenticationSucceeded (androidx.biometric.BiometricPrompt.AuthenticationResult p0)
	{
		// No Java-side logic runs, so the authentication result reaches the managed handler as
		// received.
		n_onAuthenticationSucceeded (p0);
	}

	private native void n_onAuthenticationFailed ();
	@Override
	public void onAuthenticationFailed ()
	{
		n_onAuthenticationFailed ();
	}

	private native void n_onAuthenticationError (int p0, java.lang.CharSequence __p1);
	@Override
	public void onAuthenticationError (int p0, java.lang.CharSequence p1)
	{
		n_onAuthenticationError (p0, p1);
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily, so an instance that never receives a reference allocates
		// none.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Clearing keeps the list allocated for later additions and does nothing if no reference
		// was ever added.
		if (refList != null)
			refList.clear ();
	}
}
