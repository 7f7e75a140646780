/**
 * Holds the game's shared static tables: skill bytes, HP and MP values, combat stats, fighter
 * image ids, and the clip, frame and motion arrays for enemy sprites, fighters, expressions and
 * effects. Every field is static and visible to the whole package. Fields without an initializer
 * stay null until other code assigns them. The HPMP_ and PROP_ constants are slot numbers placed
 * beside hpMps and props, and the MOTION_ values choose which field getMotionValue unpacks from a
 * seven-byte motion record.
 */
public final class data
{
	// 1:技能信息：技能id(1)
	static byte[][] skills;

	// 2:人物血魔
	static int[][] hpMps;
	// 0:HP;1:MP

	public static final byte HPMP_生命 = 0;

	public static final byte HPMP_魔法 = 1;

	// 3:战斗中角色属性

	static short[][] props;

	/**
	 * The PROP_ values run from 0 to 12 with no gaps, so a row read with every one of them needs
	 * thirteen entries.
	 */
	public static final byte PROP_攻击方式 = 0;// 肉搏/魔法/远程

	public static final byte PROP_等级 = 1;

	public static final byte PROP_攻击 = 2;

	public static final byte PROP_防御 = 3;

	public static final byte PROP_速度 = 4;

	public static final byte PROP_闪避 = 5;

	public static final byte PROP_暴击 = 6;

	public static final byte PROP_经验 = 7;

	public static final byte PROP_金钱 = 8;

	public static final byte PROP_造型 = 9;

	public static final byte PROP_掉落物品几率 = 10;

	public static final byte PROP_掉落物品id = 11;

	public static final byte PROP_掉落装备id = 12;

	// 4:英雄图片id
	static short[] fighterImg =
	{ 108, 109, 119, 127, 130, 131, 132, 129, 133, 134, 110, 111, 112, 113,
			114, 115, 129, 116, 117, 118, 120, 129, 129, 121, 122, 129, 123,
			124, 125, 126, 128, 129 };

	// 5：动作数据
	public static final byte MOTION_ID = 0;

	/**
	 * The four MOTION_OFF_ values, 3 to 6, are consecutive. getMotionValue depends on this,
	 * because it computes the bit shift from index - MOTION_OFF_LEFT.
	 */
	public static final byte MOTION_TRANS = 1;

	public static final byte MOTION_DELAY = 2;

	public static final byte MOTION_OFF_LEFT = 3;

	public static final byte MOTION_OFF_RIGHT = 4;

	public static final byte MOTION_OFF_TOP = 5;

	public static final byte MOTION_OFF_BOTTOM = 6;

	/**
	 * The id, transform and delay cases read only motion[0] or motion[1]. The offset cases also
	 * read motion[2] through motion[6], so a record shorter than seven bytes throws
	 * ArrayIndexOutOfBoundsException there.
	 */
	static int getMotionValue(byte[] motion, int index) {
		switch (index) {
		case MOTION_ID:
			// byte is signed, so >> 2 sign-extends, and & 63 removes those extra bits to leave 0
			// to 63. For example, motion[0] = (byte)0xC9 gives id 50, and the next case gives
			// transform 1.
			return (motion[0] >> 2) & 63;
		case MOTION_TRANS:
			return motion[0] & 3;
		case MOTION_DELAY:
			return motion[1];
		case MOTION_OFF_LEFT:
		case MOTION_OFF_RIGHT:
		case MOTION_OFF_TOP:
		case MOTION_OFF_BOTTOM: {
			// 四个偏移量各占10位（最高位为符号位），打包在motion[2..6]中
			long d1 = Tools.bToi(motion[2]);
			long d2 = Tools.bToi(motion[3]);
			long d3 = Tools.bToi(motion[4]);
			long d4 = Tools.bToi(motion[5]);
			long d5 = Tools.bToi(motion[6]);
			long temp = (d1 << 32) | (d2 << 24) | (d3 << 16) | (d4 << 8) | d5;

			// The shift is 30 for left, 20 for right, 10 for top and 0 for bottom, so left takes
			// the highest ten of the forty bits and bottom the lowest ten. Then & 0x3ff keeps
			// exactly one field.
			int tmp = (int) ((temp >> (30 - (index - MOTION_OFF_LEFT) * 10)) & 0x3ff);
			// 0x200 is a sign flag over a nine-bit magnitude, not two's complement, so results
			// range from -511 to 511. For example, 0x205 gives -5 and 0x005 gives 5, while 0x200
			// and 0x000 both give 0.
			return (tmp & 0x200) == 0x00 ? tmp & 0x1ff : -(tmp & 0x1ff);

		}
		default:
			// Any index outside 0 to 6 prints a message and returns Integer.MAX_VALUE, and that
			// value is the only failure signal the caller receives.
			System.out.println("getMotionValue error!");
			return Integer.MAX_VALUE;
		}
	}

	// /******** enemy data ********/
	static byte[] spriteTypeData =
	{ 39, 10, 0, };

	/**
	 * These arrays are null until they are assigned. spriteTypeData above is the only sprite field
	 * that has preset values.
	 */
	static byte[][][] spriteClipData;

	static byte[][][] spriteFrameData;

	static byte[][][][] spriteMotionData;

	// 6：英雄参数
	static byte[] fighterTypeData =
	{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
			21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37,
			38, 39 };

	static byte[][][] fighterClipData;

	static byte[][][] fighterFrameData;

	static byte[][][][] fighterMotionData;// fighter data

	static String[] fighterName;

	// /*************************************/

	// /******** effect data ********/
	/**
	 * 效果参数列表
	 */
	static byte[] effectTypeData =
	{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
			21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37,
			38, 39, 40 };

