/*
 * Drives one map actor from script setup to per-tick movement and drawing. Scripts configure it
 * through applyProperty, and loadImage then picks its image, draw type and frame size. Each tick,
 * updateLogic steers chasing, counted moves and terrain speed before calling updateAnimation. That
 * method commits nextState and nextFacing only when the actor stands on its grid cell (homeX,
 * homeY), then moves pixels toward home and sets frames and draw coordinates for draw. Moving
 * first reserves a whole tile in tryMove, then pixels catch up in stepScale steps; a stored
 * ScriptRunner label fires once when a pause, action, move, chase or effect ends.
 */
import javax.microedition.lcdui.Graphics;

// 实体精灵类，用于表示地图实体的通用Sprite
public class ActorSprite {
	// 所在地图
	MainScene world;
	// 动画刷新频率 值越小速度越快
	byte frequency;
	// 动画帧计数
	byte frameTick;
	//当前移动速度
	byte currentSpeed;
	// 暂存的移动速度
	byte savedSpeed = 0;
	// 移动速度类型 值越小移动速度越快
	byte speed;
	// 每次移动的像素步长
	byte stepScale;
	//最后朝向
	byte lastDirection;
	//朝向
	byte direction;
	//左
	public static final byte DIR_LEFT = 3;
	//面向
	byte facing;
	//下一次面向，到达格子位置时替换当前面向
	byte nextFacing;
	//像素X坐标
	short pixelX;
	// 像素Y坐标
	short pixelY;
	// 绘制X坐标
	short drawX;
	// 绘制Y坐标
	short drawY;
	//动作时的上下偏移
	byte bobOffset;
	/**
	 * Used only to centre the sprite and its shadow horizontally on pixelX; tile movement uses
	 * MapScene's tile size instead.
	 */
	byte tileWidth = 16;
	byte tileHeight = 16;
	//移动角色X轴的偏移	
	byte moveDx = 0;
	//移动角色Y轴的偏移	
	byte moveDy = 0;

	// 当前状态
	byte state;
	// 下一次状态
	byte nextState;
	// 当前动画帧
	byte frame;
	// 动画步
	int animStep;
	// 是否可以自己移动
	boolean isMotion = false;
	//脚本变量索引
	byte scriptVar = -1;

	/**
	 * Index passed to Painter, taken from IMAGE_IDS by spriteId in loadImage; draw returns early
	 * while it is -1.
	 */
	short imageId;
	//角色的绘制方式
	byte drawType;
	//是否可以穿过该角色
	boolean isPass;
	// 类型
	byte kind;
	// 显示名称
	String displayName;
	// 素材索引
	byte spriteId;
	// 默认位置索引
	byte defaultPos;
	// 动画帧序列
	byte[] frameSeq;
	// 是否反转
	boolean flipped;
	// 帧宽度
	short frameWidth;
	// 帧高度
	short frameHeight;
	// 帧的绘制偏移
	byte offsetX;
	/**
	 * Both are set by applyAction as negated model values and are only read by the drawType 5
	 * branch of draw.
	 */
	byte offsetY;
	// 帧停留时间
	byte delay = 0;
	// 绘制镜像标志
	byte mirror;
	byte maxLife;
	public static boolean isCombination = false;
	// 角色方向下标 ，0为上，1为右，2为下，3为左
	public final static byte ORIENT_UP = 0;
	public final static byte ORIENT_RIGHT = 1;
	public final static byte ORIENT_DOWN = 2;
	public final static byte ORIENT_LEFT =3 ;
	public final static byte ORIENT_4 =4 ;
	public final static byte ORIENT_5 =5 ;
	public final static byte ORIENT_6 =6 ;
	public final static byte ORIENT_7 =7 ;
	//角色动作
	public static final byte ACTION_SKILL = 7;
	public static final byte ACTION_FLEE = 8;
	public static final byte ACTION_CAST = 9;
	public static final byte ACTION_TURN = 11;
	//当前特效索引，-1表示无特效
	int effectIndex = -1;
	//特效的帧组下标
	int effectStep;
	//特效帧的偏移
	short effectOffsetX = 0;
	short effectOffsetY = 0;
	// 特效帧停留时间
	byte effectDelay = 0;

	/**
	 * Matches DIRECTION_NAMES in order, so "up"→0, "right"→1, "down"→2, "left"→3, the same values
	 * as ORIENT_*; any other text falls through to ScriptRunner.parseInt.
	 */
	public static int parseDirection(String str) {
		for (int i = 0; i < DIRECTION_NAMES.length; i++) {
			if (str.equals(DIRECTION_NAMES[i])) {
				return i;
			}
		}
		return ScriptRunner.parseInt(str);
	}

