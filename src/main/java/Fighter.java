/**
 * Models one battle combatant: the constructor loads its base stats, skills and sprite data from
 * the `data` tables by id, and the remaining methods run its turn-by-turn animation, take damage
 * and healing, and compute its effective stats. Each tick, `run` copies the status requested by
 * `setStatus` into `curStatus`, then drives `moveHero` (roleMode below 3) or `moveEmy`; these
 * advance `index` and `frameTimes` and fill `curIndex`, `trans`, `adjustX/Y` and `ex` for `paint`
 * to draw. `setPosition` must run before painting because it sets `x`, `y` and the mirror flag.
 * The stat getters combine the base fields with equipment, equipment skills, suit index, buffs,
 * states and skills, so damage and healing clamp against those getters rather than the raw fields.
 */
public class Fighter {

	/******************************************/
	public static final byte R_桌一航 = 0;
	public static final byte R_练霓裳 = 1;
	public static final byte R_何萼华 = 2;

	/**
	 * Status codes are used both as `curStatus`/`nextStatus` values and as the second index into
	 * `data.fighterMotionData[modle]`; no constant has the value 1.
	 */
	public static final byte STATUS_STOP = 0;
	public static final byte STATUS_DEAD = 2;
	public static final byte STATUS_ATTACK = 3;
	public static final byte STATUS_DEFEND = 4;
	public static final byte STATUS_INJURE1 = 5;
	public static final byte STATUS_INJURE2 = 6;
	public static final byte STATUS_MISS = 7;
	public static final byte STATUS_ESCAPE = 8;
	public static final byte STATUS_SKILL = 9;
	public static final byte STATUS_SKILL2 = 10;
	public static final byte STATUS_SKILL3 = 11;
	public static final byte STATUS_SKILL4 = 12;
	public static final byte STATUS_STEP = 13;

	/**
	 * `setStatus` writes only `nextStatus`; `run` copies it into `curStatus` at the start of the
	 * next tick and resets `index` when the two differ.
	 */
	public byte curStatus, nextStatus;

	/**
	 * Slot position taken from `Battle.battleLoc` in `setPosition`; per-tick offsets in `ex`/`ey`
	 * are added only at paint time, so this base point never drifts.
	 */
	public int x, y;
	public int sx, sy;

	/**
	 * Frame number handed to `Tools.drawFrame`; a negative value makes `paint` return before
	 * drawing anything, which is how a dead enemy disappears.
	 */
	public int curIndex;
	/**
	 * Step within the current motion row, or position in a hard-coded offset table for the
	 * scripted states; reset to 0 whenever the status changes.
	 */
	public int index;
	public byte[] motion;
	/**
	 * True for team 0. Hero motions read with this flag as is, while enemy motions read with its
	 * negation.
	 */
	boolean isMirror;

	boolean canAtt = true;// 是否能普通攻击
	boolean canSkill = true;// 是否能使用技能
	boolean canAct = true;// 是否能行动
	int dot; // 当前DOT
	boolean isDef;// 当前是否防御中
	boolean isShow = true;

	// 当前动作
	short modle; // 模型
	/**
	 * Column offsets within one motion entry `data.fighterMotionData[modle][status][index]`, read
	 * through `getMotinVaule`.
	 */
	public final static byte M_CURINDEX = 0;
	public final static byte M_TRANS = 1;
	public final static byte M_FRAMETIMES = 2;// 一帧持续时间
	public final static byte M_ADJUSTX = 3;// 左右调整
	public final static byte M_ADJUSTXDGX = 4;// 左右调整 倒过来
	public final static byte M_ADJUSTY = 5;// 上下调整

	public final static byte M_ADJUSTYDGX = 6;// 上下调整
	/**
	 * Negated motion adjustments added to the draw position in `paint`.
	 */
	byte adjustX, adjustY;
	/**
	 * Ticks left on the current frame. It is reloaded from `M_FRAMETIMES` only once it has reached
	 * 0 or below, and `index` advances on the tick it runs out.
	 */
	byte frameTimes = 0;
	byte frameNo;
	/**
	 * Sprite tables for this model, set only when roleMode is below 40. Otherwise they stay null
	 * and `paint` draws no body frame outside the 木化 overlay path.
	 */
	byte[][] clipDat;
	byte[][] frameDat;
	byte[][] adjust;

	// 妖怪属性

	int getExp;
	int getMoney;
	/**
	 * Loaded once in the constructor from `data.props`; `drobequip` is narrowed to a byte.
	 */
	int drobRate;
	int drobItem;
	byte drobequip;

	// 基础属性
	int exp, exp_max;

	int type;// 0~2 主角 3~127 妖怪
	String name;
	short img;
	int attMode; // 攻击方式
	int shadowWidth = 20; // 影子大小
	int level;
	/**
	 * Base maxima. The effective maxima come from `getHP_MAX`/`getMP_MAX`, which add equipment
	 * effects, and hp/mp are clamped against those.
	 */
	int hp, hp_max;
	int mp, mp_max;
	int att;
	int def;
	int speed;
	int miss;
	int flash;
	int heal;
	/**
	 * Raised by `injure` only while below 12, with a second step when the suit index is 4, so it
	 * tops out at 12 or 13. `getAttack` adds 10% once it exceeds 11.
	 */
	int power = 0; // 气势
	int roleMode;// 角色模型 0,1,2

	/**
	 * Skill ids; null means none. `addSkill` and `reduceSkill` replace the whole array rather than
	 * resizing it.
	 */
	byte[] skills;

	/**
	 * Column 0 of each slot holds an equipment id into `GameEngine.equips`, or -1 when empty.
	 * Columns 1 to 3 hold equipment-skill codes counted by `getEquipSkill`.
	 */
	byte[][] equips = new byte[4][4];

	public final static byte EQ_武器 = 0;
	public final static byte EQ_防具 = 1;
	public final static byte EQ_饰品1 = 2;
	public final static byte EQ_饰品2 = 3;

	/**
	 * Rows are indexed by the BUFF_ constants; column 1 is the percentage applied by the matching
	 * stat getter.
	 */
	byte[][] buff = new byte[4][2]; // 0有无 1效果

	public final static byte BUFF_ATT = 0;
	public final static byte BUFF_DEF = 1;
	public final static byte BUFF_SPEED = 2;
	public final static byte BUFF_MISS = 3;

	/**
	 * Rows are indexed by the ST_ constants, which start at 1, so no named constant addresses row
	 * 0. `checkState` reads column 1 of the 毒 row as the damage per tick.
	 */
	short[][] states = new short[15][2]; // {0:有无 1:回合数},{...}

	/**
	 * `checkStateRes` never resists ids above 0x08, so 降防 and the states after it cannot be
	 * blocked.
	 */
	public final static byte ST_战斗不能 = 0x01;
	public final static byte ST_毒 = 0x02;
	public final static byte ST_眩晕 = 0x03;
	public final static byte ST_衰弱 = 0x04;
	public final static byte ST_睡眠 = 0x05;
	public final static byte ST_木化 = 0x06;

	public final static byte ST_降防 = 0x07;
	public final static byte ST_加速 = 0x08;
	public final static byte ST_加攻 = 0x09;
	public final static byte ST_加防 = 0x0a;

	public final static byte ST_无敌 = 0x0b;

	public final static byte ST_超吸血 = 0x0c;
	public final static byte ST_破甲 = 0x0d;

	public final static byte ST_所有 = 0x0e;

	/******************************************/
	public int team;
	public int pos;
	/**
	 * Cleared by `setPosition`.
	 */
	public boolean isActed;

