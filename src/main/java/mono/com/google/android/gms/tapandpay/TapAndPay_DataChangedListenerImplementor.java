/*
 * Java-side peer for a managed TapAndPay data-change listener: onDataChanged takes no arguments
 * and only calls the native n_onDataChanged, which is bound to the managed implementation.
 * Registration with the Mono runtime happens once, when the class is initialised, and each
 * instance of exactly this class activates its managed counterpart on construction.
 */
package mono.com.google.android.gms.tapandpay;

import com.google.android.gms.tapandpay.TapAndPay;

import app.strings.StringDecoder;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class TapAndPay_DataChangedListenerImplementor implements IGCUserPeer, TapAndPay.DataChangedListener {
    public static final String __md_methods = StringDecoder.decodeStringSecure("28694");
    private ArrayList refList;

    static {
        mono.android.Runtime.register("Com.Google.Android.Gms.Tapandpay.TapAndPay+IDataChangedListenerImplementor, WalletProvidersAndroid", TapAndPay_DataChangedListenerImplementor.class, StringDecoder.decodeStringSecure("28695"));
    }

    public TapAndPay_DataChangedListenerImplementor() {
        if (getClass() == TapAndPay_DataChangedListenerImplementor.class) {
            TypeManager.Activate("Com.Google.Android.Gms.Tapandpay.TapAndPay+IDataChangedListenerImplementor, WalletProvidersAndroid", StringDecoder.decodeStringSecure("28696"), this, new Object[0]);
        }
    }

    @Override
    public void onDataChanged() {
        n_onDataChanged();
    }

    private native void n_onDataChanged();

    @Override
    public void monodroidAddReference(Object obj) {
        // The list is created lazily, so a peer that is never handed a reference allocates
        // nothing; monodroidClearReferences likewise tolerates a null list.
        if (this.refList == null) {
            this.refList = new ArrayList();
        }
        this.refList.add(obj);
    }

    @Override
    public void monodroidClearReferences() {
        ArrayList arrayList = this.refList;
        if (arrayList != null) {
            arrayList.clear();
        }
    }
}
