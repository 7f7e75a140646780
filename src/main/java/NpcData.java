/**
 * 与动作相关的素材
 */
public final class NpcData {
	/**
	 * Declared without an initializer, like the other array tables here that have none, so it
	 * stays null until something assigns it.
	 */
	static byte[][] propLists;

	static int[][] propValues;

	public static final byte kindNone = 0;
	public static final byte kindOne = 1;

	static short[][] propStats;

	public static final byte typeZero = 0;
	public static final byte typeOne = 1;
	public static final byte typeTwo = 2;
	public static final byte typeThree = 3;
	public static final byte typeFour = 4;
	public static final byte typeFive = 5;
	public static final byte typeSix = 6;
	public static final byte typeSeven = 7;
	public static final byte typeEight = 8;
	public static final byte typeNine = 9;
	public static final byte typeTen = 10;
	public static final byte typeEleven = 11;
	public static final byte typeTwelve = 12;

	/**
	 * Holds 32 codes between 108 and 134. 129 appears at six positions (7, 16, 21, 22, 25, 31), so
	 * different indexes can give the same code and a code cannot be mapped back to a single index.
	 */
	static short[] stateCodes = new short[]{108, 109, 119, 127, 130, 131, 132, 129, 133, 134, 110, 111, 112, 113, 114, 115, 129, 116, 117, 118, 120, 129, 129, 121, 122, 129, 123, 124, 125, 126, 128, 129};

	public static final byte modeZero = 0;
	public static final byte modeOne = 1;
	public static final byte modeTwo = 2;
	public static final byte modeThree = 3;
	public static final byte modeFour = 4;
	public static final byte modeFive = 5;
	public static final byte modeSix = 6;

	//以\0结束
	static byte[] spriteIds = new byte[]{0x27, 0x0A, 0};

	static byte[][][] spriteClips;

	static byte[][][] spriteFrames;

	static byte[][][][] spriteMotions;

	/**
	 * Each of the 40 entries equals its own index, from 0 to 0x27, so a lookup returns the index
	 * unchanged. An index of 40 or more throws ArrayIndexOutOfBoundsException.
	 */
	static byte[] fighterIds = {0x0, 0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7, 0x8, 0x9, 0xA, 0xB, 0xC, 0xD, 0xE, 0xF, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1A, 0x1B, 0x1C, 0x1D, 0x1E, 0x1F, 0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27};

	static byte[][][] fighterClips;

	static byte[][][] fighterFrames ;

	static byte[][][][] fighterMotions;

	static String[] propNames;

	/**
	 * Same identity layout as fighterIds but one entry longer, reaching 0x28, so index 40 is
	 * valid here.
	 */
	static byte[] effectIds = {0x0, 0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7, 0x8, 0x9, 0xA, 0xB, 0xC, 0xD, 0xE, 0xF, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1A, 0x1B, 0x1C, 0x1D, 0x1E, 0x1F, 0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28};

