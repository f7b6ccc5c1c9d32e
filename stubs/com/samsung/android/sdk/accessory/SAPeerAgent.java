/*
 * Stand-in for the Samsung Accessory SDK's peer agent: here the watch itself, which a run attaches
 * to the SAAdapter stand-in. Once a service has connected to it, it sends the phone requests and
 * keeps what the phone sends it.
 */
package com.samsung.android.sdk.accessory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SAPeerAgent {
    /** The connection to the phone; null until a service connects. */
    SASocket socket = null;
    /** What the phone sent, oldest first, each message as its UTF-8 text. */
    public final List<String> received = new ArrayList<String>();

    /** Sends the phone a message on the channel; the watch must be connected. */
    public void send(int channelId, String message) {
        socket.onReceive(channelId, message.getBytes(StandardCharsets.UTF_8));
    }
}