	/**
	 * Expects "key value" split on spaces; unknown keys are ignored. "attrib" reads defaultPos at
	 * the moment it is applied, so a script must set defaultPos before attrib for the chosen row
	 * to be used.
	 */
	public void applyProperty(String name) {
		String[] token = ScriptRunner.splitTrimmed(name, " ");
		if (token[0].equals("name")) {
			displayName = token[1];
		} else if (token[0].equals("isMotion")) {
			isMotion = token[1].equals("true");
		} else if (token[0].equals("scriptVar")) {
			// "null" clears the index to -1; otherwise the value is split by splitArrayRef and
			// element 1 is parsed as the index.
			scriptVar= token[1].equals("null") ? -1 : (byte)ScriptRunner.parseInt(ScriptRunner.splitArrayRef(token[1])[1]);
		} else if (token[0].equals("attrib")) {
			// Groups are separated by "^", each holding at least six comma fields; one group
			// describes one possible position and defaultPos selects which is applied.
			String[] g = ScriptRunner.split(token[1], "^");
			int[][] attrib = new int[g.length][6];
			for (int i = 0; i < attrib.length; ++i) {
				String[] t = ScriptRunner.split(g[i], ",");
				attrib[i][0] = ScriptRunner.parseInt(t[0]);
				
				attrib[i][1] = ScriptRunner.parseInt(t[1]);
				attrib[i][2] = ScriptRunner.parseInt(t[2]);
				attrib[i][3] = ScriptRunner.parseInt(t[3]);
				attrib[i][4] = ScriptRunner.parseInt(t[4]);
				attrib[i][5] = ScriptRunner.parseInt(t[5]);
				// Stored Y becomes field2 - field4 + 16, e.g. fields 100 and 20 give 96.
				attrib[i][2] = attrib[i][2] - attrib[i][4];
				attrib[i][2] +=16;
			}
			// Only the defaultPos row is applied: field 0 is the sprite, field 1 X, adjusted field
			// 2 Y, field 5 the starting facing. A defaultPos beyond the group count throws
			// ArrayIndexOutOfBoundsException.
			spriteId = (byte)attrib[defaultPos][0];
			pixelX = (short)attrib[defaultPos][1];
			pixelY = (short)attrib[defaultPos][2];
			final byte dir = (byte)attrib[defaultPos][5];
			facing = nextFacing = dir;
		} else if (token[0].equals("defaultPos")) {
			defaultPos = (byte)ScriptRunner.parseInt(token[1]);
		} else if (token[0].equals("visible")) {
			visible = ScriptRunner.evalCondition(token[1]);
		} else if (token[0].equals("isPass")) {
			isPass = ScriptRunner.evalCondition(token[1]);
		} else if (token[0].equals("speed")) {
			// Sets both base and current speed from SPEED_TABLE; clearing savedSpeed stops
			// updateLogic from later restoring an older speed over this one.
			speed = currentSpeed = SPEED_TABLE[ScriptRunner.parseInt(token[1])];
			savedSpeed = 0;
		} else if (token[0].equals("frequency")) {
			// Index into FREQUENCY_TABLE: the number of walk ticks per animation step.
			frequency = FREQUENCY_TABLE[ScriptRunner.parseInt(token[1])];
		}
	}
	//根据spriteId加载对应的图片资源
	public void loadImage() {
		if(imageId==-1){
			System.out.println("没有"+spriteId+"的图片");
		}
		// Needs spriteId from "attrib" first. syncHome makes home equal the current pixel position
		// so the first tick finds the actor on its cell, and updateFrameSize then needs the chosen
		// imageId.
		imageId = IMAGE_IDS[spriteId];
		direction = lastDirection = facing;
		syncHome();
		updateFrameSize();
	}
	

	/**
	 * Acts only when autoMove is set: state 0 queues state 14, any other value queues idle.
	 */
	private void applyIdleState(int s) {
		if (!autoMove) {
			return;
		}
		switch (s) {
		case 0:
			this.setNextState(14);
			break;
		default:
			this.setNextState(0);
			break;
		}

	}

	// 初始化地图实体
	public ActorSprite(MainScene world, int kind) {
		// Starts idle with all counters at zero; world is kept for tryMove's occupancy check.
		this.kind = (byte) kind;
		frameTick = 0;
		state = 0;
		nextState = 0;
		this.world = world;
		animStep = 0;
		pauseTicks = 0;
		maxLife = 4;
		delay = 0;
	}
	//根据spriteId确定绘制方式并计算帧的宽高
	public void updateFrameSize() {
		// Row index is the draw type; an id found in no row keeps the default 2. Example: spriteId
		// 17 gives 1, 53 gives 4, 52 gives 2. Rows 3 and 5 are empty, so this lookup never yields
		// 3 or 5.
		byte[][] ID_IN_TYPE = { {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,  12, 13, 14, 15, 16, 24, 46 }, {17, 18, 19, 20, 21, 22, 23,  25, 26,27, 28,29,37,40,42,43,47, 49 },  {30, 31, 32, 33, 34, 35, 36, 38, 39,41,44,45, 48,50,51 }, new byte[]{},{53},new byte[]{} };
		drawType = 2;
		for (int i = 0; i < ID_IN_TYPE.length; ++i) {
			for (int j = 0; j < ID_IN_TYPE[i].length; ++j) {
				if (spriteId == ID_IN_TYPE[i][j]) {
					drawType = (byte)i;
				}
			}
		}
		// Type 0 sheets are 4 columns by 3 rows, types 1 and 3 have two frames side by side, types
		// 2 and 4 are one whole image, and type 5 finds its model index in NpcData.spriteIds, -1
		// when absent.
		switch (drawType) {
		case 1:
		case 3:
			frameWidth = (short)(Painter.getImage(imageId).getWidth() /2);
			frameHeight = (short)Painter.getImage(imageId).getHeight();
			break;
		case 0:
			frameWidth =(short)(Painter.getImage(imageId).getWidth() / 4);
			frameHeight = (short)(Painter.getImage(imageId).getHeight() / 3);
			break;
		case 2:
		case 4:
			frameWidth = (short)Painter.getImage(imageId).getWidth();
			frameHeight = (short)Painter.getImage(imageId).getHeight();
			break;
		case 5:
			modelIndex =MainScene.indexOfByte(spriteId, NpcData.spriteIds);
			if(modelIndex==-1){
				System.out.println("没有"+spriteId+"的模型");
			}
			break;
		default:
			break;
		}
		// The image is released once measured; only the computed sizes are kept.
		Painter.releaseImage(imageId);
	}

