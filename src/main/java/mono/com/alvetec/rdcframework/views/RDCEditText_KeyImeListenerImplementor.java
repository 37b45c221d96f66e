/*
 * Java-side peer for a managed key/IME listener: RDCEditText calls onKeyIme, which passes keyCode
 * and event straight to a native method bound to the managed implementation. The static block
 * registers the class with the Mono runtime, the constructor activates the managed counterpart,
 * and refList holds objects the runtime asks this peer to keep reachable.
 */
package mono.com.alvetec.rdcframework.views;

import android.view.KeyEvent;

import com.alvetec.rdcframework.views.RDCEditText;

import app.strings.StringDecoder;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class RDCEditText_KeyImeListenerImplementor implements IGCUserPeer, RDCEditText.KeyImeListener {
    public static final String __md_methods = StringDecoder.decodeStringSecure("28035");
    private ArrayList refList;

    static {
        mono.android.Runtime.register("Com.Alvetec.Rdcframework.Views.RDCEditText+IKeyImeListenerImplementor, RDCFramework.Droid", RDCEditText_KeyImeListenerImplementor.class, StringDecoder.decodeStringSecure("28036"));
    }

    public RDCEditText_KeyImeListenerImplementor() {
        // Only an instance of exactly this class activates the managed type here; a subclass skips
        // this activation.
        if (getClass() == RDCEditText_KeyImeListenerImplementor.class) {
            TypeManager.Activate("Com.Alvetec.Rdcframework.Views.RDCEditText+IKeyImeListenerImplementor, RDCFramework.Droid", StringDecoder.decodeStringSecure("28037"), this, new Object[0]);
        }
    }

    @Override
    public void onKeyIme(int keyCode, KeyEvent event) {
        n_onKeyIme(keyCode, event);
    }

    private native void n_onKeyIme(int i, KeyEvent keyEvent);

    @Override
    public void monodroidAddReference(Object obj) {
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
