/**
 * Runs one map character: it is set up from script lines, moved one tile at a time, animated and
 * queued for drawing. init() takes one "key value" line per call, and endInit() then picks the
 * image and the way frames are cut from it. Each frame run() handles scripted steps and walking to
 * a target, then calls move(), which advances the pixel position x/y toward the reserved tile
 * ax/ay. State, direction and speed changes are stored as next* values and take effect only once
 * the sprite sits on a tile centre. Scripted actions register an Event through sender() and report
 * completion through finish().
 */
public class GameSprite {
	GameEngine engine;
	byte frequency;// 脚动频率
	/**
	 * Counts frames while walking; when it reaches frequency the animation index advances, so
	 * frequency 3 shows each walk frame for three frames.
	 */
	byte fIndex; // 在currentStatues中对应倍数 与frequency同用
	byte speed;
	byte speedBak = 0;
	/**
	 * Pending speed; move() copies it into speed only at a tile centre, so speed never changes
	 * partway across a tile.
	 */
	byte nextSpeed;
	/**
	 * Pixels moved per frame, computed as tileWidth / speed; with a tile width of 16 and speed 4
	 * it is 4, so one tile takes four frames.
	 */
	byte STEP;
	byte faceDir;// 面朝方向
	byte nextFaceDir;

	public static final byte ROADLINE = 3;

	byte dir;// 人物方向
	byte nextDir; // 下一个方向

	short x; // 角色的位置x
	short y; // 角色的位置y
	short sx; // 描绘x
	short sy; // 描绘y
	byte high;
	byte w = 16;
	byte h = 16;

	/**
	 * Unit direction of the current walk (-1, 0 or 1 on each axis), set in move() from dir.
	 */
	byte mx = 0;
	byte my = 0;

	byte curStates; // 当前状态
	byte nextStates; // 下一个状态
	byte curIndex; // 当前动画索引（角色用）
	int index; // 当前动画索引（怪物用）

	boolean isMotion = false;
	byte scriptVar = -1;

	short imgIndex;
	byte modeType;
	boolean isPass;
	byte ID;
	String name;

	byte type;
	byte defaultPos;

	byte[] motion;// 动作列表
	boolean isLeft; // 人物朝向 左右

	short clipW; // 裁剪宽
	short clipH; // 裁剪高

	byte adjustX; // X轴调整
	byte adjustY; // Y轴调整
	byte frameTimes = 0; // frame持续次数

	byte trans; // 镜像变换
	byte frameNo; // 帧数

	public static boolean isOpenMidGame = false; // 是否激发对话框，在开场时用此方法打开开始菜单

	public final static byte ST_STOP = 0; // 站立
	public final static byte ST_MOVE = 1; // 移动
	public final static byte ST_JUMP = 2; // 跳跃
	public final static byte ST_INCURE = 3; // 无敌
	public final static byte ST_DEAD = 4; // 死亡

	public final static byte ST_STOPDOWN = 5;// 下站立
	public final static byte ST_STOPUP = 6;// 上站立
	public final static byte ST_STOPLEFT = 7;// 左站立

	public final static byte ST_MOVEDOWN = 8;// 下移动
	public final static byte ST_MOVEUP = 9;// 上移动
	public final static byte ST_MOVELEFT = 10;// 左移动

	public final static byte ST_MAGIC1 = 11;// 魔法1
	public final static byte ST_MAGIC2 = 12;// 魔法2

	public final static byte ST_WAKEUP = 13;// 唤醒
	public final static byte ST_QITAO = 14;// 起跳

	public final static byte ST_STEP = 15;// 脚步
	public final static byte ST_ATTACK = 16;// 攻击
	public final static byte ST_LAUGH = 17;// 大笑
	public final static byte ST_GOLD = 18;// 揉鼻子
	public final static byte ST_ATTACK_UP = 19;// 向上攻击
	public final static byte ST_ATTACK_LEFT = 20;// 向左攻击

	public final static byte DIR_UP = 0;
	public final static byte DIR_RIGHT = 1;
	public final static byte DIR_DOWN = 2;
	public final static byte DIR_LEFT = 3;

	short modle; // 模型id

	public final static byte M_CURINDEX = 0;
	public final static byte M_TRANS = 1;
	public final static byte M_FRAMETIMES = 2;
	public final static byte M_ADJUSTX = 3;
	public final static byte M_ADJUSTXDGX = 4;
	public final static byte M_ADJUSTY = 5;
	public final static byte M_ADJUSTYDGX = 6;