	// 从模型姿态数据中取出指定动作当前帧的字段
	public byte lookupValue(byte action, byte type) {
		// Reads NpcData.spriteMotions[modelIndex][action][animStep][type], where applyAction uses
		// type 0 frame, 1 mirror, 2 delay, 3/4 X offset and 5 Y offset. It returns 0 without a
		// model or motion table, and falls back to action 5 frame 0 when the action has no data.
		if(modelIndex!=-1){
			// 无姿态数据
			if(NpcData.spriteMotions[modelIndex]==null){
				return 0;
			}
			// 无该动作时使用第5组的第一帧
			if(NpcData.spriteMotions[modelIndex][action]==null){
				return NpcData.spriteMotions[modelIndex][5][0][type];
			}else{
				return NpcData.spriteMotions[modelIndex][action][animStep][type];
			}
		}else{
			System.out.println("有问题！");
			return 0;
		}
	}
	
	/**
	 * When oriented, the mirror flag is inverted (0 becomes 1) and the X offset comes from field 4
	 * instead of 3. Delay is reloaded only after it has run down, so a running delay is not
	 * restarted.
	 */
	public void applyAction(byte action,boolean isOriented){
		 frame = lookupValue(action, (byte)0);
		 byte m = lookupValue(action, (byte)1);
		 //具备朝向时反转模型的镜像标志
		mirror = (byte)(isOriented?(m^1):m);
		offsetX = (byte)(lookupValue(action,isOriented?(byte)4:(byte)3)*-1);
		offsetY = (byte)(lookupValue(action,(byte)5)*-1);
		 if (delay <= 0) {
			delay = lookupValue(action, (byte)2);
 		 }
	}
	
	
	// 同步当前角色挂载坐标
	public void syncHome() {
		// homeY is kept one pixel above pixelY; the atHome test compares pixelY with homeY + 1,
		// and getHomeBottom returns that pixel row. Example: pixelY 96 gives homeY 95.
		homeX = pixelX;
		homeY = pixelY - 1;
	}

	public int getHomeX() {
		return homeX;
	}

	public int getHomeBottom() {
		return homeY + 1;
	}
	
	// 随机改变当前角色方向和状态
	void randomTurn() {
		/** 方向 */
		byte[] dirSeq = {
			// 上
			ActorSprite.ORIENT_UP, 
			// 下
			ActorSprite.ORIENT_DOWN, 
			//左
			ActorSprite.ORIENT_LEFT,
			//右
			ActorSprite.ORIENT_RIGHT};
		// 状态配置
		byte[] stopSeq = { 
				// 行走
				ActorSprite.PHASE_MIDDLE,
				// 待机
				ActorSprite.PHASE_START,
				// 待机 
				ActorSprite.PHASE_START,
				// 行走  
				ActorSprite.PHASE_MIDDLE,
				 // 行走 
				ActorSprite.PHASE_MIDDLE };
		// Picks a facing and a next state; the state values equal the state codes 1 (walk) and 0
		// (idle), with walk appearing three times and idle twice in the sequence.
		this.setNextFacing(dirSeq[MainScene.randomInt(dirSeq.length - 1)]);
		this.setNextState(stopSeq[MainScene.randomInt(stopSeq.length - 1)]);
	}
	/**
	 * Random wandering for actors with isMotion, skipped during scripted chase, action or counted
	 * move and when the player lacks control. Clearing the static enabled flag forces idle on
	 * every actor.
	 */
	void updateIdleMove() {
		// 不能移动
		if (!(isMotion) || (chasing) || pinned || returning) {
			return;
		}
		if (!SceneLoader.playerControl) {
			return;
		}
		// 不允许随机移动
		if (!enabled) {
			setNextState(0);
			idleCount = 2;
			return;
		}
		
		//  前进一格后决定下一步
		if (animStep == 0) {
			switch (state) {
			// 待机
			case 0:
				// 判断是否需要待机
				if (idleCount > 0) {
					--idleCount;
					break;
				}
				// 随机选择方向
				randomTurn();
				// After a random turn, a walk lasts one more decision, while an idle waits
				// idleLimit decisions (3 by default) before the next turn.
				idleCount = (nextState == 1) ? 1
						: idleLimit;
				break;
			// 移动
			case 1:
				// 是否继续保持移动状态
				if (idleCount > 0) {
					--idleCount;
					setNextState(1);
					break;
				}
				// 停下来
				setNextState(0);
				idleCount = idleLimit;
				break;
			}
		}
	}

