/*
 * Defines a Binder interface with one call that sends a list of package names and gets a list of
 * strings back. Stub is the service side: onTransact unpacks GET_RESULTS_TRANSACTION, calls
 * getResults and writes the returned list into the reply. asInterface returns the object itself
 * when the binder is local, and otherwise wraps it in Proxy. Proxy writes an interface token and
 * the names, transacts, then reads any remote exception and the list. If the transaction returns
 * false and a default was registered through setDefaultImpl, the call is forwarded to that
 * default.
 */
package com.dalsalio.TrustDefender.RL;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalsalio.internal.risk.profiling.CharMaskSource;
import com.dalsalio.internal.risk.profiling.CharSeedSource;
import com.dalsalio.internal.risk.profiling.CharOffsetSource;
import com.dalsalio.internal.risk.profiling.CharShiftSource;
import com.dalsalio.internal.risk.profiling.StringDecoder;

import app.strings.StringUtil2;

import java.util.List;

public interface IInternalService extends IInterface {

  List<String> getResults(List<String> packageNames) throws RemoteException;

  abstract class Stub extends Binder implements IInternalService {
    /**
     * Sent by Proxy.getResults and matched in onTransact, so both sides must use this same value.
     */
    public static final int GET_RESULTS_TRANSACTION = 0x01;

    /**
     * Decoded once in the static block below when Stub is first loaded.
     */
    private static final String DESCRIPTOR;

    static {
      // The interface descriptor is decoded at runtime
      char v1 = (char) (CharShiftSource.value() ^ 0xc508fc0e);
      char v2 = (char) (CharMaskSource.value() ^ 0x5f7d2fcd);
      char v3 = (char) (CharSeedSource.value() ^ 0x7c89a7ed);
      DESCRIPTOR = StringDecoder.decodeWithThreeKeys(
          StringUtil2.decodeStringSecure(""), v1, v2, v3);
    }


    public Stub() {
      // Registering this object under the decoded descriptor lets queryLocalInterface return it
      // directly to callers in the same process.
      attachInterface(this,
          StringDecoder.decodeWithTwoKeys("",
              (char) (CharSeedSource.value() ^ 0x7c89a739),
              (char) (CharSeedSource.value() ^ 0x7c89a7eb)));
    }

    /**
     * Cast an IBinder object into an IInternalService interface,
     * generating a proxy if needed.
     */
    public static IInternalService asInterface(IBinder obj) {
      // A null binder gives a null interface rather than a Proxy.
      if ((obj == null)) {
        return null;
      }
      char v1 = (char) (CharOffsetSource.value() ^ 0xbc576163);
      char v2 = (char) (CharMaskSource.value() ^ 0x5f7d2f01);
      IInterface iin = obj.queryLocalInterface(
          StringDecoder.decodeWithTwoKeys(StringUtil2.decodeStringSecure(""), v1, v2));
      // A local match returns the object itself, so calls skip parceling; any other binder is
      // wrapped so that each call becomes a transaction.
      if (((iin != null) && (iin instanceof IInternalService))) {
        return ((IInternalService) iin);
      }
      return new Proxy(obj);
    }


    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, Parcel reply, int flags)
        throws RemoteException {
      char v1 = (char) (CharSeedSource.value() ^ 0x7c89a7e4);
      char v2 = (char) (CharMaskSource.value() ^ 0x5f7d2f06);
      String v3 = StringDecoder.decodeWithTwoKeys(StringUtil2.decodeStringSecure(""), v1, v2);
      switch (code) {
        // Answers the framework's descriptor query with the decoded string; no interface token is
        // checked for this code.
        case INTERFACE_TRANSACTION:
          reply.writeString(v3);
          return true;
        case GET_RESULTS_TRANSACTION:
          // Checks the token written by Proxy.writeInterfaceToken before the list is read; reads
          // must follow the order Proxy wrote.
          data.enforceInterface(v3);
          List<String> _result = this.getResults(data.createStringArrayList());
          // Written before the list so that Proxy's readException finds a clean header and then
          // reads the list.
          reply.writeNoException();
          reply.writeStringList(_result);
          return true;
        default:
          // Codes not handled here go to Binder, which deals with the other framework codes.
          return super.onTransact(code, data, reply, flags);
      }
    }


    public static IInternalService getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }


    /**
     * Only one default can be registered: a second registration throws, and a null impl is ignored
     * and returns false.
     */
    public static boolean setDefaultImpl(IInternalService impl) {
      if ((Proxy.sDefaultImpl != null)) {
        throw new IllegalStateException(
            StringDecoder.decodeWithTwoKeys("",
                (char) (CharSeedSource.value() ^ 0x7c89a771),
                (char) (CharShiftSource.value() ^ 0xc508fc11)));
      }
      if ((impl != null)) {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }


    private static class Proxy implements IInternalService {
      private IBinder remote;
      /**
       * Shared by all Proxy instances and set only through Stub.setDefaultImpl.
       */
      public static IInternalService sDefaultImpl;

      public Proxy(IBinder remote) {
        this.remote = remote;
      }


      @Override
      public IBinder asBinder() {
        return remote;
      }


      public java.lang.String getInterfaceDescriptor() {
        char v1 = (char) (CharSeedSource.value() ^ 0x7c89a77b);
        char v2 = (char) (CharSeedSource.value() ^ 0x7c89a78b);
        char v3 = (char) (CharMaskSource.value() ^ 0x5f7d2f06);
        return StringDecoder.decodeWithThreeKeys(StringUtil2.decodeStringSecure(""), v1, v2, v3);
      }

      @Override
      public List<String> getResults(List<String> packageNames) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<String> result;
        try {
          data.writeInterfaceToken(StringDecoder.decodeWithThreeKeys("",
              (char) (CharSeedSource.value() ^ 0x7c89a727),
              (char) (CharMaskSource.value() ^ 0x5f7d2f62),
              (char) (CharOffsetSource.value() ^ 0xbc5761c8)));
          data.writeStringList(packageNames);
          // Flags 0 make this a blocking two-way call that waits for the reply.
          boolean status = remote.transact(GET_RESULTS_TRANSACTION, data, reply, 0);
          // With no default registered, a false status falls through and the reply is read anyway.
          if ((!status)) {
            if (getDefaultImpl() != null) {
              return getDefaultImpl().getResults(packageNames);
            }
          }
          // Rethrows an exception the service side wrote before any result is read.
          reply.readException();
          result = reply.createStringArrayList();
        } finally {
          // Both parcels are recycled on every path, including the early return to the default and
          // any thrown exception.
          reply.recycle();
          data.recycle();
        }
        return result;
      }
    }


  }

  /**
   * Returns null from both methods, so it reports no results and has no binder.
   */
  class Default implements IInternalService {
    @Override
    public List<String> getResults(List<String> packageNames) throws RemoteException {
      return null;
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}