	/**
	 * Every base stat is read from `data` tables indexed by `id`, and `id` is also stored as
	 * `type`, which the getStandard* methods switch on.
	 */
	public Fighter(int id) {
		// 基础属性
		type = id;
		name = data.fighterName[id];
		level = data.props[id][data.PROP_等级];
		hp_max = data.hpMps[id][data.HPMP_生命];
		mp_max = data.hpMps[id][data.HPMP_魔法];

		// 额外属性
		att = data.props[id][data.PROP_攻击];
		def = data.props[id][data.PROP_防御];
		speed = data.props[id][data.PROP_速度];
		miss = data.props[id][data.PROP_闪避];
		flash = data.props[id][data.PROP_暴击];
		getExp = data.props[id][data.PROP_经验];
		getMoney = data.props[id][data.PROP_金钱];
		attMode = data.props[id][data.PROP_攻击方式];
		roleMode = data.props[id][data.PROP_造型];
		drobRate = data.props[id][data.PROP_掉落物品几率];
		drobItem = data.props[id][data.PROP_掉落物品id];
		drobequip = (byte) data.props[id][data.PROP_掉落装备id];

		// The skill list is copied, so `addSkill`/`reduceSkill` on this fighter leave the shared
		// table row untouched.
		if (data.skills[id] == null) { // 技能
			skills = null;
		} else {
			skills = new byte[data.skills[id].length];
			System.arraycopy(data.skills[id], 0, skills, 0, data.skills[id].length);
		}
		// `roleMode` selects the image, and for values below 40 the clip and frame data and
		// `modle`; otherwise `modle` keeps its default 0.
		img = data.fighterImg[roleMode];
		shadowWidth = 30;
		if (roleMode < 40) {
			clipDat = data.fighterClipData[roleMode];
			frameDat = data.fighterFrameData[roleMode];
			modle = (short) roleMode;
		}

		// 如果是角色
		if (roleMode < 3) { // 玩家
			// For a player model exp starts at 0 and `getStandardExpMax(0, 0)` gives (1*40 + 0)*2
			// = 80.
			exp = 0;
			exp_max = getStandardExpMax(0, 0);
		}

		// Slots must be emptied before hp/mp are filled: with every id at -1 the getters add no
		// equipment, so hp starts at hp_max and mp at mp_max.
		for (int i = 0; i < equips.length; i++) { // 装备初始化
			equips[i][0] = -1;
		}

		hp = getHP_MAX();
		mp = getMP_MAX();
	}

	/**
	 * Clears only the presence flags of all states and buffs plus `dot`; turn counts and effect
	 * values stay in the arrays. With `resetState`, the animation also returns to STOP at frame 0.
	 */
	public void initState(boolean resetState) {

		for (int i = 0; i < states.length; i++) {
			states[i][0] = 0;
		}
		for (int i = 0; i < buff.length; i++) {
			buff[i][0] = 0;
		}
		dot = 0;

		// ---------------------------------------------
		if (resetState) {
			index = 0;
			curStatus = Fighter.STATUS_STOP;
			nextStatus = Fighter.STATUS_STOP;
		}
	}

	/**
	 * Resetting `index` and `frameTimes` makes the new motion start at its first frame and reload
	 * that frame's duration. Entering DEAD drops every state and buff through `initState(false)`.
	 */
	public void setStatus(byte state) {
		index = 0;
		frameTimes = 0;
		nextStatus = state;

		if (state == STATUS_DEAD) { // 死亡消除所有BUFF
			this.initState(false);
		}
	}

	/**
	 * `isMirror` is true only for team 0, and the position comes from the shared slot table
	 * `Battle.battleLoc[pos]`.
	 */
	public void setPosition(int team, int pos) {
		this.team = team;
		this.pos = pos;

		isMirror = team == 0;

		x = Battle.battleLoc[pos][0];
		y = Battle.battleLoc[pos][1];
		isActed = false;
	}

	/**
	 * Flags are recomputed from scratch on each call. 睡眠 and 眩晕 block acting, 木化 blocks both
	 * attack and skill, and 毒 loads `dot` from column 1 of its row. The other listed states leave
	 * the flags as they are, so `dot` must be refreshed here before `dot()` is called.
	 */
	public void checkState() {
		canAtt = true;
		canSkill = true;
		canAct = true;
		dot = 0;

		for (int i = 0; i < states.length; i++) {
			if (states[i][0] > 0) {
				switch (i) {
				case ST_战斗不能:
					break;
				case ST_睡眠:
					canAct = false;
					break;
				case ST_衰弱:
					break;
				case ST_毒:
					dot = states[i][1];
					break;
				case ST_木化:
					canSkill = canAtt = false;
					break;
				case ST_无敌:
					break;
				case ST_破甲:
					break;
				case ST_加速:
					break;
				case ST_眩晕:
					canAct = false;
					break;
				}
			}
		}
	}

	/**
	 * `ex`/`ey` are zeroed on every tick so scripted offsets never accumulate. A pending status
	 * replaces the current one with `index` back at 0 before the move code runs.
	 */
	public void run() {
		ex = 0;
		ey = 0;
		if (curStatus != nextStatus) {
			curStatus = nextStatus;
			index = 0;
		}

		if (roleMode < 3) {
			moveHero();
		} else
			moveEmy();
	}

	/**
	 * Always reads frame 0 of the given status, with no null checks, so the enemy recoil states
	 * show a fixed pose.
	 */
	public byte getMotinVaule1(byte status, byte field) {
		return data.fighterMotionData[modle][status][0][field];
	}

	/**
	 * A null motion table for the model gives 0. A null row for the status falls back to frame 0
	 * of status 0. Otherwise the current `index` is used, so callers wrap `index` at the row
	 * length before calling.
	 */
	public byte getMotinVaule(byte status, byte field) {
		if (modle == -1) {
			System.out.println("有问题！");
			return 0;
		}
		if (data.fighterMotionData[modle] == null) {
			return 0;
		} else if (data.fighterMotionData[modle][status] == null) {
			return data.fighterMotionData[modle][0][0][field];
		} else
			return data.fighterMotionData[modle][status][index][field];

	}

	/**
	 * Mirroring flips the low bit of the transform with XOR 1 and takes the reversed X adjustment.
	 * Example: with M_FRAMETIMES 3, the frame loads 3 and drops to 2, 1, then 0 on the third tick,
	 * where `index` advances.
	 */
	public void setMotionVaules(byte status, boolean mirror) {
		curIndex = getMotinVaule(status, M_CURINDEX);
		trans = (byte) (mirror ? getMotinVaule(status, M_TRANS) ^ 1 : getMotinVaule(status, M_TRANS));
		adjustX = (byte) ((mirror ? getMotinVaule(status, M_ADJUSTXDGX) : getMotinVaule(status, M_ADJUSTX)) * -1);
		adjustY = (byte) (getMotinVaule(status, M_ADJUSTY) * -1);

		if (frameTimes <= 0)
			frameTimes = getMotinVaule(status, M_FRAMETIMES);
	}

