/*
 * Runs the game's render loop on its own thread. Each pass locks the surface canvas, updates every
 * sprite, clears and redraws them, then sleeps to fill a 28 ms frame. While paused, it blocks on
 * its own monitor after each frame. GameSurfaceView drives it through onSizeChanged, onTap, pause,
 * resumeGame, restart, halt and release. Sprites report back through onGameEvent, which keeps the
 * score, the play flags and the best score, and passes events on to the sprites and external
 * listeners. Sizes and physics values are derived from the screen in setupSprites, so no sprite
 * exists until a positive size arrives.
 */
package com.pelvafen.app.ui.game;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.SurfaceHolder;

import com.pelvafen.app.ui.game.sprites.BaseSprite;
import com.pelvafen.app.ui.game.sprites.GroundSprite;
import com.pelvafen.app.ui.game.sprites.ItemSprite;
import com.pelvafen.app.ui.game.sprites.ObstacleSprite;
import com.pelvafen.app.ui.game.sprites.PlayerSprite;
import com.pelvafen.app.ui.game.sprites.ScoringSprite;
import com.pelvafen.app.ui.game.sprites.ScrollingBackgroundSprite;
import com.pelvafen.app.ui.game.session.GameSession;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.List;

public class GameLoopThread extends Thread implements LocalEventListener, GameEventHandler {
    Context context;
    public static boolean debugEnabled = false;
    /**
     * These statics are shared by every instance and start at these defaults. Each setupSprites
     * call overwrites them from the current screen size, so anything reading them sees the last
     * computed values.
     */
    public static float horizontalSpeed = 5;
    public static float columnGap = 2;
    public static float jumpImpulse = 15;
    public static float gravity = -1f;
    public static float strokeWidth = 3;

    /**
     * Set true when run starts and cleared by halt; the loop checks it once per pass, after any
     * pause wait.
     */
    private boolean running;
    /**
     * Starts true in the constructor, so the loop waits after its first frame until resumeGame
     * wakes it (onSizeChanged calls resumeGame).
     */
    private boolean paused;
    private final SurfaceHolder surfaceHolder; // used to get/release the canvas
    private int screenWidth;
    private int screenHeight;

    /**
     * Start of the current frame; the sleep budget, updateSprites and trackFps all measure from
     * it.
     */
    private long frameStartTime;
    private long previousFrameTime;
    private List<BaseSprite> sprites;

    private ScoreListener scoreListener = null;
    private BestScoreListener bestScoreListener = null;
    private GameExternalEventListener externalEventListener = null;

    private PlayerSprite fishManager;
    private ObstacleSprite planeSprite;

    private BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    private Paint spritePaint = new Paint();
    private List<BaseSprite> pendingSprites = new ArrayList<BaseSprite>();
    private StringBuffer fpsText = new StringBuffer();
    private long lastFpsTime;
    private Paint scorePaint = new Paint(), bestScorePaint = new Paint(), strokePaint = new Paint();
    private Paint fpsPaint = new Paint();
    private Paint clearPaint = new Paint();
    private Typeface typeface;
    /**
     * Counts EVENT_GAME_SCORE_CHANGED events and is reset to 0 by every setupSprites call.
     */
    private int score = 0;
    private long startTime = 0;
    private boolean firstFrame = true;
    private boolean playing = false;
    private boolean gameOver = false;
    private DrawFilter drawFilter;
    private Rect textBounds = new Rect();
    private int retryCount = 0;
    private int bestScore = 0;

    private Path path = new Path();

    private float planeX = 30, planeY = 50, planeAngle = 90;

    private float fpsTextSize = 20;
    private float scoreTextY = 20;
    private float scoreTextX = 20;

