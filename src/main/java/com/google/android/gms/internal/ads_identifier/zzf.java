/*
 * Turns an IBinder into a zze: a null binder gives null, an object already implementing zze is
 * returned as is, and any other binder is wrapped in a zzg proxy.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;

import app.strings.StringDecoder;

public abstract class zzf extends zzb implements zze {
    public static zze zza(IBinder binder) {
        zze result;
        if(binder == null) {
            result = null;
        }
        else {
            // queryLocalInterface returns an object only when one was registered in this process
            // under the decoded descriptor; otherwise it gives null, which leads to the zzg
            // wrapper.
            IInterface localInterface = binder.queryLocalInterface(StringDecoder.decodeStringSecure("9069"));
            if((localInterface instanceof zze)) {
                result = ((zze)localInterface);
            }
            else {
                result = new zzg(binder);
            }
        }

        return result;
    }
}
