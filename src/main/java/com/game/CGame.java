/*
 * Runs the game as one canvas: a Handler on the Android main looper calls run every 80 ms, which
 * ticks the current screen and repaints it, while GameThread work advances loadProgress in steps
 * of 20 and the tick and paint wait until it reaches 100. The screens share static state: the play
 * tick walks the actors array, then the player, bullets, timers, camera, doors, waves and the
 * round end, and roundEnd sends play to the result screen. A level needs loadGame (the player and
 * units) first, then prepareLevel, loadLevel and initLevel in that order. The menu, shop, items,
 * replenish and gate screens share one set of tap-or-key buttons, and saveGame and loadGame write
 * and read one record store in the same field order.
 */
package com.game;

import android.os.Handler;
import android.os.Looper;

import com.cl.gun2.GUNMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas and core: loading, levels, the 80 ms tick that runs the actors, every screen,
 * input, sound and the saved game.
 */
public class CGame extends Canvas implements Runnable {
    // Screens (gameState): 1 loading (then level loading while loadProgress < 100), 0 menu,
    // 2 play, 3 replenish, 4 shop, 5 result, 6 items, 7 the activation gate.
    public static int gameState = 1;
    /**
     * Below 100 the tick skips all screen logic and paint draws only the loading bar;
     * updateLoading adds 20 per step and startLevel sets it back to 0.
     */
    public static int loadProgress;
    public static int loadTimer;
    /**
     * The level being played or loading; playLevel and startLevel set it, and setGameState(2) and
     * resultTick reuse it to start a level.
     */
    public static int levelIndex;
    public static int levelStage;
    public static int stageIndex;
    public static int chapterIndex;
    public static int gameMode;
    /**
     * Counts every tick, even during loading; its low bit decides which actors skip a tick during
     * slow motion.
     */
    public static int frameCounter;
    /**
     * While true the tick skips playTick entirely; roundEnd sets it when it offers a revival.
     */
    public static boolean paused;
    /**
     * True only while initLevel creates the level's actors.
     */
    public static boolean statsPaused;
    /**
     * When false, syncMusic wants track -1 and so stops the music.
     */
    public static boolean soundOn = true;
    public static boolean altMode;

    /**
     * The one Player, created by loadGame and kept across levels; it is never stored in actors, so
     * playTick updates it and drawPlay draws it on its own, after the actors.
     */
    public static Player player;
    public static Player[] playerUnits = new Player[1];
    /**
     * 64 slots indexed by each level actor's props[1]; a null entry is an empty slot, and
     * prepareLevel clears them all.
     */
    public static Actor[] actors = new Actor[64];
    public static Sprite[] sprites;
    public static Effect[] defaultFrames;
    public static Animation hitEffect;
    public static Animation reloadEffect;

    // Class tables, indexed by class id (props[0]). Class ids: 0 player, 1 drop, 2 soldier,
    // 3 civilian, 4 supply runner, 5 area trigger, 6 camera zone, 7 door (event), 8 door (touch),
    // 9 dialog, 10 scripted mover, 11 cover, 12 timed value, 44 grenade and spark, 45 rocket,
    // 46 pickup, 47 runner.
    public static final byte[] typeFlags = new byte[48];
    /**
     * The default props[6] for a level actor whose own props[6] is negative; -1 means no resource,
     * and drawPlay skips actors whose props[6] is negative.
     */
    public static final short[] classResourceIds = new short[48];
    public static final short[] typeValues = new short[48];
    public static final byte[] actorKinds = new byte[48];
    /**
     * getTextColor reads index 0 for style 0 and indices 3 to 7 for the others.
     */
    public static final int[] colorTable = { 0x000000, 0xffffff, 0x404040, 0x808080, 0xd02020, 0x20a020, 0xf0d020, 0x2040c0 };
    /** Byte width of each argument of the dialog script opcodes 10, 16 and 26. */
    public static final byte[][] scriptArgSizes = new byte[27][];

    // Play state.
    public static int fireMode;
    /**
     * Counted down by one per tick in timers, never below zero.
     */
    public static int fireDelay;
    /**
     * When a positive count reaches zero in timers, the gun's charge is refilled in that same
     * tick.
     */
    public static int reloadTimer;
    public static int comboTimer;
    public static int comboCount;
    /**
     * While positive, playTick skips actors whose class has typeFlags bit 2 on every odd frame, so
     * soldiers move at half speed.
     */
    public static int slowTimer;
    /**
     * Counts the ticks the white flash has shown; the flash ends once it passes 4.
     */
    public static int flashTimer;
    public static boolean screenFlash;
    public static boolean playerHit;
    public static long frameDelay;
    /**
     * Compared with goal in roundEnd each tick; reaching the goal wins the round.
     */
    public static int killCount;
    public static int totalKills;
    /**
     * Soldiers woken this round; waves stops waking soldiers once it reaches wave, and only
     * prepareLevel sets it back to 0.
     */
    public static int enemyCounter;
    public static int escapedCount;
    /**
     * True once a supply runner has been woken, so that waves wakes no other until prepareLevel or
     * initLevel clears it.
     */
    public static boolean dropperActive;
    /**
     * While true, drawPlay draws the drawOnly list in place of every actor sorted by depth.
     */
    public static boolean onlyDrawSomebody;
    private static Actor[] drawOnly;
    /**
     * Ticks of shaking left (millis / 80), and the pixel reach of the random camera offset applied
     * in drawPlay.
     */
    private static int shakeTimer;
    private static int shakeStrength;
    private static int replenishKind;
    /** The player's input for this tick, read by Player.update: the action and the facing to walk. */
    static short playerAction = -1;
    /**
     * The walk direction 0 to 3 when playerAction is 1, otherwise -1.
     */
    static short playerSlot = -1;

    // Level data.
    private static int goal;
    /**
     * The kills needed to win the round; a win pays goal * 50 money.
     */
    private static int music;
    /**
     * The music track syncMusic plays during play.
     */
    private static int wave;
    /**
     * One props row per actor; initLevel clones each row, so the rows stay as read and a level can
     * start again from them.
     */
    private static short[][] levelActors;
    /**
     * False from startLevel until initLevel finishes; setGameState(2) starts the level again while
     * it is false.
     */
    private static boolean levelLoaded;
    /**
     * Set once the goal is reached, so the win is paid once and waves stops waking enemies.
     */
    private static boolean won;
    /**
     * Makes a death first offer a revival and lose only the second time; reset whenever the player
     * is not dead.
     */
    private static boolean revivalOffered;
    /**
     * levelReached is capped at LEVEL_COUNT - 1, and resultTick plays no level past it.
     */
    public static final int LEVEL_COUNT = 2;
    /**
     * The highest level opened; the menu's Start plays it, and it is saved with the game.
     */
    public static int levelReached;

    // Level objects and scripts.
    public static byte[] eventFlags = new byte[32];
    public static short[] gameVars = new short[32];
    /**
     * -1 not started, 0 while the camera pans to the actor, 1 done; prepareLevel resets every
     * entry to -1, so an event runs once per level.
     */
    public static short[] eventStates = new short[32];
    /**
     * Indexed [set][track] as raw bytes, as loadLevel reads them from the level file.
     */
    public static byte[][][] pathData;
    public static int pathSet;
    /**
     * Advanced once every third tick by timers, so one step per 240 ms.
     */
    public static int pathFrame;
    public static int pathTick;
    /**
     * doors moves the player only while a door is current and doorStep is -1, then sets doorStep
     * to 0 so the move happens once.
     */
    public static Doorway currentDoor;
    /**
     * The actor id the current door leads to, looked up with getActor.
     */
    public static int doorTarget = -1;
    public static int doorStep;
    public static int doorActorId;
    /**
     * Indexed by dialog number; dialogSigns holds the markup row at the same index.
     */
    private static String[] dialogTexts;
    private static short[][] dialogSigns;

    /**
     * Both point to the single CGame the constructor built, so actors reach onEscape and handle
     * through them.
     */
    public static CGame escapeHandler;
    public static CGame eventHandler;

    // The shop's selection: the Unit type shown and the row chosen in each type.
    public int selectedGroup;
    /**
     * One selected row per Unit group; the shop tabs only choose groups 0, 2 and 3.
     */
    public int[] selectedIndexes = new int[4];

