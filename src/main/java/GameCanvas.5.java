import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas {
  MainScene game;
  static byte directionB = -3;
  public static int charWidth;
  public static int fontHeight;
  protected static final byte KEY_ZERO = 48;
  public int mode;
  boolean focused;
  String[] infoLines;
  int[][] grid;
  int heroIndex;
  public int classIndex;
  public static int currentIndex;
  String[] skillNames;
  int cursor;
  public static byte MAX_TRIES = 5;
  public byte amount;
  byte focusIndex;
  byte blinkFrame;
  byte accessorySlot;
  byte itemSlot;
  public byte countLevel;

  /**
   * Each case takes its left half from a cell in sheet 259 and its right half from row 0 of the
   * same column. Both halves are 26 by 13 and placed side by side. Any k outside 0..12, including
   * the 13 used for nothing held, draws the default pair from sheet 52.
   */
  public void drawIconPair(int xc, int yc, int k, int d) {
    switch (k) {
    default:
      Painter.alphaTo(52, xc, yc + 6, 22, 31, 26, 3, 20, (byte)0, d);
      Painter.alphaTo(52, xc + 26, yc + 6, 22, 31, 26, 3, 20, (byte)0, d);
      return;
    case 0:
      Painter.alphaTo(259, xc, yc, 26, 13, 26, 13, 20, (byte)0, d);
      Painter.alphaTo(259, xc + 26, yc, 26, 0, 26, 13, 20, (byte)0, d);
      return;
    case 1:
      Painter.alphaTo(259, xc, yc, 0, 13, 26, 13, 20, (byte)0, d);
      Painter.alphaTo(259, xc + 26, yc, 0, 0, 26, 13, 20, (byte)0, d);
      return;
    case 2:
      Painter.alphaTo(259, xc, yc, 0, 26, 26, 13, 20, (byte)0, d);
      Painter.alphaTo(259, xc + 26, yc, 0, 0, 26, 13, 20, (byte)0, d);
      return;
    case 3:
      Painter.alphaTo(259, xc, yc, 0, 39, 26, 13, 20, (byte)0, d);
      Painter.alphaTo(259, xc + 26, yc, 0, 0, 26, 13, 20, (byte)0, d);
      return;
    case 4:
      Painter.alphaTo(259, xc, yc, 0, 52, 26, 13, 20, (byte)0, d);
      Painter.alphaTo(259, xc + 26, yc, 0, 0, 26, 13, 20, (byte)0, d);
      return;
    case 5:
      Painter.alphaTo(259, xc, yc, 52, 13, 26, 13, 20, (byte)0, d);
      Painter.alphaTo(259, xc + 26, yc, 52, 0, 26, 13, 20, (byte)0, d);
      return;
    case 6:
      Painter.alphaTo(259, xc, yc, 52, 26, 26, 13, 20, (byte)0, d);
      Painter.alphaTo(259, xc + 26, yc, 52, 0, 26, 13, 20, (byte)0, d);
      return;
    case 7:
      Painter.alphaTo(259, xc, yc, 26, 13, 26, 13, 20, (byte)0, d);
      Painter.alphaTo(259, xc + 26, yc, 26, 0, 26, 13, 20, (byte)0, d);
      return;
    case 8:
      Painter.alphaTo(259, xc, yc, 26, 26, 26, 13, 20, (byte)0, d);
      Painter.alphaTo(259, xc + 26, yc, 26, 0, 26, 13, 20, (byte)0, d);
      return;
    case 9:
      Painter.alphaTo(259, xc, yc, 26, 39, 26, 13, 20, (byte)0, d);
      Painter.alphaTo(259, xc + 26, yc, 26, 0, 26, 13, 20, (byte)0, d);
      return;
    case 10:
      Painter.alphaTo(259, xc, yc, 26, 52, 26, 13, 20, (byte)0, d);
      Painter.alphaTo(259, xc + 26, yc, 26, 0, 26, 13, 20, (byte)0, d);
      return;
    case 11:
      Painter.alphaTo(259, xc, yc, 52, 39, 26, 13, 20, (byte)0, d);
      Painter.alphaTo(259, xc + 26, yc, 52, 0, 26, 13, 20, (byte)0, d);
      return;
    case 12:
      Painter.alphaTo(259, xc, yc, 52, 52, 26, 13, 20, (byte)0, d);
      Painter.alphaTo(259, xc + 26, yc, 52, 0, 26, 13, 20, (byte)0, d);
      return;
    }
  }

  public void drawClassPanel(int x, int y) {
    if(focused) {
      // the arrow frames alternate on every draw
      byte[][] frames = {{0, 0, 10, 11}, {10, 0, 12, 11}};
      // blinkFrame toggles between 0 and 1 on each draw, and frame 1 also shifts both arrows one
      // pixel left.
      blinkFrame++;
      if(blinkFrame > 1)
        blinkFrame = (byte)0;
      byte[] offsets;
      Painter.alphaTo(45, x + 36 + (offsets = (new byte[] {0, -1}))[blinkFrame], y + 40, frames[blinkFrame], 36, (byte)0, 10000);
      Painter.alphaTo(45, x + 131 + offsets[blinkFrame], y + 40, frames[blinkFrame], 36, (byte)1, 10000);
    }
    // This table is indexed by the handCards value, so that value must be 0, 1 or 2.
    int[] portraitRows = {0, 2, 1};
    Painter.alphaTo(264, x + 54, y + 26, 0, 19 * portraitRows[MainScene.handCards[classIndex]], 70, 19, 20, (byte)0, 10000);
    Character character = MainScene.slots[MainScene.handCards[classIndex]];
    // infoLines must hold at least nine entries.
    infoLines[0] = character.heroName;
    infoLines[1] = new StringBuffer().append("\u7b49\u7ea7\uff1a").append(character.level).toString();
    infoLines[2] = new StringBuffer().append("\u751f\u547d\uff1a").append(character.getMaxHp()).toString();
    infoLines[3] = new StringBuffer().append("\u9b54\u6cd5\uff1a").append(character.getMaxMp()).toString();
    infoLines[4] = new StringBuffer().append("\u653b\u51fb\uff1a").append(character.getAttack()).toString();
    infoLines[5] = new StringBuffer().append("\u9632\u5fa1\uff1a").append(character.getDefense()).toString();
    infoLines[6] = new StringBuffer().append("\u901f\u5ea6\uff1a").append(character.getSpeed()).toString();
    infoLines[7] = new StringBuffer().append("\u7ecf\u9a8c\uff1a").append(character.pendingExp).toString();
    infoLines[8] = new StringBuffer().append("\u4e0b\u7ea7\uff1a").append(character.expNeeded).toString();
    for(int row = 0; row < 5; row++) {
      Painter.alphaTo((byte)0, x + 70, y + 47 + 14 * row, 97, 12, 3, 3, true, 20, 8802847, 10000);
      Painter.alphaTo(245, x + 74, y + 48 + 14 * row, 0, 10 * row, 23, 10, 20, (byte)0, 10000);
    }
    drawNumber((short)240, character.hp, x + 136, y + 42, 1, 10000, true);
    drawNumber((short)240, character.mp, x + 136, y + 42 + 14, 1, 11000, true);
    drawNumber((short)246, character.getAttack(), x + 120, y + 47 + 28, 2, 10000, true);
    drawNumber((short)246, character.getDefense(), x + 120, y + 47 + 42, 2, 10000, true);
    drawNumber((short)246, character.getSpeed(), x + 120, y + 47 + 56, 2, 10000, true);
    // Multiplying before dividing keeps precision: hp 30 of 120 gives 50*30/120 = 12 pixels. The
    // width is capped at the full 50 if hp exceeds the maximum. A maximum of 0 throws
    // ArithmeticException.
    int barWidth = Math.min(50 * character.hp / character.getMaxHp(), 50);
    Painter.alphaTo(153, x + 103, y + 50, 0, 8, 54, 8, 20, (byte)0, 10000);
    Painter.alphaTo(153, x + 105, y + 51, 1, 0, barWidth, 4, 20, (byte)0, 10000);
    barWidth = 50 * character.mp / character.getMaxMp();
    // the result is not used, so the mana bar width is not clamped
    Math.min(barWidth, 50);
    Painter.alphaTo(153, x + 103, y + 62, 0, 8, 54, 8, 20, (byte)0, 10000);
    Painter.alphaTo(153, x + 105, y + 63, 1, 3, barWidth, 4, 20, (byte)0, 10000);
    drawSmallFrame(x + 8, y + 53, 52, 66, 10000);
    short[] animIds = {108, 109, 119};
    byte[] spriteIndexes = {1, 2, 0};
    byte[] spriteOffsets = {-15, -10, -10};
    byte spriteIndex = spriteIndexes[MainScene.handCards[classIndex]];
    // accessorySlot counts draws; once it passes 5, each further draw also advances itemSlot, and
    // when itemSlot passes 1 both restart at 0. Starting from 0,0, itemSlot becomes 1 on the sixth
    // draw and 0 again on the seventh, so the sprite frame repeats every seven draws.
    if(++accessorySlot > 5)
      if(++itemSlot > 1) {
        accessorySlot = (byte)0;
        itemSlot = (byte)0;
      }
    System.out.println(new StringBuffer().append("id ==== ").append(spriteIndex).toString());
    // The x position is x minus the per-index offset, plus 10 unless the index is 1. Index 0 lands
    // at x + 25, index 1 at x + 10, and index 2 at x + 20.
    Painter.alphaTo(animIds[spriteIndex], NpcData.spriteIds[spriteIndex], NpcData.spriteFrames[spriteIndex], x - spriteOffsets[spriteIndex] + (spriteIndex == 1 ? 0 : 10), y + 100, itemSlot, false, 12000);
    int levelX = 11;
    int levelY = 101;
    Painter.alphaTo(244, x + levelX, y + levelY, 20, (byte)0, 10000);
    drawNumber((short)246, character.level, x + levelX + 27, y + levelY + 3, 1, 10000, true);
    // For example, 30 of 60 experience gives 45*30/60 = 22 pixels. expNeeded must be nonzero.
    int expWidth = 45 * character.pendingExp / character.expNeeded;
    Painter.alphaTo((byte)1, x + levelX + 1, y + levelY + 14, expWidth, 1, true, 20, 3390259, 10000);
    Painter.alphaTo((byte)1, x + levelX + 1, y + levelY + 14 + 1, expWidth, 1, true, 20, 1135889, 10000);
    Painter.alphaTo((byte)0, x + 70, y + 116, 97, 15, 3, 3, true, 20, 4725530, 10000);
    int heroType = getCommonHeight(MainScene.handCards[classIndex]);
    drawIconPair(x + 68 + 23, y + 117, heroType, 10000);
    drawSmallFrame(x + 10, y + 132, 154, 41, 10000);
    drawWrappedText(skillNames[heroType], 10, x + 19, y + 135, 138, 40, 16773223, 10000);
  }

  public void drawDetailPanel() {
    int left = MainScene.view.scrollX + 32;
    int top = MainScene.view.scrollY + 58;
    drawFrame2(left, top, 176, 204, 10000);
    Character character = MainScene.slots[MainScene.handCards[heroIndex]];
    // This stays equip 1 when no source applies or the chosen slot is empty. -1 marks an empty
    // equip slot, and a grid row counts only when its id is above 0.
    byte equipId = 1;
    // The source depends on directionB and mode. 3 with mode 2 reads the hero's slot at cursor, 3
    // with mode 3 reads the bag entry at currentIndex, and 28 reads the grid row at focusIndex.
    if(directionB == 3 && mode == 2) {
      if(character.equipSlots[cursor][0] != -1)
        equipId = character.equipSlots[cursor][0];
    } else if(directionB == 3 && mode == 3) {
      equipId = ((byte[])MainScene.bagSlots[currentIndex])[0];
    } else if(directionB == 28 && gridData.length > 0) {
      if(gridData[focusIndex][0] > 0)
        equipId = (byte)gridData[focusIndex][0];
    }
    drawSmallFrame(left + 30, top + 6, 116, 25, 10000);
    Painter.alphaTo((byte)4, new StringBuffer().append("").append(MainScene.equips[equipId].label).toString(), left + 88, top + 6 + (25 - fontHeight) / 2, 17, 16777215, 10000);
    int[] bonuses = new int[3];
    bonuses[0] = MainScene.equips[equipId].attackBonus;
    bonuses[1] = MainScene.equips[equipId].defenseBonus;
    bonuses[2] = MainScene.equips[equipId].speedBonus;
    byte[] statIcons = {2, 3, 4};
    drawSmallFrame(left + 35, top + 33, 105, 18, 10000);
    for(int stat = 0; stat < bonuses.length; stat++) {
      // Only positive bonuses are drawn.
      if(bonuses[stat] > 0) {
        int offsetX = -8;
        int offsetY = 0;
        Painter.alphaTo(245, left + 60 + offsetX, top + 37 + offsetY, 0, 10 * statIcons[stat], 23, 10, 20, (byte)0, 10000);
        Painter.alphaTo(177, left + 86 + offsetX, top + 38 + offsetY, 70, 0, 8, 9, 20, (byte)0, 10000);
        drawNumber((short)246, bonuses[stat], left + 96 + offsetX, top + 38 + offsetY, 2, 10000, true);
      }
    }
    for(int row = 0; row < 3; row++) {
      Painter.alphaTo((byte)0, left + 5, top + 56 + row * 24, 166, 22, 2, 2, true, 20, 8802847, 10000);
      // Each equip record keeps its id at [0] and up to three effect ids at [1..3]. An effect of 0
      // or below draws nothing.
      byte effect = 0;
      if(directionB == 3 && mode == 2) {
        effect = character.equipSlots[cursor][row + 1];
      } else if(directionB == 3 && mode == 3) {
        effect = ((byte[])MainScene.bagSlots[currentIndex])[row + 1];
      } else if(directionB == 28 && gridData.length > 0)
        if(gridData[focusIndex][0] > 0)
          effect = (byte)gridData[focusIndex][row + 1];
      if(effect > 0) {
        drawIcon2(left + 10, top + 56 + 4 + row * 24, effect);
        drawEffectText(left + 33, top + 56 + (22 - fontHeight) / 2 + row * 24, effect);
      }
    }
    Painter.alphaTo((byte)0, left + 42, top + 130, 97, 15, 2, 2, true, 20, 8802847, 10000);
    int heroType = getCommonHeight(MainScene.handCards[heroIndex]);
    short equipType = MainScene.equips[equipId].iconId;
    drawIconPair(left + 38 + 24, top + 130 + 1, equipType, 10000);
    // Centering assumes every character is charWidth wide. The text is highlighted when the
    // equip's icon type matches the hero's type.
    drawWrappedText(skillNames[equipType], 10, left + (176 - charWidth * skillNames[equipType].length()) / 2, top + 145, 138, 34, heroType == equipType ? 7284483 : 10855845, 10000);
    drawArrows(left, top + 200, false, true, 20000);
  }

  public void drawClassDetail(int x, int y, int state) {
    if(focused) {
      // the arrow frames alternate on every draw
      byte[][] frames = {{0, 0, 10, 11}, {10, 0, 12, 11}};
      blinkFrame++;
      if(blinkFrame > 1)
        blinkFrame = (byte)0;
      byte[] offsets;
      Painter.alphaTo(45, x + 36 + (offsets = new byte[] {0, -1})[blinkFrame], y + 40, frames[blinkFrame], 36, (byte)0, 10000);
      Painter.alphaTo(45, x + 131 + offsets[blinkFrame], y + 40, frames[blinkFrame], 36, (byte)1, 10000);
    }
    int[] portraitRows = {0, 2, 1};
    Painter.alphaTo(264, x + 54, y + 26, 0, 19 * portraitRows[MainScene.handCards[heroIndex]], 70, 19, 20, (byte)0, 10000);
    Character character = MainScene.slots[MainScene.handCards[heroIndex]];
    for(int slot = 0; slot < 3; slot++) {
      Painter.alphaTo(165, x + 14, y + 50 + slot * 23, 0, 1, 18, 18, 20, (byte)0, 10000);
      // An icon is drawn only for an id above 0, while a label is drawn for any id other than -1.
      if(character.equipSlots[slot][0] > 0)
        drawIcon(x + 15, y + 51 + slot * 23, MainScene.equips[character.equipSlots[slot][0]].iconIndex - 1);
    }
    for(int slot = 0; slot < 3; slot++) {
      Painter.alphaTo((byte)0, x + 13 + 25, y + 49 + slot * 23, 127, 19, 4, 4, true, 20, 8802847, 10000);
      if(character.equipSlots[slot][0] != -1)
        Painter.alphaTo((byte)4, MainScene.equips[character.equipSlots[slot][0]].label, x + 38 + (127 - MainScene.equips[character.equipSlots[slot][0]].label.length() * charWidth) / 2, y + 48 + 1 + (22 - fontHeight) / 2 + slot * 23, 20, slot == cursor && focused ? 16773223 : 14322241, 10000);
    }
    if(focused)
      Painter.alphaTo(165, x + 13, y + 49 + cursor * 23, 18, 0, 20, 20, 20, (byte)0, 10000);
    Painter.alphaTo((byte)0, x + 68, y + 115, 97, 15, 4, 4, true, 20, 4725530, 10000);
    drawIconPair(x + 68 + 22, y + 116, getCommonHeight(MainScene.handCards[heroIndex]), 10000);
    drawSmallFrame(x + 11, y + 132, 154, 42, 10000);
    // Bonus and effect details appear only when the cursor slot is filled.
    if(character.equipSlots[cursor][0] != -1) {
      int[] bonuses = new int[3];
      bonuses[0] = MainScene.equips[character.equipSlots[cursor][0]].attackBonus;
      bonuses[1] = MainScene.equips[character.equipSlots[cursor][0]].defenseBonus;
      bonuses[2] = MainScene.equips[character.equipSlots[cursor][0]].speedBonus;
      byte[] statIcons = {2, 3, 4};
      for(int stat = 0; stat < bonuses.length; stat++) {
        if(bonuses[stat] > 0) {
          Painter.alphaTo(245, x + 22, y + 138, 0, 10 * statIcons[stat], 23, 10, 20, (byte)0, 10000);
          Painter.alphaTo(177, x + 49, y + 139, 70, 0, 8, 9, 20, (byte)0, 10000);
          drawNumber((short)246, bonuses[stat], x + 61, y + 138, 2, 10000, true);
        }
      }
      for(int col = 0; col < 3; col++) {
        byte effect = character.equipSlots[cursor][col + 1];
        if(effect > 0)
          drawIcon2(x + 107 + col * 18, y + 137, effect);
      }
      Painter.alphaTo(273, x + 11 + 38, y + 155, 20, (byte)0, 10000);
      return;
    }
  }

  public void drawRoundBox(int x, int y, int width, int height, int arcWidth, int arcHeight, int color, int depth) {
    Painter.alphaTo((byte)0, x, y, width, height, arcWidth, arcHeight, true, 20, color, depth);
  }

  short[][] gridData;
  int itemCount2;
  static byte[] extraData;

  static {
    fontHeight = font.getHeight();
    // A single wide glyph sets charWidth, which the panels use as the width of every character
    // when centering text.
    charWidth = font.stringWidth("\u5b57");
    extraData = new byte[39];
  }

  public void skillGrid(int x, int y, int state) {
    // There are twelve rows of three ids each. The largest id is 38, which matches the 39 entries
    // in extraData.
    byte[][] skillRows = {{38, 12, 24}, {1, 13, 25}, {2, 14, 26}, {3, 15, 27}, {4, 16, 28}, {5, 17, 29}, {6, 18, 30}, {7, 19, 31}, {8, 20, 32}, {9, 21, 33}, {10, 22, 34}, {11, 23, 35}};
    if(focused) {
      Painter.alphaTo((byte)0, x + 6, y + 34 + amount * 19, 156, 17, 2, 2, false, 20, 14024706, 10000);
    }
    // The row shown is row + countLevel - 1. With MAX_TRIES at 5, countLevel must stay between 1
    // and 8 to stay inside the twelve rows.
    for(int row = 0; row < MAX_TRIES; row++) {
      drawRoundBox(x + 8, y + 35 + row * 19, 97, 15, 2, 2, 8802847, 10000);
      byte kind = 13;
      // extraData[id] == 1 marks an id as held. kind stays 13 unless some id in the row is held,
      // and then it becomes the 1-based row number. The value 13 reaches the default branch of
      // drawIconPair.
      for(int col = 0; col < 3; col++)
        if(extraData[skillRows[row + countLevel - 1][col]] == 1)
          kind = (byte)(row + countLevel);
      drawIconPair(x + 8 + 22, y + 35 + row * 19 + 1, kind, 10000);
      for(int col = 0; col < 3; col++) {
        drawRoundBox(x + 108 + col * 18, y + 35 + row * 19, 16, 16, 2, 2, 8802847, 10000);
        if(extraData[skillRows[countLevel + row - 1][col]] == 1)
          drawIcon(x + 108 + col * 18, y + 35 + row * 19, MainScene.equips[skillRows[countLevel + row - 1][col]].iconIndex - 1);
      }
    }
    drawProgressBar(x + 164, y + 34, 19 * MAX_TRIES, MAX_TRIES, 12, countLevel - 1, 10000);
    drawSmallFrame(x + 11, y + 131, 154, 42, 10000);
    byte selected = 13;
    // amount is the highlighted visible row, so this lookup picks the name shown under the list.
    // skillNames needs an entry at index 13 for rows with nothing held.
    for(int col = 0; col < 3; col++)
      if(extraData[skillRows[amount + countLevel - 1][col]] == 1)
        selected = (byte)(amount + countLevel);
    drawWrappedText(skillNames[selected], 10, x + 11 + (154 - charWidth * skillNames[selected].length()) / 2, y + 131 + 11, 154, 40, 16773223, 10000);
  }

  // maps an effect id to its cell in the effect icon sheet
  public int toIconIndex(int id) {
    // Any id outside 1..29 falls back to cell 1.
    if(id < 1 || id > 29)
      return 1;
    // Each value minus 30 is a cell in the effect sheet. For example, id 3 maps to 44, which is
    // cell 14. Entry 0 is never read, because ids below 1 return early.
    byte[] map = {0, 30, 31, 44, 32, 45, 35, 33, 33, 34, 34, 36, 36, 36, 36,
                  40, 37, 38, 39, 35, 46, 46, 46, 46, 43, 47, 42, 41, 36, 47};
    return map[id] - 30;
  }

  public void drawIcon2(int x, int y, int effect) {
    if(effect == 0)
      return;
    int idx = toIconIndex(effect);
    // The sheet is six 14-pixel cells wide, so cell 14 is drawn from column 2, row 2, at (28, 28).
    Painter.alphaTo(250, x, y, idx % 6 * 14, idx / 6 * 14, 14, 14, 20, (byte)0, 10000);
  }

  public void drawEffectText(int x, int y, int effect) {
    // Ids 0 and 1 have no text. The table covers ids up to 29, and a larger id would index past
    // its end.
    if(effect == 0 || effect == 1)
      return;
    String[] items = {"", "", "攻击+10%", "攻击+20%", "防御+5", "防御+10",
      "速度+30", "体力+10%", "体力+20%", "内力+10%", "内力+20%",
      "10%中毒攻击", "10%睡眠攻击", "10%降低攻击", "10%眩晕攻击",
      "10%连击", "增加10%暴击", "吸取10%的生命", "吸取10%的魔法",
      "10%闪避攻击", "免疫中毒", "免疫木化", "免疫睡眠", "免疫眩晕",
      "每回合恢复体力", "每回合恢复内力", "法术持续回合+1", "回复技能+50%",
      "攻击减敌10防御", "掉宝几率增加"};
    Painter.alphaTo((byte)4, items[effect], x, y, 20, 0, 10000);
  }
}