	/**
	 * Indexed by type in endInit() to choose the sprite's image; a type beyond the table's end
	 * throws.
	 */
	public static short[] roleImage = { 185, 186, 197, 208, 219, 230, 233, 234, 235, 236, 187, 188, 189,
			190, 191, 192, 193, 194, 195, 196, 198, 199, 200, 201, 202, 203,
			204, 205, 206, 207, 209, 210, 211, 212, 213, 214, 215, 216, 217,
			218, 220, 221, 222, 223, 224, 225, 226, 227, 228, 229, 231, 232,
			232, 232 };

	public final static String[] DIR = { "up", "right", "down", "left" };

	/**
	 * A direction name returns its index, 0 to 3; any other text is parsed as a number.
	 */
	public static int getDir(String dir) {
		for (int i = 0; i < DIR.length; i++) {
			if (dir.equals(DIR[i]))
				return i;
		}
		return Event.sToi(dir);
	}

	/**
	 * Handles one "key value" line per call. The "defaultPos" line must come before "attrib",
	 * because attrib reads the row at defaultPos; without it row 0 is used.
	 */
	public void init(String dat) {
		String[] param = Event.splitString(dat, " ");
		if (param[0].equals("name")) {
			name = param[1];
		} else if (param[0].equals("isMotion")) {
			isMotion = param[1].equals("true");
		} else if (param[0].equals("scriptVar")) {
			// "null" gives -1; otherwise element 1 of the parsed array is used.
			scriptVar = param[1].equals("null") ? -1 : (byte) Event.sToi(Event.parseArray(param[1])[1]);
		} else if (param[0].equals("attrib")) {
			// Groups are separated by "^" and each has six comma fields, which must all be
			// present. Field 0 is the type, fields 1 and 2 are the position and field 5 is the
			// direction.
			String[] group = Event.getParams(param[1], "^");
			int len = group.length;
			int[][] posGroup = new int[len][6];
			for (int j = 0; j < len; j++) {
				String[] params = Event.getParams(group[j], ",");
				posGroup[j][0] = Event.sToi(params[0]); // 人物类别
				posGroup[j][1] = Event.sToi(params[1]);
				posGroup[j][2] = Event.sToi(params[2]);
				posGroup[j][3] = Event.sToi(params[3]);
				posGroup[j][4] = Event.sToi(params[4]);
				posGroup[j][5] = Event.sToi(params[5]);

				// Moves y so it refers to the feet: y 100 with field 4 equal to 32 becomes 100 -
				// 32 + 16 = 84.
				posGroup[j][2] = posGroup[j][2] - posGroup[j][4] + 16; // y值根据脚底修改

			}

			type = (byte) posGroup[defaultPos][0]; // 人物类别
			x = (short) posGroup[defaultPos][1];
			y = (short) posGroup[defaultPos][2];
			dir = nextDir = (byte) posGroup[defaultPos][5];
		} else if (param[0].equals("defaultPos")) {
			defaultPos = (byte) Event.sToi(param[1]);
		} else if (param[0].equals("visible")) {
			visible = Event.conditionIsTrue(param[1]);
		} else if (param[0].equals("isPass")) {
			isPass = Event.conditionIsTrue(param[1]);
		} else if (param[0].equals("speed")) {
			// The value is an index into speeds (0 to 4); any other value throws.
			nextSpeed = speed = speeds[Event.sToi(param[1])];
		} else if (param[0].equals("frequency")) {
			frequency = Freq[Event.sToi(param[1])];
		}
	}

	/**
	 * Call this after every init line. setModeType() reads imgIndex, so imgIndex must be set
	 * first.
	 */
	public void endInit() {
		if (imgIndex == -1)
			System.out.println("没有" + type + "的图片");
		imgIndex = roleImage[type];
		nextFaceDir = faceDir = dir;
		setAXY();
		setModeType();

	}

	boolean isInit = false;
	final static int offY = 1;
	byte turn; // NPC随机移动间隔

	// npcWakeUp
	private void initNpcStatus(int index) {
		if (!isInit)
			return;
		switch (index) {
		case 0:
			setStates(ST_QITAO);
			break;
		default:
			setStates(ST_STOP);
			break;
		}
	}

	public GameSprite(GameEngine eg, int id) {
		waitTime = 0;
		ID = (byte) id;
		fIndex = 0;
		curStates = 0;
		nextStates = 0;

		engine = eg;
		index = 0;
		frameNo = 4;
		frameTimes = 0;

	}

