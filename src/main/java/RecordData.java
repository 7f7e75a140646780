/**
 * Plain data holder with no methods: a name, a description, short fields for costs, bonuses,
 * effects and status values, and two byte arrays of hit frames. No field has an initializer, so
 * the strings and arrays start as null and the numbers as zero.
 */
public class RecordData {
    String name;
    String description;
    short targetType;
    short useLimit;
    short attackMode;
    short castEffect;
    short hitEffect;
    short luck;
    byte[] hitFrames;
    byte[] hitFrames2;
    byte castLength2;
    byte hitCount2;
    short hpCost;
    short mpCost;
    short damageFormula;
    short damageBase;
    short damagePerLevel;
    short attackBonus;
    short defenseBonus;
    short speedBonus;
    short hitCount;
    short castEffect2;
    short hitEffect2;
    short dodgeBonus;
    short statusRounds;
    short statusChance;
    short removedStatus;
    short addedStatus;
    short critBonus;
    short castLength;
}
