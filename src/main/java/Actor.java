/**
 * Plain data holder that extends DataEntry with byte and short stat fields, a four-byte skills
 * array allocated per instance, and three groups of byte constants: OP_1 to OP_29 valued 1 to 29,
 * SLOT_NONE to SLOT_C valued 0 to 3, and MODE_NONE to MODE_D valued 0 to 4. It declares no
 * methods, so its package-private fields are set and read by code outside its own body.
 * maxHitPoints and experience are bytes, limited to -128..127, while hitPoints is a short.
 */
public class Actor extends DataEntry
{
	byte slotType;
	byte level;
	byte requiredLevel;
	short attackBonus;
	short defenseBonus;
	short speed;
	short suit;
	short height2;
	short hitPoints;
	byte maxHitPoints;
	short maxHpBonus;
	short maxMpBonus;
	byte experience;
	byte resistance;
	byte animIndex;
	byte[] skills = new byte[4];
   
	public static final byte OP_1 = 1;
	public static final byte OP_2 = 2;
	public static final byte OP_3 = 3;
	public static final byte OP_4 = 4;
	public static final byte OP_5 = 5;
	public static final byte OP_6 = 6;
	public static final byte OP_7 = 7;
	public static final byte OP_8 = 8;
	public static final byte OP_9 = 9;
	public static final byte OP_10 = 10;
	public static final byte OP_11 = 11;
	public static final byte OP_12 = 12;
	public static final byte OP_13 = 13;
	public static final byte OP_14 = 14;
	public static final byte OP_15 = 15;
	public static final byte OP_16 = 16;
	public static final byte OP_17 = 17;
	public static final byte OP_18 = 18;
	public static final byte OP_19 = 19;
	public static final byte OP_20 = 20;
	public static final byte OP_21 = 21;
	public static final byte OP_22 = 22;
	public static final byte OP_23 = 23;
	public static final byte OP_24 = 24;
	public static final byte OP_25 = 25;
	public static final byte OP_26 = 26;
	public static final byte OP_27 = 27;
	public static final byte OP_28 = 28;
	public static final byte OP_29 = 29;
	public static final byte SLOT_NONE = 0;
	public static final byte SLOT_A = 1;
	public static final byte SLOT_B = 2;
	public static final byte SLOT_C = 3;
	public static final byte MODE_NONE = 0;
	public static final byte MODE_A = 1;
	public static final byte MODE_B = 2;
	public static final byte MODE_C = 3;
	public static final byte MODE_D = 4;
	
}