	/**
	 * 效果帧列表<br>
	 * byte[],<br>
	 * short Dx,<br>
	 * short Dy,<br>
	 * short frameId,<br>
	 * short transform,<br>
	 * short xReverse
	 */
	static short[][] framedata_云龙 =
	{
			{ 0, 0, 0, 26, 0, 0, 26, 0, 0, 1 },
			{ 1, 0, 0, 27, 0, 1, 27, 0, 0, 1 },
			{ 1, 27, 0, 0, 1, 2, 1, -11, 33, 0, 1, 0, 0, 27, 0 },
			{ 0, 37, 0, 0, 1, 5, 7, -13, 26, 0, 2, 0, -45, 43, 0, 0, 11, 0, 26,
					0 },
			{ 6, 10, -9, 26, 1, 4, 0, -35, 38, 1, 3, 2, -68, 34, 1, 1, 11, 0,
					27, 0, 1, 38, 0, 0, 1 },
			{ 2, 42, -120, 0, 1, 5, 24, -88, 8, 1, 9, 18, -74, 18, 1, 7, 11,
					-74, 26, 1, 8, 0, -44, 34, 1, 11, 0, -6, 31, 1, 2, 29, -14,
					13, 1, 0, 2, 0, 34, 0, 0, 27, 0, 9, 1 },
			{ 4, 5, -178, 29, 1, 9, 6, -155, 29, 0, 10, 21, -86, 11, 0, 12, 0,
					-11, 27, 0, 2, 41, -35, 0, 1, 5, 25, -3, 6, 1, 1, 27, 0, 7,
					1, 1, 0, 0, 34, 0 },
			{ 13, 2, -185, 35, 1, 14, 6, -152, 30, 1, 15, 22, -129, 22, 1, 17,
					20, -112, 20, 0, 18, 11, -101, 27, 0, 16, 5, -47, 38, 0, 3,
					34, -71, 2, 0, 4, 38, -38, 0, 0, 6, 27, -12, 9, 0, 0, 26, 0,
					13, 1, 0, 0, 0, 39, 0 },
			{ 4, 38, -178, 6, 0, 9, 38, -155, 7, 1, 10, 20, -86, 22, 1, 12, 37,
					-11, 0, 1, 2, 0, -33, 51, 0, 5, 7, -1, 34, 0, 1, 10, 0, 34,
					0, 1, 37, 0, 7, 1 },
			{ 13, 33, -190, 1, 0, 14, 28, -157, 5, 0, 15, 20, -134, 21, 0, 17,
					19, -117, 18, 1, 18, 25, -106, 10, 1, 16, 37, -52, 3, 1, 3,
					2, -67, 31, 1, 4, 0, -34, 35, 1, 6, 10, -8, 23, 1, 0, 10, 0,
					26, 0, 0, 36, 0, 0, 1 },
			{ 17, 15, -188, 17, 0, 18, 6, -177, 24, 0, 16, 0, -123, 35, 0, 2,
					36, -118, 1, 1, 13, 21, -95, 8, 1, 9, 19, -72, 12, 1, 7, 12,
					-72, 20, 1, 8, 2, -41, 27, 1, 11, 2, -3, 24, 1, 2, 30, -8,
					7, 1, 1, 3, 0, 27, 0, 1, 30, 0, 0, 1 },
			{ 4, 5, -179, 29, 1, 9, 6, -156, 29, 0, 10, 21, -87, 11, 0, 12, 0,
					-12, 27, 0, 2, 41, -36, 0, 1, 5, 25, -4, 6, 1, 0, 1, 0, 34,
					0, 0, 27, 0, 8, 1 },
			{ 13, 2, -184, 35, 1, 14, 6, -151, 30, 1, 15, 22, -128, 22, 1, 17,
					20, -111, 20, 0, 18, 11, -100, 27, 0, 16, 5, -46, 38, 0, 3,
					34, -70, 2, 0, 4, 38, -37, 0, 0, 6, 27, -11, 9, 0, 1, 27, 0,
					11, 1, 1, 0, 0, 38, 0 },
			{ 17, 0, -65, 15, 1, 18, 6, -54, 7, 1, 16, 18, 0, 0, 1 } };

	/**
	 * 表情的帧信息
	 */
	static byte[][] framedata_表情;

	/**
	 * 表情的裁剪信息
	 */
	static byte[][] clipdata_表情;

	/**
	 * 人物表情动作<br>
	 * byte framecounts [encode for 6 bits, and it is not move frame]<br>
	 * byte durations [encode for 3 bits total 0-11<br>
	 * byte animats[encode 9 bits for each one]
	 * <p>
	 * couples,example:<br>
	 * e.g. 0xff 0x05 0x000 0x000 0x000 ...<br>
	 * it means:it just has 5 frame,and others frames are playing "NULL",we
	 * can't do anything.
	 *
	 */
	static byte[][][] MotionData_BiaoQing;

	/**
	 * 效果和装备的裁剪信息<br>
	 * byte x,<br>
	 * byte y,<br>
	 * byte w,<br>
	 * byte h
	 * <p>
	 * both the same value is no clip frame.
	 */
	static byte[][][] effectClipData;

	/**
	 * 效果帧数据<br>
	 * byte ,摆放方式,(1B)<br>
	 * short ,Dx(2B)<br>
	 * short ,Dy(2B)<br>
	 * short, frameID(2B)
	 */
	static byte[][][] effectFrameData;

	/**
	 * 效果动作数据<br>
	 * byte[frameCounts],<br>
	 * byte[durations],<br>
	 * short[animats]
	 */
	static byte[][][][] effectMotionData;
	// /********************************/
}