	/**
	 * Each animated case first checks whether `index` has reached the motion row length (0 when
	 * the model has no data) to wrap or change status, then loads the frame values and counts down
	 * the frame time.
	 */
	public void moveHero() {
		switch (curStatus) {
		case Fighter.STATUS_STOP:
			if (index == (data.fighterMotionData[roleMode] == null ? 0
					: data.fighterMotionData[roleMode][Fighter.STATUS_STOP].length)) {
				index = 0;
				frameTimes = 0;
			}
			setMotionVaules(STATUS_STOP, isMirror);
			frameTimes--;
			if (frameTimes <= 0) {
				index++;
			}
			break;

		case Fighter.STATUS_DEAD:
			if (index == (data.fighterMotionData[roleMode] == null ? 0
					: data.fighterMotionData[roleMode][Fighter.STATUS_DEAD].length)) {
				index = 0;
				frameTimes = 0;
			}
			setMotionVaules(STATUS_DEAD, isMirror);
			frameTimes--;
			if (frameTimes <= 0) {
				index++;
			}
			break;

		// `setStatus(STOP)` only sets `nextStatus`, so this tick still draws attack frame 0, and
		// the next `run` switches to STOP.
		case Fighter.STATUS_ATTACK:

			if (index == (data.fighterMotionData[roleMode] == null ? 0
					: data.fighterMotionData[roleMode][Fighter.STATUS_ATTACK].length)) {
				index = 0;
				frameTimes = 0;
				setStatus(STATUS_STOP);
			}
			setMotionVaules(STATUS_ATTACK, isMirror);
			frameTimes--;
			if (frameTimes <= 0) {
				index++;
			}
			break;

		// Plays the STOP motion once, then goes to DEAD if hp has run out and otherwise back to
		// STOP.
		case Fighter.STATUS_DEFEND:

			if (index == (data.fighterMotionData[roleMode] == null ? 0
					: data.fighterMotionData[roleMode][Fighter.STATUS_STOP].length)) {
				index = 0;
				frameTimes = 0;
				if (hp <= 0) {
					setStatus(STATUS_DEAD);
				} else {
					setStatus(STATUS_STOP);
				}
			}
			setMotionVaules(STATUS_STOP, isMirror);
			frameTimes--;
			if (frameTimes <= 0) {
				index++;
			}
			break;
		case Fighter.STATUS_INJURE1:
			if (index == (data.fighterMotionData[roleMode] == null ? 0
					: data.fighterMotionData[roleMode][Fighter.STATUS_INJURE1].length)) {
				index = 0;
				frameTimes = 0;
				if (hp <= 0) {
					setStatus(STATUS_DEAD);
				} else {
					setStatus(STATUS_STOP);
				}
			}
			setMotionVaules(STATUS_INJURE1, isMirror);
			frameTimes--;
			if (frameTimes <= 0) {
				index++;
			}
			break;
		// Reuses the INJURE1 motion and its row length.
		case Fighter.STATUS_INJURE2:

			if (index == (data.fighterMotionData[roleMode] == null ? 0
					: data.fighterMotionData[roleMode][Fighter.STATUS_INJURE1].length)) {
				index = 0;
				frameTimes = 0;
				if (hp <= 0) {
					setStatus(STATUS_DEAD);
				} else {
					setStatus(STATUS_STOP);
				}
			}
			setMotionVaules(STATUS_INJURE1, isMirror);
			frameTimes--;
			if (frameTimes <= 0) {
				index++;
			}
			break;
		// Plays the STOP motion while shifting the body by the table entry at the current `index`;
		// mirroring negates the shift.
		case Fighter.STATUS_MISS:

			if (index == (data.fighterMotionData[roleMode] == null ? 0
					: data.fighterMotionData[roleMode][Fighter.STATUS_STOP].length)) {
				index = 0;
				frameTimes = 0;
				setStatus(STATUS_STOP);
			}
			setMotionVaules(STATUS_STOP, isMirror);
			frameTimes--;
			if (frameTimes <= 0) {
				index++;
			}
			byte[] offXMove = { 7, 14, 0, 21, 14, 7, 0, 0 };
			ex = isMirror ? -offXMove[index] : offXMove[index];
			break;
		// A fixed frame slides out over three ticks (7, 14, 21). After the third tick, the battle
		// result is set to 1 and the canvas state switches to ST_结束战斗.
		case Fighter.STATUS_ESCAPE:
			curIndex = 0;
			byte[] offX = { 7, 14, 21 };
			ex = (isMirror ? -offX[index] : offX[index]);
			if (++index >= offX.length) {
				Battle.battleResult = 1;
				MyGameCanvas.setST(MyGameCanvas.ST_结束战斗);
			}
			break;
		// Unlike the other cases, the counter advances before the length check. At the end,
		// `curStatus` is set directly, so SKILL2 starts on the very next tick without the one-tick
		// delay of `setStatus`.
		case Fighter.STATUS_SKILL:
			setMotionVaules(STATUS_SKILL, isMirror);
			frameTimes--;
			if (frameTimes <= 0) {
				index++;
			}
			if (index == (data.fighterMotionData[roleMode] == null ? 0
					: data.fighterMotionData[roleMode][Fighter.STATUS_SKILL].length)) {

				nextStatus = STATUS_SKILL2;
				curStatus = STATUS_SKILL2;
				index = 0;
				frameTimes = 0;

			}

			break;

		// Loops its motion; nothing in `moveHero` leaves SKILL2, so another status must be set
		// from outside.
		case Fighter.STATUS_SKILL2:

			if (index == (data.fighterMotionData[roleMode] == null ? 0
					: data.fighterMotionData[roleMode][Fighter.STATUS_SKILL2].length)) {
				index = 0;
				frameTimes = 0;
			}
			setMotionVaules(STATUS_SKILL2, isMirror);
			frameTimes--;
			if (frameTimes <= 0) {
				index++;
			}
			break;
		// SKILL3 and SKILL4 play once and jump straight to STOP by setting both status fields.
		case Fighter.STATUS_SKILL3:
			setMotionVaules(STATUS_SKILL3, isMirror);
			frameTimes--;
			if (frameTimes <= 0) {
				index++;
			}
			if (index == (data.fighterMotionData[roleMode] == null ? 0
					: data.fighterMotionData[roleMode][Fighter.STATUS_SKILL3].length)) {
				nextStatus = STATUS_STOP;
				curStatus = STATUS_STOP;
				index = 0;
				frameTimes = 0;

			}
			break;
		case Fighter.STATUS_SKILL4:
			setMotionVaules(STATUS_SKILL4, isMirror);
			frameTimes--;
			if (frameTimes <= 0) {
				index++;
			}
			if (index == (data.fighterMotionData[roleMode] == null ? 0
					: data.fighterMotionData[roleMode][Fighter.STATUS_SKILL4].length)) {
				nextStatus = STATUS_STOP;
				curStatus = STATUS_STOP;
				index = 0;
				frameTimes = 0;

			}
			break;
		// A fixed frame moves through twelve growing offsets (10 up to 80). After the twelfth
		// tick, STOP is requested.
		case Fighter.STATUS_STEP:
			curIndex = 0;

			byte[] offXStep = { 10, 15, 20, 25, 30, 35, 40, 45, 50, 60, 70, 80 };
			ex = (isMirror ? -offXStep[index] : offXStep[index]);
			index++;
			if (index == offXStep.length) {
				index = 0;
				frameTimes = 0;
				setStatus(STATUS_STOP);
			}

			break;
		}

	}

	/**
	 * Per-tick draw offsets written by the move code and zeroed at the start of every `run`; `ey`
	 * is only ever reset in the code shown.
	 */
	int ex;
	int ey;

