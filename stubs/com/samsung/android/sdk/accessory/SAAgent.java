/*
 * Stand-in for the Samsung Accessory SDK's agent (the SDK can't be had here): the base of a service
 * that looks for watches through the SAAdapter stand-in, hearing of them through PeerListener, and
 * connects to them with its own SASocket subclass.
 */
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.samsung.accessory.api.SAAdapter;

public abstract class SAAgent extends Service {
    public static final String TAG = "SAAgent";
    public static final int CONNECTION_SUCCESS = 0;

    /** Where find results are delivered; set when the service is created. */
    Handler handler = null;
    private boolean requestPending = false;
    private final Class<? extends SASocket> socketClass;

    /** socketClass: a public inner class of the agent, made for each connection. */
    protected SAAgent(Class<? extends SASocket> socketClass) {
        this.socketClass = socketClass;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Looks for the attached watches, unless a find is already under way. */
    protected void findPeerAgents() {
        if (requestPending) {
            return;
        }
        requestPending = true;
        SAAdapter.getDefaultAdapter(this).findPeerAgents(new PeerListener(this));
    }

    void removeRequestPending() {
        requestPending = false;
    }

    /**
     * This stub always succeeds and calls back at once, on the caller's thread; the SDK's agent
     * connects asynchronously and can report failure.
     */
    protected void requestServiceConnection(SAPeerAgent peer) {
        SASocket socket;
        try {
            socket = socketClass.getConstructor(getClass()).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        socket.peer = peer;
        peer.socket = socket;
        onServiceConnectionResponse(peer, socket, CONNECTION_SUCCESS);
    }

    protected abstract void onFindPeerAgentResponse(SAPeerAgent peer, int result);

    protected abstract void onPeerAgentUpdated(SAPeerAgent peer, int result);

    protected abstract void onServiceConnectionResponse(SAPeerAgent peer, SASocket socket, int result);
}