    /**
     * Runs before any size is known, so screenWidth and screenHeight are still 0 here and layout
     * values wait for onSizeChanged.
     */
    public GameLoopThread(SurfaceHolder surfaceHolder, Context context) {
        this.surfaceHolder = surfaceHolder;
        this.context = context;

        paused = true;
        spritePaint.setAntiAlias(true);
        spritePaint.setFilterBitmap(true);
        spritePaint.setColor(Color.WHITE);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        bitmapOptions.inDither = true;
        bitmapOptions.inScaled = false;

        // CLEAR mode makes drawPaint wipe every pixel to transparent rather than paint a color.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        initPaints();

        loadAssets();

    }

    /**
     * Each paint is built by copying the previous one. bestScorePaint copies scorePaint, and
     * strokePaint copies bestScorePaint, so strokePaint keeps that typeface, size and right
     * alignment and changes only color, style and width.
     */
    private void initPaints() {
        scorePaint = new Paint();
        scorePaint.setTextSize(20);
        scorePaint.setStrokeWidth(1);
        scorePaint.setColor(Color.RED);
        scorePaint.setStyle(Paint.Style.FILL);
        scorePaint.setTextAlign(Paint.Align.LEFT);

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/rockwell.ttf");

        bestScorePaint = new Paint(scorePaint);
        bestScorePaint.setColor(Color.WHITE);
        bestScorePaint.setTextAlign(Paint.Align.RIGHT);
        bestScorePaint.setTextSize(40);
        bestScorePaint.setTypeface(typeface);
        bestScorePaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(bestScorePaint);
        strokePaint.setColor(0xFF003366);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Called from the constructor while screenWidth is 0, so the stroke width stays 0 until
        // setupSprites recomputes it.
        strokeWidth = screenWidth * 0.00625f;
        strokePaint.setStrokeWidth(strokeWidth);

        fpsPaint = new Paint();
    }

    private void loadAssets() {
        GameSession.initialize();
        GameSession.loadResources(context);
    }