	/**
	 * Enemy motions are read with `!isMirror`, and most states reuse the STOP motion with scripted
	 * horizontal offsets instead of their own rows.
	 */
	public void moveEmy() {
		switch (curStatus) {
		case Fighter.STATUS_STOP:
			if (index == (data.fighterMotionData[roleMode] == null ? 0
					: data.fighterMotionData[roleMode][Fighter.STATUS_STOP].length)) {
				index = 0;
				frameTimes = 0;
			}
			setMotionVaules(STATUS_STOP, !isMirror);
			frameTimes--;
			if (frameTimes <= 0) {
				index++;
			}
			break;

		// Hides the sprite with `curIndex` -1. Setting `index` to 1 after the first tick makes the
		// blast effect spawn only once.
		case Fighter.STATUS_DEAD:
			curIndex = -1;
			if (index == 0) {
				GameEngine.AddBlastEffectList(x, y, 52, 0);
				index = 1;
			}
			break;

		// `offXA` is indexed by the motion step, giving a 5-pixel lunge on step 2.
		case Fighter.STATUS_ATTACK:

			byte[] offXA = { 0, 0, -5, 0, 0, 0, 0 };
			ex = isMirror ? -offXA[index] : offXA[index];
			if (index == (data.fighterMotionData[roleMode] == null ? 0
					: data.fighterMotionData[roleMode][Fighter.STATUS_STOP].length)) {
				index = 0;
				frameTimes = 0;
				setStatus(STATUS_STOP);
			}
			setMotionVaules(STATUS_STOP, !isMirror);
			frameTimes--;
			if (frameTimes <= 0) {
				index++;
			}
			break;

		// Death here needs both hp at 0 and `isDead` from a last hit. Clearing `isDead` ensures
		// DEAD is entered only once.
		case Fighter.STATUS_DEFEND:
			ex = (isMirror ? -7 : 7);
			if (index == (data.fighterMotionData[roleMode] == null ? 0
					: data.fighterMotionData[roleMode][Fighter.STATUS_STOP].length)) {
				if (hp <= 0 && isDead) {
					isDead = false;
					setStatus(STATUS_DEAD);
				} else {
					setStatus(STATUS_STOP);
				}
				index = 0;
				frameTimes = 0;
			}
			setMotionVaules(STATUS_STOP, !isMirror);
			frameTimes--;
			if (frameTimes <= 0) {
				index++;
			}
			break;
		// A nine-tick recoil driven only by `index`, not `frameTimes`. Its sign convention is the
		// reverse of the other tables: mirrored uses the value as is. The pose is frame 0 of STOP
		// with transform 0.
		case Fighter.STATUS_INJURE1:

			byte[] offX = { -6, -2, -1, 8, -6, -2, -1, 0, 0 };
			ex = isMirror ? offX[index] : -offX[index];
			index++;
			if (index == offX.length) {
				if (hp <= 0 && isDead) {
					isDead = false;
					setStatus(STATUS_DEAD);
				} else {
					setStatus(STATUS_STOP);
				}
				index = 0;
				frameTimes = 0;
			}

			curIndex = getMotinVaule1(STATUS_STOP, M_CURINDEX);
			trans = 0;
			adjustX = (byte) ((!isMirror ? getMotinVaule1(STATUS_STOP, M_ADJUSTXDGX) : getMotinVaule1(STATUS_STOP, M_ADJUSTX)) * -1);
			adjustY = (byte) (getMotinVaule1(STATUS_STOP, M_ADJUSTY) * -1);

			break;
		case Fighter.STATUS_INJURE2:
			// `offX` was declared in the INJURE1 case; all cases of a switch share one block
			// scope, so it is assigned here without a new declaration.
			offX = new byte[] { -12, -4, -3, -2, -1, 0, 0, 0, 0 };
			ex = isMirror ? offX[index] : -offX[index];
			index++;
			if (index == offX.length) {
				if (hp <= 0 && isDead) {
					isDead = false;
					setStatus(STATUS_DEAD);
				} else {
					setStatus(STATUS_STOP);
				}
				index = 0;
				frameTimes = 0;
			}

			curIndex = getMotinVaule1(STATUS_STOP, M_CURINDEX);
			trans = 0;
			adjustX = (byte) ((!isMirror ? getMotinVaule1(STATUS_STOP,
					M_ADJUSTXDGX) : getMotinVaule1(STATUS_STOP, M_ADJUSTX)) * -1);
			adjustY = (byte) (getMotinVaule1(STATUS_STOP, M_ADJUSTY) * -1);
			break;
		// Ten ticks of drift, then back to STOP; no death check, since a miss deals no damage.
		case Fighter.STATUS_MISS:
			offX = new byte[] { -6, -8, -8, -8, -8, -8, -8, -8, -8, -8 };
			ex = isMirror ? offX[index] : -offX[index];
			index++;
			if (index >= offX.length) {
				setStatus(STATUS_STOP);
				index = 0;
				frameTimes = 0;
			}

			curIndex = getMotinVaule1(STATUS_STOP, M_CURINDEX);
			trans = 0;
			adjustX = (byte) ((!isMirror ? getMotinVaule1(STATUS_STOP,
					M_ADJUSTXDGX) : getMotinVaule1(STATUS_STOP, M_ADJUSTX)) * -1);
			adjustY = (byte) (getMotinVaule1(STATUS_STOP, M_ADJUSTY) * -1);
			break;
		// Ends the battle with result 1 once `index` reaches the STOP motion length.
		case Fighter.STATUS_ESCAPE:
			byte[] offX2 = { 7, 14, 21 };
			ex = (isMirror ? -offX2[index] : offX2[index]);

			if (index == (data.fighterMotionData[roleMode] == null ? 0
					: data.fighterMotionData[roleMode][Fighter.STATUS_STOP].length)) {

				index = 0;
				frameTimes = 0;
				Battle.battleResult = 1;
				MyGameCanvas.setST(MyGameCanvas.ST_结束战斗);
			}

			setMotionVaules(STATUS_STOP, !isMirror);
			frameTimes--;
			if (frameTimes <= 0) {
				index++;
			}
			break;
		// Same flow as ATTACK, using a longer lunge table.
		case Fighter.STATUS_SKILL:
			byte[] offXSKILL = { 0, 0, -5, -5, -5, -5, -5 };
			ex = isMirror ? -offXSKILL[index] : offXSKILL[index];
			if (index == (data.fighterMotionData[roleMode] == null ? 0
					: data.fighterMotionData[roleMode][Fighter.STATUS_STOP].length)) {
				index = 0;
				frameTimes = 0;
				setStatus(STATUS_STOP);
			}
			setMotionVaules(STATUS_STOP, !isMirror);
			frameTimes--;
			if (frameTimes <= 0) {
				index++;
			}
			break;

		}

	}

	/**
	 * A negative `curIndex` skips the shadow and the state overlays too. The shadow flag is true
	 * while `gameIndex % 6` is 0 to 2 and false for 3 to 5, so it toggles every three ticks. A
	 * living 木化 fighter is drawn with fixed image 118 and model 19 data, with its flip test on
	 * `trans != 1` instead of `trans != 0`.
	 */
	public void paint(int px, int py, int lev) {
		if (curIndex < 0)
			return;
		final int stOffX = 0;
		if (states[ST_木化][0] > 0 && hp > 0) {
			GameEngine.drawShandow(px + x + ex + stOffX, py + y, 20, 8, 0,
					lev, GameMIDlet.gameIndex % 6 / 3 == 0);
			Tools.drawFrame((short) 118, data.fighterFrameData[19],
					data.fighterClipData[19], px + x + stOffX + ex + adjustX,
					py + y + ey + adjustY, curIndex, trans != 1, y + lev);
		} else {
			GameEngine.drawShandow(px + x + ex + stOffX, py + y, shadowWidth,
					8, 0, lev, GameMIDlet.gameIndex % 6 / 3 == 0);
			if (roleMode < 40 && frameDat != null && clipDat != null)
				Tools.drawFrame(img, frameDat, clipDat, px + x + stOffX + ex
						+ adjustX, py + y + ey + adjustY, curIndex, trans != 0,
						y + lev);

		}
		drawState(px + x + ex + stOffX, py + y, y + lev);
	}

	/**
	 * Draws one overlay for each active state, in state-id order. Each drawST method advances its
	 * own frame counter on every call, so overlay speed follows the paint rate. 战斗不能, 衰弱 and 破甲
	 * have no overlay.
	 */
	public void drawState(int x, int y, int lev) {
		
			for (int i = 0; i < states.length; i++) {
				if (states[i][0] > 0) {
					switch (i) {
					case ST_木化:
						drawST1(x - 10, y - 35, lev, true);
						break;
					case ST_眩晕:

						drawST3(x, y - 40, lev, isMirror);

						break;
					case ST_睡眠:
						drawST2(x + 5, y - 45, lev, false);
						break;
					case ST_毒:
						drawST0(x, y, lev, isMirror);
						break;
					case ST_无敌:
						drawST4(x, y, lev, isMirror, 0);
						break;
					case ST_超吸血:
						drawST4(x, y, lev, isMirror, 1);

						break;
					case ST_降防:
						drawST4(x, y, lev, isMirror, 2);
						break;
					case ST_加防:
						drawST5(x, y - 50, lev, isMirror);
						break;
					case ST_加攻:
						drawST6(x - 20, y - 20, lev, isMirror);
						break;
					case ST_加速:
						drawST7(x + 20, y - 20, lev, isMirror);
						break;
					}
				}
			}
		
		
	}

