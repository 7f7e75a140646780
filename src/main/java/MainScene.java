/*
 * Keeps the overworld's shared game state in static fields and drives the field scene: party
 * slots, data tables read from binary resources, item and equipment bags, task lists, the map's
 * actors and the roaming bombs that start battles. Each frame, updateCamera runs common events,
 * actors and bombs, then centres the camera on the actor at currentNpc. drawScene then paints the
 * map, actors, bombs, weather, name banner, effects and scroll bars in that order. runState walks
 * a numbered list of loading stages, one stage per call. Battles are entered by filling enemyTeam,
 * through rollEnemyTeam and startBattle or through addDrop and beginBattle, before switching to
 * scene 23, while effects, floating numbers, stars, snow and rain each keep their own arrays that
 * their draw calls advance frame by frame.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainScene {
    static int goldRate = 1;

    static int expRate = 1;

    /**
     * Three party slots; initSlots replaces each with a new Character built from its index 0, 1 or
     * 2.
     */
    public static Character[] slots = new Character[3];

    /**
     * Filled by loadSkills, one entry per record of /dat/skill.dat in file order.
     */
    public static RecordData[] skills;

    /**
     * Filled by loadItems from /dat/item.dat, one AttributeSet per record.
     */
    public static AttributeSet[] items;

    /**
     * Filled by loadEquips; addEquip copies an entry's skill bytes into a bag row, and the bag
     * messages read its label by type index.
     */
    public static Actor[] equips;

    /**
     * Filled by loadTaskItems with a label and a text per record.
     */
    public static DataEntry[] taskItems;

    /**
     * Set by the constructor, so it refers to the most recently constructed scene.
     */
    public static MainScene instance;

    /**
     * resetState sets this to {1}; rollEnemyTeam caps the enemy count at its length plus one, and
     * flushBattle passes it to setupBattle.
     */
    public static byte[] deckCards;

    public static byte[] handCards;

    /**
     * Enemy ids for the next battle, filled by rollEnemyTeam or beginBattle, handed on by
     * flushBattle and cleared at load stage 5.
     */
    public static byte[] enemyTeam;

    GameCanvas controller;

    /**
     * Created by the constructor with a 240 by 320 size; drawing, camera and bomb logic read map
     * data and the scroll position from it.
     */
    public static MapScene view;

    /**
     * Map actors set by setNpcs; null after an empty load or after load stage 5, which updateNpcs
     * and drawNpcs check for.
     */
    static ActorSprite[] npcs;

    /**
     * Index into npcs of the player-controlled actor: it receives key input, pending placement,
     * camera follow, bomb distance checks and battle state changes.
     */
    public static byte currentNpc;

    /**
     * addGold keeps it from going below zero; resetState sets it back to 0.
     */
    public static int gold = 0;

    /**
     * Entries are short[]{id, count} pairs; addStack, countItem and removeItem take the bag as a
     * parameter and work on any Vector of this shape.
     */
    public static Vector itemBag = new Vector();

    public static Vector taskItemBag = new Vector();

    public static Vector gemBag = new Vector();

    /**
     * Equipment bag of 24 rows by 4 bytes: column 0 is the equip type, with 0 meaning an empty
     * row, and columns 1 to 3 hold skill bytes; removeBag keeps filled rows packed at the front.
     */
    public static byte[][] bagSlots = new byte[24][4];

    /**
     * Scene number that load stage 20 passes to SceneLoader.loadScene when pendingReset is set;
     * requestReturn writes it and resetState restores defaultState.
     */
    static int returnState;

    static Random random = new Random();

    public static boolean finished = false;

    /**
     * Counts removeTask calls that found and removed an id; resetState zeroes it.
     */
    static int removedCount;

    /**
     * One row per line of tasks.txt, split on spaces; findTaskIndex matches names against column
     * 0, so a task's id is its line position.
     */
    static String[][] taskTable;

    /**
     * Ids below 31 stored as decimal strings; addTask allows duplicates and removeTask removes one
     * copy per call.
     */
    static Vector activeTaskIds = new Vector();

    /**
     * Ids of 31 and above, stored the same way as activeTaskIds.
     */
    static Vector doneTaskIds = new Vector();

    /**
     * A -1 in any of the three means no placement is pending; setPending fills them and
     * applyPending copies them onto the current actor.
     */
    static int pendingX = -1, pendingY = -1, pendingDir = -1;

    static boolean pendingVisible;

    /**
     * While true, idle and patrolling bombs do not start a chase; a bomb already chasing keeps
     * chasing.
     */
    static boolean safeZone;

    byte cardA = 1, cardB = 1;

    /**
     * Number of entries in enemyTeam; rollEnemyTeam yields 1 to 3 and beginBattle at most 3.
     */
    static byte enemyCount;

    /**
     * Type column of the bomb that last touched the player; a value of 2 makes rollEnemyTeam
     * choose only from the first two enemy ids.
     */
    static byte lastBombType;

    /**
     * Queue of {type, bid} byte pairs from addDrop; beginBattle reads the first byte of up to
     * three entries and then empties it.
     */
    private static Vector pendingDrops = new Vector();

    /**
     * Direction of the top and bottom bars: each frame updateScroll adds five times this to
     * scrollPos, so 1 opens them, -1 closes them and 0 holds them.
     */
    static int scrollVel;

    int scrollPos;

    /**
     * Height in pixels at which opening bars stop.
     */
    static final int SCROLL_MAX = 30;

    /**
     * While false, drawScene draws an extra 240 by 320 layer with Painter kind 1 at depth 5000.
     */
    static boolean showHud = true;

    /**
     * Set by requestReturn; load stage 20 consumes it by loading returnState once and clearing it.
     */
    static boolean pendingReset;

    /**
     * Point passed to view.moveCamera on each update; recomputed from the current actor unless
     * cameraLocked is set.
     */
    public static int cameraX, cameraY;

    /**
     * When true, updateCamera keeps whatever cameraX and cameraY were last set to; load stage 1
     * clears it.
     */
    static boolean cameraLocked = false;

    /**
     * Slide-in counter for the map name banner, counted up to 8 by drawMapBanner.
     */
    byte bannerStep;

    /**
     * drawMapBanner draws nothing while this is false; load stage 1 clears it.
     */
    boolean bannerShown;

    /**
     * Next stage runState will handle; stages with no case simply advance.
     */
    int stateIndex = 0;

    /**
     * Initial returnState that resetState restores.
     */
    static int defaultState = 37;

    public static final byte KIND_ZERO = 0;

    public static final byte KIND_ONE = 1;

    public static final byte KIND_TWO = 2;

    public static final byte KIND_THREE = 3;

    public static final byte KIND_FOUR = 4;

    public static final byte KIND_FIVE = 5;

    // 特效绘图纹理 id
    public static short[] effectImageIds = new short[] {70, 71, 76, 86, 96, 98, 76, 76, 99, 100, 72, 73, 76, 76, 80, 80, 76, 74, 75, 88, 77, 78, 79,
            77, 80, 80, 81, 84, 79, 85, 170, 144, 89, 90, 91, 92, 93, 94, 95, 80, };

    public static final byte STATE_0 = 0;

    public static final byte STATE_1 = 1;

    public static final byte STATE_2 = 2;

    public static final byte STATE_3 = 3;

    public static final byte STATE_4 = 4;

    public static final byte STATE_5 = 5;

    public static final byte STATE_8 = 8;

    public static final byte STATE_9 = 9;

    public static final byte STATE_10 = 10;

    public static final byte STATE_11 = 11;

    public static final byte STATE_17 = 17;

    public static final byte STATE_18 = 18;

    public static final byte STATE_19 = 19;

    public static final byte STATE_20 = 20;

    public static final byte STATE_21 = 21;

    public static final byte STATE_22 = 22;

    public static final byte STATE_23 = 23;

    public static final byte STATE_24 = 24;

    public static final byte STATE_25 = 25;

    public static final byte STATE_26 = 26;

    public static final byte STATE_27 = 27;

    public static final byte STATE_28 = 28;

    public static final byte STATE_29 = 29;

    public static final byte STATE_30 = 30;

    public static final byte STATE_31 = 31;

    public static final byte STATE_32 = 32;

    public static final byte STATE_33 = 33;

    public static final byte STATE_34 = 34;

    public static final byte STATE_35 = 35;

    public static final byte STATE_36 = 36;

    public static final byte STATE_37 = 37;

    public static final byte STATE_38 = 38;

    public static final byte STATE_39 = 39;

    public static final byte STATE_40 = 40;

    public static final byte STATE_41 = 41;

    public static final byte STATE_50 = 50;

    public static final byte STATE_51 = 51;

    public static final byte STATE_52 = 52;

    public static final byte STATE_53 = 53;

    public static final byte STATE_54 = 54;

    public static final byte STATE_55 = 55;

    public static final byte STATE_56 = 56;

    public static final byte STATE_27_ALT = 27;

    /**
     * Reset to false for each effect in drawEffectList; when true, a built-in slice effect skips
     * its draw but still advances its frame.
     */
    public static boolean skipDraw;

    public static boolean hasExtra;

    /**
     * Set per effect in drawEffectList when the type is not one of the built-in slice types, so
     * its frames come from NpcData motion data.
     */
    public static boolean useParts;

    /**
     * Active effects as int[6] rows; drawEffectList advances and removes them, walking from the
     * end so removals do not skip entries.
     */
    public static Vector effects = new Vector();

    /**
     * Entries of {imageId, number, x, y, step} from queueNumber, drawn and retired by
     * drawFloatingNumbers.
     */
    static Vector floatingNumbers = new Vector();

    /**
     * Vertical offset per step: the number rises 3 pixels over the first two steps, then falls to
     * 42 below its start by the twelfth.
     */
    static byte[] floatOffsetY = new byte[] {0, -2, -3, -2, 0, 3, 7, 12, 18, 25, 33, 42, };

    /**
     * Horizontal drift per step, leftward for numbers whose first digit starts at x 120 or less
     * and mirrored rightward otherwise; its length of 12 sets how many steps a number lives.
     */
    static byte[] floatOffsetX = new byte[] {0, -3, -6, -9, -12, -15, -18, -21, -23, -25, -26, -27, };

    /**
     * Cycles 0, 1, 2 each time a floating number finishes.
     */
    static int floatIndex = 0;

    /**
     * Number of stars drawn each frame by drawStars.
     */
    static final short STAR_COUNT = 150;

    /**
     * Life value a star restarts at; life counts down, and the star is drawn farther from the
     * centre as it falls.
     */
    static final short STAR_LIFE_MAX = 100;

    /**
     * Centre of the star field, half of the 240 by 320 screen; star offsets are stored relative to
     * it.
     */
    static int starCenterX = 120, starCenterY = 160;

    /**
     * Per-star offset from the centre and remaining life.
     */
    static short[] starX, starY, starLife;

    /**
     * Frames since initStars; drawStars uses it to grow the closing flash and to leave the scene
     * at 124.
     */
    static int starTimer;

    Image background;

    /**
     * Flake positions {x, y}; snowVel holds per-frame movement, snowType a size or length value,
     * and snowLife the moves left before a respawn.
     */
    public static short[][] snowPos;

    public static byte[][] snowVel;

    public static byte[] snowType;

    public static byte[] snowLife;

    /**
     * Selects the style in drawSnow, 1 for lines and 2 for circles, and the range of snowType;
     * drawSnow draws only those two kinds.
     */
    static int snowKind;

    static int snowWindX;

    static int snowWindY;

    static int snowCount;

    /**
     * Frames of weather left: updateSnow and drawSnow do nothing at 0, and drawSnow counts it down
     * only while positive, so a negative duration never expires; flushBattle passes it on and
     * zeroes it.
     */
    static int effectTimer;

    /**
     * drawSpeech puts this many characters on the first line and the rest on the second.
     */
    byte maxLineChars = 10;

    /**
     * One row of 8 shorts per bomb, indexed by the BOMB_X to BOMB_TYPE constants; null when the
     * map has no bomb table.
     */
    static short[][] bombs;

    /**
     * updateBombs and loadBombs write these values as literals, so changing a constant here does
     * not change bomb behaviour.
     */
    public static final int BOMB_PATROL_STEPS = 12;

    public static final int BOMB_SIGHT = 31;

    public static final int BOMB_SPEED = 3;

    public static final byte BOMB_CHASE_STEPS = 10;

    // bombs 每行的列下标
    public static final byte BOMB_X = 0;

    public static final byte BOMB_Y = 1;

    public static final byte BOMB_DIR = 2;

    public static final byte BOMB_STATE = 3;

    public static final byte BOMB_STEP = 4;

    public static final byte BOMB_FRAME = 5;

    public static final byte BOMB_CHASE = 6;

    public static final byte BOMB_TYPE = 7;

    // bombs 的状态值
    public static final byte BOMB_IDLE = 0;

    /**
     * Lifecycle: idle or patrolling becomes chasing when the player comes within 31 pixels on both
     * axes, and chasing falls back to idle when out of range. Contact sets hit, and the next
     * update sets done, after which the bomb is neither updated nor drawn.
     */
    public static final byte BOMB_PATROL = 1;

    public static final byte BOMB_CHASING = 2;

    public static final byte BOMB_HIT = 3;

    public static final byte BOMB_DONE = 4;

    // 巡逻方向
    public static final byte DIR_RIGHT = 0;

    /**
     * Each pair differs only in bit 0, so updateBombs reverses a patrol with dir ^ 1: right and
     * left swap, down and up swap.
     */
    public static final byte DIR_LEFT = 1;

    public static final byte DIR_DOWN = 2;

    public static final byte DIR_UP = 3;

    /**
     * Load stage 38 loads the map's bombs and then discards them unless this is true.
     */
    public static boolean keepBombs = false;

    /**
     * Registers this scene as instance, takes GameCanvas.instance as its controller and builds the
     * MapScene, so GameCanvas.instance must exist before construction.
     */
    public MainScene() {
        instance = this;
        this.controller = GameCanvas.instance;
        view = new MapScene(this, 240, 320);
    }

    // 加载 tasks.txt 表
    public static void loadTasks() {
        // Reads the whole table, splits it into lines and each line into space-separated fields;
        // the two-column rows allocated first are replaced by the split results, so a row holds as
        // many fields as its line.
        String res = SceneLoader.readResourceText("/tasks.txt");
        String[] rows = ScriptRunner.splitTrimmed(res, "\n");
        taskTable = new String[rows.length][2];
        for (int i = 0; i < taskTable.length; i++)
            taskTable[i] = ScriptRunner.splitTrimmed(rows[i], " ");
    }

    // 根据任务名获取任务下标
    public static int findTaskIndex(String name) {
        // Before loadTasks has run, every name is unknown.
        if (taskTable == null)
            return -1;
        // Returns the first matching line, so with duplicate names only the earliest is ever
        // found.
        for (int i = 0; i < taskTable.length; i++)
            if (name.equals(taskTable[i][0]))
                return i;
        return -1;
    }

    public static void addTask(String name) {
        int id = findTaskIndex(name);

        if (id == -1)
            return;
        if (id < 31)
            activeTaskIds.addElement(id + "");
        else
            doneTaskIds.addElement(id + "");
    }

    /**
     * The id decides which list is searched, in the same way as addTask, and only the first equal
     * entry is removed.
     */
    public static void removeTask(String name) {
        int i = 0;
        int id = findTaskIndex(name);
        if (id == -1)
            return;
        if (id < 31) {
            for (i = 0; i < activeTaskIds.size(); i++) {
                if (Integer.parseInt(activeTaskIds.elementAt(i).toString()) == id) {
                    activeTaskIds.removeElementAt(i);
                    removedCount++;
                    break;
                }
            }
        } else {
            for (i = 0; i < doneTaskIds.size(); i++) {
                if (Integer.parseInt(doneTaskIds.elementAt(i).toString()) == id) {
                    doneTaskIds.removeElementAt(i);
                    removedCount++;
                    break;
                }
            }
        }
    }

    /**
     * Converts the stored strings back to ints in insertion order; returns null rather than an
     * empty array when there are none, as doneTaskIds() also does.
     */
    public static int[] activeTaskIdList() {
        if (activeTaskIds.isEmpty())
            return null;
        int[] result = new int[activeTaskIds.size()];
        for (int i = 0; i < activeTaskIds.size(); i++)
            result[i] = Integer.parseInt(activeTaskIds.elementAt(i).toString());
        return result;
    }

    public static int[] doneTaskIds() {
        if (doneTaskIds.isEmpty())
            return null;
        int[] result = new int[doneTaskIds.size()];
        for (int i = 0; i < doneTaskIds.size(); i++)
            result[i] = Integer.parseInt(doneTaskIds.elementAt(i).toString());
        return result;
    }

    /**
     * Both input forwards act on the actor at currentNpc and need npcs to be loaded.
     */
    public void sendNpcInput(int dir) {
        npcs[currentNpc].onKeyHold(dir);
    }

    public void sendNpcChar(int cmd) {
        npcs[currentNpc].onKeyPressed(cmd);
    }

    public static void openMenu() {
        GameCanvas.setScene((byte) 15);
        MainScene.finished = true;
    }

    /**
     * Any existing party members are replaced.
     */
    public void initSlots() {
        for (int i = 0; i < slots.length; i++)
            // 0,1,2
            slots[i] = new Character(i);
    }

    /**
     * Returns the index of another actor whose home coordinates equal (x, y), or -1. The check
     * runs only with more than one actor and SceneLoader.playerControl set. The current and
     * pass-through actors are skipped, and hidden ones count only with drawType 4.
     */
    public int findNpcAt(int x, int y) {

        if (npcs.length > 1 && SceneLoader.playerControl) {
            for (int i = 0; i < npcs.length; i++) {
                if (i != currentNpc && !npcs[i].isPass && (npcs[i].visible || npcs[i].drawType == 4)) {
                    if (x == npcs[i].homeX && y == npcs[i].homeY)
                        return i;
                }
            }
        }
        return -1;
    }

    /**
     * Places the current actor at the pending spot facing pendingDir. The pending values stay set,
     * so the calls at load stages 20, 38 and 39 each repeat the placement until resetState clears
     * them.
     */
    public void applyPending() {
        if (pendingX == -1 || pendingY == -1 || pendingDir == -1)
            return;

        npcs[currentNpc].pixelX = (short) pendingX;
        npcs[currentNpc].pixelY = (short) pendingY;
        npcs[currentNpc].nextFacing = npcs[currentNpc].facing = (byte) pendingDir;
        npcs[currentNpc].visible = pendingVisible;

        // syncHome runs after the pixel position is written, so it sees the new position; the
        // direction fields are set afterwards.
        npcs[currentNpc].syncHome();
        npcs[currentNpc].direction = npcs[currentNpc].lastDirection = (byte) pendingDir;

    }

    /**
     * Only records the placement; nothing moves until applyPending.
     */
    public static void setPending(int x, int y, int dir, boolean visible) {
        pendingX = x;
        pendingY = y;
        pendingDir = dir;
        pendingVisible = visible;
    }

    /**
     * npcs is cleared first, so an empty Vector leaves it null, which updateNpcs and drawNpcs
     * skip.
     */
    public static void setNpcs(Vector actors) {
        npcs = null;
        if (actors.size() == 0) {
            System.out.println("Load npc Data Fail");
            return;
        }
        npcs = new ActorSprite[actors.size()];
        actors.copyInto(npcs);
    }

    /**
     * Compares each byte against an int, so a value outside -128 to 127 never matches and gives
     * -1.
     */
    static byte indexOfByte(int value, byte[] arr) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == value)
                return (byte) i; // 这里只返回第一个匹配的下标
        }
        return -1; // 没找到
    }

    /**
     * Linear search of Painter.names for an exact match, returning the first index.
     */
    static byte findImageIndex(String key) {
        for (int i = 0; i < Painter.names.length; i++) {
            if (Painter.names[i].equals(key)) {
                return (byte) i;
            }
        }
        return -1; // not found
    }

    /**
     * Stops the current actor (state 0, waiting), turns auto battle on, unpauses and switches to
     * scene 23; enemyTeam is used as it stands.
     */
    public void startBattle() {
        npcs[currentNpc].setNextState(0);
        npcs[currentNpc].waiting = true;

        BattleScene.autoBattle = true;
        BattleScene.paused = false;

        GameCanvas.setScene((byte) 23);
    }

    /**
     * randomInt(2) gives 0 to 2, so 1 to 3 enemies, then capped at deckCards.length + 1: with the
     * starting one-card deck, at most two.
     */
    public void rollEnemyTeam() {
        enemyCount = (byte) (randomInt(2) + 1);
        enemyCount = (byte) Math.min(enemyCount, deckCards.length + 1);

        enemyTeam = new byte[enemyCount];
        for (int i = 0; i < enemyCount; i++) {
            // Ids come from view.enemyIds: indexes 0 or 1 when there are fewer than four ids or
            // lastBombType is 2, otherwise indexes 2 or 3.
            if (view.enemyIds.length < 4 || lastBombType == 2)
                enemyTeam[i] = view.enemyIds[randomInt(1)];
            else
                enemyTeam[i] = view.enemyIds[2 + randomInt(1)];
        }
        // With three enemies, a value shared by slot 0 is moved out of the front: {A, A, B} and
        // {A, B, A} both become {B, A, A}, while {B, A, A} and {A, A, A} stay as they are.
        if (enemyCount == 3) {
            if (enemyTeam[0] == enemyTeam[1]) {
                byte t = enemyTeam[0];
                enemyTeam[0] = enemyTeam[2];
                enemyTeam[2] = t;
            } else if (enemyTeam[0] == enemyTeam[2]) {
                byte t = enemyTeam[0];
                enemyTeam[0] = enemyTeam[1];
                enemyTeam[1] = t;
            }
        }
    }

    /**
     * Both values are truncated to bytes; beginBattle later reads only the type.
     */
    public static void addDrop(int type, int bid) {
        pendingDrops.addElement(new byte[] {(byte) type, (byte) bid});
    }

    /**
     * Builds enemyTeam from the first three queued types; further entries are discarded when the
     * queue is cleared, and an empty queue gives an empty team. paused sets autoBattle to its
     * negation and skipAnim goes straight to BattleScene.paused.
     */
    public static void beginBattle(boolean paused, boolean skipAnim) {
        enemyCount = (byte) pendingDrops.size();
        enemyCount = (byte) Math.min(enemyCount, 3);
        enemyTeam = new byte[enemyCount];

        for (int i = 0; i < enemyCount; i++) {
            byte[] entry = (byte[]) pendingDrops.elementAt(i);
            enemyTeam[i] = entry[0];
        }

        pendingDrops.removeAllElements();

        BattleScene.autoBattle = !paused;
        BattleScene.paused = skipAnim;

        GameCanvas.setScene((byte) 23);
    }

    public void updateNpcs() {
        if (npcs != null) {
            for (int i = 0; i < npcs.length; ++i)
                npcs[i].updateLogic();
        }
    }

    /**
     * The Graphics argument is not passed on; each actor draws itself.
     */
    public void drawNpcs(Graphics g) {
        if (npcs != null) {
            for (int i = 0; i < npcs.length; ++i)
                npcs[i].draw();
        }
    }

    /**
     * Moves the bars 5 pixels per unit of scrollVel and clamps them to 0..SCROLL_MAX; passing a
     * limit stops the bars and runs the pending script callback. Opening from 0 at velocity 1
     * gives 5, 10 ... 30 over six frames, and the seventh overshoots to 35, clamps and fires the
     * callback.
     */
    public void updateScroll() {
        scrollPos += scrollVel * 5;

        if (scrollPos < 0) {
            scrollPos = 0;
            scrollVel = 0;
            flushCallback();
        } else if (scrollPos > SCROLL_MAX) {
            scrollPos = SCROLL_MAX;
            scrollVel = 0;
            flushCallback();
        }

        // Top bar at the scroll origin and bottom bar at the bottom edge 320 below it, both
        // scrollPos tall at depth 4999.
        Painter.draw((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, scrollPos, true, 20, 0, 4999);
        Painter.draw((byte) 1, MapScene.scrollX, MapScene.scrollY + 320, 240, scrollPos, true, 36, 0, 4999);
    }

    /**
     * Shake is updated before painting so this frame's offset applies; the scroll bars advance
     * here, so they only move while the scene is being drawn.
     */
    public void drawScene(Graphics g) {
        view.updateShake();
        view.paintScene(g);
        this.drawNpcs(g);
        this.drawBombs();

        view.drawWeather(3000);
        this.drawMapBanner(view.scrollX, view.scrollY);
        this.drawEffectList(0, 0, 35);

        this.drawBubble(view.scrollX, view.scrollY, 4500);

        this.updateScroll();

        if (!showHud)
            Painter.draw((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, 0, 5000);
    }

    public void drawBubble(int x, int y, int depth) {

        Painter.draw(176, x, y + 320 - 7, 0, 0, 25, 13, 36, (byte) 0, depth);
    }

    /**
     * True only when no row has type 0 in column 0.
     */
    public static boolean isBagFull(byte[][] slots) {
        byte emptyIndex = -1;

        for (int i = 0; i < slots.length; i++) {
            if (slots[i][0] == 0) {
                emptyIndex = (byte) i;
                break;
            }
        }

        if (emptyIndex == -1)
            return true;
        else
            return false;
    }

    /**
     * Puts a full prepared row into the first empty bag row, so entry must hold at least as many
     * bytes as a row. A full bag shows the full-bag message and drops the entry.
     */
    public static void addEquipRaw(byte[][] slots, byte[] entry, boolean showMsg) {
        byte emptyIndex = -1;

        for (int i = 0; i < slots.length; i++) {
            if (slots[i][0] == 0) {
                emptyIndex = (byte) i;
                break;
            }
        }

        if (emptyIndex == -1) {
            GameCanvas.showMessage("装备包裹已满", 1);
            return;
        }

        for (int i = 0; i < slots[emptyIndex].length; i++) {
            slots[emptyIndex][i] = entry[i];
        }

        // The message names the equip by its type, and extraData at that type is set to 1.
        if (showMsg) {
            GameCanvas.showMessage("获得" + equips[slots[emptyIndex][0]].label, 1);
            GameCanvas.extraData[slots[emptyIndex][0]] = 1;
        }
    }

    /**
     * Builds the row from the type alone, unlike addEquipRaw, which takes a whole row.
     */
    public static void addEquip(byte[][] slots, byte typeIndex, boolean showMsg) {
        byte emptyIndex = -1;

        for (int i = 0; i < slots.length; i++) {
            if (slots[i][0] == 0) {
                emptyIndex = (byte) i;
                break;
            }
        }

        if (emptyIndex == -1) {
            GameCanvas.showMessage("装备包裹已满", 1);
            return;
        }

        slots[emptyIndex][0] = typeIndex;

        // Fills the rest of the row from equips[type].skills, so a 4-byte row takes skills bytes
        // 0..2.
        for (int i = 0; i < slots[emptyIndex].length - 1; i++) {
            slots[emptyIndex][i + 1] = equips[typeIndex].skills[i];
        }

        if (showMsg) {
            GameCanvas.showMessage("获得" + equips[slots[emptyIndex][0]].label, 1);
            GameCanvas.extraData[slots[emptyIndex][0]] = 1;
        }
    }

    /**
     * Copies each filled row into a new short[4]; empty rows are left out, so list positions need
     * not match bag rows.
     */
    public static Vector collectEquips(byte[][] slots) {
        Vector out = new Vector();
        for (int i = 0; i < slots.length; i++) {

            if (slots[i][0] > 0) {
                out.addElement(new short[] {slots[i][0], slots[i][1], slots[i][2], slots[i][3]});
            }
        }
        return out;
    }

    /**
     * Searches from the end; an existing stack with the same id grows, capped at 99, so 95 plus 10
     * gives 99. Otherwise a new {id, qty} entry is appended. The message looks up the label in
     * table by id.
     */
    public static void addStack(Vector bag, DataEntry[] table, int itemId, int qty, boolean msg) {
        boolean append = true;

        for (int i = bag.size() - 1; i >= 0; i--) {
            short[] entry = (short[]) bag.elementAt(i);
            if (entry[0] == itemId) {
                entry[1] = (short) Math.min(99, entry[1] + qty);
                append = false;
                break;
            }
        }

        if (append)
            bag.addElement(new short[] {(short) itemId, (short) qty});

        if (msg)
            GameCanvas.showMessage("获得" + table[itemId].label + qty + "个", 1);

    }

    /**
     * Returns the count of the last entry with that id, or 0 when there is none.
     */
    public static int countItem(Vector bag, int typeIndex) {
        for (int i = bag.size() - 1; i >= 0; i--) {
            short[] entry = (short[]) bag.elementAt(i);
            if (entry[0] == typeIndex) {
                return entry[1];
            }
        }
        return 0;
    }

    // 装备包裹 删除装备
    public static boolean removeBag(byte rawIndex) {
        // Finds the first row whose type equals rawIndex, matching by equip type rather than row
        // position, shifts every later row up one and zeroes the last row. Removing type 5 from
        // rows 3, 5, 7 leaves 3, 7 and an empty row.
        byte foundIndex = -1;

        for (int i = 0; i < bagSlots.length; i++) {
            if (bagSlots[i][0] == rawIndex) {
                foundIndex = (byte) i;
                break;
            }
        }
        if (foundIndex != -1) {
            for (int i = foundIndex; i < bagSlots.length - 1; i++) {
                for (int j = 0; j < bagSlots[0].length; j++) {
                    bagSlots[i][j] = bagSlots[i + 1][j];
                }
            }
            for (int i = 0; i < bagSlots[0].length; i++) {
                bagSlots[bagSlots.length - 1][i] = 0;
            }
            return false;
        } else
            return false;
    }

    /**
     * With 5 held, removing 3 leaves 2 and returns false; removing 5 or more deletes the entry and
     * returns true. An absent id also returns true.
     */
    public static boolean removeItem(Vector bag, int typeIndex, int count) {
        for (int i = bag.size() - 1; i >= 0; i--) {
            short[] entry = (short[]) bag.elementAt(i);
            if (entry[0] == typeIndex) {
                if (entry[1] - count > 0) {
                    entry[1] = (short) Math.max(0, entry[1] - count);
                    return false;
                } else {
                    bag.removeElementAt(i);
                    i--;
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Gold cannot go below zero, but the message shows the requested amount: with 30 gold,
     * addGold(-50) leaves 0 and reports 50 lost.
     */
    public static void addGold(int delta) {
        gold = Math.max(0, gold + delta);
        GameCanvas.showMessage((delta > 0 ? "获得" : "失去") + "金钱" + Math.abs(delta), 1);
    }

    /**
     * Stops the current actor and goes to scene 15; the target scene itself is loaded later, at
     * load stage 20.
     */
    public static void requestReturn(int state) {
        npcs[currentNpc].setNextState(0);
        GameCanvas.setScene((byte) 15);

        pendingReset = true;
        returnState = state;
    }

    /**
     * Events run before actors and bombs move, and the camera is computed last so it uses this
     * frame's positions. The camera sits half a tile right of and above the actor's pixel
     * position, using tileWidth on both axes.
     */
    public void updateCamera() {
        SceneLoader.tickCommonEvents();

        this.updateNpcs();
        this.updateBombs();

        if (!cameraLocked) {
            cameraX = npcs[currentNpc].pixelX + view.tileWidth / 2;
            cameraY = npcs[currentNpc].pixelY - view.tileWidth / 2;
        }

        view.moveCamera(cameraX, cameraY);
    }

    /**
     * canExit is set after the scene switch.
     */
    static void openMessageMenu(String footer, String[] menu, boolean exitable) {
        GameCanvas.footerText = footer;
        GameCanvas.menuItems = menu;
        GameCanvas.selectedIndex = 0;

        GameCanvas.setScene((byte) 56);

        GameCanvas.canExit = exitable;
    }

    /**
     * The text "null" clears the lines; any other text is split with GameCanvas.splitToArray using
     * 8. bgIndex 0 means no background, and 1 selects the only entry of bgList.
     */
    public static void openListText(int bgIndex, String text) {
        GameCanvas.cursorIndex = 0;
        GameCanvas.setScene((byte) 45);

        if (text.equals("null"))
            GameCanvas.creditLines = null;
        else
            GameCanvas.creditLines = GameCanvas.splitToArray(text, 8);

        GameCanvas.backgroundImage = -1;
        short[] bgList = new short[] {62};
        if (bgIndex != 0)
            GameCanvas.backgroundImage = bgList[bgIndex - 1];

        GameCanvas.drawStep = 0;
    }

    /**
     * Returns 0 to bound inclusive: randomInt(2) yields 0, 1 or 2.
     */
    public static int randomInt(int bound) {
        return Math.abs(random.nextInt()) % (bound + 1);
    }

    void drawMapBanner(int x, int y) {
        int offset;

        if (!bannerShown)
            return;

        // The banner slides in: bannerStep 0 to 7 gives offsets -30, -26, ... -2, and from 8 on
        // the offset is clamped to 0.
        offset = Math.min(0, -30 + 4 * bannerStep);

        // The white name at depth 5000 over two black copies, offset one pixel up-left and
        // down-right at 4000, forms an outline.
        Painter.draw((byte) 4, view.mapName, x, y + offset, 20, 0, 0xffffff, 5000);
        Painter.draw((byte) 4, view.mapName, x - 1, y - 1 + offset, 20, 0, 0, 4000);
        Painter.draw((byte) 4, view.mapName, x + 1, y + 1 + offset, 20, 0, 0, 4000);

        if (bannerStep < 8) {
            ++bannerStep;
        }
    }

    /**
     * Handles one load stage per call and returns false until the last. Stage 35 returns without
     * advancing until the init events finish. Stage 40 starts the music, returns true and stays at
     * 40, so later calls start it again and return true. Stages with no case only advance.
     */
    public boolean runState() {
        switch (stateIndex) {
            case STATE_40:
                SoundPlayer.play(view.bgm, -1);
                return true;

            case STATE_38:
                loadBombs();
                if (!keepBombs)
                    bombs = null;
                // fall through

            case STATE_39:
                applyPending();
                break;

            case 15:
                // lastSelection -1 means no save slot was chosen; a chosen slot is loaded once and
                // then cleared.
                if (this.controller.lastSelection != -1) {
                    this.controller.loadSlot(this.controller.lastSelection, false);
                    this.controller.lastSelection = -1;
                }
                break;

            case STATE_10:
                // saveValid is consumed here, so the party is rebuilt at most once per load.
                if (GameCanvas.saveValid) {
                    GameCanvas.saveValid = false;
                    this.initSlots();
                }
                break;

            case STATE_20:
                if (pendingReset) {
                    SceneLoader.loadScene(returnState);
                    pendingReset = false;
                }
                applyPending();
                System.gc();
                break;

            case STATE_35:
                if (!SceneLoader.areInitEventsDone())
                    return false;
                break;

            // Releases map resources, actors, events and effects before the new map is loaded at
            // stage 30.
            case STATE_5:
                view.releaseResources();
                enemyTeam = null;
                Painter.releaseImages(new int[0]);
                Painter.releaseEffectImages(new int[0]);
                npcs = null;
                SceneLoader.releaseEvents();
                effects.removeAllElements();
                System.gc();
                break;

            case STATE_30:
                view.loadMap();
                System.gc();
                break;
            // Resets per-map view state: banner, weather timer, shake, scroll bars, script scene
            // flag, scroll origin, camera lock and battle flags.
            case STATE_1:
                bannerShown = false;

                effectTimer = 0;
                MapScene.shakeTimer = 0;

                scrollVel = 0;
                scrollPos = 0;

                ScriptRunner.sceneSet = false;
                MapScene.setScroll(0, 0);
                cameraLocked = false;

                BattleScene.autoBattle = true;
                BattleScene.paused = false;
                MapScene.scrollSpeed = 10;
                GameCanvas.paintCount = 0;
                break;

        }
        stateIndex++;
        return false;
    }

    /**
     * Returns the game to new-game values: no pending placement, the default return scene, cleared
     * script variables, zero gold, a one-card hand and deck, the HUD on, and empty bags, equipment
     * rows and task lists.
     */
    public void resetState() {
        pendingX = -1;
        pendingY = -1;
        pendingDir = -1;

        returnState = defaultState;

        SceneLoader.clearScriptVars();

        gold = 0;
        // A new game starts with one card in both hand and deck, which caps rollEnemyTeam at two
        // cards.
        handCards = new byte[] {1};
        deckCards = new byte[] {1};

        showHud = true;

        removedCount = 0;
        itemBag.removeAllElements();
        taskItemBag.removeAllElements();
        gemBag.removeAllElements();

        // 清空装备包裹
        for (int i = 0; i < bagSlots.length; i++) {
            for (int j = 0; j < bagSlots[i].length; j++) {
                bagSlots[i][j] = 0;
            }
        }

        activeTaskIds.removeAllElements();
        doneTaskIds.removeAllElements();
    }

    /**
     * frameList holds 5-byte records {cell, x, mirrored x, y, flip}. With pair true the mirrored x
     * is used and the flip bit inverted, so {2, 5, -5, 3, 0} draws cell 2 at (ax + 5, ay + 3)
     * unflipped, or at (ax - 5, ay + 3) flipped.
     */
    public static void drawSpriteFrames(short imageId, byte[] frameList, byte[][] cellTable, int ax, int ay, boolean pair,
            int depth) {
        for (int i = 0; i < frameList.length; i += 5) {
            Painter.draw(imageId, ax + frameList[i + (!pair ? 1 : 3)], ay + frameList[i + 2], cellTable[frameList[i]], 36,
                    (byte) (!pair ? frameList[i + 4] : (frameList[i + 4] ^ 1)), depth);
        }
    }

    /**
     * Each entry is {x, y, frame, type, flip, timer}, drawn at depth y plus baseDepth. Types 41,
     * 51, 52, 55 and 56 use the built-in slice tables and advance one frame per call. Any other
     * type reads frames and durations from the NpcData effect arrays at the type's position in
     * NpcData.effectIds, while its image comes from effectImageIds indexed by the type itself.
     */
    public static void drawEffectList(int x, int y, int baseDepth) {
        for (int i = effects.size() - 1; i >= 0; --i) {
            int[] find = (int[]) effects.elementAt(i);
            byte[] intArr = null;
            short[][] cellTable = null;
            short[][] effectCellTable = null;
            int depth = find[1] + baseDepth;

            MainScene.skipDraw = false;
            hasExtra = false;
            MainScene.useParts = false;

            byte frame = 0;
            byte flip = 0;
            short offsetLeft = 0;
            short offsetRight = 0;
            short offsetY = 0;
            byte index = -1;
            short imageId;

            // 内置特效使用固定切片，其余读取特效动作数据
            switch (find[3]) {
                // In each built-in table, intArr maps a frame to a cellTable slice, and
                // effectCellTable gives per frame the x offset for flip 0, the x offset for other
                // flips and, in column 3, a y offset; column 2 is not read here.
                case 41:
                    cellTable = new short[][] {{0, 0, 21, 25}, {21, 2, 25, 36}, {46, 8, 25, 30}, {71, 18, 25, 20},};
                    intArr = new byte[] {0, 1, 2, 3};
                    effectCellTable = new short[][] {{11, 10, 25, 0}, {13, 12, 36, 0}, {13, 12, 43, -14}, {13, 12, 43, -24},};
                    imageId = 97;
                    break;

                case 51:
                    cellTable = new short[][] {{0, 0, 20, 25}, {20, 0, 16, 20}, {36, 0, 20, 23},
                            {56, 0, 22, 25}, {78, 0, 14, 18},};
                    intArr = new byte[] {4, 1, 2, 3, 0, 0};
                    effectCellTable = new short[][] {{7, 7, 34, -16}, {8, 8, 42, -22}, {10, 10, 52, -29}, {11, 11, 60, -35},
                            {10, 10, 61, -36}, {10, 10, 61, -36},};
                    imageId = 82;
                    break;

                case 52:
                    cellTable = new short[][] {{0, 38, 23, 12}, {23, 7, 25, 43}, {48, 3, 24, 45}, {72, 0, 21, 40},};
                    intArr = new byte[] {0, 1, 2, 3};
                    effectCellTable = new short[][] {{9, 14, 12, 0}, {12, 13, 43, 0}, {10, 14, 45, 0}, {12, 9, 47, -7},};
                    imageId = 83;
                    break;

                case 55:
                    cellTable = new short[][] {{0, 5, 19, 19}, {20, 0, 29, 29},};
                    intArr = new byte[] {0, 1};
                    effectCellTable = new short[][] {{10, 9, 40, -21}, {15, 14, 45, -16},};
                    imageId = 87;
                    break;

                case 56:
                    cellTable = new short[][] {{0, 0, 22, 12}};
                    intArr = new byte[] {0, 0, 0, 0, 0};
                    effectCellTable = new short[][] {{11, 11, 0, 0}, {11, 11, 0, -3}, {11, 11, 0, -6}, {11, 11, 0, -3},
                            {11, 11, 0, 0},};
                    imageId = 181;
                    break;

                default: {
                    useParts = true;
                    // Types outside the built-in cases must be listed in NpcData.effectIds; -1
                    // from indexOfByte would fail the array lookups below.
                    index = indexOfByte(find[3], NpcData.effectIds);
                    // Motion fields read: 0 frame, 1 flip, 2 duration, 3 and 4 the x offsets for
                    // flip 0 and flip 1, 5 the y offset; the offsets are negated and truncated to
                    // a byte.
                    frame = (byte) NpcData.getMotionValue(NpcData.effectMotions[index][0][find[2]], 0);
                    int flipValue = NpcData.getMotionValue(NpcData.effectMotions[index][0][find[2]], 1);
                    // An effect flip of 1 inverts the motion's own flip.
                    flip = (byte) (find[4] == 1 ? flipValue ^ 1 : flipValue);
                    offsetLeft = (short) (byte) (NpcData.getMotionValue(NpcData.effectMotions[index][0][find[2]], 3) * -1);
                    offsetRight = (short) (byte) (NpcData.getMotionValue(NpcData.effectMotions[index][0][find[2]], 4) * -1);
                    offsetY = (short) (byte) (NpcData.getMotionValue(NpcData.effectMotions[index][0][find[2]], 5) * -1);
                    imageId = effectImageIds[find[3]];
                    break;
                }
            }

            if (MainScene.useParts) {
                // Type 8 also draws the image itself at the offset position, in addition to its
                // frame below.
                if (find[3] == 8) {
                    Painter.draw(imageId, x + find[0] + ((find[4] == 0) ? offsetLeft : offsetRight),
                            y + find[1] + offsetY, 20, (byte) find[4], depth);
                }

                // Without per-effect frame data, only type 5 draws, using NpcData.sharedFrames.
                // Other such types still run their timer but draw nothing.
                if (NpcData.effectFrames[index] == null) {
                    switch (find[3]) {
                        case 5:
                            Painter.draw(imageId, NpcData.sharedFrames, NpcData.effectClips[index],
                                    x + find[0] + ((find[4] == 0) ? offsetLeft : offsetRight), y + find[1] + offsetY,
                                    frame, flip != 0, depth);
                            break;
                        default:
                            break;
                    }
                } else {
                    int layerOffset = 0;
                    if (find[3] == 0)
                        layerOffset = 50;
                    if (find[3] == 30)
                        layerOffset = 500;
                    if (find[3] == 32)
                        layerOffset = 10;
                    if (find[3] == 34)
                        layerOffset = -500;
                    if (find[3] == 22)
                        layerOffset = 10001;
                    Painter.draw(imageId, NpcData.effectFrames[index], NpcData.effectClips[index],
                            x + find[0] + ((find[4] == 0) ? offsetLeft : offsetRight), y + find[1] + offsetY,
                            frame, flip != 0, depth + layerOffset);
                }
            } else if (intArr[find[2]] >= 0 && !MainScene.skipDraw) {
                Painter.draw(imageId, x + find[0] - effectCellTable[find[2]][find[4] == 0 ? 0 : 1],
                        y + find[1] + effectCellTable[find[2]][3], cellTable[intArr[find[2]]], 36, (byte) find[4], depth);
            }

            // The timer starts at 1 from queueEffect, so frame 0 shows for a single call; after
            // that the timer reloads from the motion's duration, so a frame with duration 3 shows
            // for three calls.
            if (useParts) {
                if (find[5] <= 0)
                    find[5] = (byte) NpcData.getMotionValue(NpcData.effectMotions[index][0][find[2]], 2);
                --find[5];
                // When the last motion frame ends, the effect is removed, and types 19 and 31
                // queue a fresh copy at the same spot, so they loop. The copy is appended past the
                // descending index and first draws on the next call.
                if (find[5] <= 0 && ++find[2] >= NpcData.effectMotions[index][0].length) {
                    effects.removeElementAt(i);

                    switch (find[3]) {
                        case 19:
                            queueEffect(find[0], find[1], 19, find[4]);
                            break;

                        case 31:
                            queueEffect(find[0], find[1], 31, find[4]);
                            break;

                        default:
                            break;
                    }
                }
            } else if (++find[2] >= intArr.length) {
                // Built-in effects end once every intArr frame has been drawn: type 41 has four
                // frames and is removed on its fourth call.
                effects.removeElementAt(i);
            }
        }
    }

    /**
     * cx, cy is the centre; fullSize false shrinks both sizes by 2.
     */
    public static void drawRing(int cx, int cy, int w, int h, int color, int depth, boolean fullSize) {
        if (!fullSize) {
            w -= 2;
            h -= 2;
        }

        // Converts the centre to a top-left corner: a 16 by 6 ring at (100, 50) with fullSize
        // false becomes 14 by 4 with its corner at (93, 48).
        Painter.draw((byte) 2, cx - w / 2, cy - h / 2, w, h, 0, 360, true, 20, color, depth);
    }

    // 加入新的效果
    public static void queueEffect(int px, int py, int typeId, int flip) {
        // {x, y, 帧, typeId, flip, 计时}
        effects.addElement(new int[] {px, py, 0, typeId, flip, 1});
    }

    public static void queueNumber(int imageId, int number, int x, int y) {
        // 最后一项为动画步数
        floatingNumbers.addElement(new int[] {imageId, number, x, y, 0});
    }

    // 绘制浮动数字动画
    public static void drawFloatingNumbers(int ax, int ay, int depth) {
        // Walks from the end, so removing a finished entry does not skip the next one.
        for (int ref = floatingNumbers.size() - 1; ref >= 0; --ref) {
            int[] valueRef = (int[]) floatingNumbers.elementAt(ref);
            int imageId = valueRef[0];
            int number = valueRef[1];
            int posX = valueRef[2];
            int posY = valueRef[3];
            int step = valueRef[4];

            // The sign is dropped; only the magnitude is drawn.
            if (number < 0)
                number = Math.abs(number);

            int digitCount = 0;
            int[] digits = new int[10];
            // Collects digits least significant first; the do loop yields one digit for 0.
            do {
                digits[digitCount] = number % 10;
                number /= 10;
                digitCount++;
            } while (number > 0);

            // The digit image holds 11 equal cells side by side, and digit d uses the cell at d
            // times the cell width.
            int digitWidth = Painter.getImage(imageId).getWidth() / 11;
            int height = Painter.getImage(imageId).getHeight();
            int startX = posX - digitWidth * digitCount / 2;
            int offsetX = 1;
            if (startX > 120)
                offsetX = -1;

            int digitIndex = digitCount - 1;
            while (digitIndex >= 0) {
                // Digits appear one per step from the left: for 305, step 0 draws 3, step 1 draws
                // 3 and 0, and step 2 onward draws all three.
                if (digitCount - 1 - digitIndex <= step) {
                    Painter.draw(imageId, ax + startX + floatOffsetX[step] * offsetX, ay + posY + floatOffsetY[step],
                            digits[digitIndex] * digitWidth, 0, digitWidth, height, 36, (byte) 0, posY + depth + 50);
                }
                digitIndex--;
                // Digits are spaced one pixel wider than a cell.
                startX += 1 + digitWidth;
            }

            // After 12 steps the entry is removed.
            if (++valueRef[4] >= floatOffsetX.length) {
                floatingNumbers.removeElementAt(ref);
                floatIndex++;
                if (floatIndex > 2)
                    floatIndex = 0;
            }
        }
    }

    /**
     * Clears the fixed 240 by 320 screen to black before drawing the star field.
     */
    public void drawBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        drawStars(g);
    }

    /**
     * Resets the flash timer, sets the sleep interval, scatters stars over the screen relative to
     * its centre with random lives 0 to 99, and switches to scene 50.
     */
    static void initStars() {
        starTimer = 0;
        GameMIDlet.sleepInterval = 50;

        starX = new short[STAR_COUNT];
        starY = new short[STAR_COUNT];
        starLife = new short[STAR_COUNT];

        for (int i = 0; i < STAR_COUNT; i++) {
            // >>> 1 clears the sign bit, so the remainder is never negative.
            starX[i] = (short) ((MainScene.random.nextInt() >>> 1) % 240 - starCenterX);
            starY[i] = (short) ((MainScene.random.nextInt() >>> 1) % 320 - starCenterY);
            starLife[i] = (short) ((MainScene.random.nextInt() >>> 1) % STAR_LIFE_MAX);

            // A star exactly at the centre would never move, since its projected offset stays 0,
            // so it is nudged to x 10.
            if (starX[i] == 0 && starY[i] == 0)
                starX[i] = 10;
        }

        GameCanvas.setScene((byte) 50);
    }

    void drawStars(Graphics g) {
        for (int i = 0; i < STAR_COUNT; i++) {
            // Each frame takes 4 off every life; a life below -31 restarts at 100, which keeps the
            // divisor 32 + life at 1 or more.
            starLife[i] -= 4;

            if (starLife[i] < -31)
                starLife[i] = STAR_LIFE_MAX;

            // Projects the star outward as life falls: for an x offset of 30, life 100 gives 14,
            // life 0 gives 60, and life -28 gives 480, off screen.
            int relX = (starX[i] * 64 / (32 + starLife[i]));
            int relY = (starY[i] * 64 / (32 + starLife[i]));

            int screenX = relX + starCenterX;
            int screenY = relY + starCenterY;

            // A star that leaves the screen restarts at full life, which pulls it back near its
            // starting offset.
            if (screenX < 0 || screenX > 2 * starCenterX)
                starLife[i] = STAR_LIFE_MAX;
            if (screenY < 0 || screenY > 2 * starCenterY)
                starLife[i] = STAR_LIFE_MAX;

            // Brightness rises as life falls: grey above 50, light grey above 25, white below
            // that.
            if (starLife[i] > 50)
                g.setColor(0x808080);
            else if (starLife[i] > 25)
                g.setColor(0xc0c0c0);
            else
                g.setColor(0xffffff);

            // Size is 1 pixel while life is above 0 and 2 pixels at 0 or less.
            int size = (STAR_LIFE_MAX - starLife[i]) / 50;

            if (size == 0)
                size = 1;

            g.fillRect(screenX, screenY, size, size);
        }

        // The centre sprite alternates between two 15-pixel cells every 5 frames.
        int frame = (GameMIDlet.frameCount % 10) / 5;

        Painter.drawRegionNow(g, 258, starCenterX - 8, starCenterY - 8, 15 * frame, 0, 15, 15, 0x14, 0);

        // From timer 100 a white disc grows by 10 pixels of radius per frame, so at 110 its radius
        // is 100; from 117 it alternates white and black each frame, and at 124 the scene switches
        // to 7.
        if (++starTimer >= 100) {
            if (starTimer >= 117)
                g.setColor((starTimer % 2 == 0) ? 0xffffff : 0);
            else
                g.setColor(0xffffff);

            int radius = (starTimer - 100) * 10;

            g.fillArc(starCenterX - radius, starCenterY - radius, radius * 2, radius * 2, 0, 360);
        }

        if (starTimer >= 124) {
            GameMIDlet.sleepInterval = 50;
            GameCanvas.setScene((byte) 7);
        }
    }

    /**
     * Scatters density flakes over the 240 by 320 screen; wind 0 on an axis gives speed 0 there,
     * otherwise 1 to 3 plus the wind. Life keeps a fall within one screen height: with y speed 4,
     * randomInt(78) + 2 gives 2 to 80 moves. duration goes into effectTimer.
     */
    public static void initSnow(int kind, int windX, int windY, int density, int duration) {
        snowKind = kind;
        snowWindX = windX;
        snowWindY = windY;
        snowCount = density;

        snowPos = new short[snowCount][2];
        snowVel = new byte[snowCount][2];
        snowType = new byte[snowCount];
        snowLife = new byte[snowCount];

        for (int i = 0; i < snowCount; i++) {

            snowPos[i][0] = (short) (randomInt(9999) % 240);
            snowPos[i][1] = (short) (randomInt(9999) % 320);

            snowVel[i][0] = (byte) (snowWindX == 0 ? 0 : randomInt(9999) % 3 + 1 + snowWindX);
            snowVel[i][1] = (byte) (snowWindY == 0 ? 0 : randomInt(9999) % 3 + 1 + snowWindY);

            // Types by kind: 3 gives 0 to 5, 1 gives 0 to 20, and 2 gives 0 to 2; other kinds
            // leave the new array's 0.
            switch (snowKind) {
                case 3:
                    snowType[i] = (byte) randomInt(5);
                    break;
                case 1:
                    snowType[i] = (byte) randomInt(20);
                    break;
                case 2:
                    snowType[i] = (byte) randomInt(2);
                    break;
            }

            snowLife[i] = (byte) (randomInt(320 / snowVel[i][1] - 2) + 2);
        }

        effectTimer = duration;
    }

    /**
     * Respawns at y 0 with x in 0 to 479, or -240 to 239 when the wind blows left, so drifting
     * flakes can enter from beyond the side.
     */
    private static void respawnSideSnow(int idx) {
        snowVel[idx][0] = (byte) (snowWindX == 0 ? 0 : randomInt(9999) % 3 + 1 + snowWindX);
        snowVel[idx][1] = (byte) (snowWindY == 0 ? 0 : randomInt(9999) % 3 + 1 + snowWindY);

        snowPos[idx][0] = (short) (randomInt(9999) % 480 - ((snowWindX < 0) ? 240 : 0));
        snowPos[idx][1] = 0;

        switch (snowKind) {
            case 3:
                snowType[idx] = (byte) randomInt(5);
                break;
            case 1:
                snowType[idx] = (byte) randomInt(20);
                break;
            case 2:
                snowType[idx] = (byte) randomInt(2);
                break;
        }

        snowLife[idx] = (byte) (randomInt(320 / snowVel[idx][1] - 2) + 2);
    }

    private static void respawnSnowTop(int idx) {
        // 在地图宽度内随机横坐标，从当前视口顶部重新落下
        snowPos[idx][0] = (short) (randomInt(9999) % (MapScene.mapSize[0] * MapScene.tileHeight));
        snowPos[idx][1] = (short) (MapScene.scrollY);

        snowVel[idx][0] = (byte) (snowWindX == 0 ? 0 : randomInt(9999) % 3 + 1 + snowWindX);
        snowVel[idx][1] = (byte) (snowWindY == 0 ? 0 : randomInt(9999) % 3 + 1 + snowWindY);

        switch (snowKind) {
            case 3:
                snowType[idx] = (byte) randomInt(5);
                break;
            case 1:
                snowType[idx] = (byte) randomInt(20);
                break;
            case 2:
                snowType[idx] = (byte) randomInt(2);
                break;
        }

        snowLife[idx] = (byte) (randomInt(320 / snowVel[idx][1] - 2) + 2);
    }

    public static void updateSnow(boolean fromTop) {
        int idx;

        // With no weather time left, flakes freeze in place.
        if (effectTimer == 0)
            return;

        for (idx = 0; idx < snowCount; idx++) {

            // A dead flake is respawned instead of moved that frame. fromTop true picks the top
            // respawn, false the side respawn.
            if (snowLife[idx] <= 0) {
                if (fromTop)
                    respawnSnowTop(idx);
                else
                    respawnSideSnow(idx);
            } else {

                snowPos[idx][0] += snowVel[idx][0];
                snowPos[idx][1] += snowVel[idx][1];
                snowLife[idx]--;
            }
        }
    }

    public static void drawSnow(int mx, int my, int depth) {
        int i;

        if (effectTimer == 0)
            return;

        for (i = 0; i < snowCount; i++) {

            // Kind 1 draws from the flake to a point 2 pixels left and type + 10 lower; kind 2
            // draws a circle of diameter 2 * type + 1, so type 3 gives 7.
            switch (snowKind) {
                case 1:
                    Painter.draw((byte) 3, mx + snowPos[i][0], my + snowPos[i][1], mx + snowPos[i][0] - 2,
                            my + snowPos[i][1] + snowType[i] + 10, 0xffffff, depth);
                    break;

                case 2:
                    Painter.draw((byte) 2, mx + snowPos[i][0], my + snowPos[i][1], snowType[i] * 2 + 1, snowType[i] * 2 + 1, 0, 360,
                            true, 0x14, 0xffffff, depth);
                    break;
            }
        }
        if (effectTimer > 0)
            effectTimer--;
    }

    /**
     * Reads the shared base tables, then one clip, frame and motion file per id for sprites,
     * fighters and effects, named by the prefix s, f or e plus the id. Each result array is
     * parallel to its id array, so a type finds its data by its position in the id list. A null id
     * list leaves those arrays untouched.
     */
    public void loadSprites() {
        NpcData.baseMotions = this.readBytes3D("/npcdata/b0m.bin");

        NpcData.baseFrames = this.readBytes2D("/npcdata/b0f.bin");

        NpcData.baseClips = this.readBytes2DShort("/npcdata/b0c.bin");

        if (NpcData.spriteIds != null) {
            int count = NpcData.spriteIds.length;
            NpcData.spriteClips = new byte[count][][];
            NpcData.spriteFrames = new byte[count][][];
            NpcData.spriteMotions = new byte[count][][][];

            for (int i = 0; i < count; i++) {
                byte id = NpcData.spriteIds[i];
                NpcData.spriteClips[i] = this.readBytes2DShort("/npcdata/s" + id + "c.bin");
                NpcData.spriteFrames[i] = this.readBytes2D("/npcdata/s" + id + "f.bin");
                NpcData.spriteMotions[i] = this.readBytes3D("/npcdata/s" + id + "m.bin");
            }
        } else {
            System.out.println("nothing sprite!!!");
        }

        if (NpcData.fighterIds != null) {
            int count = NpcData.fighterIds.length;
            NpcData.fighterClips = new byte[count][][];
            NpcData.fighterFrames = new byte[count][][];
            NpcData.fighterMotions = new byte[count][][][];

            for (int i = 0; i < count; i++) {
                byte id = NpcData.fighterIds[i];
                NpcData.fighterClips[i] = this.readBytes2DShort("/npcdata/f" + id + "c.bin");
                NpcData.fighterFrames[i] = this.readBytes2D("/npcdata/f" + id + "f.bin");
                NpcData.fighterMotions[i] = this.readBytes3D("/npcdata/f" + id + "m.bin");
            }
        } else {
            System.out.println("nothing fighter!!!");
        }

        if (NpcData.effectIds != null) {
            int count = NpcData.effectIds.length;
            NpcData.effectClips = new byte[count][][];
            NpcData.effectFrames = new byte[count][][];
            NpcData.effectMotions = new byte[count][][][];

            for (int i = 0; i < count; i++) {
                byte id = NpcData.effectIds[i];
                NpcData.effectClips[i] = this.readBytes2DShort("/npcdata/e" + id + "c.bin");
                NpcData.effectFrames[i] = this.readBytes2D("/npcdata/e" + id + "f.bin");
                NpcData.effectMotions[i] = this.readBytes3D("/npcdata/e" + id + "m.bin");
            }
        } else {
            System.out.println("nothing effect!!!");
        }
    }

    /**
     * Hands enemyTeam, deckCards and the remaining weather time to the battle setup, then stops
     * the weather.
     */
    public void flushBattle() {
        Painter.releaseEffectImages(new int[0]);

        controller.gameLogic.setupBattle(enemyTeam, deckCards, effectTimer);
        effectTimer = 0;
    }

    /**
     * Splits at maxLineChars: a 14-character message shows 10 characters on the first line and 4
     * on the second, and the second line is not split further.
     */
    void drawSpeech(String message) {

        String part0 = message.substring(0, Math.min(maxLineChars, message.length()));
        Painter.draw((byte) 4, part0, 12, MapScene.screenHeight - 36 + controller.fontHeight / 2, 36, 0, 7284483, 650);

        if (maxLineChars < message.length()) {

            String part1 = message.substring(maxLineChars, message.length());
            Painter.draw((byte) 4, part1, 12, MapScene.screenHeight - 16 + controller.fontHeight / 2, 36, 0, 7284483, 650);
        }
    }

    /**
     * Each of the three cells shows for two updates.
     */
    byte[] bombFrames = new byte[] {0, 0, 1, 1, 2, 2};

    /**
     * Rows in the map's emy.dat are {type, x, y, dir}; x is shifted 8 right and dir -1 makes an
     * idle bomb. Other bombs patrol and start at a random step 0 to 12, pushed 3 pixels per step
     * when heading right or down, so patrols start out of step. Row {2, 40, 100, 0} with step 5
     * starts at x 63.
     */
    public void loadBombs() {
        int i;

        bombs = null;

        short[][] rows = loadBombTable("/bomb/" + view.mapDir + "emy.dat");
        if (rows == null) {
            return;
        }

        bombs = new short[rows.length][8];

        for (i = 0; i < bombs.length; i++) {
            bombs[i][7] = rows[i][0];

            bombs[i][0] = (short) (rows[i][1] + 8);

            bombs[i][1] = rows[i][2];

            if (rows[i][3] == -1) {
                bombs[i][2] = 0;
                bombs[i][3] = 0;
            } else {
                bombs[i][2] = rows[i][3];
                bombs[i][3] = 1;
                bombs[i][4] = (short) randomInt(12);
                switch (bombs[i][2]) {
                    case 0:
                        bombs[i][0] = (short) (bombs[i][0] + 3 * bombs[i][4]);
                        break;
                    case 2:
                        bombs[i][1] = (short) (bombs[i][1] + 3 * bombs[i][4]);
                        break;
                }
            }

            bombs[i][5] = (short) randomInt(bombFrames.length - 1);
        }
    }

    /**
     * Divides the gap by span on each axis with integer division, returning (1, 1) when both parts
     * round to 0. From (0, 0) to (25, -7), span 10 gives (2, 0) and span 1 gives the whole gap;
     * span must not be 0.
     */
    public static short[] stepVector(int sx, int sy, int tx, int ty, int span) {
        short[] result = new short[2];

        result[0] = (short) ((tx - sx) / span);
        result[1] = (short) ((ty - sy) / span);

        if (result[0] == 0 && result[1] == 0) {
            result[0] = 1;
            result[1] = 1;
        }

        return result;
    }

    public void updateBombs() {
        if (bombs == null)
            return;

        // Bombs stay still while the map has no enemy list, while SceneLoader.playerControl is
        // false, or while a script scene is set.
        if (view.enemyIds == null || !SceneLoader.playerControl || ScriptRunner.sceneSet)
            return;

        // Range checks use a point 8 right of and 8 above the actor's pixel position.
        int playerX = npcs[currentNpc].pixelX + 8;
        int playerY = npcs[currentNpc].pixelY - 8;

        for (int i = 0; i < bombs.length; i++) {
            if (bombs[i][3] != 4) {
                switch (bombs[i][3]) {
                    case 0:
                        if (safeZone)
                            break;
                        // The range is a square: both axis gaps must be under 31.
                        if (Math.abs(bombs[i][0] - playerX) < 31 && Math.abs(bombs[i][1] - playerY) < 31) {
                            bombs[i][3] = 2;
                            bombs[i][6] = 10;
                        }
                        break;

                    case 1: {
                        int xDir = 0;
                        int yDir = 0;

                        if (bombs[i][2] == 0)
                            xDir = 1;
                        else if (bombs[i][2] == 1)
                            xDir = -1;

                        if (bombs[i][2] == 2)
                            yDir = 1;
                        else if (bombs[i][2] == 3)
                            yDir = -1;

                        bombs[i][0] = (short) (bombs[i][0] + 3 * xDir);
                        bombs[i][1] = (short) (bombs[i][1] + 3 * yDir);

                        // The step counter runs 1 to 12 and on the 13th move resets and reverses,
                        // so each full patrol leg is 13 moves of 3 pixels, 39 pixels.
                        if (++bombs[i][4] > 12) {
                            bombs[i][4] = 0;
                            bombs[i][2] = (short) (bombs[i][2] ^ 1);
                        }

                        if (!safeZone && Math.abs(bombs[i][0] - playerX) < 31 && Math.abs(bombs[i][1] - playerY) < 31) {
                            bombs[i][3] = 2;
                            bombs[i][6] = 10;
                        }
                        break;
                    }

                    case 2:
                        if (Math.abs(bombs[i][0] - playerX) < 31 && Math.abs(bombs[i][1] - playerY) < 31) {
                            // The chase divisor starts at 10 and drops by one per update to 1, so
                            // a bomb first closes a tenth of the gap and soon the whole gap: a
                            // 30-pixel gap gives a 3-pixel first step.
                            short[] step = stepVector(bombs[i][0], bombs[i][1], playerX, playerY, bombs[i][6]);

                            if (bombs[i][6] > 1)
                                bombs[i][6]--;

                            bombs[i][0] += step[0];
                            bombs[i][1] += step[1];

                            if (Math.abs(bombs[i][0] - playerX) < 8 && Math.abs(bombs[i][1] - playerY) < 8) {
                                if (GameCanvas.currentScreen == 7) {
                                    // Contact within 8 pixels starts a battle only on scene 7, and
                                    // only when the player's pixel x equals homeX and its pixel y
                                    // equals homeY + 1. lastBombType keeps the bomb's type for
                                    // rollEnemyTeam.
                                    if (npcs[currentNpc].pixelX == npcs[currentNpc].homeX && npcs[currentNpc].pixelY == npcs[currentNpc].homeY + 1) {

                                        bombs[i][3] = 3;
                                        lastBombType = (byte) bombs[i][7];

                                        startBattle();
                                    }
                                }
                            }
                        } else {
                            // Out of range, a chaser becomes idle, not patrolling, even if it
                            // started on a patrol.
                            bombs[i][3] = 0;
                        }
                        break;

                    // A hit bomb is retired on the next update.
                    case 3:
                        bombs[i][3] = 4;
                        break;
                }

                // The animation index cycles through the six entries of bombFrames.
                if (++bombs[i][5] >= bombFrames.length)
                    bombs[i][5] = 0;
            }
        }
    }

    public void drawBombs() {
        int i;

        if (bombs == null || view.enemyIds == null)
            return;

        for (i = 0; i < bombs.length; i++) {
            if (bombs[i][3] != 4) {
                // The shadow ring alternates between full size and 2 pixels smaller every three
                // frames.
                drawRing(bombs[i][0], bombs[i][1], 16, 6, 0, 0, (GameMIDlet.frameCount % 6) / 3 == 0);

                // Type 2 uses image 58 and other types 57; the draw depth follows the bomb's y.
                Painter.draw((bombs[i][7] == 2) ? 58 : 57, bombs[i][0] - 8, bombs[i][1] - 3, 16 * bombFrames[bombs[i][5]], 0, 16, 35,
                        36, (byte) 0, bombs[i][1] + 30);
            }
        }
    }

    /**
     * Format: a count byte, then per entry a byte n and n times 5 bytes, matching the 5-byte
     * records drawSpriteFrames reads. A missing resource returns null; a read error prints and
     * returns what was filled so far.
     */
    public byte[][] readBytes2D(String resName) {
        InputStream inputStream = this.getClass().getResourceAsStream(resName);

        if (inputStream == null) {
            System.out.println("找不到 " + resName);
            return null;
        }

        DataInputStream dis = new DataInputStream(inputStream);

        byte[][] result = null;

        try {
            int frameCount = dis.readByte();
            result = new byte[frameCount][];

            for (int i = 0; i < frameCount; i++) {
                // 每项字节数 = 片段数 * 5
                int sizeInBytes = dis.readByte() * 5;
                result[i] = new byte[sizeInBytes];

                for (int j = 0; j < sizeInBytes; j++) {
                    result[i][j] = dis.readByte();
                }
            }

            dis.close();

        } catch (Exception e) {
            System.out.println("not find file:" + resName);
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Format: a count byte, then per entry its slot index, a sub-count and that many 7-byte
     * records. The result always has 21 slots; slots not listed stay null, and an index outside 0
     * to 20 ends in the error path.
     */
    public byte[][][] readBytes3D(String resName) {
        InputStream inputStream = this.getClass().getResourceAsStream(resName);

        if (inputStream == null) {
            System.out.println("找不到 " + resName);
            return null;
        }

        DataInputStream dis = new DataInputStream(inputStream);

        byte[][][] result = null;

        try {
            byte entryCount = dis.readByte();

            result = new byte[21][][];

            for (int i = 0; i < entryCount; i++) {
                byte entryIndex = dis.readByte();
                byte subEntryCount = dis.readByte();

                // 每个子项 7 个字节
                result[entryIndex] = new byte[subEntryCount][7];

                for (int j = 0; j < subEntryCount; j++) {
                    for (int k = 0; k < 7; k++) {
                        result[entryIndex][j][k] = dis.readByte();
                    }
                }
            }

            dis.close();

        } catch (Exception e) {
            System.out.println("not find file:" + resName);
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Format: a short count, then count records of 4 bytes each.
     */
    public byte[][] readBytes2DShort(String resName) {
        InputStream inputStream = this.getClass().getResourceAsStream(resName);

        if (inputStream == null) {
            System.out.println("找不到 " + resName);
            return null;
        }

        DataInputStream dis = new DataInputStream(inputStream);
        byte[][] result = null;

        int count = 0;
        try {
            count = dis.readShort();
            result = new byte[count][4];

            for (int i = 0; i < count; i++) {
                result[i][0] = dis.readByte();
                result[i][1] = dis.readByte();
                result[i][2] = dis.readByte();
                result[i][3] = dis.readByte();
            }

            dis.close();
        } catch (Exception e) {
            System.out.println("not find file:" + resName);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Format of /dat/taskItem.dat: a short count, then per record two UTF-8 strings, each preceded
     * by a short byte length. Any failure, including a missing resource, only prints a message and
     * leaves taskItems as far as it was filled.
     */
    public static void loadTaskItems() {
        try {
            DataInputStream dis = new DataInputStream(("").getClass().getResourceAsStream("/dat/taskItem.dat"));

            short count = dis.readShort();
            taskItems = new DataEntry[count];

            for (int i = 0; i < count; ++i) {
                taskItems[i] = new DataEntry();
                short len = dis.readShort();
                byte[] buf = new byte[len];

                dis.read(buf);
                taskItems[i].label = new String(buf, "UTF-8");

                len = dis.readShort();
                buf = new byte[len];
                dis.read(buf);
                taskItems[i].text = new String(buf, "UTF-8");
            }
            dis.close();
        } catch (Exception e) {
            System.out.println("taskItem load error!!!");
        }
    }

    /**
     * Same string header as loadTaskItems, followed by 15 shorts in the order the fields are
     * assigned.
     */
    public static void loadItems() {
        try {
            DataInputStream dis = new DataInputStream(("").getClass().getResourceAsStream("/dat/item.dat"));

            short count = dis.readShort();
            items = new AttributeSet[count];

            for (int i = 0; i < count; ++i) {
                items[i] = new AttributeSet();
                short len = dis.readShort();
                byte[] buf = new byte[len];

                dis.read(buf);
                items[i].label = new String(buf, "UTF-8");

                len = dis.readShort();
                buf = new byte[len];
                dis.read(buf);
                items[i].text = new String(buf, "UTF-8");

                items[i].targetKind = dis.readShort();
                items[i].useLimit = dis.readShort();
                items[i].reusable = dis.readShort();
                items[i].hpGain = dis.readShort();
                items[i].hpPercent = dis.readShort();
                items[i].mpGain = dis.readShort();
                items[i].mpPercent = dis.readShort();
                items[i].maxHpGain = dis.readShort();
                items[i].maxMpGain = dis.readShort();
                items[i].attackGain = dis.readShort();
                items[i].defenseGain = dis.readShort();
                items[i].agilityGain = dis.readShort();
                items[i].statusType = dis.readShort();
                items[i].price = dis.readShort();
                items[i].icon = dis.readShort();

            }
            dis.close();

        } catch (Exception e) {
            System.out.println("item load error!!!");
        }
    }

    /**
     * After the two strings come three shorts narrowed to bytes, three shorts, four skill bytes
     * written into the skills array of the new Actor, and three more shorts.
     */
    public static void loadEquips() {
        try {
            DataInputStream dis = new DataInputStream(("").getClass().getResourceAsStream("/dat/equip.dat"));

            short count = dis.readShort();
            equips = new Actor[count];

            for (int i = 0; i < count; ++i) {
                equips[i] = new Actor();
                short len = dis.readShort();
                byte[] buf = new byte[len];

                dis.read(buf);
                equips[i].label = new String(buf, "UTF-8");

                len = dis.readShort();
                buf = new byte[len];
                dis.read(buf);
                equips[i].text = new String(buf, "UTF-8");

                equips[i].slotType = (byte) dis.readShort();
                equips[i].level = (byte) dis.readShort();
                equips[i].requiredLevel = (byte) dis.readShort();
                equips[i].attackBonus = dis.readShort();
                equips[i].defenseBonus = dis.readShort();
                equips[i].speed = dis.readShort();

                for (int j = 0; j < 4; ++j) {
                    equips[i].skills[j] = dis.readByte();
                }

                equips[i].suit = dis.readShort();
                equips[i].price = dis.readShort();
                equips[i].icon = dis.readShort();
            }
            dis.close();

        } catch (Exception e) {
            System.out.println("equip load error!!!");
        }

    }

    /**
     * Reads two strings and eighteen shorts, then the cast fields and two hit blocks; each hit
     * frame list is a comma-separated string parsed to bytes, followed by a hit count byte.
     */
    public static void loadSkills() {
        try {
            DataInputStream dis = new DataInputStream(("").getClass().getResourceAsStream("/dat/skill.dat"));

            short count = dis.readShort();
            skills = new RecordData[count];

            for (int i = 0; i < count; ++i) {
                skills[i] = new RecordData();
                short len = dis.readShort();
                byte[] buf = new byte[len];

                dis.read(buf);
                skills[i].name = new String(buf, "UTF-8");

                len = dis.readShort();
                buf = new byte[len];
                dis.read(buf);
                skills[i].description = new String(buf, "UTF-8");

                skills[i].targetType = dis.readShort();
                skills[i].useLimit = dis.readShort();
                skills[i].attackMode = dis.readShort();
                skills[i].hpCost = dis.readShort();
                skills[i].mpCost = dis.readShort();
                skills[i].damageFormula = dis.readShort();
                skills[i].damageBase = dis.readShort();
                skills[i].damagePerLevel = dis.readShort();
                skills[i].attackBonus = dis.readShort();
                skills[i].defenseBonus = dis.readShort();
                skills[i].speedBonus = dis.readShort();
                skills[i].dodgeBonus = dis.readShort();
                skills[i].statusRounds = dis.readShort();
                skills[i].removedStatus = dis.readShort();
                skills[i].addedStatus = dis.readShort();
                skills[i].statusChance = dis.readShort();
                skills[i].critBonus = dis.readShort();
                skills[i].castEffect = dis.readShort();
                // castLength and castLength2 are single bytes in the file, unlike the short fields around
                // them.
                skills[i].castLength = dis.readByte();
                skills[i].castEffect2 = dis.readShort();
                skills[i].castLength2 = (byte) (short) dis.readByte();
                skills[i].hitEffect = dis.readShort();

                len = dis.readShort();
                buf = new byte[len];
                dis.read(buf);

                String l = new String(buf, "utf-8");
                String[] temp = ScriptRunner.splitTrimmed(l, ",");

                skills[i].hitFrames = new byte[temp.length];
                for (int j = 0; j < temp.length; j++)
                    skills[i].hitFrames[j] = (byte) ScriptRunner.parseInt(temp[j]);

                skills[i].hitCount = dis.readByte();
                skills[i].hitEffect2 = dis.readShort();

                len = dis.readShort();
                buf = new byte[len];
                dis.read(buf);

                l = new String(buf, "utf-8");
                temp = ScriptRunner.splitTrimmed(l, ",");

                skills[i].hitFrames2 = new byte[temp.length];
                for (int j = 0; j < temp.length; j++)
                    skills[i].hitFrames2[j] = (byte) ScriptRunner.parseInt(temp[j]);

                skills[i].hitCount2 = dis.readByte();
            }
            dis.close();

        } catch (Exception e) {
            System.out.println("skill load error!!!");
        }
    }

    /**
     * File order differs from the column order of propStats: name, stats 0 and 1, a comma list or
     * the text null, two ints into propValues, stats 2 to 9 as shorts, stat 10 as a single byte,
     * then stats 11 and 12.
     */
    public static void loadProps() {
        try {
            DataInputStream dis = new DataInputStream(("").getClass().getResourceAsStream("/dat/prop.dat"));

            short count = dis.readShort();
            NpcData.propNames = new String[count];

            NpcData.propLists = new byte[count][];
            NpcData.propStats = new short[count][13];

            NpcData.propValues = new int[count][2];

            for (int i = 0; i < count; ++i) {

                short len = dis.readShort();
                byte[] buf = new byte[len];

                dis.read(buf);
                NpcData.propNames[i] = new String(buf, "UTF-8");

                NpcData.propStats[i][0] = dis.readShort();
                NpcData.propStats[i][1] = dis.readShort();

                len = dis.readShort();
                buf = new byte[len];
                dis.read(buf);

                String l = (new String(buf, "UTF-8")).trim();
                if (!l.equals("null")) {
                    String[] temp = ScriptRunner.splitTrimmed(l, ",");

                    NpcData.propLists[i] = new byte[temp.length];
                    for (int j = 0; j < temp.length; j++)
                        NpcData.propLists[i][j] = (byte) ScriptRunner.parseInt(temp[j]);
                } else {
                    NpcData.propLists[i] = null;
                }

                NpcData.propValues[i][0] = dis.readInt();

                NpcData.propValues[i][1] = dis.readInt();

                NpcData.propStats[i][2] = dis.readShort();
                NpcData.propStats[i][3] = dis.readShort();
                NpcData.propStats[i][4] = dis.readShort();
                NpcData.propStats[i][5] = dis.readShort();
                NpcData.propStats[i][6] = dis.readShort();
                NpcData.propStats[i][7] = dis.readShort();
                NpcData.propStats[i][8] = dis.readShort();
                NpcData.propStats[i][9] = dis.readShort();

                NpcData.propStats[i][10] = dis.readByte();

                NpcData.propStats[i][11] = dis.readShort();

                NpcData.propStats[i][12] = dis.readShort();
            }
            dis.close();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("人物属性 load error!!!");
        }
    }

    /**
     * Format: a short segment count, then per segment a byte count and that many shorts. A missing
     * resource returns null, which loadBombs treats as no bombs.
     */
    public static short[][] loadBombTable(String resName) {
        InputStream inputStream = ("".getClass().getResourceAsStream(resName));

        if (inputStream == null) {
            return null;
        }

        DataInputStream dis = new DataInputStream(inputStream);
        short[][] result = null;

        try {

            int segmentCount = dis.readShort();
            result = new short[segmentCount][];

            for (int i = 0; i < segmentCount; i++) {
                // 每段的值个数
                int valCount = dis.readByte();
                result[i] = new short[valCount];

                for (int j = 0; j < valCount; j++)
                    result[i][j] = dis.readShort();
            }

            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Runs any earlier pending callback first, so a new request never silently replaces an old
     * one.
     */
    public static void setCallback(ScriptRunner runner, String label) {
        flushCallback();
        callback = runner;
        callbackArg = label;
    }

    /**
     * Jumps the runner to its label once and clears both fields, so a second flush does nothing;
     * updateScroll calls this when the bars stop.
     */
    public static void flushCallback() {
        if (callback == null)
            return;

        callback.jumpTo(callbackArg);

        callback = null;
        callbackArg = null;
    }

    /**
     * Script runner and label to jump to the next time the scroll bars reach a limit.
     */
    static ScriptRunner callback;
    static String callbackArg;

    /**
     * Inclusive at both ends and takes them in either order: randomRange(15, 5) behaves like
     * randomRange(5, 15).
     */
    public static int randomRange(int a, int b) {
        if (a == b) {

            return a;
        }
        int lo = a, hi = b;

        if (lo > hi) {
            lo = b;
            hi = a;
        }

        return Math.abs(random.nextInt()) % (hi - lo + 1) + lo;
    }

    /**
     * 30 drops, each {x, y, slice, speed}; each dropSrc table gives three source slices, with
     * matching y offsets in its dropOffset table.
     */
    static short[][] rainDrops;
    static byte[][] dropSrcA = {{0, 0, 21, 11}, {0, 12, 22, 7}, {0, 21, 23, 7}};

    static byte[] dropOffsetA = {0, -2, -2};
    static byte[][] dropSrcB = {{0, 0, 39, 16}, {0, 16, 41, 11}, {1, 29, 37, 10}};
    static byte[] dropOffsetB = {0, -3, -3};

    /**
     * direction true starts drops right of the screen and moves them left, false the reverse. Drop
     * i sits i times 5 to 15 pixels farther out and 10 i pixels down: with direction true, i 4 and
     * a roll of 10 gives x 288, y 40.
     */
    static void initRain(boolean direction) {

        rainDrops = new short[30][4];
        for (int i = 0; i < rainDrops.length; i++) {
            rainDrops[i][0] = (short) ((!direction ? -8 : 248) + (!direction ? -1 : 1) * i * (randomRange(5, 15)));
            rainDrops[i][1] = (short) (0 + 10 * i);
            rainDrops[i][2] = (short) randomInt(2);
            rainDrops[i][3] = (short) (randomRange(3, 5));
        }
    }

    static void clearRain() {

        rainDrops = null;
    }

    static void drawRain(int baseX, int baseY, boolean direction) {

        if (rainDrops == null)
            return;
        for (int i = 0; i < rainDrops.length; i++) {
            // Moves 3 * speed pixels per frame, 9 to 15.
            rainDrops[i][0] = (short) (rainDrops[i][0] + 3 * rainDrops[i][3] * (direction ? -1 : 1));

            // Even drops use the larger slices, odd drops the smaller ones, both plus the base
            // offset.
            if (i % 2 == 0) {
                Painter.draw(247, baseX + rainDrops[i][0], baseY + rainDrops[i][1] + dropOffsetB[rainDrops[i][2]], dropSrcB[rainDrops[i][2]], 36, (byte) 0, 5001);
            } else {
                Painter.draw(248, baseX + rainDrops[i][0], baseY + rainDrops[i][1] + dropOffsetA[rainDrops[i][2]], dropSrcA[rainDrops[i][2]], 36, (byte) 0, 5001);
            }

            // The slice advances and wraps from 2 to 0, so drops alternate slices 0 and 1; a 2
            // from initRain shows only on the first draw.
            rainDrops[i][2]++;

            if (rainDrops[i][2] >= 2) {
                rainDrops[i][2] = 0;
            }

            // A drop that leaves the far side restarts at its initial offset with a new speed and
            // keeps its y.
            if (direction) {
                if (rainDrops[i][0] < -20) {
                    rainDrops[i][0] = (short) ((!direction ? -8 : 248) + (!direction ? -1 : 1) * i * (randomRange(5, 15)));
                    rainDrops[i][3] = (short) (randomRange(3, 5));
                }
            } else {
                if (rainDrops[i][0] > 260) {

                    rainDrops[i][0] = (short) ((!direction ? -8 : 248) + (!direction ? -1 : 1) * i * (randomRange(5, 15)));
                    rainDrops[i][3] = (short) (randomRange(3, 5));
                }
            }
        }
    }

}