    /**
     * Always resets the score, reloads the best score and rescales the size-dependent values
     * first. The first call then builds the sprite list, and later calls only reset the existing
     * sprites.
     */
    private void setupSprites() {
        score = 0;
        bestScore = getBestScore();

        // Physics scale with the screen. For 1080x1920, horizontalSpeed is 11.88, columnGap is
        // (int)3.0024 = 3, jumpImpulse is 23.04 and gravity is -2.112.
        horizontalSpeed = screenWidth * 0.011f;
        columnGap = (int) (screenWidth * 0.00278f);
        jumpImpulse = screenHeight * 0.012f;
        gravity = screenHeight * -0.0011f;
        bestScorePaint.setTextSize(screenHeight * 0.05f);
        fpsTextSize = screenHeight * 0.01321f;
        // At a height of 1920, fpsTextSize is about 25.4, so the debug text baseline sits about 30
        // px down and starts at the horizontal middle.
        scoreTextY = fpsTextSize + 5;
        scoreTextX = screenWidth / 2;
        scorePaint.setTextSize(fpsTextSize);
        fpsPaint.setTextSize(screenHeight * 0.017f);

        // Measures the two-digit string "99" at the new size into textBounds.
        bestScorePaint.getTextBounds("99", 0, 2, textBounds);

        strokeWidth = screenWidth * 0.00625f;
        strokePaint.setStrokeWidth(strokeWidth);

        // set up the sprites
        ensureSpriteList();
        // Sprites are built only while the list is empty. Restarts and later size changes take the
        // else branch, so new screen dimensions never reach existing sprites or their bitmaps.
        if (sprites.size() == 0) {
            BitmapSprite backgroundSprite = new BitmapSprite(context, R.drawable.game_bg);
            backgroundSprite.resize(screenWidth, screenHeight);

            BaseSprite background = new GroundSprite(backgroundSprite);

            // Also kept in the planeSprite field, not only in the list.
            Sprite planeSprite_ = new Sprite(context, R.drawable.logo_plane);
            planeSprite_.scaleToHeight((int) (screenHeight * 0.08f));
            planeSprite = new ObstacleSprite(planeSprite_);

            BitmapSprite groundSprite = new BitmapSprite(context, R.drawable.ground);
            int groundHeight = (int) (screenHeight * 0.15f);
            groundSprite.scaleToHeight(groundHeight);
            groundSprite.resize(screenWidth, 0);

            BaseSprite ground = new GroundSprite(groundSprite);

            Sprite sprite = new Sprite(context, R.drawable.waves);
            sprite.scaleToHeight((int) (screenHeight * 0.3f));
            // A height of 0 makes resize keep the current height, so only the width is stretched
            // to the screen. Nothing happens if the scaled width already equals screenWidth.
            sprite.resize(screenWidth, 0);

            BaseSprite waves = new ScrollingBackgroundSprite(sprite);

            // The three player frames are added in the order down, up, crash, and PlayerSprite
            // receives them as one list in that order.
            List<Sprite> list = new ArrayList<Sprite>();
            Sprite sprite2 = new Sprite(context, R.drawable.fish_down);
            sprite2.scaleToWidth((int) (screenWidth * 0.21f));

            Sprite sprite3 = new Sprite(context, R.drawable.fish_up);
            sprite3.scaleToWidth((int) (screenWidth * 0.21f));
            Sprite sprite4 = new Sprite(context, R.drawable.fish_crash);
            sprite4.scaleToWidth((int) (screenWidth * 0.21f));

            list.add(sprite2);
            list.add(sprite3);
            list.add(sprite4);

            fishManager = new PlayerSprite(list);
            fishManager.setListener(this);

            // One bitmap wrapper is shared by both scoring sprites; towerReverseSprite is likewise
            // shared by both column sprites.
            final Sprite towerSprite = new Sprite(context, R.drawable.column_top);
            towerSprite.scaleToWidth((int) (screenWidth * 0.147f));

            // scoring sprites for the two columns
            ScoringSprite scoring = new ScoringSprite(towerSprite, fishManager);
            scoring.setListener(this);
            scoring.setColumn(0);
            ScoringSprite scoringBottom = new ScoringSprite(towerSprite, fishManager);
            scoringBottom.setListener(this);
            scoringBottom.setColumn(1);

            final Sprite towerReverseSprite = new Sprite(context, R.drawable.column_bottom);
            towerReverseSprite.scaleToWidth((int) (screenWidth * 0.147f));

            // column sprites, each paired with its scoring sprite
            ItemSprite tower = new ItemSprite(towerReverseSprite, fishManager, scoring);
            tower.setListener(this);
            tower.setColumn(0);

            ItemSprite towerBottom = new ItemSprite(towerReverseSprite, fishManager, scoringBottom);
            towerBottom.setListener(this);
            towerBottom.setColumn(1);

            // order is important
            addSprite(background);
            addSprite(planeSprite);
            addSprite(tower);
            addSprite(towerBottom);
            addSprite(waves);
            addSprite(ground);
            addSprite(fishManager);
            addSprite(scoring);
            addSprite(scoringBottom);
        } else {
            for (BaseSprite sprite : sprites) {
                sprite.reset();
            }
        }
    }

    /**
     * Creates the sprite list if it doesn't exist yet.
     */
    public void ensureSpriteList() {
        if (sprites == null)
            sprites = new ArrayList<BaseSprite>();
    }

    /**
     * Hands over the current screen size, appends the sprite (so it draws above earlier ones) and
     * then resets it.
     */
    public void addSprite(BaseSprite sprite) {
        sprite.setScreenWidth(screenWidth);
        sprite.setScreenHeight(screenHeight);
        sprites.add(sprite);
        sprite.reset();
    }

    @Override
    public void onLocalEvent(GameLocalEventType type) {
        if (sprites != null) {
            for (BaseSprite sprite : sprites) {
                sprite.onLocalEvent(type);
            }
        }
    }