    /**
     * Posting to the main looper makes every tick and repaint run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared by release, so a run call that was already posted returns without ticking or posting
     * again.
     */
    private boolean running = true;
    /**
     * The track now playing, or -1 for none.
     */
    private int musicPlaying = -1;
    /**
     * The last pointer position in screen pixels; pointerDragged keeps it current while the finger
     * is down.
     */
    private int tapX, tapY;
    /**
     * tapDown holds while the pointer is down; tapped is true from a press until the end of the
     * next tick, so each tap counts once.
     */
    private boolean tapDown, tapped;
    /**
     * The button chosen with the keys; it is shared by every screen's buttons.
     */
    private int menuCursor;
    /**
     * Parallel to buttonLabels; each screen rebuilds both when their count or first label differs
     * from its own.
     */
    private ClickableSprite[] buttons = new ClickableSprite[0];
    private String[] buttonLabels = new String[0];

    static {
        // Hittable (1), creature with head box (2), cover (4), hit by its body box (8), the
        // player's own shot (32).
        typeFlags[0] = 32;
        // 3 is hittable plus the head box, so soldiers can take head shots; civilians and the
        // supply runner below use 9, hittable by the body box.
        typeFlags[2] = 3;
        typeFlags[3] = 9;
        typeFlags[4] = 9;
        // 5 makes cover hittable and marks it as cover.
        typeFlags[11] = 5;
        typeFlags[46] = 9;
        typeFlags[47] = 9;
        // Every class starts with no resource; only classes 0 to 4, 9 to 11 and 44 to 47 get one
        // below, so classes 5 to 8 and 12 stay at -1.
        for (int i = 0; i < classResourceIds.length; i++) {
            classResourceIds[i] = -1;
        }
        short[] ids = { 0, 1, 2, 3, 4, -1, -1, -1, -1, 5, 6, 7, -1 };
        System.arraycopy(ids, 0, classResourceIds, 0, ids.length);
        classResourceIds[44] = 8;
        classResourceIds[45] = 9;
        classResourceIds[46] = 10;
        classResourceIds[47] = 11;
        // Kind 98 marks the area trigger, the target of a scripted mover's condition 1.
        actorKinds[5] = 98;
        // Opcode 10 takes four one-byte arguments and one two-byte argument, seven bytes in all;
        // opcode 26 takes a single two-byte argument.
        scriptArgSizes[10] = new byte[] { 1, 1, 1, 1, 2 };
        scriptArgSizes[16] = new byte[] { 1, 1, 2 };
        scriptArgSizes[26] = new byte[] { 2 };
    }

    public CGame() {
        // The handlers are set before GameThread starts and before the first tick is posted, so no
        // callback finds them null.
        escapeHandler = this;
        eventHandler = this;
        gameState = 1;
        loadProgress = 0;
        new GameThread().start();
        handler.post(this);
    }

    /**
     * Reads a resource from /bin/; returns null when the resource is absent, and the callers here
     * read from the stream at once.
     */
    public static DataInputStream openDataStream(String name) {
        InputStream is = CGame.class.getResourceAsStream("/bin/" + name);
        return is == null ? null : new DataInputStream(is);
    }

    /**
     * Joins two bytes big-endian; masking each with 0xff keeps a negative low byte from spreading
     * its sign, so high 0x01 and low (byte) 0xFF give 0x01FF, 511.
     */
    public static short toShort(byte high, byte low) {
        return (short) ((high & 0xff) << 8 | (low & 0xff));
    }

    // ---------------------------------------------------------------- loading

