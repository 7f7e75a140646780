/*
 * Draws the party screens of a MIDP game canvas by passing sprite clips, rounded rectangles,
 * numbers and text to Tools.addObject with layer values from 10000 to 20000. The screens are a
 * character stats page, an equipment detail panel, a per-character equipment page and a suit
 * collection list. Each page reads a team position (propindex or roleEquipIndex), maps it through
 * engine.team and then looks up engine.fighters and engine.equips. Cursor and animation state
 * lives in fields such as isSelect, curEquip, arrowindex, proproleindex and shoujiIndex. The draw
 * methods read or advance these fields on each call, so the animations step once per drawn frame.
 */
import javax.microedition.lcdui.Canvas;

public final class MyGameCanvas extends Canvas {
	/**
	 * The height and width of one CJK glyph in the small font are used to centre text. Vertical
	 * centring uses (boxHeight - strHeight) / 2, and horizontal centring uses (boxWidth - strWidth
	 * * length) / 2, which treats every character as one glyph wide.
	 */
	public static int strHeight = FONT_SMALL.getHeight();
	public static int strWidth = FONT_SMALL.stringWidth("字");
	/*
	 * 每列加上strWidth
	 * 单行文字定位Y加上strHeight/2
	 */
	static byte lastStatus = ST_M;
	/**
	 * 游戏引擎引用
	 */
	GameEngine engine;	
	int posy = 244, posx = 15;
	/**
	 * Together with lastStatus == ST_MIDMENU, this selects the source that drawEquipInformation
	 * shows: 2 is the equipped slot curEquip, 3 is the pack entry itemIndex.
	 */
	public int midIndex;
	byte temp;
	boolean isSelect;
	// ////////////////////////////////////////////////////////
	// 队伍管理
	// ////////////////////////////////////////////////////////

	String[] props;
	/**
	 * Position in engine.team of the member shown by drawProp.
	 */
	public int propindex;
	/**
	 * Toggles between 0 and 1 on each drawProp or drawRoleEquip call while isSelect is set.
	 */
	byte arrowindex;
	/**
	 * proproleindex counts calls, and proproleindex2 is the sprite frame that drawProp passes to
	 * Tools.drawFrame.
	 */
	byte proproleindex, proproleindex2;
	/**
	 * Indexed by suit number; drawShouJi also reads entry 13 for a suit with no owned pieces.
	 */
	String[] suitHelp;
	/**
	 * Row of showEquip shown when lastStatus is ST_分类装备.
	 */
	byte equipindex;
	int roleEquipIndex;