    @Override
    public void onGameEvent(GameLocalEventType type, Object o) {
        switch (type) {
            case EVENT_GAME_SCORE_CHANGED:
                // Each event adds exactly one point, whatever payload it carries.
                score++;
                if (scoreListener != null)
                    scoreListener.onScoreChanged(score);
                break;
            case EVENT_GAME_START:
                playing = true;
                gameOver = false;

                onLocalEvent(GameLocalEventType.EVENT_GAME_START);
                break;
            case EVENT_GAME_STOP:
                playing = false;
                gameOver = true;

                // store a new best score
                if (getBestScore() < score) {
                    this.setBestScore(score);
                    if (bestScoreListener != null) {
                        bestScoreListener.onBestScoreChanged();
                    }
                }

                // Sprites hear the stop only after any new best score has been stored.
                onLocalEvent(GameLocalEventType.EVENT_GAME_STOP);
                break;
        }

        // Every type is forwarded, including those with no case above, on whichever thread called
        // this method.
        if (externalEventListener != null) {
            externalEventListener.OnGameExternalEvent(type);
        }
    }

    /**
     * The loop checks paused only after finishing a frame. A loop already waiting that is woken by
     * this notify renders one more frame and then waits again.
     */
    public void pause() {
        paused = true;
        synchronized (this) {
            this.notify();
        }
        // Each pause starts a new background upload of the stored best score.
        submitBestScore();
    }

    /**
     * The best score lives on the application's current user object, which is read here and
     * written by setBestScore.
     */
    final int getBestScore() {
        return ((App) (context.getApplicationContext())).getCurrentUser().best_score;
    }

    private void setBestScore(int bestScore) {
        ((App) (context.getApplicationContext())).getCurrentUser().best_score = bestScore;
    }