	/**
	 * Searches each row of the table for type, and the row index becomes modeType. A type found in
	 * no row keeps 2, and if a type appears in several rows the last match wins. The clip size
	 * then follows the sheet layout: mode 0 is 4 columns by 3 rows, so a 64x48 image gives 16x16
	 * cells, while modes 1 and 3 have two frames side by side.
	 */
	public void setModeType() {
		byte[][] modeTypes = {
				// state type: idle ,move ,jump, Invincible, dead
				{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 24, 46 }, // playable roles
				{ 17, 18, 19, 20, 21, 22, 23, 25, 26, 27, 28, 29, 37, 40, 42, 43, 47, 49 }, // Moble Characters
				{ 30, 31, 32, 33, 34, 35, 36, 38, 39, 41, 44, 45, 48, 50, 51 }, // rotate
				new byte[] {}, // standing rotate
				new byte[] { 53 }, // frame Movable
				new byte[] {} };

		modeType = 2; // Rotate

		for (int i = 0; i < modeTypes.length; i++) {
			for (int j = 0; j < modeTypes[i].length; j++) {
				if (type == modeTypes[i][j]) {
					modeType = (byte) i;
				}
			}
		}

		switch (modeType) {
		case 0:
			clipW = (short) (Tools.getImage(imgIndex).getWidth() / 4);
			clipH = (short) (Tools.getImage(imgIndex)
					.getHeight() / 3);
			break;
		case 1:
		case 3:
			clipW = (short) (Tools.getImage(imgIndex).getWidth() / 2);
			clipH = (short) Tools.getImage(imgIndex).getHeight();
			break;
		case 2:
		case 4:
			clipW = (short) Tools.getImage(imgIndex).getWidth();
			clipH = (short) Tools.getImage(imgIndex).getHeight();

			break;
		case 5:
			modle = (short) GameEngine.getIndex(type, data.spriteTypeData);
			if (modle == -1)
				System.out.println("没有" + type + "的模型");

			break;
		}

		// Frees the image once its size has been read; drawing loads it again by index.
		Tools.removeImage(imgIndex);

	}

	/**
	 * Reads data.spriteMotionData[modle][state][index][field]. When the model has no data it
	 * returns 0, and when the state has no entry it falls back to frame 0 of state 5.
	 */
	public byte getMotinVaule(byte st, byte quality) {
		if (modle == -1) {
			System.out.println("有问题！");
			return 0;
		}
		if (data.spriteMotionData[modle] == null)
			return 0;
		if (data.spriteMotionData[modle][st] == null)
			return data.spriteMotionData[modle][5][0][quality];

		return data.spriteMotionData[modle][st][index][quality];
	}

	/**
	 * Mirroring flips the low bit of trans and reads the mirrored X adjustment column. Both
	 * adjustments are negated, and frameTimes is reloaded only after it has run out.
	 */
	public void setMotionVaules(byte states, boolean mir) {
		curIndex = getMotinVaule(states, M_CURINDEX);
		trans = (byte) (mir ? (getMotinVaule(states, M_TRANS) ^ 1) : getMotinVaule(states, M_TRANS));

		adjustX = (byte) (getMotinVaule(states, mir ? M_ADJUSTXDGX : M_ADJUSTX) * -1);
		adjustY = (byte) (getMotinVaule(states, M_ADJUSTY) * -1);

		if (frameTimes <= 0)
			frameTimes = getMotinVaule(states, M_FRAMETIMES);
	}

	/**
	 * The reserved tile row is one less than y, so when the sprite is aligned getY() returns y and
	 * move() sees x == ax and y == ay + 1.
	 */
	public void setAXY() {
		ax = x;
		ay = y - 1; // 预占位置比实际位置都小那么一个地砖
	}

	public int getX() // 绘制，碰撞，脚本中的x坐标
	{
		return ax;
	}

	public int getY() // 绘制，碰撞，脚本中的y坐标
	{
		return ay + 1;

	}

	/**
	 * Picks a random direction and then a random state from the two tables.
	 */
	void setRndStates() {

		byte[] rndDir = { DIR_UP, DIR_DOWN, DIR_LEFT, DIR_RIGHT };
		byte[] rndStates = { ST_MOVE, ST_STOP, ST_STOP, ST_MOVE, ST_MOVE };
		setDir(rndDir[GameEngine.nextInt(rndDir.length - 1)]);
		setStates(rndStates[GameEngine.nextInt(rndStates.length - 1)]);
	}