	static byte[][] imgDatSt0 = { { 0, 0, 19, 49 }, { 19, 0, 19, 49 },
			{ 38, 0, 19, 49 }, { 57, 0, 19, 49 }, { 76, 0, 19, 49 } };
	/**
	 * Column 0 (or 1 when mirrored) is subtracted from x and column 3 is added to y; column 2 is
	 * not read here.
	 */
	static byte[][] indentSt0 = { { 10, 9, 48, 1 }, { 10, 9, 47, 1 },
			{ 10, 9, 43, 1 }, { 10, 9, 48, 1 }, { 10, 9, 47, 1 } };

	int st0Index;

	/**
	 * The counter is pre-incremented and wraps at 5, so the first call shows frame 1, then 2, 3,
	 * 4, 0.
	 */
	public void drawST0(int x, int y, int lev, boolean mirror) {
		byte[] motion = { 0, 1, 2, 3, 4 };
		if (++st0Index >= motion.length) {
			st0Index = 0;
		}
		Tools.addObject((short) 251, x - indentSt0[motion[st0Index]][mirror ? 1
				: 0], y + indentSt0[motion[st0Index]][3],
				imgDatSt0[motion[st0Index]], 36,
				(byte) (mirror ? 0x01 : 0x00), lev);
	}

	/**
	 * A single still image; `drawState` always passes `mirror` true, so it is shifted 18 pixels
	 * left.
	 */
	public void drawST1(int x, int y, int lev, boolean mirror) {

		Tools.addObject((short) 252, x - (mirror ? 18 : 0), y, 36,
				(byte) (mirror ? 0x01 : 0x00), lev);
	}

	static byte[][] imgDatSt2 = { { 0, 0, 9, 16 }, { 9, 0, 9, 16 },
			{ 18, 0, 11, 16 }, { 29, 0, 11, 16 } };
	static byte[][] indentSt2 = { { 0, 9, 16, 0 }, { -1, 10, 16, 0 },
			{ 0, 11, 16, 0 }, { -1, 12, 16, 0 } };

	int st2Index;

	/**
	 * Four frames looping 1, 2, 3, 0; `drawState` passes `mirror` false, so only column 0 of
	 * `indentSt2` is used for x.
	 */
	public void drawST2(int x, int y, int lev, boolean mirror) {
		byte[] motion = { 0, 1, 2, 3 };
		if (++st2Index >= motion.length) {
			st2Index = 0;
		}
		Tools.addObject((short) 253, x - indentSt2[motion[st2Index]][mirror ? 1
				: 0], y + indentSt2[motion[st2Index]][3],
				imgDatSt2[motion[st2Index]], 36,
				(byte) (mirror ? 0x01 : 0x00), lev);
	}

	static byte[][] imgDatSt3 = { { 0, 0, 35, 19 }, { 0, 20, 34, 18 },
			{ 0, 39, 35, 18 } };
	static byte[][] indentSt3 = { { 18, 17, 19, 0 }, { 18, 16, 19, -1 },
			{ 18, 17, 19, -1 } };

	int st3Index;

	/**
	 * Three-frame loop placed 40 pixels above the caller's y.
	 */
	public void drawST3(int x, int y, int lev, boolean mirror) {
		byte[] motion = { 0, 1, 2 };
		if (++st3Index >= motion.length) {
			st3Index = 0;
		}
		Tools.addObject((short) 254, x - indentSt3[motion[st3Index]][mirror ? 1
				: 0], y + indentSt3[motion[st3Index]][3],
				imgDatSt3[motion[st3Index]], 36,
				(byte) (mirror ? 0x01 : 0x00), lev);
	}

	/**
	 * 加防
	 */
	int st5Index;

	/**
	 * The image and indent tables are built on every call; five frames loop from 1.
	 */
	public void drawST5(int x, int y, int lev, boolean mirror) {
		short[][] imgData = { { 0, 0, 20, 25 }, { 20, 0, 16, 20 },
				{ 36, 0, 20, 23 }, { 56, 0, 22, 25 }, { 78, 0, 14, 18 } };
		byte[] motion = { 0, 1, 2, 3, 4 };
		short[][] indent = { { 10, 10, 11, 14 }, { 8, 8, 9, 11 },
				{ 10, 10, 11, 12 }, { 11, 11, 12, 13 }, { 7, 7, 8, 10 } };
		if (++st5Index >= motion.length) {
			st5Index = 0;
		}
		Tools.addObject((short) 82, x
				- indent[motion[st5Index]][mirror ? 1 : 0], y
				+ indent[motion[st5Index]][3], imgData[motion[st5Index]],
				36, (byte) (mirror ? 0x01 : 0x00), lev);
	}

	/**
	 * 加攻
	 */
	int st6Index;

	/**
	 * Runs 1 through 6 once; after that, wrapping to 4 keeps the loop on 4, 5, 6.
	 */
	public void drawST6(int x, int y, int lev, boolean mirror) {
		short[][] imgData = { { 0, 1, 10, 16 }, { 10, 0, 21, 13 },
				{ 11, 13, 25, 16 }, { 36, 1, 16, 25 }, { 52, 1, 16, 25 },
				{ 68, 0, 18, 27 }, { 86, 0, 18, 27 } };
		byte[] motion = { 0, 1, 2, 3, 4, 5, 6 };
		short[][] indent = { { 4, 6, 2, 14 }, { 8, 13, 4, 9 },
				{ 11, 14, 8, 8 }, { 7, 9, 14, 11 }, { 7, 9, 21, 4 },
				{ 8, 10, 22, 5 }, { 8, 10, 22, 5 } };
		// 播完一遍后在最后几帧间循环
		if (++st6Index >= motion.length) {
			st6Index = 4;
		}
		Tools.addObject((short) 260, x
				- indent[motion[st6Index]][mirror ? 1 : 0], y
				+ indent[motion[st6Index]][3], imgData[motion[st6Index]],
				36, (byte) (mirror ? 0x01 : 0x00), lev);
	}

	/**
	 * 加速
	 */
	int st7Index;

	/**
	 * Adds 20 more pixels of lift on top of the 20 that `drawState` already subtracts, before the
	 * indent.
	 */
	public void drawST7(int x, int y, int lev, boolean mirror) {
		short[][] imgData = { { 0, 7, 13, 13 }, { 13, 4, 18, 16 },
				{ 31, 2, 20, 18 }, { 51, 0, 22, 20 }, { 73, 0, 22, 20 } };
		byte[] motion = { 0, 1, 2, 3, 4 };
		short[][] indent = { { 7, 6, 5, 8 }, { 10, 8, 7, 9 },
				{ 11, 9, 8, 10 }, { 12, 10, 9, 11 }, { 12, 10, 9, 11 } };
		if (++st7Index >= motion.length) {
			st7Index = 0;
		}
		Tools.addObject((short) 249, x
				- indent[motion[st7Index]][mirror ? 1 : 0], y
				+ indent[motion[st7Index]][3] - 20, imgData[motion[st7Index]],
				36, (byte) (mirror ? 0x01 : 0x00), lev);
	}

	/**
	 * 无敌 / 超吸血 / 降防
	 */
	// -----------------------------------------------------------------------
	static byte[][] indentSt4 = { { 18, 22, 9, 9 }, { 18, 20, 9, 9 },
			{ 15, 17, 11, 7 }, { 19, 21, 9, 7 } };
	static byte[][] imgDatSt4 = { { 0, 0, 40, 18 }, { 41, 0, 38, 18 },
			{ 0, 18, 32, 18 }, { 33, 19, 40, 17 } };
	int st4Index;
	byte trans;