    /**
     * Runs the network call on its own thread. Failures are only logged, and the score sent is
     * whatever the user object holds when that thread runs.
     */
    private void submitBestScore() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String accessToken = APIServicesHelper.getAccessToken(context);
                    APIServicesHelper.updateUserGameScore(context, getBestScore(), accessToken);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }.start();
    }

    public void resumeGame() {
        paused = false;
        synchronized (this) {
            this.notify();
        }
    }

    /**
     * Clearing running alone would not end a loop blocked in wait, so the notify wakes it and the
     * loop exits at its next check.
     */
    public void halt() {
        running = false;

        synchronized (this) {
            this.notify();
        }
    }

    /**
     * Tells the sprites to restart, clears both flags, then lets setupSprites reset the score and
     * every sprite. GameSurfaceView follows this with onTap.
     */
    public void restart() {
        onLocalEvent(GameLocalEventType.EVENT_GAME_RESTART);
        setPlaying(false);
        setGameOver(false);

        setupSprites();
    }

    @Override
    public void run() {
        Canvas canvas;

        running = true;
        while (running) {
            canvas = null;

            try {
                // lockCanvas can return null when the surface is not ready. drawFrame then draws
                // nothing, but sprites still update.
                canvas = surfaceHolder.lockCanvas();

                synchronized (surfaceHolder) {
                    frameStartTime = System.currentTimeMillis();

                    // On the first pass the initial state is drawn before any update, so that
                    // frame is drawn twice.
                    if (firstFrame) {
                        drawFrame(canvas);
                        firstFrame = false;
                    }

                    updateSprites();
                    drawFrame(canvas);

                    // The frame budget is 28 ms. If update and draw took 10 ms, the thread sleeps
                    // 18 ms; at 28 ms or more it goes straight on. This caps the loop near 35
                    // frames per second.
                    int sleepTime = (int) (28 - (System.currentTimeMillis() - frameStartTime));
                    if (sleepTime > 0) {
                        try {
                            Logger.logDebug("Game", "sleep time=" + sleepTime);
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            // interruption is not a problem
                        }
                    }

                    trackFps();
                }
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
            // The wait comes after the canvas is posted, so no canvas stays locked while paused.
            // Because this is an if rather than a loop, any notify lets one more frame run before
            // paused is checked again.
            synchronized (this) {
                if (paused) {
                    try {
                        this.wait();
                    } catch (Exception e) {
                        Log.d(GameLoopThread.class.toString(), "run error", e);
                    }
                }
            }
        }
    }

    /**
     * Called from surfaceChanged. A zero dimension skips sprite setup, but the loop is still woken
     * and resumed.
     */
    public void onSizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;

        if (screenWidth > 0 && screenHeight > 0) {
            setupSprites();
        }

        synchronized (this) {
            this.notify();
        }
        resumeGame();
    }

    /**
     * Calls start on every sprite; nothing happens before the sprite list exists.
     */
    public void onTap() {
        if (sprites != null) {
            for (BaseSprite s : sprites) {
                s.start();
            }
        }
    }

    private void drawFrame(Canvas canvas) {

        if (canvas != null) {
            clearCanvas(canvas);
            drawSprites(canvas);
            drawDebugInfo(canvas);
        }
    }

    private void clearCanvas(Canvas canvas) {
        // clear the canvas
        canvas.drawPaint(clearPaint);
    }

    /**
     * In debug mode, each sprite also gets its bounding box and class name drawn with its own
     * debug paint.
     */
    private void drawSprites(Canvas canvas) {
        if (sprites != null) {
            for (BaseSprite sprite : sprites) {
                sprite.draw(canvas);

                if (debugEnabled) {
                    // draw sprite rectangle
                    canvas.drawRect(sprite.getX(), sprite.getY(), sprite.getX() + sprite.getWidth2(),
                            sprite.getY() + sprite.getHeight2(), sprite.getDebugPaint());

                    // draw sprite text
                    canvas.drawText(sprite.getClass().getSimpleName(), sprite.getX() + 10, sprite.getY() + 20,
                            sprite.getDebugPaint());
                }
            }
        }
    }

    private void updateSprites() {

        if (sprites != null) {
            // Measured from frameStartTime, set at the top of this same frame, so it covers only
            // the work done in this frame so far. Paused sprites are skipped.
            long elapsedTime = System.currentTimeMillis() - frameStartTime;

            for (BaseSprite sprite : sprites) {
                if (!sprite.isPaused()) {
                    sprite.update(elapsedTime);
                }
            }
        }
    }

    private void drawDebugInfo(Canvas canvas) {
        if (debugEnabled) {
            canvas.drawText(fpsText.toString(), scoreTextX, scoreTextY, scorePaint);
        }
    }

    /**
     * FPS is estimated from one frame, and the elapsed time includes the sleep. A 28 ms frame
     * shows 1000/28 = 35, and a 0 ms reading is raised to 1 so the division cannot be by zero.
     */
    private void trackFps() {
        // update the fps text at most once per second
        if (frameStartTime - lastFpsTime >= 1000) {
            fpsText.delete(0, fpsText.length());// clear the StringBuffer
            fpsText.append("FPS: ");
            long elapsedTime = (System.currentTimeMillis() - frameStartTime);
            elapsedTime = elapsedTime == 0 ? 1 : elapsedTime;
            fpsText.append((long) 1000 / elapsedTime);

            lastFpsTime = System.currentTimeMillis();
        }
        previousFrameTime = frameStartTime;
    }

    /**
     * Called after the thread has been joined. It calls tick on each sprite, empties the list so a
     * later setupSprites would rebuild it, and frees GameSession's resources.
     */
    public void release() {

        if (sprites != null) {
            for (BaseSprite sprite : sprites) {
                sprite.tick();
            }

            sprites.clear();
        }

        GameSession.releaseResources();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
    }

    public void setScoreListener(ScoreListener scoreListener) {
        this.scoreListener = scoreListener;
    }

    public void setBestScoreListener(BestScoreListener bestScorechangedListener) {
        this.bestScoreListener = bestScorechangedListener;
    }

    public void setExternalEventListener(GameExternalEventListener externalEventListener) {
        this.externalEventListener = externalEventListener;
    }
}
