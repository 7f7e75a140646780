/*
 * Runs the game canvas's screens: a staged loading sequence, then the party, skill, save-slot,
 * shop, sell, number-input and task screens. Each screen builds its frame by queueing sprites,
 * shapes and text through Tools.addObject, positioned from GameMap.setOffX/setOffY, with the last
 * argument as a draw layer such as 10000. Screens switch through setST. They share static cursors:
 * index, firstIndex and skillIndex, plus itemID and itemArea, which useItem stores for the
 * character-selection state. sender and finish hold at most one pending Event and its command line
 * until the event is ended.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MyGameCanvas extends Canvas {// 此Canvas为基本的操作框架
	//==============================================================================
	public static int strHeight = FONT_SMALL.getHeight();
	/**
	 * Width of one Chinese character, used to work out how many characters fit in a box and to
	 * centre names.
	 */
	public static int strWidth = FONT_SMALL.stringWidth("字");//中文字宽
	/**
	 * drawSellItem checks both this and nextStatus against ST_卖武器 to decide whether stock counts
	 * are shown.
	 */
	static byte lastStatus = ST_M;
	static byte nextStatus = ST_M;
	/**
	 * Shared cursor: the load step in drawLoadOpen, the highlighted row in drawChooseRoleItem, the
	 * framed slot in drawRecord and the page in drawMoreGame.
	 */
	static int index = 0;
	GameEngine engine;
	Battle battle;
	byte temp;
	/**
	 * Four bytes per save slot, each drawn as two digits; a first byte of 0 marks the slot as
	 * empty.
	 */
	static byte[][] timeSave = new byte[3][4];//时间记录
	/**
	 * Fighter ids per save slot; a negative id ends that slot's member list.
	 */
	static byte[][] teamSave = new byte[3][3];//队伍记录
	static byte[][] teamSaveLevel = new byte[3][3];//队伍等级记录
	int shopIndex;
	byte moneyIndex;
	boolean isSelect;
	byte arrowindex;
	int roleEquipIndex;
	/**
	 * First visible row of a scrolling list: three rows in the skill list, five in the sell list.
	 */
	static int firstIndex;
	static int itemID;
	static int itemArea;
	public static int skillIndex;
	//==============================================================================

	public void drawLoadOpen(Graphics g) {
		// Each call runs at most one loading job, picked by the step number, so loading is spread
		// over 41 frames. The engine is built at step 5 before initImageData runs on it at step
		// 15, and initDB runs before the three readDB calls.
		switch (index) {
		case 0:
			GameEngine.loadTasks();
			break;
		case 2:
			GameEngine.loadSkill();
			break;
		case 5:
			engine = new GameEngine();// 游戏场景类
			break;
		case 8:
			battle = new Battle();
			break;
		case 10:
			GameEngine.loadTaskItem();
			break;
		case 15:
			engine.initImageData();//初始化位图
			break;
		case 20:
			GameEngine.loadEquip();
			break;
		case 25:
			GameEngine.loadItem();
			break;
		case 30:
			GameEngine.loadProp();
			break;
		case 38:
			initDB();
			readDB(0, true);
			readDB(1, true);
			readDB(2, true);
			break;
		}// switch
		// Resets the map offset so the progress bar is drawn in plain screen coordinates.
		GameMap.setOff(0, 0);
		drawCleanScreen(g, 0);
		// 加载进度条
		Tools.addObject(68, 32, 135, 0, 0, index * 176 / 40, 49,
				20, (byte) 0, 3);
		// The bar width is index * 176 / 40, so step 20 gives 88 pixels and step 40 gives the full
		// 176. The music and ST_OPEN start once index passes 40.
		if (++index > 40) {
			SoundPlayerUtil.playmusic(1, -1);
			setST(ST_OPEN);
		}
	}
	
	//##################################
	public void drawChooseRoleItem() {
		int x = GameMap.setOffX;
		int y = GameMap.setOffY;
		short sx = 32;
		short sy = 58;
		drawMenuBG(x, sx, y, sy);//背景
		x += sx;
		y += sy;
		// Maps a fighter id to its portrait row in a 19-pixel strip: id 1 uses row 2 and id 2 uses
		// row 1.
		int[] motion = { 0, 2, 1 };
		// One 24-pixel row per team member.
		for (int i = 0; i < GameEngine.team.length; i++) {
			drawFrameYellow(x + 12, y + 35 + i * 24, 140, 22, 10000);//队伍选择框
			Tools.addObject(264, x + 14, y + 36 + i * 24, 0,
					motion[GameEngine.team[i]] * 19, 70, 19, 20, (byte) 0, 10000);
			
			// The bar length is 54 * hp / max, multiplied first so integer division keeps the
			// ratio; hp 50 of 100 gives 27 pixels.
			Fighter role = GameEngine.fighters[GameEngine.team[i]];//当前角色
			// 按比例绘制当前血量
			int temphp = (54 * role.hp / role.getHP_MAX());
			// 血条
			Tools.addObject(153, x + 30 + 60, y + 36 + i * 24, 0, 8, 54, 8,
					20, (byte) 0, 10000);
			// 显示血槽
			Tools.addObject(153, x + 30 + 62, y + 38 + i
					* 24, 1, 0, temphp, 4, 20, (byte) 0, 10000);
			// 按比例绘制当前魔法量
			int tempmp = (54 * role.mp / role.getMP_MAX());
			
			// The MP bar frame sits 8 pixels below the HP bar frame.
			Tools.addObject(153, x + 30 + 60, y + 44 + i * 24, 0, 8, 54, 8,
					20, (byte) 0, 10000);
			// 显示魔法条
			Tools.addObject(153, x + 30 + 61, y + 45 + i
					* 24, 1, 3, tempmp, 4, 20, (byte) 0, 10000);
		}
		//角色选择框
		drawFrameGreen(x + 10, y + 34 +index * 24, 144,24, 10000);
	}

	// 修正越界的选中索引与首行索引：0 选中, 1 首行, 2 总数, 3 每页行数
	public void resetIndex(int[] array) {
		// Clamps the selection to the last entry, e.g. total 4 and selection 6 gives 3; an empty
		// list gives 0.
		if (array[0] >= array[2]) {
			array[0] = Math.max(0, array[2] - 1);
		}
		// Pulls the first row back so the page ends at the last entry: total 4 with a page of 3
		// gives first row 1. If total is under one page, the first row becomes 0.
		if (array[1] + array[3] > array[2]) {
			array[1] = Math.max(0, array[2] - array[3]);
		}
	}

	/** 穿戴装备，等级不足时提示 */
	public static boolean equip(Fighter role, int equipType, byte[] newEquip) {
		// newEquip[0] is the equipment id; it is compared with that item's required level.
		if (role.level >= GameEngine.equips[newEquip[0]].lev) {
			// 已有装备放回背包
			if (role.equips[equipType][0] != -1) {
				GameEngine.getEquip(GameEngine.equipPackage, role.equips[equipType], false);
			}
			for (int i = 0; i < role.equips.length; i++) {
				role.equips[equipType][i] = newEquip[i];
			}
			// Stats change with the new gear, so current HP and MP are clamped to the new
			// maximums.
			resetHPMP(role);
			// Removes the newly worn item from the package.
			GameEngine.dropEquip(newEquip[0]);
			return true;
		}
		// When the level is too low, the role is left unchanged and the required level is shown.
		setInfo("需要等级" + GameEngine.equips[newEquip[0]].lev, 1);
		return false;
	}

	// 血量和魔法量不超过上限
	public static void resetHPMP(Fighter role) {
		// Only lowers values above the maximum; it never refills.
		if (role.hp > role.getHP_MAX()) {
			role.hp = role.getHP_MAX();
		}
		if (role.mp > role.getMP_MAX()) {
			role.mp = role.getMP_MAX();
		}
	}

	public static void useItem(int type) {
		// A limit of 1 blocks use here. Otherwise the item and its target area are kept for the
		// character-selection state.
		if (GameEngine.items[type].limit == 1) {
			setInfo("无法使用", 1);
		} else {
			itemID = type;
			itemArea = GameEngine.items[type].area;
			setST(ST_人物选择_物品);
		}
	}

	/** 显示角色技能列表 */
	public void drawRoleSkill(int selectIndex) {
		int x = GameMap.setOffX;
		int y = GameMap.setOffY;
		short sx = 32;
		short sy = 58;
		drawMenuBG(x, sx, y, sy);//背景
		Fighter role = GameEngine.fighters[GameEngine.team[roleEquipIndex]];
		if (isSelect) {
			// 左右切换箭头
			byte[][] arrow_clip = { { 0, 0, 10, 11 }, { 10, 0, 12, 11 } };
			// Toggles 0/1 each frame to swap the arrow clip and shift it by one pixel, making the
			// arrows pulse. The right arrow uses flag 1, the mirrored sprite.
			arrowindex++;
			if (arrowindex > 1) {
				arrowindex = 0;
			}
			byte[] posX = { 0, -1 };
			Tools.addObject(45, x + sx + 36 + posX[arrowindex], y + sy + 40,
					arrow_clip[arrowindex], 36, (byte) 0, 10000);
			Tools.addObject(45, x + sx + 131 + posX[arrowindex], y + sy + 40,
					arrow_clip[arrowindex], 36, (byte) 1, 10000);
		}
		int[] motion = { 0, 2, 1 };
		Tools.addObject(264, x + sx + 54, y + sy + 26, 0,
				motion[GameEngine.team[roleEquipIndex]] * 19, 70, 19, 20, (byte) 0, 10000);
		// The three row boxes are drawn even when the role has no skills.
		for (int i = 0; i < 3; i++) {
			Tools.addObject((byte) 0, x + sx + 26, y + sy + 50 + 26 * i, 128, 22, 3, 3,
					true, 20, 0x86521F, 10000);
		}
		if (role.skills != null) {
			int len = role.skills.length;
			// Shows up to three skills from firstIndex; with firstIndex 2 and four skills, rows 2
			// and 3 are drawn.
			for (int i = firstIndex; i < Math.min(firstIndex + 3, len); i++) {
				int start = i - firstIndex;
				int col = 0xDA8A41;
				if (i == skillIndex && isSelect) {
					Tools.addObject((byte) 0, x + sx + 24, y + sy + 48 + 26 * start, 132, 26, 3, 3,
							false, 20, 0xD60002, 10000);
					col = 0xFFF067;
				}
				skill curSkill = GameEngine.skills[role.skills[i]];
				if (isSelect) {
					// Centres the name in the 128-pixel box: four characters at width 12 leave
					// (128 - 48) / 2 = 40 pixels on the left.
					Tools.addObject((byte) 4, curSkill.name,
							x + sx + 26 + (128 - curSkill.name.length() * strWidth) / 2,
							y + sy + 50 + (22 - strHeight) / 2 + 26 * start, 20, col, 10000);
				}
			}
			drawScrollBar(x + sx + 166, y + sy + 48, 66, 3, len, firstIndex, 10000);
		}
	}

	/** 技能列表与技能说明 */
	public void drawSkillView() {
		int x = GameMap.setOffX;
		int y = GameMap.setOffY;
		Fighter role = GameEngine.fighters[GameEngine.team[roleEquipIndex]];
		// Draws the skill list first, then the description box below it.
		drawRoleSkill(skillIndex);
		short sx = 32;
		short sy = 58;
		x += sx;
		y += sy;
		drawFrame2(x + 11, y + 130, 154, 42, 10000);
		if (isSelect) {
			// Shows the description of the skill at skillIndex, or "空" when the role has no skill
			// array.
			drawUpMoveString(role.skills != null ? GameEngine.skills[role.skills[skillIndex]].dis : "空",
					2, x + 14, y + 133, 152, 38, 0xFFF067, 10000);
		}
	}

	public void initInput(int shopType, int maxCount) {
		// The count starts at 1, and maxCount is kept as the upper bound before entering ST_数值输入.
		this.shopNum = 1;
		this.shopType = shopType;
		packageNum = maxCount;
		setST(ST_数值输入);
	}

	public void drawInput() {
		int offSetX = 120;
		int offSetY = 143;
		int	width=80;
		int height=30;
		// Centres an 80x30 box on the point 120,143 from the map offset.
		int x = GameMap.setOffX + offSetX - width / 2;
		int y = GameMap.setOffY + offSetY - height / 2;
		 drawFrame(x, y, width, height, 10000);

		// Pads one-digit counts, so 7 shows as "< 07 >".
		String shopNum1 = "< "
				+ ((shopNum < 10) ? "0" : "") + shopNum + " >";
		Tools.addObject((byte) 4, shopNum1, x + width / 2,
			 y + (height- strHeight) / 2, 17,0x6F2703, 10000);
	}

	/** 存档记录 */
	public void drawRecord() {
		int x = GameMap.setOffX;
		int y = GameMap.setOffY;
		int offSetX = 32;
		int offSetY = 58;
		drawMenuBG(x, offSetX, y, offSetY);// 画背景板
		final int width = 170;
		final int height = 200;
		// Centres the 170-pixel block on x + 120, so it starts at x + 35.
		int startX = x + 120 - width / 2;//起始x
		int startY=y+offSetY+20;//起始y
		for (int i = 0; i < 3; i++) {
			drawFrame2(startX+12, startY+8+ 50 * index, 147, 48, 7000);
			// Slots whose first time byte is 0 show "无记录" instead of members.
			if (timeSave[i][0] != 0) {
				// Draws members left to right, 44 pixels apart, stopping at the first negative id.
				for (int j = 0; j < teamSave.length && teamSave[i][j] >= 0; j++) {
					Tools.addObject(149, startX + 23 + j * 44, startY+ 11 + 50 * i,
							20, (byte) 0, 10000);
					// Portraits sit in a two-column sheet of 40x22 cells, so id 3 uses the cell at
					// 40,22.
					Tools.addObject(148, startX + 23 + 2 + j * 44, startY + 11 +4+ 50 * i,
							teamSave[i][j] % 2 * 40, teamSave[i][j] / 2 * 22, 36, 20, 20,
							(byte) 0, 10000);
					// The member's level is drawn under the portrait.
					drawNumber((short)167, teamSaveLevel[i][j],
					  (startX + 29) + j * 44,startY+ 41 + 50 * i, 2, 10000,true);
				}
				// 存档时间拆分为数字
				int[] time = { timeSave[i][0]/10, timeSave[i][0]%10, 11,
						timeSave[i][1]/10, timeSave[i][1]%10, -1,
						timeSave[i][2]/10, timeSave[i][2]%10, 10,
						timeSave[i][3]/10, timeSave[i][3]%10
				 };
				for (int j = 0; j < time.length; j++) {
					if (time[j] < 0) {}
				}
			}
			else{
				String str = "无记录";
				Tools.addObject((byte) 4, str, startX + width / 2,
						startY + 8 + (48 - strHeight) / 2 + 50 * i, 17,0x6F2703, 10000);
			}
		}
	}

	static int shopLast = 0;

	protected static final byte ST_MOREGAME = 115;
	String[] gamename;
	short[] gameImg;

	public void drawMoreGame(int x, int y) {
		Tools.addObject((byte) 1, GameMap.setOffX, GameMap.setOffY, 240, 320, true, 20, 0x0, 0);// 背景
		Tools.addObject((byte) 4, gamename[index], x+120, y + 15,
				33, 0xFFffFF, 1);
		// Centres the page image horizontally using its actual width.
		Tools.addObject(gameImg[index], x+ (240 - Tools.getImage(gameImg[index]).getWidth()) / 2,
				y+30, 20, (byte) 0, 1);
		Tools.addObject(183, x+40,y + 30 + 75, 20, (byte) 0, 1);

		// A page arrow is shown only when a page exists in that direction.
		if (index != gamename.length - 1) {
			Tools.addObject((byte) 4, ">>", x +240 - 20,y + 160 - 20*1/2, 17,
					0xFFffFF, 1);
		}
		if (index != 0) {
			Tools.addObject((byte) 4, "<<", x+20,y + 160 - 20*1/2, 17,0xFFffFF, 1);
		}
		drawYesOrNo1(GameMap.setOffX, GameMap.setOffY + 320 - 5, true,
				true, 11111);
	}

	static Event event;
	static String command;

	/**
	 * Ends any pending event first, so only one event and command are ever held.
	 */
	public static void sender(Event event, String command) {
		finish();
		MyGameCanvas.event = event;
		MyGameCanvas.command = command;
	}

	/**
	 * Returns quietly when nothing is pending.
	 */
	public static void finish() {
		if (event == null) {
			return;
		}
		Event current = MyGameCanvas.event;
		String line = MyGameCanvas.command;
		// The fields are cleared before setEnd runs, so a sender call made from setEnd stores a
		// new pair that is not lost.
		MyGameCanvas.event = null;
		MyGameCanvas.command = null;
		current.setEnd(line);
	}

	static byte chargeMax = 4;
	static byte payMoney = 0;

	public void drawSelectBG(int x, int y, int w, int h, int level, boolean isChoose, String name) {
		drawFrameYellow(x, y, w, h, level);
		// Anchor 33 centres the label; it is brown when chosen and black otherwise.
		Tools.addObject((byte) 4, name, x + w / 2 + 1, y + h / 2, 33, isChoose ? 0x6F2703 : 0x0, level);
	}

	/** 神秘商店入口界面 */
	public void drawShop(int x, int y) {
		Tools.addObject((byte) 1, GameMap.setOffX, GameMap.setOffY, 240, 320, true, 20, 0x0, 0);
		Tools.addObject((byte) 4, "神秘商店", 120 + x, y + 30, 33, 0xFDDF80, 1);
		drawFrame2(x + 41, y + 52, 158, 134, 1);
		String str = "神秘商店中随机出售各种强力装备，随着收集数量增加会提升等级，高级的商店中可以买到最强的装备。";
		// 按框宽度分行
		int column = 158 / strWidth;
		// When at most one character fits, the text is drawn unsplit.
		if (column > 1) {
			Vector strtemp = getSubsection(str, column);
			for (int i = 0; i < strtemp.size(); i++) {
				Tools.addObject((byte) 4, (String) strtemp.elementAt(i), x + 41 + 2, y + 54 + i * 22, 20,
						0xFFFFFF, 10000);
			}
		} else {
			Tools.addObject((byte) 4, str, x + 41 + 2, y + 54, 20, 0xFFFFFF, 10000);
		}
		Tools.addObject((byte) 4, "花费1000金进入", x + 120, y + 202, 17, 0xFFFFFF, 1);
		// Three nested fills, each one pixel smaller, form the button bar above the yes/no keys.
		Tools.addObject((byte) 1, x + 32, y + 224, 176, 22, true, 20, 0x8D4108, 1);
		Tools.addObject((byte) 1, x + 32 + 1, y + 224 + 1, 174, 20, true, 20, 0x9F613C, 1);
		Tools.addObject((byte) 1, x + 32 + 1, y + 224 + 2, 172, 19, true, 20, 0xECAD5F, 1);
		drawYesOrNo(x + 32, y + 224 + 22, true, true, 1);
	}

	/** 出售界面边框 */
	public static void drawSellBorder(int x, int y, int width, int height,
			int level) {
		// Four rounded frames inset one pixel each, then a 20-pixel bar below, two separator lines
		// at height + 20 and + 21, and the money frame from height + 22.
		Tools.addObject((byte) 0, x, y, width, height, 8, 8,
				true, 20, 0x0, level);//框
		Tools.addObject((byte) 0, x + 1, y + 1, width - 2, height - 2, 8,
				8, false, 20, 0x1D0001, level);//框2
		Tools.addObject((byte) 0, x + 2, y + 2, width - 4, height - 4, 8,
				8, false, 20, 0x542A00,level);//框3
		Tools.addObject((byte) 0, x + 3, y + 3, width - 6, height - 6, 8,
				8, false, 20, 0x513A12, level);//框4
		Tools.addObject((byte) 1, x + 2, y + height, width - 4, 20, true,
				 20, 0x280C0D, level);//底部
		Tools.addObject((byte) 1, x + 2, y + height + 20, width - 4, 1,
				true, 20,0x513A12, level);//分隔线
		Tools.addObject((byte) 1, x + 2, y + height + 21, width - 4, 1,
				true, 20, 0x542A00, level);//分隔线2
		drawBlackFrame(x, y + height + 22, width, 21, level);//钱符框
		// Corner pieces come from array_bmenu2 clips; the right-side pair uses flag 1, the
		// mirrored form.
		Tools.addObject(55, x - 2, y + height, array_bmenu2[0], 36, (byte) 0, level);
		Tools.addObject(55, x + 21 - 2, y + height, array_bmenu2[1],36,(byte) 0, level);
		Tools.addObject(55, x + width - 21 + 2,y + height,array_bmenu2[0],36, (byte) 1, level);
		Tools.addObject(55, x + width - 21 - 25 + 2,y + height,array_bmenu2[1],36, (byte) 1, level);
	}

	public static void drawBlackFrame(int x, int y, int width, int height,
			int level) {
		Tools.addObject((byte) 1, x, y, width, height, true, 20, 0x0, level);
		Tools.addObject((byte) 1, x + 1, y + 1, width - 2, height - 2, false,
				20, 0x513A12, level);
	}

	public static void initTaskText2(int index) {
		// Column 1 of a task row holds its text.
		String str = GameEngine.tasks[index][1];
		getTaskString(str);
	}

	static String[] task = null;// 剧情点
	static char[] taskcolDat = null;// 颜色
	static int endIndex = 0;//当前显示的条目数
	public static void initTaskText() {//载入当前任务文本
		// Reopening the task text returns to the first page.
		taskindex=0;
		int[] task;
		task = GameEngine.getTaskTxt();
		// With no tasks, a single "无任务" entry with colour code 'A' is shown.
		if (task == null) {
			taskText = new String[] { "无任务" };
			taskColor = new Character[] { new Character('A') };
			return;
		}
		Vector vect = new Vector();
		Vector vectColor = new Vector();
		endIndex = 0;
		// Each task id in the list passes its text to getTaskString.
		for (int i = 0; i < task.length; i++) {
			StringBuffer strLogic = new StringBuffer();
			int ID = task[i];
			String str = GameEngine.tasks[ID][1];
			getTaskString(str);
		}

	}
	private static String[] taskText;// 剧情点
	private static Character[] taskColor;// 颜色
	final static int TASKROW_MAX = 7;
	static int taskindex=0;
	private int taskpages;	// 任务总页数
	final int TASK_ROW;
	final int TASK_COL_MAX;
	public static final int SHOP_MAX = 5;

	private void drawTask(int x,int y){
		// The selection frame turns red on every third gameIndex value, which makes it blink.
		if (isSelect){
		Tools.addObject((byte) 1, x+ 3,
				y+21 + 3, 170, 156, false, 20,
				(GameMIDlet.gameIndex % 3 == 0) ? 0xFF0000 : 0xFFFFFF, 10000);
		}
		int startindex = 0;
		final int maxlen=task.length;
		// Below 25, endIndex is raised to the smaller of 25 and the number of entries.
		if (endIndex < (startindex + 25)) {
			endIndex = Math.min(startindex + 25, maxlen);	
		} else {
			startindex = endIndex;
		}
		int colCnt=0;//列计
			int len;
			int textindex = x+20;
			int rowIndex = y+60;
			Tools.addObject((byte) 4, taskindex == 0 ? "主线任务" : "支线任务", x
					+ 85 + 3, y + 35, 17, 0xFF0000, 10000);
			// ">>" appears only before the last page and when the side-task log has entries.
			if (taskindex < taskpages - 1 && !GameEngine.taskLog2.isEmpty()) {
				Tools.addObject((byte) 4,  ">>", x
						+ 85 + 25 + 3, y + 160, 20, 0xFF0000, 10000);
			}
			if (taskindex != 0) {
				Tools.addObject((byte) 4,  "<<", x
						+ 85 - 25 + 3, y + 160, 24, 0xFF0000, 10000);
			}
			Tools.addObject(
					(byte) 4,
					(taskindex + 1) + "/" + taskpages, x
							+ 85 + 3, y + 160, 17, 0xFF0000, 10000);
		// 每列最多5条
		do {
			// Entries are drawn in groups of five; each group is placed 20 pixels lower than the
			// last.
			len=Math.min(startindex + 5,endIndex);
				for (int j = startindex; j < len; j++) {								
					Tools.addObject((byte) 4, task[j], textindex + ((j - startindex) * strHeight) , // 宽度
							rowIndex + 20*colCnt - 3, 20, 
							getColor(taskcolDat[j]), 10000);
				}
				startindex = len;
				colCnt++;

		} while (len < endIndex);
		
		// Advances endIndex by one per frame, up to the limit.
		if (endIndex < Math.min(startindex + 25, maxlen))
			endIndex++;		
	}
	
	/**
	 * Clip rectangles {x, y, width, height} in image 55, used by drawSellBorder.
	 */
	static int[][] array_bmenu2 = {
		{ 0, 0, 21, 27 },
		{ 21, 18, 25, 9, },
		{ 35, 0, 11, 16, },
	};

	/**
	 * Indexed by the first value of each package entry.
	 */
	ItemInterface[] myItems;// 道具买/装备/宝石
	Vector myPackage;// 玩家当前显示的包
	int shopNum;// 数量
	int shopType;
	/**
	 * Upper bound for the number input.
	 */
	int packageNum;
	
	public void drawSellItem(int saleType) 
	{
		int offSetX =  GameMap.setOffX;
		int offSetY = GameMap.setOffY;
		// A full-screen black layer at 5000, below the frame at 10000.
		Tools.addObject((byte)1, offSetX, offSetY,240,320,true,20,0x0,5000);
		final int width = 175;
		final int height = 161;
		int x = offSetX + 32;
		int y = offSetY + 58;
		y = y - 20;
		drawSellBorder(x, y, width, height, 10000);
		final int length = myPackage.size();
		if (length != 0) {
			// Five 26-pixel rows from firstIndex.
			for (int j = firstIndex; j < Math.min(firstIndex + 5, length); j++) {
				int i = j - firstIndex;
				// Each entry is {item id, stored count}.
				short[] temp = (short[]) myPackage.elementAt(j);
				int strColor = 0x6A6A6A;
				ItemInterface curItem = myItems[temp[0]];
				int num = temp[1];
				// With saleType 50 the stored count is used. Otherwise the count is reread from
				// the equipment package for equip items, from the item package for ids under 16,
				// and from the gem package for the rest.
				if (saleType != 50) {
					if (curItem.getClass() == (new equip()).getClass()) {
						num = getEquipNum(
								GameEngine.equipPackage, (byte) temp[0]);
					} else {
						num = temp[0] < 16 ? GameEngine.getItemNum(
								GameEngine.itemPackage, temp[0])
								: GameEngine.getItemNum(GameEngine.gemPackage,
										temp[0]);
					}
				}
				int startX = 10;
				int startY = 11;

				drawItemIcon(x + startX, y + startY + 26* i, curItem.itemicon - 1);
				// Owned counts are hidden while selling weapons.
				if (nextStatus != ST_卖武器 && lastStatus != ST_卖武器) {// 背包拥有数量
					drawNumber((short)146, num, x  + 20, y + 22 + 26 * i, 1, 10002, true);
				}

				
				int num2 = i + firstIndex;
				if (num2 == shopIndex) {
					strColor = 0xF6E09D;
				}
				Tools.addObject((byte) 4, 
						curItem.name, x+ startX+ 28,  y+ startY + 1 + 26* i, 20, strColor, 10000);
				// The price is scaled by saleType as a percentage: 200 at 50 shows "100".
				String str = +curItem.price * saleType / 100 + "";
				Tools.addObject((byte) 4, str,
						x+155,  y+15 + 26 * i, 24, 0xffffff, 10000);
			}
			drawScrollBar(x + 155 + 5, y + 12 , 120,5, length, firstIndex, 10000);
		}
		// Describes the entry at shopIndex, or shows "空" for an empty package.
		drawUpMoveString(length != 0 ? myItems[((short[]) myPackage
				.elementAt(shopIndex))[0]].dis
				: "空", 2, x + 11, y + 162, 154, 20, 0xF6E09D, 10000);
		drawYesOrNo(x,  y + 204,true,  true, 20000);

		int[][] money_array = { { 0, 0, 12, 12 }, { 12, 0, 11, 12 },
				{ 23, 0, 2, 12 }, { 26, 0, 10, 12 } };
		// Cycles the four money clips, one per frame.
		moneyIndex++;
		if (moneyIndex > money_array.length - 1) {
			moneyIndex = 0;
		}
		Tools.addObject(145, x + 59, 
				y + 188,
				money_array[moneyIndex], 17, (byte) 0, 10000);// 钱符
		drawNumber((short)146, GameEngine.money, x + 59+16, y + 188+2,
				1, 10000, true);
	}


}
