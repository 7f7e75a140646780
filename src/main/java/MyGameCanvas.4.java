import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class MyGameCanvas extends Canvas {
	static byte gameStatus = -3;
	static byte lastStatus = -3;
	static byte nextStatus = -3;
	static int index = 0;
	GameEngine engine;
	Battle battle;
	static MyGameCanvas me;
	static int moveWordIndex;
	static int strMovieIndex = 0;
	static int strMovieIndex2 = 0;
	int posy = 244;
	int movieindex = 0;
	int posytemp = 398;
	static int choice;
	static String[] option;
	static boolean canUseRS;
	private int pages;
	static int shoplevel = 0;
	static boolean keyPressed;
	public static boolean confirmKey = false;
	public int midIndex;
	public int itemType;
	int loadRecord;
	static boolean isNewGame;
	static int curKey = 999;
	byte temp;
	static boolean isWait = false;
	static boolean isInfo;
	public static boolean isRepaint = false;
	byte pauseSt;
	static byte[][] timeSave = new byte[3][4];
	int shopIndex;
	static String[] task;
	static boolean talkkeyPressed;
	byte[] menumotion;
	boolean isSelect;
	int teamindex;
	public int systemIndex;
	public int propindex;
	byte equipindex;
	int roleEquipIndex;
	public static byte SHOWSHOUJI_MAX = 5;
	public byte shoujiIndex;
	public byte shoujiIndex2;
	static byte[] isHaveEquip = new byte[39];
	int curEquip;
	short[][] showEquip;
	short[][] showGem;
	static int firstIndex;
	public static int itemIndex;
	byte itemrows;
	byte itemcolumn;
	int itemselectindex;
	static int itemID;
	static int itemArea;
	public static int skillIndex;
	static int taskindex = 0;
	private int taskpages;
	ItemInterface[] myItems;
	Vector myPackage;
	int shopNum;
	int shopType;
	int packageNum;

	public void keyPressed(int keyCode) {
		int len;
		if (isWait) {
			return;
		}
		if (isInfo) {
			finish();
			isInfo = false;
			if (gameStatus == 46) {
				isRepaint = true;
			}
			return;
		}

		curKey = keyCode;
		if (keyCode == -5 || keyCode == KEY_NUM5) {
			confirmKey = true;
		}
		keyPressed = true;
		switch (gameStatus) {
		case -52:
			switch (keyCode) {
			case -7:
				setST((byte) 2);
				break;
			case -6:
			case -5:
			case KEY_NUM5:
				GameMIDlet.instance.download();
				break;
			default:
				break;
			}
			break;
		case -51:
			switch (keyCode) {
			case -7:
				GameMIDlet.quitApp();
				break;
			case -6:
			case -5:
			case KEY_NUM5:
				GameMIDlet.instance.download();
				break;
			default:
				break;
			}
			break;
		case -50:
			switch (keyCode) {
			case -7:
			case -5:
			case KEY_NUM5:
				setST((byte) -51);
				break;
			case -6:
				setST(lastStatus);
				break;
			default:
				break;
			}
			break;
		case -3:
			Extra.ctrl(keyCode);
			break;
		case -1:
			Tools.removeImage(68);
			setST((byte) 12);
			break;
		case 0:
			switch (keyCode) {
			case -5:
			case KEY_NUM5:
				posytemp = posy;
				movieindex = 30;
				setST((byte) 2);
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (keyCode) {
			case -6:
			case -5:
			case KEY_NUM5:
				switch (index) {
				case 0:
					midIndex = 6;
					setST((byte) 47);
					break;
				case 1:
					isNewGame = true;
					engine.allInit();
					setST((byte) 1);
					GameEngine.isChangMap = true;
					break;
				case 2:
					setST((byte) -52);
					break;
				case 3:
					setST((byte) 4);
					break;
				case 4:
					setST((byte) 5);
					break;
				case 5:
					setST((byte) 6);
					break;
				case 6:
					setST((byte) -50);
					break;
				default:
					break;
				}
				break;
			case -4:
			case KEY_NUM6:
				index = index == 6 ? 0 : index + 1;
				break;
			case -3:
			case KEY_NUM4:
				index = index == 0 ? 6 : index - 1;
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (keyCode) {
			case -7:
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
					setST((byte) 7);
				}
				break;

			case -6:
			case -5:
			case KEY_NUM5:
				if (isSelect) {
					switch (midIndex) {
					case 2:
						initPersonalEquip(engine.team[roleEquipIndex],
								curEquip + 3);
						break;
					case 3:
						if (itemselectindex == 1) {
							setST((byte) 54);
						}
						break;
					case 6:
						switch (systemIndex) {
						case 0:
							setST((byte) 46);
							break;
						case 1:
							setST((byte) 47);
							break;
						case 2:
							setST((byte) 5);
							break;
						case 3:
							setST((byte) 4);
							break;
						case 4:
							setST((byte) 52);
							break;
						}
						break;
					}
				}
				isSelect = true;
				if (midIndex == 1) {
					setST((byte) 37);
				}
				break;

			case -4:
			case KEY_NUM6:
				if (!isSelect) {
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
						propindex = (propindex + 1) % engine.team.length;
						break;

					case 2:
						roleEquipIndex = (roleEquipIndex + 1)
								% engine.team.length;
						break;

					case 3:
						if (myPackage.size() > 0) {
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
			case -3:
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
						propindex = (propindex + engine.team.length - 1)
								% engine.team.length;
						break;

					case 2:
						roleEquipIndex = (roleEquipIndex + engine.team.length - 1)
								% engine.team.length;
						break;

					case 3:
						if (itemselectindex == 1) {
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
			case -2:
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
							if (itemIndex / itemcolumn < itemrows - 1) {
								if (itemIndex + itemcolumn < len) {
									itemIndex += itemcolumn;
								}
							}
							moveWordIndex = 0;
						}
						if (itemselectindex == 0) {
							itemType = (itemType + 1) % 3;
							initItems(itemType);
						}
						break;
					case 5:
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
			case -1:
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
				if (midIndex == 2 || (midIndex == 3 && itemType == 1)) {
					setST((byte) 53);
				}
				break;

			default:
				break;
			}
			break;
		case 4:
			switch (keyCode) {
			case -11:
			case -7:
				setST(lastStatus);
				break;
			case -4:
				SoundPlayerUtil.setVolume(SoundPlayerUtil.volume + 20);
				break;
			case -3:
				SoundPlayerUtil.setVolume(SoundPlayerUtil.volume - 20);
				break;
			default:
				break;
			}
			break;
		case 5:
		case 6:
			switch (keyCode) {
			case -7:
				setST(lastStatus);
				break;
			case -4:
			case KEY_NUM6:
				if (index < pages - 1) {
					index++;
				}
				break;
			case -3:
			case KEY_NUM4:
				if (index > 0) {
					index--;
				}
				break;
			default:
				break;
			}
			break;
		case 7:
			engine.ctrlPlay(keyCode);
			if (Script.isNormal) {
				switch (keyCode) {
				case -6:
					setST((byte) 3);
					midIndex = 0;
					break;
				case 42: {
					taskpages = 1;
					int[] task = GameEngine.getTaskTxt2();
					if (task != null) {
						taskpages += task.length;
					}
					initTaskText();
					midIndex = 4;
					setST((byte) 3);
					break;
				}
				default:
					break;
				}
			}
			break;
		case 8:
			setST((byte) 21);
			break;
		case 9:
			switch (keyCode) {
			case -7:
				nextStatus = gameStatus = pauseSt;
				SoundPlayerUtil.playCurMusic();
				break;
			default:
				break;
			}
			break;
		case 10:
			switch (keyCode) {
			case -5:
			case KEY_NUM5:
				talkkeyPressed = true;
				break;

			default:
				break;
			}
			break;
		case 12:
			switch (keyCode) {
			case -7:
				SoundPlayerUtil.setVolume(0);
				setST((byte) 20);
				break;
			case -6:
			case -5:
			case KEY_NUM5:
				setST((byte) 20);
				break;
			default:
				break;
			}
			break;
		case 18:
			setST((byte) 21);
			break;
		case 22:
			battle.ctrl(keyCode);
			break;
		case 25:
			switch (keyCode) {
			case -7:
				setST((byte) 3);
				break;
			case -2:
			case KEY_NUM8:
				index = index + 1;
				index %= engine.team.length;
				break;
			case -1:
			case KEY_NUM2:
				index = index + engine.team.length - 1;
				index %= engine.team.length;
				break;

			default:
				break;
			}
			break;
		case 28:
			switch (keyCode) {
			case -7:
				setST((byte) 3);
				break;
			case -6:
			case -5:
			case KEY_NUM5: {
				// the first entry takes off the equipment of the current slot
				if (index == 0) {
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
					setST((byte) 3);
					break;
				}
				byte[] temp = new byte[4];
				for (int i = 0; i < showEquip[index].length; i++) {
					temp[i] = (byte) showEquip[index][i];
				}
				if (GameEngine.isMyPackFull(GameEngine.equipPackage)) {
					Fighter role = GameEngine.fighters[GameEngine.team[roleEquipIndex]];
					if (role.equips[curEquip][0] != -1) {
						setInfo("\u88c5\u5907\u5305\u88f9\u5df2\u6ee1", 1);
						return;
					}
				}
				if (equip(GameEngine.fighters[GameEngine.team[roleEquipIndex]],
						curEquip, temp)) {
					setST((byte) 3);
				}
				break;
			}
			case -4:
			case KEY_NUM6:
				if (index < showEquip.length - 1) {
					index++;
				}
				break;
			case -3:
			case KEY_NUM4:
				if (index > 0) {
					index--;
				}
				break;
			case -2:
			case KEY_NUM8:
				if (index + itemcolumn < showEquip.length) {
					index += itemcolumn;
				}
				moveWordIndex = 0;
				break;
			case -1:
			case KEY_NUM2:
				if (index >= itemcolumn) {
					index -= itemcolumn;
				}
				moveWordIndex = 0;
				break;
			case KEY_NUM0:
				if (index != 0) {
					equipindex = (byte) index;
					setST((byte) 53);
				}
				break;
			default:
				break;
			}
			break;
		case 29:
			switch (keyCode) {
			case -7:
				setST(lastStatus);
				break;
			case -6:
			case -5:
			case KEY_NUM5: {
				if (shopNum > packageNum && lastStatus != 43) {
					setInfo("\u5305\u88f9\u5df2\u6ee1", 1);
					setST(lastStatus);
					break;
				}
				int[] indexes;
				switch (lastStatus) {
				case 40:
				case 42:
					if (GameEngine.money >= myItems[shopType].price * shopNum) {
						GameEngine.money -= myItems[shopType].price * shopNum;
						if (lastStatus == 40) {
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
				case 41:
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
				case 43:
					GameEngine.getMoney(myItems[shopType].price / 4 * shopNum);
					GameEngine.dropItem(myPackage, shopType, shopNum);
					indexes = new int[] { shopIndex, firstIndex,
							myPackage.size(), 5 };
					resetIndex(indexes);
					shopIndex = indexes[0];
					firstIndex = indexes[1];
					setST(lastStatus);
					break;
				case 49:
					if (GameEngine.money >= myItems[shopType].price * 2 * shopNum) {
						GameEngine.money -= myItems[shopType].price * 2 * shopNum;
						GameEngine.getItem(GameEngine.itemPackage, myItems,
								shopType, shopNum, true);
						setST(lastStatus);
						break;
					}
					setInfo("\u91d1\u94b1\u4e0d\u8db3", 0);
					return;
				default:
					break;
				}
				break;
			}
			case -4:
			case KEY_NUM6:
				if (shopNum < packageNum) {
					shopNum++;
				}
				break;
			case -3:
			case KEY_NUM4:
				if (shopNum > 1) {
					shopNum--;
				}
				break;
			default:
				break;
			}
			break;
		case 35:
			switch (keyCode) {
			case -7:
				setST((byte) 3);
				break;
			case -6:
			case -5:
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
				if (GameEngine.items[itemID].isUsed == 0) {
					isUseOut = GameEngine.dropItem(GameEngine.itemPackage, itemID, 1);
					int[] temp = new int[] { itemIndex, firstIndex,
							GameEngine.itemPackage.size(), 4 };
					resetIndex(temp);
					itemIndex = temp[0];
					firstIndex = temp[1];
				}
				if (isUseOut)
					setST((byte) 3);
				break;
			}
			case -2:
			case KEY_NUM8:
				if (itemArea == 4) {
					index = (index + 1) % engine.team.length;
				}
				break;
			case -1:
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
		case 36:
			switch (keyCode) {
			case -7:
				setST((byte) 3);
				break;
			case -6:
			case -5:
			case -2:
			case KEY_NUM5:
				setST((byte) 37);
				skillIndex = 0;
				firstIndex = 0;
				break;
			case -4:
			case KEY_NUM6:
				roleEquipIndex = (roleEquipIndex + 1) % engine.team.length;
				break;
			case -3:
			case KEY_NUM4:
				roleEquipIndex = (roleEquipIndex + engine.team.length - 1)
						% engine.team.length;
				break;

			default:
				break;
			}
			break;
		case 37: {
			byte[] skills = GameEngine.fighters[GameEngine.team[roleEquipIndex]].skills;
			switch (keyCode) {
			case -7:
				isSelect = false;
				setST((byte) 3);
				break;
			case -4:
			case KEY_NUM6:
				skillIndex = 0;
				firstIndex = 0;
				strMovieIndex = 0;
				strMovieIndex2 = 0;
				roleEquipIndex = (roleEquipIndex + 1) % engine.team.length;
				break;
			case -3:
			case KEY_NUM4:
				firstIndex = 0;
				skillIndex = 0;
				strMovieIndex = 0;
				strMovieIndex2 = 0;
				roleEquipIndex = (roleEquipIndex + engine.team.length - 1)
						% engine.team.length;
				break;
			case -2:
			case KEY_NUM8:
				if (skills != null) {
					strMovieIndex = 0;
					strMovieIndex2 = 0;
					if (skillIndex < skills.length - 1) {
						skillIndex++;
						if (skillIndex >= firstIndex + 3) {
							firstIndex++;
						}
					}
					moveWordIndex = 0;
				}
				break;
			case -1:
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
		case 39:
			switch (keyCode) {
			case -7:
				setST((byte) 3);
				break;
			case -6:
			case -5:
			case KEY_NUM5:
				switch (systemIndex) {
				case 0:
					setST((byte) 46);
					break;
				case 1:
					setST((byte) 47);
					break;
				case 2:
					setST((byte) 21);
					break;
				default:
					break;
				}
				break;
			case -2:
			case KEY_NUM8:
				systemIndex = systemIndex == 2 ? 0 : systemIndex + 1;
				break;
			case -1:
			case KEY_NUM2:
				systemIndex = systemIndex == 0 ? 2 : systemIndex - 1;
				break;
			default:
				break;
			}
			break;

		case 40:
		case 41:
		case 42:
		case 43:
		case 49:
			len = myPackage.size();

			switch (keyCode) {
			case -7:
				switch (gameStatus) {
				case 49:
					setST((byte) 22);
					break;

				default:
					setST((byte) 7);
					break;
				}
				break;
			case -6:
			case -5:
			case KEY_NUM5:
				if (len > 0) {
					short[] temp = (short[]) myPackage.elementAt(shopIndex);
					switch (gameStatus) {
					case 40:
						initInput(temp[0], getEquipPackageNum());
						break;
					case 41:
						initInput(temp[0], 1);
						break;
					case 42:
					case 49:
						initInput(temp[0],
								99 - GameEngine.getItemNum(GameEngine.itemPackage,
										temp[0]));
						break;
					case 43:
						initInput(temp[0], temp[1]);
						break;
					default:
						break;
					}
				}
				break;

			case -2:
			case KEY_NUM8:
				if (shopIndex < len - 1) {
					shopIndex++;
					if (shopIndex >= firstIndex + 5) {
						firstIndex++;
					}
				}
				moveWordIndex = 0;
				break;

			case -1:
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
		case 45:
			switch (keyCode) {
			case -6:
				setST((byte) 7);
				break;
			case -2:
			case KEY_NUM8:
				index -= 1;
				break;
			case -1:
			case KEY_NUM2:
				index += 1;
				break;
			default:
				break;
			}
			break;
		case 46:
			switch (keyCode) {
			case -7:
				setST((byte) 3);
				break;
			case -6:
			case -5:
			case KEY_NUM5:
				setInfo(writeDB(index) ? "\u4fdd\u5b58\u6210\u529f" : "\u4fdd\u5b58\u5931\u8d25", 1);
				break;
			case -2:
			case KEY_NUM8:
				index = index == 2 ? 0 : index + 1;
				break;
			case -1:
			case KEY_NUM2:
				index = index == 0 ? 2 : index - 1;
				break;
			default:
				break;
			}
			break;
		case 47:
			switch (keyCode) {
			case -7:
				setST(lastStatus);
				break;
			case -6:
			case -5:
			case KEY_NUM5:
				// only a slot that holds a record can be loaded
				if (timeSave[index][1] != 0) {
					GameEngine.isShowGame = true;
					loadRecord = index;
					isNewGame = true;
					GameEngine.isChangMap = true;
					isSelect = false;
					setST((byte) 1);
				}
				break;
			case -2:
			case KEY_NUM8:
				index = index == 2 ? 0 : index + 1;
				break;
			case -1:
			case KEY_NUM2:
				index = index == 0 ? 2 : index - 1;
				break;
			default:
				break;
			}
			break;
		case 52:
			switch (keyCode) {
			case -7:
				setST(lastStatus);
				break;
			case -6:
			case -5:
			case KEY_NUM5:
				setST((byte) 2);
				break;
			default:
				break;
			}
			break;
		case 53:
			switch (keyCode) {
			case -7:
				setST(lastStatus);
				break;
			default:
				break;
			}
			break;
		case 54:
			switch (keyCode) {
			case -7:
				setST((byte) 3);
				break;
			case -6:
			case -5:
			case KEY_NUM5:
				if (itemselectindex == 0) {
					return;
				}
				switch (index) {
				case 0:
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
						setST((byte) 3);
					}
					break;
				case 1:
					if (itemType == 0) {
						setST((byte) 3);
					}
					if (itemType == 1) {
						setST((byte) 3);
					}
					if (itemType == 2) {
						short[] temp = (short[]) myPackage.elementAt(itemIndex);
						GameEngine.dropItem(GameEngine.gemPackage, temp[0], 1);
						if (itemIndex > 0) {
							itemIndex--;
						}
						setST((byte) 3);
					}
					break;
				case 2:
					if (itemType == 0) {
						short[] temp = (short[]) myPackage.elementAt(itemIndex);
						GameEngine.dropItem(GameEngine.itemPackage, temp[0], 1);
						if (itemIndex > 0) {
							itemIndex--;
						}
						setST((byte) 3);
					}
					if (itemType == 1) {
						short[] temp = (short[]) myPackage.elementAt(itemIndex);
						GameEngine.dropEquip((byte) temp[0]);
						if (itemIndex > 0) {
							itemIndex--;
						}
						initItems(1);
						setST((byte) 3);
					}
					break;
				default:
					break;
				}
				break;
			case -2:
			case KEY_NUM8:
				index = index == (itemType == 2 ? 2 : 3) - 1 ? 0 : index + 1;
				break;
			case -1:
			case KEY_NUM2:
				index = index == 0 ? (itemType == 2 ? 2 : 3) - 1 : index - 1;
				break;
			default:
				break;
			}
			break;
		case 55:
			switch (keyCode) {
			case -7:
				setST((byte) 3);
				break;
			case -6:
			case -5:
			case KEY_NUM5: {
				// this gem empties every filled socket of the equipment
				if (showGem[index][0] - 14 == 30) {
					for (int i = 0; i < 3; i++) {
						if (GameEngine.equipPackage[itemIndex][i + 1] != 0) {
							GameEngine.equipPackage[itemIndex][i + 1] = 1;
						}
					}
					GameEngine.dropItem(GameEngine.gemPackage, showGem[index][0], 1);
					setST((byte) 3);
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
				int equipSkillId = showGem[index][0] - 14;
				GameEngine.equipPackage[itemIndex][len + 1] = (byte) equipSkillId;
				GameEngine.dropItem(GameEngine.gemPackage, showGem[index][0], 1);
				setST((byte) 3);
				break;
			}
			case -4:
			case KEY_NUM6:
				if (index < showGem.length - 1) {
					index++;
				}
				break;
			case -3:
			case KEY_NUM4:
				if (index > 0) {
					index--;
				}
				break;
			case -2:
			case KEY_NUM8:
				if (index + itemcolumn < showGem.length) {
					index += itemcolumn;
				}
				moveWordIndex = 0;
				break;
			case -1:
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
		case 56:
			switch (keyCode) {
			case -7:
				if (canUseRS) {
					Tools.removeAllSinleImage(new int[0]);
					setST((byte) 7);
					choice = -1;
				}
				break;
			case -6:
			case -5:
			case KEY_NUM5:
				Tools.removeAllSinleImage(new int[0]);
				setST((byte) 7);
				break;
			case -2:
			case KEY_NUM8:
				choice = Math.min(choice + 1, option.length - 1);
				break;
			case -1:
			case KEY_NUM2:
				choice = Math.max(choice - 1, 0);
				break;
			default:
				break;
			}
			break;
		case 57:
			switch (keyCode) {
			case -6:
			case -5:
			case KEY_NUM5:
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