	byte actFrequency = 3;

	/**
	 * Random wandering for NPCs with isMotion, skipped during scripted movement or steps. It
	 * decides only when index is 0, the start of the animation cycle. For example, standing with
	 * turn 0 picks a random state, and choosing move sets turn to 1, so the sprite walks once more
	 * before turn reaches 0 and it stops with turn set to actFrequency.
	 */
	void autoMove() {
		if (!isMotion || autoMove || isAction || isStep) {
			return;
		}
		if (!Script.isNormal)
			return;

		// isSetTrun is static, so clearing it freezes every wandering NPC at once and sets turn to
		// 2.
		if (!isSetTrun) {
			setStates(ST_STOP);
			turn = 2;
			return;
		}

		if (index != 0) {
			return;
		}

		switch (curStates) {
		case ST_STOP:
			if (turn > 0) {
				turn--;
			} else {
				setRndStates();
				turn = nextStates == ST_MOVE ? 1 : actFrequency;
			}
			break;
		case ST_MOVE:
			if (turn > 0) {
				turn--;
				setStates(ST_MOVE); // 有可能下一个状态没有变成ST_MOVE
			} else {
				setStates(ST_STOP);
				turn = actFrequency;

			}
			break;
		}

	}

	static boolean isSetTrun = true;

	boolean autoMove;
	int toX;
	int toY;

	boolean visible = true;

	/**
	 * Tile position reserved by roleMove(); the pixel position x/y moves toward it STEP pixels at
	 * a time.
	 */
	int ax;
	int ay;
	boolean isFullTile;

	/**
	 * Changes wait for a tile centre, so a sprite never stops or turns between tiles. motion is
	 * cleared at the start, and getCurIndex() must refill it for the frame counters below.
	 */
	public void move() {

		motion = null;
		high = 0;
		isFullTile = (x == ax && y == ay + 1);

		if (isFullTile) { // 已在地砖的中间位置，基本移动动作至此结束
			// Releasing the key stops the player at the next centre; walking to a target and
			// scripted steps keep going.
			if (curStates == ST_MOVE && keyIsRelease && !autoMove && !isStep) { // 移动过程中NPC保持action,行走过程中释放
				setStates(ST_STOP);
				keyIsRelease = false;
			}
			if (curStates != nextStates) {
				curStates = nextStates;
				index = 0;
			}

			dir = nextDir;
			faceDir = nextFaceDir;
			speed = nextSpeed;

		}

		// speed must be nonzero here; values taken from speeds are 16 down to 1.
		STEP = (byte) (GameMap.tileWidth / speed);

		switch (modeType) {
		case 0:
		case 1: // idle ,move ,jump, Invincible, dead
		case 2:
		case 3:
		case 4:
			switch (curStates) {
			case ST_STOP:
				getCurIndex(modeType, curStates, index, faceDir);

				isLeft = (faceDir != DIR_RIGHT);

				if (++index == motion.length)
					index = 0;

				keyIsRelease = false;

				// Countdown set by stopWait(); reaching 0 reports completion to the waiting event.
				if (waitTime > 0) {
					if (--waitTime == 0)
						finish();
				}
				break;
			case ST_MOVE:

				getCurIndex(modeType, curStates, index, faceDir);
				isLeft = (faceDir != DIR_RIGHT);

				mx = dir == DIR_RIGHT ? (byte) 1 : dir == DIR_LEFT ? (byte) -1 : (byte) 0;
				my = dir == DIR_DOWN ? (byte) 1 : dir == DIR_UP ? (byte) -1 : (byte) 0;

				// The next tile is reserved only at a centre. steps counts down here even when the
				// move was blocked, and canPass decides whether the pixel steps are taken.
				if (isFullTile) {
					roleMove(mx * GameMap.tileWidth, my * GameMap.tileHight);
					if (steps > 0)
						steps--;
				}

				if (canPass) {
					x += mx * STEP;
					y += my * STEP;

				}

				if (++fIndex >= frequency) {
					fIndex = 0;
					if (++index == motion.length)
						index = 0;

				}
				break;
			case ST_JUMP:
				// Height offsets -5, -10, -5, 0 lift the sprite over four frames. After the last
				// one it returns to standing and, if this was a scripted action, reports
				// completion.
				if (true) {
					getCurIndex(modeType, curStates, index, faceDir);
					byte[] off = { -5, -10, -5, 0 };

					high = off[index];
					if (++index == off.length) {
						index = 0;
						setStates(ST_STOP);
						if (isAction) {
							finish();
							isAction = false;
						}
					}

				}

				isLeft = (faceDir != DIR_RIGHT);
				keyIsRelease = false;
				break;
			case ST_INCURE: // 无敌
				// Blinks between frames 0 and 1, three frames each.
				motion = new byte[] { 0, 0, 0, 1, 1, 1 };
				curIndex = motion[index % motion.length];

				isLeft = (faceDir != DIR_RIGHT);

				if (++index == motion.length)
					index = 0;

				keyIsRelease = false;
				break;
			case ST_DEAD: // 死亡
				curIndex = 0;
				isLeft = (faceDir != DIR_RIGHT);
				break;
			}

			// Centres the clip on the tile: with w 16 and clipW 24, size[0] is 12 and sx is x + 8
			// - 12, which is x - 4.
			getSize(type, curIndex);
			sx = (short) (x + w / 2 - size[isLeft ? 0 : 1]);
			if (type != 51)
				sy = (short) (y - 3 + high + size[2]);// 脚底位置(未包含高度信息)
			else
				sy = (short) (y + high + size[2]);// 脚底位置(未包含高度信息)

			autoMove();
			break;
		}
	}