	/**
	 * Builds a suit name from two 26x13 pieces of image 259 placed side by side. The left piece is
	 * chosen per suit from columns 0, 26 or 52 and rows 13 to 52, and the right piece comes from
	 * row 0 of that column group. Any index outside 0..12, such as the 13 that drawShouJi uses,
	 * draws two 26x3 strips of image 52 at y + 6 instead.
	 */
	public void drawSuitStr(int x, int y, int index, int lev) {
		switch (index) {
		case 0:
			Tools.addObject(259, x, y, 26, 13, 26, 13, 20, (byte) 0, lev);
			Tools.addObject(259, x + 26, y, 26, 0, 26, 13, 20, (byte) 0,
					lev);
			break;
		case 1:
			Tools.addObject(259, x, y, 0, 13, 26, 13, 20, (byte) 0, lev);
			Tools.addObject(259, x + 26, y, 0, 0, 26, 13, 20, (byte) 0, lev);
			break;
		case 2:
			Tools.addObject(259, x, y, 0, 26, 26, 13, 20, (byte) 0, lev);
			Tools.addObject(259, x + 26, y, 0, 0, 26, 13, 20, (byte) 0, lev);
			break;
		case 3:
			Tools.addObject(259, x, y, 0, 39, 26, 13, 20, (byte) 0, lev);
			Tools.addObject(259, x + 26, y, 0, 0, 26, 13, 20, (byte) 0, lev);
			break;
		case 4:
			Tools.addObject(259, x, y, 0, 52, 26, 13, 20, (byte) 0, lev);
			Tools.addObject(259, x + 26, y, 0, 0, 26, 13, 20, (byte) 0, lev);
			break;
		case 5:
			Tools.addObject(259, x, y, 52, 13, 26, 13, 20, (byte) 0, lev);
			Tools.addObject(259, x + 26, y, 52, 0, 26, 13, 20, (byte) 0, lev);
			break;
		case 6:
			Tools.addObject(259, x, y, 52, 26, 26, 13, 20, (byte) 0, lev);
			Tools.addObject(259, x + 26, y, 52, 0, 26, 13, 20, (byte) 0, lev);
			break;
		case 7:
			Tools.addObject(259, x, y, 26, 13, 26, 13, 20, (byte) 0, lev);
			Tools.addObject(259, x + 26, y, 26, 0, 26, 13, 20, (byte) 0, lev);
			break;
		case 8:
			Tools.addObject(259, x, y, 26, 26, 26, 13, 20, (byte) 0, lev);
			Tools.addObject(259, x + 26, y, 26, 0, 26, 13, 20, (byte) 0, lev);
			break;
		case 9:
			Tools.addObject(259, x, y, 26, 39, 26, 13, 20, (byte) 0, lev);
			Tools.addObject(259, x + 26, y, 26, 0, 26, 13, 20, (byte) 0, lev);
			break;
		case 10:
			Tools.addObject(259, x, y, 26, 52, 26, 13, 20, (byte) 0, lev);
			Tools.addObject(259, x + 26, y, 26, 0, 26, 13, 20, (byte) 0, lev);
			break;
		case 11:
			Tools.addObject(259, x, y, 52, 39, 26, 13, 20, (byte) 0, lev);
			Tools.addObject(259, x + 26, y, 52, 0, 26, 13, 20, (byte) 0, lev);
			break;
		case 12:
			Tools.addObject(259, x, y, 52, 52, 26, 13, 20, (byte) 0, lev);
			Tools.addObject(259, x + 26, y, 52, 0, 26, 13, 20, (byte) 0, lev);
			break;

		default:
			Tools.addObject(52, x, y + 6, 22, 31, 26, 3, 20, (byte) 0,
					lev);
			Tools.addObject(52, x + 26, y + 6, 22, 31, 26, 3, 20,
					(byte) 0, lev);
			break;
		}
	}