	/**
	 * The `index` parameter shadows the field and picks image 255, 256 or 257. `st4Index` is
	 * shared by 无敌, 超吸血 and 降防, so with two of them active it advances twice per paint.
	 */
	public void drawST4(int x, int y, int lev, boolean mirror, int index) {
		byte[] motion = { 0, 1, 2, 3 };
		if (++st4Index >= motion.length) {
			st4Index = 0;
		}

		short[] img = { 255, 256, 257 };
		Tools.addObject(img[index],
				x - indentSt4[motion[st4Index]][mirror ? 1 : 0], y
						+ indentSt4[motion[st4Index]][3],
				imgDatSt4[motion[st4Index]], 36,
				(byte) (mirror ? 0x01 : 0x00), lev);
	}

	public static boolean LuoYeHitEffect = false;

	/**
	 * Set by `injure` on a last hit that leaves hp at 0; the enemy DEFEND and INJURE cases consume
	 * it to enter DEAD once. Hero cases check hp alone.
	 */
	boolean isDead = false;

	/**
	 * Defending halves non-zero damage with a floor of 1 (7 becomes 3, 1 stays 1), and a critical
	 * then doubles it (7 becomes 6). The number shown is this computed value, not the hp actually
	 * lost. Sleep ends only on a landed hit. The `lasthit` death mark is checked even after a
	 * miss.
	 */
	public void injure(int value, boolean isFlash, boolean canMiss,
			boolean canDef, boolean lasthit) {
		if (canMiss && Event.getRandom(0, 100) < getMiss()) {
			setStatus(Fighter.STATUS_MISS);
			GameEngine
					.AddBlastEffectList(x, y - 40, 56, 0);
		} else {
			if (canDef && isDef && value != 0) {
				value = Math.max(1, value / 2);
			}
			if (isFlash) {
				value *= 2; // 必杀
			}
			int tempHP = hp;
			hp = Math.max(0, hp - value);
			int offHP = tempHP - hp;
			if (power < 12) {
				power++;
				if (MyGameCanvas.getSuitIndex(type) == 4) {
					power++;
				}
			}

			GameEngine.AddBlastEffectList(x, y - 25, 0, 0);
			if (isFlash) {
				if (isDef) {
					setStatus(Fighter.STATUS_DEFEND);
				} else {
					setStatus(Fighter.STATUS_INJURE2);
				}
				//  必杀
				GameEngine.addNumEff(69, value, x,
						y - 40);

			} else {
				if (isDef) {
					setStatus(Fighter.STATUS_DEFEND);
				} else {
					setStatus(Fighter.STATUS_INJURE1);
				}
				//  普通
				GameEngine.addNumEff(143, value, x,
						y - 40);
			}
			if (states[Fighter.ST_睡眠][0] > 0) {
				states[Fighter.ST_睡眠][0] = 0;
			}
		}
		if (lasthit)
			if (hp <= 0) {
				isDead = true;
			}
	}

	/**
	 * Uses the `dot` from the latest `checkState`. It always plays INJURE1 and also wakes a
	 * sleeper.
	 */
	public void dot() {
		hp = Math.max(0, hp - dot);
		setStatus(Fighter.STATUS_INJURE1);

		GameEngine.addNumEff(152, dot, x, y - 40);

		if (states[Fighter.ST_睡眠][0] > 0) {
			states[Fighter.ST_睡眠][0] = 0;
		}
	}

	/**
	 * MP is restored first: a flat amount plus a percent of the effective maximum, then clamped.
	 * HP is restored the same way, but a critical doubles it: max 500 with R_HP1 20 and R_HP2 10
	 * gives (20+50)*2 = 140. When an MP number is shown, the HP number is raised 10 pixels.
	 */
	public void restore(int R_HP1, int R_HP2, int R_MP1, int R_MP2,
			boolean isFlash) {
		int offY = 0;

		int tempMP = mp;
		int tempMPMAX = getMP_MAX();
		mp += R_MP1 + R_MP2 * tempMPMAX / 100;
		mp = Math.min(tempMPMAX, mp);
		int mpOff = mp - tempMP;
		if (R_MP1 > 0 || R_MP2 > 0) {
			GameEngine.addNumEff(184, mpOff, x, y
					- 40);
			offY -= 10;
		}
		int tempHP = hp;
		int tempHPMAX = getHP_MAX();
		hp += (R_HP1 + R_HP2 * tempHPMAX / 100) * (isFlash ? 2 : 1);

		hp = Math.min(tempHPMAX, hp);
		int hpOff = hp - tempHP;
		if (R_HP1 > 0 || R_HP2 > 0)
			GameEngine.addNumEff(154, hpOff, x, y
					- 40 + offY);
	}

	// ------------ 使用物品
	public void useItem(int itemID) {
		// Healing is clamped to the maxima taken before the item's permanent raises are added. An
		// mp1 of 10000 also raises the level by one through `setRoleLev`, and 19999 by five.
		item curItem = GameEngine.items[itemID];
		int hp1 = curItem.hp1; // 加血
		int hp2 = curItem.hp2; // 加血%
		int mp1 = curItem.mp1; // 加蓝
		int mp2 = curItem.mp2; // 加蓝%

		int tempHPMAX = curItem.hp_Max; // 升
		int tempMPMAX = curItem.mp_Max; // 升
		int tempSPEEDMAX = curItem.speed_Max; // 升
		int tempATTACKMAX = curItem.att_Max; // 升
		int tempDEFENDMAX = curItem.def_Max; // 升

		int curHPMAX = getHP_MAX();
		hp += hp1 + hp2 * curHPMAX / 100;
		hp = Math.min(curHPMAX, hp);
		int curMPMAX = getMP_MAX();
		mp += mp1 + mp2 * curMPMAX / 100;
		mp = Math.min(curMPMAX, mp);
		hp_max += tempHPMAX;
		mp_max += tempMPMAX;
		speed += tempSPEEDMAX;
		att += tempATTACKMAX;
		def += tempDEFENDMAX;

		if (mp1 == 10000) {
			setRoleLev(level + 1);
		}

		if (mp1 == 19999) {
			setRoleLev(level + 5);
		}

		MyGameCanvas.setInfo(
				"你使用了一个" + GameEngine.items[itemID].name,
				0);

	}

	/**
	 * Mirrors `useItem` by subtracting. An hp1 of 19999 takes the full effective maximum instead
	 * of the flat-plus-percent amount.
	 */
	public void useItemEnemy(int itemID) {
		item curItem = GameEngine.items[itemID];
		int hp1 = curItem.hp1; // 加血
		int hp2 = curItem.hp2; // 加血%
		int mp1 = curItem.mp1; // 加蓝
		int mp2 = curItem.mp2; // 加蓝%

		int tempHPMAX = curItem.hp_Max; // 升
		int tempMPMAX = curItem.mp_Max; // 升
		int tempSPEEDMAX = curItem.speed_Max; // 升

		int curHPMAX = getHP_MAX();
		if (hp1 != 19999) {
			hp -= hp1 + hp2 * curHPMAX / 100;
		} else {
			hp -= curHPMAX;
		}
		hp = Math.min(curHPMAX, hp);
		int curMPMAX = getMP_MAX();
		mp -= mp1 + mp2 * curMPMAX / 100;
		mp = Math.min(curMPMAX, mp);
		hp_max -= tempHPMAX;
		mp_max -= tempMPMAX;
		speed -= tempSPEEDMAX;
		MyGameCanvas.setInfo(
				"你使用了一个" + GameEngine.items[itemID].name,
				0);

	}

	/**
	 * Damage scales with the caster's level: atkRate 3, level 10 and atkAdd 20 give 50. A negative
	 * result raises hp, but never past the effective maximum.
	 */
	public void useSkill(Fighter role, int skillID) {
		skill curSkill = GameEngine.skills[skillID];

		int value = (curSkill.atkRate) * role.level + curSkill.atkAdd;

		hp = Math.min(getHP_MAX(), hp - value);
	}

