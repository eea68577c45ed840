package pl.valrorel.asteroids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Each job from a launch as the launcher does it; the animation thread runs in real time beside the test. */
@RunWith(RobolectricTestRunner.class)
public class AsteroidsTest {

	List<ActivityController<Asteroids>> gry = new ArrayList<ActivityController<Asteroids>>();
	Asteroids gra;

	@Before
	public void uruchom() {
		// The host's part: Robolectric's MediaPlayer has no decoder and plays once told the media's info.
		ShadowMediaPlayer.setMediaInfoProvider(zrodlo -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		gra = nowaGra().get();
	}

	ActivityController<Asteroids> nowaGra() {
		ActivityController<Asteroids> nowa = Robolectric.buildActivity(Asteroids.class).setup();
		gry.add(nowa);
		return nowa;
	}

	@After
	public void odstaw() {
		// The animation thread runs until its activity is destroyed, so no game outlives its test.
		for (ActivityController<Asteroids> stara : gry) {
			if (!stara.get().isDestroyed()) {
				stara.pause().stop().destroy();
			}
		}
	}

	@Test
	public void startShowsSplashWithLoopingMusicThenGameScreen() throws Exception {
		String splash = ekran().getDescription();
		assertTrue(splash, splash.contains("drawable/gstudio") && !splash.contains("drawable/tlo2"));
		assertTrue(gra.player.isPlaying());
		assertTrue(gra.player.isLooping());

		czekaj(() -> ekran().getDescription().contains("drawable/tlo2"));
		ShadowCanvas ekran = ekran();
		String opis = ekran.getDescription();
		assertTrue(opis, opis.contains("drawable/ruch at (0,") && opis.contains("drawable/statek1 at (160,360)"));
		assertFalse(opis.contains("drawable/gstudio"));
		assertEquals("Score : 0", ekran.getDrawnTextEvent(0).text);
	}

	@Test
	public void meteorsFallAndScoreWhenPastTheBottom() throws Exception {
		czekaj(() -> !gra.listaMetoerow.isEmpty());
		final meteor pierwszy;
		synchronized (gra) {
			pierwszy = gra.listaMetoerow.get(0);
		}
		czekaj(() -> pierwszy.pozycjaY > -60);
		synchronized (gra) {
			// It falls and is drawn while it is the only, and so the newest, meteor.
			assertEquals(1, gra.listaMetoerow.size());
			assertTrue(ekran().getDescription().contains(
					"drawable/meteor2 at (" + (int) pierwszy.pozycjaX + "," + (int) pierwszy.pozycjaY + ")"));
		}
		czekaj(() -> gra.ruchY1 < 0 && gra.ruchY2 == gra.ruchY1 + 480);

		meteor dolny = new meteor();
		synchronized (gra) {
			dolny.pozycjaY = 478;
			gra.listaMetoerow.add(0, dolny);
		}
		czekaj(() -> gra.wynik == 1 && !gra.listaMetoerow.contains(dolny));
		assertTrue(gra.listaMetoerow.contains(pierwszy));
		// After 96 ticks a coin flip adds the next meteor, or is tried again 6 ticks later.
		czekaj(() -> gra.listaMetoerow.size() >= 2);
	}

	@Test
	public void meteorInTheShipBoxExplodesItAndFreezesTheGame() throws Exception {
		czekaj(() -> !gra.listaMetoerow.isEmpty());
		meteor m = new meteor();
		synchronized (gra) {
			// The newest and only meteor; the spawn count starts again, so none joins it meanwhile.
			gra.listaMetoerow.clear();
			gra.licznik = 0;
			m.pozycjaX = gra.statekX + 51;
			m.pozycjaY = gra.statekY;
			gra.listaMetoerow.add(m);
		}
		czekaj(() -> m.pozycjaY >= gra.statekY + 5);
		assertFalse(gra.czyKolizja);

		synchronized (gra) {
			m.pozycjaX = gra.statekX + 50;
		}
		czekaj(() -> gra.czyKolizja);
		assertEquals(1, gra.listaMetoerow.size());
		String opis = ekran().getDescription();
		assertTrue(opis, opis.contains("drawable/wybuch at (160,360)") && !opis.contains("drawable/statek1"));
		float y = m.pozycjaY;
		int ruchY1 = gra.ruchY1;
		Thread.sleep(200);
		assertEquals(y, m.pozycjaY, 0);
		assertEquals(ruchY1, gra.ruchY1);
	}

	@Test
	public void backAfterCollisionRestoresStartValuesAndRunsAgain() throws Exception {
		klawisz(KeyEvent.KEYCODE_DPAD_LEFT);
		czekaj(() -> !gra.listaMetoerow.isEmpty());
		synchronized (gra) {
			meteor m = new meteor();
			m.pozycjaX = gra.statekX;
			m.pozycjaY = gra.statekY;
			gra.listaMetoerow.add(m);
		}
		czekaj(() -> !biegnie());

		synchronized (gra) {
			klawisz(KeyEvent.KEYCODE_BACK);
			assertTrue(gra.listaMetoerow.isEmpty());
			assertEquals(160, gra.statekX, 0);
			assertEquals(360, gra.statekY, 0);
			assertArrayEquals(new int[] {10, 100, 0, -480, 0, 0},
					new int[] {gra.y1, gra.y2, gra.ruchY1, gra.ruchY2, gra.wynik, gra.licznik});
			assertFalse(gra.czyKolizja || gra.mogePoruszyc);
			assertTrue(biegnie());
		}
		czekaj(() -> gra.ruchY1 > 0 && !gra.listaMetoerow.isEmpty());
		assertFalse(gra.czyKolizja);

		// Back waits while a physics tick holds the game, so it never clears the list under its loop.
		Thread wstecz = new Thread(() -> gra.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		synchronized (gra) {
			wstecz.start();
			wstecz.join(200);
			assertFalse(gra.listaMetoerow.isEmpty());
		}
		wstecz.join();
	}

	@Test
	public void touchUnderTheShipThenDragMovesIt() {
		dotyk(MotionEvent.ACTION_DOWN, 100, 300);
		dotyk(MotionEvent.ACTION_MOVE, 50, 200);
		dotyk(MotionEvent.ACTION_UP, 50, 200);
		assertEquals(160, gra.statekX, 0);
		assertEquals(360, gra.statekY, 0);

		dotyk(MotionEvent.ACTION_DOWN, 192, 450);
		dotyk(MotionEvent.ACTION_MOVE, 100, 300);
		assertEquals(68, gra.statekX, 0);
		assertEquals(236, gra.statekY, 0);
		dotyk(MotionEvent.ACTION_UP, 100, 300);
		dotyk(MotionEvent.ACTION_MOVE, 200, 400);
		assertEquals(68, gra.statekX, 0);
	}

	@Test
	public void dpadSteps3PxUpToTheLimits() {
		klawisz(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(157, gra.statekX, 0);
		// The limit is checked before the step, so the last step may end just past it.
		przytrzymaj(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(256, gra.statekX, 0);
		przytrzymaj(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(63, gra.statekY, 0);
		przytrzymaj(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(420, gra.statekY, 0);
		przytrzymaj(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(-2, gra.statekX, 0);
	}

	@Test
	public void volumeKeysStepByATenthAndStopNearTheEnds() {
		ShadowMediaPlayer odtwarzacz = shadowOf(gra.player);
		klawisz(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0.6f, odtwarzacz.getLeftVolume(), 1e-5);
		przytrzymaj(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0.9f, odtwarzacz.getRightVolume(), 1e-5);
		przytrzymaj(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(0f, odtwarzacz.getLeftVolume(), 1e-5);
	}

	@Test
	public void homeAndStoppingStopTheMusic() throws Exception {
		klawisz(KeyEvent.KEYCODE_HOME);
		assertFalse(gra.player.isPlaying());

		ActivityController<Asteroids> druga = nowaGra();
		assertTrue(druga.get().player.isPlaying());
		druga.pause().stop();
		assertFalse(druga.get().player.isPlaying());

		// Once destroyed, the game's thread ends and moves nothing more.
		gra = druga.get();
		czekaj(() -> gra.ruchY1 != 0);
		druga.destroy();
		Thread.sleep(50);
		int ruchY1 = gra.ruchY1;
		Thread.sleep(200);
		assertEquals(ruchY1, gra.ruchY1);
	}

	/** What the game's view draws, as Robolectric's canvas describes it. */
	ShadowCanvas ekran() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		((ViewGroup) gra.findViewById(android.R.id.content)).getChildAt(0).draw(canvas);
		return shadowOf(canvas);
	}

	boolean biegnie() throws Exception {
		Field running = Asteroids.class.getDeclaredField("running");
		running.setAccessible(true);
		return running.getBoolean(gra);
	}

	void klawisz(int kod) {
		gra.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, kod));
	}

	void przytrzymaj(int kod) {
		for (int i = 0; i < 200; i++) {
			klawisz(kod);
		}
	}

	void dotyk(int akcja, float x, float y) {
		long teraz = SystemClock.uptimeMillis();
		gra.dispatchTouchEvent(MotionEvent.obtain(teraz, teraz, akcja, x, y, 0));
	}

	/** Polls, under the game's lock, until the animation thread has brought the condition about. */
	void czekaj(Callable<Boolean> warunek) throws Exception {
		for (long koniec = System.currentTimeMillis() + 30000; System.currentTimeMillis() < koniec; Thread.sleep(10)) {
			synchronized (gra) {
				if (warunek.call()) {
					return;
				}
			}
		}
		fail("timed out");
	}
}
