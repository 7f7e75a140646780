/*
 * Loads a two-layer tile map and its unit and exit tables from resources, draws the visible part
 * each frame and answers walkability and camera questions about it. parseField fills map settings
 * from script lines, loadMap reads layer a (with its tile names and ids) before layer b and the
 * tables, and paintScene then draws layers, map-specific overlays, hero, units, exits and flash
 * effects in that order. Scroll position, tile size, map size, tables and timers are static, so
 * every instance shares them. Layers are stored column by column: the cell at column c and row r
 * sits at index c * mapSize[1] + r, its low six bits giving the tile type and the next two a
 * variant. After createLayerImage, updateLayerCache keeps a wrap-around image of the tiles and
 * redraws only the strips that scrolling exposes.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScene
{
	/**
	 * Shared by every instance; set by the constructor and used as the clamping span and the loop
	 * bounds when painting.
	 */
	static int screenWidth;
	static int screenHeight;
	/**
	 * Pixel size of one tile, overwritten by each loadLayer call and forced to 16 by
	 * createLayerImage; being bytes, they range -128..127.
	 */
	static byte tileWidth;
	static byte tileHeight;
	/**
	 * mapSize[0] is the map width in columns and mapSize[1] its height in rows, read from each
	 * layer header; allocated in the static block so loadLayer can write into it.
	 */
	static int[] mapSize;
	/**
	 * Parallel to tileNames and indexed by tile type (the cell's low six bits); isWalkable tests
	 * flag 15 of the entry via Painter.hasFlag.
	 */
	short[] tileIds;
	String[] tileNames;
	int mapViewX;
	int mapViewY;
	static int scrollX;
	static int scrollY;
	byte[] layerA;     // background tile layer  
	byte[] layerB;     // overlay tile layer
	static MainScene game;



	/**
	 * Drops both layers, the cache image and the three static tables, then requests garbage
	 * collection; loadMap must run again before paintScene, since paintLayerA reads layerA.length.
	 */
	public void releaseResources()
	{
		// clear large array references so GC can reclaim them
		layerA = null;
		layerB = null;
		layerImage = null;
		deckTable = null;
		exitTable = null;
		spawnTable = null;
		System.gc();
	}
	
	int mapId;
	String mapName;
	String mapDir;
	int weather;
	String music;
	byte[] enemyIds;
	int enemyLevel;
	static short battleBg;
	int bgm;
	public static short[][] spawnTable;
	/**
	 * Rows read by paintUnits and findUnitAt: [0] unit key looked up in unitTable, [1] x, [2] y
	 * (hit boxes extend upward from it), [3] passed as a byte to Painter.draw.
	 */
	public static short[][] deckTable;
	/**
	 * Rows read by paintExits: [0] exit type (only 87 to 90 are drawn), [1] x, [2] y.
	 */
	public static short[][] exitTable;
	short[][] encounterTable;
	int encounterCount;
	/**
	 * Frames of flash left; paintScene draws the flash and decrements the timer once per call
	 * while it is positive.
	 */
	static int whiteFlashTimer;
	static int redFlashTimer;
	int[][] extraTable = { 
            {87, 42, 0, 0, 0, 0}, 
            {88, 43, 0, 0, 0, 0}
        };
	
	/**
	 * Handles one key-value line split on spaces; keys match case-sensitively, unknown keys are
	 * ignored and fields[1] is the value. For enemys the literal null clears enemyIds; otherwise a
	 * comma list such as 3,7,12 becomes the byte array {3, 7, 12}, each value cast to byte.
	 */
	public void parseField(String line) {
		String[] fields = ScriptRunner.splitTrimmed(line, " ");
		if (fields[0].equals("id")) {
			mapId = ScriptRunner.parseInt(fields[1]);
		}
		else {
			if (fields[0].equals("name")) {
				mapName = fields[1];
			}
			else {
				if (fields[0].equals("dat")) {
					mapDir = fields[1];
				}
				else {
					if (fields[0].equals("weather")) {
						weather = ScriptRunner.parseInt(fields[1]);
					}
					else {
						if (fields[0].equals("music")) {
							music = fields[1];
						}
						else {
							if (fields[0].equals("enemys")) {
								if (!fields[1].equals("null")) {
									String[] enemyNames = ScriptRunner.splitTrimmed(fields[1], ",");
									enemyIds = new byte[enemyNames.length];
									for (int i = 0; i < enemyIds.length; ++i) {
										enemyIds[i] = (byte) ScriptRunner.parseInt(enemyNames[i]);
									}
								}
								else {
									enemyIds = null;
								}
							}
							else {
								if (fields[0].equals("battleBg")) {
									// battleBg is static, so the last value parsed by any instance
									// holds for all of them.
									battleBg = (short) ScriptRunner.parseInt(fields[1]);
								}
								else {
									if (fields[0].equals("BGM")) {
										bgm = ScriptRunner.parseInt(fields[1]);
									}
									else if (fields[0].equals("enemyLevel")) {
										enemyLevel = ScriptRunner.parseInt(fields[1]);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Screen size, scroll position and the game reference are static, so constructing a second
	 * instance resets them for the first as well.
	 */
	public MapScene(final MainScene gameRef, final int screenWidth, final int screenHeight) {
		this.animFrame = 0;
		MapScene.screenWidth = screenWidth;
		MapScene.screenHeight = screenHeight;
		setScroll(0, 0);
		MapScene.game = gameRef;
	}
	
	public static void setScroll(final int x, final int y) {
		MapScene.scrollX = x;
		MapScene.scrollY = y;
	}
	
	/**
	 * Layer a must load first: only its file carries the tile name and id list that loadTileImages
	 * and isWalkable need. Layer b may be absent, leaving layerB null, which paintScene and
	 * canWalkTo handle. With a 240x320 screen the camera offsets become 120 and 180, so the target
	 * point sits 20 pixels below the screen centre.
	 */
	public void loadMap() {
		this.layerA = this.loadLayer("/map/" + this.mapDir + "a.dat", true);
		Painter.loadTileImages(this.tileNames, 1);
		this.layerB = this.loadLayer("/map/" + this.mapDir + "b.dat", false);
		MapScene.deckTable = (MapScene.exitTable = (this.encounterTable = null));
		this.cameraOffsetX = MapScene.screenWidth / 2;
		this.cameraOffsetY = MapScene.screenHeight / 2 + 20;
		setWeather(this.weather);
		MapScene.deckTable = MainScene.loadBombTable("/deck/" + this.mapDir + "dck.dat");
		MapScene.exitTable = MainScene.loadBombTable("/mapdeck/" + this.mapDir + "exit.dat");
	}
	
	/**
	 * Only weather 1, 2 and 3 start a snow effect, each with its own settings; any other value, 0
	 * included, makes no call and leaves the current effect as it is.
	 */
	public static void setWeather(final int weather) {
		switch (weather) {
			case 1: {
				MainScene.initSnow(1, -7, 15, 50, -1);
				break;
			}
			case 2: {
				MainScene.initSnow(2, -4, 5, 200, -1);
				break;
			}
			case 3: {
				MainScene.initSnow(3, -3, 12, 200, -1);
				break;
			}
		}
	}
	
	public void clearBackground(final Graphics graphics) {
		graphics.setColor(0);
		// Fills a fixed 240x320 area at the scroll origin regardless of screenWidth and
		// screenHeight.
		graphics.fillRect(MapScene.scrollX, MapScene.scrollY, 240, 320);
	}
	
	public void paintScene(final Graphics graphics) {
		// No map is drawn while screen 15 is showing or is about to show.
		if (GameCanvas.currentScreen == 15 || GameCanvas.nextScene == 15) {
			return;
		}
		GameCanvas.fillScreen(graphics, 0);
		this.paintLayerA(graphics);
		if (this.layerB != null) {
			this.paintLayerB(graphics);
		}
		this.paintMapEvent();
		this.paintHero(200);
		if (MapScene.deckTable != null) {
			this.paintUnits();
		}
		this.paintExits();
		// The red overlay lasts redFlashTimer frames; the white one switches between black and
		// white on even and odd frames, giving a strobe.
		if (MapScene.redFlashTimer > 0) {
			--MapScene.redFlashTimer;
			Painter.draw((byte)1, MapScene.scrollX, MapScene.scrollY, MapScene.screenWidth, MapScene.screenHeight, true, 20, 16711680, 5000);
		}
		if (MapScene.whiteFlashTimer > 0) {
			--MapScene.whiteFlashTimer;
			Painter.draw((byte)1, MapScene.scrollX, MapScene.scrollY, MapScene.screenWidth, MapScene.screenHeight, true, 20, (GameMIDlet.frameCount % 2 == 0) ? 0 : 16777215, 5000);
		}
	}
	
	public void paintLayerA(final Graphics graphics) {
		// Index of the top-left visible cell: column scrollX / tileWidth times rows per column,
		// plus row scrollY / tileHeight. With 16-pixel tiles, scroll (40, 50) and 30 rows that is
		// 2 * 30 + 3 = 63.
		final int n = MapScene.scrollX / MapScene.tileWidth * MapScene.mapSize[1] + MapScene.scrollY / MapScene.tileHeight;
		// Two extra columns and rows cover tiles cut by either screen edge, e.g. 240 / 16 + 2 = 17
		// columns.
		final int n2 = MapScene.screenWidth / MapScene.tileWidth + 2;
		for (int n3 = MapScene.screenHeight / MapScene.tileHeight + 2, i = 0; i < n2; ++i) {
			for (int n4 = i * MapScene.mapSize[1] + n, j = n4; j < n4 + n3; ++j) {
				// Indices outside the array are skipped instead of throwing.
				if (j < this.layerA.length && j >= 0) {
					final int tileType = getTileType(this.layerA[j]);
					// Pixel x comes from the column (index / rows) and pixel y from the row (index
					// % rows).
					final int n5 = j / MapScene.mapSize[1] * MapScene.tileHeight;
					final int n6 = j % MapScene.mapSize[1] * MapScene.tileWidth;
					// Byte -1 marks an empty cell, which the base layer paints black.
					if (this.layerA[j] == -1) {
						graphics.setColor(0);
						graphics.fillRect(n5 - MapScene.scrollX, n6 - MapScene.scrollY, MapScene.tileWidth, MapScene.tileHeight);
					}
					else {
						Painter.drawTile(graphics, 400 + tileType, n5 - MapScene.scrollX, n6 - MapScene.scrollY, 0, 0, MapScene.tileWidth, MapScene.tileHeight, 20, getTileVariant(this.layerA[j]));
					}
				}
			}
		}
	}
	
	/**
	 * Same walk as paintLayerA, but empty cells are left unpainted so layer a shows through.
	 */
	public void paintLayerB(final Graphics graphics) {
		final int n = MapScene.scrollX / MapScene.tileWidth * MapScene.mapSize[1] + MapScene.scrollY / MapScene.tileHeight;
		final int n2 = MapScene.screenWidth / MapScene.tileWidth + 2;
		for (int n3 = MapScene.screenHeight / MapScene.tileHeight + 2, i = 0; i < n2; ++i) {
			for (int n4 = i * MapScene.mapSize[1] + n, j = n4; j < n4 + n3; ++j) {
				if (j < this.layerB.length && j >= 0) {
					final int tileType = getTileType(this.layerB[j]);
					final int n5 = j / MapScene.mapSize[1] * MapScene.tileHeight;
					final int n6 = j % MapScene.mapSize[1] * MapScene.tileWidth;
					if (this.layerB[j] != -1) {
						Painter.drawTile(graphics, 400 + tileType, n5 - MapScene.scrollX, n6 - MapScene.scrollY, 0, 0, MapScene.tileWidth, MapScene.tileHeight, 20, getTileVariant(this.layerB[j]));
					}
				}
			}
		}
	}
	
	/**
	 * Draws each deck entry with its unitTable row: image [1], with offsets [2] and [3] added to
	 * the entry's x and y. Entries with no row or with image 17 or 18 are skipped, e.g. keys 1, 41
	 * and 44. The final argument is the entry's y plus a bias by key: 200 for the ten keys in
	 * array, 100 for 79, -500 for 37 and 38, 5 for 36, else 0; a first-list key at y 120 passes
	 * 320.
	 */
	public void paintUnits() {
		
		if (MapScene.deckTable == null) {
			return;
		}
		final byte[] array = { 31, 41, 44, 45, 49, 50, 51, 55, 57, 84 };
		final byte[] array2 = { 79 };
		final byte[] array3 = { 37, 38 };
		final byte[] array4 = { 36 };
		for (int i = 0; i < MapScene.deckTable.length; ++i) {
			final int unit = this.findUnitIndex(MapScene.deckTable[i][0]);
			if (unit == -1 || MapScene.unitTable[unit][1] == 17) {
				continue;
			}
			if (MapScene.unitTable[unit][1] == 18) {
				continue;
			}
			int depthBias = 0;
			for (int j = 0; j < array.length; ++j) {
				if (MapScene.unitTable[unit][0] == array[j]) {
					depthBias = 200;
				}
			}
			for (int k = 0; k < array2.length; ++k) {
				if (MapScene.unitTable[unit][0] == array2[k]) {
					depthBias = 100;
				}
			}
			for (int l = 0; l < array3.length; ++l) {
				if (MapScene.unitTable[unit][0] == array3[l]) {
					depthBias = -500;
				}
			}
			for (int n = 0; n < array4.length; ++n) {
				if (MapScene.unitTable[unit][0] == array4[n]) {
					depthBias = 5;
				}
			}
			int frameX = 0;
			int frameHeight = 0;
			int frameWidth = 0;
			// Keys 72 and 85 use a three-frame strip: each frame is a third of the image width and
			// the frame shown cycles with frameCount % 3.
			if (MapScene.unitTable[unit][0] == 72 || MapScene.unitTable[unit][0] == 85) {
				frameWidth = Painter.getImage(MapScene.unitTable[unit][1]).getWidth() / 3;
				frameHeight = Painter.getImage(MapScene.unitTable[unit][1]).getHeight();
				frameX = frameWidth * (GameMIDlet.frameCount % 3);
				Painter.draw(MapScene.unitTable[unit][1], MapScene.deckTable[i][1] + MapScene.unitTable[unit][2], MapScene.deckTable[i][2] + MapScene.unitTable[unit][3], frameX, 0, frameWidth, frameHeight, 36, (byte)MapScene.deckTable[i][3], MapScene.deckTable[i][2] + depthBias);
			}
			else {
				Painter.draw(MapScene.unitTable[unit][1], MapScene.deckTable[i][1] + MapScene.unitTable[unit][2], MapScene.deckTable[i][2] + MapScene.unitTable[unit][3], 36, (byte)MapScene.deckTable[i][3], MapScene.deckTable[i][2] + depthBias);
			}
			// Keys 33 to 36 are drawn a second time one image width to the right with flag 1,
			// matching the doubled hit width in findUnitAt.
			if (MapScene.unitTable[unit][0] >= 33 && MapScene.unitTable[unit][0] <= 36) {
				Painter.draw(MapScene.unitTable[unit][1], MapScene.deckTable[i][1] + MapScene.unitTable[unit][2] + Painter.getImage(MapScene.unitTable[unit][1]).getWidth(), MapScene.deckTable[i][2] + MapScene.unitTable[unit][3], 36, (byte)1, MapScene.deckTable[i][2] + depthBias);
			}
		}
	}
	
	/**
	 * animFrame advances 0, 1, 2, 0 once per call that has an exit table, and selects the frame
	 * offset in the strip: 17 pixels per frame for image 43, 16 for image 42.
	 */
	public void paintExits() {
		
		if (MapScene.exitTable == null) {
			return;
		}
		++this.animFrame;
		if (this.animFrame > 2) {
			this.animFrame = 0;
		}
		for (int i = 0; i < MapScene.exitTable.length; ++i) {
			switch (MapScene.exitTable[i][0]) {
				case 90: {
					Painter.draw(43, MapScene.exitTable[i][1], MapScene.exitTable[i][2], 17 * this.animFrame, 0, 16, 17, 36, (byte)2, MapScene.exitTable[i][2]);
					break;
				}
				case 87: {
					Painter.draw(43, MapScene.exitTable[i][1], MapScene.exitTable[i][2], 17 * this.animFrame, 0, 17, 16, 36, (byte)0, MapScene.exitTable[i][2]);
					break;
				}
				case 88: {
					Painter.draw(42, MapScene.exitTable[i][1], MapScene.exitTable[i][2], 16 * this.animFrame, 0, 16, 17, 36, (byte)0, MapScene.exitTable[i][2]);
					break;
				}
				case 89: {
					Painter.draw(42, MapScene.exitTable[i][1], MapScene.exitTable[i][2], 16 * this.animFrame, 0, 17, 16, 36, (byte)1, MapScene.exitTable[i][2]);
					break;
				}
			}
		}
	}
	
	/**
	 * Draws only while lastTrigger is set and equals MainScene.returnState; since lastTrigger
	 * starts at -1 the hero stays hidden until it is assigned. frameCount % 4 / 2 yields 0, 0, 1,
	 * 1, so each frame holds for two ticks; facing 0 uses 14x35 frames of image 262, any other
	 * facing 49x49 frames of image 263 shifted left 17 pixels plus that 0 or 1.
	 */
	public void paintHero(final int depth) {
		
		if (MapScene.lastTrigger == -1 || MainScene.returnState != MapScene.lastTrigger) {
			return;
		}
		if (MapScene.heroFacing == 0) {
			Painter.draw(262, MapScene.heroX + 1, MapScene.heroY, 14 * (GameMIDlet.frameCount % 4 / 2), 0, 14, 35, 36, (byte)0, depth + MapScene.heroY);
		}
		else {
			Painter.draw(263, MapScene.heroX - 17 - GameMIDlet.frameCount % 4 / 2, MapScene.heroY, 49 * (GameMIDlet.frameCount % 4 / 2), 0, 49, 49, 36, (byte)0, depth + MapScene.heroY);
		}
	}
	
	/**
	 * Linear search returning the first unitTable row whose key matches, or -1.
	 */
	int findUnitIndex(final int key) {
		
		for (int i = 0; i < MapScene.unitTable.length; ++i) {
			if (MapScene.unitTable[i][0] == key) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the deckTable index (not the unitTable row) of the first entry whose hit box holds
	 * the point, or -1. A box spans x <= px < x + width and y - height < py < y, rising from the
	 * entry's y. Entries with image 18, with no row or with zero width or height never match.
	 * Example: key 12 (30x23) at (100, 200) contains (110, 190) but not (110, 200).
	 */
	public int findUnitAt(final int x, final int y) {
		
		if (MapScene.deckTable == null) {
			return -1;
		}
		for (int i = 0; i < MapScene.deckTable.length; ++i) {
			final int unit = this.findUnitIndex(MapScene.deckTable[i][0]);
			if (unit != -1 && MapScene.unitTable[unit][1] == 18) {
				continue;
			}
			if (unit != -1) {
				final short hitWidth = MapScene.unitTable[unit][4];
				final short hitHeight = MapScene.unitTable[unit][5];
				if (hitWidth != 0 && hitHeight != 0) {
					// Keys 33 to 36 get double width to cover the second copy that paintUnits
					// draws.
					if (MapScene.unitTable[unit][0] <= 36 && MapScene.unitTable[unit][0] >= 33) {
						if (x >= MapScene.deckTable[i][1] && x < MapScene.deckTable[i][1] + hitWidth * 2 && y < MapScene.deckTable[i][2] && y > MapScene.deckTable[i][2] - hitHeight) {
							return i;
						}
					}
					if (x >= MapScene.deckTable[i][1] && x < MapScene.deckTable[i][1] + hitWidth && y < MapScene.deckTable[i][2] && y > MapScene.deckTable[i][2] - hitHeight) {
						return i;
					}
				}
			}
		}
		return -1;
	}
	
	public void drawWeather(final int depth) {
		MainScene.updateSnow(true);
		MainScene.drawSnow(0, 0, depth);
	}
	
	/**
	 * While shakeTimer is non-zero, moves scrollY 2 pixels down on even frames and up on odd ones.
	 * A positive timer counts down to zero; a negative one is never changed, so the shake goes on
	 * until shakeTimer is reset elsewhere.
	 */
	public static void updateShake() {
		if (MapScene.shakeTimer == 0) {
			return;
		}
		if (MapScene.shakeTimer > 0) {
			--MapScene.shakeTimer;
		}
		MapScene.scrollY = ((GameMIDlet.frameCount % 2 == 0) ? (MapScene.scrollY + 2) : (MapScene.scrollY - 2));
	}
	
	/**
	 * Adds fixed map-specific layers for map ids 0, 58 and 69; other maps get none.
	 */
	public void paintMapEvent() {
		
		switch (this.mapId) {
			case 0: {
				Painter.draw(172, MapScene.scrollX, MapScene.scrollY, 20, (byte)0, 0);
				return;
			}
			case 58: {
				Painter.draw((byte)1, MapScene.scrollX, MapScene.scrollY, MapScene.screenWidth, 100, true, 20, 5742585, 0);
				Painter.draw(50, MapScene.scrollX, MapScene.scrollY + MapScene.screenHeight - 16, 36, (byte)0, 0);
				Painter.draw((byte)1, MapScene.scrollX, MapScene.scrollY + MapScene.screenHeight, MapScene.screenWidth, 16, true, 36, 16053756, 0);
				return;
			}
			case 69: {
				Painter.draw(172, MapScene.scrollX, MapScene.scrollY, 20, (byte)0, 0);
				return;
			}
		}
	}
	
	/**
	 * Scroll that puts x at cameraOffsetX, clamped to 0 .. map width in pixels minus screen width,
	 * then cut to short. With 40 columns of 16 pixels and a 240 screen the limit is 400: x 130
	 * with offset 120 gives 10, x 600 gives 400. If the map is narrower than the screen the upper
	 * limit is negative and, being applied last, wins.
	 */
	public int clampScrollX(final int x) {
		return (short)Math.min((short)Math.max((short)(x - this.cameraOffsetX), 0), MapScene.mapSize[0] * MapScene.tileWidth - MapScene.screenWidth);
	}
	
	public int clampScrollY(final int y) {
		return (short)Math.min((short)Math.max((short)(y - this.cameraOffsetY), 0), MapScene.mapSize[1] * MapScene.tileHeight - MapScene.screenHeight);
	}
	
	/**
	 * Eases each axis toward the scroll that would put (n, n2) at the camera offset: more than
	 * scrollSpeed away it steps by scrollSpeed, otherwise it snaps there, and then clamps to the
	 * map. Starting at 0 with target 80 and speed 10, scrollX goes 10, 20 ... 70, then 80.
	 */
	public void moveCamera(final int n, final int n2) {
		if (Math.abs(n - MapScene.scrollX - this.cameraOffsetX) > MapScene.scrollSpeed) {
			if (n - MapScene.scrollX - this.cameraOffsetX >= MapScene.scrollSpeed) {
				MapScene.scrollX += MapScene.scrollSpeed;
			}
			else {
				MapScene.scrollX -= MapScene.scrollSpeed;
			}
		}
		else {
			MapScene.scrollX = (short)(n - this.cameraOffsetX);
		}
		MapScene.scrollX = (short)Math.max(MapScene.scrollX, 0);
		MapScene.scrollX = (short)Math.min(MapScene.scrollX, MapScene.mapSize[0] * MapScene.tileWidth - MapScene.screenWidth);
		if (Math.abs(n2 - MapScene.scrollY - this.cameraOffsetY) > MapScene.scrollSpeed) {
			if (n2 - MapScene.scrollY - this.cameraOffsetY >= MapScene.scrollSpeed) {
				MapScene.scrollY += MapScene.scrollSpeed;
			}
			else {
				MapScene.scrollY -= MapScene.scrollSpeed;
			}
		}
		else {
			MapScene.scrollY = (short)(n2 - this.cameraOffsetY);
		}
		MapScene.scrollY = (short)Math.max(MapScene.scrollY, 0);
		MapScene.scrollY = (short)Math.min(MapScene.scrollY, MapScene.mapSize[1] * MapScene.tileHeight - MapScene.screenHeight);
		// When targetReached is set, the first call at which isAtTarget holds clears it and fires
		// the pending callback once.
		if (MapScene.targetReached && this.isAtTarget(n, n2)) {
			MapScene.targetReached = false;
			this.fireCallback();
		}
	}
	
	/**
	 * Repeats the clamping of clampScrollX and clampScrollY, so a target past the map edge counts
	 * as reached once the scroll stops at that edge.
	 */
	public boolean isAtTarget(final int n, final int n2) {
		final short n3 = (short) Math.min((short)Math.max((short)(n - cameraOffsetX), 0), MapScene.mapSize[0] * tileWidth - MapScene.screenWidth);
		final short n4 = (short) Math.min((short)Math.max((short)(n2 - cameraOffsetY), 0), MapScene.mapSize[1] * tileHeight - MapScene.screenHeight);
		return MapScene.scrollX == n3 && MapScene.scrollY == n4;
	}
	
	public void setCallback(final ScriptRunner callback, final String callbackArg) {
		this.callback = callback;
		this.callbackArg = callbackArg;
	}
	
	/**
	 * One-shot: callback and argument are cleared after jumpTo, so a second call does nothing
	 * until setCallback runs again.
	 */
	public void fireCallback() {
		if (this.callback != null) {
			this.callback.jumpTo(this.callbackArg);
			this.callback = null;
			this.callbackArg = null;
		}
	}
	
	/**
	 * Blocked if any unit's hit box holds the point or the point lies outside the bounds tested
	 * below. Otherwise the overlay tile decides when layer b exists and has a tile there, else the
	 * base tile.
	 */
	public boolean canWalkTo(final int x, final int y) {
		if (this.findUnitAt(x, y) != -1) {
			return false;
		}
		if (x >= 0 && x <= MapScene.mapSize[0] * MapScene.tileHeight - MapScene.tileHeight && y >= MapScene.tileHeight - 1 && y <= MapScene.mapSize[1] * MapScene.tileHeight) {
			if (this.layerB == null) {
				return this.isWalkable(x, y, this.layerA);
			}
			if (this.tileAt(x, y, this.layerB) == -1) {
				return this.isWalkable(x, y, this.layerA);
			}
			return this.isWalkable(x, y, this.layerB);
		}
		else {
			return false;
		}
	}
	
	/**
	 * Walkable means a non-empty cell whose type entry in tileIds has flag 15 set; tileIds needs
	 * at least type + 1 entries.
	 */
	public boolean isWalkable(final int x, final int y, final byte[] layer) {
		return this.tileAt(x, y, layer) != -1 && Painter.hasFlag(this.tileIds[getTileType(this.tileAt(x, y, layer))], 15);
	}
	
	/**
	 * Converts pixel coordinates to a cell, e.g. (40, 50) with 16-pixel tiles and 30 rows is cell
	 * 63. Points outside the map or the array return -1, the same value as an empty cell, so
	 * callers cannot tell them apart.
	 */
	private byte tileAt(final int x, final int y, final byte[] layer) {
		
		final int cell = x / MapScene.tileWidth * MapScene.mapSize[1] + y / MapScene.tileHeight;
		if (cell < 0 || cell >= layer.length || y >= MapScene.mapSize[1] * MapScene.tileHeight || x > MapScene.mapSize[0] * MapScene.tileWidth || x < 0) {
			return -1;
		}
		return layer[cell];
	}
	
	/**
	 * Bits 6 and 7 of the cell byte; the mask drops sign extension of a negative byte, e.g. -123
	 * (0x85) gives 2.
	 */
	public static int getTileVariant(final int n) {
		return n >> 6 & 0x3;
	}
	
	/**
	 * Shifting left 1 then right 7 brings bit 6 of n to the lowest place, so this is the low bit
	 * of the variant; 0x85 gives 0.
	 */
	public static int getTileBit(final int n) {
		return n << 1 >> 7 & 0x1;
	}
	
	/**
	 * Low six bits, 0 to 63; -123 gives 5. getTileId computes the same value.
	 */
	public static int getTileType(final int n) {
		return n & 0x3F;
	}
	
	/**
	 * Maps a signed byte to 0..255, e.g. -56 to 200, so header sizes above 127 read correctly.
	 */
	static int toUnsigned(final byte b) {
		int n = b;
		if (b < 0) {
			n += 256;
		}
		return n;
	}
	
	public static int getTileId(final int n) {
		return n & 0x3F;
	}
	
	public int tileIdAt(final int x, final int y, final byte[] layer) {
		return getTileId(this.tileAt(x, y, layer));
	}
	
	/**
	 * Layer file layout: width and height in tiles as unsigned bytes, then tile width and height
	 * as signed bytes, then width*height cell bytes. Only when withTiles is true does a short count
	 * follow, then count entries of a length byte, that many name bytes and a short tile id. Each
	 * call overwrites mapSize and the tile size, so both layers need the same header. Returns null
	 * if the resource is missing or a read fails.
	 */
	public byte[] loadLayer(final String path, final boolean withTiles) {
		
		final InputStream resourceAsStream = this.getClass().getResourceAsStream(path);
		if (resourceAsStream == null) {
			return null;
		}
		final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
		try {
			MapScene.mapSize[0] = toUnsigned(dataInputStream.readByte());
			MapScene.mapSize[1] = toUnsigned(dataInputStream.readByte());
			MapScene.tileWidth = dataInputStream.readByte();
			MapScene.tileHeight = dataInputStream.readByte();
			final byte[] cells = new byte[MapScene.mapSize[0] * MapScene.mapSize[1]];
			dataInputStream.read(cells);
			if (withTiles) {
				this.tileIds = null;
				final short count = dataInputStream.readShort();
				this.tileNames = new String[count];
				this.tileIds = new short[count];
				for (int i = 0; i < count; ++i) {
					final byte[] name = new byte[dataInputStream.readByte()];
					dataInputStream.read(name);
					// new String here decodes with the platform default encoding.
					this.tileNames[i] = new String(name);
					this.tileIds[i] = dataInputStream.readShort();
				}
			}
			resourceAsStream.close();
			return cells;
		}
		catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
	}
	Image layerImage;
	int layerWidth;
	int layerHeight;
	boolean layerDirty;
	int cachedCol;
	int cachedRow;
	int cachedColEnd;
	int cachedRowEnd;
	
	/**
	 * Allocates the wrap-around cache once, forcing 16-pixel tiles and marking it dirty. Each side
	 * is the screen size rounded down to whole tiles plus two tiles, so it is a tile multiple and
	 * more than one tile larger than the screen: 240x320 gives 272x352.
	 */
	void createLayerImage() {
		if (this.layerImage == null) {
			this.layerDirty = true;
			MapScene.tileWidth = 16;
			MapScene.tileHeight = 16;
			this.layerWidth = MapScene.screenWidth - MapScene.screenWidth % MapScene.tileWidth + MapScene.tileWidth * 2;
			this.layerHeight = MapScene.screenHeight - MapScene.screenHeight % MapScene.tileHeight + MapScene.tileHeight * 2;
			this.layerImage = Image.createImage(this.layerWidth, this.layerHeight);
		}
	}
	
	/**
	 * Copies a width x height piece from cache position (srcX, srcY) to screen (x, y) by clipping to
	 * the target and offsetting the whole image. Anchor 20 is TOP | LEFT, and the clip is reset to
	 * the full screen afterwards.
	 */
	void drawLayerImage(final Graphics graphics, final int srcX, final int srcY, final int width, final int height, final int x, final int y) {
		graphics.setClip(x, y, width, height);
		graphics.drawImage(this.layerImage, x - srcX, y - srcY, 20);
		graphics.setClip(0, 0, MapScene.screenWidth, MapScene.screenHeight);
	}
	
	/**
	 * Keeps layerImage holding the tiles around scroll (x, y), map column c stored at c *
	 * tileWidth % layerWidth and rows likewise, so moving only needs newly exposed columns and
	 * rows drawn. A dirty cache is redrawn whole; otherwise a rightward move draws from the old
	 * last column + 1 to the new last, a leftward move from the new first to the old first - 1,
	 * and rows follow the same rule over the new columns. createLayerImage must have run first.
	 */
	void updateLayerCache(final Graphics graphics, final int x, final int y) {
		
		final Graphics graphics2 = this.layerImage.getGraphics();
		final int col = x / MapScene.tileWidth;
		final int colEnd = col + MapScene.screenWidth / MapScene.tileWidth + 1;
		final int row = y / MapScene.tileHeight;
		final int rowEnd = row + MapScene.screenHeight / MapScene.tileHeight + 1;
		if (this.layerDirty) {
			this.layerDirty = false;
			this.drawTileRange(graphics2, col, row, colEnd, rowEnd);
			this.cachedCol = col;
			this.cachedRow = row;
			this.cachedColEnd = colEnd;
			this.cachedRowEnd = rowEnd;
		}
		if (this.cachedCol != col) {
			int fromCol;
			int toCol;
			if (this.cachedCol < col) {
				fromCol = this.cachedColEnd + 1;
				toCol = colEnd;
			}
			else {
				fromCol = col;
				toCol = this.cachedCol - 1;
			}
			this.drawTileRange(graphics2, fromCol, row, toCol, rowEnd);
			this.cachedCol = col;
			this.cachedColEnd = colEnd;
		}
		if (this.cachedRow != row) {
			int fromRow;
			int toRow;
			if (this.cachedRow < row) {
				fromRow = this.cachedRowEnd + 1;
				toRow = rowEnd;
			}
			else {
				fromRow = row;
				toRow = this.cachedRow - 1;
			}
			this.drawTileRange(graphics2, col, fromRow, colEnd, toRow);
			this.cachedRow = row;
			this.cachedRowEnd = rowEnd;
		}
		// The screen window starts at x, y modulo the cache size; when its far edge wraps past the
		// cache edge it is split into two or four blits. E.g. cache width 272, screen 240, x 100:
		// left 100, right 68, so cache columns 100..271 go to screen x 0 and 0..67 to screen x
		// 172.
		final int left = x % this.layerWidth;
		final int top = y % this.layerHeight;
		final int right = (x + MapScene.screenWidth) % this.layerWidth;
		final int bottom = (y + MapScene.screenHeight) % this.layerHeight;
		if (right > left) {
			if (bottom > top) {
				this.drawLayerImage(graphics, left, top, MapScene.screenWidth, MapScene.screenHeight, 0, 0);
			}
			else {
				this.drawLayerImage(graphics, left, top, MapScene.screenWidth, MapScene.screenHeight - bottom, 0, 0);
				this.drawLayerImage(graphics, left, 0, MapScene.screenWidth, bottom, 0, MapScene.screenHeight - bottom);
			}
		}
		else if (bottom > top) {
			this.drawLayerImage(graphics, left, top, MapScene.screenWidth - right, MapScene.screenHeight, 0, 0);
			this.drawLayerImage(graphics, 0, top, right, MapScene.screenHeight, MapScene.screenWidth - right, 0);
		}
		else {
			this.drawLayerImage(graphics, left, top, MapScene.screenWidth - right, MapScene.screenHeight - bottom, 0, 0);
			this.drawLayerImage(graphics, left, 0, MapScene.screenWidth - right, bottom, 0, MapScene.screenHeight - bottom);
			this.drawLayerImage(graphics, 0, top, right, MapScene.screenHeight - bottom, MapScene.screenWidth - right, 0);
			this.drawLayerImage(graphics, 0, 0, right, bottom, MapScene.screenWidth - right, MapScene.screenHeight - bottom);
		}
	}
	
	/**
	 * Paints an inclusive rectangle of map cells into the cache, base tile or black first and
	 * overlay tile on top, each at its wrapped slot; destX and destY wrap at the cache edge
	 * instead of recomputing the modulo per tile.
	 */
	void drawTileRange(final Graphics graphics, final int fromCol, final int fromRow, final int toCol, final int toRow) {
		int destY = fromRow * MapScene.tileHeight % this.layerHeight;
		for (int row = fromRow; row <= toRow; ++row) {
			int destX = fromCol * MapScene.tileWidth % this.layerWidth;
			for (int col = fromCol; col <= toCol; ++col) {
				final byte tile = this.tileAt(col * MapScene.tileWidth, row * MapScene.tileHeight, this.layerA);
				final int id = getTileId(tile);
				final int variant = getTileVariant(tile);
				if (tile != -1) {
					// Clipping to the tile's slot keeps the drawing from spilling into
					// neighbouring slots of the cache.
					graphics.setClip(destX, destY, MapScene.tileWidth, MapScene.tileHeight);
					Painter.drawTile(graphics, 400 + id, destX, destY, 0, 0, MapScene.tileWidth, MapScene.tileHeight, 20, variant);
					graphics.setClip(MapScene.scrollX, MapScene.scrollY, 240, 320);
				}
				else {
					graphics.setClip(destX, destY, MapScene.tileWidth, MapScene.tileHeight);
					graphics.setColor(0);
					graphics.fillRect(destX, destY, MapScene.tileWidth, MapScene.tileHeight);
					graphics.setClip(MapScene.scrollX, MapScene.scrollY, 240, 320);
				}
				if (this.layerB != null) {
					final byte tile2 = this.tileAt(col * MapScene.tileWidth, row * MapScene.tileHeight, this.layerB);
					final int id2 = getTileId(tile2);
					final int variant2 = getTileVariant(tile2);
					if (tile2 != -1) {
						graphics.setClip(destX, destY, MapScene.tileWidth, MapScene.tileHeight);
						Painter.drawTile(graphics, 400 + id2, destX, destY, 0, 0, MapScene.tileWidth, MapScene.tileHeight, 20, variant2);
						graphics.setClip(MapScene.scrollX, MapScene.scrollY, 240, 320);
					}
				}
				destX += MapScene.tileWidth;
				if (destX >= this.layerWidth) {
					destX -= this.layerWidth;
				}
			}
			destY += MapScene.tileHeight;
			if (destY >= this.layerHeight) {
				destY -= this.layerHeight;
			}
		}
	}
	/**
	 * Row layout: [0] key matched against deckTable[i][0], [1] image passed to Painter, [2] and
	 * [3] x and y offsets added when drawing, [4] and [5] hit width and height for findUnitAt,
	 * where zero means never hit. Keys ascend and findUnitIndex takes the first match.
	 */
	static short[][] unitTable = {
			{ 1, 18, 0, 0, 48, 64 },
			{ 3, 1, 0, 0, 48, 48 },
			{ 5, 2, 0, 0, 48, 64 },
			{ 7, 3, 0, 0, 48, 32 },
			{ 8, 0, 0, 0, 48, 30 },
			{ 9, 4, 0, 0, 80, 54 },
			{ 12, 5, 0, 0, 30, 23 },
			{ 23, 6, 0, 0, 16, 51 },
			{ 28, 7, 0, 0, 78, 48 },
			{ 29, 8, 0, 0, 0, 0 },
			{ 31, 9, 0, 0, 32, 13 },
			{ 32, 10, 0, 0, 16, 32 },
			{ 33, 11, -10, 24, 100, 170 },
			{ 35, 12, 0, 0, 100, 96 },
			{ 36, 13, 0, 0, 32, 96 },
			{ 37, 14, 0, 0, 0, 0 },
			{ 38, 15, 0, 16, 186, 16 },
			{ 39, 16, 0, 0, 64, 20 },
			{ 41, 17, 0, 0, 0, 0 },
			{ 44, 18, 0, 0, 0, 0 },
			{ 45, 19, 0, 0, 0, 0 },
			{ 49, 20, 0, 0, 0, 0 },
			{ 50, 21, 0, 0, 0, 0 },
			{ 51, 22, 0, 0, 0, 0 },
			{ 55, 23, 0, 0, 0, 0 },
			{ 57, 24, 0, 0, 0, 0 },
			{ 59, 25, -24, 0, 16, 16 },
			{ 60, 26, -48, 0, 16, 32 },
			{ 61, 27, -32, 0, 16, 32 },
			{ 63, 28, -8, 0, 16, 16 },
			{ 64, 29, -8, 0, 16, 16 },
			{ 65, 30, -8, 0, 16, 16 },
			{ 66, 31, -24, 0, 16, 16 },
			{ 67, 32, -24, 0, 16, 16 },
			{ 68, 33, -8, 0, 16, 16 },
			{ 69, 34, -24, 0, 16, 16 },
			{ 72, 35, -8, -64, 16, 16 },
			{ 79, 36, 0, 0, 0, 0 },
			{ 80, 37, 0, 0, 32, 63 },
			{ 82, 38, 0, 0, 16, 16 },
			{ 83, 39, 0, 0, 48, 56 },
			{ 84, 40, 0, 0, 48, 32 },
			{ 85, 41 , 0, 0, 48, 144 }
		};
	
	static {
		// mapSize must exist before loadLayer writes into it; lastTrigger -1 keeps paintHero from
		// drawing, and scrollSpeed 10 sets the pixel step of moveCamera.
		MapScene.mapSize = new int[2];
		MapScene.lastTrigger = -1;
		DIR_DOWN = 0;
		DIR_LEFT = 1;
		DIR_UP = 2;
		DIR_RIGHT = 3;
		STATE_IDLE = 0;
		STATE_WALK = 1;
		STATE_ATTACK = 2;
		STATE_HURT = 3;
		STATE_DEAD = 4;
		STATE_DONE = 5;
		MODE_NORMAL = 0;
        MODE_ALT = 1;
        MapScene.scrollSpeed = 10;
        MapScene.targetReached = false;
	}
	/**
	 * Exit frame counter, 0 to 2, advanced by paintExits.
	 */
	int animFrame;
	static int lastTrigger;
	static int heroX;
	static int heroY;
	static int heroFacing;
	public static final byte DIR_DOWN;
	public static final byte DIR_LEFT;
	public static final byte DIR_UP;
	public static final byte DIR_RIGHT;
	public static final byte STATE_IDLE;
	public static final byte STATE_WALK;
	public static final byte STATE_ATTACK;
	public static final byte STATE_HURT;
	public static final byte STATE_DEAD;
	public static final byte STATE_DONE;
	/**
	 * Positive means frames of shake left, negative means shake without end, zero means none.
	 */
	static int shakeTimer;
	public static final byte MODE_NORMAL;
	public static final byte MODE_ALT;
	public static byte scrollSpeed;
	/**
	 * Screen point at which moveCamera, clampScrollX and clampScrollY place the target; set by
	 * loadMap.
	 */
	int cameraOffsetX;
	int cameraOffsetY;
	/**
	 * Arms the callback check in moveCamera and is cleared when the callback fires.
	 */
	static boolean targetReached;
	ScriptRunner callback;
	String callbackArg;
}