	// -----------升级
	public void setRoleLev(int lev) {
		if (lev < 0)
			return;

		lev = Math.min(lev, 99);

		att += this.getStandardAtt(type, lev)
				- this.getStandardAtt(type, level);
		def += this.getStandardDef(type, lev)
				- this.getStandardDef(type, level);
		speed += this.getStandardSpeed(type, lev)
				- this.getStandardSpeed(type, level);
		hp_max += this.getStandardHP(type, lev)
				- this.getStandardHP(type, level);
		mp_max += this.getStandardMP(type, lev)
				- this.getStandardMP(type, level);

		hp = this.getHP_MAX();
		mp = this.getMP_MAX();

		for (int i = level + 1; i < lev + 1; i++) {

			int newSkill = this.getStandardSKill(type, i);
			if (newSkill != -1) {
				boolean isHaveSkill = false;
				if (skills != null) {
					for (int j = 0; j < skills.length; j++) {
						if (newSkill == skills[j]) {
							isHaveSkill = true;
						}
					}
				}
				if (!isHaveSkill) {
					this.addSkill((byte) newSkill); // 加技能
				}
			}

		}
		level = lev;
		exp_max = this.getStandardExpMax(type, level);

	}

	/**
	 * Leftover exp carries over (exp 100 with exp_max 80 leaves 20) and is zeroed at
	 * `Battle.curLevelMax`. Returns the skill id granted at the new level, or -1. It adds the
	 * skill without the ownership check `setRoleLev` does.
	 */
	public int levelUp() {

		att += this.getStandardAtt(type, level + 1)
				- this.getStandardAtt(type, level);
		def += this.getStandardDef(type, level + 1)
				- this.getStandardDef(type, level);
		speed += this.getStandardSpeed(type, level + 1)
				- this.getStandardSpeed(type, level);
		hp_max += this.getStandardHP(type, level + 1)
				- this.getStandardHP(type, level);
		mp_max += this.getStandardMP(type, level + 1)
				- this.getStandardMP(type, level);

		hp = this.getHP_MAX();
		mp = this.getMP_MAX();

		exp = Math.max(0, exp - exp_max);

		level++;
		if (level >= Battle.curLevelMax) {
			exp = 0;
		}
		exp_max = this.getStandardExpMax(type, level);

		int newSkill = this.getStandardSKill(type, level);
		if (newSkill != -1) {

			this.addSkill((byte) newSkill); // 加技能
		}
		return newSkill;
	}

	/**
	 * Ignores `type`. Level 10 gives (440 + 55*8)*2 = 1760. From level 50 the multiplier becomes 3
	 * (level 50 gives 36720), and 99 or above returns 99999.
	 */
	public int getStandardExpMax(int type, int lev) {
		if (lev < 50) {
			return ((lev + 1) * 40 + lev * (lev + 1) / 2 * 8) * 2;
		} else if (lev < 99) {
			return ((lev + 1) * 40 + lev * (lev + 1) / 2 * 8) * 3;
		} else
			return 99999;
	}

	/**
	 * Suit index 5 adds 2 attack per level. Types other than the three heroes get 0 at every
	 * level, so level changes leave their attack unchanged.
	 */
	public int getStandardAtt(int type, int lev) {
		int temp = 0;
		if (MyGameCanvas.getSuitIndex(type) == 5) {
			temp = 2;
		}
		switch (type) {
		case Fighter.R_桌一航:
			return 30 + (14 + temp) * lev;
		case Fighter.R_练霓裳:
			return 28 + (13 + temp) * lev;
		case Fighter.R_何萼华:
			return 26 + (12 + temp) * lev;

		default:
			return 0;
		}
	}

	/**
	 * Every case returns 0, so level changes never alter `def`.
	 */
	public int getStandardDef(int type, int lev) {
		switch (type) {
		case Fighter.R_桌一航:
			return 0;

		case Fighter.R_练霓裳:
			return 0;
		case Fighter.R_何萼华:
			return 0;

		default:
			return 0;
		}
	}

	public int getStandardSpeed(int type, int lev) {
		switch (type) {
		case Fighter.R_桌一航:
			return 95 + 1 * (lev);
		case Fighter.R_练霓裳:
			return 100 + 1 * (lev);
		case Fighter.R_何萼华:
			return 105 + 1 * (lev);

		default:
			return 0;
		}
	}

	/**
	 * Type 0 at level 10 without suit 5 gives 170 + 52*10 = 690; suit 5 adds 10 per level.
	 */
	public int getStandardHP(int type, int lev) {
		int temp = 0;
		if (MyGameCanvas.getSuitIndex(type) == 5) {
			temp = 10;
		}
		switch (type) {
		case R_桌一航:
			return 170 + (52 + temp) * (lev);
		case R_练霓裳:
			return 164 + (48 + temp) * (lev);
		case R_何萼华:
			return 145 + (46 + temp) * (lev);

		default:
			return 0;
		}

	}

	public int getStandardMP(int type, int lev) {

		int temp = 0;
		if (MyGameCanvas.getSuitIndex(type) == 5) {
			temp = 4;
		}
		switch (type) {
		case R_桌一航:
			return 40 + (18 + temp) * (lev);
		case R_练霓裳:
			return 52 + (24 + temp) * (lev);
		case R_何萼华:
			return 46 + (20 + temp) * (lev);

		default:
			return 0;
		}

	}

	/**
	 * Each table row is {skill id, level granted}, with grants at levels 1, 10, 20 and 30; any
	 * other level returns -1. Only types 0 to 2 have tables.
	 */
	public int getStandardSKill(int type, int lev) {
		byte[][] allSkills = null;
		switch (type) {
		case R_桌一航:
			allSkills = new byte[][] { { 0x00, 1 }, { 0x01, 10 }, { 0x02, 20 },
					{ 0x03, 30 }
			};
			break;
		case R_练霓裳:
			allSkills = new byte[][] { { 0x0a, 1 }, { 0x0b, 10 }, { 0x0c, 20 },
					{ 0x0d, 30 }
			};
			break;
		case R_何萼华:
			allSkills = new byte[][] { { 0x05, 1 }, { 0x06, 10 }, { 0x07, 20 },
					{ 0x08, 30 }
			};
			break;

		default:
			break;
		}
		for (int i = 0; i < allSkills.length; i++) {
			if (allSkills[i][1] == lev) {
				return allSkills[i][0];
			}
		}
		return -1;

	}

	/**
	 * Appends without checking for duplicates.
	 */
	public void addSkill(byte skillID) {
		if (skills == null) {
			skills = new byte[] { skillID };
		} else {
			byte[] newSkill = new byte[skills.length + 1];
			System.arraycopy(skills, 0, newSkill, 0, skills.length);
			newSkill[skills.length] = skillID;
			skills = newSkill;
		}
	}

	/**
	 * Returns without change if the id is absent, and sets `skills` to null when the last skill is
	 * removed. Otherwise the other entries are copied into an array one shorter.
	 */
	public void reduceSkill(byte skillID) {
		if (skills == null)
			return;
		boolean hasSkill = false;
		for (int i = 0; i < skills.length; i++) {
			if (skillID == skills[i])
				hasSkill = true;
		}
		if (!hasSkill)
			return;
		if (skills.length == 1) {
			skills = null;
			return;
		}
		byte[] newSkill = new byte[skills.length - 1];
		for (int i = 0, k = 0; i < skills.length && k < newSkill.length; i++) {
			if (skillID != skills[i]) {
				newSkill[k] = skills[i];
				k++;
			}

		}
		skills = newSkill;
	}

