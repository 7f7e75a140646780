/*
 * Full-screen J2ME canvas for the game. It holds the game-state constants and the static status
 * fields that setST changes, plus helpers that queue sprites, rectangles and text through
 * Tools.addObject, where the last argument is a draw level. Most draw methods also advance a
 * counter on each call (index, translateIndex, moveWordIndex, imagemoveindex, movieindex), so
 * calling them once per frame both draws and animates. When a counter passes its limit, the method
 * asks for the next state through setST. A few helpers paint straight onto a Graphics instead of
 * queueing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MyGameCanvas extends Canvas{

	static int rndLoadInfo;
	final int ROW_NUMBER = 6;
	static boolean keyPressed;
	boolean keyPressUp = false;
	boolean keyPressDown = false;
	public static boolean confirmKey = false;
	int loadRecord = -1;
	boolean isKey = false;
	byte temp = 0;
	byte weather = 0;
	byte faceindex = 0;
	int faceindex11 = 0;
	int tempindex111 = 3;
	int index333 = 0;
	Vector buyItem = new Vector();
	int BeginCGcol = 0;
	byte tempindex = 2;
	byte[] menumotion = { 0, 1, 2, 3, 4, 5, 6 };
	byte moneyIndex = 0;
	boolean isSelect = false;
	int teamindex = 0;
	public int systemIndex = 0;
	String[] props = new String[9];
	public int propindex = 0;
	byte propnametemp = 0;
	byte arrowindex = 0;
	byte proproleindex = 0;
	byte proproleindex2 = 0;
	String[] suitHelp = { "", "\u653b\u51fb\u63d0\u534720%", "\u5fc5\u5b9a\u5148\u52a8", "\u5fc5\u6740\u7387+15%",
			"\u6012\u6c14\u69fd\u589e\u52a0", "\u6210\u957f\u7387\u63d0\u9ad8",
			"\u5168\u5f02\u5e38\u72b6\u6001\u514d\u75ab", "\u83b7\u5f97\u7ecf\u9a8c\u52a0\u500d",
			"\u884c\u8d70\u901f\u5ea6\u52a0\u5feb", "\u653b\u51fb\u65e0\u89c6\u9632\u5fa1",
			"\u5355\u4f53\u653b\u51fb\u7fa4\u4f53\u5316", "\u6389\u5b9d\u7387\u63d0\u9ad8",
			"\u5fc5\u5b9a\u66b4\u51fb", "" };
	byte equipindex = 0;
	public byte shoujiIndex = 1;
	public byte shoujiIndex2 = 0;
	boolean isHaveSuit = false;
	int[][] array_itemclip = { { 0, 0, 28, 19 }, { 0, 19, 28, 16 }, { 0, 35, 28, 15 }, { 0, 50, 29, 15 } };
	byte itemhandindex1 = 0;
	byte itemhandindex2 = 0;
	byte xieIndex = 0;
	byte itemrows = 4;
	byte itemcolumn = 6;
	int itemselectindex = 0;
	boolean itemIsUseState = false;
	final int TASK_ROW = 5;
	final int TASK_COL_MAX = 5;
	String[] gamename = { "\u6b66\u72b6\u5143\u82cf\u4e5e\u513f", "\u5251\u4fa3\u60c5\u7f182",
			"\u65b0\u897f\u6e38\u8bb0", "\u65b0\u767d\u86c7\u540e\u4f20" };
	short[] gameImg = { 103, 104, 105, 106 };

	public static byte startRank = 0;

	public static final int SCREEN_WIDTH = 240;

	public static final int SCREEN_HEIGHT = 320;

	protected static final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	protected static final Font FONT_MEDIUM = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	protected static final Font FONT_LARGE = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_LARGE);

	/**
	 * The height and the width of one CJK glyph in the small font. The scrolling-text helpers
	 * estimate a string's width as length * strWidth, so every character is counted as one
	 * full-width glyph.
	 */
	public static int strHeight = FONT_SMALL.getHeight();
	public static int strWidth = FONT_SMALL.stringWidth("字");

	public static final int // 系统按键
	KEY_UP = -1, KEY_DOWN = -2, KEY_LEFT = -3, KEY_RIGHT = -4, KEY_OK = -5,
			KEY_LS = -6, KEY_RS = -7, KEY_BACK = -11;

	/**
	 * The digit, star and hash keys are stored as their character codes ('0' is 48), while the
	 * navigation and soft keys above use negative device codes.
	 */
	public static final byte KEY_0 = '0', 
			KEY_1 = '1',
			KEY_2 = '2', 
			KEY_3 = '3', 
			KEY_4 = '4', 
			KEY_5 = '5', 
			KEY_6 = '6', 
			KEY_7 = '7', 
			KEY_8 = '8', 
			KEY_9 = '9', 
			KEY_STAR = '*',
			KEY_SHARP = '#';
	/** 状态 */
	protected static final byte 
	ST_M = -3, // 公司的标志
			ST_SP = -2, // SP的标志
			ST_CP = -1, // CP的标志
			ST_OPEN = 0, // 片头动画
			ST_LOAD = 1, // 读取情节播放状态
			ST_MENU = 2, // 主菜单
			ST_MIDMENU = 3, // 游戏中按下主菜单
			ST_SETUP = 4, // 设置菜单
			ST_HELP = 5, // 帮助
			ST_ABOUT = 6,
			ST_PLAY = 7,
			ST_OVER = 8, // Game Over
			ST_PAUSE = 9, // 暂停游戏
			ST_TALK = 10, // 对话
			ST_ISSOUND = 12, // 选择是否有声音
			ST_START_EFFECT = 14, // 开始效果演示
			ST_PASS_EFFECT = 15,// 过关效果演示
			ST_PASS_GAME = 18, // 游戏通过
			ST_QIUT = 19, // 最后退出游戏
			ST_LOADOPEN = 20, // 读取情节片头过场
			ST_EXIT = 21,
			ST_战斗 = 22,
			ST_初始化战斗 = 23, 
			ST_主角属性 = 25,
			ST_主角装备 = 26,
			ST_主角装备查看 = 27, 
			ST_分类装备 = 28, 
			ST_数值输入 = 29,
			ST_道具 = 31,
			ST_人物选择_技能 = 32,
			ST_人物选择_物品 = 35,
			ST_主角技能 = 36, 
			ST_主角技能查看 = 37, 
			ST_任务 = 38,
			ST_系统 = 39,
			ST_买武器 = 40,
			ST_卖武器 = 41, 
			ST_买道具 = 42,
			ST_卖道具 = 43, 
			ST_休息 = 44, 
			ST_黑屏 = 45, 
			ST_存档 = 46, 
			ST_读档 = 47,
			ST_结束战斗 = 48, 
			ST_战斗商店 = 49, 	
			ST_时空转移 = 50,
			ST_超级商店 = 51, 
			ST_MENU1 = 52, 
			ST_装备详细 = 53,
			ST_道具使用 = 54,
			ST_装备镶嵌 = 55, 
			ST_CHOOSE = 56, 
			ST_神秘商店 = 57, 
			ST_CLOSE_0 = -50,
			ST_CLOSE_1 = -51, 
			ST_CLOSE_2 = -52;

	/**
	 * setST never writes gameStatus. It copies gameStatus into lastStatus and stores the request
	 * in nextStatus.
	 */
	static byte gameStatus = ST_M;
	static byte lastStatus = ST_M;
	static byte nextStatus = ST_M;
	/**
	 * A shared counter that setST resets to 0. Each screen uses it its own way: as the text scroll
	 * offset in drawBlack, as a frame count in drawQiut and drawLogo, as the page in drawHelp and
	 * as the menu cursor in drawMenu.
	 */
	static int index = 0;
	static int m_index = 0;
	public static int gameTime = 0;
	/** GameEngine类的实例 */
	GameEngine engine;
	Battle battle;
	/**
	 * Set by the constructor, so static code can reach the live canvas.
	 */
	static MyGameCanvas me;

	SoundPlayerUtil soundPlayer = new SoundPlayerUtil();

	public MyGameCanvas() {
		super();
		super.setFullScreenMode(true);
		me = this;
		Extra.init();
	}

	/**
	 * Resets index and confirmKey so the next screen starts clean. Entering ST_LOAD also picks a
	 * random loadInfo entry from GameEngine.nextInt(loadInfo.length - 1).
	 */
	public static void setST(byte st) {
		index = 0;
		lastStatus = gameStatus;
		nextStatus = st;
		confirmKey = false;
		if (st == ST_LOAD) {
			rndLoadInfo = GameEngine.nextInt(loadInfo.length - 1);
		}
	}

	public void drawMenuBG() {
		Tools.addObject((byte) 1, GameMap.setOffX, GameMap.setOffY,
				240, 320, true, 20, 0xffffff, 0);
	}

	byte templev = 0;

	static int translateIndex;
	static final int translateSpeed = 1;

	public static String[] blackWord;

	/** 菜单 */
	public static short cgImgID;

	/**
	 * Draws one tab per menumotion entry (seven), 18 px apart. Tab i gets level 10 - i + lev, so
	 * left tabs lie over right ones. The selected tab is drawn again 2 px higher, from source row
	 * index * 15, with 50 added to its level. For example, index 2 with lev 0 lands at x + 36 on
	 * level 58.
	 */
	public void drawMidMenuTitle(int x, int y, int index, int lev) {
		for (int i = 0; i < menumotion.length; i++) {
			Tools.addObject(179, x + 18 * i, y + 2, 0, 105, 37, 15, 36,
					(byte) 0, 10 - i + lev);
		}
		// 选中项画在最上层
		Tools.addObject(179, x + 18 * index, y, 0, index * 15, 37, 15, 36,
				(byte) 0, 10 - index + 50 + lev);
	}

	/**
	 * Shows a window of height h that climbs the image one pixel per call. With imgH 100 and h 40,
	 * clipY starts at 60 (the bottom 40 rows) and reaches 0 after 60 calls, then stays there.
	 * translateIndex is static and is not reset here, so callers must zero it before a new reveal.
	 */
	public static void drawTranslateImage(short img, int x, int y, int h, int lev) {
		int imgW = Tools.getImage(img).getWidth();
		int imgH = Tools.getImage(img).getHeight();
		if (imgH <= h) {
			h = imgH;
		}
		// 图片从底部逐渐向上展开
		int clipY = Math.max(0, imgH - h - translateIndex * translateSpeed);
		Tools.addObject(img, x, y, 0, clipY, imgW, h, 20, (byte) 0, lev);
		translateIndex++;
	}

	public static int cgStartY = 30;
	public static int cgAreaH = 80;
	int imagemoveindex = 0;

	int menuIndex = 0;

	static int moveWordIndex;

	/**
	 * Slides three horizontal thirds of cgImgID into place, 5 px per call. The top and bottom
	 * strips come from the right and the middle strip from the left, so after 48 calls
	 * imagemoveindex reaches 240 and they line up.
	 */
	private void drawBlack(int x, int y) {
		final int w = Tools.getImage(cgImgID).getWidth();
		final int h = Tools.getImage(cgImgID).getHeight();
		if (cgImgID != -1) {
			Tools.addObject(cgImgID, x + 240 - imagemoveindex, y, 0, 0, w, h / 3,
					20, (byte) 0, 3);
			Tools.addObject(cgImgID, x - 240 + imagemoveindex, y + h / 3, 0, h/3, w, h / 3, 20, (byte) 0, 1);
			Tools.addObject(cgImgID, x + 240 - imagemoveindex, y + h/3*2, 0, h/3*2, w, h / 3, 20, (byte) 0, 3);
		}
		// Each line is drawn four times in the dark colour, shifted one pixel in each direction,
		// and then once in the light colour on top, giving outlined text. Lines are 25 px apart
		// and rise by index.
		if (blackWord != null && imagemoveindex>=240) {
			for (int i = 0; i < blackWord.length; i++) {
				Tools.addObject((byte) 4, blackWord[i], x + 120+1, y + 320
						- h / 3 + i * 25 - index, 17, 	0x2f2a10, 2);
				Tools.addObject((byte) 4, blackWord[i], x + 120-1, y + 320
						- h / 3 + i * 25 - index, 17, 	0x2f2a10, 2);
				Tools.addObject((byte) 4, blackWord[i], x + 120, y + 320
						- h / 3 + i * 25 - index+1, 17, 	0x2f2a10, 2);
				Tools.addObject((byte) 4, blackWord[i], x + 120, y + 320
						- h / 3 + i * 25 - index-1, 17, 	0x2f2a10, 2);
				Tools.addObject((byte) 4, blackWord[i], x + 120, y + 320
						- h / 3 + i * 25 - index, 17, 	0xc2b89c, 2);
			}
		}
		// With 4 lines the scroll ends when index reaches 106 + 100 = 206 and play starts. With no
		// text, play starts as soon as the strips have arrived.
		if (imagemoveindex >= 240) {
			if (blackWord!=null) {
				if (++index >= 106 + (blackWord.length * 25)) {
					setST(ST_PLAY);
				}
			}else{
				setST(ST_PLAY);
			}
		} else {
			imagemoveindex += 5;
		}
		Tools.addObject((byte) 4, "跳过", x + 3,
				y + 320, 36, 0xff0000, 20);
	}

	/**
	 * Paints the screen black directly, then queues the centred sound prompt and the key labels.
	 */
	private void drawIsSound(Graphics g) {
		drawCleanScreen(g, 0);
		String str[] = { "是否打开声音？" };
		Tools.addObject((byte) 4, str[0], GameMap.setOffX + 120,
				GameMap.setOffY + 160, 0x20 | 1, 0xffffff, 50);
		drawKeyStr(0, 1);
	}

	/**
	 * Repeats the final layout of drawOpenMovie. motion swaps the first two entries, so cursor 0
	 * shows source row 1 (y 20) and cursor 1 shows row 0. index must stay within 0..6.
	 */
	private void drawMenu() {
		GameMap.setOff(0, 0);
		byte[] motion = { 1, 0, 2, 3, 4, 5, 6 };

		Tools.addObject(241, GameMap.setOffX,
				GameMap.setOffY, 20, (byte) 0, 1);
		// 移动画面
		if (movieindex > 1) {
			Tools.addObject(156, GameMap.setOffX
					+ posx1, GameMap.setOffY + posy1, 20, (byte) 0, 3);
		}
		if (movieindex > 6) {
			Tools.addObject(155, GameMap.setOffX
					+ posx2, GameMap.setOffY + posy2, 20, (byte) 1, 2);
		}
		Tools.addObject(267, GameMap.setOffX
				+ posx, GameMap.setOffY + posytemp, 36, (byte) 0, 3);
		final int startY = 261;
		Tools.addObject(175, 4 + 40, startY, 20, (byte) 0, 10);
		Tools.addObject(180, 4 + 75, startY + 8, 0, motion[index] * 20,
				88, 20, 20, (byte) 0, 10);
	}

	/**
	 * index starts at 0 after setST, so the app quits on the eleventh call.
	 */
	private void drawQiut(Graphics g) {
		String strQiut[] = { "正在退出..." };
		for (int i = 0; i < strQiut.length; i++) {
			Tools.addObject((byte) 4, strQiut[i], 120, 60 + i * 20, 0x10 | 1, 0xffffff, 1);
		}
		if ((++index) > 10) {
			GameMIDlet.quitApp();
		}
	}

	private void drawMidMenuBG() {
	}

	/**
	 * Optionally fills the box, then draws a light outer border and a black border inset by one
	 * pixel.
	 */
	void drawMenuBox(int x, int y, int w, int h, boolean fill, int color, int drawlevel) {
		if (fill) {
			Tools.addObject((byte) 1, x, y, w, h, true, 20, color, drawlevel);
		}
		Tools.addObject((byte) 1, x, y, w, h, false, 20, 0xe0dab8, drawlevel);
		Tools.addObject((byte) 1, x+1, y+1, w-2, h-2, false, 20, 0x000000, drawlevel);
	}

	/**
	 * Splits str into ceil(length / maxChar) pieces. For example "abcdefg" with maxChar 3 gives
	 * "abc", "def", "g". An empty string gives an empty array, and a maxChar of 0 throws
	 * ArithmeticException.
	 */
	public static String[] changeString(String str, int maxChar) {
		// 按每行最多maxChar个字符分行
		byte len = (byte) (str.length() / maxChar + (str.length() % maxChar == 0 ? 0 : 1));
		String[] data = new String[len];
		for (int i = 0; i < len; i++) {
			data[i] = str.substring(i * maxChar, Math.min(i * maxChar + maxChar, str.length()));
		}
		return data;
	}

	/**
	 * Text that fits is drawn vertically centred in the box. Longer text moves left by speed px
	 * per call, starting from the box centre, and the box is passed along with the position. With
	 * 20 glyphs of 12 px, w 100 and speed 2, fTime is (240 + 100) / 2 = 170 calls before it
	 * restarts. moveWordIndex is static and shared by every scrolling string.
	 */
	public static void drawMoveString(String str, int speed, int x, int y, int w, int h, int col, int lev) {
		if (str.length() * strWidth <= w) {
			Tools.addObject((byte) 4, str, x, y + h / 2 - strHeight / 2, 20, col, lev);
		} else {
			// 文字过长时在区域内横向滚动
			short fTime = (short) ((str.length() * strWidth + w) / speed);
			Tools.addObject((byte) 6, str, x + w / 2 - moveWordIndex * speed,
					y + h / 2 - strHeight / 2, x, y, w, h, 20, col, lev);
			if (++moveWordIndex >= fTime) {
				moveWordIndex = 0;
			}
			moveWordIndex = (short) Math.min(moveWordIndex, fTime);
			moveWordIndex = (short) Math.max(moveWordIndex, 0);
		}
	}

	/**
	 * Cuts str into chunks of CharacterNumber characters, with the remainder as the last chunk. An
	 * empty string returns an empty Vector.
	 */
	public static Vector getSubsection(String str, int CharacterNumber) {
		Vector vector = null;
		vector = new Vector();
		int i = 0;
		while (!str.equals("")) {
			if (str.length() > CharacterNumber) {
				vector.addElement(str.substring(0, CharacterNumber));
				str = str.substring(CharacterNumber);
				continue;
			}
			vector.addElement(str);
			str = "";
		}
		return vector;
	}

	static int strMovieIndex = 0;
	static int strMovieIndex2 = 0;

	/**
	 * Text at least w wide is split into w / strWidth characters per line. The lines, 21 px apart,
	 * scroll up from the bottom of the box. strMovieIndex2 is the pixel offset. Once it passes
	 * strHeight * lines + 1.5h, strMovieIndex counts one more per call, and both reset when it
	 * reaches the line count. With 3 lines, strHeight 12 and h 40 the threshold is 96, then 3 more
	 * calls pass before the restart.
	 */
	public static void drawUpMoveString(String str, int speed, int x, int y, int w, int h, int col, int lev) {
		if (str.length() * strWidth >= w) {
			// 文字过长时分行并纵向滚动
			int column = w / strWidth;
			Vector strtemp = getSubsection(str, column);
			if (strMovieIndex2 > strHeight * strtemp.size() + h * 3 / 2) {
				strMovieIndex++;
			}
			if (strMovieIndex < strtemp.size()) {
				strMovieIndex2 += speed;
			} else {
				strMovieIndex2 = 0;
				strMovieIndex = 0;
			}
			for (int i = 0; i < strtemp.size(); i++) {
				Tools.addObject((byte) 6, (String) strtemp.elementAt(i), x,
						y - strMovieIndex2 + i * 21 + h, x, y, w, h, 20, col, lev);
			}
			return;
		}
		// Short text is drawn once at x, y without centring.
		Tools.addObject((byte) 4, str, x, y, 20, col, lev);
	}

	/**
	 * Paints immediately on g, not through the queue, and always covers the fixed 240x320 area.
	 */
	public static void drawCleanScreen(Graphics g, int c) {
		g.setColor(c);
		g.fillRect(0, 0, 240, 320);
	}

	private void drawPassGame() {
		GameMap.setOff(0, 0);
		// A black cover at level 10000, with the text at 10001 so it stays above it.
		Tools.addObject((byte) 1, GameMap.setOffX, GameMap.setOffY, 240, 320, true, 20, 0x000000, 10000);
		String str[] = { "全剧终", "", "恭喜通关!" };
		for (int i = 0; i < str.length; i++) {
			Tools.addObject((byte) 4, str[i], 120, 130 + i * 20, 33, 0x000000, 0xffffff, 10001);
		}
	}

	/**
	 * Start and end positions for the opening animation. posytemp moves up toward posy.
	 */
	int titleStringPosY = 205;
	int posy = 244;
	int posx = 15;
	int movieindex = 0;
	int posytemp = 398;
	int posx1 = 10;
	int posy1 = 60;
	int posx2 = 110;
	int posy2 = 32;

	/**
	 * posytemp drops 10 per call while it is at least 244: 398, 388 and so on down to 248, which
	 * is 16 steps ending at 238. movieindex then counts to 15, showing image 156 after 1 and 155
	 * after 6, and ST_MENU is requested at 15. Neither counter is reset, so a later call asks for
	 * ST_MENU again at once.
	 */
	public void drawOpenMovie() {
		if (posytemp >= posy) {
			posytemp -= 10;
		} else {
			if (movieindex < 15) {
				movieindex++;
			}
			if (movieindex >= 15) {
				setST(ST_MENU);
			}
		}

		Tools.addObject(241, GameMap.setOffX,
				GameMap.setOffY, 20, (byte) 0, 1);
		// 移动画面
		if (movieindex > 1) {
			Tools.addObject(156, GameMap.setOffX
					+ posx1, GameMap.setOffY + posy1, 20, (byte) 0, 3);
		}
		if (movieindex > 6) {
			Tools.addObject(155, GameMap.setOffX
					+ posx2, GameMap.setOffY + posy2, 20, (byte) 1, 2);
		}
		Tools.addObject(267, GameMap.setOffX
				+ posx, GameMap.setOffY + posytemp, 36, (byte) 0, 3);
	}

	/**
	 * Shows the logo for the first 19 calls, then calls keyPressed(KEY_0) as if that key had been
	 * pressed. The SP logo is on white, the CP logo on black, and any other type draws nothing.
	 */
	private void drawLogo(Graphics g, int type) {
		switch (type) {
		case ST_SP: 
			drawCleanScreen(g, 0xffffff);
			if (++index < 20) {
				g.drawImage(Tools.getImage(182), 120, 160, Graphics.VCENTER
						| Graphics.HCENTER);
			} else {
				keyPressed(KEY_0);
			}
			break;

		case ST_CP:
			if (++index < 20) {
				drawCleanScreen(g, 0x000000);
				g.drawImage(Tools.getImage(68), 120, 160,
						Graphics.VCENTER | Graphics.HCENTER);
			} else {
				keyPressed(KEY_0);
			}
			break;
		}
	}

	private void drawReturn(int x, int y) {
		// + binds tighter than >>>, so this is (x + 240) / 2, the horizontal centre for a
		// non-negative x.
		Tools.addObject((byte) 4, "返回主菜单", x + 240 >>> 1,
				y + 320 >>> 1, 33, 0xffffff, 5);
	}

	static int drawBeginCGposx = 0;
	static int drawBeginCGposy = 0;

	protected final static Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static int index = 0;
	GameEngine engine;


	/**
	 * Six lines per page, with pages = ceil(length / 6). For 14 lines that is 3 pages, and index
	 * -1 wraps to 2 while index 3 wraps to 0. The width of strHelp[1] sets the margin, so strHelp
	 * needs at least two entries.
	 */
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

	/**
	 * The filled bar is w * volume / 100 wide. Volume 50 gives 70 of the 140 px, so volume is
	 * expected in 0..100.
	 */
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


	/**
	 * Counts the rows of equips whose first byte equals type.
	 */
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
		// A row counts as used only when its first byte is positive. With more than 24 used rows
		// the result goes negative.
		byte num = 24;
		for (int i = 0; i < GameEngine.equipPackage.length; i++) {
			if (GameEngine.equipPackage[i][0] > 0) {
				num--;
			}
		}
		return num;
	}


	/**
	 * A linear search. An empty array gives false.
	 */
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

		// 0 marks an unfilled slot. That makes zeros in num always rejected, because compNum finds
		// the slot's own 0. Values are redrawn until a new one turns up, so num must hold at least
		// max distinct non-zero values or the loop never ends.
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
