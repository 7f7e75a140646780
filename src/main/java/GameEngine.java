/*
 * Holds the game's shared state as static fields: party, inventory, quest log, field sprites,
 * current map and roaming enemy markers. It also drives each frame on the field: runGame updates
 * script, sprites, markers and camera, then drawGame queues the map, sprites, effects and overlays
 * for drawing. initGame is a loader that does one stage per call and must be called repeatedly
 * until it returns true. Queued effects (hitEffectV, numEffV) advance one step per draw call and
 * remove themselves when done. The loaders at the end fill the item, equip, skill, prop and
 * animation tables from binary resources, and the drawing code indexes those tables.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine {

	static int moneyRate = 1;
	static int expRate = 1;
	/**
	 * Three party slots, filled with new Fighter objects by initRole when a new game starts.
	 */
	public static Fighter[] fighters = new Fighter[3];
	public static skill[] skills;
	public static item[] items;
	public static equip[] equips;
	public static ItemInterface[] taskItems;
	/**
	 * Set by the constructor, so it refers to the most recently built engine.
	 */
	public static GameEngine me;
	/**
	 * teamfight goes to the battle in initBattle and caps the random enemy count in rndInitEnemy;
	 * emyTeam is rebuilt by rndInitEnemy or toBattle before each battle.
	 */
	public static byte[] teamfight;
	public static byte[] team;
	public static byte[] emyTeam;
	MyGameCanvas canvas;
	public static GameMap map;
	static GameSprite[] sprite;
	public static int money = 0;
	/**
	 * Each of these vectors holds short[]{type, count} entries, created and merged by getItem.
	 */
	public static Vector itemPackage = new Vector();
	public static Vector taskItemPackage = new Vector();
	public static Vector gemPackage = new Vector();
	/**
	 * Twenty-four equipment slots of four bytes each. A slot is empty when byte 0 is 0.
	 * getEquip(type) fills byte 0 with the type and bytes 1 to 3 with the first three equipSkill
	 * values.
	 */
	public static byte[][] equipPackage = new byte[24][4];
	/**
	 * Index of the player's sprite in sprite[]; key input, camera and marker collision all use it.
	 */
	public static byte spriteIndex;

	/**
	 * Reads MyGameCanvas.me, so the canvas must already exist; the map is built for a 240 by 320
	 * screen.
	 */
	public GameEngine() {
		me = this;
		canvas = MyGameCanvas.me;
		map = new GameMap(this, 240, 320);
	}

	/**
	 * Each text line becomes one row split on spaces, which replaces the pre-sized row, so rows
	 * take whatever length the line has. Column 0 is the key that getTaskIndex matches.
	 */
	public static void loadTasks() {
		String[] lines = Event.splitString(Script.loadTxt("/tasks.txt"), "\n");
		tasks = new String[lines.length][2];
		for (int i = 0; i < tasks.length; i++) {
			tasks[i] = Event.splitString(lines[i], " ");
		}
	}

	/**
	 * Linear search on column 0. Returns -1 when tasks were never loaded or no row matches; key
	 * must not be null.
	 */
	public static int getTaskIndex(String key) {
		if (tasks == null)
			return -1;
		for (int i = 0; i < tasks.length; i++) {
			if (key.equals(tasks[i][0])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Active task ids are stored as decimal strings: ids below 31 go in taskLog, all others in
	 * taskLog2.
	 */
	static Vector taskLog = new Vector();
	static Vector taskLog2 = new Vector();

	/**
	 * Unknown keys are ignored. Duplicates are not checked, so adding a key twice records it
	 * twice.
	 */
	public static void addTask(String key) {
		int id = getTaskIndex(key);
		if (id != -1) {
			if (id < 31) {
				taskLog.addElement(id + "");
			} else {
				taskLog2.addElement(id + "");
			}
		}
	}

	/**
	 * Removes only the first matching entry and then counts one completion in taskRate. If the id
	 * is not in its log, nothing changes. For example, id 40 is searched only in taskLog2.
	 */
	public static void delTask(String key) {
		int id = getTaskIndex(key);
		if (id == -1)
			return;
		if (id < 31) {
			for (int i = 0; i < taskLog.size(); i++) {
				if (Integer.parseInt(taskLog.elementAt(i).toString()) == id) {
					taskLog.removeElementAt(i);
					taskRate++;
					return;
				}
			}
		} else {
			for (int i = 0; i < taskLog2.size(); i++) {
				if (Integer.parseInt(taskLog2.elementAt(i).toString()) == id) {
					taskLog2.removeElementAt(i);
					taskRate++;
					return;
				}
			}
		}
	}

	/**
	 * Parses the stored strings back to ints in insertion order. Returns null rather than an empty
	 * array when the log is empty; getTaskTxt2 does the same for taskLog2.
	 */
	public static int[] getTaskTxt() {
		if (taskLog.isEmpty())
			return null;
		int[] temp = new int[taskLog.size()];
		for (int i = 0; i < taskLog.size(); i++) {
			temp[i] = Integer.parseInt(taskLog.elementAt(i).toString());
		}
		return temp;
	}

	public static int[] getTaskTxt2() {
		if (taskLog2.isEmpty())
			return null;
		int[] temp = new int[taskLog2.size()];
		for (int i = 0; i < taskLog2.size(); i++) {
			temp[i] = Integer.parseInt(taskLog2.elementAt(i).toString());
		}
		return temp;
	}

	/**
	 * Key events go straight to the player sprite, so sprite must be loaded first.
	 */
	public void ctrlReleased(int keyCode) {
		sprite[spriteIndex].ctrlRelease(keyCode);
	}

	public void ctrlPlay(int keyCode) {
		sprite[spriteIndex].ctrl(keyCode);

	}

	public static void setGameFinish() {
		MyGameCanvas.setST(MyGameCanvas.ST_PASS_EFFECT);
		gameFinish = true;
	}

	/**
	 * A pending player position, where -1 means unset. It is written by setPlayXY, applied by
	 * initSpriteXY and reset to -1 only in allInit.
	 */
	static int playX = -1;
	static int playY = -1;
	static int playDir = -1;
	static boolean isVisible;

	/**
	 * While true, stopped or patrolling markers no longer start following the player; markers
	 * already following are unaffected.
	 */
	static boolean stopBomb;

	public void initRole() {
		for (int i = 0; i < fighters.length; i++) {
			fighters[i] = new Fighter(i);
		}
	}

	/**
	 * Returns the index of the first other sprite whose tile coordinates ax, ay equal (x, y).
	 * Passable sprites are skipped, and so are invisible ones unless their modeType is 4. Returns
	 * -1 when there is only one sprite or the script is not in its normal state.
	 */
	public int hitSprite(int x, int y) {

		if (sprite.length > 1 && Script.isNormal) {

			for (int i = 0; i < sprite.length; i++) {
				if (i != spriteIndex
						&& !sprite[i].isPass
						&& (sprite[i].visible || sprite[i].modeType == 4)) {
					if (x == sprite[i].ax && y == sprite[i].ay) {

						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Applies the pending position only when all three values are set. The values are not cleared
	 * here, so every later call, at stage 20 and again at 38 and 39 of initGame, reapplies them.
	 * setAXY runs after x and y so the tile coordinates match the new pixel position.
	 */
	public void initSpriteXY() {
		if (playX != -1 && playY != -1 && playDir != -1) {
			sprite[spriteIndex].x = (short) playX;
			sprite[spriteIndex].y = (short) playY;
			sprite[spriteIndex].nextDir = sprite[spriteIndex].dir = (byte) playDir;
			sprite[spriteIndex].visible = isVisible;
			sprite[spriteIndex].setAXY();
			sprite[spriteIndex].nextFaceDir = sprite[spriteIndex].faceDir = (byte) playDir;
			return;
		}
	}

	public static void setPlayXY(int x, int y, int dir, boolean isVisible) {
		playX = x;
		playY = y;
		playDir = dir;
		GameEngine.isVisible = isVisible;
	}

	/**
	 * Replaces the sprite array with the vector's contents, in order. An empty vector leaves
	 * sprite null; moveSprite and drawSprite check for that, but the key handlers and hitSprite do
	 * not.
	 */
	public static void initSprite(Vector v) {
		sprite = null;
		if (v.size() == 0) {
			System.out.println("Load npc Data Fail");
			return;
		}
		sprite = new GameSprite[v.size()];
		v.copyInto(sprite);
	}

	/**
	 * Returns the position of the first byte equal to id, or -1. An id outside the byte range can
	 * never match.
	 */
	static byte getIndex(int id, byte[] data) {

		for (int i = 0; i < data.length; i++) {
			if (data[i] == id) {
				return (byte) i;
			}
		}
		return -1;
	}

	/**
	 * Position of name in Tools.FILESNAME, or -1 when absent.
	 */
	static byte getImageIndex(String name) {
		for (int i = 0; i < Tools.FILESNAME.length; i++) {
			if (Tools.FILESNAME[i].equals(name)) {
				return (byte) i;
			}
		}
		return -1;
	}

	/**
	 * Starts a random encounter. The player is stopped and its key marked released so the walk
	 * does not resume after the battle. The battle allows escape and cannot be lost.
	 */
	public void bomb() {
		sprite[spriteIndex].setStates(0);
		sprite[spriteIndex].keyIsRelease = true;
		Battle.canEscape = true;
		Battle.canLose = false;
		MyGameCanvas.setST(MyGameCanvas.ST_初始化战斗);
	}

	byte perExp = 1;
	byte perMoney = 1;
	/**
	 * EnemyIndex holds the BOMB_ID of the marker that triggered the battle; rndInitEnemy uses it
	 * to pick which enemy pair to draw from.
	 */
	static byte totalEnemy;
	static byte EnemyIndex;

	/**
	 * nextInt(n) returns 0 to n, so nextInt(2) + 1 gives 1 to 3 enemies. That count is capped at
	 * teamfight.length + 1, so a one-member party meets at most 2. Each enemy is map.enemys[0 or
	 * 1]. When the map lists at least four enemies and EnemyIndex is not 2, each enemy is
	 * map.enemys[2 or 3] instead.
	 */
	public void rndInitEnemy() {

		totalEnemy = (byte) (nextInt(2) + 1);
		totalEnemy = (byte) Math.min(totalEnemy, teamfight.length + 1);
		emyTeam = new byte[totalEnemy];
		for (int i = 0; i < totalEnemy; i++) {
			if (map.enemys.length < 4 || EnemyIndex == 2) {
				emyTeam[i] = map.enemys[nextInt(1)];
			} else
				emyTeam[i] = map.enemys[2 + nextInt(1)];
		}
		// With three enemies, a duplicate in slot 0 is swapped away. For example, {5,5,6} swaps
		// slots 0 and 2 to give {6,5,5}, and {5,6,5} swaps slots 0 and 1 to give {6,5,5}.
		if (totalEnemy == 3) {
			if (emyTeam[0] == emyTeam[1]) {
				byte temp = emyTeam[0];
				emyTeam[0] = emyTeam[2];
				emyTeam[2] = temp;
			} else if (emyTeam[0] == emyTeam[2]) {
				byte temp = emyTeam[0];
				emyTeam[0] = emyTeam[1];
				emyTeam[1] = temp;
			}
		}
	}

	/**
	 * Scripted battle queue of {type, level} pairs; toBattle reads only the type.
	 */
	private static Vector vEnemys = new Vector();

	public static void addEnemy(int type, int level) {
		vEnemys.addElement(new byte[] { (byte) type, (byte) level });
	}

	/**
	 * Takes at most the first three queued enemies and then clears the queue, so any extras are
	 * dropped. A boss fight disables escape, and lost decides whether the party may lose.
	 */
	public static void toBattle(boolean boss, boolean lost) {
		totalEnemy = (byte) vEnemys.size();
		totalEnemy = (byte) Math.min(totalEnemy, 3);
		emyTeam = new byte[totalEnemy];
		for (int i = 0; i < totalEnemy; i++) {
			byte[] dat = (byte[]) vEnemys.elementAt(i);
			emyTeam[i] = dat[0];
		}
		vEnemys.removeAllElements();
		Battle.canEscape = !boss;
		Battle.canLose = lost;
		MyGameCanvas.setST(MyGameCanvas.ST_初始化战斗);
	}

	/**
	 * Sprites run in array order each frame; drawSprite paints them in the same order.
	 */
	public void moveSprite() {
		if (sprite != null) {
			for (int i = 0; i < sprite.length; i++) {
				sprite[i].run();
			}
		}
	}

	public void drawSprite(Graphics g) {
		if (sprite != null) {
			for (int i = 0; i < sprite.length; i++) {
				sprite[i].paint();
			}
		}
	}

	/**
	 * filmSwitch sets the direction the bars move: +1 grows them, -1 shrinks them, 0 holds them.
	 * filmH is their current height, up to filmHight_Max.
	 */
	static int filmSwitch;
	int filmH;
	static final int filmHight_Max = 30;

	/**
	 * Each call moves the bars 5 pixels. Opening from 0 passes 5, 10, …, 30, reaches 35 on the
	 * seventh call and clamps to 30. At either limit it stops and calls finish() to release the
	 * waiting script event. Both strips are queued every frame, even at height 0.
	 */
	public void drawFilm() {
		filmH += filmSwitch * 5;
		if (filmH < 0) {
			filmH = 0;
			filmSwitch = 0;
			finish();
		} else if (filmH > filmHight_Max) {
			filmH = filmHight_Max;
			filmSwitch = 0;
			finish();
		}
		Tools.addObject((byte) 1, GameMap.setOffX,
				GameMap.setOffY, 240, filmH, true, Graphics.TOP
						| Graphics.LEFT, 0, 4999);
		// The lower strip is anchored at its bottom edge, at the screen's bottom, so it grows
		// upward.
		Tools.addObject((byte) 1, GameMap.setOffX,
				GameMap.setOffY + 320, 240, filmH, true, Graphics.BOTTOM
						| Graphics.LEFT, 0, 4999);
	}

	/**
	 * When isShowGame is false, drawGame covers the whole screen at level 5000.
	 */
	static boolean isShowGame = true;
	static boolean isChangMap;
	public static int posX;
	public static int posY;

	/**
	 * screenShake runs first so that the offsets it changes apply to everything queued after it.
	 * Draw levels passed to Tools decide the final stacking, not this call order.
	 */
	public void drawGame(Graphics g) {
		GameMap.screenShake();
		map.setMap(g);
		drawSprite(g);
		drawBomb();
		map.drawWeather(3000);
		drawAreaName(GameMap.setOffX, GameMap.setOffY);
		drawHitEffect(0, 0, 35);

		drawMenuIcon(GameMap.setOffX, GameMap.setOffY, 4500);
		drawFilm();
		if (!isShowGame) {
			Tools.addObject((byte) 1, GameMap.setOffX,
					GameMap.setOffY, 240, 320, true, Graphics.TOP
							| Graphics.LEFT, 0, 5000);
		}
	}

	public void drawMenuIcon(int setOffX, int setOffY, int lev) {
		Tools.addObject(176, setOffX, setOffY + 320 - 7, 0, 0, 25, 13,
				Graphics.BOTTOM | Graphics.LEFT, (byte) 0, lev);

	}

	/**
	 * The pack is full only when no slot has type 0.
	 */
	public static boolean isMyPackFull(byte[][] myPack) {
		byte len = -1;
		for (int i = 0; i < myPack.length; i++) {
			if (myPack[i][0] == 0) {
				len = (byte) i;
				break;
			}
		}
		if (len == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Copies the given bytes into the first empty slot, so equips must be at least as long as a
	 * slot row. The parameter hides the static table, which is why the name lookup uses
	 * GameEngine.equips. isHaveEquip is set only when isInfo is true.
	 */
	public static void getEquip(byte[][] myPack, byte[] equips, boolean isInfo) {
		byte len = -1;
		for (int i = 0; i < myPack.length; i++) {
			if (myPack[i][0] == 0) {
				len = (byte) i;
				break;
			}
		}
		if (len == -1) {

			MyGameCanvas.setInfo("装备包裹已满", 1);
			return;
		}
		for (int i = 0; i < myPack[len].length; i++) {
			myPack[len][i] = equips[i];
		}
		if (isInfo) {
			MyGameCanvas.setInfo("获得" + GameEngine.equips[myPack[len][0]].name,
					1);
			MyGameCanvas.isHaveEquip[myPack[len][0]] = 1;
		}
	}

	/**
	 * Fills the first empty slot with the type in byte 0 and equipSkill[0..2] of that equip in
	 * bytes 1 to 3. When the pack is full, it shows the full-pack message and changes nothing.
	 */
	public static void getEquip(byte[][] myPack, byte type, boolean isInfo) {
		byte len = -1;
		for (int i = 0; i < myPack.length; i++) {
			if (myPack[i][0] == 0) {
				len = (byte) i;
				break;
			}
		}
		if (len == -1) {

			MyGameCanvas.setInfo("装备包裹已满", 1);
			return;
		}
		myPack[len][0] = type;
		for (int i = 0; i < myPack[len].length - 1; i++) {
			myPack[len][i + 1] = equips[type].equipSkill[i];
		}
		if (isInfo) {
			MyGameCanvas.setInfo("获得" + equips[myPack[len][0]].name, 1);
			MyGameCanvas.isHaveEquip[myPack[len][0]] = 1;
		}
	}

	/**
	 * Widens each used slot (type > 0) into a short[4]. Pack order is kept and empty slots are
	 * skipped.
	 */
	public static Vector getEquipPackage(byte[][] pack) {
		Vector vec = new Vector();
		for (int i = 0; i < pack.length; i++) {
			if (pack[i][0] > 0) {
				vec.addElement(new short[] { pack[i][0], pack[i][1],
						pack[i][2], pack[i][3] });
			}
		}
		return vec;
	}

	/**
	 * Merges into an existing entry of the same type when there is one. A merged count is capped
	 * at 99, so 95 plus 10 gives 99.
	 */
	public static void getItem(Vector myPack, ItemInterface[] items, int type,
			int num, boolean isInfo) {
		boolean isNew = true;
		for (int i = myPack.size() - 1; i >= 0; i--) {
			short[] temp = (short[]) myPack.elementAt(i);
			if (temp[0] == type) {
				temp[1] = (short) Math.min(99, temp[1] + num);
				isNew = false;
				break;
			}
		}
		if (isNew) {
			myPack.addElement(new short[] { (short) type, (short) num });
		}
		if (isInfo) {
			MyGameCanvas.setInfo("获得" + items[type].name + num + "个", 1);
		}
	}

	/**
	 * Returns the count for type, or 0 when the pack has no entry for it.
	 */
	public static int getItemNum(Vector myPack, int type) {
		for (int i = myPack.size() - 1; i >= 0; i--) {
			short[] temp = (short[]) myPack.elementAt(i);
			if (temp[0] == type) {
				return temp[1];
			}
		}
		return 0;
	}

	/**
	 * Removes the first slot with this type by shifting later slots up one place and zeroing the
	 * last. This keeps empty slots at the end, where the first-empty search in getEquip expects
	 * them.
	 */
	public static boolean dropEquip(byte type) {
		byte tempindex = -1;
		for (int i = 0; i < equipPackage.length; i++) {
			if (equipPackage[i][0] == type) {
				tempindex = (byte) i;
				break;
			}
		}
		if (tempindex != -1) {
			for (int i = tempindex; i < equipPackage.length - 1; i++) {
				for (int j = 0; j < equipPackage[0].length; j++) {
					equipPackage[i][j] = equipPackage[i + 1][j];
				}
			}
			for (int j = 0; j < equipPackage[0].length; j++) {
				equipPackage[equipPackage.length - 1][j] = 0;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns true when the entry is gone, or was never there, and false when some remain. For
	 * example, 5 held minus 3 leaves 2 and returns false, while minus 5 removes the entry and
	 * returns true.
	 */
	public static boolean dropItem(Vector myPack, int type, int num) {
		for (int i = myPack.size() - 1; i >= 0; i--) {
			short[] temp = (short[]) myPack.elementAt(i);
			if (temp[0] == type) {
				if (temp[1] - num <= 0) {
					myPack.removeElementAt(i);
					return true;
				} else {
					temp[1] = (short) Math.max(0, temp[1] - num);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The balance is clamped at 0, but the message shows the full amount. With 30 held and num
	 * -50, money becomes 0 and the message reports 50. A num of 0 shows the loss wording.
	 */
	public static void getMoney(int num) {
		money = Math.max(0, money + num);
		MyGameCanvas.setInfo((num > 0 ? "获得" : "失去") + "金钱" + Math.abs(num), 1);
	}

	static int gameRank;

	/**
	 * Requests a map change. isChangMap and gameRank are read at stage 20 of initGame, which loads
	 * the script for this rank.
	 */
	public static void setRankEnd(int id) {
		sprite[spriteIndex].setStates(0);
		MyGameCanvas.setST(MyGameCanvas.ST_PASS_EFFECT);
		isChangMap = true;
		gameRank = id;
	}

	static Random rnd = new Random();
	/**
	 * While true, runGame stops moving the camera target, so posX and posY stay wherever they were
	 * last set.
	 */
	static boolean isToPoint = false;
	byte areaIndex;
	boolean isAreaName;

	public static boolean gameFinish = false;

	/**
	 * Order matters: the script acts first, then sprites and markers move, and the camera follows
	 * the moved player. The camera target is the player position shifted half a tile right and
	 * half a tile up.
	 */
	public void runGame() {
		Script.runScript();
		moveSprite();
		moveBomb();
		if (!isToPoint) {
			posX = sprite[spriteIndex].x + GameMap.tileWidth / 2;
			posY = sprite[spriteIndex].y - GameMap.tileWidth / 2;
		}
		map.AdjustSrceen(posX, posY);
	}

	/**
	 * Number of completed tasks, incremented by delTask.
	 */
	static int taskRate;

	static String[][] tasks;// 0-名字

	/**
	 * Fills the canvas's menu fields and switches to the choice state. Each call starts the
	 * selection at option 0.
	 */
	static void toChooseStatus(String chooseTitle, String[] options, boolean rs) {
		MyGameCanvas.title = chooseTitle;
		MyGameCanvas.option = options;
		MyGameCanvas.choice = 0;
		MyGameCanvas.setST(MyGameCanvas.ST_CHOOSE);
		MyGameCanvas.canUseRS = rs;
	}

	/**
	 * The literal text "null" means no caption. cgName 0 means no picture; otherwise cgName counts
	 * from 1 into cgs.
	 */
	public static void toBlackStatus(int cgName, String content) {
		MyGameCanvas.index = 0;
		MyGameCanvas.setST(MyGameCanvas.ST_黑屏);
		if (content.equals("null")) {
			MyGameCanvas.blackWord = null;
		} else {
			MyGameCanvas.blackWord = MyGameCanvas.changeString(content, 8);
		}
		MyGameCanvas.cgImgID = -1;// 黑屏上没有图片
		short[] cgs = { 62 };
		if (cgName != 0) {
			MyGameCanvas.cgImgID = cgs[cgName - 1];
		}
		MyGameCanvas.translateIndex = 0;
	}

	/**
	 * Returns a value from 0 to n inclusive; nextInt(2) yields 0, 1 or 2.
	 */
	public static int nextInt(int n) {
		return Math.abs(rnd.nextInt()) % (n + 1);
	}

	/**
	 * Slides the map name down from 30 pixels above the anchor, 4 pixels per frame. offY goes -30,
	 * -26, …, -2, and at areaIndex 8 it reaches 0 and stays. A white copy at level 5000 sits over
	 * two black copies offset by one pixel at level 4000.
	 */
	void drawAreaName(int x, int y) {
		if (!isAreaName)
			return;
		int offY = Math.min(0, -30 + 4 * areaIndex);
		Tools.addObject((byte) 4, map.mapName, x, y + offY, 20, 0,
				0xffffff, 5000);
		Tools.addObject((byte) 4, map.mapName, x - 1, y - 1
				+ offY, 20, 0, 0, 4000);
		Tools.addObject((byte) 4, map.mapName, x + 1, y + 1
				+ offY, 20, 0, 0, 4000);
		if (areaIndex < 8)
			areaIndex++;
	}

	/**
	 * Current stage of initGame. Only some values do work; the others just advance.
	 */
	int initIndex = 0;

	/**
	 * Called once per frame, it does at most one stage and returns false until stage 40, where
	 * music starts and it returns true. Stage 5 frees the previous map, images and script before
	 * new data loads. Stage 15 restores a selected save after the new-game check in stage 10.
	 * Stage 20 loads the requested rank's script. Stage 30 builds the map.
	 */
	public boolean initGame() {

		switch (initIndex) {
		case 1:
			isAreaName = false;
			showStarTime = 0;
			GameMap.shakeTime = 0;
			filmSwitch = 0;
			filmH = 0;
			Event.isChangeMap = false;
			GameMap.setOff(0, 0);
			isToPoint = false;
			Battle.canEscape = true;
			Battle.canLose = false;
			GameMap.SCEEN_MOVE = 10;
			MyGameCanvas.gameTime = 0;
			break;
		case 5:
			map.free();
			emyTeam = null;
			Tools.removeAllGroupImage(new int[] {});
			Tools.removeAllSinleImage(new int[] {});
			sprite = null;
			Script.free();
			hitEffectV.removeAllElements();
			System.gc();
			break;
		case 10:
			if (MyGameCanvas.isNewGame) {
				MyGameCanvas.isNewGame = false;
				initRole();
			}
			break;
		case 15:
			if (canvas.loadRecord != -1) {
				canvas.readDB(canvas.loadRecord, false);
				canvas.loadRecord = -1;
			}
			break;
		case 20:
			if (isChangMap) {
				Script.loadScript(gameRank);
				isChangMap = false;
			}
			initSpriteXY();
			System.gc();
			break;
		case 30:
			map.initMap();
			System.gc();

			break;
		case 35:
			// Returns without advancing, so stage 35 repeats until the initial script event
			// reports done.
			if (!Script.runInitEvent())
				return false;
			break;
		case 38:
			// Markers are reloaded from the map's file but kept only when isRefershEnemy is set.
			// There is no break, so stage 38 also runs stage 39's work, and the next call runs
			// stage 39 again.
			initBomb();
			if (!isRefershEnemy)
				bombs = null;
		case 39:
			initSpriteXY();
			break;
		case 40:
			SoundPlayerUtil.playmusic(map.BGM, -1);
			return true;
		}
		initIndex++;
		return false;
	}

	/**
	 * Rank whose script a new game starts with; allInit copies it into gameRank.
	 */
	static int initRank = 37;
	/**
	 * These names give the slot positions of a hitEffectV entry: x, y, frame step, effect type,
	 * mirror flag and remaining ticks.
	 */
	public static final byte EFT_X = 0;
	public static final byte EFT_Y = 1;
	public static final byte EFT_INDEX = 2;
	public static final byte EFT_TYPE = 3;
	public static final byte EFT_TRANS = 4;
	public static final byte EFT_FRAMETIME = 5;

	/**
	 * Resets state for a new game: the pending position, script variables, money, a one-member
	 * party with member 1, and all packs and task logs.
	 */
	public void allInit() {
		playX = -1;
		playY = -1;
		playDir = -1;
		gameRank = initRank;
		Script.initScriptVar();
		money = 0;
		team = new byte[] { 1 };
		teamfight = new byte[] { 1 };
		isShowGame = true;
		taskRate = 0;
		itemPackage.removeAllElements();

		taskItemPackage.removeAllElements();
		gemPackage.removeAllElements();
		for (int i = 0; i < equipPackage.length; i++) {
			for (int j = 0; j < equipPackage[i].length; j++) {
				equipPackage[i][j] = 0;
			}
		}
		taskLog.removeAllElements();
		taskLog2.removeAllElements();
	}

	// 每帧数据5个一组: 0-切片, 1-x, 2-y, 3-镜像x, 4-翻转
	public static void drawEftFrame(short imgIndex, byte[] frameData,
			short[][] imgData, int x, int y, boolean isMirror, int drawLevel) {
		// For each 5-byte group, the clip comes from byte 0 and the y offset from byte 2. The x
		// offset comes from byte 1, or from byte 3 when mirrored. Mirroring also flips the low bit
		// of the transform byte 4.
		for (int i = 0; i < frameData.length; i += 5) {
			Tools.addObject(imgIndex, x
					+ frameData[i + (isMirror ? 3 : 1)], y
					+ frameData[i + 2],
					imgData[frameData[i]],
					Graphics.BOTTOM | Graphics.LEFT, (byte) (isMirror ? frameData[i
							+ 4] ^ 0x01
							: frameData[i + 4]),
					drawLevel);
		}
	}

	/**
	 * Image index for each motion-driven effect type, indexed directly by type in drawHitEffect.
	 */
	public static short[] effImageIndex = { 70, 71, 76, 86, 96, 98, 76, 76, 99,
			100, 72, 73, 76, 76, 80, 80, 76, 74, 75, 88, 77, 78, 79, 77, 80,
			80, 81, 84, 79, 85, 170, 144, 89, 90, 91, 92, 93, 94, 95, 80 };// 各特效对应的图片编号

	/**
	 * Effect type ids stored in slot 3 of hitEffectV entries. Those not handled by name in
	 * drawHitEffect must appear in data.effectTypeData. EFF_阳炎冲击 shares value 27 with EFF_阳炎爆.
	 */
	public static final byte EFF_击中 = 0;
	public static final byte EFF_技能发动 = 1;
	public static final byte EFF_奥义发动 = 2;
	public static final byte EFF_飞剑夺魂 = 3;
	public static final byte EFF_鹰击长空 = 4;
	public static final byte EFF_云龙九现 = 5;
	public static final byte EFF_天外流星 = 8;
	public static final byte EFF_血煞剑 = 9;
	public static final byte EFF_烟 = 10;
	public static final byte EFF_血旋风 = 11;
	public static final byte EFF_天钩如水 = 17;
	public static final byte EFF_落月飞虹 = 18;
	public static final byte EFF_转圈移动 = 19;
	public static final byte EFF_躲闪挥刀 = 20;
	public static final byte EFF_闪电 = 21;
	public static final byte EFF_冒血刀光 = 22;
	public static final byte EFF_瞬移 = 23;
	public static final byte EFF_冰块冻住 = 24;
	public static final byte EFF_冰块散开 = 25;
	public static final byte EFF_火焰剑 = 26;
	public static final byte EFF_阳炎爆 = 27;
	
	public static final byte EFF_4连冒血刀光 = 28;
	public static final byte EFF_人物穿刺 = 29;
	public static final byte EFF_剑光 = 30;
	public static final byte EFF_花 = 31;
	public static final byte EFF_地煞剑影 = 32;
	public static final byte EFF_地煞剑右 = 33;
	public static final byte EFF_地煞剑左 =34;
	public static final byte EFF_地煞剑血光 = 35;
	public static final byte EFF_春暖花开 = 36;
	public static final byte EFF_BUFF效果 =37;
	public static final byte EFF_欢欣鼓舞 =38;
	public static final byte EFF_寒冰掌 = 39;
	public static final byte EFF_神龙摆尾 =40;
	public static final byte EFF_闪避 =41;
	
	public static final byte EFF_受伤 = 50;
	public static final byte EFF_防御 = 51;
	public static final byte EFF_死亡消失 = 52;
	public static final byte EFF_暴气 = 53;
	public static final byte EFF_火球爆炸 = 54;
	public static final byte EFF_打击击中 = 55;
	public static final byte EFF_丢失 = 56;
	public static final byte EFF_阳炎冲击 = 27;
	
	/**
	 * Per-entry flags, reset for each effect in drawHitEffect.
	 */
	public static boolean isFrame;
	public static boolean isCoolEdit;
	public static boolean isMotion;
	public static Vector hitEffectV = new Vector();

	/**
	 * Walks the list backwards so that removeElementAt does not skip the next entry. The draw
	 * level is the effect's y plus lev, so effects lower on screen sort above higher ones. Each
	 * entry's position is offset by (x, y).
	 */
	public static void drawHitEffect(int x, int y, int lev) {
		int len = hitEffectV.size();

		for (int i = len - 1; i >= 0; i--) {
			int[] temp = (int[]) hitEffectV.elementAt(i);
			short imgIndex = -1;
			byte[] motion = null;
			short imgData[][] = null;
			short[][] indent = null;
			byte[][] frameData = null;
			int drawLevel = temp[1] + lev;
			isFrame = false;
			isCoolEdit = false;
			isMotion = false;
			byte curIndex = 0;
			byte trans = 0;
			short adx = 0;
			short adxDGX = 0;
			short ady = 0;
			byte id = -1;

			switch (temp[3]) {

			// Hard-coded effects: motion maps each step to an imgData clip. indent gives the x
			// shift for the normal (0) or mirrored (1) case and the y shift in column 3.
			case EFF_闪避:
				imgData = new short[][] { { 0, 0, 21, 25 },
						{ 21, 2, 25, 36 }, { 46, 8, 25, 30 },
						{ 71, 18, 25, 20 } };
				motion = new byte[] { 0, 1, 2,3 };
				indent = new short[][] { { 11, 10, 25, 0 },
						{ 13, 12, 36, 0 }, { 13, 12, 43, -14 },
						{ 13, 12, 43, -24 }};
				imgIndex = 97;
				break;

			case EFF_防御:
				imgData = new short[][] { { 0, 0, 20, 25 },
						{ 20, 0, 16, 20 }, { 36, 0, 20, 23 },
						{ 56, 0, 22, 25 }, { 78, 0, 14, 18 } };
				motion = new byte[] { 4, 1, 2, 3, 0, 0 };
				indent = new short[][] { { 7, 7, 34, -16 },
						{ 8, 8, 42, -22 }, { 10, 10, 52, -29 },
						{ 11, 11, 60, -35}, { 10, 10, 61, -36},{ 10, 10, 61, -36}  };
				imgIndex = 82;
				break;

			case EFF_死亡消失:
				imgData = new short[][] { { 0, 38, 23, 12 },
						{ 23, 7, 25, 43 }, { 48, 3, 24, 45 }, { 72, 0, 21, 40 } };
				motion = new byte[] { 0, 1, 2, 3 };
				indent = new short[][] { { 9, 14, 12, 0 }, { 12, 13, 43, 0 },
						{ 10, 14, 45, 0 }, { 12, 9, 47, -7 } };
				imgIndex = 83;
				break;
			case EFF_打击击中:
				imgData = new short[][] { { 0, 5, 19, 19 }, { 20, 0, 29, 29 } };
				motion = new byte[] { 0, 1 };
				indent = new short[][] { { 10, 9, 40, -21 }, { 15, 14, 45, -16 } };
				imgIndex = 87;
				break;
			case EFF_丢失:
				imgData = new short[][] { { 0, 0, 22, 12 } };
				motion = new byte[] { 0,0,0,0,0};
				indent = new short[][] { { 11, 11, 0, 0 }, { 11, 11, 0, -3 },
										{ 11, 11, 0, -6 }, { 11, 11, 0, -3 },
										{ 11, 11, 0, 0 } };
				imgIndex = 181;
				break;

			default:// 这下面绘制的是有帧动画数据的了
				// Motion-driven effects: the row for the current step gives the frame in column 0,
				// transform in 1, duration in 2, x offset in 3, mirrored x offset in 4 and y
				// offset in 5. Offsets are negated and narrowed through byte. The type must be
				// listed in effectTypeData, or the lookup index is -1.
				isMotion = true;
				id = getIndex(temp[3], data.effectTypeData);
				int curIndexdata = data.getMotionValue( data.effectMotionData[id][0][temp[2]], 0);
				curIndex = (byte) curIndexdata;
				int transdata = data.getMotionValue(
						data.effectMotionData[id][0][temp[2]], 1);
				
				// A mirrored entry flips the low bit of the stored transform.
				trans =  (byte) (temp[4] == 1 ? (transdata ^ 1) : transdata);
				
				int adxdata= data.getMotionValue(
						data.effectMotionData[id][0][temp[2]], 3);
				adx =(short) (byte) (adxdata*(-1));
				int adxDGXdata =  data.getMotionValue(
						data.effectMotionData[id][0][temp[2]], 4);
				adxDGX = (short) (byte) (adxDGXdata*(-1));
				int adydata = data.getMotionValue(
						data.effectMotionData[id][0][temp[2]], 5);
				ady = (short) (byte) (adydata*(-1));
				imgIndex = effImageIndex[temp[3]];

				break;
			}
			if (isMotion) {
				// This effect also queues its whole image at the effect position, in addition to
				// any frame drawing below.
				if (temp[3] == EFF_天外流星) {
					Tools.addObject(imgIndex, x + temp[0]
							+ (temp[4] == 0 ? adx : adxDGX), y + temp[1] + ady,
							20, (byte) temp[4], drawLevel);
				}

				// Without frame data, only EFF_云龙九现 draws, using its dedicated frame table; other
				// such types draw nothing but still advance their timer.
				if (data.effectFrameData[id] == null) {
					switch (temp[3]) {
					case EFF_云龙九现:
						Tools.drawFrame(imgIndex, data.framedata_云龙, data.effectClipData[id],
								x + temp[0] + (temp[4] == 0 ? adx : adxDGX), y + temp[1] + ady,
								curIndex, trans == 0 ? false : true, drawLevel);

						break;
					default:
						break;
					}

				} else {
					// Per-type level shifts push certain effects further in front of or behind the
					// others.
					int tempdrawlevel = 0;
					if (temp[3] == EFF_击中) {
						tempdrawlevel  = 50;
					}
					if (temp[3] == EFF_剑光) {
						tempdrawlevel  = 500;
					}
					if (temp[3] == EFF_地煞剑影) {
						tempdrawlevel  = 10;
					}
					if (temp[3] == EFF_地煞剑左) {
						tempdrawlevel  = -500;
					}
					if (temp[3] == EFF_冒血刀光) {
						tempdrawlevel  = 10001;
					}
					
					Tools.drawFrame(imgIndex, data.effectFrameData[id],
							data.effectClipData[id],
							x + temp[0] + (temp[4] == 0 ? adx : adxDGX), y
									+ temp[1] + ady, curIndex, trans == 0 ? false
									: true, drawLevel + tempdrawlevel);
				}
			} else if (motion[temp[2]] >= 0 && !isFrame) {
				Tools.addObject(imgIndex, x + temp[0]
						- indent[temp[2]][temp[4] == 0 ? 0 : 1], y + temp[1]
						+ indent[temp[2]][3], imgData[motion[temp[2]]],
						Graphics.BOTTOM | Graphics.LEFT, (byte) temp[4], drawLevel);
			}
			// Slot 5 counts ticks left on the current step. A new entry starts with 1, so step 0
			// shows for one tick. Each later step reloads its duration from column 2 when the
			// count reaches 0. For example, a duration of 3 shows that step for 3 calls.
			if (isMotion) {
				if (temp[5] <= 0) {
					
					temp[5] = (byte) data.getMotionValue(
							data.effectMotionData[id][0][temp[2]], 2);
				}
				temp[5]--;
				// After the last step the entry is removed. EFF_转圈移动 and EFF_花 then enqueue a
				// fresh copy at the same spot, so they loop until cleared elsewhere.
				if (temp[5] <= 0 && ++temp[2] >= data.effectMotionData[id][0].length) {
					hitEffectV.removeElementAt(i);
					switch (temp[3]) {
					case EFF_转圈移动:
						AddBlastEffectList(temp[0], temp[1], EFF_转圈移动, temp[4]);
						break;
					case EFF_花:
						AddBlastEffectList(temp[0], temp[1], EFF_花, temp[4]);
						break;
					default:
						break;
					}
				}
			} else {
				// Hard-coded effects advance one step per call and end after their motion array.
				if (++temp[2] >= motion.length) {
					hitEffectV.removeElementAt(i);
				}
			}
		}
	}

	/**
	 * Centres a w by h shape on (x, y), shrinking both sides by 2 unless isBig; drawBomb toggles
	 * isBig to make the shadow pulse.
	 */
	public static void drawShandow(int x, int y, int w, int h, int color,
			int drawLevel, boolean isBig) {
		if (!isBig) {
			w -= 2;
			h -= 2;
		}

		Tools.addObject((byte) 2, x - w / 2, y - h / 2, w, h, 0,
				360, true, Graphics.TOP | Graphics.LEFT, color, drawLevel);
	}

	/**
	 * The tick count starts at 1 so the first step lasts one tick.
	 */
	public static void AddBlastEffectList(int x, int y, int type, int isMirror) {
		hitEffectV.addElement(new int[] { x, y, 0, type, isMirror, 1 });
	}

	static Vector numEffV = new Vector();

	/**
	 * Entry layout: image, value, x, y and animation step.
	 */
	public static void addNumEff(int imgIndex, int number, int x, int y) {
		numEffV.addElement(new int[] { imgIndex, number, x, y, 0 });
	}

	/**
	 * Per-step drift offsets; their length, 12, sets how many frames a number stays on screen.
	 */
	static byte[] numEffOffY = { 0, -2, -3, -2, 0, 3, 7, 12, 18, 25, 33, 42 };
	static byte[] numEffOffX = { 0, -3, -6, -9, -12, -15, -18, -21, -23, -25,
			-26, -27 };
	static int postemp = 0;
	static final short COUNT = 150;
	static final short DEPTH = 100;

	/**
	 * Splits the absolute value into digits, least significant first; the glyph width is the image
	 * width divided by 11. The number is centred on x and drifts along numEffOffX, mirrored when
	 * the centred x is past 120. Digits appear one per step from the left, so 305 shows "3", then
	 * "30", then "305". postemp cycles 0, 1, 2 as numbers finish.
	 */
	public static void drawNumEff(int sx, int sy, int lev) {
		int size = numEffV.size();

		for (int i = size - 1; i >= 0; i--) {
			int[] temp = (int[]) numEffV.elementAt(i);
			int imgIndex = temp[0];
			int number = temp[1];
			int x = temp[2];
			int y = temp[3];
			int index = temp[4];
			if (number < 0)
				number = Math.abs(number);
			int digitCounter = 0;
			int digits[] = new int[10];
			do {
				digits[digitCounter] = number % 10;
				number /= 10;
				digitCounter++;
			} while (number > 0);
			int numWidth = Tools.getImage(imgIndex).getWidth() / 11;
			int numHeight = Tools.getImage(imgIndex).getHeight();
			x -= numWidth * digitCounter / 2;
			int driftSign = 1;
			if (x > 120)
				driftSign = -1;
			for (int j = digitCounter - 1; j >= 0; j--) {

				if (digitCounter - 1 - j <= index) {
					Tools.addObject(imgIndex,
							sx + x + numEffOffX[index] * driftSign, sy + y
									+ numEffOffY[index], digits[j] * numWidth,
							0, numWidth, numHeight, Graphics.BOTTOM
									| Graphics.LEFT, (byte) 0, y + lev + 50);
				}
				// Each following digit is placed one glyph width plus a 1-pixel gap to the right.
				x += 1 + numWidth;
			}

			if (++temp[4] >= numEffOffX.length) {
				numEffV.removeElementAt(i);
				postemp++;
				if (postemp > 2) {
					postemp = 0;
				}
			}
		}
	}

	// 3D星河
	static int centerX = 240 / 2;
	/**
	 * Screen centre; the projection in draw is relative to it.
	 */
	static int centerY = 320 / 2;
	/**
	 * Starfield coordinates relative to the centre, with z as depth from 0 to DEPTH.
	 */
	static short[] x;
	static short[] y;
	static short[] z;
	static int meteorTime;
	Image star;

	/**
	 * Clears to black before drawing the starfield, which does not erase its own previous frame.
	 */
	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		draw(g);
	}

	/**
	 * Places COUNT stars at random in -120..119 by -160..159 with depth 0..99, then enters the
	 * starfield state. A star exactly at the centre is moved to x = 10, because a star at (0, 0)
	 * projects to the centre at every depth and would never move outward.
	 */
	static void init() {
		meteorTime = 0;
		GameMIDlet.sleepTime = 50;
		x = new short[COUNT];
		y = new short[COUNT];
		z = new short[COUNT];
		for (int i = 0; i < COUNT; i++) {
			x[i] = (short) ((rnd.nextInt() >>> 1) % 240 - centerX);
			y[i] = (short) ((rnd.nextInt() >>> 1) % 320 - centerY);
			z[i] = (short) ((rnd.nextInt() >>> 1) % DEPTH);
			if (x[i] == 0 && y[i] == 0) {
				x[i] = 10;
			}
		}
		MyGameCanvas.setST(MyGameCanvas.ST_时空转移);
	}

	/**
	 * Each frame a star comes 4 units nearer. Below -31 it resets to DEPTH, so 32 + z is at least
	 * 1 when used as a divisor. A projection leaving the screen also resets it. For example, x =
	 * 50 at z = 96 gives 50*64/128 = 25, so h = 145. Nearer stars are brighter and larger: size is
	 * (100 - z)/50, with a minimum of 1.
	 */
	void draw(Graphics g) {
		for (int i = 0; i < COUNT; i++) {
			z[i] -= 4;
			if (z[i] < -31) {
				z[i] = DEPTH;
			}
			int hh = (x[i] * 64) / (32 + z[i]);
			int vv = (y[i] * 64) / (32 + z[i]);
			int h = hh + centerX;
			int v = vv + centerY;
			if (h < 0 || h > 2 * centerX)
				z[i] = DEPTH;
			if (v < 0 || v > 2 * centerY)
				z[i] = DEPTH;
			if (z[i] > 50)
				g.setColor(0x808080);
			else if (z[i] > 25)
				g.setColor(0xc0c0c0);
			else
				g.setColor(0xffffff);
			int d = (DEPTH - z[i]) / 50;
			if (d == 0)
				d = 1;
			g.fillRect(h, v, d, d);

		}
		// The centre icon switches between two 15-pixel frames every 5 ticks of gameIndex.
		int type = (GameMIDlet.gameIndex % 10) / 5;
		Tools.drawClipImage(g, 258, centerX - 8, centerY - 8, type * 15, 0, 15,
				15, 20, 0);

		// After 100 frames a white disc grows from the centre by 10 pixels of radius per frame.
		// From frame 117 it flickers between white and black, and at frame 124 the game returns to
		// the play state.
		if (++meteorTime >= 100) {
			if (meteorTime >= 100 + 17) {
				g.setColor(meteorTime % 2 == 0 ? 0xffffff : 0);
			} else {
				g.setColor(0xffffff);
			}
			int r = (meteorTime - 100) * 10;
			g.fillArc(centerX - r, centerY - r, r * 2, r * 2, 0, 360);
		}
		if (meteorTime >= 100 + 24) {
			GameMIDlet.sleepTime = 50;
			MyGameCanvas.setST(MyGameCanvas.ST_PLAY);
		}
	}

	/**
	 * Weather particle state: position, per-axis speed, size variant and remaining life for each
	 * particle.
	 */
	public static short[][] starPos;
	public static byte[][] starSpeed;
	public static byte[] starTypes;
	public static byte[] starTimes;
	static int starType;
	static int baseSpeedX, baseSpeedY;
	static int starNum;
	static int showStarTime;

	/**
	 * Speed on each axis is 0 when the base speed is 0, otherwise the base plus 1 to 3. Life is
	 * computed as 320 divided by the vertical speed, so baseSpeedY must produce a nonzero vertical
	 * speed. With a vertical speed of 4, nextInt(78) + 2 gives 2 to 80 frames.
	 */
	public static void initStar(int type, int speedX, int speedY, int num,
			int time) {
		starType = type;
		baseSpeedX = speedX;
		baseSpeedY = speedY;
		starNum = num;
		starPos = new short[starNum][2];
		starSpeed = new byte[starNum][2];
		starTypes = new byte[starNum];
		starTimes = new byte[starNum];
		for (int i = 0; i < starNum; i++) {
			starPos[i][0] = (short) (nextInt(9999) % 240);
			starPos[i][1] = (short) (nextInt(9999) % 320);
			starSpeed[i][0] = (byte) (baseSpeedX == 0 ? 0 : nextInt(9999) % 3
					+ 1 + baseSpeedX);
			starSpeed[i][1] = (byte) (baseSpeedY == 0 ? 0 : nextInt(9999) % 3
					+ 1 + baseSpeedY);

			switch (starType) {
			case 1:
				starTypes[i] = (byte) (nextInt(20));
				break;
			case 2:
				starTypes[i] = (byte) (nextInt(2));
				break;
			case 3:
				starTypes[i] = (byte) (nextInt(5));
				break;
			}
			starTimes[i] = (byte) (nextInt(320 / starSpeed[i][1] - 2) + 2);

		}
		// 0 turns the effect off and a positive time counts down in drawStar. A negative time is
		// never decremented and so lasts until changed.
		showStarTime = time;
	}

	/**
	 * Respawns a particle at the top of the screen. x covers 0 to 479, shifted left by 240 when
	 * drifting left, so slanted particles can enter across the whole screen.
	 */
	private static void refreshStar(int id) {
		starSpeed[id][0] = (byte) (baseSpeedX == 0 ? 0 : nextInt(9999) % 3 + 1
				+ baseSpeedX);
		starSpeed[id][1] = (byte) (baseSpeedY == 0 ? 0 : nextInt(9999) % 3 + 1
				+ baseSpeedY);
		starPos[id][0] = (short) (nextInt(9999) % 480 - (baseSpeedX < 0 ? 240
				: 0));
		starPos[id][1] = 0;
		switch (starType) {
		case 1:
			starTypes[id] = (byte) (nextInt(20));
			break;
		case 2:
			starTypes[id] = (byte) (nextInt(2));
			break;
		case 3:
			starTypes[id] = (byte) (nextInt(5));
			break;
		}
		starTimes[id] = (byte) (nextInt(320 / starSpeed[id][1] - 2) + 2);
	}

	/**
	 * Map-wide respawn: x anywhere within mapSize[0] times tileHight, and y at the camera's top
	 * offset.
	 */
	private static void refreshStarAllMap(int id) {
		starPos[id][0] = (short) (nextInt(9999) % (GameMap.mapSize[0] * GameMap.tileHight));
		starPos[id][1] = (short) GameMap.setOffY;
		starSpeed[id][0] = (byte) (baseSpeedX == 0 ? 0 : nextInt(9999) % 3 + 1
				+ baseSpeedX);
		starSpeed[id][1] = (byte) (baseSpeedY == 0 ? 0 : nextInt(9999) % 3 + 1
				+ baseSpeedY);
		switch (starType) {
		case 1:
			starTypes[id] = (byte) (nextInt(20));
			break;
		case 2:
			starTypes[id] = (byte) (nextInt(2));
			break;
		case 3:
			starTypes[id] = (byte) (nextInt(5));
			break;
		}
		starTimes[id] = (byte) (nextInt(320 / starSpeed[id][1] - 2) + 2);
	}

	/**
	 * A particle whose life has run out respawns in place of moving this frame.
	 */
	public static void moveStar(boolean isMap) {
		if (showStarTime == 0)
			return;

		for (int i = 0; i < starNum; i++) {
			if (starTimes[i] <= 0) {
				if (isMap) {
					refreshStarAllMap(i);
				} else {
					refreshStar(i);
				}
			} else {
				starPos[i][0] += starSpeed[i][0];
				starPos[i][1] += starSpeed[i][1];
				starTimes[i]--;
			}
		}
	}

	/**
	 * Type 1 draws a streak 10 + variant pixels long, slanted 2 pixels; type 2 draws a dot of
	 * diameter 2 * variant + 1. Other types draw nothing here.
	 */
	public static void drawStar(int x, int y, int drawLevel) {
		if (showStarTime == 0)
			return;

		for (int i = 0; i < starNum; i++) {
			switch (starType) {
			case 1:
				Tools.addObject((byte) 3, x + starPos[i][0], y
						+ starPos[i][1], x + starPos[i][0] - 2, y
						+ starPos[i][1] + starTypes[i] + 10, 0xffffff,
						drawLevel);
				break;
			case 2:
				Tools.addObject((byte) 2, x + starPos[i][0], y
						+ starPos[i][1], (starTypes[i]) * 2 + 1,
						(starTypes[i]) * 2 + 1, 0, 360, true,
						Graphics.TOP | Graphics.LEFT, 0xffffff,
						drawLevel);
				break;
			}
		}
		if (showStarTime > 0)
			showStarTime--;
	}

	/**
	 * For each type id, loads clip (c), frame (f) and motion (m) files named with the s, f or e
	 * prefix plus the id. The result arrays are parallel to the type arrays, so getIndex on a type
	 * array gives the row to use.
	 */
	public void initImageData() {

		data.MotionData_BiaoQing = readMotionData("/npcdata/b0m.bin");
		data.framedata_表情 = readFrameData("/npcdata/b0f.bin");
		data.clipdata_表情 = readClipData("/npcdata/b0c.bin");
		if (data.spriteTypeData != null) {
			int len = data.spriteTypeData.length;
			data.spriteClipData = new byte[len][][];
			data.spriteFrameData = new byte[len][][];
			data.spriteMotionData = new byte[len][][][];
			for (int i = 0; i < len; i++) {
				byte id = data.spriteTypeData[i];

				data.spriteClipData[i] = readClipData("/npcdata/s" + id
						+ "c.bin");
				data.spriteFrameData[i] = readFrameData("/npcdata/s" + id
						+ "f.bin");
				data.spriteMotionData[i] = readMotionData("/npcdata/s" + id
						+ "m.bin");
			}
		} else {
			System.out.println("nothing sprite!!!");
		}

		if (data.fighterTypeData != null) {
			int len = data.fighterTypeData.length;
			data.fighterClipData = new byte[len][][];
			data.fighterFrameData = new byte[len][][];
			data.fighterMotionData = new byte[len][][][];
			for (int i = 0; i < len; i++) {
				byte id = data.fighterTypeData[i];

				data.fighterClipData[i] = readClipData("/npcdata/f" + id
						+ "c.bin");
				data.fighterFrameData[i] = readFrameData("/npcdata/f" + id
						+ "f.bin");
				data.fighterMotionData[i] = readMotionData("/npcdata/f" + id
						+ "m.bin");
			}
		} else {
			System.out.println("nothing fighter!!!");
		}

		if (data.effectTypeData != null) {
			int len = data.effectTypeData.length;
			data.effectClipData = new byte[len][][];
			data.effectFrameData = new byte[len][][];
			data.effectMotionData = new byte[len][][][];
			for (int i = 0; i < len; i++) {
				byte id = data.effectTypeData[i];

				data.effectClipData[i] = readClipData("/npcdata/e" + id
						+ "c.bin");
				data.effectFrameData[i] = readFrameData("/npcdata/e" + id
						+ "f.bin");
				data.effectMotionData[i] = readMotionData("/npcdata/e" + id
						+ "m.bin");
			}
		} else {
			System.out.println("nothing effect!!!");
		}
	}

	public void initBattle() {
		Tools.removeAllSinleImage(new int[] {});
		// The current weather time passes into the battle and is then cleared on the field.
		canvas.battle.initBattle(emyTeam, teamfight, showStarTime);
		showStarTime = 0;
	}

	/**
	 * Characters shown on the first line of drawBattleInfo; the remainder goes on the second line,
	 * uncapped.
	 */
	byte lineMax = 10;

	/**
	 * One row of 8 shorts per roaming marker, indexed by the BOMB_ constants.
	 */
	static short[][] bombs;

	/**
	 * RANK_MOVE is the number of patrol steps before a turn. RANK_ATTACK is the half-width of the
	 * box that draws a marker to the player. BOMB_SPEED is patrol pixels per frame, and FOLLOW_MAX
	 * is the first divisor used while chasing.
	 */
	public final static int RANK_MOVE = 12;
	public final static int RANK_ATTACK = 31;
	public final static int BOMB_SPEED = 3;
	public final static byte FOLLOW_MAX = 10;

	public final static byte BOMB_X = 0;
	public final static byte BOMB_Y = 1;
	public final static byte BOMB_DIR = 2;
	public final static byte BOMB_ST = 3;
	public final static byte BOMB_RANK = 4;
	public final static byte BOMB_INDEX = 5;
	public final static byte BOMB_COUNT = 6;
	public final static byte BOMB_ID = 7;

	public final static byte BST_STOP = 0;
	public final static byte BST_MOVE = 1;
	public final static byte BST_FOLLOW = 2;
	public final static byte BST_ATTACK = 3;
	public final static byte BST_DEAD = 4;

	/**
	 * Opposite directions differ only in the low bit, so ^1 reverses them: 0 and 1, 2 and 3.
	 */
	public final static byte DIR_RIGHT = 0;
	public final static byte DIR_LEFT = 1;
	public final static byte DIR_DOWN = 2;
	public final static byte DIR_UP = 3;

	void drawBattleInfo(String info) {
		String s = info.substring(0, Math.min(lineMax, info.length()));
		Tools.addObject((byte) 4, s, 12, GameMap.screenHeight
				- 36 + MyGameCanvas.strHeight / 2, 36, 0, 0x6f2703, 650);
		if (lineMax < info.length()) {
			String s1 = info.substring(lineMax, info.length());
			Tools.addObject((byte) 4, s1, 12,
					GameMap.screenHeight - 16 + MyGameCanvas.strHeight / 2, 36,
					0, 0x6f2703, 650);
		}

	}

	public static boolean isRefershEnemy = false;

	/**
	 * File rows hold {id, x, y, dir}; x is shifted 8 pixels. A dir of -1 makes a stationary
	 * marker. Otherwise the patrol starts at a random step 0 to 12, and for right or down the
	 * position is advanced to match. The animation frame also starts at random.
	 */
	public void initBomb() {// 读取地图对应的bomb文件
		bombs = null;
		String str = "/bomb/" + map.fileName + "emy.dat";
		short[][] temp = readPosData(str);
		if (temp == null)
			return;

		bombs = new short[temp.length][8];
		for (int i = 0; i < bombs.length; i++) {
			bombs[i][BOMB_ID] = temp[i][0];
			bombs[i][0] = (short) (temp[i][1] + 8);
			bombs[i][1] = temp[i][2];
			if (temp[i][3] == -1) {
				bombs[i][BOMB_DIR] = 0;
				bombs[i][BOMB_ST] = BST_STOP;
			} else {
				bombs[i][BOMB_DIR] = temp[i][3];
				bombs[i][BOMB_ST] = BST_MOVE;
				bombs[i][BOMB_RANK] = (short) nextInt(RANK_MOVE);
				switch (bombs[i][BOMB_DIR]) {
				case DIR_RIGHT:
					bombs[i][0] += bombs[i][BOMB_RANK] * BOMB_SPEED;
					break;
				case DIR_DOWN:
					bombs[i][1] += bombs[i][BOMB_RANK] * BOMB_SPEED;
					break;
				}
			}
			bombs[i][BOMB_INDEX] = (short) nextInt(bombMotion.length - 1);
		}
	}

	/**
	 * Per-axis step is the distance divided by lot, truncated. When both come out 0 it becomes (1,
	 * 1) so the follower keeps moving. For example, distance (25, -9) with lot 10 gives (2, 0);
	 * with lot 1 it gives the full distance.
	 */
	public static short[] getSpeed(int sx, int sy, int ex, int ey, int lot) {
		short[] values = new short[2];
		values[0] = (short) ((ex - sx) / lot);
		values[1] = (short) ((ey - sy) / lot);
		if (values[0] == 0 && values[1] == 0) {
			values[0] = 1;
			values[1] = 1;
		}
		return values;
	}

	/**
	 * Stopped and patrolling markers start following once inside the 31-pixel box. Followers fall
	 * back to stopped on leaving it. Contact starts a battle only in the play state while the
	 * player is aligned to its tile. A marker that attacked is marked dead on the next frame and
	 * is then skipped, including its animation.
	 */
	public void moveBomb() {
		if (bombs == null)
			return;

		if (map.enemys == null || !Script.isNormal || Event.isChangeMap)
			return;
		// Player centre in the same shifted coordinates as the marker positions.
		int ax = sprite[spriteIndex].x + 8;
		int ay = sprite[spriteIndex].y - 8;

		for (int i = 0; i < bombs.length; i++) {
			switch (bombs[i][BOMB_ST]) {
			case BST_STOP:
				if (!stopBomb
						&& Math.abs(bombs[i][0] - ax) < RANK_ATTACK * 1
						&& Math.abs(bombs[i][1] - ay) < RANK_ATTACK * 1) {
					bombs[i][BOMB_ST] = BST_FOLLOW;
					bombs[i][BOMB_COUNT] = FOLLOW_MAX;
				}
				break;
			case BST_MOVE:
				int mx = bombs[i][BOMB_DIR] == DIR_RIGHT ? 1
						: bombs[i][BOMB_DIR] == DIR_LEFT ? -1 : 0;
				int my = bombs[i][BOMB_DIR] == DIR_DOWN ? 1
						: bombs[i][BOMB_DIR] == DIR_UP ? -1 : 0;
				bombs[i][0] += BOMB_SPEED * mx;
				bombs[i][1] += BOMB_SPEED * my;
				// The step counter rises to 13 before resetting, so each leg of the patrol is 13
				// steps of 3 pixels, 39 pixels, before the direction reverses.
				if (++bombs[i][BOMB_RANK] > RANK_MOVE) {
					bombs[i][BOMB_RANK] = 0;
					bombs[i][BOMB_DIR] ^= 1;
				}
				if (!stopBomb
						&& Math.abs(bombs[i][0] - ax) < RANK_ATTACK * 1
						&& Math.abs(bombs[i][1] - ay) < RANK_ATTACK * 1) {
					bombs[i][BOMB_ST] = BST_FOLLOW;
					bombs[i][BOMB_COUNT] = FOLLOW_MAX;
				}
				break;
			case BST_FOLLOW:
				if (Math.abs(bombs[i][0] - ax) >= RANK_ATTACK * 1
						|| Math.abs(bombs[i][1] - ay) >= RANK_ATTACK * 1) {
					bombs[i][BOMB_ST] = BST_STOP;
					break;
				}
				short[] speed = getSpeed(bombs[i][0], bombs[i][1], ax, ay,
						bombs[i][BOMB_COUNT]);
				// The divisor shrinks from 10 to 1, so each step covers a growing share of the
				// remaining distance.
				if (bombs[i][BOMB_COUNT] > 1)
					bombs[i][BOMB_COUNT]--;
				bombs[i][0] += speed[0];
				bombs[i][1] += speed[1];
				if (Math.abs(bombs[i][0] - ax) < 8
						&& Math.abs(bombs[i][1] - ay) < 8
						&& MyGameCanvas.gameStatus == MyGameCanvas.ST_PLAY
						&& sprite[spriteIndex].x == sprite[spriteIndex].ax
						&& sprite[spriteIndex].y == sprite[spriteIndex].ay + 1) {
					// 开始战斗
					bombs[i][BOMB_ST] = BST_ATTACK;
					EnemyIndex = (byte) bombs[i][BOMB_ID];
					bomb();
				}
				break;
			case BST_ATTACK:
				bombs[i][BOMB_ST] = BST_DEAD;
				break;
			case BST_DEAD:
				continue;
			}
			if (++bombs[i][BOMB_INDEX] >= bombMotion.length) {
				bombs[i][BOMB_INDEX] = 0;
			}
		}
	}

	/**
	 * Each of the three image frames is held for two ticks.
	 */
	byte[] bombMotion = { 0, 0, 1, 1, 2, 2 };
	static Event event;
	static String command;

	/**
	 * Only one script event waits at a time. Storing a new one first ends the previous one.
	 * drawFilm calls finish when the bars reach their limit.
	 */
	public static void sender(Event event1, String command1) {
		finish();

		event = event1;
		command = command1;
	}

	public static void finish() {
		if (event == null)
			return;
		event.setEnd(command);
		event = null;
		command = null;
	}

	/**
	 * The shadow alternates size every 3 ticks. Markers with id 2 use image 58 and the rest use
	 * 57. The level is based on y so lower markers draw in front.
	 */
	public void drawBomb() {
		if (bombs != null && map.enemys != null) {
			for (int i = 0; i < bombs.length; i++) {
				if (bombs[i][BOMB_ST] == BST_DEAD)
					continue;

				drawShandow(bombs[i][0], bombs[i][1], 16, 6, 0, 0,
						(GameMIDlet.gameIndex % 6) / 3 == 0);
				Tools.addObject(bombs[i][BOMB_ID] == 2 ? 58 : 57, bombs[i][0] - 8,
						bombs[i][1] - 3, 16 * bombMotion[bombs[i][BOMB_INDEX]], 0, 16,
						35, Graphics.BOTTOM | Graphics.LEFT, (byte) 0,
						bombs[i][1] + 30);

			}
		}
	}

	/**
	 * Format: a frame count byte, then for each frame a group count byte followed by 5 bytes per
	 * group, the layout drawEftFrame reads. On a read error the partly filled array is returned.
	 */
	public byte[][] readFrameData(String name) {
		InputStream in = getClass().getResourceAsStream(name);
		if (in == null) {
			System.out.println("找不到 " + name);
			return null;
		}
		DataInputStream is = new DataInputStream(in);
		byte[][] frame = null;
		try {
			int len = is.readByte();
			frame = new byte[len][];
			for (int i = 0; i < len; i++) {
				int gLen = is.readByte() * 5;
				frame[i] = new byte[gLen];
				for (int j = 0; j < gLen; j++) {
					frame[i][j] = is.readByte();
				}
			}
			is.close();
			return frame;
		} catch (Exception e) {
			System.out.println("not find file:" + name);
			e.printStackTrace();
		}
		return frame;
	}

	/**
	 * Format: a count of states, then for each state its index byte and frame count byte followed
	 * by 7 bytes per frame. There are 21 state slots; any state not in the file stays null.
	 */
	public byte[][][] readMotionData(String name) {
		InputStream in = getClass().getResourceAsStream(name);
		if (in == null) {
			System.out.println("找不到 " + name);
			return null;
		}
		DataInputStream is = new DataInputStream(in);
		byte[][][] motion = null;
		int motionLen = 0;
		try {
			motionLen = is.readByte();
			motion = new byte[21][][];
			for (int i = 0; i < motionLen; i++) {
				byte st = is.readByte();
				byte zs = is.readByte();
				motion[st] = new byte[zs][7];
				for (int j = 0; j < zs; j++) {
					for (int m = 0; m < 7; m++) {
						motion[st][j][m] = is.readByte();
					}
				}
			}
			is.close();
			return motion;
		} catch (Exception e) {
			System.out.println("not find file:" + name);
			e.printStackTrace();
		}
		return motion;
	}

	/**
	 * Format: a short count followed by 4 bytes per clip rectangle.
	 */
	public byte[][] readClipData(String name) {
		InputStream in = getClass().getResourceAsStream(name);
		if (in == null) {
			System.out.println("找不到 " + name);
			return null;
		}
		DataInputStream is = new DataInputStream(in);
		byte[][] clip = null;
		int clipLen = 0;
		try {
			clipLen = is.readShort();
			clip = new byte[clipLen][4];
			for (int i = 0; i < clipLen; i++) {
				clip[i][0] = is.readByte();
				clip[i][1] = is.readByte();
				clip[i][2] = is.readByte();
				clip[i][3] = is.readByte();
			}
			is.close();
			return clip;
		} catch (Exception e) {
			System.out.println("not find file:" + name);
			e.printStackTrace();
		}
		return clip;
	}

	/**
	 * Strings are stored as a short byte length followed by UTF-8 bytes. Any exception is only
	 * logged, leaving whatever was read so far.
	 */
	public static void loadTaskItem() {
		try {
			DataInputStream dis = new DataInputStream("".getClass()
					.getResourceAsStream("/dat/taskItem.dat"));
			byte[] strBuff = null;
			int len = dis.readShort();
			taskItems = new ItemInterface[len];
			for (int i = 0; i < len; i++) {
				taskItems[i] = new ItemInterface();
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				taskItems[i].name = new String(strBuff, "UTF-8");
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				taskItems[i].dis = new String(strBuff, "UTF-8");
			}
			dis.close();
		} catch (Exception ex) {
			System.out.println("taskItem load error!!!");
		}
	}

	/**
	 * Fields are read in file order, so this list must match the data file exactly.
	 */
	public static void loadItem() {
		try {
			DataInputStream dis = new DataInputStream("".getClass()
					.getResourceAsStream("/dat/item.dat"));
			byte[] strBuff = null;
			int len = dis.readShort();
			items = new item[len];
			for (int i = 0; i < len; i++) {
				items[i] = new item();
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				items[i].name = new String(strBuff, "UTF-8");
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				items[i].dis = new String(strBuff, "UTF-8");
				items[i].area = dis.readShort();
				items[i].limit = dis.readShort();
				items[i].reusable = dis.readShort();
				items[i].hp1 = dis.readShort();
				items[i].hp2 = dis.readShort();
				items[i].mp1 = dis.readShort();
				items[i].mp2 = dis.readShort();
				items[i].hp_Max = dis.readShort();
				items[i].mp_Max = dis.readShort();
				items[i].att_Max = dis.readShort();
				items[i].def_Max = dis.readShort();
				items[i].speed_Max = dis.readShort();
				items[i].removeState = dis.readShort();
				items[i].price = dis.readShort();
				items[i].itemicon = dis.readShort();
			}
			dis.close();
		} catch (Exception ex) {
			System.out.println("item load error!!!");
		}
	}

	/**
	 * type, limit and lev are stored as shorts and narrowed to bytes. Each equip carries four
	 * skill bytes, which getEquip copies into pack slots.
	 */
	public static void loadEquip() {
		try {
			DataInputStream dis = new DataInputStream("".getClass()
					.getResourceAsStream("/dat/equip.dat"));
			byte[] strBuff = null;
			int len = dis.readShort();
			equips = new equip[len];
			for (int i = 0; i < len; i++) {
				equips[i] = new equip();
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				equips[i].name = new String(strBuff, "UTF-8");
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				equips[i].dis = new String(strBuff, "UTF-8");
				equips[i].type = (byte) dis.readShort();
				equips[i].limit = (byte) dis.readShort();
				equips[i].lev = (byte) dis.readShort();
				equips[i].att = dis.readShort();
				equips[i].def = dis.readShort();
				equips[i].speed = dis.readShort();
				for (int j = 0; j < 4; j++) {
					equips[i].equipSkill[j] = dis.readByte();
				}
				equips[i].suits = dis.readShort();
				equips[i].price = dis.readShort();
				equips[i].itemicon = dis.readShort();
			}
			dis.close();
		} catch (Exception ex) {
			System.out.println("equip load error!!!");
		}
	}

	/**
	 * objEffHit1 and objEffHit2 are stored as comma-separated number strings, parsed through
	 * Event.sToi.
	 */
	public static void loadSkill() {
		try {
			DataInputStream dis = new DataInputStream("".getClass()
					.getResourceAsStream("/dat/skill.dat"));
			byte[] strBuff = null;
			int len = dis.readShort();
			skills = new skill[len];
			for (int i = 0; i < len; i++) {
				skills[i] = new skill();
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				skills[i].name = new String(strBuff, "UTF-8");
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				skills[i].dis = new String(strBuff, "UTF-8");
				skills[i].area = dis.readShort();
				skills[i].limit = dis.readShort();
				skills[i].attMode = dis.readShort();
				skills[i].useHP = dis.readShort();
				skills[i].useMP = dis.readShort();
				skills[i].hitFormula = dis.readShort();
				skills[i].atkAdd = dis.readShort();
				skills[i].atkRate = dis.readShort();
				skills[i].addAtt = dis.readShort();
				skills[i].addDef = dis.readShort();
				skills[i].addSpeed = dis.readShort();
				skills[i].addMiss = dis.readShort();
				skills[i].round = dis.readShort();
				skills[i].removeState = dis.readShort();
				skills[i].addState = dis.readShort();
				skills[i].hit = dis.readShort();
				skills[i].flash = dis.readShort();
				skills[i].srcEff = dis.readShort();
				skills[i].srcEffLength1 = dis.readByte();
				skills[i].srcEff2 = dis.readShort();
				skills[i].srcEffLength2 = dis.readByte();
				skills[i].objEff = dis.readShort();
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				String[] temp = Event.splitString(new String(strBuff, "utf-8"),
						",");
				skills[i].objEffHit1 = new byte[temp.length];
				for (int j = 0; j < temp.length; j++) {
					skills[i].objEffHit1[j] = (byte) Event.sToi(temp[j]);
				}
				skills[i].hitnum1 = dis.readByte();
				skills[i].objEff2 = dis.readShort();
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				temp = Event.splitString(new String(strBuff, "utf-8"), ",");
				skills[i].objEffHit2 = new byte[temp.length];
				for (int j = 0; j < temp.length; j++) {
					skills[i].objEffHit2[j] = (byte) Event.sToi(temp[j]);
				}
				skills[i].hitnum2 = dis.readByte();
			}
			dis.close();
		} catch (Exception ex) {
			System.out.println("skill load error!!!");
		}
	}

	/**
	 * Each fighter row holds 13 props, HP and MP as ints, and a skill list. Column 10 is read as a
	 * single byte, and the skill text "null" means no skills.
	 */
	public static void loadProp() {
		try {
			DataInputStream dis = new DataInputStream("".getClass()
					.getResourceAsStream("/dat/prop.dat"));
			byte[] strBuff = null;
			int len = dis.readShort();
			data.fighterName = new String[len];
			data.skills = new byte[len][];
			data.props = new short[len][13];
			data.hpMps = new int[len][2];
			for (int i = 0; i < len; i++) {
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				data.fighterName[i] = new String(strBuff, "UTF-8");
				data.props[i][0] = dis.readShort();
				data.props[i][1] = dis.readShort();
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				String skills = new String(strBuff, "UTF-8").trim();
				if (!skills.equals("null")) {
					String[] params = Event.splitString(skills, ",");
					data.skills[i] = new byte[params.length];
					for (int j = 0; j < params.length; j++) {
						data.skills[i][j] = (byte) Event.sToi(params[j]);
					}
				} else {
					data.skills[i] = null;
				}
				data.hpMps[i][0] = dis.readInt();
				data.hpMps[i][1] = dis.readInt();
				data.props[i][2] = dis.readShort();
				data.props[i][3] = dis.readShort();
				data.props[i][4] = dis.readShort();
				data.props[i][5] = dis.readShort();
				data.props[i][6] = dis.readShort();
				data.props[i][7] = dis.readShort();
				data.props[i][8] = dis.readShort();
				data.props[i][9] = dis.readShort();
				data.props[i][10] = dis.readByte();
				data.props[i][11] = dis.readShort();
				data.props[i][12] = dis.readShort();
			}
			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("人物属性 load error!!!");
		}
	}

	/**
	 * Format: a short row count, then for each row a length byte followed by that many shorts.
	 * Returns null when the resource does not exist, which initBomb treats as a map with no
	 * markers.
	 */
	public static short[][] readPosData(String str) {
		InputStream in = "".getClass().getResourceAsStream(str);
		if (in == null)
			return null;
		DataInputStream is = new DataInputStream(in);
		short[][] dat = null;
		try {
			int len = is.readShort();
			dat = new short[len][];
			for (int i = 0; i < len; i++) {
				int gLen = is.readByte();
				dat[i] = new short[gLen];
				for (int j = 0; j < gLen; j++) {
					dat[i][j] = is.readShort();
				}
			}
			in.close();
			return dat;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dat;
	}

	/**
	 * Returns a value from n to m inclusive, in either argument order; (15, 5) gives 5 to 15.
	 */
	public static int nextInt(int n, int m) {
		if (n == m)
			return n;
		if (n > m) {
			int temp = n;
			n = m;
			m = temp;
		}
		return Math.abs(rnd.nextInt()) % (m - n + 1) + n;
	}

	/**
	 * Each of the 30 flakes is a row of x, y, animation index and speed.
	 */
	static short[][] snowData;// 0-x, 1-y, 2-index, 3-速度

	/**
	 * Flakes are stacked 10 pixels apart vertically. They start beyond the left edge, or beyond
	 * the right edge when mirrored, and each is spaced farther out by a random 5 to 15 pixels
	 * times its index. Speed is 3 to 5.
	 */
	static void initSnowSpeed(boolean isMir) {
		snowData = new short[30][4];
		for (int i = 0; i < snowData.length; i++) {
			snowData[i][0] = (short) ((isMir ? 248 : -8) + (isMir ? 1 : -1) * i
					* nextInt(5, 15));
			short posy = 0;
			snowData[i][1] = (short) (posy + 10 * i);
			snowData[i][2] = (short) nextInt(2);
			snowData[i][3] = (short) nextInt(3, 5);
		}
	}

	static void snowStop() {
		snowData = null;
	}

	static byte[][] snowclip2 = { { 0, 0, 21, 11 }, { 0, 12, 22, 7 },
			{ 0, 21, 23, 7 } };
	static byte[] s13posy = { 0, -2, -2 };
	static byte[][] snowclip1 = { { 0, 0, 39, 16 }, { 0, 16, 41, 11 },
			{ 1, 29, 37, 10 } };
	static byte[] s12posy = { 0, -3, -3 };

	/**
	 * Each flake moves 3 times its speed per frame. Even flakes use image 247 and odd flakes use
	 * 248, each with its own clips and y shifts. The animation alternates 0 and 1; index 2 appears
	 * only as an initial value.
	 */
	static void drawSnow(int x, int y, boolean isMir) {
		if (snowData == null)
			return;
		for (int i = 0; i < snowData.length; i++) {
			snowData[i][0] += 3 * snowData[i][3] * (isMir ? -1 : 1);// x
			if (i % 2 == 0) {
				Tools.addObject(247, x + snowData[i][0], y + snowData[i][1]
						+ s12posy[snowData[i][2]], snowclip1[snowData[i][2]],
						36, (byte) 0, 5001);
			} else {
				Tools.addObject(248, x + snowData[i][0], y + snowData[i][1]
						+ s13posy[snowData[i][2]], snowclip2[snowData[i][2]],
						36, (byte) 0, 5001);
			}
			if (++snowData[i][2] >= 2)
				snowData[i][2] = 0;

			// posx边界

			if (isMir) {
				// A flake that has passed the far edge restarts beyond its entry edge with a new
				// speed.
				if (snowData[i][0] < -20) {
					snowData[i][0] = (short) ((isMir ? 248 : -8) + (isMir ? 1
							: -1)
							* i * nextInt(5, 15));
					snowData[i][3] = (short) nextInt(3, 5);
				}
			} else {
				if (snowData[i][0] > 260) {
					snowData[i][0] = (short) ((isMir ? 248 : -8) + (isMir ? 1
							: -1)
							* i * nextInt(5, 15));
					snowData[i][3] = (short) nextInt(3, 5);
				}
			}
		}
	}
}
