/*
 * Starts a local HttpServer on a free port that records each body posted to /statistic and answers
 * "ok". It then calls UploadStatisticInfo three times against that server. The test checks from
 * the number of posts and from SharedPreferences when a post is sent. The first call posts and
 * sets FreeRegistered and LastPost. An immediate second call posts nothing. Moving LastPost back
 * eight days with five opens makes the third call post again and reset OpenTimes.
 */
package com.dortarex.MobiInfoSafe;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
	@Test
	public void uploadReachesPeerAndOkIsRecorded() throws Exception {
		// A CopyOnWriteArrayList is used because the handler adds from the server's thread while
		// the test thread reads.
		List<String> bodies = new CopyOnWriteArrayList<>();
		// Port 0 asks the system for a free port, which getAddress() reports afterwards.
		HttpServer peer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		peer.createContext("/statistic", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes()));
			// The declared length 2 matches the two bytes of "ok".
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		peer.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			SharedPreferences prefs = context.getSharedPreferences(HttpManager.PREF_NAME, Context.MODE_PRIVATE);
			String url = "http://127.0.0.1:" + peer.getAddress().getPort() + "/statistic";
			HttpManager.UploadStatisticInfo(url, context);
			assertEquals(1, bodies.size());
			assertFalse(bodies.get(0).isEmpty());
			assertTrue(prefs.getBoolean("FreeRegistered", false));
			long lastPost = prefs.getLong("LastPost", 0);
			assertTrue(lastPost > 0);
			// registered and posted just now: nothing to send
			HttpManager.UploadStatisticInfo(url, context);
			assertEquals(1, bodies.size());
			// last post over a week ago with opens since: sent, and the open count starts again
			prefs.edit().putLong("LastPost", lastPost - 8L * 24 * 3600 * 1000).putInt("OpenTimes", 5).commit();
			HttpManager.UploadStatisticInfo(url, context);
			assertEquals(2, bodies.size());
			assertEquals(0, prefs.getInt("OpenTimes", -1));
			assertFalse(HttpManager.GetUploadStaInfoFlag());
		} finally {
			// stop(0) runs in finally so the server is shut down even when an assertion fails.
			peer.stop(0);
		}
	}
}
