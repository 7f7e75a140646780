import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// Saving and loading records, building and parsing text lists, and drawing the return and message screens.
public final class GameCanvas extends Canvas {
	public static int fontHeight = GameCanvas.font.getHeight();
	public static int charWidth = GameCanvas.font.stringWidth("\u5b57");
	protected static final byte KEY_FIRE = 5;
	protected static final byte STATE_21 = 21;
	protected static final byte KEY_ZERO = 48;

	static byte state = -3;

	static byte lastState = -3;

	MainScene game;
	SoundPlayer menu = new SoundPlayer();
	static boolean keyDown;
	boolean pauseFlag;
	static int cursorIndex = 0;
	boolean downKeyHeld;
	public static boolean actionKeyHeld = false;
	static boolean inputLocked;
	public static byte difficulty;
	static int drawCount;
	byte savedState;
	int rowCount;

	static RecordStore recordStore;
	static byte[][] dateBytes = new byte[3][4];
	static byte[][] itemSlots = new byte[3][3];
	static byte[][] recordValues = new byte[3][3];
	Calendar calendar;
	Vector listBuffer;
	int itemIndex;
	static String[] itemNames;
	static char[] itemChars;
	static String[] altLines;
	static char[] altColors;
	static String equipNames[];
	static char digits[];
	
	static String currentName;
	static int goldAmount;
	static int endIndex, hpValue;
	static int dialogId;
	static int atkValue;

	static byte[] extraData = new byte[39];
	static int mapId;
	DataEntry[] currentList;
	Vector itemList;

	/**
	 * Any key release clears all held-key flags, not just the released key's.
	 */
	public void keyReleased(int key) {
		keyDown = false;
		pauseFlag = false;
		downKeyHeld = false;
		actionKeyHeld = false;
		switch (state) {
		case 7:
			game.sendNpcInput(key);
			break;
		}
	}

