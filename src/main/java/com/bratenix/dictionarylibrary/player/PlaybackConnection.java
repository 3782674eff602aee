/*
 * Binds a caller to PlayerService and hands back its PlayerManager once the binding completes. The
 * constructor binds and starts the service at once. getPlayerManager returns null until
 * onServiceConnected runs, and at that point the listener given here is attached to the manager.
 */
package com.bratenix.dictionarylibrary.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.sounds.PlayerListener;

public class PlaybackConnection {
    private final Context context;
    private final PlayerListener listener;
    private PlayerService service;
    private PlayerManager playerManager;

    public PlaybackConnection(Context context, PlayerListener listener) {
        this.context = context;
        this.listener = listener;
        bindToService();
    }

    /**
     * Binding creates the service if needed, and the extra start keeps the service running after
     * unbind until the manager stops it.
     */
    public void bindToService(){
        Intent intent = new Intent(context, PlayerService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        context.startService(new Intent(context, PlayerService.class));
    }

    public void unbind() {
        context.unbindService(connection);
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds only for the in-process LocalBinder that PlayerService.onBind
            // returns.
            service = ((PlayerService.LocalBinder) iBinder).getService();
            playerManager = service.getPlayerManager();
            if (listener != null) {
                playerManager.setListener(listener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }
    };

}
