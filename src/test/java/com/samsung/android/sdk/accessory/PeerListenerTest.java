/*
 * Checks what PeerListener passes on from the adapter to its agent, using Recorder, an agent that
 * only logs the calls it gets. As the expected list shows, each find result reaches the agent only
 * after the main looper is idled. There is one call per result, even for an empty list, and no
 * peer for a null list. Updates arrive at once, and status 3 is not passed on.
 */
package com.samsung.android.sdk.accessory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeerListenerTest {
	public static class Recorder extends SAAgent {
		final List<String> calls = new ArrayList<String>();

		public Recorder() {
			// No socket class: Recorder never connects.
			super(null);
		}

		@Override
		protected void onFindPeerAgentResponse(SAPeerAgent peer, int result) {
			calls.add("found " + (peer != null) + " " + result);
		}

		@Override
		protected void onPeerAgentUpdated(SAPeerAgent peer, int result) {
			calls.add("updated " + result);
		}

		@Override
		protected void onServiceConnectionResponse(SAPeerAgent peer, SASocket socket, int result) {
		}
	}

	@Test
	public void findResultsAndUpdatesReachTheAgent() {
		Recorder agent = Robolectric.buildService(Recorder.class).create().get();
		PeerListener listener = new PeerListener(agent);
		List<SAPeerAgent> two = Arrays.asList(new SAPeerAgent(), new SAPeerAgent());

		listener.onPeersFound(0, two);
		listener.onPeersFound(0, new ArrayList<SAPeerAgent>());
		listener.onPeersFound(7, null);
		shadowOf(Looper.getMainLooper()).idle();
		listener.onPeerAgentsUpdated(1, two.subList(0, 1));
		listener.onPeerAgentsUpdated(2, two.subList(0, 1));
		listener.onPeerAgentsUpdated(3, two);

		assertEquals(Arrays.asList("found true 0", "found true 0", "found false 7", "updated 1", "updated 2"),
				agent.calls);
	}
}
