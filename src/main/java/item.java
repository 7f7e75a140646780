/**
 * Holds the data for one item, extending ItemInterface with a target area, a usage limit, HP and
 * MP values, max-stat values, a state to remove and a skill id. The constants name the codes for
 * area, limit and removeState.
 */
public class item extends ItemInterface
{
	// ////////////////////////////////物品的固有属性/////////////////////////////////////////////////////////////

	short area;

	/**
	 * An unset limit is 0, which reads as LIMIT_MAP rather than LIMIT_NO.
	 */
	short limit;

	short reusable;

	short hp1;

	short hp2;

	short mp1;

	short mp2;

	short hp_Max;

	short mp_Max;

	short att_Max;

	short def_Max;

	short speed_Max;

	short removeState;

	short special;

	short skill = 0;

	//适用范围
	public static final byte AREA_NULL = 0;

	public static final byte AREA_USER = 1;// 自己

	public static final byte AREA_EMY_SIN = 2;// 单个敌人

	public static final byte AREA_EMY_ALL = 3;// 所有敌人

	public static final byte AREA_TEAM_SIN = 4;// 单个队友

	public static final byte AREA_TEAM_ALL = 5;// 所有队友

	public static final byte AREA_DEAD_SIN = 6;// 单个死亡

	public static final byte AREA_DEAD_ALL = 7;// 所有死亡

	public static final byte AREA_ALL = 8;// 所有单位

	//使用限制
	public static final byte LIMIT_MAP = 0;// 地图不能使用

	public static final byte LIMIT_BATTLE = 1;// 战斗不能使用

	public static final byte LIMIT_NO = 2;// 无限制

	public static final byte LIMIT_武器 = 3;

	public static final byte LIMIT_防具 = 4;

	public static final byte LIMIT_饰品 = 5;

	//解异常状态
	public static final byte ST_NULL = 0;

	public static final byte ST_DEAD = 1;

	public static final byte ST_POISON = 2;

	public static final byte ST_WOOD = 3;

	public static final byte ST_SLEEP = 4;

	public static final byte ST_STUN = 5;

	/**
	 * The ST_ codes run in sequence from 0 to 6, so they cannot be combined as bit flags, and
	 * ST_ALL is its own code.
	 */
	public static final byte ST_ALL = 6;
}
