/*
 * Checks what FirstScreen does on start for each kind of network, and when ThirdScreen's buy
 * button opens the release page. network replaces the mobile and wifi entries of the connectivity
 * manager through its shadow, and a null entry means no such network. In the test that leaves the
 * network unchanged, FirstScreen shows the mobile-connection dialog. click checks that a dialog is
 * showing, presses one of its buttons and runs the main looper, so effects such as finish() have
 * happened before the test looks.
 */
package com.torvivel.id2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandInServer.start();
	}

	private static void network(NetworkInfo mobile, NetworkInfo wifi) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	private static NetworkInfo wifi() {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
	}

	private static FirstScreen start() {
		return Robolectric.buildActivity(FirstScreen.class).setup().get();
	}

	private static void click(FirstScreen first, int dialogId, int button) {
		AlertDialog dialog = (AlertDialog) shadowOf(first).getDialogById(dialogId);
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onWifi_theServerIsPinged_andOnlyAFailedPingShowsTheServerDialog() throws Exception {
		// With only wifi connected, FirstScreen pings the server from its own thread. The test
		// waits a second of real time, then runs what that thread posted; an answered ping shows
		// no dialog.
		network(null, wifi());
		FirstScreen answered = start();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(answered).getLastShownDialogId());

		// With the server stopped the ping fails. idleUntil keeps running the looper until the
		// failure dialog appears, since its timing is not fixed.
		StandInServer.stop();
		try {
			FirstScreen unanswered = start();
			MainLooper.idleUntil(() -> shadowOf(unanswered).getLastShownDialogId() != null);
			assertEquals(FirstScreen.DIALOG_PING_ERROR_ID, (int) shadowOf(unanswered).getLastShownDialogId());
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void mobileAndMissingConnectionsAskBeforeGoingOn() throws Exception {
		FirstScreen stays = start();
		// The positive button keeps FirstScreen open and the negative one finishes it.
		click(stays, FirstScreen.DIALOG_MOBILE_CONNECTION_ID, AlertDialog.BUTTON_POSITIVE);
		assertFalse(stays.isFinishing());
		FirstScreen leaves = start();
		click(leaves, FirstScreen.DIALOG_MOBILE_CONNECTION_ID, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(leaves.isFinishing());

		// With neither network present, only the no-connection dialog appears, not the mobile one.
		network(null, null);
		FirstScreen offline = start();
		assertNull(shadowOf(offline).getDialogById(FirstScreen.DIALOG_MOBILE_CONNECTION_ID));
		click(offline, FirstScreen.DIALOG_NO_CONNECTION_ID, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(offline.isFinishing());
	}

	@Test
	public void buyOpensTheReleasePage_onlyWhenTheReleaseIsSoldHere() {
		// Both rows are saved the same way by save apart from artist, mood and release id, so the
		// release id decides whether the page opens.
		ThirdScreen sold = ScreensTest.details(ScreensTest.save("Nora Vale", "calm", "101", null));
		sold.findViewById(R.id.buyButton).performClick();
		Intent page = shadowOf(sold).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The page URL is built from the saved release id plus a fixed partner parameter.
		assertEquals("http://m.7digital.com/US/releases/101?partner=PARTNER_ID", page.getDataString());

		ThirdScreen notSold = ScreensTest.details(ScreensTest.save("The Lanterns", "energetic", "202", null));
		notSold.findViewById(R.id.buyButton).performClick();
		// When the release can't be bought, no activity starts and a dialog tells the user so.
		assertNull(shadowOf(notSold).getNextStartedActivity());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("not avilable for purchase"));
	}
}