	/**
	 * Chooses the frame list from mode, state and facing. In mode 0 the down frames are 0-3, the
	 * side frames 4-7 and the up frames 8-11. Left and right share frames, and paint() mirrors
	 * them through isLeft.
	 */
	public void getCurIndex(int modeType, int state, int index, int fDir) {
		switch (modeType) {
		case 0:
			switch (state) {
			case ST_STOP:
				switch (fDir) {
				case DIR_UP: // 上
					motion = new byte[] { 8, 8, 8, 9, 9, 9 };
					break;
				case DIR_RIGHT: // 右
				case DIR_LEFT: // 左
					motion = new byte[] { 4, 4, 4, 5, 5, 5 };
					break;
				case DIR_DOWN: // 下
					motion = new byte[] { 0, 0, 0, 1, 1, 1 };
					break;
				}

				curIndex = motion[index % motion.length];
				break;
			case ST_MOVE:

				switch (fDir) {
				case DIR_UP: // 上
					motion = new byte[] { 10, 9, 11, 9 };
					break;
				case DIR_RIGHT: // 右
				case DIR_LEFT: // 左
					motion = new byte[] { 6, 5, 7, 5 };
					break;
				case DIR_DOWN: // 下
					motion = new byte[] { 2, 1, 3, 1 };
					break;
				}

				curIndex = motion[index % motion.length];
				break;
			case ST_JUMP:

				switch (faceDir) {
				case DIR_UP: // 上
					curIndex = 8;
					break;
				case DIR_RIGHT: // 右
				case DIR_LEFT: // 左
					curIndex = 4;
					break;
				case DIR_DOWN: // 下
					curIndex = 0;
					break;
				}
				break;
			}

			break;
		case 1:
			switch (state) {
			case ST_STOP:
				motion = new byte[] { 0, 0, 0, 1, 1, 1 };
				curIndex = motion[index % motion.length];
				break;
			case ST_MOVE:
				motion = new byte[] { 0 };
				curIndex = motion[0];

				break;
			case ST_JUMP:

				curIndex = 0;

				break;
			}
			break;

		case 2:
		case 4:
		case 5:
		case 6:
			switch (state) {
			case ST_STOP:
			case ST_MOVE:
				motion = new byte[] { 0 };
				curIndex = motion[0];
				break;
			case ST_JUMP:

				curIndex = 0;
				break;
			}
			break;
		case 3:
			switch (state) {
			case ST_STOP:
			case ST_MOVE:
				motion = new byte[] { 0 };
				// In mode 3 frame 1 is chosen when the sprite is not visible.
				curIndex = (byte) (visible ? 0 : 1);
				break;
			case ST_JUMP:
				curIndex = (byte) (visible ? 0 : 1);
				break;
			}
			break;

		}

	}

	short[] size = new short[4];

	/**
	 * Has only the default case: half the clip width on each side, no vertical offset and a shadow
	 * width of 18.
	 */
	public void getSize(int type, int index) {

		switch (type) {

		default:
			size[0] = size[1] = (short) (clipW / 2);
			size[2] = 0;
			size[3] = 18;
			break;
		}
	}

	int drawLev;

