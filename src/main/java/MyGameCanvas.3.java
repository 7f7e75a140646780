import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MyGameCanvas extends Canvas {
	protected final static Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static int index = 0;
	GameEngine engine;


	private void drawHelp(Graphics g) {
		drawBG(GameMap.setOffX, GameMap.setOffY, 0);
		drawFrame1(GameMap.setOffX, GameMap.setOffY, 240, 320, 0);
		pages = (strHelp.length - 1) / 6 + 1;
		if (index >= pages || index < 0) {
			index = (index + pages) % pages;
		}
		int start = index * 6;
		Tools.addObject((byte) 4, "帮助", 120 + GameMap.setOffX, GameMap.setOffY + 25, 17, 9979666, 10);
		int startX = GameMap.setOffX + (120 - FONT_SMALL.stringWidth(strHelp[1])) / 2;
		for (int i = 0; i < 6 && start + i < strHelp.length; i++) {
			Tools.addObject((byte) 4, strHelp[start + i], startX + 30, GameMap.setOffY + 70 + i * 25, 20, 7284483, 10);
		}
		if (index != 0) {
			Tools.addObject((byte) 4, "<<", 120 + GameMap.setOffX - 1, 238 + GameMap.setOffY, 40, 7284483, 10);
		}
		if (index != pages - 1) {
			Tools.addObject((byte) 4, ">>", 120 + GameMap.setOffX + 1, 238 + GameMap.setOffY, 36, 7284483, 10);
		}	
		drawYesOrNo1(GameMap.setOffX, GameMap.setOffY + 320 - 5, false, true, 0x2b67);
	}

	private void drawOption() {
		int x = GameEngine.map.setOffX;
		int y = GameEngine.map.setOffY;
		drawBG(x, y, 0);
		drawFrame1(GameMap.setOffX, GameMap.setOffY, 240, 320, 0);
		Tools.addObject(173, 120 + x,
			y + 20 + 7, 0, 77, 47, 11, 17, (byte) 0, 10000);
		int startX = 120 + x - 70;
		int startY = y + 130 - 5;
		int w = 140;
		int h = 10;
		Tools.addObject((byte) 4, "音量", x + 120, startY - 10, 33, 7284483, 10000);
		// volume bar: filled part, then its outline
		Tools.addObject((byte) 0, startX, startY, w * SoundPlayerUtil.volume / 100, h, 2, 2, true, 20, 65611, 10000);
		Tools.addObject((byte) 0, startX, startY, w - 1, h - 1, 2, 2, false, 20, 143055, 10000);
		Tools.addObject((byte) 4, "小", startX, startY + 10, 17, 7284483, 10000);
		Tools.addObject((byte) 4, "大", startX + w, startY + 10, 17, 7284483, 10000);
		drawYesOrNo1(GameMap.setOffX, GameMap.setOffY + 320 - 5, false, true, 0x2b67);
	}

	private int pages;


	public int getEquipNum(byte[][] equips, byte type) {
		byte num = 0;
		for (int i = 0; i < equips.length; i++) {
			if (equips[i][0] == type) {
				num++;
			}
		}
		return num;
	}

	// number of free slots in the equipment package
	public int getEquipPackageNum() {
		byte num = 24;
		for (int i = 0; i < GameEngine.equipPackage.length; i++) {
			if (GameEngine.equipPackage[i][0] > 0) {
				num--;
			}
		}
		return num;
	}


	public static boolean compNum(short[] num, int b) {
		for (int i = 0; i < num.length; i++) {
			if (num[i] == b) {
				return true;
			}
		}
		return false;
	}

	// picks max distinct non-zero values from num at random
	public static short[] getRandom(byte[] num, int max) {

		short[] temp = new short[max];
		for (int i = 0; i < temp.length; i++) {
			while (temp[i] == 0) {
				byte tempnum = num[GameEngine.rnd.nextInt(num.length)];
				if (!compNum(temp, tempnum)) {
					temp[i] = tempnum;
				}
			}
		}
		return temp;
	}

	static int shoplevel = 0;
	static boolean keyPressed = false;
	boolean keyPressUp;
	boolean keyPressDown;
	public static boolean confirmKey = false;
	public int midIndex;

	public int itemType;
	int loadRecord;
	static boolean isNewGame = false;
	static int curKey = 999;
	boolean isKey;
	byte temp = 0;
	byte weather = 0;
	byte faceindex = 0;
	static boolean isWait = false;
	int faceindex11 = 0;
	int tempindex111 = 0;
	int index333 = 0;
	static boolean isInfo = false;
	public static byte infoType = 0;

}