	/**
	 * cursorIndex counts frames on this screen. It must be 0 on entry so the clear happens once on
	 * frame 1 and the scene changes after frame 10.
	 */
	private void drawReturning(int x, int y) {
		Painter.drawPanel((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, 0, 1);
		int aniX = 50, aniY = 148;
		drawFrame(x + aniX, y + aniY, 140, 25, true, 7955016, 1);
		Painter.drawText((byte) 4, "\u6b63\u5728\u8fd4\u56de\u4e3b\u754c\u9762", x + aniX + 70, y + aniY + 15, 33, 0, 16777215, 2);
		if (cursorIndex == 1) {
			MainScene.finished = false;
			Painter.clearSlots(new int[0]);
			Painter.clearEffects(new int[0]);
		}
		if (++cursorIndex > 10) {
			SoundPlayer.play(1, -1);
			setScene((byte) 2);
		}
	}

	// Full-width framed panel at the given position and height.
	public void drawWideFrame(int x, int y, int h, int layer) {
		Painter.drawPanel((byte) 1, x, y, 240, h, true, 36, 11091, layer);
		Painter.drawPanel((byte) 1, x, y, 240, h, false, 36, 0, layer);
		Painter.drawPanel((byte) 1, x + 1, y - 1, 238, h - 2, false, 36, 850412, layer);
	}
	
	public static void showMessage(String message, int mode)
	{
		// Input is not locked while state 10 is active.
		if (state != 10)
			inputLocked = true; 
		difficulty = (byte)mode;
		parseMessage(message);
	}
	
	/**
	 * Draws the parsed message centered, eight characters per row.
	 */
	public void drawMessage(Graphics g) {
		final int LENGTH = equipNames.length;
		final int COLUMNS = 8;
		// Rows are rounded up, for example 10 characters give 2 rows and a frame height of 60.
		final int n = (LENGTH / COLUMNS) + ((LENGTH % COLUMNS) == 0 ? 0 : 1); 
		int h = 30 * n;
		int x = MapScene.scrollX;
		int y = MapScene.scrollY + 160;
		drawFrame2(x, y + h / 2 - h, 240, h, 15000);
		y -= (h >> 1);
		// With more than one row the block is centered on a full 8-column width, so the last row
		// starts flush left with the rows above it.
		x += (120 - (charWidth * (n > 1? COLUMNS:LENGTH)) / 2);
		y += 13 - fontHeight / 2; 
		for (int i = 0; i < n; i++) {
			for (int j = 0; (i * COLUMNS + j < LENGTH) && (j < COLUMNS); j++) 
				Painter.drawText((byte) 4, equipNames[i * COLUMNS + j], x + j * charWidth, y + 3+ 30 * i, 20, digits[i * COLUMNS + j] == 'B' ? 16711680 : 7284483, 15000);
		}
	}
	
	/**
	 * Always draws at least one line, even for empty text; lines are 22 pixels apart. Example: 10
	 * characters at 4 per line give lines of 4, 4 and 2.
	 */
	public static void drawWrappedText(String text, int x, int y, int color, int layer, int charsPerLine, int anchor) {
		int start = 0;
		int n = 0, lineCount = 0;
		int len = text.length();
		do {
			n = Math.min(start + charsPerLine, len);
			Painter.drawText((byte) 4, text.substring(start, n), x, y + lineCount * 22, anchor, color, layer);
			start = n;
			++lineCount;
		} while (n < len);
	}
	
	private void drawSprites(Graphics g) {
		sortSprites();
		drawCount = Painter.spriteCount;
		for (int i = 0; i < Painter.spriteCount; i++)
			Painter.drawSprite(g, Painter.spriteOrder[i]);
		// Resetting the count means sprites must be submitted again each frame.
		Painter.spriteCount = 0;
	}

	// Insertion sort of the sprite draw order by depth.
	private void sortSprites() {
		int i = 0;
		int temp = 0;
		int j = 1;
		while (j < Painter.spriteCount) {
			// Strict less-than keeps sprites of equal depth in their submitted order.
			if (Painter.spriteDepth[Painter.spriteOrder[j]] < Painter.spriteDepth[Painter.spriteOrder[j - 1]]) {
				temp = Painter.spriteOrder[j];
				i = j - 1;
				do {
					Painter.spriteOrder[i + 1] = Painter.spriteOrder[i];
					i--;
					if (i < 0)
						break;
				} while (Painter.spriteDepth[temp] < Painter.spriteDepth[Painter.spriteOrder[i]]);
				Painter.spriteOrder[i + 1] = (short) temp;
			}
			j++;
		}
	}

	/**
	 * When the app returns from an interruption in an active state, that state is remembered and
	 * lastState 9 is set; states 9 and -3 are excluded so a second notify keeps the first saved
	 * state.
	 */
	public void showNotify() {
		if (state > 0 && state != 9 && state != -3) {
			savedState = state;
			lastState = 9;
		}
		repaint();
	}

	public void hideNotify() {
		if (state > 0 && state != 9 && state != -3) {
			savedState = state;
			lastState = 9;
		}
		menu.stop();
		repaint();
	}
	
	/**
	 * Returns null for an empty vector, which saveSlot writes as a count of 0.
	 */
	public short[][] toShortArrays(Vector vector) {
		int size = vector.size();
		if (size == 0)
			return null;
		short[][] rows = new short[size][];
		for (int j = 0; j < size; j++)
			rows[j] = (short[]) vector.elementAt(j);
		return rows;
	}
	public static void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public static void openStore() {
		try {
			// Passing true creates the store on first use; errors are only printed, leaving
			// recordStore as it was.
			recordStore = RecordStore.openRecordStore("saveDataSB", true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Writes one save record; the field order here is the record format and must match loadSlot
	 * read for read.
	 */
	public void saveSlot(int slot) {
		openStore();
		calendar = Calendar.getInstance();
		int i, j;
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutputStream = null;
		try
		{
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			// Header is month, day of month, hour and minute; Calendar months count from 0, hence
			// the +1.
			dateBytes[slot][0] = (byte) (calendar.get(2) + 1);
			dateBytes[slot][1] = (byte) calendar.get(5);
			dateBytes[slot][2] = (byte) calendar.get(11);
			dateBytes[slot][3] = (byte) calendar.get(12);
			// Pre-filled with -1 so header entries beyond the deck length read as empty.
			itemSlots[slot] = new byte[] { -1, -1, -1 };
			for (i = 0; i < game.deckCards.length; i++)
				itemSlots[slot][i] = (byte) game.deckCards[i];
			for (j = 0; j < game.deckCards.length; j++)
				recordValues[slot][j] = (byte) game.slots[game.deckCards[j]].level;
			
			// The 4 date bytes plus 3 card bytes plus 3 level bytes form a fixed 10-byte header
			// that loadSlot reads without loading the rest.
			dataOutputStream.write(dateBytes[slot]);
			
			dataOutputStream.write(itemSlots[slot]);
			dataOutputStream.write(recordValues[slot]);
			
			dataOutputStream.writeInt(MapScene.heroFacing);
			dataOutputStream.writeBoolean(MainScene.keepBombs);
			dataOutputStream.writeInt(MainScene.removedCount);
			dataOutputStream.writeInt(MainScene.returnState);
			dataOutputStream.writeInt(MainScene.currentNpc);
			// The current NPC's home position and facing are saved; loadSlot puts them into the
			// pending fields.
			dataOutputStream.writeInt(game.npcs[MainScene.currentNpc].getHomeX());
			dataOutputStream.writeInt(game.npcs[MainScene.currentNpc].getHomeBottom());
			dataOutputStream.writeInt(game.npcs[MainScene.currentNpc].facing);
			dataOutputStream.writeBoolean(game.npcs[MainScene.currentNpc].visible);
			dataOutputStream.writeInt(MapScene.lastTrigger);
			dataOutputStream.writeInt(MapScene.heroX);
			dataOutputStream.writeInt(MapScene.heroY);
			// Id lists are written as an int count followed by one short per id; a null list
			// writes a count of 0.
			int[] activeIds = MainScene.getActiveIds();
			if (activeIds != null) {
				dataOutputStream.writeInt(activeIds.length);
				for (i = 0; i < activeIds.length; i++)
					dataOutputStream.writeShort(activeIds[i]);
			} else
				dataOutputStream.writeInt(0);
			int[] doneIds = MainScene.getDoneTaskIds();
			if (doneIds != null) {
				dataOutputStream.writeInt(doneIds.length);
				for (i = 0; i < doneIds.length; i++)
					dataOutputStream.writeShort(doneIds[i]);
			} else
				dataOutputStream.writeInt(0);
			
			// Flags go out as shorts but loadSlot narrows them back to bytes.
			for (i = 0; i < GameData.flags.length; i++) {
				dataOutputStream.writeShort(GameData.flags[i]);
			}
			// Card counts are single bytes, so they must stay below 128 to read back as the same
			// length.
			dataOutputStream.writeByte(game.handCards.length);
			dataOutputStream.write(game.handCards);
			dataOutputStream.writeByte(game.deckCards.length);
			dataOutputStream.write(game.deckCards);
			dataOutputStream.writeInt(game.gold);
			
			for (i = 0; i < game.slots.length; i++) {
				Character role = game.slots[i];
				dataOutputStream.writeInt(role.level);
				dataOutputStream.writeInt(role.baseMaxHp);
				dataOutputStream.writeInt(role.baseMaxMp);
				dataOutputStream.writeInt(role.hp);
				dataOutputStream.writeInt(role.mp);
				dataOutputStream.writeInt(role.attack);
				dataOutputStream.writeInt(role.defense);
				dataOutputStream.writeInt(role.agility);
				dataOutputStream.writeInt(role.dodge);
				dataOutputStream.writeInt(role.magic);
				dataOutputStream.writeInt(role.pendingExp);
				dataOutputStream.writeInt(role.expNeeded);
				dataOutputStream.writeInt(role.hitCounter);
				for (j = 0; j < role.equipSlots.length; j++)
					for (int k = 0; k < role.equipSlots[j].length; k++)
						dataOutputStream.writeByte(role.equipSlots[j][k]);
				if (role.items != null) {
					dataOutputStream.writeByte(role.items.length);
					dataOutputStream.write(role.items);
				} else {
					dataOutputStream.writeByte(0);
				}
			}
			// Bag rows are written with their full length, but loadSlot reads every row as exactly
			// two shorts.
			short[][] itemRows = toShortArrays(game.itemBag);
			if (itemRows != null) {
				dataOutputStream.writeShort(itemRows.length);
				for (i = 0; i < itemRows.length; i++)
					for (int n = 0; n < itemRows[i].length; n++)
						dataOutputStream.writeShort(itemRows[i][n]);
			} else {
				dataOutputStream.writeShort(0);
			}
			short[][] skillRows = toShortArrays(game.skillBag);
			if (skillRows != null) {
				dataOutputStream.writeShort(skillRows.length);
				for (i = 0; i < skillRows.length; i++)
					for (int n = 0; n < skillRows[i].length; n++)
						dataOutputStream.writeShort(skillRows[i][n]);
			} else {
				dataOutputStream.writeShort(0);
			}
			for (i = 0; i < game.bagSlots.length; i++) {
				for (int nn = 0; nn < game.bagSlots[i].length; nn++) {
					dataOutputStream.writeByte(game.bagSlots[i][nn]);
				}
			}
			
			dataOutputStream.write(extraData);
			
			byte[] data = byteArrayOutputStream.toByteArray();
			try {
				// Record ids start at 1, so slot 0 to 2 maps to records 1 to 3, which initRecords
				// creates in advance.
				recordStore.setRecord(slot + 1, data, 0, data.length);
			} catch (Exception ex) {
			}
			closeStore();
			byteArrayOutputStream.close();
			dataOutputStream.close();
		} catch (Exception ex) {
			closeStore();
			ex.printStackTrace();
		}
	}
	/**
	 * Loads a slot written by saveSlot; with headerOnly it reads only the 10-byte header, for
	 * listing slots. Any read failure returns false.
	 */
	public boolean loadSlot(int slot, boolean headerOnly) {
		openStore();
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(slot + 1));
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			dataInputStream.read(dateBytes[slot]);
			dataInputStream.read(itemSlots[slot]);
			dataInputStream.read(recordValues[slot]);
			// A real save always has a day of month of 1 or more, so 0 marks a slot that was never
			// saved.
			if (dateBytes[slot][1] == 0) {
				byteArrayInputStream.close();
				dataInputStream.close();
				recordStore.closeRecordStore();
				return false;
			}
			if (headerOnly) {
				byteArrayInputStream.close();
				dataInputStream.close();
				recordStore.closeRecordStore();
				return true;
			}
			if (dateBytes[slot][1] == 0) {
				byteArrayInputStream.close();
				dataInputStream.close();
				recordStore.closeRecordStore();
				return false;
			}
			
			MapScene.heroFacing = dataInputStream.readInt();
			MainScene.keepBombs = dataInputStream.readBoolean();
			MainScene.removedCount = dataInputStream.readInt();
			MainScene.returnState = dataInputStream.readInt();
			// Saved as an int but narrowed to a byte.
			MainScene.currentNpc = (byte) dataInputStream.readInt();
			MainScene.pendingX = dataInputStream.readInt();
			MainScene.pendingY = dataInputStream.readInt();
			MainScene.pendingDir = dataInputStream.readInt();
			MainScene.pendingFlag = dataInputStream.readBoolean();
			MapScene.lastTrigger = dataInputStream.readInt();
			MapScene.heroX = dataInputStream.readInt();
			MapScene.heroY = dataInputStream.readInt();
			MainScene.activeTaskIds.removeAllElements();
			// Ids come back as decimal strings in the task vectors, not as numbers.
			int j = dataInputStream.readInt();
			if (j > 0)
				for (int k = 0; k < j; k++)
					MainScene.activeTaskIds.addElement("" + dataInputStream.readShort());
			MainScene.doneTaskIds.removeAllElements();
			int m = dataInputStream.readInt();
			if (m > 0)
				for (int n = 0; n < m; n++)
					MainScene.doneTaskIds.addElement("" + dataInputStream.readShort());
			
			for (int i1 = 0; i1 < GameData.flags.length; i1++) {
				GameData.flags[i1] = (byte) dataInputStream.readShort();
			}
			game.handCards = new byte[dataInputStream.readByte()];
			dataInputStream.read(game.handCards);
			game.deckCards = new byte[dataInputStream.readByte()];
			dataInputStream.read(game.deckCards);
			game.gold = dataInputStream.readInt();
			
			for (int i1 = 0; i1 < game.slots.length; i1++) {
				Character role = game.slots[i1];
				role.level = dataInputStream.readInt();
				role.baseMaxHp = dataInputStream.readInt();
				role.baseMaxMp = dataInputStream.readInt();
				role.hp = dataInputStream.readInt();
				role.mp = dataInputStream.readInt();
				role.attack = dataInputStream.readInt();
				role.defense = dataInputStream.readInt();
				role.agility = dataInputStream.readInt();
				role.dodge = dataInputStream.readInt();
				role.magic = dataInputStream.readInt();
				role.pendingExp = dataInputStream.readInt();
				role.expNeeded = dataInputStream.readInt();
				role.hitCounter = dataInputStream.readInt();
				for (int i3 = 0; i3 < role.equipSlots.length; i3++) {
					for (int j3 = 0; j3 < role.equipSlots[i3].length; j3++) {
						role.equipSlots[i3][j3] = dataInputStream.readByte();
					}
				}
				m = dataInputStream.readByte();
				if (m == 0) {
					role.items = null;
				} else {
					role.items = new byte[m];
					dataInputStream.read(role.items);
				}
			}
			game.itemBag.removeAllElements();
			int i2;
			short[][] itemRows = (short[][]) null;
			j = dataInputStream.readShort();
			if (j > 0) {
				// Each row is taken as two shorts, matching the {id, count} rows built by the list
				// methods.
				itemRows = new short[j][2];
				for (i2 = 0; i2 < itemRows.length; i2++) {
					for (int j2 = 0; j2 < itemRows[i2].length; j2++) {
						itemRows[i2][j2] = dataInputStream.readShort();
					}
					game.itemBag.addElement(itemRows[i2]);
				}
			}
			game.skillBag.removeAllElements();
			short[][] skillRows = (short[][]) null;
			j = dataInputStream.readShort();
			if (j > 0) {
				skillRows = new short[j][2];
				for (i2 = 0; i2 < skillRows.length; i2++) {
					for (int j2 = 0; j2 < skillRows[i2].length; j2++) {
						skillRows[i2][j2] = dataInputStream.readShort();
					}
					game.skillBag.addElement(skillRows[i2]);
				}
			}
			
			for (i2 = 0; i2 < game.bagSlots.length; i2++) {
				for (int j2 = 0; j2 < game.bagSlots[i2].length; j2++) {
					game.bagSlots[i2][j2] = (byte)0;
					game.bagSlots[i2][j2] = dataInputStream.readByte();
				}
			}
			
			dataInputStream.read(extraData);
			
			dataInputStream.close();
			byteArrayInputStream.close();
			closeStore();
			return true;
		} catch (Exception ex) {
		}
		closeStore();
		System.out.println("READ ERROR!");
		return false;
	}
	
	/**
	 * Creates three 4-byte placeholder records, one per slot, so setRecord on ids 1 to 3 never
	 * targets a missing record. Does nothing when any record exists.
	 */
	public void initRecords() {
		int i = 0;
		openStore();
		try {
			i = recordStore.getNumRecords();
			if (i >= 1) {
				return;
			}
			byte[] arrayByte = new byte[] { (byte) 0, (byte) 0, (byte) 0, (byte) 0 };
			recordStore.addRecord(arrayByte, 0, arrayByte.length);
			recordStore.addRecord(arrayByte, 0, arrayByte.length);
			recordStore.addRecord(arrayByte, 0, arrayByte.length);
			recordStore.closeRecordStore();
		} catch (Exception ex) {
			return;
		}
	}
	/**
	 * listBuffer is shared by the three list builders, so opening another list clears the one
	 * shown before it.
	 */
	public void showShortList(short[] itemIds) {
		listBuffer.removeAllElements();
		setScene((byte) 42);
		for (int i = 0; i < itemIds.length; i++) {
			listBuffer.addElement(new short[] { itemIds[i], (short) 1 });
		}
		// itemList refers to listBuffer rather than a copy.
		itemList = listBuffer;
		currentList = game.items;
		itemIndex = 0;
		mapId = 0;
	}
	
	public void showItemList(short[] itemIds) {
		listBuffer.removeAllElements();
		setScene((byte) 40);
		for (int i = 0; i < itemIds.length; i++)
			listBuffer.addElement(new short[] { itemIds[i], 1 });
		itemList = listBuffer;
		currentList = game.equips;
		itemIndex = 0;
		mapId = 0;
	}
	public void showAltList(short[] itemIds) {
		listBuffer.removeAllElements();
		setScene((byte) 49);
		for (int i = 0; i < itemIds.length; i++)
			listBuffer.addElement(new short[] { itemIds[i], 1 });
		itemList = listBuffer;
		currentList = game.items;
		itemIndex = 0;
		mapId = 0;
	}
	
	public void showBaseList() {
		setScene((byte) 43);
		itemIndex = 0;
		mapId = 0;
		currentList = game.items;
		itemList = game.itemBag;
		itemIndex = 0;
		mapId = 0;
	}
	
	public void showOtherList() {
		setScene((byte) 43);
		itemIndex = 0;
		mapId = 0;
		currentList = game.items;
		itemList = game.skillBag;
		itemIndex = 0;
		mapId = 0;
	}
	public void showFilteredList() {
		setScene((byte) 41);
		itemIndex = 0;
		mapId = 0;
		currentList = game.equips;
		itemList = game.collectEquips(game.bagSlots);
	}
	/**
	 * Codes other than 'A' and 'B' give white.
	 */
	public static int colorFor(char code) {
		int i = 16777215;
		switch (code) {
		case 'A':
			i = 10175766;
			break;
		case 'B':
			i = 16711680;
		}
		return i;
	}
	// Splits the text into single characters; "#" followed by a code sets the color code of the characters after it.
	public static void parseTextLines(String message) {
		int j = 0;
		int k = 0;
		char n = 65;
		int len = message.length();
		// Each "#" and the code after it take no entry. Example: "ab#Bcd" has length 6 and one
		// "#", giving 4 entries; "a" and "b" get code 'A', "c" and "d" get 'B'.
		int i = len;
		while (j < len) {
			if (message.charAt(j) == '#')
				i -= 2;
			j++;
		}
		itemNames = new String[i];
		itemChars = new char[i];
		j = 0;
		while (j < len) {
			char c = message.charAt(j);
			if (c == '#') {
				// A "#" as the last character has no code after it and makes charAt throw.
				n = message.charAt(++j);
			} else {
				itemNames[k] = c + "";
				itemChars[k] = n;
				k++;
			}
			j++;
		}
	}
	/**
	 * Same parsing as parseTextLines, filling altLines and altColors.
	 */
	public static void parseAltLines(String message) {
		int j = 0;
		int k = 0;
		char n = 65;
		int len = message.length();
		int i = len;
		while (j < len) {
			if (message.charAt(j) == '#')
				i -= 2;
			j++;
		}
		altLines = new String[i];
		altColors = new char[i];
		j = 0;
		while (j < len) {
			char c = message.charAt(j);
			if (c == '#') {
				n = message.charAt(++j);
			} else {
				altLines[k] = c + "";
				altColors[k] = n;
				k++;
			}
			j++;
		}
	}
	/**
	 * Same parsing as parseTextLines, filling equipNames and digits for drawMessage.
	 */
	public static void parseMessage(String message) {
		int j = 0;
		int k = 0;
		char n = 65;
		int len = message.length();
		int i = len;
		while (j < len) {
			if (message.charAt(j) == '#')
				i -= 2;
			j++;
		}
		equipNames = new String[i];
		digits = new char[i];
		j = 0;
		while (j < len) {
			char c = message.charAt(j);
			if (c == '#') {
				n = message.charAt(++j);
			} else {
				equipNames[k] = c + "";
				digits[k] = n;
				k++;
			}
			j++;
		}
	}
	/**
	 * The name "null" means no speaker; otherwise "name：" is put before the text and endIndex
	 * holds the length of that prefix.
	 */
	public static void enterDialog(int id, int effectCode, String name, String text, boolean isEnemy)
	{
		dialogId = id;
		atkValue = effectCode;
		goldAmount = 0;
		endIndex = 0;
		ActorSprite.enabled = false;
		if (isEnemy) {
            BattleScene.setPhase(8);
			BattleScene.aiSkipped = true;
        } else {
            setScene((byte) 10);
        }
		currentName = name;
		if (!currentName.equals("null")) {
			currentName = currentName + "\uff1a";
			text = currentName + text;
			endIndex = currentName.length();
			hpValue = goldAmount;
		}
		parseTextLines(text);
	}
	
}