	/**
	 * 显示角色属性
	 * 
	 * @param x
	 * @param y
	 */
	public void drawProp(int x, int y) {
		// Arrows appear only while isSelect is set. Because arrowindex flips on every call, they
		// swap clips and shift one pixel left on alternate frames.
		if (isSelect) {
			byte[][] arrow_clip = { { 0, 0, 10, 11 }, { 10, 0, 12, 11 }, };
			arrowindex++;
			if (arrowindex > 1) {
				arrowindex = 0;
			}
			byte[] posX = { 0, -1 };
			Tools.addObject(45, x + 36 + posX[arrowindex], y + 40,
					arrow_clip[arrowindex], 36, (byte) 0, 10000);
			Tools.addObject(45, x + 131 + posX[arrowindex], y + 40,
					arrow_clip[arrowindex], 36, (byte) 1, 10000);
		}
		// 绘制头像

		int[] motion = { 0, 2, 1 };
		// motion maps team ids 0, 1 and 2 to portrait rows 0, 2 and 1, each 19 px tall, so
		// engine.team values must lie in 0..2.
		Tools.addObject(264, x + 54, y + 26, 0, 19 * motion[engine.team[propindex]],
				70, 19, 20, (byte) 0, 10000);

		// 选择角色
		Fighter role = engine.fighters[engine.team[propindex]];
		// props must have at least nine entries.
		props[0] = role.name;
		props[1] = "等级：" + role.level;
		props[2] = "生命：" + role.getHP_MAX();
		props[3] = "魔法：" + role.getMP_MAX();
		props[4] = "攻击：" + role.getAttack();
		props[5] = "防御：" + role.getDefend();
		props[6] = "速度：" + role.getSpeed();
		props[7] = "经验：" + role.exp;
		props[8] = "下级：" + role.exp_max;
		// 绘制属性标题
		for (int i = 0; i < 5; i++) {
			Tools.addObject((byte) 0, x + 70, y + 47 + 14 * i, 97, 12, 3, 3,
					true, 20, 0x86521F, 10000);
			Tools.addObject(245, x + 74, y + 48 + 14 * i, 0, 10 * i, 23, 10,
					20, (byte) 0, 10000);
		}
		drawNumber((short) 240, role.hp, x + 136, y + 42, 1, 10000, true);
		drawNumber((short) 240, role.mp, x + 136, y + 42 + 14, 1, 11000, true);
		drawNumber((short) 246, role.getAttack(), x + 120, y + 47 + 28, 2,
				10000, true);
		drawNumber((short) 246, role.getDefend(), x + 120, y + 47 + 42, 2,
				10000, true);
		drawNumber((short) 246, role.getSpeed(), x + 120, y + 47 + 56, 2,
				10000, true);
		// //////////////////////////////////////////////////血条等
		int temphp = 50 * role.hp / role.getHP_MAX();
		temphp = Math.min(temphp, 50);
		Tools.addObject(153, x + 103, y + 50, 0, 8, 54, 8, 20, (byte) 0,
				10000);
		Tools.addObject(153, x + 105, y + 51, 1, 0, temphp, 4, 20,
				(byte) 0, 10000);
		int tempmp = (50 * role.mp) / role.getMP_MAX();
		tempmp = Math.min(tempmp, 50);
		Tools.addObject(153, x + 103, y + 62, 0, 8, 54, 8, 20, (byte) 0,
				10000);
		Tools.addObject(153, x + 105, y + 63, 1, 3, tempmp, 4, 20,
				(byte) 0, 10000);
		// //////////////////////////////////////////////////血条等
		// ////////////////////////////////////////////绘制人物图片框2
		drawFrame2(x + 8, y + 53, 52, 66, 10000);
		short[] imgindex = { 108, 109, 119 };
		byte[] rolemode = { 1, 2, 0 };
		byte[] posxadjust = { -15, -10, -10 };
		byte id = rolemode[engine.team[propindex]];
		// Starting from 0/0, the first five calls show frame 0 and the sixth sets proproleindex2
		// to 1. On the seventh call proproleindex2 passes 1, so both counters reset, and frame 1
		// therefore appears once every seven calls.
		if (++proproleindex > 5) {
			if (++proproleindex2 > 1) {
				proproleindex = 0;
				proproleindex2 = 0;
			}
		}
		System.out.println("id ====== " + id);
		// rolemode maps team id to a sprite set, and the x offset works out to x + 22 for set 0, x
		// + 10 for set 1 and x + 17 for set 2.
		Tools.drawFrame(imgindex[id], data.fighterFrameData[id],
				data.fighterClipData[id], x - posxadjust[id]
						+ (id == 1 ? 0 : 7), y + 100,
				proproleindex2, false, 12000);
		// ////////////////////////////绘制等级以及经验条
		byte expposx = 11 - 0, expposy = 101;
		Tools.addObject(244, x + expposx, y + expposy, 20, (byte) 0,
				10000);
		drawNumber((short) 246, role.level, x + expposx + 27, y + expposy + 3,
				1, 10000, true);
		// The experience bar is 45 * exp / exp_max px wide, for example 30 of 60 gives 22, drawn
		// as a light line over a dark one. This local temp hides the field temp.
		int temp = 45 * role.exp / role.exp_max;
		Tools.addObject((byte) 1, x + expposx + 1, y + expposy + 14, temp, 1,
				true, 20, 0x33BB33, 10000);
		Tools.addObject((byte) 1, x + expposx + 1, y + expposy + 14 + 1, temp,
				1, true, 20, 0x115511, 10000);
		// ///////////////////////////绘制经验等级结束
		// 绘制套装信息

		/** 绘制套装名称 */
		Tools.addObject((byte) 0, x + 70, y + 116, 97, 15, 3, 3, true, 20,
				0x481B1A, 10000);
		// The suit number from getSuitIndex picks both the name drawn and the suitHelp text, so it
		// must be a valid suitHelp index.
		int suittempindex = getSuitIndex(engine.team[propindex]);
		drawSuitStr(x + 68 + 23, y + 117, suittempindex, 10000);
		// 绘制套装介绍框

		drawFrame2(x + 10, y + 132, 154, 41, 10000);

		drawUpMoveString(suitHelp[suittempindex], 10, x + 19, y + 135, 138, 40,
				0xFFF067, 10000);

	}

