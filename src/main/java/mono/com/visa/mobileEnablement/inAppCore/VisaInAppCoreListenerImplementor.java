/*
 * Java-side peer for a managed in-app-core listener with two callbacks, initializationFailure and
 * initializationSuccess. Each callback forwards both of its arguments unchanged to a matching
 * native method bound to the managed implementation. The class registers its native method table
 * with the Mono runtime when initialised, activates the managed object in its constructor, and
 * keeps runtime-requested references in refList.
 */
package mono.com.visa.mobileEnablement.inAppCore;

import com.pelvinex.mobileEnablement.inAppCore.VICError;
import com.pelvinex.mobileEnablement.inAppCore.VICInitResponse;
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface;
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener;

import app.strings.StringDecoder;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class VisaInAppCoreListenerImplementor implements IGCUserPeer, VisaInAppCoreListener {
    /**
     * Newline-terminated table with one entry per native method. Each entry holds, separated by
     * colons, the native name, its JNI signature, the managed handler getter, and the managed
     * invoker type with its assembly. Names and signatures must match the native declarations
     * below, or registration cannot bind them.
     */
    public static final String __md_methods = "n_initializationFailure:(Lcom/pelvinex/mobileEnablement/inAppCore/VisaInAppCoreInterface;Lcom/pelvinex/mobileEnablement/inAppCore/VICError;)V:GetInitializationFailure_Lcom_pelvinex_mobileEnablement_inAppCore_VisaInAppCoreInterface_Lcom_pelvinex_mobileEnablement_inAppCore_VICError_Handler:Com.Visa.MobileEnablement.InAppCore.IVisaInAppCoreListenerInvoker, VisualAppCoreDroid\nn_initializationSuccess:(Lcom/pelvinex/mobileEnablement/inAppCore/VisaInAppCoreInterface;Lcom/pelvinex/mobileEnablement/inAppCore/VICInitResponse;)V:GetInitializationSuccess_Lcom_pelvinex_mobileEnablement_inAppCore_VisaInAppCoreInterface_Lcom_pelvinex_mobileEnablement_inAppCore_VICInitResponse_Handler:Com.Visa.MobileEnablement.InAppCore.IVisaInAppCoreListenerInvoker, VisualAppCoreDroid\n";
    private ArrayList refList;

    static {
        mono.android.Runtime.register(StringDecoder.decodeStringSecure("28120"), VisaInAppCoreListenerImplementor.class, __md_methods);
    }

    public VisaInAppCoreListenerImplementor() {
        if (getClass() == VisaInAppCoreListenerImplementor.class) {
            // An empty signature and an empty argument array select the managed constructor that
            // takes no parameters.
            TypeManager.Activate(StringDecoder.decodeStringSecure("28121"), "", this, new Object[0]);
        }
    }

    @Override
    public void initializationFailure(VisaInAppCoreInterface coreInterface, VICError error) {
        n_initializationFailure(coreInterface, error);
    }

    private native void n_initializationFailure(VisaInAppCoreInterface visaInAppCoreInterface, VICError error);

    @Override
    public void initializationSuccess(VisaInAppCoreInterface coreInterface, VICInitResponse response) {
        n_initializationSuccess(coreInterface, response);
    }

    private native void n_initializationSuccess(VisaInAppCoreInterface visaInAppCoreInterface, VICInitResponse initResponse);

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