    /** One loading step per call, from the loader thread; loadProgress goes 0 to 100. */
    public static void updateLoading() {
        // Each call runs one step and adds 20, so five calls load everything; step 80 must follow
        // step 0, since loadGame uses the Unit tables that Unit.init builds. An IOException ends
        // loading at 100 and leaves gameState as it was.
        try {
            switch (loadProgress) {
            case 0:
                Unit.init();
                Skill.init();
                FlyerData.load();
                break;
            case 20:
                SoundManager.initSounds();
                break;
            case 40:
                DataInputStream d = openDataStream("frames.bin");
                defaultFrames = Effect.readAll(d);
                d.close();
                // Sprites read afterwards are given these shared frames first.
                Sprite.setFrames(defaultFrames);
                sprites = new Sprite[12];
                for (int i = 0; i < sprites.length; i++) {
                    d = openDataStream("sprite_" + i + ".bin");
                    sprites[i] = Sprite.load(d);
                    d.close();
                }
                break;
            case 60:
                // frameBounds gets one [partCount][2] row per UI animation, so TileMap.frameBounds
                // must already have at least as many rows as the file has animations.
                loadForms();
                Player.initFrameTable();
                Bullet.loadImages();
                hitEffect = new Animation(GameUtil.loadImageStrip("hit", 3));
                reloadEffect = new Animation(GameUtil.loadImageStrip("reload", 3));
                reloadEffect.setDelay(2);
                break;
            case 80:
                loadDialogs();
                loadGame();
                break;
            }
            loadProgress += 20;
            if (loadProgress >= 100) {
                gameState = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            loadProgress = 100;
        }
    }

    /** The UI forms (TileMap.tileData) and the UI art (TileMap.animations and effects). */
    private static void loadForms() throws IOException {
        // Three nested counts, each a short read ahead of its entries: forms, cells of a form,
        // shorts of a cell.
        DataInputStream d = openDataStream("uiform.bin");
        TileMap.tileData = new short[d.readShort()][][];
        for (int r = 0; r < TileMap.tileData.length; r++) {
            TileMap.tileData[r] = new short[d.readShort()][];
            for (int c = 0; c < TileMap.tileData[r].length; c++) {
                TileMap.tileData[r][c] = new short[d.readShort()];
                for (int k = 0; k < TileMap.tileData[r][c].length; k++) {
                    TileMap.tileData[r][c][k] = d.readShort();
                }
            }
        }
        d.close();
        d = openDataStream("uires_1.bin");
        // The file lists the animation count first, then every effect, then that many sprites, so
        // the reads must keep this order.
        TileMap.animations = new Sprite[d.readShort()];
        TileMap.effects = Effect.readAll(d);
        for (int i = 0; i < TileMap.animations.length; i++) {
            TileMap.animations[i] = Sprite.load(d);
            TileMap.frameBounds[i] = new short[TileMap.animations[i].partCount][2];
        }
        d.close();
    }

    /** Dialog texts and their markup triples (position, type, argument). */
    private static void loadDialogs() throws IOException {
        // The text count comes first, then per text its UTF string and its row of shorts.
        DataInputStream d = openDataStream("dialog.bin");
        dialogTexts = new String[d.readShort()];
        dialogSigns = new short[dialogTexts.length][];
        for (int i = 0; i < dialogTexts.length; i++) {
            dialogTexts[i] = d.readUTF();
            dialogSigns[i] = GameUtil.readShorts(d);
        }
        d.close();
    }

    // ---------------------------------------------------------------- levels

    /** Resets the round's counters and the parts that live across levels. */
    public static void prepareLevel(int level, int stage) {
        stageIndex = stage;
        chapterIndex = level;
        // The round's kill, escape, wave and combo counters all start at zero.
        killCount = escapedCount = enemyCounter = comboCount = comboTimer = 0;
        fireMode = fireDelay = reloadTimer = slowTimer = shakeTimer = flashTimer = 0;
        screenFlash = playerHit = dropperActive = won = revivalOffered = paused = false;
        pathFrame = pathTick = 0;
        currentDoor = null;
        doorTarget = -1;
        // Only the actor array is cleared; the player lives outside it and so keeps its money,
        // units and state.
        for (int i = 0; i < actors.length; i++) {
            actors[i] = null;
        }
        for (int i = 0; i < eventFlags.length; i++) {
            eventFlags[i] = 0;
            // -1 means an event has not started; handle tests for it.
            eventStates[i] = -1;
        }
        Bullet.clearAll();
        ActorSlot.resetAll();
        Trigger.clearCurrent();
        Input.reset();
    }

    /** Reads level_n.bin: the map into Engine, the goal, music and wave size, the actors and paths. */
    public static void loadLevel(int level) {
        // The file holds in order: the map for Engine, goal, music, wave, the actor rows, the path
        // sets and the ActorSlot entries. An IOException is printed and leaves whatever had been
        // read so far.
        try {
            DataInputStream d = openDataStream("level_" + level + ".bin");
            Engine.load(d);
            goal = d.readShort();
            music = d.readShort();
            wave = d.readShort();
            levelActors = new short[d.readShort()][];
            for (int i = 0; i < levelActors.length; i++) {
                levelActors[i] = new short[d.readShort()];
                for (int k = 0; k < levelActors[i].length; k++) {
                    levelActors[i][k] = d.readShort();
                }
            }
            pathData = new byte[d.readShort()][][];
            for (int s = 0; s < pathData.length; s++) {
                pathData[s] = new byte[d.readShort()][];
                for (int t = 0; t < pathData[s].length; t++) {
                    pathData[s][t] = new byte[d.readShort()];
                    d.readFully(pathData[s][t]);
                }
            }
            // ActorSlot entries: sprite, animation, x, y, flags; each shows as an effect when the level starts.
            int slots = d.readShort();
            // Each entry fills the state of ActorSlot.slots[i] and records i at state[0]; the
            // file's count must not exceed the slots array.
            for (int i = 0; i < slots; i++) {
                int[] state = ActorSlot.slots[i].state;
                state[0] = i;
                state[3] = d.readShort();
                state[4] = d.readShort();
                state[6] = d.readShort();
                state[7] = d.readShort();
                state[2] = d.readShort();
            }
            d.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Creates every actor of the level by its class id, then the player, camera and waves. */
    public static void initLevel(int level) {
        // Reads the rows loadLevel stored, so it needs loadLevel and the player from loadGame
        // first.
        statsPaused = true;
        for (int i = 0; i < levelActors.length; i++) {
            short[] props = (short[]) levelActors[i].clone();
            // A row without its own resource takes its class default: a soldier row with props[6]
            // of -1 gets classResourceIds[2], 2.
            if (props[6] < 0) {
                props[6] = classResourceIds[props[0]];
            }
            if (props[0] == 0) {
                // One player lives through the whole game: a level gives it its place, depth and full health.
                player.props[2] = props[2];
                // The player takes the level row's props[2], depth props[4] and place, and
                // values[5] is copied into values[4], which drawItems shows as health out of max.
                player.props[4] = props[4];
                player.setPosition(props[8], props[9]);
                player.values[4] = player.values[5];
                player.setState((short) 0);
                player.selectWeapon(0);
                continue;
            }
            // Stored at the slot the row names in props[1], replacing whatever was there.
            Actor actor = createActor(props[0]);
            actors[props[1]] = actor;
            actor.init(props);
            // A path index of 0 or more makes playTick call followPath for the actor each tick.
            actor.pathIndex = props[14];
            // Enemies begin waiting for their wave.
            if (actor instanceof Creature || actor instanceof Enemy2 || actor instanceof ItemDropper) {
                // waves later wakes the enemies whose props[3] is 2.
                actor.recycle();
            }
        }
        statsPaused = false;
        dropperActive = false;
        // The viewport is the fixed 480 by 320 screen that paint draws.
        Camera.setViewport((short) 0, (short) 0, (short) 480, (short) 320);
        Camera.setDefaultRect(0, 0, Engine.mapWidth(), Engine.mapHeight());
        Camera.setZone(null, false);
        Camera.focusOn(player, true);
        Engine.refreshActorList();
        // levelLoaded is set last, so setGameState sees a level as loaded only once every actor,
        // the camera and the effects are ready.
        ActorSlot.spawnEffects();
        levelLoaded = true;
    }

    static Actor createActor(int classId) {
        // Class ids with no case (0, 11, 44 to 47) become an IdleEntity; cover, class 11, still
        // stays hittable cover through its typeFlags of 5.
        switch (classId) {
        case 1:
            return new Enemy();
        case 2:
            return new Creature();
        case 3:
            return new Enemy2();
        case 4:
            return new ItemDropper();
        case 5:
            return new Trigger();
        case 6:
            return new Camera();
        case 7:
            return new Doorway(0);
        case 8:
            return new Doorway(1);
        case 9:
            return new DialogBubble();
        case 10:
            return new Flyer();
        case 12:
            return new TimedEffect();
        default:
            return new IdleEntity();
        }
    }

    /** Plays a level; past the trial part (level 0) only once the full game is bought. */
    static void playLevel(int level) {
        // Level 0 always plays; any higher level first needs andSms.isBought[0], otherwise it
        // shows the gate screen and calls inOrder(0). levelIndex is set either way, so
        // setGameState(2) later starts this same level.
        levelIndex = level;
        levelLoaded = false;
        if (level > 0 && !GUNMIDlet.midlet.andSms.isBought[0]) {
            gameState = 7;
            GUNMIDlet.midlet.andSms.inOrder(0);
        } else {
            startLevel(level);
        }
    }

    /** Starts loading a level on the loader thread; the tick shows the loading screen meanwhile. */
    static void startLevel(int level) {
        // With gameState 2 and loadProgress 0, tick returns early and paint shows the loading bar
        // until loading reaches 100.
        levelIndex = level;
        levelLoaded = false;
        gameState = 2;
        loadProgress = 0;
        new GameThread().start();
    }

    public static Actor getActor(int id) {
        // Ids outside 0 to 63, such as a -1 door target, give null rather than an exception.
        return id < 0 || id >= actors.length ? null : actors[id];
    }

    public static int findFreeActorSlot() {
        // Searches from the top down, so it returns the highest free index, or -1 when all 64 are
        // taken.
        for (int i = actors.length - 1; i >= 0; i--) {
            if (actors[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** The door that door `id` leads to (its props[16]), or -1. */
    public static int findDoorTarget(int id) {
        // A missing door gives -1, which getActor in turn maps to null.
        Actor door = getActor(id);
        return door == null ? -1 : door.props[16];
    }

    // ---------------------------------------------------------------- the tick

    public void run() {
        // The next run is posted only after this tick and repaint, so the time the tick takes adds
        // to the 80 ms period.
        if (!running) {
            return;
        }
        tick();
        repaint();
        handler.postDelayed(this, 80);
    }

    /**
     * Input and music are updated even while loading; the early return also skips clearing tapped,
     * so a tap made during loading still counts in the first tick after it.
     */
    void tick() {
        frameCounter++;
        Input.update();
        syncMusic();
        if (loadProgress < 100) {
            return;
        }
        switch (gameState) {
        case 0:
            menuTick();
            break;
        case 2:
            if (!paused) {
                playTick();
            }
            break;
        case 3:
            replenishTick();
            break;
        case 4:
            shopTick();
            break;
        case 5:
            resultTick();
            break;
        case 6:
            itemsTick();
            break;
        case 7:
            gateTick();
            break;
        }
        tapped = false;
    }

    private void syncMusic() {
        // Menu plays track 0 and play the level's music; any other screen keeps the current track,
        // and sound off or loading wants -1. Going from the menu to play changes 0 to the level's
        // track, so the old music stops first.
        int want = !soundOn || loadProgress < 100 ? -1 : gameState == 0 ? 0 : gameState == 2 ? music : musicPlaying;
        if (want != musicPlaying) {
            if (musicPlaying >= 0) {
                SoundManager.stopMusic();
            }
            if (want >= 0) {
                SoundManager.playMusic(want, -1);
            }
            musicPlaying = want;
        }
    }

    private void playTick() {
        playerInput();
        // Creatures (typeFlags bit 2) are skipped on odd frames while slow motion lasts.
        boolean slow = slowTimer > 0 && (frameCounter & 1) == 1;
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            if (a == null || slow && (typeFlags[a.props[0]] & 2) != 0) {
                continue;
            }
            a.applyFrame();
            a.update();
            // An actor's update can remove or replace it; the event, path and script steps run
            // only for an actor still in its slot.
            if (actors[i] == a) {
                a.tryStartEvent();
                if (a.pathIndex >= 0) {
                    a.followPath();
                }
                if (a instanceof ScriptedActor && a.props[3] != 9) {
                    ((ScriptedActor) a).checkStart();
                }
            }
        }
        // The player updates after the actors and before the bullets, so shots fired this tick
        // move in the same tick.
        player.applyFrame();
        player.update();
        Bullet.updateAll();
        Engine.refreshActorList();
        // Timers run before the camera so the shake and flash counts are current, and roundEnd
        // runs last so it sees this tick's kills and deaths.
        timers();
        Camera.updateCamera(false);
        doors();
        waves();
        roundEnd();
    }

    /** Taps aim and fire, the fire key fires, the arrow keys walk the crosshair. */
    private void playerInput() {
        // The player's position is the crosshair: a held tap moves it to the tapped world point,
        // the camera offset added to the screen point.
        short action = -1;
        short slot = -1;
        // A tap on the two HUD buttons uses that button and clears tapDown, so it neither aims nor
        // fires.
        if (tapped && hud(tapX, tapY)) {
            tapDown = false;
        }
        if (tapDown) {
            player.clampPosition(tapX + Camera.getCamX(), tapY + Camera.getCamY());
        }
        boolean fire = tapDown || Input.isHeld(16512);
        if (!fire) {
            // Letting go of both tap and fire key sets fireMode back to 0.
            fireMode = 0;
        }
        if (Input.isPressed(1024)) {
            nextWeapon();
        }
        if (Input.isPressed(2048)) {
            throwGrenade();
        }
        // A shot needs an idle player and a tryFire that succeeds; action 5 is used while skill 0
        // is active, 3 otherwise, and the bullet starts at the crosshair's screen position.
        // Walking is tried only when no shot was fired.
        if (fire && player.isIdleState() && player.tryFire()) {
            action = (short) (Skill.isActive(0) ? 5 : 3);
            Bullet.spawn((short) (player.getX() - Camera.getCamX()), (short) (player.getY() - Camera.getCamY()));
        } else {
            // The four direction masks, indexed by the facing given in playerSlot; when several
            // are held the highest index wins, so holding directions 0 and 2 walks in 2.
            int[] masks = { 131076, 262152, 65537, 524290 };
            for (short dir = 0; dir < 4; dir++) {
                if (Input.isHeld(masks[dir])) {
                    action = 1;
                    slot = dir;
                }
            }
        }
        playerAction = action;
        playerSlot = slot;
    }

    /** The two play buttons at the bottom right: next gun, and throw a grenade. */
    private boolean hud(int x, int y) {
        // The button area lies at x 320 or more and y 288 or more: 320 to 399 is the next gun, 400
        // on the grenade, matching the boxes drawHud draws.
        if (y < 288 || x < 320) {
            return false;
        }
        if (x < 400) {
            nextWeapon();
        } else {
            throwGrenade();
        }
        return true;
    }

    /** Switches to the next gun the player owns. */
    static void nextWeapon() {
        // Tries each later slot of group 0, wrapping round, and takes the first owned one: with
        // five guns, slot 3 in use and slots 0 and 3 owned, it tries 4 and then 0 and picks 0. If
        // no other gun is owned nothing changes.
        int slot = Player.weapons[0].getSlot();
        for (int k = 1; k < Unit.ets[0].length; k++) {
            int next = (slot + k) % Unit.ets[0].length;
            if (Unit.isOk(0, next)) {
                useGun(Unit.ets[0][next]);
                fireMode = 0;
                return;
            }
        }
    }

    /** Throws a grenade of the player's grenade unit: row 0 blasts, row 1 (power 0) flashes. */
    static void throwGrenade() {
        Unit grenades = Player.weapons[2];
        // The grenade count is the unit's hp; one is spent and a grenade of the unit's power is
        // created at the crosshair.
        if (grenades.getHp() > 0) {
            grenades.addHp(-1);
            Mine2.create((short) 0, player.getX(), player.getY(), (short) 100, grenades.getPower());
        }
    }

    private void timers() {
        if (fireDelay > 0) {
            fireDelay--;
        }
        // A gun whose count reaches zero this tick gets its charge refilled; a count already at
        // zero does nothing.
        if (reloadTimer > 0 && --reloadTimer == 0) {
            player.weapon.fillCharge();
        }
        if (comboTimer > 0) {
            comboTimer--;
        }
        if (slowTimer > 0) {
            slowTimer--;
        }
        if (shakeTimer > 0) {
            shakeTimer--;
        }
        // The flash lasts until flashTimer passes 4; only prepareLevel sets flashTimer back to 0.
        if (screenFlash && ++flashTimer > 4) {
            screenFlash = false;
        }
        if (frameDelay > 0) {
            frameDelay--;
        }
        // A hit shakes by 2 pixels for 300 ms, which setEffectShakeScreen turns into 3 ticks.
        if (playerHit) {
            playerHit = false;
            setEffectShakeScreen(2, 300);
        }
        ageDamageTexts();
        pathTick++;
        // pathFrame steps on ticks 3, 6, 9 and so on, one step every 240 ms.
        if (pathTick % 3 == 0) {
            pathFrame++;
        }
    }

    /** A door the player touched moves the player to its target door. */
    private static void doors() {
        // doorStep is set back to 0 even when the target door is missing, so the move is tried
        // only once.
        if (currentDoor != null && doorStep == -1) {
            Actor target = getActor(doorTarget);
            if (target != null) {
                player.setPosition(target.props[8], target.props[9]);
                Camera.focusOn(player, true);
            }
            doorStep = 0;
        }
    }

    /** Wakes waiting enemies: soldiers up to the wave size, now and then a civilian, the supply runner, a runner. */
    private static void waves() {
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            // Only actors whose props[3] is 2 are waiting; nothing wakes after the round is won.
            if (a == null || a.props[3] != 2 || won) {
                continue;
            }
            boolean wake = false;
            if (a instanceof Creature) {
                // Each waiting soldier has a 10 percent chance per tick while fewer than wave are
                // awake: with wave 3, at most three soldiers wake in a round.
                wake = enemyCounter < wave && GameUtil.rollPercent(10);
                if (wake) {
                    enemyCounter++;
                }
            } else if (a instanceof Enemy2) {
                wake = GameUtil.rollPercent(1);
            } else if (a instanceof ItemDropper && !dropperActive) {
                // The roll's result is stored in dropperActive, so once a supply runner wakes no
                // other wakes this round.
                wake = dropperActive = GameUtil.rollPercent(1);
            }
            if (wake) {
                // Flag 8 is the one drawPlay requires before drawing an actor, and handle clears
                // it when an event actor leaves.
                a.addFlag(8);
                a.addFlag(16);
                // Each woken enemy gets its own random delay from GameUtil.randomInt(10).
                a.delay = (short) GameUtil.randomInt(10);
                a.setState((short) 0);
            }
        }
        // About once per hundred ticks a runner of a random kind starts from one side, chosen with
        // even odds.
        if (!won && GameUtil.rollPercent(1)) {
            boolean left = GameUtil.rollPercent(50);
            Mine.spawn(GameUtil.randomInt(2), left ? 590 : 50, 250, left ? 50 : 70, 0, 8);
        }
    }

    /** The goal reached wins the round; the player dead and not revived loses it. */
    private void roundEnd() {
        // Winning pays goal * 50 (a goal of 20 pays 1000). Winning level 0 raises levelReached to
        // min(1, 1) = 1, and winning level 1 leaves it at 1, the cap.
        if (killCount >= goal && !won) {
            won = true;
            Player.addMoney(goal * 50);
            SoundManager.playEffect(24);
            if (levelIndex + 1 > levelReached) {
                levelReached = Math.min(levelIndex + 1, LEVEL_COUNT - 1);
            }
            saveGame();
            gameState = 5;
        } else if (player.hasFlag(256)) {
            if (!revivalOffered) {
                revivalOffered = true;
                paused = true;
                GUNMIDlet.midlet.andSms.inOrder(2);
            } else {
                SoundManager.playEffect(25);
                saveGame();
                gameState = 5;
            }
        } else {
            // A living player clears the offer, so each later death is offered a revival again.
            revivalOffered = false;
        }
    }

    public static void setGameState(int state) {
        gameState = state;
        // Play asked for with no level loaded (the activation gate) starts the next level.
        if (state == 2 && !levelLoaded) {
            // A level left loaded, as after the replenish screen, resumes without being reloaded.
            startLevel(levelIndex);
        }
    }

    public static void setReplenishKind(int kind) {
        replenishKind = kind;
    }

    /**
     * Millis become ticks of 80 ms: 300 gives 3 ticks, and anything under 80 gives 0, so no shake.
     */
    public static void setEffectShakeScreen(int strength, int millis) {
        shakeStrength = strength;
        shakeTimer = millis / 80;
    }

    /**
     * drawPlay draws only the entries of this list, skipping nulls, until the Off call.
     */
    public static void setEffectOnlyDrawSomebodyOn(Actor[] list, int count) {
        onlyDrawSomebody = true;
        drawOnly = list;
    }

    public static void setEffectOnlyDrawSomebodyOff() {
        // drawPlay goes back to drawing every actor sorted by depth.
        onlyDrawSomebody = false;
        drawOnly = null;
    }

    /** The escape handler: a runner reached its exit edge. */
    public void onEscape() {
        escapedCount++;
    }

    /**
     * The event handler: the event of an actor (props[5]) runs once its flag is raised. The view
     * pans to the actor (eventStates 0; the actor waits, eventRunning, until Camera ends the pan), then a
     * type-0 door walks the player to its target door, and the actor ends and leaves the scene
     * (eventStates 1).
     */
    public void handle(Actor actor) {
        // Each call moves the event one step: -1 starts the pan and holds the actor with
        // eventRunning; a call in state 0 sets 1, walks the player toward a door's target door at
        // the player's props[15], and clears flag 8 so the actor is no longer drawn. In state 1
        // nothing happens.
        int event = actor.props[5];
        if (eventFlags[event] == 0) {
            return;
        }
        if (eventStates[event] < 0) {
            eventStates[event] = 0;
            actor.eventRunning = true;
            Camera.startMove(actor, actor.getX(), actor.getY(), (short) 10);
        } else if (eventStates[event] == 0) {
            eventStates[event] = 1;
            Actor target = actor instanceof Doorway ? getActor(findDoorTarget(actor.props[1])) : null;
            if (target != null) {
                player.setTarget(target.getX(), target.getY(), player.props[15], false);
            }
            actor.eventRunning = true;
            actor.pendingRefresh = true;
            actor.clearFlag(8);
        }
    }

    /** A dialog may start when no other dialog is running. */
    public static boolean canStartDialog(DialogBubble bubble) {
        // The asking bubble is left out, so its own running state does not block it; any other
        // running bubble does.
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] instanceof DialogBubble && actors[i] != bubble && actors[i].eventRunning) {
                return false;
            }
        }
        return true;
    }

    public static String getDialogText(int index) {
        return dialogTexts[index];
    }

    public static short[] getDialogSigns(int index) {
        return dialogSigns[index];
    }

    /** Dialog text colours: style 0 black (on the light box), then red, green, yellow, blue. */
    public static int getTextColor(int style) {
        // Style 1 gives colorTable[4] red, 2 green, 3 yellow and 4 blue; style 5 wraps to 3 + 0,
        // colorTable[3] grey.
        return style == 0 ? colorTable[0] : colorTable[3 + style % 5];
    }

    public static Font getTextFont(int style) {
        // Style 0 uses the small font and every other style the large one.
        return style == 0 ? GameConfig.smallFont : GameConfig.largeFont;
    }

    public static void setFontBI(Graphics g, Font font, int style) {
        g.setFont(font);
    }

    // ---------------------------------------------------------------- other screens

    private void setButtons(String[] labels, int x, int y, int dy) {
        // The old buttons are disposed first. A dy of 0 places them in a row 110 apart; otherwise
        // they form a column dy apart, so the menu at y 130 with step 40 puts its buttons at 130,
        // 170, 210 and 250.
        ClickableSprite.disposeAll(buttons);
        buttons = new ClickableSprite[labels.length];
        buttonLabels = labels;
        for (int i = 0; i < labels.length; i++) {
            buttons[i] = ClickableSprite.create(GameUtil.loadImage("btn"), GameUtil.loadImage("btn_on"));
            buttons[i].setPosition(x + (dy == 0 ? i * 110 : 0), y + i * dy);
        }
    }

    /**
     * The button tapped this tick or chosen with the keys (fire, and up/down for a column or
     * left/right for a row of buttons: the shop and item lists use up/down), or -1.
     */
    private int pressedButton() {
        // A tap first updates the hover state, then returns the pressed button's index, or -1 when
        // the tap hit none.
        if (tapped) {
            ClickableSprite.findHovered(buttons, tapX, tapY);
            return ClickableSprite.findPressed(buttons, tapX, tapY);
        }
        // Two buttons on the same y make a row moved by left and right; anything else, one button
        // included, counts as a column moved by up and down.
        boolean row = buttons.length > 1 && buttons[0].getY() == buttons[1].getY();
        if (Input.isPressed(row ? 131076 : 65537)) {
            // Adding length - 1 modulo length moves back one without going negative: with four
            // buttons, cursor 0 goes to 3.
            menuCursor = (menuCursor + buttons.length - 1) % buttons.length;
        } else if (Input.isPressed(row ? 262152 : 524290)) {
            menuCursor = (menuCursor + 1) % buttons.length;
        }
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setSelected(i == menuCursor);
        }
        // The fire key confirms the button under the cursor.
        return Input.isPressed(16512) ? menuCursor : -1;
    }

    private void menuTick() {
        // The buttons are rebuilt only when the screen changes; replenish and shop both begin with
        // "Buy" and are told apart by their count, 2 or 4.
        if (buttonLabels.length != 4 || !"Start".equals(buttonLabels[0])) {
            setButtons(new String[] { "Start", "Shop", "Items", "Sound" }, 240, 130, 40);
        }
        switch (pressedButton()) {
        case 0:
            SoundManager.playEffect(19);
            // Start plays the highest opened level, which playLevel can still send to the gate.
            playLevel(levelReached);
            break;
        case 1:
            gameState = 4;
            break;
        case 2:
            gameState = 6;
            break;
        case 3:
            soundOn = !soundOn;
            break;
        }
    }

    /**
     * The refill price comes from the gun in use; a paid refill goes straight back to play, and
     * setGameState(2) finds the level still loaded.
     */
    private void replenishTick() {
        if (buttonLabels.length != 2 || !"Buy".equals(buttonLabels[0])) {
            setButtons(new String[] { "Buy", "Back" }, 185, 200, 0);
        }
        Unit gun = player.weapon;
        switch (pressedButton()) {
        case 0:
            if (Player.canAfford(gun.getRefillPrice())) {
                Player.addMoney(-gun.getRefillPrice());
                gun.restoreHp();
                SoundManager.playEffect(23);
                setGameState(2);
            } else {
                SoundManager.playEffect(20);
            }
            break;
        case 1:
            setGameState(2);
            break;
        }
    }

    private void shopTick() {
        if (buttonLabels.length != 4 || !"Buy".equals(buttonLabels[0])) {
            setButtons(new String[] { "Buy", "SMS", "Use", "Back" }, 75, 300, 0);
        }
        // The row count of the selected group, used to wrap the key moves.
        int rows = Unit.ets[selectedGroup].length;
        if (tapped && tapY < 60) {
            // The tabs: guns, grenades, armour.
            selectedGroup = tapX < 160 ? 0 : tapX < 320 ? 2 : 3;
        } else if (tapped && tapY < 260) {
            // Ten rows show, from shopTop().
            int row = shopTop() + (tapY - 60) / 20;
            // Rows are 20 pixels high from y 60, counted from shopTop: a tap at y 105 with top 0
            // picks row 2; taps below the last row are ignored.
            if (row < rows) {
                selectedIndexes[selectedGroup] = row;
            }
        } else if (Input.isPressed(65537) || Input.isPressed(524290)) {
            // Moving up adds rows - 1, which wraps from the first row to the last.
            selectedIndexes[selectedGroup] = (selectedIndexes[selectedGroup] + (Input.isPressed(65537) ? rows - 1 : 1)) % rows;
        }
        Unit unit = Unit.ets[selectedGroup][selectedIndexes[selectedGroup]];
        switch (pressedButton()) {
        case 0:
            // A bought unit arrives full, with its charge refilled, is put in use and saved at
            // once.
            if (Player.buyWeapon(unit)) {
                unit.healFully();
                unit.refillCharge();
                useGun(unit);
                SoundManager.playEffect(18);
                saveGame();
            } else {
                SoundManager.playEffect(20);
            }
            break;
        case 1:
            GUNMIDlet.midlet.andSms.inOrder(1);
            break;
        case 2:
            // Use only works on units already owned.
            if (Unit.isOk(selectedGroup, unit.getSlot())) {
                useGun(unit);
                saveGame();
            }
            break;
        case 3:
            gameState = 0;
            break;
        }
    }

    /**
     * Puts `unit` in use; a gun becomes the player's gun: values[8] holds the selected gun's power
     * plus gear's attack bonus.
     */
    public static void useGun(Unit unit) {
        // The old gun's power must be read before registerWeapon replaces player.weapon, so attack
        // changes by the difference: 30 with a power 10 gun becomes 45 with a power 25 gun,
        // keeping any gear bonus.
        if (unit.getType() == 0) {
            player.values[8] += unit.getPower() - player.weapon.getPower();
        }
        Player.registerWeapon(unit);
        player.selectWeapon(0);
    }

    /** The first of the ten shop rows shown: the selected row stays in view. */
    private int shopTop() {
        // Row 14 selected gives top 5, showing rows 5 to 14; any row under 10 gives top 0.
        return Math.max(0, selectedIndexes[selectedGroup] - 9);
    }

    /**
     * A lost round goes to the menu with levelLoaded false; a won round plays the next level if
     * there is one, and after the last level goes back to the menu.
     */
    private void resultTick() {
        if (tapped || Input.isPressed(16512)) {
            if (!won) {
                levelLoaded = false;
                gameState = 0;
            } else if (levelIndex + 1 < LEVEL_COUNT) {
                playLevel(levelIndex + 1);
            } else {
                gameState = 0;
            }
        }
    }

    /** The item lists: what the player owns (6), the storage (7: kept items), gear to wear (2), the catalogue (9). */
    private static final byte[] ITEM_MODES = { 6, 7, 2, 9 };
    /** The gear slots that add to a stat the screen names (Player.slotMap: max health, attack, defence). */
    private static final String[] SLOT_NAMES = { null, null, "Health", null, null, "Attack", "Defence" };
    /**
     * Index into ITEM_MODES; the List button steps through the four.
     */
    private int itemMode;
    /** The skill row tapped last; skillFocus while it, not the list, is selected. */
    private int skillGroup;
    /**
     * Decides whether Use acts on the tapped skill row or on the list's selected item.
     */
    private boolean skillFocus;
    /**
     * Set by any successful action, so Back saves only when something changed.
     */
    private boolean itemsChanged;

    private void itemsTick() {
        PagedMenu menu = PagedMenu.instance;
        if (buttonLabels.length != 4 || !"Use".equals(buttonLabels[0])) {
            setButtons(new String[] { "Use", "List", "Skill", "Back" }, 75, 300, 0);
            // The list mode is set only when the screen's buttons are rebuilt, that is when the
            // screen is entered.
            menu.setMode(ITEM_MODES[itemMode], true);
        }
        if (menu.handleInput()) {
            skillFocus = false;
        }
        // The list rows are 24 pixels high from y 40 and are tested first; the skill rows are 40
        // pixels high from y 160.
        if (tapped && tapY >= 40 && tapY < 40 + menu.getPageSize() * 24) {
            menu.setCursor((tapY - 40) / 24);
            skillFocus = false;
        } else if (tapped && tapY >= 160 && tapY < 160 + GameData.skillGroups.length * 40) {
            skillGroup = (tapY - 160) / 40;
            skillFocus = true;
        }
        Item item = menu.getSelected();
        boolean done = false;
        switch (pressedButton()) {
        case 0:
            if (skillFocus) {
                // Using a skill spends all its levels, each adding its health value to max health.
                done = Skill.isActive(skillGroup);
                // done is read before consumeAll, so the success sound plays only when the skill
                // had levels to spend.
                Skill.consumeAll((byte) skillGroup);
            } else if (item == null) {
                break;
            } else if (ITEM_MODES[itemMode] == 7) {
                done = player.takeFromStorageItem(item);
            } else if (ITEM_MODES[itemMode] == 9) {
                // The catalogue sells gear for its price (gearStats column 0).
                done = Player.canAfford(item.getStat(0)) && player.addOwned(Item.createItem((short) 0, item.getIndex()));
                // Money is taken only once the new item was added to what the player owns.
                if (done) {
                    Player.addMoney(-item.getStat(0));
                }
            } else if (player.isWorn(item)) {
                done = player.unequipItem(item);
            } else {
                done = player.tryEquipItem(item);
            }
            SoundManager.playEffect(done ? 18 : 20);
            menu.refresh();
            break;
        case 1:
            // When the modes wrap back to the first, MenuController.mode moves on to the next gear
            // list, so each full cycle shows the next catalogue.
            itemMode = (itemMode + 1) % ITEM_MODES.length;
            MenuController.mode = (byte) ((MenuController.mode + (itemMode == 0 ? 1 : 0)) % GameData.gearLists.length);
            menu.setMode(ITEM_MODES[itemMode], true);
            break;
        case 2:
            // A skill level costs 500.
            done = Player.canAfford(500) && Skill.tryAcquire((byte) skillGroup) == 0;
            // tryAcquire returning 0 counts as success; the 500 is paid only then.
            if (done) {
                Player.addMoney(-500);
            }
            SoundManager.playEffect(done ? 18 : 20);
            break;
        case 3:
            // Nothing is saved when no action in this visit succeeded.
            if (itemsChanged) {
                saveGame();
                itemsChanged = false;
            }
            gameState = 0;
            break;
        }
        itemsChanged |= done;
    }

    private void gateTick() {
        if (buttonLabels.length != 2 || !"Activate".equals(buttonLabels[0])) {
            setButtons(new String[] { "Activate", "Menu" }, 185, 200, 0);
        }
        switch (pressedButton()) {
        case 0:
            // Activate calls inOrder(0) again; what follows depends on andSms.
            GUNMIDlet.midlet.andSms.inOrder(0);
            break;
        case 1:
            gameState = 0;
            break;
        }
    }

    // ---------------------------------------------------------------- input

    protected void keyPressed(int keyCode) {
        // Keys are kept as masks in Input; Input.update at the start of each tick turns them into
        // the held and pressed states.
        Input.setKey(Input.toKeyMask(keyCode), true);
    }

    protected void keyReleased(int keyCode) {
        Input.setKey(Input.toKeyMask(keyCode), false);
    }

    protected void pointerPressed(int x, int y) {
        // A press both aims (tapDown) and counts as one tap (tapped) for the screens' buttons.
        tapX = x;
        tapY = y;
        tapDown = tapped = true;
    }

    protected void pointerDragged(int x, int y) {
        tapX = x;
        tapY = y;
    }

    protected void pointerReleased(int x, int y) {
        // tapped is left set, so a tap shorter than a tick still counts once in the next tick.
        tapDown = false;
    }

    // ---------------------------------------------------------------- drawing

    protected void paint(Graphics g) {
        // Every screen is laid out for a fixed 480 by 320 area.
        g.setClip(0, 0, 480, 320);
        g.setFont(GameConfig.smallFont);
        if (loadProgress < 100) {
            drawLoading(g);
            return;
        }
        switch (gameState) {
        case 0:
            fill(g, 0x102030);
            GameUtil.drawOutlinedText(g, "GUN", 240, 60, 17, 0xf0d020, 0);
            break;
        // The replenish, result and gate screens draw the play scene and put their panel over it.
        case 2:
        case 3:
        case 5:
        case 7:
            drawPlay(g);
            break;
        case 4:
            drawShop(g);
            break;
        case 6:
            drawItems(g);
            break;
        default:
            fill(g, 0x102030);
            break;
        }
        if (gameState == 3) {
            drawPanel(g, "Out of ammo: refill for " + player.weapon.getRefillPrice());
        } else if (gameState == 5) {
            GameUtil.drawResultPanel(g, won ? "Mission complete" : "Mission failed", "Kills " + killCount, "Money " + Player.money, won ? 0xf0d020 : 0xd02020, 0);
        } else if (gameState == 7) {
            drawPanel(g, "The trial is over: activate the full game");
        }
        // Play and result have no menu buttons; the result screen answers to any tap or the fire
        // key.
        if (gameState != 2 && gameState != 5) {
            drawButtons(g);
        }
    }

    private static void fill(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 480, 320);
    }