	// ////////////////////////////////////////////////////////
	// 装备管理
	// ////////////////////////////////////////////////////////

	/**
	 * 显示装备信息界面
	 */
	public void drawEquipInformation() {
		// The 176x204 panel is placed relative to the map offsets.
		int x = engine.map.setOffX + 32, y = engine.map.setOffY + 58, width = 176, height = 204;

		drawFrame(x, y, width, height, 10000);
		Fighter role = engine.fighters[engine.team[roleEquipIndex]];
		// Equipment 1 is shown when no source below applies or the chosen entry is empty.
		byte curEquipIndex = 1;
		// Each source is an equipment record: index 0 is the equipment id and indexes 1 to 3 are
		// skill ids. The last branch covers only ST_分类装备, through its unbraced inner if.
		if (lastStatus == ST_MIDMENU && midIndex == 2) {// 普通菜单
			if (role.equips[curEquip][0] != -1)
				curEquipIndex = role.equips[curEquip][0];
		} else if (lastStatus == ST_MIDMENU && midIndex == 3) {// 物品栏
			byte[] temp = engine.equipPackage[itemIndex];
			curEquipIndex = temp[0];
		} else if (lastStatus == ST_分类装备)// 显示分解装备
			if (showEquip.length > 0) {
				if (showEquip[equipindex][0] > 0)
					curEquipIndex = (byte) showEquip[equipindex][0];
			}
		drawFrame2(x + 30, y + 6, 116, 25, 10000);
		// x + 88 is the middle of the 176-wide panel, and the y term centres one text line in the
		// 25-high frame.
		Tools.addObject(
				(byte) 4,
				"" + engine.equips[curEquipIndex].name,
                x + 88, y + 6 + (25 - strHeight) / 2,
				17, 0xFFFFFF, 10000);
		// /////////////////////////////////////
		// 显示属性
		int[] equip = new int[3];
		equip[0] = engine.equips[curEquipIndex].att;
		equip[1] = engine.equips[curEquipIndex].def;
		equip[2] = engine.equips[curEquipIndex].speed;
		// Rows 2, 3 and 4 of image 245 are the attack, defence and speed labels that drawProp also
		// uses.
		byte motionString[] = { 2, 3, 4 };
		drawFrame2(x + 35, y + 33, 105, 18, 10000);
		for (int i = 0; i < equip.length; i++) {
			if (equip[i] > 0) {
				byte posx = -8, posy = 0;
				Tools.addObject(245, x + 60 + posx, y + 37 + posy, 0, 10 * motionString[i],
						23, 10, 20, (byte) 0, 10000);
				Tools.addObject(177, x + 86 + posx, y + 38 + posy, 70, 0,
						8, 9, 20, (byte) 0, 10000);
				drawNumber((short) 246, equip[i], x + 96 + posx, y + 38 + posy, 2,
						10000, true);

			}
		}
		// ////////////////////////////////////
		// 显示技能
		for (int i = 0; i < 3; i++) {
			Tools.addObject((byte) 0, x + 5, y + 56 + i * 24, 166, 22, 2, 2,
					true, 20, 0x86521F, 10000);
			// Skill ids are read from slots 1 to 3 of the same record chosen above, so these
			// branches mirror that choice.
			byte curEquipSkillId = 0;
			if (lastStatus == ST_MIDMENU && midIndex == 2) {// 普通菜单
				curEquipSkillId = role.equips[curEquip][i + 1];
			} else if (lastStatus == ST_MIDMENU && midIndex == 3) {// 物品栏
				byte[] temp = engine.equipPackage[itemIndex];
				curEquipSkillId = temp[i + 1];
			} else if (lastStatus == ST_分类装备) {// 显示分解装备
				if (showEquip.length > 0) {
					if (showEquip[equipindex][0] > 0)
						curEquipSkillId = (byte) showEquip[equipindex][i + 1];
				}
			}
			// A skill id of 0 or less leaves the row as an empty box.
			if (curEquipSkillId > 0) {
				drawEquipIcon(x + 10, y + 56 + 4 + i * 24, curEquipSkillId);
				drawEquipSkillStr(
						x + 33,
                        y + 56 + (22 - strHeight) / 2 + i * 24,
						curEquipSkillId);
			}
		}
		// ///////////////////////////////////////
		// 显示套装
		// 绘制套装名称

		Tools.addObject((byte) 0, x + 42, y + 130, 97, 15, 2, 2, true, 20,
				0x86521F, 10000);

		int suittempindex = getSuitIndex(engine.team[roleEquipIndex]);
		// The name and text show the equipment's own suit. The text is dark when it matches the
		// wearer's suit and grey otherwise, and it is centred as x + (176 - strWidth * length) /
		// 2.
		int suit = engine.equips[curEquipIndex].suits;
		drawSuitStr(x + 38 + 24, y + 130 + 1, suit, 10000);

		drawUpMoveString(suitHelp[suit], 10,
				x + (176 - strWidth * suitHelp[suit].length()) / 2, y + 145,
				138, 34, suittempindex == suit ? 0x6F2703 : 0xA5A5A5, 10000);
		drawYesOrNo(x, y + 200, false, true, 20000);
	}