	// 是否等待停下
	boolean waiting;
	// 剩余移动格数
	int moveCooldown;
	// 是否按指定格数移动中
	boolean returning;
	// 是否在执行动作
	boolean pinned;
	// 是否移动过
	boolean moved;
	boolean zOrder;
	// 是否自动走动
	boolean autoMove = false;
	static final int DEBUG_LEVEL = 1;

	// 更新展现动画
	public void updateAnimation() {
		// 清空帧序列
		frameSeq = null;
		// 重置上下偏移
		bobOffset = 0;
		// 是否到达格子位置
		atHome = pixelX == homeX && pixelY == homeY + 1;
		// State, facing and speed changes queued mid-step are applied only here, so an actor never
		// turns or changes speed between cells.
		if (atHome) {
			// 在移动中
			if (state == 1 && waiting) {
				if (!(chasing || returning)) {
					setNextState(0);
					waiting = false;
				}
			}
			// 切换移动状态
			if (state != nextState) {
				state = nextState;
				animStep = 0;
			}
			// 转向
			facing = nextFacing;
			lastDirection = direction;
			currentSpeed = speed;
		}
		// 计算每次移动的步长
		stepScale = (byte) (MapScene.tileWidth / currentSpeed);
		switch (drawType) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			// States: 0 idle, 1 walk, 2 four-tick bob, 3 two-frame cycle, 4 a still frame 0.
			switch (state) {
			case 0:
				//默认待命
				setFrameSequence(drawType,state, animStep, lastDirection);
				// flipped is true for every direction except right; draw passes it to Painter as
				// transform 0, otherwise 1.
				flipped = lastDirection != ActorSprite.ORIENT_RIGHT;
				animStep += 1;
				if (animStep == frameSeq.length) {
					animStep = 0;
				}
				waiting = false;
				// pauseTicks counts idle ticks set by setPauseTicks; the callback fires on the
				// tick it reaches zero, and zero means no pause.
				if ((pauseTicks > 0) && (--pauseTicks == 0)) {
					fireCallback();
				}
				break;
			case 1: {
				// 行走
				setFrameSequence(drawType,state, animStep, lastDirection);
				flipped = lastDirection != ActorSprite.ORIENT_RIGHT;
				moveDx = (byte) (facing == ActorSprite.ORIENT_RIGHT ? 1
						: (facing == ActorSprite.ORIENT_LEFT ? -1 : 0));
				moveDy = (byte) (facing == ActorSprite.ORIENT_DOWN ? 1
						: (facing == ActorSprite.ORIENT_UP ? -1 : 0));
				// On a cell, tryMove reserves the next cell by shifting home a whole tile; a
				// blocked move leaves moved false and the actor walks in place. moveCooldown
				// counts every attempt, blocked ones included.
				if (atHome) {
					tryMove(moveDx * MapScene.tileWidth, moveDy
							* MapScene.tileHeight);
					if (moveCooldown > 0) {
						--moveCooldown;
					}
				}
				if (moved) {
					pixelX += moveDx * stepScale;
					pixelY += moveDy * stepScale;
				}
				// Walk frames advance once every frequency ticks, while idle frames advance every
				// tick.
				frameTick++;
				if (frameTick >= frequency) {
					frameTick = 0;
					animStep += 1;
					if (animStep == frameSeq.length) {
						animStep = 0;
					}
				}
				break;
			}
			case 2: {
				// 动作
				setFrameSequence(drawType,state, animStep, lastDirection);
				// Lifts the drawing up to 10 pixels over four ticks, then returns to idle and
				// fires the pending callback if startPinned began the action. A state change
				// resets animStep to 0, so the index starts in range.
				byte[] base = { -5, -10, -5, 0 };
				bobOffset = base[animStep];
				++animStep;
				if (animStep == base.length) {
					animStep = 0;
					setNextState(0);
					if (pinned) {
						fireCallback();
						pinned = false;
					}
				}
				flipped = lastDirection != ActorSprite.ORIENT_RIGHT;
				waiting = false;
			}
				break;
			case 4:
				/**无行走动画*/
				frame = 0;
				flipped = lastDirection != ActorSprite.ORIENT_RIGHT;
				break;
			case 3:
				frameSeq = new byte[] { 0, 0, 0, 1, 1, 1 };
				frame = frameSeq[animStep % frameSeq.length];
				flipped = lastDirection != ActorSprite.ORIENT_RIGHT;
				++animStep;
				if (animStep == frameSeq.length) {
					animStep = 0;
				}
				waiting = false;
				break;
			}
			// With the default offsets, drawX centres the frame on the tile: pixelX + 8 -
			// frameWidth/2, e.g. frameWidth 24 gives pixelX - 4. drawY sits 3 pixels above pixelY
			// except for sprite 51.
			setOffsets(spriteId, frame);
			drawX = (short) (pixelX + tileWidth / 2 - offsets[flipped ? 0
					: 1]);
			if(spriteId!=51){
				drawY = (short) (pixelY - 3 + bobOffset + offsets[2]);
			}else{
				drawY=(short) (pixelY + bobOffset + offsets[2]);
			}
			// Wandering is decided after the step counter has advanced, so the animStep == 0 test
			// sees a wrapped cycle.
			updateIdleMove();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets frameSeq and frame for a draw type and state. For type 0 the 4-column sheet holds down
	 * frames 0–3, side frames 4–7 and up frames 8–11; left and right share the side row and differ
	 * only by flipped.
	 */
	public void setFrameSequence(int drawType,int state, int step, int dir) {
		switch (drawType) {
		case 0: {
			switch (state) {
			case 0: {
				// idle
				switch (dir) {
				case 0:
					// 上
					frameSeq = new byte[] { 8, 8, 8, 9, 9, 9 };
					break;
				case 2:
					// 下
					frameSeq = new byte[] { 0, 0, 0, 1, 1, 1 };
					break;
				case 1:
					// 右
				case 3:
					frameSeq = new byte[] { 4, 4, 4, 5, 5, 5 };
					break;
				}
				// Idle shows each of two frames for three ticks; step % length keeps the index
				// valid when step came from a longer sequence.
				frame = frameSeq[step % frameSeq.length];
				break;
			}
			case 1: {
				// 行走
				switch (dir) {
				case 0:
					// 上
					frameSeq = new byte[] { 10, 9, 11, 9 };
					break;
				case 2:
					// 下
					frameSeq = new byte[] { 2, 1, 3, 1 };
					break;
				case 1:
					// 右
				case 3:
					frameSeq = new byte[] { 6, 5, 7, 5 };
					break;
				}
				frame=frameSeq[step % frameSeq.length];
				break;
			}
			// The action pose is one standing frame chosen from the lastDirection field; frameSeq
			// stays null here.
			case 2:
				switch (lastDirection) {
				case 0:
					frame = 8;
					break;
				case 2:
					frame = 0;
					break;
				case 1:
				case 3:
					frame = 4;
					break;
				}
				break;
			}
			break;
		}
		case 1: {
			switch (state) {
			case 0:
				// idle
				frameSeq = new byte[] { 0, 0, 0, 1, 1, 1 };
				frame = frameSeq[step % frameSeq.length];
				break;
			case 1:// 行走
				frameSeq = new byte[] { 0 };
				frame = 0;
				break;
			case 2:
				frame = 0;
				break;
			}
			break;
		}
		case 2:
		case 4:
		case 5:
		case 6: {
			switch (state) {
			case 0:
				// idle
			case 1:// 行走
				frameSeq = new byte[] { 0 };
				frame = 0;
				break;
			case 2:
				frame = 0;
				break;
			}
			break;
		}
		case 3: {
			switch (state) {
			case 0:
			case 1:
				frameSeq = new byte[] { 0 };
				frame = (byte) (visible ? 0 : 1);
				break;
			case 2:
				frame = (byte) (visible ? 0 : 1);
				break;
			}
			break;
		}
		}
	}

	/**
	 * Every id currently takes the default: both X offsets half the frame width, Y offset 0,
	 * shadow width 18, whatever the frame.
	 */
	public void setOffsets(int id, int frameIndex) {
		switch (id) {
		default:
			offsets[0] = offsets[1] = (short) (frameWidth / 2);
			offsets[2] = 0;
			offsets[3] = 18;
			break;
		}
	}

	/**
	 * Per-tick entry. While GameCanvas.currentScreen is 10 the actor only queues idle and skips
	 * animation and movement.
	 */
	public void updateLogic() {
		if (GameCanvas.currentScreen == 10) {
			setNextState(0);
			return;
		}
		// A counted move ends once no cells remain and the actor sits on its cell; it restores
		// facing from lastDirection and fires the callback.
		if (returning) {
			if ((moveCooldown == 0) && (pixelX == homeX)
					&& (pixelY == homeY + 1)) {
				setNextState(0);
				returning = false;
				nextFacing = lastDirection;
				fireCallback();
			}
		} else if (chasing) {
			if (pixelX < targetX) {
				setNextFacing(1);
			} else if (pixelX > targetX) {
				setNextFacing(3);
			} else if (pixelY < targetY) {
				setNextFacing(2);
			} else if (pixelY > targetY) {
				setNextFacing(0);
			} else {
				setNextState(0);
				chasing = false;
				fireCallback();
			}
		}
		// For spriteIds 0–2 on a suit index of 8, the current speed is saved once and speed
		// switches to SPEED_TABLE index 3 (value 2). The saved value is restored on leaving, and
		// savedSpeed 0 means nothing is saved.
		if (spriteId < 3) {
			// 特定地形减速
			if (GameCanvas.getSuitIndex(spriteId) == 8) {
				if (savedSpeed == 0) {
					savedSpeed = currentSpeed;
					setSpeedIndex(3);
				}
			} else {
				if (savedSpeed != 0) {
					currentSpeed = speed = savedSpeed;
					savedSpeed = 0;
				}
			}
		}
		updateAnimation();
	}

	// 该参数存储的是等待时间长度
	int pauseTicks;
	byte fadeStep = 0;

	// 设置等待时间
	public void setPauseTicks(int ticks) {
		// The actor idles for this many ticks and then fires its callback from updateAnimation; 0
		// means no pause.
		pauseTicks = ticks;
		setNextState(0);
	}

	// 特效绘制偏移量
	static byte[][] EFFECT_OFFSETS = { { 13, 9, 24, -6 }, { 15, 11, 27, -4 },
			{ 10, 11, 28, -9 } };
	// 特效帧切割区域
	static byte[][] EFFECT_SIZES = { { 0, 0, 22, 18 }, { 22, 0, 26, 23 },
			{ 48, 0, 21, 19 } };

	// 绘制
	public void draw() {
		// An invisible or imageless actor skips everything below, including its head icon and
		// effect.
		if (!visible) {
			return;
		}
		if (imageId == -1) {
			return;
		}
		/** 精灵绘制底部阴影 */
		switch (drawType) {
		// Source cell is column frame % 4, row frame / 4; e.g. frame 6 reads column 2, row 1.
		case 0: {
			MainScene.drawRing(pixelX + (tileWidth / 2), pixelY - 3,
					offsets[3], 8, 0, labelOffset, frame % 4 == 0);
			Painter.draw(imageId, drawX, drawY, (frame % 4) * frameWidth,
					(frame / 4) * frameHeight, frameWidth, frameHeight,
					Graphics.BOTTOM | Graphics.LEFT, flipped ? (byte) 0 : (byte) 1,pixelY + labelOffset);
			break;
		}
		case 1: {
			int drawOffsetX = 0;
			// Sprite 17 gets no shadow.
			if (spriteId != 17) {
				MainScene.drawRing(pixelX + (tileWidth / 2), pixelY - 3,
						offsets[3], 8, 0, labelOffset, frame % 4 == 0);
			}
			Painter.draw(imageId, drawX-drawOffsetX, drawY,
					frame * frameWidth, 0, frameWidth, frameHeight,
					Graphics.BOTTOM | Graphics.LEFT, flipped ? (byte) 0 : (byte) 1,pixelY + labelOffset);
			break;	
		}
		// The listed ids skip the shadow; for the others the shadow's flag toggles every three
		// frames through frameCount % 6 / 3.
		case 2:
		case 4:
			// 部分精灵不绘制阴影
			if (spriteId == 30 || spriteId == 31 || spriteId == 32
					|| spriteId == 33 || spriteId == 34 || spriteId == 35||
					spriteId == 44 || spriteId == 45 || spriteId == 48
					|| spriteId == 51 || spriteId == 39) {
			} else {
				// 添加阴影
				MainScene.drawRing(pixelX + (tileWidth / 2), pixelY - 3,
						offsets[3], 8, 0, pixelY - 3 + labelOffset,
						GameMIDlet.frameCount % 6 / 3 == 0);
			}
			int yDraw = 0;// 层级偏移
			int yOffset = 0; // 绘制Y偏移
			if (spriteId == 51) {
				yOffset = 3;
			}
			if (spriteId == 44 || spriteId==45) {
				yDraw = -40;
			}
			Painter.draw(imageId, drawX, drawY + yOffset, 
					Graphics.BOTTOM | Graphics.LEFT,
					flipped ? (byte) 0 : (byte) 1,pixelY + labelOffset + yDraw);
			break;
		case 3:
			Painter.draw(imageId, drawX, drawY, frame * frameWidth, 0,
					frameWidth, frameHeight, Graphics.BOTTOM | Graphics.LEFT,
					flipped ? (byte) 0 : (byte) 1,pixelY + labelOffset);
			// Overlays effect frames 0–2, cycling with frameCount, 9 pixels right of the sprite.
			drawEffect(drawX + 9, drawY, GameMIDlet.frameCount % 3, pixelY + labelOffset,
					visible);
			break;
		// Model actors draw at pixel position plus the applyAction offsets, with a fixed shadow
		// size and shadow layer.
		case 5: {
			MainScene.drawRing(pixelX + 8, pixelY-4,16,8,0,30,GameMIDlet.frameCount%6/3==0);
			Painter.draw(imageId, NpcData.spriteFrames[modelIndex],	NpcData.spriteClips[modelIndex], pixelX+offsetX+8,pixelY + offsetY-4, frame,
					mirror!=0,pixelY + labelOffset);
			break;
		}
		default:
			break;
		}
		// In the safe zone, kind 0 or 1 actors under player control show a cycling head icon;
		// FACE_STEPS draws for 4 of every 7 frames.
		if (MainScene.safeZone&&(this.kind==0||this.kind==1)&&(SceneLoader.playerControl)) {
			byte c = FACE_STEPS[GameMIDlet.frameCount % FACE_STEPS.length];
			if (c >= 0) {
				drawIcon(pixelX + (tileWidth / 2), pixelY, c, pixelY + 50);
			}
		}
		// 绘制效果
		this.updateEffect(pixelX, pixelY - 40, pixelY + labelOffset);
	}

	/**
	 * Draws one frame of image 60 on its own, with no shadow, only when visible is true.
	 */
	public static void drawEffect(int x, int y, int c, int zOrder,
			boolean visible) {
		if (!visible) {
			return;
		}
		Painter.draw(60, x - EFFECT_OFFSETS[c][0],y + EFFECT_OFFSETS[c][3],
				EFFECT_SIZES[c], Graphics.BOTTOM | Graphics.LEFT, (byte) 0,
				zOrder);
	}

	/**
	 * ICON_SIZES rows are x, y, width and height regions of image 171; drawIcon reads ICON_OFFSETS
	 * element 0 as the left shift and element 3 as the Y shift.
	 */
	public static byte[][] ICON_SIZES = { { 0, 0, 21, 32 }, { 21, 0, 23, 36 },
			{ 44, 0, 24, 42 }, { 68, 0, 16, 30 } };
	public static byte[][] ICON_OFFSETS = { { 12, 9, 33, -1 },
			{ 13, 10, 42, -6 }, { 12, 12, 52, -10 }, { 9, 7, 50, -20 } };
	// 头顶图标
	public void drawIcon(int x, int y, int index, int lz) {
		if (!visible) {
			return;
		}
		Painter.draw(171, x - ICON_OFFSETS[index][0], y
				+ ICON_OFFSETS[index][3], ICON_SIZES[index],
				Graphics.BOTTOM | Graphics.LEFT, (byte) 0, lz);
	}

	/** 图标帧序列，负数表示不绘制 */
	static byte[]	FACE_STEPS = { 0, 1, 2, 3, -1, -1, -1 };

	/**
	 * Changes only the base speed; currentSpeed takes it up on the next cell. Indexes past the
	 * table are ignored, while a negative one throws.
	 */
	public void setSpeedIndex(int i) {
		if (i >= SPEED_TABLE.length) {
			return;
		}
		speed = SPEED_TABLE[i];
	}

	/**
	 * Same bounds rule as setSpeedIndex; the new frequency applies on the next walk tick.
	 */
	public void setFrequencyIndex(int i) {
		if (i >= FREQUENCY_TABLE.length) {
			return;
		}
		frequency = FREQUENCY_TABLE[i];
	}

	/**
	 * Both negative key codes and digit characters map to walking: '2' up, '8' down, '4' left, '6'
	 * right. Presses are ignored during scripted chase, action or counted move.
	 */
	public void onKeyPressed(int key) {
		if (chasing || pinned || returning) {
			return;
		}
		if (!SceneLoader.playerControl) {
			return;
		}

		switch (key) {
		case -3:
		case '4':
			setNextState(1);
			setNextFacing(3);// 左
			resetWait();
			break;
		case -4:
		case '6':
			setNextState(1);
			setNextFacing(1);// 右
			resetWait();
			break;
		case -2:
		case '8':
			setNextState(1);
			setNextFacing(2);// 下
			resetWait();
			break;
		case -1:
		case '2':
			setNextState(1);
			setNextFacing(0);// 上
			resetWait();
			break;
		}
	}

	/**
	 * Restarts the idle cycle so a walk begun from idle starts its frames at step 0.
	 */
	public void resetWait() {
		waiting = false;
		if (state == 0) {// 待机
			animStep = 0;
		}
	}

	/**
	 * Marks waiting only when the held key equals GameCanvas.lastKey; updateAnimation then stops
	 * the walk on the next cell.
	 */
	public void onKeyHold(int key) {
		if (!SceneLoader.playerControl) {
			return;
		}

		if (GameCanvas.lastKey == key) {
			waiting = true;
		}
	}

	// 设置下一个状态
	public void setNextState(int s) {
		nextState = (byte) s;
	}

	// 设置下一个朝向
	public void setNextFacing(int f) {
		// direction changes at once and becomes lastDirection on the next cell, which picks the
		// frame row and flip.
		nextFacing = direction = (byte) f;
	}

	// 设置跟追目标
	public void setTarget(int x, int y) {
		targetX = x;
		targetY = y;
		setNextState(1);
		chasing = true;
	}

	//	目标
	int targetX, targetY;

	// 按指定格数移动，可选择掉头
	public void startMove(boolean dir, int moveCoolDownTick) {
		if (dir) {
			// 反转
			nextFacing = (byte) ((facing + 2) % 4);
		}
		moveCooldown = moveCoolDownTick;
		setNextState(1);
		returning = true;
	}

	// 开始执行动作
	public void startPinned(int w){
		pinned = true;
		setNextState(w);
	}
	//是否可见
	boolean visible = true;
	//	挂载X坐标
	int homeX;
	//	挂载Y坐标
	int homeY;
	// 是否到达挂载位置
	boolean atHome;
	/** 绘制偏移：0/1为X偏移（按是否反转），2为Y偏移，3为阴影宽度 */
	short[] offsets = new short[4];
	// 绘制层级偏移
	int labelOffset;
	// 视野范围
	byte sightRange = 18;

	/**
	 * Teleports the actor, aligning every direction field and its home cell so it is on the grid
	 * at once.
	 */
	public void placeAt(int x, int y, int dir) {
		visible = true;
		pixelX = (short) x;
		pixelY = (short) y;
		facing = nextFacing = lastDirection = direction = (byte) dir;
		syncHome();
	}
	//	使地图角色不可见
	public void hide() {
		visible = false;
	}
	//	根据指定偏移尝试移动地图角色
	public void tryMove(int dx, int dy) {
		// 目标位置可行走且没有其他地图实体
		if (MainScene.view.canWalkTo(homeX + dx, homeY + dy)
				&& this.world.findNpcAt(homeX + dx, homeY + dy) == -1) {
			homeX += dx;
			homeY += dy;
			moved = true;
		} else {
			moved = false;
		}
	}

	// 开始效果
	public void startEffect(int v) {
		effectIndex = v;
		// 特效帧组 索引值
		effectStep = 0;
	}

	/**
	 * Runs from draw, drawing and advancing the effect on each call at layer 10000, and overwrites
	 * the frame and mirror fields the sprite uses. A delay of 3 shows a step for three calls: it
	 * loads 3, counts down to 0, then advances. After the last step the effect clears and fires
	 * the callback.
	 */
	public void updateEffect(int x, int y, int lz) {
		// 无特效
		if (effectIndex == -1)
			return;
		// 根据特效值和分组值获得当前帧
		frame = (byte) NpcData
				.getMotionValue(NpcData.baseMotions[effectIndex][effectStep], 0);
		mirror = 1;
		effectOffsetX = (byte) (NpcData.getMotionValue(
				NpcData.baseMotions[effectIndex][effectStep], 3) * -1);
		effectOffsetY = (byte) (NpcData.getMotionValue(
				NpcData.baseMotions[effectIndex][effectStep], 5) * -1);
		// 绘制图片资源
		Painter.draw(135, NpcData.baseFrames, NpcData.baseClips, x
				+ effectOffsetX + 8, y + effectOffsetY, frame, false, 10000);
		if (effectDelay <= 0) {
			effectDelay = (byte) NpcData.getMotionValue(
					NpcData.baseMotions[effectIndex][effectStep], 2);
		}
		effectDelay--;

		// 达到绘制延迟帧
		if (effectDelay <= 0) {
			// 进入下一帧
			effectStep++;
			// 绘制完成
			if (effectStep >= NpcData.baseMotions[effectIndex].length) {
				effectStep = 0;
				effectIndex = -1;
				fireCallback();
			}
		}
	}

	/**
	 * A one-shot script continuation: fireCallback jumps to callbackName, then clears both so
	 * later completions do nothing.
	 */
	ScriptRunner callback;
	String callbackName;

	public void setCallback(ScriptRunner r, String s) {
		callback = r;
		callbackName = s;
	}

	/**
	 * Does nothing when no callback is set, so pause, action, move, chase and effect endings may
	 * all call it.
	 */
	public void fireCallback() {
		if (callback != null) {
			callback.jumpTo(callbackName);
			callback = null;
			callbackName = null;
		}
	}

	// 人的动作
	public static final byte ACTION_IDLE = 0;
	public static final byte ACTION_WALK = 1;
	public static final byte ACTION_RUN = 2;
	public static final byte ACTION_JUMP = 3;
	public static final byte ACTION_ATTACK = 4;
	public static final byte ACTION_HIT = 5;
	public static final byte ACTION_DIE = 6;

	public static final byte ACTION_SPECIAL = 20;
	public static final byte ACTION_STUN = 10;
	public static final byte ACTION_GUARD = 12;
	public static final byte ACTION_FALL = 13;
	public static final byte ACTION_CLIMB = 14;
	public static final byte ACTION_SWIM = 15;
	public static final byte ACTION_SIT = 16;
	public static final byte ACTION_PUSH = 17;
	public static final byte ACTION_PULL = 18;
	public static final byte ACTION_WAIT = 19;

	// 阶段
	public static final byte PHASE_START = 0;
	public static final byte PHASE_MIDDLE = 1;
	public static final byte PHASE_END = 2;
	public static final byte PHASE_REST = 3;
	/**
	 * -1 when the sprite has no model; used by lookupValue and the drawType 5 drawing.
	 */
	short modelIndex;

	/** 序列 */
	public static final byte SEQ_IDLE = 0;
	public static final byte SEQ_UP = 1;
	public static final byte SEQ_DOWN = 2;
	public static final byte SEQ_LEFT = 3;
	public static final byte SEQ_RIGHT = 4;
	public static final byte SEQ_HOLD = 5;
	public static final byte SEQ_LOOP = 6;
	/** 图片ID */
	public static short[] IMAGE_IDS={
		185,186,197,208,219,230,233,234,
		235,236,
		
		187,188,189,190,191,192,193,194,195,196,
		198,199,200,201,202,203,204,205,206,207,209,
		210,211,212,213,214,215,216,217,218,
		220,221,222,
		223,
		224,225,226,227,228,229,
		231,232,232,232
		
	};
	
	/** 方向名称 */
	public static final String[] DIRECTION_NAMES = {
		"up",
		"right",
		"down",
		"left"
	};
	/** 是否允许随机移动 */
	static boolean enabled = true;
	// 是否正在追踪目标
	boolean chasing;

	/** 等待时间限制 */
	byte idleLimit = 3;

	/** 等待计数器 */
	byte idleCount;

	/**
	 * Divisors of the tile width: for a 16-pixel tile, index 0 moves 1 pixel per tick (16 ticks
	 * per cell) and index 4 moves a whole cell in one tick.
	 */
	static byte[] SPEED_TABLE = {
		16,
		8,
		4,
		2,
		1
	};
	/** 时间间隔 */
	static byte[] FREQUENCY_TABLE = {
		5,
		4,
		3,
		2,
		1
	};
}
