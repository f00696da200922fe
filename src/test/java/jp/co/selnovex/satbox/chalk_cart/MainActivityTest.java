/*
 * Drives MainActivity under Robolectric through the calls the game makes: the start-up analytics
 * hit and ad preloading, banner placement, share intents by locale and app, and score sending and
 * ranking over HTTP. Each test builds a fresh activity with start(locale). The helpers read what
 * the stubs log by tag, take started intents one at a time, and poll the access flag from another
 * thread while idling the main looper, because the request callbacks are posted there. The server
 * tests bind the loopback port named in R.string.ranking_server, so that port must be free.
 */
package jp.co.selnovex.satbox.chalk_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import rankingserver.RankingServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Begins with a space because the game's share texts append it directly, for example
	 * "[ChalkCart] Exhilarating action!" + STORE.
	 */
	private static final String STORE = " https://play.google.com/store/apps/details?id=jp.co.selnovex.satbox.chalk_cart";
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * Sets the default locale before setup so that creation already sees it. The game share text
	 * depends on the locale at start.
	 */
	private MainActivity start(Locale locale) {
		Locale.setDefault(locale);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return activity = controller.get();
	}

	/**
	 * Runs the tasks queued on the main looper, such as runOnUiThread callbacks, which the paused
	 * Robolectric looper does not run by itself.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls GetAccessFlg from another thread, as Unity does, and returns what that thread then reads. */
	private String awaitAccess() throws InterruptedException {
		// An array so the lambda can store its result. It stays null if the thread has not
		// finished after 500 rounds of about 10 ms.
		String[] seen = {null};
		Thread unity = new Thread(() -> {
			// Reads the flag off the main thread. It clears only when the listener runs on the
			// main thread, which needs the idle() calls below.
			while (activity.GetAccessFlg())
				Thread.yield();
			seen[0] = activity.GetSendScoreFlg() + " " + activity.GetRankingData();
		});
		unity.start();
		for (int frame = 0; frame < 500 && unity.isAlive(); frame++) {
			idle();
			unity.join(10);
		}
		return seen[0];
	}

	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Returns the newest message for the tag and throws if nothing was logged under it.
		return logs.get(logs.size() - 1).msg;
	}

	private void assertShared(String text) {
		// Consumes one started intent, so each share needs its own assertShared. If no intent was
		// started, this gives null and fails.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	private int serverPort() {
		// Test servers bind this port so that the activity's requests reach them.
		return Uri.parse(activity.getString(R.string.ranking_server)).getPort();
	}

	private void sendScore(int kind, String name, int score) throws Exception {
		Method send = MainActivity.class.getDeclaredMethod("CallSendScore", int.class, String.class, int.class);
		send.setAccessible(true);
		send.invoke(activity, kind, name, score);
	}

	@Test
	public void startShowsTheGameSendsTheStartEventAndPreloadsWhileResumed() {
		start(Locale.JAPAN);
		// One child means only the game view is present, with no banner container yet.
		assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		assertEquals("c:アプリ a:動作 l:起動 v:1", lastLog("ga:"));
		assertEquals("hit {type=event, category=アプリ, action=動作, label=起動, value=1}", lastLog("EasyTracker"));
		assertEquals("preloading on", lastLog("AdController"));
		controller.pause();
		assertEquals("preloading off", lastLog("AdController"));
	}

	@Test
	public void analyticsEventSendsItsFourValuesAndRefusesANonInteger() {
		start(Locale.US);
		activity.CallGoogleAnalyticsEvent("a", "b", "c", "7");
		assertEquals("hit {type=event, category=a, action=b, label=c, value=7}", lastLog("EasyTracker"));
		assertThrows(NumberFormatException.class, () -> activity.CallGoogleAnalyticsEvent("a", "b", "c", "7.5"));
		// Still 2, the start hit and "7" only, so nothing was sent for "7.5".
		assertEquals(2, ShadowLog.getLogsForTag("EasyTracker").size());
	}

	@Test
	public void bannerShowsAtTheBottomCentreIsReusedAndShowsAgainAfterDispose() {
		start(Locale.US);
		activity.CallAdBanner("pub");
		idle();
		View banner = activity.findViewById(MainActivity.bannerViewId);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((RelativeLayout) banner.getParent()).getGravity());
		activity.CallAdBanner("pub");
		idle();
		assertSame(banner, activity.findViewById(MainActivity.bannerViewId));
		// The second call reuses the banner and adds no second container: content holds the game
		// and one container.
		assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		activity.CallAdBannerDispose();
		idle();
		assertEquals(View.GONE, banner.getVisibility());
		activity.CallAdBanner("pub");
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void sharingTheGameIsJapaneseOnlyUnderJaJpAtStart() {
		start(Locale.JAPAN).CallSocialIntent();
		assertShared("「チョークカート」ラインを描いて黒板を駆け抜けろ！爽快アクション！" + STORE);
		// Locale.JAPANESE has no country, so only ja_JP at start gives the Japanese text.
		for (Locale other : new Locale[] {Locale.JAPANESE, Locale.US}) {
			start(other).CallSocialIntent();
			assertShared("[ChalkCart] Exhilarating action!" + STORE);
		}
	}

	@Test
	public void sharingAScoreFollowsTheLocaleAtCallTime() {
		start(Locale.US).CallSocialIntentScore(1200);
		assertShared("[ChalkCart] 1200points record!!" + STORE);
		// Changing the default after start still changes the score text, because it is read at
		// call time.
		Locale.setDefault(Locale.JAPAN);
		activity.CallSocialIntentScore(1200);
		assertShared("「チョークカート」1200点記録！！" + STORE);
	}

	@Test
	public void sharingATextSendsIt() {
		start(Locale.US).CallSocialIntent("hello");
		assertShared("hello");
	}

	@Test
	public void appSharesTargetTheirApps() {
		start(Locale.US).CallSocialIntentTwitter("hi");
		Intent twitter = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.twitter.applib.composer.TextFirstComposerActivity", twitter.getComponent().getClassName());
		assertEquals("hi", twitter.getStringExtra(Intent.EXTRA_TEXT));
		activity.CallSocialIntentFaceBook("hi");
		assertEquals("com.facebook.katana", shadowOf(activity).getNextStartedActivity().getPackage());
		activity.CallSocialIntentLine("hi");
		assertEquals(Uri.parse("line://msg/text/hi"), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void appSharesFallBackToTheWebPageThenToTheMarket() throws Exception {
		start(Locale.US);
		// Makes startActivity fail for intents that nothing resolves. With only the web page
		// resolvable the web page opens, and once the market link also resolves the market one is
		// started, so it is tried first.
		shadowOf(activity.getApplication()).checkActivities(true);
		for (String[] app : new String[][] {{"Twitter", "com.twitter.android"}, {"FaceBook", "com.facebook.katana"}, {"Line", "jp.naver.line.android"}}) {
			Method share = MainActivity.class.getMethod("CallSocialIntent" + app[0], String.class);
			for (String page : new String[] {"https://play.google.com/store/apps/details?id=", "market://details?id="}) {
				Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(page + app[1]));
				shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
				share.invoke(activity, "hi");
				assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
			}
		}
	}

	@Test
	public void sentScoresComeBackRankedBestFirst() throws Exception {
		start(Locale.JAPAN);
		HttpServer server = RankingServer.start(serverPort());
		try {
			sendScore(1, "BOB", 900);
			// Sending marks access busy at once, and the send flag stays false until the answer
			// arrives.
			assertTrue(activity.GetAccessFlg());
			assertFalse(activity.GetSendScoreFlg());
			// "true null" means the send succeeded and a send leaves the ranking data null.
			assertEquals("true null", awaitAccess());
			assertEquals("通信成功！", ShadowToast.getTextOfLatestToast());
			// Non-ASCII letters, a space and "&" check that the name survives encoding on the way
			// to the server and back.
			sendScore(1, "アリス A&B", 1200);
			awaitAccess();
			// Kind 2 is a separate ranking, so CAROL's 5000 must not appear in kind 1.
			sendScore(2, "CAROL", 5000);
			awaitAccess();
			activity.CallStartRanking(1);
			// While the ranking request is in flight the data reads as empty.
			assertEquals("", activity.GetRankingData());
			// Each entry is "score name," with the best first: 1200 ahead of 900.
			assertEquals("true 1200 アリス A&B,900 BOB,", awaitAccess());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void withoutTheServerOrOnAnErrorStatusSendingAndRankingFail() throws Exception {
		start(Locale.US);
		// Nothing listens on the port yet, so the connection fails and the send reports false.
		sendScore(1, "BOB", 900);
		awaitAccess();
		assertFalse(activity.GetAccessFlg());
		assertFalse(activity.GetSendScoreFlg());
		assertEquals("Failure…", ShadowToast.getTextOfLatestToast());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), serverPort()), 0);
		// Answers 500 with no body, so nothing is read and the ranking reports "Failure".
		server.createContext("/", exchange -> exchange.sendResponseHeaders(500, -1));
		server.start();
		try {
			activity.CallStartRanking(1);
			awaitAccess();
			assertEquals("Failure", activity.GetRankingData());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void initAccessMarksBusyUntilARequestEnds() throws Exception {
		// InitAccess sets the flag without a request, and it stays true until some request
		// finishes.
		start(Locale.US).InitAccess();
		idle();
		assertTrue(activity.GetAccessFlg());
		activity.CallStartRanking(1);
		awaitAccess();
		assertFalse(activity.GetAccessFlg());
	}

	@Test
	public void onDemandAdShowsTheAidDialog() {
		start(Locale.US).CallAidAd();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
