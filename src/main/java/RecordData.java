/**
 * Plain field record with no behaviour; each short field holds -32768 to 32767.
 */
public class RecordData {
    String name;
    String description;
    short hitPoints;
    short magicPoints;
    short attackPower;
    short defensePower;
    short speed;
    short luck;
    byte[] iconBytes;
    byte[] bodyBytes;
    byte element;
    byte category;
    short width;
    short height;
    short frameIndex;
    short frameDelay;
    short cols;
    short rows;
    short offsetX;
    short offsetY;
    short level;
    short experience;
    short gold;
    short animStart;
    short animEnd;
    short extra;
    short flags;
    short price;
    short extra2;
    short extra3;
}
