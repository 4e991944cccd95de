/*
 * Drives the memory game under Robolectric as a player would and asserts on the static state of
 * Start, MemoryMain and AdProvider. Helpers build each activity from the intent the previous one
 * started, so Start leads to the levels picker and the picker to MemoryMain. Taps go through
 * dispatchTouchEvent at computed points. Time moves by advancing the paused main looper or by a
 * real sleep followed by a drain. Preferences written before launch set saved progress and the ad
 * split, and are read back afterwards.
 */
package bradezo.memory.dino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.appnexus.opensdk.BannerAdView;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.android.MMAdView;
import com.sec.android.ad.AdHubView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import bradezo.library.AdProvider;
import bradezo.library.BitmapLoad;

/** Plays the app as a person would: launch, taps, Back, waits; preferences as Start reads them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoryDinoTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// AsyncTask work runs inline on the calling thread, so anything a tap starts has finished
		// before the tap helper returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Start.PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void launchRestoresProgressAndSplit() {
		// Keys are one-based where arrays are zero-based: BestScoreLevel3 lands in
		// BestScoreLevel[2], ProviderSmall1 in the first banner column and ExitAd1 in
		// AdProviderPerc[2][0].
		prefs.edit().putInt("LastOpenLevel", 5).putInt("BestScoreLevel3", 7).putInt("ProviderSmall1", 30).putInt("ExitAd1", 1).commit();
		Start start = launch().get();
		assertEquals(RuntimeEnvironment.getApplication(), Start.getAppContext());
		assertEquals(5, MemoryMain.LastOpenLevel);
		assertEquals(7, MemoryMain.BestScoreLevel[2]);
		assertEquals(30, AdProvider.AdProviderPerc[0][0]);
		// No ProviderBig key was set, so this 100 in the ADMOB interstitial column comes from
		// launch alone.
		assertEquals(100, AdProvider.AdProviderPerc[1][1]);
		assertEquals(1, AdProvider.AdProviderPerc[2][0]);
		assertEquals(12, MemoryMain.cards.length);
		assertEquals(72, Start.Pictures.size());
		assertTrue(Start.AdmobInterstitial.isLoaded());
		assertEquals(0xFF659C54, ((ColorDrawable) start.findViewById(R.id.exit_button).getBackground()).getColor());
	}

	@Test
	public void playFetchesAndSavesTheSplitAndOpensThePicker() throws Exception {
		// By ParseExtendedProvider's layout, these nine bytes give APPNEXUS the whole banner
		// share, ADHUB the whole interstitial share, and set the exit value to 3.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/AdConfig/Dots.dat2", exchange -> {
			byte[] split = {0, 0, 0, 100, 100, 0, 0, 0, 3};
			exchange.sendResponseHeaders(200, split.length);
			exchange.getResponseBody().write(split);
			exchange.close();
		});
		server.start();
		try {
			Start start = launch().get();
			tap(start.findViewById(R.id.play_button));
			assertEquals(Color.BLUE, ((ColorDrawable) start.findViewById(R.id.play_button).getBackground()).getColor());
			assertEquals(levels.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		} finally {
			server.stop(0);
		}
		// The asserts expect each fetched byte under its own key: ProviderSmall for banner
		// columns, ProviderBig for interstitial ones, and ExitAd1 for the exit value.
		assertEquals(100, prefs.getInt("ProviderSmall4", 0));
		assertEquals(0, prefs.getInt("ProviderSmall2", -1));
		assertEquals(100, prefs.getInt("ProviderBig1", 0));
		assertEquals(3, prefs.getInt("ExitAd1", 0));
	}

	@Test
	public void backAndExitShowAnInterstitialAsExitAdSays() {
		Start start = launch().get();
		// With no ExitAd1 saved, Back is expected to call AppBrain's showInterstitial, which only
		// logs its name.
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(start.isFinishing());
		assertEquals("showInterstitial", ShadowLog.getLogsForTag("AppBrain").get(0).msg);

		// ExitAd1 of 1 switches the exit button to maybeShowInterstitial; ShadowLog still holds
		// the first entry, so this one is at index 1.
		prefs.edit().putInt("ExitAd1", 1).commit();
		start = launch().get();
		tap(start.findViewById(R.id.exit_button));
		assertTrue(start.isFinishing());
		assertEquals("maybeShowInterstitial", ShadowLog.getLogsForTag("AppBrain").get(1).msg);
	}

	@Test
	public void pickerOpensOnlyOpenLevelsOnce() {
		Start start = launch().get();
		levels picker = play(start).get();
		GridView grid = picker.findViewById(R.id.gridview);
		assertEquals(MemoryMain.level.length, grid.getCount());
		// With no LastOpenLevel saved, cell 0 must read light and cell 1 dark.
		assertTrue(shade(grid, 0) > 128);
		assertTrue(shade(grid, 1) < 128);

		// A locked cell starts nothing. Tapping the open cell twice must start MemoryMain just
		// once, so the second getNextStartedActivity finds nothing.
		tap(grid.getChildAt(1));
		assertNull(shadowOf(picker).getNextStartedActivity());
		tap(grid.getChildAt(0));
		tap(grid.getChildAt(0));
		assertEquals(MemoryMain.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(picker).getNextStartedActivity());
		assertEquals(0, MemoryMain.CurLevel);
	}

	@Test
	public void boardDealsEachPictureTwiceWithStatusAndBanner() {
		prefs.edit().putInt("BestScoreLevel1", 3).commit();
		MemoryMain game = game(0).get();
		int[] count = new int[2];
		// Level 0 is a 2 by 2 board, so pictures 0 and 1 must each be dealt to exactly two cells,
		// all face down.
		for (int row = 0; row < 2; row++)
			for (int col = 0; col < 2; col++) {
				assertEquals(MemoryMain.CARD_STATE.SHIRT, MemoryMain.cardsState[row][col]);
				count[MemoryMain.cards[row][col]]++;
			}
		assertEquals(2, count[0]);
		assertEquals(2, count[1]);
		// BestScoreLevel1 is level 0's best, shown as Level: 1.
		assertEquals("Tries: 0  Level: 1  Best: 3", statusLine(game));
		ViewGroup ad = game.findViewById(R.id.ad);
		assertEquals(50, ad.getHeight());
		assertTrue(ad.getChildAt(0) instanceof AdView);
	}

	@Test
	public void splitChoosesTheBannerLayout() {
		// Each provider's banner is expected in its own container: AdHub in ad_layout, Millennial
		// Media in adBannerRelativeLayout, and AppNexus in ad.
		assertEquals(AdHubView.class, banner("ProviderSmall1", R.id.ad_layout).getClass());
		assertEquals(MMAdView.class, banner("ProviderSmall3", R.id.adBannerRelativeLayout).getClass());
		assertEquals(BannerAdView.class, banner("ProviderSmall4", R.id.ad).getClass());
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void wideScreenGetsTheLeaderboardStrip() {
		// At 800dp wide the strip is expected to be 90 high rather than the 50 of a normal screen.
		assertEquals(90, game(0).get().findViewById(R.id.ad).getHeight());
	}

	@Test
	public void missTurnsBackAndMatchLeaves() throws Exception {
		MemoryMain game = game(0).get();
		int[] twin = twin(0, 0);
		// other is whichever of (0,1) and (1,0) is not the twin. With cards [[0,1],[1,0]], the
		// twin is (1,1) and other is (0,1), a sure miss.
		int[] other = twin[0] == 0 && twin[1] == 1 ? new int[] {1, 0} : new int[] {0, 1};
		tapCard(game, 0, 0);
		tapCard(game, other[0], other[1]);
		assertEquals(1, MemoryMain.turns);
		assertEquals(MemoryMain.CARD_STATE.FACE, MemoryMain.cardsState[other[0]][other[1]]);
		// After the pair check a miss turns back to shirts; a later match leaves the board, which
		// brings RemainOpen down to 2.
		settle();
		assertEquals(MemoryMain.CARD_STATE.SHIRT, MemoryMain.cardsState[0][0]);
		assertEquals(MemoryMain.CARD_STATE.SHIRT, MemoryMain.cardsState[other[0]][other[1]]);

		tapCard(game, 0, 0);
		tapCard(game, twin[0], twin[1]);
		settle();
		assertEquals(2, MemoryMain.turns);
		assertEquals(MemoryMain.CARD_STATE.NON_VISIBLE, MemoryMain.cardsState[0][0]);
		assertEquals(MemoryMain.CARD_STATE.NON_VISIBLE, MemoryMain.cardsState[twin[0]][twin[1]]);
		assertEquals(2, MemoryMain.RemainOpen);
	}

	@Test
	public void sameCardTwiceAndOffBoardDoNothingAndAThirdTapSettlesThePair() throws Exception {
		prefs.edit().putInt("LastOpenLevel", 1).commit();
		MemoryMain game = game(1).get();
		// x 319 lies past the third column, so a tap there must leave cardsState[0][3] unset.
		tap(game, 319, 100);
		assertNull(MemoryMain.cardsState[0][3]);
		tapCard(game, 0, 0);
		tapCard(game, 0, 0);
		assertEquals(0, MemoryMain.turns);
		assertEquals(MemoryMain.CARD_STATE.FACE, MemoryMain.cardsState[0][0]);

		// miss is the first cell whose picture differs from (0,0), and third is the last cell that
		// differs from both. With cards [[0,1,2],[2,1,0]], miss is (0,1) and third is (1,0).
		int[] miss = {-1, -1}, third = {-1, -1};
		for (int row = 0; row < 2; row++)
			for (int col = 0; col < 3; col++)
				if (MemoryMain.cards[row][col] != MemoryMain.cards[0][0])
					if (miss[0] < 0)
						miss = new int[] {row, col};
					else if (MemoryMain.cards[row][col] != MemoryMain.cards[miss[0]][miss[1]])
						third = new int[] {row, col};
		tapCard(game, miss[0], miss[1]);
		// A third pick while a missed pair is face up must turn that pair back at once and stay up
		// alone, with one try counted.
		tapCard(game, third[0], third[1]);
		assertEquals(MemoryMain.CARD_STATE.SHIRT, MemoryMain.cardsState[0][0]);
		assertEquals(MemoryMain.CARD_STATE.SHIRT, MemoryMain.cardsState[miss[0]][miss[1]]);
		assertEquals(MemoryMain.CARD_STATE.FACE, MemoryMain.cardsState[third[0]][third[1]]);
		assertEquals(1, MemoryMain.turns);
		settle();
	}

	@Test
	public void emptyBoardKeepsTheBestScoreAndOpensTheNextLevelOrEndsTheGame() throws Exception {
		ActivityController<levels> picker = play(launch().get());
		GridView grid = picker.get().findViewById(R.id.gridview);
		tap(grid.getChildAt(0));
		ActivityController<MemoryMain> game = started(picker.get(), MemoryMain.class);
		// Clears the 2 by 2 board in two tries by matching each cell that is still face down with
		// its twin.
		for (int cell = 0; cell < 4; cell++)
			if (MemoryMain.cardsState[cell / 2][cell % 2] == MemoryMain.CARD_STATE.SHIRT) {
				int[] twin = twin(cell / 2, cell % 2);
				tapCard(game.get(), cell / 2, cell % 2);
				tapCard(game.get(), twin[0], twin[1]);
				settle();
			}
		// After 500 ms the best of 2 tries is kept but the level has not moved. The next 500 ms
		// must deal level 1, a 2 by 3 board, and open it.
		idle(500);
		assertEquals(2, MemoryMain.BestScoreLevel[0]);
		assertEquals(0, MemoryMain.CurLevel);
		idle(500);
		assertEquals(1, MemoryMain.CurLevel);
		assertEquals(1, MemoryMain.LastOpenLevel);
		assertEquals(MemoryMain.CARD_STATE.SHIRT, MemoryMain.cardsState[1][2]);

		// Jumping to the last level with nothing left must end the game with RESULT_OK within a
		// second, after which level 1's picker cell reads light.
		MemoryMain.CurLevel = MemoryMain.level.length - 1;
		MemoryMain.RemainOpen = 0;
		idle(1000);
		assertTrue(game.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game.get()).getResultCode());
		game.pause().stop().destroy();
		picker.restart().resume();
		idle(0);
		assertTrue(shade(grid, 1) > 128);
	}

	@Test
	public void backFreesTheBoardAndSavesEveryLevelForTheNextLaunch() {
		ActivityController<MemoryMain> game = game(0);
		Bitmap card = MemoryMain.bitmaps[0];
		// These values are set just before Back, so the launch below can only see them if Back
		// saved them.
		MemoryMain.LastOpenLevel = 2;
		MemoryMain.BestScoreLevel[MemoryMain.level.length - 1] = 9;
		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game.get()).getResultCode());
		// Back must recycle the card bitmaps and show the AdMob interstitial, which logs show.
		assertTrue(card.isRecycled());
		game.pause().stop().destroy();
		assertEquals("show", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);

		MemoryMain.LastOpenLevel = 0;
		MemoryMain.BestScoreLevel = null;
		launch();
		assertEquals(2, MemoryMain.LastOpenLevel);
		assertEquals(9, MemoryMain.BestScoreLevel[MemoryMain.level.length - 1]);
	}

	@Test
	public void pauseHoldsTheLevelTimerUntilResume() {
		ActivityController<MemoryMain> game = game(0);
		// While paused, an empty board must not advance the level even after 1500 ms; resuming
		// lets it advance.
		game.pause();
		MemoryMain.RemainOpen = 0;
		idle(1500);
		assertEquals(0, MemoryMain.CurLevel);
		game.resume();
		idle(1500);
		assertEquals(1, MemoryMain.CurLevel);
	}

	@Test
	public void cardPicturesAreDecodedNoSmallerThanAsked() {
		// The sampling loop halves only while both sides stay at or above the request, so the
		// asserted 32 is no narrower than the 20 asked.
		Bitmap picture = BitmapLoad.decodeSampledBitmapFromResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.p1, 20, 30);
		assertEquals(32, picture.getWidth());
	}

	/** The first view in the banner strip of a game whose banner split gives one column all. */
	private View banner(String column, int strip) {
		// Clears earlier keys, then sets ADMOB's column to 0 and the named column to 100, so the
		// named column holds the banner share.
		prefs.edit().clear().putInt("ProviderSmall2", 0).putInt(column, 100).commit();
		return ((ViewGroup) game(0).get().findViewById(strip)).getChildAt(0);
	}

	private static ActivityController<Start> launch() {
		return Robolectric.buildActivity(Start.class).setup();
	}

	private static ActivityController<levels> play(Start start) {
		tap(start.findViewById(R.id.play_button));
		return started(start, levels.class);
	}

	/** Launches, presses Play and taps the level's cell in the picker. */
	private static ActivityController<MemoryMain> game(int level) {
		levels picker = play(launch().get()).get();
		tap(((GridView) picker.findViewById(R.id.gridview)).getChildAt(level));
		return started(picker, MemoryMain.class);
	}

	private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> activity) {
		// Takes the activity's next started intent, checks its target, and builds the new activity
		// from that intent so its extras arrive; idle(0) then runs the new activity's posted work.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		idle(0);
		return controller;
	}

	private static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		tap((Activity) view.getContext(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	private static void tapCard(Activity game, int row, int col) {
		// Aims at the centre of a cell, offset down by Y_Start. With CellWidth 100, CellHeight 120
		// and Y_Start 40, cell (1,2) is tapped at 250, 220.
		tap(game, MemoryMain.CellWidth * col + MemoryMain.CellWidth / 2, MemoryMain.Y_Start + MemoryMain.CellHeight * row + MemoryMain.CellHeight / 2);
	}

	private static void tap(Activity activity, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// 150 ms of looper time lets the click and any short delayed work run.
		idle(150);
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits out the one-second pair check. */
	private static void settle() throws InterruptedException {
		// Sleeps in real time, not looper time; the drain afterwards runs whatever was posted in
		// the meantime.
		Thread.sleep(1500);
		idle(0);
	}

	private static int[] twin(int row, int col) {
		for (int r = 0; r < MemoryMain.rows; r++)
			for (int c = 0; c < MemoryMain.cols; c++)
				if ((r != row || c != col) && MemoryMain.cards[r][c] == MemoryMain.cards[row][col])
					return new int[] {r, c};
		return null;
	}

	/** The red of a level cell's picture above its number: light when open, dark when locked. */
	private static int shade(GridView grid, int cell) {
		Bitmap picture = ((BitmapDrawable) ((ImageView) grid.getChildAt(cell)).getDrawable()).getBitmap();
		return Color.red(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 8));
	}

	private static String statusLine(MemoryMain game) {
		StringBuilder text = new StringBuilder();
		// Only drawText is overridden: each string is appended instead of painted, so the result
		// is the view's text in drawing order.
		game.findViewById(R.id.puzzle).draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String line, float x, float y, Paint paint) {
				text.append(line);
			}
		});
		return text.toString();
	}
}
