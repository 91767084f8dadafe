/*
 * Tests cover the fish game. The first test plays a full round through GameFragment and steers by
 * reading the loop's fields through reflection. The second drives PlayerSprite and ScoringSprite
 * directly, with hand-set physics, to check scoring and crash events. @Config registers the
 * DrawnSurfaceView shadow for the whole class, so SurfaceView drawing in these tests locks a
 * canvas over one 480 by 800 bitmap. Robolectric creates no real surface, so the first test calls
 * surfaceCreated and emitSurfaceChanged itself. The second test sets static GameLoopThread fields,
 * which are shared by all code reading them in the same process.
 */
package com.pelvafen.app.ui.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.pelvafen.app.testing.Flow;
import com.pelvafen.app.ui.fragments.GameFragment;
import com.pelvafen.app.ui.game.sprites.BaseSprite;
import com.pelvafen.app.ui.game.sprites.PlayerSprite;
import com.pelvafen.app.ui.game.sprites.ScoringSprite;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameTest.DrawnSurfaceView.class)
public class GameTest {

    /**
     * This one size is used for the frame bitmap, for the surface size reported to the game, and
     * for the sprites' screen size.
     */
    static final int WIDTH = 480;
    static final int HEIGHT = 800;

    /** A surface that the host gives a canvas to draw into, as a device's does. */
    @Implements(SurfaceView.class)
    public static class DrawnSurfaceView extends ShadowSurfaceView {
        /**
         * Each shadow owns one frame bitmap, and each lockCanvas call wraps it in a new Canvas, so
         * every frame the game draws lands in it.
         */
        final Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        /**
         * The fake holder's lockCanvas is replaced so drawing code gets a real canvas backed by
         * frame.
         */
        final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(frame);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        /**
         * Returns the same holder as getHolder, so the holder the test drives and the one the view
         * draws into are the same object.
         */
        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /**
     * The side menu's game: a tap starts it, taps keep the fish between the columns, a passed
     * column scores, the crash ends the round with the score as the best one, which leaving the
     * game sends to the backend.
     */
    @Test
    public void playsARoundAndKeepsTheBestScore() throws Exception {
        MainScreen main = Flow.loggedIn();
        main.drawer.onMenuSelected("Wahoo's Game");
        GameFragment game = Flow.waitForFragment(main, GameFragment.class);
        View root = game.getView();
        GameSurfaceView view = root.findViewById(R.id.game_view);
        // The holder is the shadow's fake holder, through which surface lifecycle callbacks are
        // fired by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        // The callback list is copied, so callbacks that register or unregister during
        // surfaceCreated do not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        assertEquals(View.VISIBLE, root.findViewById(R.id.tapToStartMessage).getVisibility());

        // This confirms the class-level shadow is in use, since the drawing depends on it.
        assertTrue(Shadow.extract(view) instanceof DrawnSurfaceView);
        // gameThread, fishManager and sprites are private, so they are read by reflection to steer
        // the fish.
        GameLoopThread loop = ReflectionHelpers.getField(view, "gameThread");
        PlayerSprite fish = ReflectionHelpers.getField(loop, "fishManager");
        List<BaseSprite> sprites = ReflectionHelpers.getField(loop, "sprites");
        view.performClick();
        Flow.waitFor(() -> root.findViewById(R.id.tapToStartMessage).getVisibility() == View.GONE);

        // fly towards the middle of the next opening until a column is passed
        long end = System.currentTimeMillis() + 20000;
        while (!"1".equals(text(root, R.id.gameScore))) {
            assertFalse("crashed", fish.isCrashed());
            assertTrue("timed out", System.currentTimeMillis() < end);
            ScoringSprite next = null;
            for (BaseSprite sprite : sprites) {
                // The target is the nearest ScoringSprite whose right edge is still past 40% of
                // the fish's width, so a column the fish has mostly passed is no longer aimed at.
                if (sprite instanceof ScoringSprite && sprite.getX() + sprite.getWidth2() > fish.getX() + fish.getWidth2() * 0.4f
                        && (next == null || sprite.getX() < next.getX())) {
                    next = (ScoringSprite) sprite;
                }
            }
            // The aim point lies HEIGHT * 0.125 below the gap height, which is 100 px for the 800
            // px surface.
            float opening = next.getGapHeight() + HEIGHT * 0.125f;
            float speed = ReflectionHelpers.getField(fish, "verticalSpeed");
            // The test taps only when the point 35% down the fish is below the aim and the fish is
            // not already rising, a verticalSpeed of zero or less, so taps do not pile up.
            if (fish.getY() + fish.getHeight2() * 0.35f > opening && speed <= 0) {
                view.performClick();
            }
            Flow.idle();
            // Flow.idle runs main-thread work, and the short sleep lets the loop thread advance
            // between checks.
            Thread.sleep(5);
        }
        // no more taps: the fish falls and crashes
        Flow.waitFor(() -> root.findViewById(R.id.tapToStartMessage).getVisibility() == View.VISIBLE);
        assertTrue(loop.isGameOver());
        assertEquals("1", text(root, R.id.gameScore));
        assertEquals("1", text(root, R.id.bestScore));

        root.findViewById(R.id.back_btn_left).performClick();
        // Leaving the game through the back button sends the best score, so the test polls the
        // backend's user until it shows 1.
        Flow.waitFor(() -> APIServicesHelper.getCurrentUser(main, APIServicesHelper.getAccessToken(main)).best_score == 1);
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        // The loop thread has already ended by the time the surfaceDestroyed callbacks return.
        assertFalse(loop.isAlive());
    }

