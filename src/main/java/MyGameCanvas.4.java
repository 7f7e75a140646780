/*
 * Turns each key press into an action on a state machine selected by the static gameStatus. Each
 * branch reads the key, moves shared cursors such as index, midIndex, itemIndex and firstIndex,
 * and may switch state through setST; the painting code reads the same fields. Several screens
 * return to lastStatus, so the state that opened them decides where KEY_RS leads. Shop lists open
 * ST_数值输入 through initInput, and that state uses lastStatus both to pick the buy or sell rule and
 * as its return target. While isWait is set every key is dropped, and while isInfo is set a key
 * only dismisses the message.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class MyGameCanvas extends Canvas {
	/**
	 * Current state; it selects which branch of keyPressed handles a key.
	 */
	static byte gameStatus = ST_M;
	/**
	 * State that back-style keys return to; ST_数值输入 also reads it to learn which shop list opened
	 * it.
	 */
	static byte lastStatus = ST_M;
	static byte nextStatus = ST_M;
	/**
	 * Shared cursor reused with a different range in each state: 0..6 on the title menu, 0..2 for
	 * save slots, a team position in ST_主角属性, a grid cell in ST_分类装备 and ST_装备镶嵌.
	 */
	static int index = 0;
	GameEngine engine;
	Battle battle;
	/**
	 * Static self reference; the ST_神秘商店 branch calls initBuyEquip through it.
	 */
	static MyGameCanvas me;
	/**
	 * Reset to 0 whenever a list selection moves, so scrolling text of the new entry restarts.
	 */
	static int moveWordIndex;
	static int strMovieIndex = 0;
	static int strMovieIndex2 = 0;
	int posy = 244;
	int movieindex = 0;
	int posytemp = 398;
	/**
	 * Selected option in ST_CHOOSE, kept within 0..option.length-1; set to -1 when KEY_RS cancels.
	 */
	static int choice;
	static String[] option;
	static boolean canUseRS;
	/**
	 * Page count that bounds index on the help and about screens.
	 */
	private int pages;
	static int shoplevel = 0;
	static boolean keyPressed;
	public static boolean confirmKey = false;
	/**
	 * Page of ST_MIDMENU, wrapping over menumotion.length; pages 2, 3, 4, 5 and 6 have their own
	 * handling below, and page 1 jumps to the skill view on confirm.
	 */
	public int midIndex;
	public int itemType;
	int loadRecord;
	static boolean isNewGame;
	/**
	 * Last key code received; 999 until the first key arrives.
	 */
	static int curKey = 999;
	byte temp;
	static boolean isWait = false;
	static boolean isInfo;
	public static boolean isRepaint = false;
	/**
	 * State restored when KEY_RS leaves ST_PAUSE.
	 */
	byte pauseSt;
	/**
	 * Three save slots of four bytes each; ST_读档 treats a nonzero byte 1 as an occupied slot.
	 */
	static byte[][] timeSave = new byte[3][4];
	int shopIndex;
	static String[] task;
	static boolean talkkeyPressed;
	byte[] menumotion;
	/**
	 * False while left and right move between mid-menu pages; true once the player has entered a
	 * page.
	 */
	boolean isSelect;
	int teamindex;
	public int systemIndex;
	public int propindex;
	byte equipindex;
	int roleEquipIndex;
	public static byte SHOWSHOUJI_MAX = 5;
	public byte shoujiIndex;
	public byte shoujiIndex2;
	/**
	 * 39 ownership flags; the number of entries equal to 1 chooses shoplevel in ST_神秘商店.
	 */
	static byte[] isHaveEquip = new byte[39];
	int curEquip;
	/**
	 * Rows offered in ST_分类装备; entry 0 is the unequip choice and later rows hold up to four values
	 * copied into an equipment byte record.
	 */
	short[][] showEquip;
	short[][] showGem;
	/**
	 * First visible row of scrolling lists: the window is 5 rows in shops and 3 in the skill view.
	 */
	static int firstIndex;
	public static int itemIndex;
	byte itemrows;
	byte itemcolumn;
	/**
	 * 0 while focus is on the three category tabs of the item page, 1 while it is on the item
	 * grid.
	 */
	int itemselectindex;
	static int itemID;
	/**
	 * Target kind for ST_人物选择_物品: 2 one enemy, 3 all enemies, 4 one team member, 5 the whole team.
	 */
	static int itemArea;
	public static int skillIndex;
	static int taskindex = 0;
	private int taskpages;
	ItemInterface[] myItems;
	/**
	 * Rows of short[]; element 0 is the item or equipment id, and element 1 is read as the held
	 * count when selling items.
	 */
	Vector myPackage;
	/**
	 * Quantity chosen in ST_数值输入, moved between 1 and packageNum.
	 */
	int shopNum;
	/**
	 * Id of the entry being bought or sold; it indexes myItems for the price.
	 */
	int shopType;
	int packageNum;

	/**
	 * Handles one key: consumes it for the wait and info guards, records it, then runs the branch
	 * for gameStatus; most branches end by leaving the state unchanged or calling setST.
	 */
	public void keyPressed(int keyCode) {
		int len;
		if (isWait) {
			return;
		}
		// A visible message eats the key so it is not also applied to the screen below; the save
		// screen is asked to repaint its slot data.
		if (isInfo) {
			finish();
			isInfo = false;
			if (gameStatus == ST_存档) {
				isRepaint = true;
			}
			return;
		}

		curKey = keyCode;
		if (keyCode == KEY_OK || keyCode == KEY_NUM5) {
			// OK and NUM5 both count as confirm; every other key leaves confirmKey as it was.
			confirmKey = true;
		}
		keyPressed = true;
		switch (gameStatus) {
		case ST_CLOSE_2:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_MENU);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5:
				GameMIDlet.instance.download();
				break;
			default:
				break;
			}
			break;
		case ST_CLOSE_1:
			switch (keyCode) {
			case KEY_RS:
				GameMIDlet.quitApp();
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5:
				GameMIDlet.instance.download();
				break;
			default:
				break;
			}
			break;
		case ST_CLOSE_0:
			switch (keyCode) {
			case KEY_RS:
			case KEY_OK:
			case KEY_NUM5:
				setST(ST_CLOSE_1);
				break;
			case KEY_LS:
				setST(lastStatus);
				break;
			default:
				break;
			}
			break;
		case ST_M:
			Extra.ctrl(keyCode);
			break;
		case ST_CP:
			Tools.removeImage(68);
			setST(ST_ISSOUND);
			break;
		case ST_OPEN:
			switch (keyCode) {
			case KEY_OK:
			case KEY_NUM5:
				// Leaving the opening screen carries its scroll position over and sets movieindex
				// to 30 before showing the title menu.
				posytemp = posy;
				movieindex = 30;
				setST(ST_MENU);
				break;
			default:
				break;
			}
			break;
		case ST_MENU:
			switch (keyCode) {
			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5:
				// Title menu entries 0..6 map to load, new game, ST_CLOSE_2, setup, help, about
				// and ST_CLOSE_0.
				switch (index) {
				case 0:
					midIndex = 6;
					setST(ST_读档);
					break;
				case 1:
					// A new game resets engine data first, then ST_LOAD runs with isChangMap set
					// so the first map is loaded.
					isNewGame = true;
					engine.allInit();
					setST(ST_LOAD);
					GameEngine.isChangMap = true;
					break;
				case 2:
					setST(ST_CLOSE_2);
					break;
				case 3:
					setST(ST_SETUP);
					break;
				case 4:
					setST(ST_HELP);
					break;
				case 5:
					setST(ST_ABOUT);
					break;
				case 6:
					setST(ST_CLOSE_0);
					break;
				default:
					break;
				}
				break;
			case KEY_RIGHT:
			case KEY_NUM6:
				// Seven entries wrap at both ends, so right on 6 gives 0 and left on 0 gives 6.
				index = index == 6 ? 0 : index + 1;
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				index = index == 0 ? 6 : index - 1;
				break;
			default:
				break;
			}
			break;
		case ST_MIDMENU:
			switch (keyCode) {
			case KEY_RS:
				// KEY_RS inside a page only steps back to page choice and clears every page
				// cursor; the item list is rebuilt for category 0.
				if (isSelect) {
					isSelect = false;
					teamindex = 0;
					propindex = 0;
					curEquip = 0;
					itemType = 0;
					itemselectindex = 0;
					systemIndex = 0;
					initItems(itemType);
					if (midIndex == 3) {
						itemIndex = 0;
					}
				} else {
					setST(ST_PLAY);
				}
				break;

			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5:
				if (isSelect) {
					// Confirm inside a page: page 2 opens the equipment choice for slot curEquip +
					// 3, page 3 opens the item action menu only when the grid has focus, page 6
					// runs the chosen system entry.
					switch (midIndex) {
					case 2:
						initPersonalEquip(engine.team[roleEquipIndex],
								curEquip + 3);
						break;
					case 3:
						if (itemselectindex == 1) {
							setST(ST_道具使用);
						}
						break;
					case 6:
						switch (systemIndex) {
						case 0:
							setST(ST_存档);
							break;
						case 1:
							setST(ST_读档);
							break;
						case 2:
							setST(ST_HELP);
							break;
						case 3:
							setST(ST_SETUP);
							break;
						case 4:
							setST(ST_MENU1);
							break;
						}
						break;
					}
				}
				// The first confirm on a page just enters it by setting isSelect.
				isSelect = true;
				if (midIndex == 1) {
					setST(ST_主角技能查看);
				}
				break;

			case KEY_RIGHT:
			case KEY_NUM6:
				if (!isSelect) {
					// Changing page clears all cursors; the item page rebuilds its list and the
					// task page counts one overview page plus one per task entry.
					midIndex = midIndex == menumotion.length - 1 ? 0
							: midIndex + 1;
					teamindex = 0;
					propindex = 0;
					curEquip = 0;
					itemType = 0;
					itemselectindex = 0;
					systemIndex = 0;
					if (midIndex == 3) {
						firstIndex = 0;
						initItems(itemType);
					}
					if (midIndex == 4) {
						taskpages = 1;
						int[] task = GameEngine.getTaskTxt2();
						if (task != null) {
							taskpages += task.length;
						}
						initTaskText();
					}
				} else {
					switch (midIndex) {
					case 0:
						// Wraps over the team, e.g. with 3 members propindex 2 becomes 0.
						propindex = (propindex + 1) % engine.team.length;
						break;

					case 2:
						roleEquipIndex = (roleEquipIndex + 1)
								% engine.team.length;
						break;

					case 3:
						if (myPackage.size() > 0) {
							// The first right press moves focus from the tabs to the first grid
							// cell; later presses advance within the package.
							if (itemselectindex == 0) {
								itemselectindex = 1;
								itemIndex = 0;
								firstIndex = 0;
							} else if (itemIndex < myPackage.size() - 1) {
								itemIndex++;
							}
						}

						break;
					case 4: {
						int[] task = GameEngine.getTaskTxt2();
						if (task != null) {
							// taskindex stops at task.length and entry taskindex-1 is shown, e.g.
							// with two tasks and taskindex 0 one press shows task[0].
							if (taskindex < task.length) {
								taskindex += 1;
							}
							initTaskText2(task[taskindex - 1]);
						}
						break;
					}
					default:
						break;
					}
				}
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				if (!isSelect) {
					midIndex = midIndex == 0 ? menumotion.length - 1
							: midIndex - 1;
					teamindex = 0;
					propindex = 0;
					curEquip = 0;
					itemType = 0;
					itemselectindex = 0;
					systemIndex = 0;
					if (midIndex == 3) {
						firstIndex = 0;
						initItems(itemType);
					}
					if (midIndex == 4) {
						taskpages = 1;
						int[] task = GameEngine.getTaskTxt2();
						if (task != null) {
							taskpages += task.length;
						}
						initTaskText();
					}
				} else {
					switch (midIndex) {
					case 0:
						// Adding the length before subtracting keeps the result non-negative: (0 +
						// 3 - 1) % 3 = 2.
						propindex = (propindex + engine.team.length - 1)
								% engine.team.length;
						break;

					case 2:
						roleEquipIndex = (roleEquipIndex + engine.team.length - 1)
								% engine.team.length;
						break;

					case 3:
						if (itemselectindex == 1) {
							// Left in the first grid column hands focus back to the tabs, e.g.
							// with itemcolumn 4 an itemIndex of 4 returns to the tabs.
							if (itemIndex % itemcolumn == 0) {
								itemselectindex = 0;
								itemIndex = 0;
								firstIndex = 0;
							} else {
								itemIndex--;
							}
						} else {
							itemIndex--;
						}
						break;
					case 4:
						// From the first task entry, left shows the overview text and returns at
						// once.
						if (taskindex == 1) {
							initTaskText();
							return;
						}
						if (taskindex > 1) {
							int[] task = GameEngine.getTaskTxt2();
							if (task != null) {
								taskindex -= 1;
								initTaskText2(task[taskindex - 1]);
							}
						}
						break;
					default:
						break;
					}
				}
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				if (isSelect) {
					strMovieIndex = 0;
					strMovieIndex2 = 0;
					switch (midIndex) {
					case 2:
						curEquip = (curEquip + 1) % 3;
						moveWordIndex = 0;
						break;
					case 3:
						if (itemselectindex == 1) {// 选中的是下面一块
							len = myPackage.size();
							// Down moves a whole row only if a lower row exists and the cell below
							// holds an item, e.g. itemcolumn 4 and 6 items: index 1 goes to 5,
							// index 2 stays.
							if (itemIndex / itemcolumn < itemrows - 1) {
								if (itemIndex + itemcolumn < len) {
									itemIndex += itemcolumn;
								}
							}
							moveWordIndex = 0;
						}
						if (itemselectindex == 0) {
							// On the tabs, down cycles the three categories and reloads the list.
							itemType = (itemType + 1) % 3;
							initItems(itemType);
						}
						break;
					case 5:
						// shoujiIndex2 is the row within a window of SHOWSHOUJI_MAX rows; going
						// past the last row scrolls shoujiIndex, at most to 8, and keeps the row
						// at the bottom.
						shoujiIndex2++;
						if (shoujiIndex2 > SHOWSHOUJI_MAX - 1) {
							if (shoujiIndex < 8)
								shoujiIndex++;
							shoujiIndex2 = (byte) (SHOWSHOUJI_MAX - 1);
						}
						break;
					case 6:
						systemIndex = systemIndex == 4 ? 0 : systemIndex + 1;
						break;
					}
				}
				break;
			case KEY_UP:
			case KEY_NUM2:
				if (isSelect) {
					strMovieIndex = 0;
					strMovieIndex2 = 0;
					switch (midIndex) {
					case 2:
						curEquip = (curEquip + 3 - 1) % 3;
						moveWordIndex = 0;
						break;
					case 3:
						if (itemselectindex == 1) {
							if (itemIndex >= itemcolumn) {
								itemIndex -= itemcolumn;
							}
							moveWordIndex = 0;
						}
						if (itemselectindex == 0) {
							itemType = (itemType + 3 - 1) % 3;
							initItems(itemType);
						}
						break;
					case 5:
						shoujiIndex2--;
						// Going above the top row scrolls shoujiIndex back, but not below 1.
						if (shoujiIndex2 < 0) {
							if (shoujiIndex > 1) {
								shoujiIndex--;
							}
							shoujiIndex2 = 0;
						}
						break;
					case 6:
						systemIndex = systemIndex == 0 ? 4 : systemIndex - 1;
						break;
					}
				}
				break;

			case KEY_NUM0:
				// Equipment details are reachable from the equipment page or from the item page
				// when category 1 is shown.
				if (midIndex == 2 || (midIndex == 3 && itemType == 1)) {
					setST(ST_装备详细);
				}
				break;

			default:
				break;
			}
			break;
		case ST_SETUP:
			switch (keyCode) {
			case KEY_BACK:
			case KEY_RS:
				setST(lastStatus);
				break;
			case KEY_RIGHT:
				// Volume moves in steps of 20.
				SoundPlayerUtil.setVolume(SoundPlayerUtil.volume + 20);
				break;
			case KEY_LEFT:
				SoundPlayerUtil.setVolume(SoundPlayerUtil.volume - 20);
				break;
			default:
				break;
			}
			break;
		case ST_HELP:
		case ST_ABOUT:
			switch (keyCode) {
			case KEY_RS:
				setST(lastStatus);
				break;
			case KEY_RIGHT:
			case KEY_NUM6:
				if (index < pages - 1) {
					index++;
				}
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				if (index > 0) {
					index--;
				}
				break;
			default:
				break;
			}
			break;
		case ST_PLAY:
			// The engine always sees the key first; the menu shortcuts apply only while
			// Script.isNormal is set.
			engine.ctrlPlay(keyCode);
			if (Script.isNormal) {
				switch (keyCode) {
				case KEY_LS:
					setST(ST_MIDMENU);
					midIndex = 0;
					break;
				case KEY_STAR: {
					// The star key opens the task page directly, computing the page count the same
					// way page changes do.
					taskpages = 1;
					int[] task = GameEngine.getTaskTxt2();
					if (task != null) {
						taskpages += task.length;
					}
					initTaskText();
					midIndex = 4;
					setST(ST_MIDMENU);
					break;
				}
				default:
					break;
				}
			}
			break;
		case ST_OVER:
			setST(ST_EXIT);
			break;
		case ST_PAUSE:
			switch (keyCode) {
			case KEY_RS:
				// Both gameStatus and nextStatus return to the paused state and the current music
				// resumes.
				nextStatus = gameStatus = pauseSt;
				SoundPlayerUtil.playCurMusic();
				break;
			default:
				break;
			}
			break;
		case ST_TALK:
			switch (keyCode) {
			case KEY_OK:
			case KEY_NUM5:
				talkkeyPressed = true;
				break;

			default:
				break;
			}
			break;
		case ST_ISSOUND:
			switch (keyCode) {
			case KEY_RS:
				// Declining sound sets volume 0 before continuing to the same next state as
				// accepting.
				SoundPlayerUtil.setVolume(0);
				setST(ST_LOADOPEN);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5:
				setST(ST_LOADOPEN);
				break;
			default:
				break;
			}
			break;
		case ST_PASS_GAME:
			setST(ST_EXIT);
			break;
		case ST_战斗:
			battle.ctrl(keyCode);
			break;
		case ST_主角属性:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_MIDMENU);
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				index = index + 1;
				index %= engine.team.length;
				break;
			case KEY_UP:
			case KEY_NUM2:
				index = index + engine.team.length - 1;
				index %= engine.team.length;
				break;

			default:
				break;
			}
			break;
		case ST_分类装备:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_MIDMENU);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5: {
				// the first entry takes off the equipment of the current slot
				if (index == 0) {
					// Unequipping needs room in the equipment package; the four bytes of the slot
					// are moved there, the slot is marked empty with -1 and HP/MP are recomputed.
					if (GameEngine.isMyPackFull(GameEngine.equipPackage)) {
						setInfo("\u88c5\u5907\u5305\u88f9\u5df2\u6ee1", 1);
						return;
					}
					Fighter role = GameEngine.fighters[GameEngine.team[roleEquipIndex]];
					if (role.equips[curEquip][0] != -1) {
						byte[] temp = new byte[4];
						for (int k = 0; k < temp.length; k++) {
							temp[k] = role.equips[curEquip][k];
						}
						GameEngine.getEquip(GameEngine.equipPackage, temp, false);
						role.equips[curEquip][0] = -1;
						resetHPMP(role);
					}
					setST(ST_MIDMENU);
					break;
				}
				byte[] temp = new byte[4];
				for (int i = 0; i < showEquip[index].length; i++) {
					temp[i] = (byte) showEquip[index][i];
				}
				// A full package blocks the change only when the slot already holds an item; an
				// empty slot can still take the new one.
				if (GameEngine.isMyPackFull(GameEngine.equipPackage)) {
					Fighter role = GameEngine.fighters[GameEngine.team[roleEquipIndex]];
					if (role.equips[curEquip][0] != -1) {
						setInfo("\u88c5\u5907\u5305\u88f9\u5df2\u6ee1", 1);
						return;
					}
				}
				// The screen stays open when equip returns false.
				if (equip(GameEngine.fighters[GameEngine.team[roleEquipIndex]],
						curEquip, temp)) {
					setST(ST_MIDMENU);
				}
				break;
			}
			case KEY_RIGHT:
			case KEY_NUM6:
				if (index < showEquip.length - 1) {
					index++;
				}
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				if (index > 0) {
					index--;
				}
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				// Up and down move by itemcolumn and stay put when the target cell would leave the
				// list.
				if (index + itemcolumn < showEquip.length) {
					index += itemcolumn;
				}
				moveWordIndex = 0;
				break;
			case KEY_UP:
			case KEY_NUM2:
				if (index >= itemcolumn) {
					index -= itemcolumn;
				}
				moveWordIndex = 0;
				break;
			case KEY_NUM0:
				// Entry 0 has no details, so only other entries open the detail view.
				if (index != 0) {
					equipindex = (byte) index;
					setST(ST_装备详细);
				}
				break;
			default:
				break;
			}
			break;
		case ST_数值输入:
			switch (keyCode) {
			case KEY_RS:
				setST(lastStatus);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5: {
				// A quantity above packageNum is refused for every mode except selling items.
				if (shopNum > packageNum && lastStatus != ST_卖道具) {
					setInfo("\u5305\u88f9\u5df2\u6ee1", 1);
					setST(lastStatus);
					break;
				}
				int[] indexes;
				switch (lastStatus) {
				case ST_买武器:
				case ST_买道具:
					// Cost is price times quantity, e.g. 50 × 3 = 150 taken before anything is
					// added.
					if (GameEngine.money >= myItems[shopType].price * shopNum) {
						GameEngine.money -= myItems[shopType].price * shopNum;
						if (lastStatus == ST_买武器) {
							// Weapons are added one at a time, each checking package space on its
							// own.
							for (int i = 0; i < shopNum; i++) {
								if (GameEngine.isMyPackFull(GameEngine.equipPackage)) {
									setInfo("\u88c5\u5907\u5305\u88f9\u5df2\u6ee1", 1);
								} else {
									GameEngine.getEquip(GameEngine.equipPackage,
											(byte) shopType, true);
								}
							}
						} else if (shopType < 16) {
							GameEngine.getItem(GameEngine.itemPackage, myItems,
									shopType, shopNum, true);
						} else {
							GameEngine.getItem(GameEngine.gemPackage, myItems,
									shopType, shopNum, true);
						}
						setST(lastStatus);
						break;
					}
					setInfo("\u91d1\u94b1\u4e0d\u8db3", 0);
					return;
				case ST_卖武器:
					// Selling pays a quarter of the price per unit with integer division, e.g.
					// price 30 gives 7 each; the list is refreshed and resetIndex clamps cursor
					// and first row for a 5-row window, passed and returned through the array.
					GameEngine.getMoney(myItems[shopType].price / 4 * shopNum);
					GameEngine.dropEquip((byte) shopType);
					myPackage = GameEngine.getEquipPackage(GameEngine.equipPackage);
					indexes = new int[] { shopIndex, firstIndex,
							myPackage.size(), 5 };
					resetIndex(indexes);
					shopIndex = indexes[0];
					firstIndex = indexes[1];
					setST(lastStatus);
					break;
				case ST_卖道具:
					GameEngine.getMoney(myItems[shopType].price / 4 * shopNum);
					GameEngine.dropItem(myPackage, shopType, shopNum);
					indexes = new int[] { shopIndex, firstIndex,
							myPackage.size(), 5 };
					resetIndex(indexes);
					shopIndex = indexes[0];
					firstIndex = indexes[1];
					setST(lastStatus);
					break;
				case ST_战斗商店:
					// The battle shop charges double, e.g. price 50 and quantity 2 cost 200.
					if (GameEngine.money >= myItems[shopType].price * 2 * shopNum) {
						GameEngine.money -= myItems[shopType].price * 2 * shopNum;
						GameEngine.getItem(GameEngine.itemPackage, myItems,
								shopType, shopNum, true);
						setST(lastStatus);
						break;
					}
					// Returning here keeps the quantity screen open after the message.
					setInfo("\u91d1\u94b1\u4e0d\u8db3", 0);
					return;
				default:
					break;
				}
				break;
			}
			case KEY_RIGHT:
			case KEY_NUM6:
				if (shopNum < packageNum) {
					shopNum++;
				}
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				if (shopNum > 1) {
					shopNum--;
				}
				break;
			default:
				break;
			}
			break;
		case ST_人物选择_物品:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_MIDMENU);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5: {
				// use the item to the target
				switch (itemArea) {
				case 2:
					GameEngine.fighters[GameEngine.emyTeam[index]].useItemEnemy(itemID);
					break;
				case 3:
					for (int i = 0; i < GameEngine.emyTeam.length; i++) {
						GameEngine.fighters[GameEngine.emyTeam[i]].useItemEnemy(itemID);
					}
					break;
				case 4: {
					item curItem = GameEngine.items[itemID];
					Fighter role = GameEngine.fighters[GameEngine.team[index]];
					// An item that restores HP is refused while HP is full; one that restores MP
					// is refused while MP is full unless mp1 is 19999, in which case it is refused
					// only above level 98.
					if (curItem.hp1 <= 0 && curItem.hp2 <= 0 || role.hp < role.hp_max) {
						if (curItem.mp1 > 0 || curItem.mp2 > 0) {
							if (role.mp >= role.mp_max && curItem.mp1 != 19999) {
								setInfo("\u5185\u529b\u5df2\u6ee1", 1);
								return;
							}
							if (role.level > 98 && curItem.mp1 == 19999) {
								setInfo("\u7b49\u7ea7\u5df2\u5230\u4e0a\u9650", 1);
								return;
							}
						}
						GameEngine.fighters[GameEngine.team[index]].useItem(itemID);
						break;
					}
					setInfo("\u751f\u547d\u5df2\u6ee1", 1);
					return;
				}
				case 5:
					for (int i = 0; i < GameEngine.team.length; i++) {
						GameEngine.fighters[GameEngine.team[i]].useItem(itemID);
					}
					break;
				default:
					break;
				}
				boolean isUseOut = false;
				// Single-use items are removed after use and the cursor is clamped to the shorter
				// package; the target screen closes only when dropItem returns true.
				if (GameEngine.items[itemID].reusable == 0) {
					isUseOut = GameEngine.dropItem(GameEngine.itemPackage, itemID, 1);
					int[] temp = new int[] { itemIndex, firstIndex,
							GameEngine.itemPackage.size(), 4 };
					resetIndex(temp);
					itemIndex = temp[0];
					firstIndex = temp[1];
				}
				if (isUseOut)
					setST(ST_MIDMENU);
				break;
			}
			case KEY_DOWN:
			case KEY_NUM8:
				// Only a single team member target lets the cursor move.
				if (itemArea == 4) {
					index = (index + 1) % engine.team.length;
				}
				break;
			case KEY_UP:
			case KEY_NUM2:
				if (itemArea == 4) {
					index = (index + engine.team.length - 1)
							% engine.team.length;
				}
				break;
			default:
				break;
			}
			break;
		case ST_主角技能:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_MIDMENU);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_DOWN:
			case KEY_NUM5:
				setST(ST_主角技能查看);
				skillIndex = 0;
				firstIndex = 0;
				break;
			case KEY_RIGHT:
			case KEY_NUM6:
				roleEquipIndex = (roleEquipIndex + 1) % engine.team.length;
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				roleEquipIndex = (roleEquipIndex + engine.team.length - 1)
						% engine.team.length;
				break;

			default:
				break;
			}
			break;
		case ST_主角技能查看: {
			// Skills of the member chosen by roleEquipIndex; a null array makes up and down do
			// nothing.
			byte[] skills = GameEngine.fighters[GameEngine.team[roleEquipIndex]].skills;
			switch (keyCode) {
			case KEY_RS:
				isSelect = false;
				setST(ST_MIDMENU);
				break;
			case KEY_RIGHT:
			case KEY_NUM6:
				skillIndex = 0;
				firstIndex = 0;
				strMovieIndex = 0;
				strMovieIndex2 = 0;
				roleEquipIndex = (roleEquipIndex + 1) % engine.team.length;
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				firstIndex = 0;
				skillIndex = 0;
				strMovieIndex = 0;
				strMovieIndex2 = 0;
				roleEquipIndex = (roleEquipIndex + engine.team.length - 1)
						% engine.team.length;
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				if (skills != null) {
					strMovieIndex = 0;
					strMovieIndex2 = 0;
					if (skillIndex < skills.length - 1) {
						skillIndex++;
						// With a 3-row window, moving to skillIndex 3 while firstIndex is 0
						// scrolls firstIndex to 1.
						if (skillIndex >= firstIndex + 3) {
							firstIndex++;
						}
					}
					moveWordIndex = 0;
				}
				break;
			case KEY_UP:
			case KEY_NUM2:
				if (skills != null) {
					strMovieIndex = 0;
					strMovieIndex2 = 0;
					if (skillIndex > 0) {
						skillIndex--;
						if (skillIndex < firstIndex) {
							firstIndex--;
						}
					}
					moveWordIndex = 0;
				}
				break;

			default:
				break;
			}
			break;
		}
		case ST_系统:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_MIDMENU);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5:
				// Three entries: save, load, and ST_EXIT.
				switch (systemIndex) {
				case 0:
					setST(ST_存档);
					break;
				case 1:
					setST(ST_读档);
					break;
				case 2:
					setST(ST_EXIT);
					break;
				default:
					break;
				}
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				systemIndex = systemIndex == 2 ? 0 : systemIndex + 1;
				break;
			case KEY_UP:
			case KEY_NUM2:
				systemIndex = systemIndex == 0 ? 2 : systemIndex - 1;
				break;
			default:
				break;
			}
			break;

		case ST_买武器:
		case ST_卖武器:
		case ST_买道具:
		case ST_卖道具:
		case ST_战斗商店:
			len = myPackage.size();

			switch (keyCode) {
			case KEY_RS:
				// KEY_RS returns to battle from the battle shop and to play from the other shops.
				switch (gameStatus) {
				case ST_战斗商店:
					setST(ST_战斗);
					break;

				default:
					setST(ST_PLAY);
					break;
				}
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5:
				if (len > 0) {
					short[] temp = (short[]) myPackage.elementAt(shopIndex);
					switch (gameStatus) {
					case ST_买武器:
						// The quantity limit depends on the mode: free equipment space for buying
						// weapons, 1 for selling a weapon, 99 minus the held count for items (40
						// held gives 59), and the held count when selling items.
						initInput(temp[0], getEquipPackageNum());
						break;
					case ST_卖武器:
						initInput(temp[0], 1);
						break;
					case ST_买道具:
					case ST_战斗商店:
						initInput(temp[0],
								99 - GameEngine.getItemNum(GameEngine.itemPackage,
										temp[0]));
						break;
					case ST_卖道具:
						initInput(temp[0], temp[1]);
						break;
					default:
						break;
					}
				}
				break;

			case KEY_DOWN:
			case KEY_NUM8:
				if (shopIndex < len - 1) {
					shopIndex++;
					// A 5-row window: moving to shopIndex 5 while firstIndex is 0 scrolls
					// firstIndex to 1.
					if (shopIndex >= firstIndex + 5) {
						firstIndex++;
					}
				}
				moveWordIndex = 0;
				break;

			case KEY_UP:
			case KEY_NUM2:
				if (shopIndex > 0) {
					shopIndex--;
					if (shopIndex < firstIndex) {
						firstIndex--;
					}

				}
				moveWordIndex = 0;
				break;
			default:
				break;
			}
			break;
		case ST_黑屏:
			switch (keyCode) {
			case KEY_LS:
				setST(ST_PLAY);
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				// Index moves without bounds on this screen; KEY_LS goes back to play.
				index -= 1;
				break;
			case KEY_UP:
			case KEY_NUM2:
				index += 1;
				break;
			default:
				break;
			}
			break;
		case ST_存档:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_MIDMENU);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5:
				// The message reports whether writeDB stored the slot.
				setInfo(writeDB(index) ? "\u4fdd\u5b58\u6210\u529f" : "\u4fdd\u5b58\u5931\u8d25", 1);
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				index = index == 2 ? 0 : index + 1;
				break;
			case KEY_UP:
			case KEY_NUM2:
				index = index == 0 ? 2 : index - 1;
				break;
			default:
				break;
			}
			break;
		case ST_读档:
			switch (keyCode) {
			case KEY_RS:
				setST(lastStatus);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5:
				// only a slot that holds a record can be loaded
				if (timeSave[index][1] != 0) {
					// The chosen slot goes into loadRecord and ST_LOAD reloads with a map change.
					GameEngine.isShowGame = true;
					loadRecord = index;
					isNewGame = true;
					GameEngine.isChangMap = true;
					isSelect = false;
					setST(ST_LOAD);
				}
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				index = index == 2 ? 0 : index + 1;
				break;
			case KEY_UP:
			case KEY_NUM2:
				index = index == 0 ? 2 : index - 1;
				break;
			default:
				break;
			}
			break;
		case ST_MENU1:
			switch (keyCode) {
			case KEY_RS:
				setST(lastStatus);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5:
				setST(ST_MENU);
				break;
			default:
				break;
			}
			break;
		case ST_装备详细:
			switch (keyCode) {
			case KEY_RS:
				setST(lastStatus);
				break;
			default:
				break;
			}
			break;
		case ST_道具使用:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_MIDMENU);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5:
				// index picks one of three actions, or two for gems, and nothing happens while
				// focus is on the tabs.
				if (itemselectindex == 0) {
					return;
				}
				switch (index) {
				case 0:
					// Action 0 uses a consumable, opens gem setting for the equipment's type, or
					// just leaves for gems.
					if (itemType == 0 && myPackage.size() > 0
							&& itemselectindex == 1) {
						short[] temp = (short[]) myPackage.elementAt(itemIndex);
						useItem(temp[0]);
					}
					if (itemType == 1) {
						short[] temp = (short[]) myPackage.elementAt(itemIndex);
						initPerGem(GameEngine.equips[temp[0]].type);
					}
					if (itemType == 2) {
						setST(ST_MIDMENU);
					}
					break;
				case 1:
					if (itemType == 0) {
						setST(ST_MIDMENU);
					}
					if (itemType == 1) {
						setST(ST_MIDMENU);
					}
					if (itemType == 2) {
						// Removing a gem or item steps the cursor back so it stays on an existing
						// row when the last one goes.
						short[] temp = (short[]) myPackage.elementAt(itemIndex);
						GameEngine.dropItem(GameEngine.gemPackage, temp[0], 1);
						if (itemIndex > 0) {
							itemIndex--;
						}
						setST(ST_MIDMENU);
					}
					break;
				case 2:
					if (itemType == 0) {
						short[] temp = (short[]) myPackage.elementAt(itemIndex);
						GameEngine.dropItem(GameEngine.itemPackage, temp[0], 1);
						if (itemIndex > 0) {
							itemIndex--;
						}
						setST(ST_MIDMENU);
					}
					if (itemType == 1) {
						short[] temp = (short[]) myPackage.elementAt(itemIndex);
						GameEngine.dropEquip((byte) temp[0]);
						if (itemIndex > 0) {
							itemIndex--;
						}
						// The equipment list is rebuilt after dropEquip so the grid matches the
						// package.
						initItems(1);
						setST(ST_MIDMENU);
					}
					break;
				default:
					break;
				}
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				// With 2 actions index 1 wraps to 0; with 3 actions index 2 wraps to 0.
				index = index == (itemType == 2 ? 2 : 3) - 1 ? 0 : index + 1;
				break;
			case KEY_UP:
			case KEY_NUM2:
				index = index == 0 ? (itemType == 2 ? 2 : 3) - 1 : index - 1;
				break;
			default:
				break;
			}
			break;
		case ST_装备镶嵌:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_MIDMENU);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5: {
				// this gem empties every filled socket of the equipment
				if (showGem[index][0] - 14 == 30) {
					for (int i = 0; i < 3; i++) {
						// Bytes 1..3 of an equipment record are sockets: 0 is left untouched, 1 is
						// an empty socket, other values hold a gem id minus 14.
						if (GameEngine.equipPackage[itemIndex][i + 1] != 0) {
							GameEngine.equipPackage[itemIndex][i + 1] = 1;
						}
					}
					GameEngine.dropItem(GameEngine.gemPackage, showGem[index][0], 1);
					setST(ST_MIDMENU);
					break;
				}
				// find the first empty socket
				len = -1;
				byte[] temp = GameEngine.equipPackage[itemIndex];
				for (int i = 0; i < 3; i++) {
					if (temp[i + 1] == 1) {
						len = i;
						break;
					}
				}
				if (len == -1) {
					setInfo("\u63d2\u5b54\u5df2\u6ee1\u65e0\u6cd5\u9576\u5d4c", 0);
					break;
				}
				// The socket stores the gem id minus 14, e.g. id 20 stores 6, and one gem is
				// removed from the package.
				int equipSkillId = showGem[index][0] - 14;
				GameEngine.equipPackage[itemIndex][len + 1] = (byte) equipSkillId;
				GameEngine.dropItem(GameEngine.gemPackage, showGem[index][0], 1);
				setST(ST_MIDMENU);
				break;
			}
			case KEY_RIGHT:
			case KEY_NUM6:
				if (index < showGem.length - 1) {
					index++;
				}
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				if (index > 0) {
					index--;
				}
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				if (index + itemcolumn < showGem.length) {
					index += itemcolumn;
				}
				moveWordIndex = 0;
				break;
			case KEY_UP:
			case KEY_NUM2:
				if (index >= itemcolumn) {
					index -= itemcolumn;
				}
				moveWordIndex = 0;
				break;
			default:
				break;
			}
			break;
		case ST_CHOOSE:
			switch (keyCode) {
			case KEY_RS:
				// Cancelling is allowed only when canUseRS is set and marks choice as -1;
				// confirming keeps the chosen option.
				if (canUseRS) {
					Tools.removeAllSinleImage(new int[0]);
					setST(ST_PLAY);
					choice = -1;
				}
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5:
				Tools.removeAllSinleImage(new int[0]);
				setST(ST_PLAY);
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				choice = Math.min(choice + 1, option.length - 1);
				break;
			case KEY_UP:
			case KEY_NUM2:
				choice = Math.max(choice - 1, 0);
				break;
			default:
				break;
			}
			break;
		case ST_神秘商店:
			switch (keyCode) {
			case KEY_LS:
			case KEY_OK:
			case KEY_NUM5:
				// The shop costs 1000 per opening; more than 12 owned flags raise shoplevel to 1
				// and more than 24 to 2 (25 gives level 2), and getRandom draws 9 entries from
				// that level's row.
				if (GameEngine.money < 1000) {
					setInfo("\u91d1\u94b1\u4e0d\u8db3", 0);
				} else {
					GameEngine.getMoney(-1000);

					// equipment offered at each shop level
					byte[][] shopEquip = {
							{ 2, 3, 4, 6, 7, 8, 14, 15, 16, 18, 19, 20, 26,
									27, 28, 30, 31, 32, 32 },
							{ 4, 5, 6, 7, 8, 9, 10, 16, 17, 18, 19, 20, 21,
									22, 28, 29, 30, 31, 32, 33, 34, 32 },
							{ 6, 7, 8, 9, 10, 11, 18, 19, 20, 21, 22, 23, 30,
									31, 32, 33, 34, 35, 36, 37, 32 }, };
					byte temp = 0;
					for (int i = 0; i < isHaveEquip.length; i++) {
						if (isHaveEquip[i] == 1) {
							temp++;
						}
					}
					if (temp > 12) {
						shoplevel = 1;
					}
					if (temp > 24) {
						shoplevel = 2;
					}
					short[] shopEquip1 = getRandom(shopEquip[shoplevel], 9);
					me.initBuyEquip(shopEquip1);
				}
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}

	}

}