	/**
	 * Shows the three equipment slots of team member roleEquipIndex, 23 px apart, with curEquip as
	 * the selected slot whose details fill the lower box.
	 */
	public void drawRoleEquip(int x, int y, int selectIndex) {
		if (isSelect) {
			byte[][] arrow_clip = { { 0, 0, 10, 11 }, { 10, 0, 12, 11 }, };
			arrowindex++;
			if (arrowindex > 1) {
				arrowindex = 0;
			}
			byte[] posX = { 0, -1 };
			Tools.addObject(45, x + 36 + posX[arrowindex], y + 40,
					arrow_clip[arrowindex], 36, (byte) 0, 10000);
			Tools.addObject(45, x + 131 + posX[arrowindex], y + 40,
					arrow_clip[arrowindex], 36, (byte) 1, 10000);
		}
		// 绘制头像
		int[] motion = { 0, 2, 1 };
		Tools.addObject(264, x + 54, y + 24, 0, 19 * motion[engine.team[roleEquipIndex]],
				70, 19, 20, (byte) 0, 10000);

		// 选择角色
		Fighter role = engine.fighters[engine.team[roleEquipIndex]];
		// 绘制武器图标框
		for (int i = 0; i < 3; i++) {
			Tools.addObject(165, x + 14, y + 50 + i * 23, 0, 1, 18, 18,
					20, (byte) 0, 10000);
			// An icon is drawn only for ids above 0, and a name for any id other than -1. itemicon
			// is lowered by one before drawItemIcon gets it.
			if (role.equips[i][0] > 0) {
				drawItemIcon(x + 15, y + 51 + i * 23,
						engine.equips[role.equips[i][0]].itemicon - 1);
			}

		}
		// 绘制装备名称
		for (int i = 0; i < 3; i++) {

			Tools.addObject((byte) 0, x + 13 + 25, y + 49 + i * 23, 127, 19,
					4, 4, true, 20, 0x86521F, 10000);
			if (role.equips[i][0] != -1) {
				// The name is centred in the 127-wide box. For example, 4 glyphs with strWidth 12
				// give x + 38 + (127 - 48) / 2 = x + 77, and the name is highlighted when it is
				// the selected slot and isSelect is set.
				Tools.addObject(
						(byte) 4,
						engine.equips[role.equips[i][0]].name,
                        x + 38 + (127 - engine.equips[role.equips[i][0]].name
								.length()
								* strWidth)
								/ 2,
                        y + 46 + 1 + (22 - strHeight) / 2 + i * 23,
						20,
						i == curEquip && isSelect ? 0xFFF067 : 0xDA8A41,
						10000);
			}

		}
		// 绘制选择框

		if (isSelect)
			Tools.addObject(165, x + 13, y + 49 + curEquip * 23, 18, 0,
					20, 20, 20, (byte) 0, 10000);
		// //////////////////////////////////////
		/** 绘制套装名称 */

		Tools.addObject((byte) 0, x + 68, y + 115, 97, 15, 4, 4, true, 20,
				0x481B1A, 10000);

		int suittempindex = getSuitIndex(engine.team[roleEquipIndex]);
		drawSuitStr(x + 68 + 22, y + 116, suittempindex, 10000);

		drawFrame2(x + 11, y + 132, 154, 42, 10000);
		// Details appear only when the selected slot holds equipment, and its three skill icons
		// are placed 18 px apart starting at x + 107.
		if (role.equips[curEquip][0] != -1) {
			int[] equip = new int[3];
			equip[0] = engine.equips[role.equips[curEquip][0]].att;
			equip[1] = engine.equips[role.equips[curEquip][0]].def;
			equip[2] = engine.equips[role.equips[curEquip][0]].speed;
			byte motionString[] = { 2, 3, 4 };

			for (int i = 0; i < equip.length; i++) {
				if (equip[i] > 0) {
					Tools.addObject(245, x + 22, y + 138, 0, 10 * motionString[i],
							23, 10, 20, (byte) 0, 10000);
					Tools.addObject(177, x + 49, y + 139, 70, 0, 8, 9, 20,
							(byte) 0, 10000);

					drawNumber((short) 246, equip[i], x + 61, y + 138, 2,
							10000, true);

				}
			}

			for (int i = 0; i < 3; i++) {
				byte curEquipSkillId = role.equips[curEquip][i + 1];

				if (curEquipSkillId > 0) {
					drawEquipIcon(x + 107 + i * 18, y + 137, curEquipSkillId);
				}

			}
			Tools.addObject(273, x + 11 + 38, y + 155, 20, (byte) 0, 10000);
		}
	}