    /** A column scores once as it passes the fish; meeting a column, or the ground, crashes the fish once. */
    @Test
    public void columnsScoreOnceAndCrashTheFish() {
        Context context = RuntimeEnvironment.getApplication();
        // These static settings move a column 10 px per update. With gravity 0, a started fish
        // keeps a constant vertical speed.
        GameLoopThread.horizontalSpeed = 10;
        GameLoopThread.jumpImpulse = 50;
        GameLoopThread.gravity = 0;
        Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
        final List<GameLocalEventType> events = new ArrayList<>();
        GameEventHandler recorder = (type, o) -> events.add(type);

        List<Sprite> frames = new ArrayList<>();
        for (int id : new int[] {R.drawable.fish_down, R.drawable.fish_up, R.drawable.fish_crash}) {
            frames.add(new Sprite(context, id));
            // Frames are scaled to 21% of the width: (int) (480 * 0.21) = 100 px.
            frames.get(frames.size() - 1).scaleToWidth((int) (WIDTH * 0.21f));
        }
        PlayerSprite fish = new PlayerSprite(frames);
        Sprite columnTop = new Sprite(context, R.drawable.column_top);
        // (int) (480 * 0.147) = 70 px wide.
        columnTop.scaleToWidth((int) (WIDTH * 0.147f));
        // The column is given the fish, against which it checks passes and collisions.
        ScoringSprite column = new ScoringSprite(columnTop, fish);
        // Each sprite needs the screen size and the event listener, and a reset, before it is
        // updated.
        for (BaseSprite sprite : new BaseSprite[] {fish, column}) {
            sprite.setScreenWidth(WIDTH);
            sprite.setScreenHeight(HEIGHT);
            sprite.setListener(recorder);
            sprite.reset();
        }
        fish.start();
        column.onLocalEvent(GameLocalEventType.EVENT_GAME_START);
        // Only one start event is recorded, although both sprites were started.
        assertEquals(Arrays.asList(GameLocalEventType.EVENT_GAME_START), events);

        // the fish stays below the hanging column: each pass scores once
        fish.draw(canvas);
        // At 10 px per update this is enough steps for the column to cross the screen twice. For
        // example, a getWidth2 of 35 gives 2 * (480 + 70) / 10 = 110 updates. One score event per
        // pass shows the column wraps and scores again.
        for (int i = 0; i < 2 * (WIDTH + 2 * column.getWidth2()) / 10; i++) {
            column.update(0);
        }
        assertEquals(Arrays.asList(GameLocalEventType.EVENT_GAME_START, GameLocalEventType.EVENT_GAME_SCORE_CHANGED,
                GameLocalEventType.EVENT_GAME_SCORE_CHANGED), events);

        // flown up to the top, it meets the column, which ends the round without a score
        events.clear();
        // With gravity 0 the started fish rises at a constant speed until it reaches the top.
        while (fish.getY() > 0) {
            fish.update(0);
        }
        fish.draw(canvas);
        for (int i = 0; i < (WIDTH + 2 * column.getWidth2()) / 10; i++) {
            column.update(0);
            // The fish is redrawn at every step while the column crosses it.
            fish.draw(canvas);
        }
        assertTrue(fish.isCrashed());
        // Meeting the column gives a single stop event and no score event.
        assertEquals(Arrays.asList(GameLocalEventType.EVENT_GAME_STOP), events);

        // falling to the ground crashes it too, once
        events.clear();
        fish.reset();
        // A negative gravity pulls the fish down after it is started again.
        GameLoopThread.gravity = -5;
        fish.start();
        for (int i = 0; i < 100; i++) {
            fish.update(0);
        }
        // Of 100 updates, only one stop event is recorded, so hitting the ground does not repeat
        // the crash on later updates.
        assertEquals(Arrays.asList(GameLocalEventType.EVENT_GAME_START, GameLocalEventType.EVENT_GAME_STOP), events);
    }

    /**
     * Casts the found view to TextView, so an id that is missing or not a text view fails the
     * test.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
