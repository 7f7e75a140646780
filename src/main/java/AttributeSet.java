/**
 * Holds one entry's numeric attributes as short fields, all package-visible and with no methods,
 * beside three groups of byte constants for element, rank and size codes. Only initialLevel has an
 * explicit initializer, and its value of zero is what Java would assign anyway.
 */
public class AttributeSet extends DataEntry {
    public AttributeSet() {
    }

    short targetKind;
    short useLimit;
    short reusable;
    short hpGain;
    short hpPercent;
    short mpGain;
    short mpPercent;
    short maxHpGain;
    short maxMpGain;
    short attackGain;
    short defenseGain;
    short agilityGain;
    short statusType;
    short expBonus;
    short initialLevel = 0;
    /**
     * Element codes are the consecutive values 0 to 8, with 0 meaning none.
     */
    public static final byte ELEMENT_NONE = 0;
    public static final byte ELEMENT_FIRE = 1;
    public static final byte ELEMENT_WATER = 2;
    public static final byte ELEMENT_WIND = 3;
    public static final byte ELEMENT_EARTH = 4;
    public static final byte ELEMENT_LIGHT = 5;
    public static final byte ELEMENT_DARK = 6;
    public static final byte ELEMENT_HOLY = 7;
    public static final byte ELEMENT_ICE = 8;
    /**
     * Rank codes are consecutive from 0 to 5.
     */
    public static final byte RANK_LOW = 0;
    public static final byte RANK_MID = 1;
    public static final byte RANK_HIGH = 2;
    public static final byte RANK_TOP = 3;
    public static final byte RANK_SPECIAL = 4;
    public static final byte RANK_BOSS = 5;
    /**
     * Size codes are consecutive from 0 to 6, the last one marking an unknown size.
     */
    public static final byte SIZE_SMALL = 0;
    public static final byte SIZE_MEDIUM = 1;
    public static final byte SIZE_LARGE = 2;
    public static final byte SIZE_HUGE = 3;
    public static final byte SIZE_GIANT = 4;
    public static final byte SIZE_COLOSSAL = 5;
    public static final byte SIZE_UNKNOWN = 6;
}