	/**
	 * Always passes filled = true and anchor 20 to Tools.addObject.
	 */
	public void drawRoundRect(int x, int y, int w, int h, int rw, int rh,
			int col, int lev) {
		Tools.addObject((byte) 0, x, y, w, h, rw, rh, true, 20, col, lev);
	}

	/** 套装收集界面 */

	public static byte SHOWSHOUJI_MAX = 5;
	/**
	 * shoujiIndex is the 1-based first suit on the page, which must stay in 1..8 so that five rows
	 * fit in the twelve suits. shoujiIndex2 is the cursor row, 0..4.
	 */
	public byte shoujiIndex, shoujiIndex2;
	/**
	 * Owned flag per equipment id, where 1 means owned; the 39 entries cover the ids up to 38 that
	 * drawShouJi reads.
	 */
	static byte[] isHaveEquip = new byte[39];

	/** 是否有套装 */
	boolean isHaveSuit;
	/**
	 * Selected slot, 0..2, of role.equips, shared by drawRoleEquip and drawEquipInformation.
	 */
	int curEquip;
	/**
	 * showEquip rows are equipment records whose column 0 is the id and columns 1 to 3 are skill
	 * ids.
	 */
	short[][] showEquip, showGem;
	static int firstIndex;
	public static final int SHOW_MAX = 4;
	public static final int SHOWITEM_MAX = 4;
	/**
	 * Index into engine.equipPackage used when midIndex is 3.
	 */
	public static int itemIndex;
	int[][] array_itemclip;
	byte itemhandindex1, itemhandindex2, xieIndex, itemrows, itemcolumn;
	int itemselectindex;
	boolean itemIsUseState;
	static int itemID, itemArea;



	/** 技能 */
	public static final int SHOWSKILL_MAX = 3;
	public static int skillIndex;

