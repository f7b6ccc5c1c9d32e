/*
 * Relays peer-agent events from the accessory adapter to the owning SAAgent. Find results are
 * posted to the agent's handler, which clears the agent's pending request and then reports each
 * peer or a single failure. Availability updates are forwarded directly on the calling thread,
 * once per peer.
 */
package com.samsung.android.sdk.accessory;

import android.util.Log;

import com.samsung.accessory.api.SAAdapter;

import java.util.List;

final class PeerListener implements SAAdapter.PeerAgentCallback {
    final SAAgent owner;

    PeerListener(SAAgent agent) {
        owner = agent;
    }

    @Override
    public final void onPeersFound(int result, final List<SAPeerAgent> peers) {
        // With no handler, the find result is dropped and the pending request is left in place.
        if (owner.handler != null) {
            // Deliver the find result on the agent's handler thread
            owner.handler.post(new Runnable() {
                @Override
                public final void run() {

                    // Cleared for every outcome, success or failure, before any response callback
                    // runs.
                    owner.removeRequestPending();

                    // A result of 0 yields one callback per peer with status 0; an empty list
                    // yields no callback at all.
                    if (result == 0) {
                        for (SAPeerAgent peer : peers) {
                            Log.i(SAAgent.TAG,
                                    "onFindPeerAgentResponse : PEER_AGENT_FOUND for service "
                                            + owner.getClass().getSimpleName());
                            owner.onFindPeerAgentResponse(peer, 0);
                        }
                    } else {
                        Log.d(SAAgent.TAG, "no matching peers found  send  null  to indicate UI");
                        // Failure is reported once, with a null peer and the nonzero result code.
                        owner.onFindPeerAgentResponse(null, result);
                    }
                }
            });
        }
    }

    @Override
    public final void onPeerAgentsUpdated(int peerStatus, List<SAPeerAgent> peers) {
        // Statuses other than available or unavailable are ignored without any callback.
        if (peerStatus == SAAdapter.PEER_AGENT_AVAILABLE) {
            for (SAPeerAgent peer : peers) {
                Log.i(SAAgent.TAG,
                        "onPeerAgentUpdated : PEER_AGENT_AVAILABLE for service "
                                + getClass().getSimpleName());
                owner.onPeerAgentUpdated(peer, SAAdapter.PEER_AGENT_AVAILABLE);
            }
        } else if (peerStatus == SAAdapter.PEER_AGENT_UNAVAILABLE) {
            for (SAPeerAgent peer : peers) {
                Log.i(SAAgent.TAG,
                        "onPeerAgentUpdated : PEER_AGENT_UNAVAILABLE for service "
                                + getClass().getSimpleName());
                owner.onPeerAgentUpdated(peer, SAAdapter.PEER_AGENT_UNAVAILABLE);
            }
        }
    }
}