    private static void drawLoading(Graphics g) {
        // The loader thread moves loadProgress meanwhile: the text and the bar show one reading.
        int progress = loadProgress;
        fill(g, 0);
        g.setColor(0xffffff);
        g.drawString("Loading " + progress + "%", 240, 140, 17);
        g.drawRect(90, 170, 300, 12);
        g.setColor(0x20a020);
        // The bar fills 299 pixels at 100: at 60 percent it is 179 pixels wide.
        g.fillRect(91, 171, 299 * progress / 100, 11);
    }

    private void drawButtons(Graphics g) {
        ClickableSprite.drawAll(g, buttons);
        g.setColor(0xffffff);
        for (int i = 0; i < buttons.length; i++) {
            g.drawString(buttonLabels[i], buttons[i].getX(), buttons[i].getY(), 3);
        }
    }

    private static void drawPanel(Graphics g, String text) {
        g.setColor(0x202020);
        g.fillRect(60, 110, 360, 120);
        g.setColor(0xffffff);
        g.drawRect(60, 110, 360, 120);
        g.drawString(text, 240, 140, 17);
    }

    private void drawPlay(Graphics g) {
        int camX = Camera.getCamX();
        int camY = Camera.getCamY();
        if (shakeTimer > 0) {
            // The random value minus the strength centres the shake on the camera; the offset is
            // used only for this frame's drawing.
            camX += GameUtil.randomInt(shakeStrength * 2 + 1) - shakeStrength;
            camY += GameUtil.randomInt(shakeStrength * 2 + 1) - shakeStrength;
        }
        // Sky and ground, with posts every 80 pixels so that the view shows its pan.
        g.setColor(0x6080a0);
        g.fillRect(0, 0, 480, 160);
        g.setColor(0x607040);
        g.fillRect(0, 160, 480, 160);
        g.setColor(0x405030);
        // Posts start at -(camX % 80): with camX 130 they fall at -50, 30, 110 and so on, so they
        // slide as the view pans.
        for (int x = -(camX % 80); x < 480; x += 80) {
            g.fillRect(x, 150, 4, 20);
        }
        Actor[] list = onlyDrawSomebody ? drawOnly : byDepth();
        for (int i = 0; i < list.length; i++) {
            Actor a = list[i];
            // The player is skipped here to be drawn last; an actor is drawn only with flag 8 and
            // a resource.
            if (a != null && a != player && a.hasFlag(8) && a.props[6] >= 0) {
                a.draw(g, a.getX() - camX, a.getY() - camY);
            }
            // Dialog bubbles render even without flag 8.
            if (a instanceof DialogBubble) {
                ((DialogBubble) a).render(g);
            }
        }
        Engine.drawEffects(g);
        Bullet.drawAll(g);
        ShotFlash.draw(g, camX, camY);
        // The hit effect is placed in world coordinates, so the origin moves by the camera and is
        // moved back before the screen-space parts.
        g.translate(-camX, -camY);
        hitEffect.draw(g);
        g.translate(camX, camY);
        // The reload effect stays at a fixed screen spot above the HUD.
        reloadEffect.drawAt(g, 240, 260);
        drawDamageTexts(g, camX, camY);
        // The player, the crosshair, is drawn above every actor and damage text.
        player.draw(g, player.getX() - camX, player.getY() - camY);
        if (screenFlash) {
            fill(g, 0xffffff);
        }
        drawHud(g);
    }