	/**
	 * Counts how many times the code appears in columns 1 to 3 of the occupied slots; an empty
	 * slot contributes nothing even if its skill columns are filled.
	 */
	public byte getEquipSkill(byte curEquipSkillIndex) {
		byte temp = 0;
		if (equips == null)
			return temp;
		for (int i = 0; i < equips.length; i++) {
			for (int k = 1; k < equips[i].length; k++) {
				if (equips[i][0] < 0)
					continue;
				byte curEquipSkill = equips[i][k];
				if (curEquipSkill == curEquipSkillIndex) {
					temp++;
				}
			}
		}
		return temp;
	}

	public int getHeal() {
		int temp = heal;
		for (int i = 0; i < equips.length; i++) {
			if (equips[i][0] != -1) {
				temp += GameEngine.equips[equips[i][0]].heal;
			}
		}

		return temp;
	}

	/**
	 * Order matters, since each step uses integer percent arithmetic: flat equipment, then 10% per
	 * 锋利1, 20% per 锋利2, suit 1, buff, power, and finally 衰弱 halving. A buff value of exactly 100
	 * triples attack instead of doubling it. Example: 100 with one 锋利1 and a 20 buff gives 110,
	 * then 132.
	 */
	public int getAttack() {
		int temp = att;
		for (int i = 0; i < equips.length; i++) {
			if (equips[i][0] != -1) {
				temp += GameEngine.equips[equips[i][0]].att;
			}
		}

		byte count = getEquipSkill(equip.TYPE_锋利1); // 攻击上升
		for (; count > 0; count--) {
			temp = temp * 110 / 100;
		}
		count = getEquipSkill(equip.TYPE_锋利2); // 攻击大上升
		for (; count > 0; count--) {
			temp = temp * 120 / 100;
		}

		if (MyGameCanvas.getSuitIndex(type) == 1) {
			temp = temp * 120 / 100;
		}
		if (buff[BUFF_ATT][0] > 0) {
			if (buff[BUFF_ATT][1] != 100) {
				temp = temp * (100 + buff[BUFF_ATT][1]) / 100;
			} else {
				temp = temp * 300 / 100;
			}
		}

		if (power > 11) {
			temp = temp * 110 / 100;
		}

		if (states[ST_衰弱][0] > 0) {
			temp = temp * 50 / 100;
		}

		return temp;
	}

	/**
	 * Suit index 12 overrides everything above with 100.
	 */
	public int getflash() {
		int temp = flash;
		byte count = getEquipSkill(equip.TYPE_必杀); // 暴击上升
		for (; count > 0; count--) {
			temp = temp * 110 / 100;
		}
		if (MyGameCanvas.getSuitIndex(type) == 3) {
			temp += 15;
		}
		if (skills != null) {
			for (int i = 0; i < skills.length; i++) {
				if (skills[i] == 9 || skills[i] == 11) { // 天狼 2连击
					temp += GameEngine.skills[skills[i]].flash;
				}
			}
		}

		if (MyGameCanvas.getSuitIndex(type) == 12) {
			temp = 100;
		}
		return temp;
	}

	/**
	 * 降防 zeroes the result after every bonus.
	 */
	public int getDefend() {
		int temp = def;
		for (int i = 0; i < equips.length; i++) {
			if (equips[i][0] != -1) {
				temp += GameEngine.equips[equips[i][0]].def;
			}
		}

		byte count = getEquipSkill(equip.TYPE_坚固1); // 防御上升
		temp += count * 5;

		count = getEquipSkill(equip.TYPE_坚固2); // 防御上升
		temp += count * 10;
		if (buff[BUFF_DEF][0] > 0) {
			temp = temp * (100 + buff[BUFF_DEF][1]) / 100;
		}

		if (states[ST_降防][0] > 0) {
			temp = 0;
		}

		return temp;
	}

	/**
	 * Here the equipment-skill multiplier is applied before the flat equipment speed, unlike
	 * attack. Suit index 2 fixes the result at 999.
	 */
	public int getSpeed() {
		int temp = speed;
		byte count = getEquipSkill(equip.TYPE_迅捷); // 速度上升
		for (; count > 0; count--) {
			temp = temp * 110 / 100;
		}
		for (int i = 0; i < equips.length; i++) {
			if (equips[i][0] != -1) {
				temp += GameEngine.equips[equips[i][0]].speed;
			}
		}
		if (buff[BUFF_SPEED][0] > 0) {
			temp = temp * (100 + buff[BUFF_SPEED][1]) / 100;
		}

		if (MyGameCanvas.getSuitIndex(type) == 2) {
			temp = 999;
		}
		return temp;
	}

	/**
	 * The buff is capped at 100, but the skill bonuses added afterwards can push the total past
	 * it.
	 */
	public int getMiss() {
		int temp = miss;

		byte count = getEquipSkill(equip.TYPE_回避); // 闪避大上升
		for (; count > 0; count--) {
			temp = temp * 110 / 100;
		}

		if (buff[BUFF_MISS][0] > 0) {
			temp = Math.min(temp + buff[BUFF_MISS][1], 100);
		}

		if (skills != null) {
			for (int i = 0; i < skills.length; i++) {
				if (skills[i] == 9 || skills[i] == 10) { // 天狼 2连击
					temp += GameEngine.skills[skills[i]].addMiss;
				}

			}
		}

		return temp;
	}

	/**
	 * Only equipment-skill multipliers apply here; equipment items add no flat HP.
	 */
	public int getHP_MAX() {
		int temp = hp_max;
		byte count = getEquipSkill(equip.TYPE_强身1); // 生命上升
		for (; count > 0; count--) {

			temp = temp * 110 / 100;
		}

		count = getEquipSkill(equip.TYPE_强身2); // 生命大上升
		for (; count > 0; count--) {
			temp = temp * 120 / 100;
		}

		return temp;
	}

	/**
	 * Multipliers are applied first, then the flat MP of each equipped item.
	 */
	public int getMP_MAX() {
		int temp = mp_max;
		byte count = getEquipSkill(equip.TYPE_心法1); // 灵力上升
		for (; count > 0; count--) {

			temp = temp * 110 / 100;
		}

		count = getEquipSkill(equip.TYPE_心法2); // 灵力大上升
		for (; count > 0; count--) {
			temp = temp * 120 / 100;
		}

		for (int i = 0; i < equips.length; i++) {
			if (equips[i][0] != -1) {
				temp += GameEngine.equips[equips[i][0]].MP;
			}
		}
		return temp;
	}

	/**
	 * Checks run in order. Ids above 0x08 are never resisted, even in god mode. God mode, types 8
	 * to 27 and 46, and suit 6 resist everything else. Then come the four immunity equipment
	 * skills, skill 0x1d, and any equipped item whose resistance equals the state id or 0x06.
	 */
	public boolean checkStateRes(int stateId) {
		if (stateId > 0x08) {
			return false;
		} else if (Battle.godMode) {
			return true;
		} else if ((type >= 8 && type <= 27) || type == 46) {
			return true;
		} else if (MyGameCanvas.getSuitIndex(type) == 6) {
			return true;
		} else {
			byte count = getEquipSkill(equip.TYPE_中毒免疫); // 毒抗性
			if (count > 0 && stateId == ST_毒) {
				return true;
			}

			count = getEquipSkill(equip.TYPE_木化免疫); // 木化抗性
			if (count > 0 && stateId == ST_木化) {
				return true;
			}

			count = getEquipSkill(equip.TYPE_眩晕免疫); // 封抗性
			if (count > 0 && stateId == ST_眩晕) {
				return true;
			}

			count = getEquipSkill(equip.TYPE_睡眠免疫); // 睡眠抗性
			if (count > 0 && stateId == ST_睡眠) {
				return true;
			}
			if (skills != null) {
				for (int i = 0; i < skills.length; i++) {
					if (skills[i] == 0x1d) {
						return true;
					}
				}
			}

			for (int i = 0; i < equips.length; i++) {
				if (equips[i][0] != -1
						&& (GameEngine.equips[equips[i][0]].resistance == stateId || GameEngine.equips[equips[i][0]].resistance == 0x06)) {
					return true;
				}
			}

		}
		return false;
	}
}