	/**
	 * 收集界面
	 */
	public void drawShouJi(int x, int y, int selectIndex) {

		// Row r holds the three equipment ids that make up suit r + 1.
		byte[][] suitIcon = {// 每行为一套装备
		{ 38, 12, 24 }, { 1, 13, 25 }, { 2, 14, 26 }, { 3, 15, 27 },
				{ 4, 16, 28 }, { 5, 17, 29 }, { 6, 18, 30 }, { 7, 19, 31 },
				{ 8, 20, 32 }, { 9, 21, 33 }, { 10, 22, 34 }, { 11, 23, 35 },

		};
		// The cursor row gets a red outline (filled = false) only while isSelect is set.
		if (isSelect)
			Tools.addObject((byte) 0, x + 6, y + 34 + shoujiIndex2 * 19,
					156, 17, 2, 2, false, 20, 0xD60002, 10000);

		for (int i = 0; i < SHOWSHOUJI_MAX; i++) {
			drawRoundRect(x + 8, y + 35 + i * 19, 97, 15, 2, 2, 0x86521F,
					10000);
			// The suit name stays at placeholder 13 unless at least one piece is owned. For
			// example, with shoujiIndex 3, row 1 checks suitIcon[3] and shows suit 4.
			byte temp = 13;
			for (int a = 0; a < 3; a++)
				if (isHaveEquip[suitIcon[i + shoujiIndex - 1][a]] == 1)
					temp = (byte) (i + shoujiIndex);
			drawSuitStr(x + 8 + 22, y + 35 + i * 19 + 1, temp, 10000);

			for (int j = 0; j < 3; j++) {
				drawRoundRect(x + 108 + j * 18, y + 35 + i * 19, 16, 16, 2, 2,
						0x86521F, 10000);
				if (isHaveEquip[suitIcon[shoujiIndex + i - 1][j]] == 1) {
					drawItemIcon(
							x + 108 + j * 18,
							y + 35 + i * 19,
							engine.equips[suitIcon[shoujiIndex + i - 1][j]].itemicon - 1);
				}

			}
		}
		// The scroll bar covers 12 suits with 5 visible, and its position is shoujiIndex - 1.
		drawScrollBar(x + 164, y + 34, 19 * SHOWSHOUJI_MAX, SHOWSHOUJI_MAX,
				12, shoujiIndex - 1, 10000);

		drawFrame2(x + 11, y + 131, 154, 42, 10000);
		// The description follows the cursor row under the same ownership rule, so suitHelp[13] is
		// shown when none of that suit's pieces are owned.
		byte tempstr = 13;
		for (int a = 0; a < 3; a++)
			if (isHaveEquip[suitIcon[shoujiIndex2 + shoujiIndex - 1][a]] == 1)
				tempstr = (byte) (shoujiIndex2 + shoujiIndex);
		drawUpMoveString(
				suitHelp[tempstr],
				10,
				x + 11 + (154 - strWidth * suitHelp[tempstr].length()) / 2,
                y + 131 + 11, 154, 40,
				0xFFF067, 10000);
	}


	/** 由装备技能ID取得小图标ID */
	public int getEquipSIconId(int equipSkillId) {
		// Ids outside 1..29 fall back to icon 1.
		if (equipSkillId < 1 || equipSkillId  > 29)// 超出范围用默认图标
        {
            return 1;
        }
		// The table is indexed by skill id, and its value minus 30 gives the icon cell. For
		// example, skill 3 maps to 44 and so to cell 14.
		byte[] motion = {0, 30, 31, 44, 32,   45, 35, 33,   33, 34,
                34, 36, 36, 36,36,    40, 37, 38,   39, 35,   46, 46, 46, 46,
                43,47,    42,  41, 36,47};
		return motion[equipSkillId]-30;
	}

	/** 绘制装备图标 */
	public void drawEquipIcon(int x, int y, int equipIconId) {
		if(equipIconId == 0)
		{
			return ;
		}
		equipIconId = getEquipSIconId(equipIconId);
		Tools.addObject(250, x, y, (equipIconId % 6) * 14, (equipIconId / 6)
				* 14, 14, 14, 20, (byte) 0, 10000);
	}

}