	/**
	 * Fourteen rows of differing length, each holding a whole number of five-value groups; for
	 * example, row 0 has two groups and row 5 has nine.
	 */
	static short[][] sharedFrames = new short[][]{{0, 0, 0, 26, 0, 0, 26, 0, 0, 1}, {1, 0, 0, 27, 0, 1, 27, 0, 0, 1}, {1, 27, 0, 0, 1, 2, 1, -11, 33, 0, 1, 0, 0, 27, 0}, {0, 37, 0, 0, 1, 5, 7, -13, 26, 0, 2, 0, -45, 43, 0, 0, 11, 0, 26, 0}, {6, 10, -9, 26, 1, 4, 0, -35, 38, 1, 3, 2, -68, 34, 1, 1, 11, 0, 27, 0, 1, 38, 0, 0, 1}, {2, 42, -120, 0, 1, 5, 24, -88, 8, 1, 9, 18, -74, 18, 1, 7, 11, -74, 26, 1, 8, 0, -44, 34, 1, 11, 0, -6, 31, 1, 2, 29, -14, 13, 1, 0, 2, 0, 34, 0, 0, 27, 0, 9, 1}, {4, 5, -178, 29, 1, 9, 6, -155, 29, 0, 10, 21, -86, 11, 0, 12, 0, -11, 27, 0, 2, 41, -35, 0, 1, 5, 25, -3, 6, 1, 1, 27, 0, 7, 1, 1, 0, 0, 34, 0}, {13, 2, -185, 35, 1, 14, 6, -152, 30, 1, 15, 22, -129, 22, 1, 17, 20, -112, 20, 0, 18, 11, -101, 27, 0, 16, 5, -47, 38, 0, 3, 34, -71, 2, 0, 4, 38, -38, 0, 0, 6, 27, -12, 9, 0, 0, 26, 0, 13, 1, 0, 0, 0, 39, 0}, {4, 38, -178, 6, 0, 9, 38, -155, 7, 1, 10, 20, -86, 22, 1, 12, 37, -11, 0, 1, 2, 0, -33, 51, 0, 5, 7, -1, 34, 0, 1, 10, 0, 34, 0, 1, 37, 0, 7, 1}, {13, 33, -190, 1, 0, 14, 28, -157, 5, 0, 15, 20, -134, 21, 0, 17, 19, -117, 18, 1, 18, 25, -106, 10, 1, 16, 37, -52, 3, 1, 3, 2, -67, 31, 1, 4, 0, -34, 35, 1, 6, 10, -8, 23, 1, 0, 10, 0, 26, 0, 0, 36, 0, 0, 1}, {17, 15, -188, 17, 0, 18, 6, -177, 24, 0, 16, 0, -123, 35, 0, 2, 36, -118, 1, 1, 13, 21, -95, 8, 1, 9, 19, -72, 12, 1, 7, 12, -72, 20, 1, 8, 2, -41, 27, 1, 11, 2, -3, 24, 1, 2, 30, -8, 7, 1, 1, 3, 0, 27, 0, 1, 30, 0, 0, 1}, {4, 5, -179, 29, 1, 9, 6, -156, 29, 0, 10, 21, -87, 11, 0, 12, 0, -12, 27, 0, 2, 41, -36, 0, 1, 5, 25, -4, 6, 1, 0, 1, 0, 34, 0, 0, 27, 0, 8, 1}, {13, 2, -184, 35, 1, 14, 6, -151, 30, 1, 15, 22, -128, 22, 1, 17, 20, -111, 20, 0, 18, 11, -100, 27, 0, 16, 5, -46, 38, 0, 3, 34, -70, 2, 0, 4, 38, -37, 0, 0, 6, 27, -11, 9, 0, 1, 27, 0, 11, 1, 1, 0, 0, 38, 0}, {17, 0, -65, 15, 1, 18, 6, -54, 7, 1, 16, 18, 0, 0, 1}};

	static byte[][] baseFrames;

	static byte[][] baseClips;

	static byte[][][] baseMotions;

	static byte[][][] effectClips;

	static byte[][][][] effectMotions;

	static byte[][][] effectFrames;

	/**
	 * 读取动作数据中的字段: 0 和 1 来自首字节, 2 是第二字节,
	 * 3 到 6 是 params[2..6] 中打包的四个 10 位带符号值 (最高位为符号位).
	 */
	static int getMotionValue(byte[] params, int flag) {
		// Flags 0 and 1 split the first byte into its upper six bits (0..63) and its lower two
		// bits (0..3). Flag 2 returns the second byte sign-extended (-128..127).
		switch (flag) {
			case 0:
				return (params[0] >> 2) & 0x3f;
			case 1:
				return (params[0]) & 0x3;
			case 2:
				return params[1];
			case 3:
			case 4:
			case 5:
			case 6: {
				// The five bytes params[2..6] form a 40-bit big-endian number. Flag 3 shifts by 30
				// to take the top ten bits, and each later flag shifts ten bits less, so flag 6
				// takes the lowest ten. The shift binds looser than the subtraction and tighter
				// than the mask. params needs at least seven bytes for these flags.
				int rawValue = (int) (((long) Painter.unsignedByte(params[2]) << 32 | ((long) Painter.unsignedByte(params[3])) << 24 | ((long) Painter.unsignedByte(params[4])) << 16 | ((long) Painter.unsignedByte(params[5])) << 8 | Painter.unsignedByte(params[6])) >> 30 - 10 * (flag - 3) & 0x3ff);
				// Sign and magnitude, not two's complement: raw 0x205 gives -5 and 0x005 gives 5,
				// so results lie in -511..511, and raw 0x200 yields 0.
				return (rawValue & 0x200) == 0 ? rawValue & 0x1ff : -(rawValue & 0x1ff);
			}
		}
		// Any other flag falls through to here. Integer.MAX_VALUE lies outside every valid range
		// above, so it cannot be mistaken for a real field.
		System.out.println("getMotionValue error!");
		return Integer.MAX_VALUE;
	}
}