	/**
	 * Called every frame. During dialogue it only queues a stop and skips move(). A step sequence
	 * ends when steps is 0 and the sprite is aligned. Walking to a target closes the x gap before
	 * the y gap.
	 */
	public void run() {

		if (MyGameCanvas.gameStatus == MyGameCanvas.ST_TALK)
		{
			setStates(ST_STOP);
			return;
		}

		if (isStep) {
			if (steps == 0 && (x == ax && y == ay + 1)) {
				setStates(ST_STOP);
				isStep = false;
				nextDir = faceDir;
				finish();
			}

		} else if (autoMove) {
			if (x < toX) {
				setDir(DIR_RIGHT);
			} else if (x > toX) {
				setDir(DIR_LEFT);
			} else if (y < toY) {
				setDir(DIR_DOWN);
			} else if (y > toY) {
				setDir(DIR_UP);
			} else {
				setStates(ST_STOP);
				autoMove = false;
				finish();
			}
		}
		// For types below 3 wearing suit 8, the speed is saved once in speedBak and level 3 is
		// applied; when the suit changes, the saved speed is restored and speedBak is cleared.
		if (type < 3) {
			if (MyGameCanvas.getSuitIndex(type) == 8) {
				if (speedBak == 0) // 步速
				{
					speedBak = speed; // 备份人物默认速度
					changeSpeed(3);
				}
			} else if (speedBak != 0) // 恢复
			{
				speed = nextSpeed = speedBak;
				speedBak = 0;
			}
		}
		move();
	}

	byte npcwidth = 18;
	int waitTime; // npc 需要等待多长时间

	/**
	 * Standing still for time frames; move() counts it down.
	 */
	public void stopWait(int time) {
		waitTime = time;
		setStates(ST_STOP);
	}

	/**
	 * Queues drawing according to modeType; the last argument, y + drawLev, sets the draw depth.
	 * In mode 0 the cell comes from column curIndex % 4 and row curIndex / 4, so curIndex 6 is
	 * column 2, row 1.
	 */
	public void paint() {
		if (!visible || imgIndex == -1)
			return;

		switch (modeType) {
		case 0:
			GameEngine.drawShandow(x + w / 2, y - 3, size[3], 8, 0, drawLev, (curIndex % 4 == 0));
			Tools.addObject(imgIndex, sx, sy, (curIndex % 4 * clipW), (curIndex / 4 * clipH),
					clipW, clipH, 36, (isLeft ? (byte) 0 : (byte) 1),
					y + drawLev);
			break;
		case 1:
			byte temp = 0;
			if (type != 17) // 人质放在校场用
				GameEngine.drawShandow(x + w / 2, y - 3, size[3], 8, 0, drawLev, (curIndex % 4 == 0));
			Tools.addObject(imgIndex, sx - temp, sy, (curIndex * clipW), 0, clipW, clipH,
					36, (isLeft ? (byte) 0 : (byte) 1),
					y + drawLev);
			break;
		case 2:
		case 4:
			if (type != 30 && type != 31 && type != 32 && type != 33 && type != 34
					&& type != 35 && type != 44 && type != 45 && type != 48 && type != 51
					&& type != 39)
				GameEngine.drawShandow(x + w / 2, y - 3, size[3], 8, 0, y - 3 + drawLev,
						(GameMIDlet.gameIndex % 6 / 3 == 0));
			byte tempDrawLev = 0;
			byte tempy = 0;
			if (type == 51)
				tempy = 3;

			if (type == 44 || type == 45)
				tempDrawLev = -40;

			Tools.addObject(imgIndex, sx, sy + tempy, 36,
					(isLeft ? (byte) 0 : (byte) 1), y + drawLev + tempDrawLev);
			break;
		case 3:
			Tools.addObject(imgIndex, sx, sy, (curIndex * clipW), 0, clipW, clipH,
					36, (isLeft ? (byte) 0 : (byte) 1),
					y + drawLev);
			drawBOXFLASH(sx + 9, sy, (GameMIDlet.gameIndex % 3), y + drawLev, visible);
			break;
		case 5:
			GameEngine.drawShandow(x + 8, y - 4, 16, 8, 0, 30, (GameMIDlet.gameIndex % 6 / 3 == 0));
			Tools.drawFrame(imgIndex, data.spriteFrameData[modle], data.spriteClipData[modle], x
					+ adjustX + 8, y + adjustY - 4, curIndex, trans != 0, y + drawLev);

			break;
		}

		// For sprites 0 and 1, the effect frame follows the game frame counter through
		// magicMotion. Entries of -1 draw nothing, so four of every seven frames show it.
		if (GameEngine.stopBomb && (ID == 0 || ID == 1) && Script.isNormal) {
			int magicIndex = magicMotion[GameMIDlet.gameIndex % magicMotion.length];
			if (magicIndex >= 0)
				drawMagicEff(x + w / 2, y, magicIndex, y + 50);

		}
		drawFace(x, y - 40, y + drawLev);

	}

