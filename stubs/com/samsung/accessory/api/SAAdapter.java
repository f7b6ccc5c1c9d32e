/*
 * Stand-in for the Samsung Accessory SDK's link to the watches (the SDK and the watch can't be had
 * here): one adapter a process, holding the watches attached to the phone. An agent's find is
 * answered with them, and a watch that is attached or detached later is reported to every agent
 * that looked.
 */
package com.samsung.accessory.api;

import android.content.Context;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SAAdapter {
    /** The result of a find when no watch is attached. */
    public static final int PEER_AGENT_NOT_FOUND = 1;
    public static final int PEER_AGENT_AVAILABLE = 1;
    public static final int PEER_AGENT_UNAVAILABLE = 2;

    private static final Map<Context, SAAdapter> adapters = new WeakHashMap<Context, SAAdapter>();

    private final List<SAPeerAgent> peers = new ArrayList<SAPeerAgent>();
    private final List<PeerAgentCallback> callbacks = new ArrayList<PeerAgentCallback>();

    public interface PeerAgentCallback {
        void onPeersFound(int result, List<SAPeerAgent> peers);

        void onPeerAgentsUpdated(int peerStatus, List<SAPeerAgent> peers);
    }

    public static synchronized SAAdapter getDefaultAdapter(Context context) {
        Context application = context.getApplicationContext();
        if (!adapters.containsKey(application)) {
            adapters.put(application, new SAAdapter());
        }
        return adapters.get(application);
    }

    public void findPeerAgents(PeerAgentCallback callback) {
        callbacks.add(callback);
        if (peers.isEmpty()) {
            callback.onPeersFound(PEER_AGENT_NOT_FOUND, null);
        } else {
            callback.onPeersFound(0, new ArrayList<SAPeerAgent>(peers));
        }
    }

    public void attach(SAPeerAgent peer) {
        peers.add(peer);
        update(PEER_AGENT_AVAILABLE, peer);
    }

    public void detach(SAPeerAgent peer) {
        peers.remove(peer);
        update(PEER_AGENT_UNAVAILABLE, peer);
    }

    private void update(int peerStatus, SAPeerAgent peer) {
        for (PeerAgentCallback callback : callbacks) {
            callback.onPeerAgentsUpdated(peerStatus, Collections.singletonList(peer));
        }
    }
}
