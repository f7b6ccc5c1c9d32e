/*
 * Stand-in for the Samsung Accessory SDK's socket: one service connection between the phone and a
 * watch (the SAPeerAgent stand-in).
 */
package com.samsung.android.sdk.accessory;

import java.nio.charset.StandardCharsets;

public abstract class SASocket {
    SAPeerAgent peer;

    /** Called with each message that the watch sends. */
    public abstract void onReceive(int channelId, byte[] data);

    /** Hands the data to the watch, which keeps it. */
    public void send(int channelId, byte[] data) {
        // Decodes the bytes as UTF-8 and keeps them in the peer's list; nothing is transmitted.
        peer.received.add(new String(data, StandardCharsets.UTF_8));
    }
}