	byte openMidGameIndex = 0;

	static byte[][] boxFlash_indent = { { 13, 9, 24, -6 }, { 15, 11, 27, -4 }, { 10, 11, 28, -9 }, };
	static byte[][] boxFlash_imgDat = { { 0, 0, 22, 18 }, { 22, 0, 26, 23 }, { 48, 0, 21, 19 } };

	/**
	 * mIndex picks a row (0 to 2) of both tables: the offset from x/y and the source rectangle.
	 */
	public static void drawBOXFLASH(int x, int y, int mIndex, int lev, boolean isVisible) {
		if (!isVisible)
			return;

		Tools.addObject(60, x - boxFlash_indent[mIndex][0], y + boxFlash_indent[mIndex][3],
				boxFlash_imgDat[mIndex], 36, (byte) 0, lev);

	}

	public static byte[][] magicEff_imgDat = { { 0, 0, 21, 32 }, { 21, 0, 23, 36 }, { 44, 0, 24, 42 },
			{ 68, 0, 16, 30 } };// 魔法动画
	public static byte[][] magicEff_indent = { { 12, 9, 33, -1 }, { 13, 10, 42, -6 }, { 12, 12, 52, -10 },
			{ 9, 7, 50, -20 }, };
	static byte[] magicMotion = { 0, 1, 2, 3, -1, -1, -1 };// -1 表示不绘制

	public void drawMagicEff(int x, int y, int mIndex, int lev) {
		if (!visible)
			return;

		Tools.addObject(171, x - magicEff_indent[mIndex][0], y + magicEff_indent[mIndex][3],
				magicEff_imgDat[mIndex], 36, (byte) 0, lev);

	}

	static byte[] speeds = { 16, 8, 4, 2, 1 }; // 一步 16帧.. 1帧

	/**
	 * Sets only the pending speed, which takes effect at the next tile centre; an index at or
	 * above the table length is ignored.
	 */
	public void changeSpeed(int speedLev) {
		if (speedLev >= speeds.length)
			return;
		nextSpeed = speeds[speedLev];
	}

	static byte[] Freq = { 5, 4, 3, 2, 1 };// 脚步频率 越低越快

	boolean keyIsRelease;
	int steps;
	boolean isStep;
	boolean isAction;
	boolean canPass;
	boolean isSee;

	/**
	 * Applies at once, unlike changeSpeed(); a higher level means a lower frequency and a faster
	 * walk.
	 */
	public void changeFreq(int freqLev) {
		if (freqLev >= Freq.length)
			return;

		frequency = Freq[freqLev];
	}

	/**
	 * Arrow keys and numeric keys 2, 8, 4 and 6 give the same moves. Input is ignored during
	 * scripted movement or while the script is not in its normal state.
	 */
	public void ctrl(int keyCode) {
		if (autoMove || isAction || isStep)
			return;
		if (!Script.isNormal)
			return;

		switch (keyCode) {
		case MyGameCanvas.KEY_UP:
		case MyGameCanvas.KEY_NUM2:
			// 上
			setStates(ST_MOVE);
			setDir(DIR_UP);
			resetKey();
			break;
		case MyGameCanvas.KEY_DOWN:
		case MyGameCanvas.KEY_NUM8:
			// 下
			setStates(ST_MOVE);
			setDir(DIR_DOWN);
			resetKey();
			break;
		case MyGameCanvas.KEY_LEFT:
		case MyGameCanvas.KEY_NUM4:
			// 左
			setStates(ST_MOVE);
			setDir(DIR_LEFT);
			resetKey();
			break;
		case MyGameCanvas.KEY_RIGHT:
		case MyGameCanvas.KEY_NUM6:
			// 右
			setStates(ST_MOVE);
			setDir(DIR_RIGHT);
			resetKey();
			break;

		}
	}

	/**
	 * Restarts the idle animation so a new walk begins from frame 0.
	 */
	public void resetKey() {
		keyIsRelease = false;
		if (curStates == ST_STOP)
			index = 0;
	}

