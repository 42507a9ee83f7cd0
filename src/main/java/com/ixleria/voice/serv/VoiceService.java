/*
 * Bound and started service that does no work of its own; PlayerSupport binds it only to use the
 * service object as a long-lived Context. The binder hands back the service instance itself to
 * in-process clients, and the lifecycle overrides only log before deferring to Service.
 */
package com.ixleria.voice.serv;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class VoiceService extends Service {
    private static final String TAG = "VoiceService";
    /**
     * A single binder is created per service and returned for every bind.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * getService is package-private, so only classes in this package can reach the service object
     * through the binder.
     */
    public class LocalBinder extends Binder {
        VoiceService getService() {
            return VoiceService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind~~~~~~~~~~~~");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate~~~~~~~~~~");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy~~~~~~~~~~~");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i(TAG, "onStart~~~~~~");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand~~~~~~~~~~~~");
        // Keeps the default start mode chosen by Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind~~~~~~~~~~~~~~~~");
        return super.onUnbind(intent);
    }
}