    /** The actors ordered by depth (props[4]), far ones first. */
    private static Actor[] byDepth() {
        // An insertion sort that moves an actor only past strictly deeper ones, so equal depths
        // keep slot order: depths 5, 2, 5 come out 2, 5, 5. Empty slots end up as nulls at the
        // end.
        Actor[] list = new Actor[actors.length];
        int n = 0;
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            if (a == null) {
                continue;
            }
            int k = n++;
            while (k > 0 && list[k - 1].props[4] > a.props[4]) {
                list[k] = list[k - 1];
                k--;
            }
            list[k] = a;
        }
        return list;
    }

    /** Every actor's damage texts rise over it for ten ticks (ageDamageTexts), older ones stacked above. */
    private static void drawDamageTexts(Graphics g, int camX, int camY) {
        // The extra pass with i equal to actors.length stands for the player, whose texts are
        // drawn too.
        for (int i = 0; i <= actors.length; i++) {
            Actor a = i < actors.length ? actors[i] : player;
            for (int k = 0; a != null && k < a.damageLog.size(); k++) {
                String[] entry = (String[]) a.damageLog.elementAt(k);
                // Over the head of a body, 40 above the crosshair.
                int y = Math.min(a.getWorldBox()[1] - 12, a.getY() - 40) - camY - Integer.parseInt(entry[1]) * 3 - (a.damageLog.size() - 1 - k) * 12;
                // Each tick of age raises a text 3 pixels, and each newer entry pushes older ones
                // 12 higher: with a base y of B, an entry aged 4 under one newer entry sits at B -
                // 12 - 12, while the newer entry aged 1 sits at B - 3.
                GameUtil.drawOutlinedText(g, entry[0], a.getX() - camX, y, 17, 0xffff40, 0);
            }
        }
    }

    private static void ageDamageTexts() {
        for (int i = 0; i <= actors.length; i++) {
            Actor a = i < actors.length ? actors[i] : player;
            // Walking backwards keeps removals from skipping the next entry; the age is kept as a
            // string, incremented each tick and removed once it reaches 10.
            for (int k = a == null ? -1 : a.damageLog.size() - 1; k >= 0; k--) {
                String[] entry = (String[]) a.damageLog.elementAt(k);
                if (Integer.parseInt(entry[1]) >= 10) {
                    a.damageLog.removeElementAt(k);
                } else {
                    entry[1] = String.valueOf(Integer.parseInt(entry[1]) + 1);
                }
            }
        }
    }

    /** Health, armour, ammo (clip/reserve), grenades, money, kills and combo; the two play buttons. */
    private static void drawHud(Graphics g) {
        Unit gun = player.weapon;
        // The order matches the cells of UI form 0: health, armour, clip over reserve, grenades,
        // money, kills over the goal.
        String[] values = { String.valueOf(player.values[4]), String.valueOf(Player.weapons[3].getHp()),
                gun.getCharge() + "/" + gun.getHp(), String.valueOf(Player.weapons[2].getHp()),
                String.valueOf(Player.money), killCount + "/" + goal };
        for (int c = 0; c < values.length; c++) {
            short[] rect = TileMap.getTileRect(0, c);
            IconPainter.drawIcon(g, c == 5 ? 5 : c, rect[0] + 8, rect[1] + rect[3] / 2);
            TileMap.drawTextBox(g, values[c], rect, 0);
        }
        if (comboTimer > 0 && comboCount > 1) {
            GameUtil.drawOutlinedText(g, "Combo x" + comboCount, 240, 40, 17, 0xf0d020, 0);
        }
        // The two boxes cover the areas hud answers to, 320 to 397 and 402 to 477.
        g.setColor(0x303030);
        g.fillRect(320, 290, 78, 28);
        g.fillRect(402, 290, 76, 28);
        g.setColor(0xffffff);
        g.drawString("Gun " + gun.getSlot(), 359, 304, 3);
        g.drawString("Bomb", 440, 304, 3);
    }

    private void drawShop(Graphics g) {
        fill(g, 0x201810);
        // Tab index equals the Unit group; the empty group 1 is skipped, and the x positions 0,
        // 160 and 320 match shopTick's tap split.
        String[] tabs = { "Guns", "", "Grenades", "Armour" };
        int[] tabX = { 0, 0, 160, 320 };
        for (int t = 0; t < tabs.length; t++) {
            if (t != 1) {
                g.setColor(t == selectedGroup ? 0xf0d020 : 0x808080);
                g.fillRect(tabX[t] + 4, 4, 152, 40);
                g.setColor(0);
                g.drawString(tabs[t], tabX[t] + 80, 24, 3);
            }
        }
        Unit[] row = Unit.ets[selectedGroup];
        // Shows at most ten rows from shopTop, the same rows shopTick maps taps to.
        for (int i = shopTop(); i < row.length && i < shopTop() + 10; i++) {
            Unit u = row[i];
            String stats = selectedGroup == 0 ? "power " + u.getPower() + "  rate " + u.getFireRate() + "  range " + u.getRange() + "  clip " + u.getMaxCharge()
                    : selectedGroup == 2 ? "power " + u.getPower() + "  range " + u.getRange() + "  count " + u.getMaxHp()
                    : "armour " + u.getMaxHp() + "  absorb " + u.getAbsorbPercent() + "%";
            // The selected row is yellow, other owned rows green and the rest grey.
            g.setColor(i == selectedIndexes[selectedGroup] ? 0xf0d020 : Unit.isOk(selectedGroup, i) ? 0x80ff80 : 0xc0c0c0);
            g.drawString("#" + (i + 1) + "  price " + u.getPrice() + "  " + stats + (Player.weapons[selectedGroup] == u ? "  in use"
                    : Unit.isOk(selectedGroup, i) ? "  owned" : ""), 20, 62 + (i - shopTop()) * 20, 20);
        }
        g.setColor(0xffffff);
        g.drawString("Money " + Player.money, 20, 270, 20);
    }

    private void drawItems(Graphics g) {
        fill(g, 0x102018);
        PagedMenu menu = PagedMenu.instance;
        // The catalogue shows each item's price; the other lists show how many are held.
        boolean catalogue = ITEM_MODES[itemMode] == 9;
        String[] titles = { "Bag", "Storage", "Gear", "Catalogue " + (MenuController.getMode() + 1) };
        g.setColor(0xffffff);
        g.drawString(titles[itemMode] + "    Money " + Player.money + "    Level " + levelReached, 20, 10, 20);
        for (int i = 0; i < menu.getPageSize(); i++) {
            Item item = menu.getItem(menu.getOffset() + i);
            g.setColor(i == menu.getCursor() && !skillFocus ? 0xf0d020 : 0xc0c0c0);
            g.drawString(item == null ? "-" : item.getName() + (catalogue ? "  price " + item.getStat(0) : " x" + item.getCount())
                    + (item.attr[0] == 0 ? "  level " + item.getStat(2) : "") + (player.isWorn(item) ? " (worn)" : "")
                    + "  " + item.getDescription(), 20, 40 + i * 24, 20);
        }
        // What the selection would change against the worn gear.
        Item item = menu.getSelected();
        // Nothing is compared for an item already worn or while a skill row is selected.
        if (item != null && !skillFocus && !player.isWorn(item)) {
            short[] diff = player.diffStats(item);
            String text = "";
            for (int k = 0; k < SLOT_NAMES.length && k < diff.length; k++) {
                if (SLOT_NAMES[k] != null && diff[k] != 0) {
                    // Only the named stats are shown, and a negative change prints its own minus:
                    // diff[5] of 4 reads "Attack +4", and -3 reads "Attack -3".
                    text += SLOT_NAMES[k] + (diff[k] > 0 ? " +" : " ") + diff[k] + "  ";
                }
            }
            g.setColor(0x80ff80);
            g.drawString(text, 20, 136, 20);
        }
        for (int group = 0; group < GameData.skillGroups.length; group++) {
            // Skill rows sit 40 pixels apart from y 160, the same area itemsTick maps taps to.
            g.setColor(skillFocus && group == skillGroup ? 0xf0d020 : Skill.isActive(group) ? 0xffffff : 0x808080);
            g.drawString(Skill.getName(group), 20, 160 + group * 40, 20);
            if (Skill.isActive(group)) {
                GameUtil.drawRankIcons(g, Skill.rankLetters[Skill.getLevel(group)], 0, 160, 160 + group * 40, 200, 30, 0, 0);
            }
        }
        g.setColor(0xffffff);
        g.drawString("Health " + player.values[4] + "/" + player.values[5] + "  Attack " + player.values[8] + "  Defence " + player.values[9]
                + "    Skill +1: 500", 20, 250, 20);
    }

    /** Stops the loop and the music; the MIDlet is going away. */
    public void release() {
        // running is cleared before the callbacks are removed, so a run that still arrives returns
        // at once.
        running = false;
        handler.removeCallbacks(this);
        SoundManager.stopMusic();
        ClickableSprite.disposeAll(buttons);
    }

    // ---------------------------------------------------------------- the saved game

    private static final String SAVE_RMS = "gun2_save";

    /** Money, the level reached, every unit's state, the weapon data and the player. */
    public static void saveGame() {
        // Layout: money, levelReached, per unit of every group its flag from Unit.inOk, hp and
        // charge, one slot byte per weapon (-1 for none), the weapon data and the player state;
        // loadGame reads the same order, so both must change together.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(Player.money);
            dos.writeInt(levelReached);
            for (int t = 0; t < Unit.ets.length; t++) {
                for (int s = 0; s < Unit.ets[t].length; s++) {
                    dos.writeBoolean(Unit.inOk[t][s]);
                    dos.writeInt(Unit.ets[t][s].getHp());
                    dos.writeInt(Unit.ets[t][s].getCharge());
                }
            }
            for (int t = 0; t < Player.weapons.length; t++) {
                dos.writeByte(Player.weapons[t] == null ? -1 : Player.weapons[t].getSlot());
            }
            player.saveWeaponData(dos);
            player.writeState(dos);
            byte[] data = bos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(SAVE_RMS, true);
            // The first save adds the store's first record, id 1; later saves overwrite record 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // Any failure is printed and play goes on unsaved.
            e.printStackTrace();
        }
    }

    /**
     * Creates the player with the starting gun, grenades and armour, then reads the saved game over
     * them, if there is one.
     */
    static void loadGame() {
        // The defaults come first so that a game with no save still starts with the first gun
        // owned, full and charged, three grenades and the first armour.
        Unit.inOk[0][0] = true;
        Player.weapons[0] = Unit.ets[0][0];
        Player.weapons[2] = Unit.ets[2][0];
        Player.weapons[3] = Unit.ets[3][0];
        Unit.ets[0][0].healFully();
        Unit.ets[0][0].refillCharge();
        Unit.ets[2][0].addHp(3);
        player = new Player();
        short[] props = new short[16];
        props[2] = 24;
        // The player starts at 240, 160, the middle of the screen, until initLevel places it.
        props[8] = 240;
        props[9] = 160;
        player.init(props);
        playerUnits[0] = player;
        try {
            // Opening without create throws when nothing was saved, and the catch keeps the
            // defaults; a read that fails partway keeps whatever it read before the failure.
            RecordStore rs = RecordStore.openRecordStore(SAVE_RMS, false);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            Player.money = dis.readInt();
            levelReached = dis.readInt();
            for (int t = 0; t < Unit.ets.length; t++) {
                for (int s = 0; s < Unit.ets[t].length; s++) {
                    Unit.inOk[t][s] = dis.readBoolean();
                    Unit.ets[t][s].setHp(dis.readInt());
                    Unit.ets[t][s].setCharge(dis.readInt());
                }
            }
            for (int t = 0; t < Player.weapons.length; t++) {
                int slot = dis.readByte();
                // A saved -1 leaves that weapon group empty; any other value picks the unit at
                // that slot of its group.
                Player.weapons[t] = slot < 0 ? null : Unit.ets[t][slot];
            }
            player.loadWeaponData(dis);
            player.readState(dis);
            // The gun is selected again after the saved state, so the player holds the restored
            // first weapon.
            player.selectWeapon(0);
        } catch (Exception e) {
            // No saved game yet.
        }
    }
}