	/**
	 * Only releasing the key currently held marks the release that move() acts on.
	 */
	public void ctrlRelease(int key) {
		if (!Script.isNormal)
			return;

		if (MyGameCanvas.curKey == key)
			keyIsRelease = true;
	}

	public static final byte FACE_感叹 = 0;
	public static final byte FACE_开心 = 1;
	public static final byte FACE_喜欢 = 2;
	public static final byte FACE_生气 = 3;
	public static final byte FACE_无语 = 4;
	public static final byte FACE_问好 = 5;
	public static final byte FACE_汗颜 = 6;
	public static final byte FACE_醒悟 = 7;

	/**
	 * Sets the pending state only; move() applies it at a tile centre and resets index.
	 */
	public void setStates(int state) {
		nextStates = (byte) state;
	}

	public void setDir(int direct) {
		nextDir = nextFaceDir = (byte) direct;
	}

	/**
	 * Walks toward the pixel target; run() turns the sprite each frame and calls finish() on
	 * arrival.
	 */
	public void setNextPoint(int nx, int ny) {

		toX = nx;
		toY = ny;
		setStates(ST_MOVE);
		autoMove = true;

	}

	/**
	 * Backing up changes only the walking direction, (dir + 2) % 4, so up (0) becomes down (2).
	 * The facing is unchanged and the sprite walks backward; run() restores nextDir from faceDir
	 * when the steps end.
	 */
	public void step(boolean isBack, int steps) {
		if (isBack)
			nextDir = (byte) ((dir + 2) % 4);
		this.steps = steps;

		setStates(ST_MOVE);
		isStep = true;
	}

	/**
	 * The action must end itself and call finish(), as the jump state does.
	 */
	public void showAction(int state) {
		isAction = true;
		setStates(state);
	}

	/**
	 * Sets the current and pending directions together so no queued turn remains, then aligns the
	 * reserved tile with the new position.
	 */
	public void setVisible(int x, int y, int dir) {
		visible = true;
		this.x = (short) x;
		this.y = (short) y;
		nextDir = (byte) dir;
		nextDir = nextFaceDir = this.dir = faceDir = (byte) dir;
		setAXY();

	}

	public void setUnVisible() {
		visible = false;
	}

	/**
	 * Reserves the target tile only if the map allows it and no sprite is there (hitSprite returns
	 * -1); canPass tells move() whether to advance.
	 */
	public void roleMove(int mx, int my) {

		GameMap map = GameEngine.map;
		if (map.canRun(ax + mx, ay + my) && engine.hitSprite(ax + mx, ay + my) == -1) {
			ax += mx;
			ay += my;
			canPass = true;
		} else {
			canPass = false;
		}

	}

	int faceID = -1;
	int faceIndex;

	short adx = 0;
	short ady = 0;
	byte frame = 0;

	public void showFace(int face) {

		faceID = face;
		faceIndex = 0;
	}

	/**
	 * Plays an emote above the sprite at depth 10000. It shares curIndex and trans with the body
	 * animation, which move() sets again on the next frame. Each step lasts the frame count from
	 * its data, and when the sequence ends the emote is cleared and completion is reported.
	 */
	public void drawFace(int x, int y, int lev) {
		if (faceID == -1)
			return;

		curIndex = (byte) data.getMotionValue(data.MotionData_BiaoQing[faceID][faceIndex],
				0);
		trans = 1;
		adx = (short) (byte) (data.getMotionValue(data.MotionData_BiaoQing[faceID][faceIndex],
				3) * -1);
		ady = (short) (byte) (data.getMotionValue(data.MotionData_BiaoQing[faceID][faceIndex],
				5) * -1);
		Tools.drawFrame((short) 135, data.framedata_表情, data.clipdata_表情, x + adx + 8, y + ady,
				curIndex, false, 10000);
		if (frame <= 0)
			frame = (byte) data.getMotionValue(data.MotionData_BiaoQing[faceID][faceIndex],
					2);
		frame--;
		if (frame <= 0)
			faceIndex++;

		if (faceIndex >= data.MotionData_BiaoQing[faceID].length) {
			faceIndex = 0;
			faceID = -1;
			finish();
		}

	}

	Event event;
	String command;

	/**
	 * Stores the event to be told when the current scripted action ends.
	 */
	public void sender(Event event, String command) {
		this.event = event;
		this.command = command;

	}

	/**
	 * Notifies the event once and then clears it, so later calls do nothing until sender() is
	 * called again.
	 */
	public void finish() {
		if (event != null) {
			event.setEnd(command);
			event = null;
			command = null;
		}

	}
}
