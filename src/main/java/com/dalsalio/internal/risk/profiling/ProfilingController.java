/*
 * Drives a location-update session from GoogleServicesBridge through a state machine held in an
 * AtomicInteger: idle (0), ready (1), starting (2), active (3), stopping (4) and failed (-1).
 * initialize builds the session with reflective proxy handlers, and onServiceConnected moves idle
 * to ready. dispatchRequest then starts or stops updates according to the connecting flag.
 * ResultHandler proxies receive the start and stop results, advance or roll back the state, and
 * call dispatchRequest again so that a flag change made while a request was in flight is acted on.
 * LocationHandler forwards location fixes to the LocationListener.
 */
package com.dalsalio.internal.risk.profiling;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;

import app.strings.StringDecoder;

import com.dalsalio.internal.rl.profiling.TdLogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ProfilingController
  implements GoogleServicesBridge.ConnectionListener
{
  private static final String LOG_TAG = TdLogger.buildTag(ProfilingController.class);
  private static final int STATE_ACTIVE = 3;
  private static final int STATE_FAILED = -1;
  private static final int STATE_IDLE = 0;
  private static final int STATE_READY = 1;
  private static final int STATE_STARTING = 2;
  private static final int STATE_STOPPING = 4;
  private Context context;
  private SessionCallback callback;
  /**
   * Volatile so a value written by setConnecting is visible to whichever thread later runs
   * dispatchRequest.
   */
  private volatile boolean connecting;
  private GoogleServicesBridge.LocationSession session;
  private LocationListener listener;
  private HandlerThread handlerThread = null;
  /**
   * Every transition goes through compareAndSet, so only one caller wins each step even when
   * callbacks race.
   */
  private final AtomicInteger state = new AtomicInteger(0);
  
  public ProfilingController()
  {
    this.connecting = false;
  }
  
  /**
   * These static helpers let the inner proxy classes reach private members; each only delegates or
   * returns a field.
   */
  public static boolean canRun(ProfilingController paramProfilingController)
  {
    return paramProfilingController.isConfigured();
  }
  
  public static void dispatch(ProfilingController paramProfilingController)
  {
    paramProfilingController.dispatchRequest();
  }
  
  public static AtomicInteger getState(ProfilingController paramProfilingController)
  {
    return paramProfilingController.state;
  }
  
  public static SessionCallback getCallback(ProfilingController paramProfilingController)
  {
    return paramProfilingController.callback;
  }
  
  public static LocationListener getListener(ProfilingController paramProfilingController)
  {
    return paramProfilingController.listener;
  }
  
  // Stops location updates while they are active.
  private void checkPermissionAndStart()
  {
    if (!isConfigured()) {
      return;
    }
    // Only the caller that moves active to stopping issues the removal, so a repeat call while
    // idle, starting or already stopping does nothing; the false ResultHandler settles the
    // outcome.
    if (this.state.compareAndSet(3, 4)) {
      this.session.removeLocationUpdates(new ResultHandler(false));
    }
  }
  
  private void dispatchRequest()
  {
    // A set flag takes the stopping path and a clear flag takes the starting path.
    if (this.connecting) {
      checkPermissionAndStart();
    } else {
      requestStop();
    }
  }
  
  private boolean isConfigured()
  {
    // All three references must be present; release clears the session, so afterwards this check
    // makes every path and proxy callback return early.
    return (this.session != null) && (this.listener != null) && (this.callback != null);
  }
  
  // Starts location updates once one of the required permissions is granted.
  private void requestStop()
  {
    if (!isConfigured()) {
      return;
    }
    ProfilingHelper.PackageManagerHolder permissionChecker = new ProfilingHelper().new PackageManagerHolder(this.context);
    boolean hasFineLocation = permissionChecker.checkPermissionGranted("android.permission.ACCESS_FINE_LOCATION",
        this.context.getPackageName());
    String packageName = this.context.getPackageName();
    boolean hasAlternatePermission = permissionChecker.checkPermissionGranted(StringDecoder.decodeStringSecure("16812"), packageName);
    // Either permission is enough, and a start is issued only from ready, so a request already
    // starting or active is not repeated.
    if ((hasFineLocation || hasAlternatePermission) && this.state.compareAndSet(1, 2)) {
      // Needs the HandlerThread given to initialize; the result is delivered to a ResultHandler
      // marked as a start request.
      this.session.startLocationUpdates(new ResultHandler(true), this.handlerThread.getLooper());
    }
  }
  
  public boolean isActive()
  {
    // True for ready, starting, active and stopping; false for idle and failed.
    return this.state.get() > 0;
  }
  
  @Override
  public void onConnectionFailed()
  {
    // onServiceConnected only leaves idle, so nothing starts again until initialize resets the
    // state to 0.
    this.state.set(-1);
  }
  
  @Override
  public void onServiceConnected()
  {
    // A repeated connection notice while already ready or beyond is ignored.
    if (this.state.compareAndSet(0, 1)) {
      dispatchRequest();
    }
  }
  
  public void setConnecting(boolean paramBoolean)
  {
    this.connecting = paramBoolean;
    // Applies the change at once when the state allows it; otherwise the compareAndSet in the
    // chosen path fails and the dispatch that ResultHandler runs after a completed request picks
    // it up.
    dispatchRequest();
  }
  
  public void release()
  {
    if (this.session != null)
    {
      // The state is marked failed before disconnecting, and the session is cleared so
      // isConfigured turns false.
      this.state.set(-1);
      this.session.disconnect();
      this.session = null;
    }
  }
  
  /**
   * A null context returns false with no field changed; the HandlerThread is dereferenced, so it
   * must be non-null. The state is reset to 0 so a failed controller can be reused, and the result
   * reports whether the bridge produced a session.
   */
  public boolean initialize(Context paramContext, long paramLong1, long paramLong2, int paramInt, LocationListener paramLocationListener, SessionCallback paramSessionCallback, HandlerThread paramHandlerThread)
  {
    if (paramContext == null)
    {
      TdLogger.logUnexpectedError(LOG_TAG, "Null context");
      return false;
    }
    this.callback = paramSessionCallback;
    this.listener = paramLocationListener;
    this.handlerThread = paramHandlerThread;
    this.context = paramContext;
    this.state.set(0);
    // The two long values and the int are passed through unchanged, with two separate
    // LocationHandler instances and a Handler on the given thread.
    this.session = GoogleServicesBridge.createLocationSession(paramContext, paramLong1, paramLong2, paramInt, this, new LocationHandler(), new LocationHandler(), new Handler(paramHandlerThread.getLooper()));
    return this.session != null;
  }
  
  private class LocationHandler
    implements InvocationHandler
  {
    private LocationHandler() {}
    
    @Override
    @Nullable
    public Object invoke(Object paramObject, @Nonnull Method paramMethod, @Nullable Object[] paramArrayOfObject)
      throws Throwable
    {
      // Only the first argument of onLocationChanged is forwarded; every other method is left to
      // the bridge.
      if ("onLocationChanged".equals(paramMethod.getName()))
      {
        if (!ProfilingController.canRun(ProfilingController.this)) {
          return null;
        }
        if ((paramArrayOfObject != null) && (paramArrayOfObject.length > 0))
        {
          Location location = (Location)paramArrayOfObject[0];
          ProfilingController.getListener(ProfilingController.this).onLocationChanged(location);
        }
        return null;
      }
      return GoogleServicesBridge.handleProxyMethod(this, paramMethod, paramArrayOfObject);
    }
  }
  
  private class ResultHandler
    implements InvocationHandler
  {
    /**
     * True for a start request and false for a stop request; this picks which transition the
     * result applies.
     */
    public final boolean granted;
    
    public ResultHandler(boolean paramBoolean)
    {
      this.granted = paramBoolean;
    }
    
    private void completeRequest(boolean paramBoolean)
    {
      if (!ProfilingController.canRun(ProfilingController.this)) {
        return;
      }
      // A successful start moves 2 to 3 and reports onRequestSuccess once, and a successful stop
      // moves 4 to 1. The dispatch that follows re-reads the flag, for example stopping straight
      // away if it was set while the start was pending.
      if (paramBoolean)
      {
        if (ProfilingController.getState(ProfilingController.this).compareAndSet(2, 3)) {
          ProfilingController.getCallback(ProfilingController.this).onRequestSuccess();
        }
      }
      else {
        ProfilingController.getState(ProfilingController.this).compareAndSet(4, 1);
      }
      ProfilingController.dispatch(ProfilingController.this);
    }
    
    private void revertState(boolean paramBoolean)
    {
      if (!ProfilingController.canRun(ProfilingController.this)) {
        return;
      }
      // A failed request rolls back, start from 2 to 1 and stop from 4 to 3, without dispatching
      // again.
      if (paramBoolean) {
        ProfilingController.getState(ProfilingController.this).compareAndSet(2, 1);
      } else {
        ProfilingController.getState(ProfilingController.this).compareAndSet(4, 3);
      }
    }
    
    @Override
    @Nullable
    public Object invoke(Object paramObject, @Nonnull Method paramMethod, @Nullable Object[] paramArrayOfObject)
      throws Throwable
    {
      if ("onResult".equals(paramMethod.getName()))
      {
        // A result with no arguments is dropped, leaving the state at starting or stopping.
        if ((paramArrayOfObject != null) && (paramArrayOfObject.length > 0))
        {
          if (GoogleServicesBridge.isConnected(paramArrayOfObject[0])) {
            completeRequest(this.granted);
          } else {
            revertState(this.granted);
          }
        }
        return null;
      }
      return GoogleServicesBridge.handleProxyMethod(this, paramMethod, paramArrayOfObject);
    }
  }
}
