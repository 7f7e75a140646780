/**
 * Holds the data for one piece of equipment, extending ItemInterface with a slot or attribute
 * type, a class limit, a level, stat bonuses and four skill bytes. The constants name the codes
 * that those byte fields hold, and the class has no methods.
 */
public class equip extends ItemInterface
{
	byte type;

	/**
	 * A new equip starts with limit 0, which equals LIMIT_NULL.
	 */
	byte limit;

	byte lev;

	// 武器属性
	short att;
	
	short def;
	
	short speed;
	
	short suits;
	
	short cri;
	
	short heal;
	
	byte miss;

	short HP;

	short MP;
	
	byte special;
	
	byte resistance;
	
	byte hit;

	/**
	 * Each instance gets its own four-entry array, and every entry is 0 until it is filled.
	 */
	byte[] equipSkill = new byte[4];
	
	//攻击属性
	public static final byte TYPE_无 = 1;

	public static final byte TYPE_锋利1 = 2;

	public static final byte TYPE_锋利2 = 3;

	public static final byte TYPE_坚固1 = 4;

	public static final byte TYPE_坚固2 = 5;

	public static final byte TYPE_迅捷 = 6;

	public static final byte TYPE_强身1 = 7;

	public static final byte TYPE_强身2 = 8;

	public static final byte TYPE_心法1 = 9;

	public static final byte TYPE_心法2 = 10;

	public static final byte TYPE_中毒攻击 = 11;

	public static final byte TYPE_睡眠攻击 = 12;

	public static final byte TYPE_衰弱攻击 = 13;

	public static final byte TYPE_眩晕攻击 = 14;

	public static final byte TYPE_连斩 = 15;

	public static final byte TYPE_必杀 = 16;

	public static final byte TYPE_吸血 = 17;

	public static final byte TYPE_吸魔 = 18;

	public static final byte TYPE_回避 = 19;

	//防守属性
	public static final byte TYPE_中毒免疫 = 20;

	public static final byte TYPE_木化免疫 = 21;

	public static final byte TYPE_睡眠免疫 = 22;

	public static final byte TYPE_眩晕免疫 = 23;

	public static final byte TYPE_再生 = 24;

	public static final byte TYPE_冥想 = 25;

	public static final byte TYPE_永恒 = 26;

	public static final byte TYPE_医术 = 27;

	public static final byte TYPE_破甲 = 28;

	public static final byte TYPE_幸运 = 29;

	//装备部位
	public static final byte TYPE_WEAPON = 0;

	/**
	 * The slot codes 1 to 3 share their values with TYPE_无, TYPE_锋利1 and TYPE_锋利2, so a stored
	 * byte by itself does not show which group it belongs to.
	 */
	public static final byte TYPE_ARMOR = 1;

	public static final byte TYPE_SHOE = 2;

	public static final byte TYPE_EXTRA = 3;
	
	//适用限制
	public static final byte LIMIT_NULL = 0;

	public static final byte LIMIT_FIGHTER = 1;// 只能战士使用

	public static final byte LIMIT_PRIST = 2;// 只能牧师使用

	public static final byte LIMIT_MAGE = 3;// 只能法师使用

	public static final byte LIMIT_THIEF = 4;// 只能盗贼使用
}
