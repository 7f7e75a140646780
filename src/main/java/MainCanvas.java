import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class MainCanvas extends Canvas {

    public static int fontHeight = font.getHeight();
    public static int charWidth = font.stringWidth("字");
    protected static final byte KEY_ZERO = 48;
    protected static final byte STATE_58 = 58;
    static int cursorIndex = 0;
    public static int animFrame2 = 0;
    GameType game;
    public int currentSfx;
    boolean focused;
    int heroIndex;
    short[][] gridData;
    short[][] listRows;
    static int mapId;
    public static int currentIndex;
    int[][] grid;
    byte blinkTimer;
    byte blinkOffset;
    byte pageRows;
    byte columnCount;
    int encounterCount;
    static int bgmId;
    static int chosenCost;
    DataEntry[] currentList;
    Vector itemList;
    int itemCount2;

    /**
     * Fills gridData with one row per bag slot whose equipment matches slotType and has an id
     * above 0. It then switches to scene 28 with mapId and currentIndex reset to 0.
     */
    public void loadEquipList(int mode, int slotType) {
        // Row 0 stays free: drawGrid draws its own icon in the first cell.
        int count = 1;
        for (int i = 0; i < GameType.bagSlots.length; i++) {
            byte[] b = GameType.bagSlots[i];
            // This test and the one in the fill loop below must stay identical. The first pass
            // sizes the array that the second pass fills.
            if (GameType.equips[b[0]].slotKind == slotType && b[0] > 0) {
                count++;
            }
        }
        // A count of 1 means nothing matched. Only the reserved first row would exist.
        if (count != 1) {
            // Row 0 keeps its zero id, so drawGrid and drawDetailPanel2 skip it as empty.
            gridData = new short[count][4];
            int s = 1;
            for (int j = 0; j < GameType.bagSlots.length; j++) {
                byte[] b2 = GameType.bagSlots[j];
                if (GameType.equips[b2[0]].slotKind == slotType && b2[0] > 0) {
                    // The slot's four bytes are copied as they are. Columns 1 to 3 are read later
                    // as socket types by drawDetailPanel2.
                    gridData[s][0] = (short) b2[0];
                    gridData[s][1] = (short) b2[1];
                    gridData[s][2] = (short) b2[2];
                    gridData[s][3] = (short) b2[3];
                    s++;
                }
            }
        } else {
            // With no match, a single row of -1 leaves gridData non-empty. Its id still fails
            // every "> 0" check.
            gridData = new short[][] {
                    {-1, -1, -1, -1}
            };
        }
        setScene((byte) 28);
        mapId = 0;
        currentIndex = 0;
    }

    /**
     * Builds listRows from skillBag, keeping entries whose item kind equals effectKind. Kind 5
     * always passes, whatever effectKind is.
     */
    public void loadFilteredList(int effectKind) {
        int count = 0;
        for (int i = 0; i < GameType.skillBag.size(); i++) {
            short[] s = (short[]) GameType.skillBag.elementAt(i);
            if (GameType.items[s[0]].kind == effectKind ||
                GameType.items[s[0]].kind == 5) {
                count++;
            }
        }

        if (count != 0) {
            listRows = new short[count][2];
            int j = 0;
            for (int k = 0; k < GameType.skillBag.size(); k++) {
                short[] s1 = (short[]) GameType.skillBag.elementAt(k);
                if (GameType.items[s1[0]].kind == effectKind ||
                    GameType.items[s1[0]].kind == 5) {
                    listRows[j][0] = s1[0];
                    listRows[j][1] = s1[1];
                    j++;
                }
            }
        } else {
            // An empty result gets one row holding only column 0, which is 0. Readers must check
            // column 0 for "> 0" before touching column 1.
            listRows = new short[1][1];
        }
        setScene((byte) 55);
    }

    public void drawDetailPanel2() {
        Character c = GameType.slots[GameType.handCards[heroIndex]];
        drawScreenFrame(GameType.view.scrollX, 32, GameType.view.scrollY, 58);
        int ax = GameType.view.scrollX + 32;
        int ay = GameType.view.scrollY + 58;
        drawGrid(ax + 25, ay + 26);
        // cursorIndex must be a valid row of gridData. Row 0 or an empty row shows nothing.
        if (gridData.length > 0 && gridData[cursorIndex][0] > 0) {
            short[] grid = gridData[cursorIndex];
            int shift = 12;
            drawSmallFrame(ax + 11, ay + 118 - shift, 98, 26, 10000);
            Painter.draw((byte) 4, GameType.equips[grid[0]].label, ax + 11 + 11, ay + 118 + (23 - fontHeight) / 2 - shift, 20, 16773223, 10000);
            drawSmallFrame(ax + 11, ay + 140 - shift, 154, 42, 10000);
            int[] statValues = new int[3];
            statValues[0] = GameType.equips[grid[0]].attackBonus;
            statValues[1] = GameType.equips[grid[0]].defenseBonus;
            statValues[2] = GameType.equips[grid[0]].speedBonus;
            byte[] colorIcons = {2, 3, 4};
            for (int i = 0; i < statValues.length; i++) {
                if (statValues[i] > 0) {
                    int y = 0;
                    int x = 20;
                    Painter.draw(245, ax + 17 + x, ay + 146 + y - shift, 0, 10 * colorIcons[i], 23, 10, 20, (byte) 0, 10000);
                    Painter.draw(177, ax + 44 + x, ay + 147 + y - shift, 70, 0, 8, 9, 20, (byte) 0, 10000);
                    drawNumber((short) 246, statValues[i], ax + 54 + x, ay + 146 + y - shift, 2, 10000, true);
                }
            }

            // Columns 1 to 3 hold socket types, drawn 18 px apart. A value of 0 or below leaves
            // that socket blank.
            for (int k1 = 0; k1 < 3; k1++) {
                byte type = (byte) grid[k1 + 1];
                if (type > 0) {
                    drawIcon2(ax + 107 + (k1 * 18), ay + 146 - shift, type);
                }
            }

            Painter.draw(273, ax + 11 + 38, ay + 155, 20, (byte) 0, 10000);
        }
    }

    /**
     * A null actor counts as all zeros. Only fields that changed are appended, in the order posX,
     * posY, speed, attack, defense. Positive changes get "+", and negatives carry their own "-".
     * Example: posX 5 to 8 and posY 4 to 2 gives "攻+3防-2". Identical actors give an empty string.
     */
    public String describeStatDiff(Actor before, Actor after) {
        short attackBefore = 0;
        short defenseBefore = 0;
        short speedBefore = 0;
        short hitBefore = 0;
        short magicBefore = 0;
        short attackAfter = 0;
        short defenseAfter = 0;
        short speedAfter = 0;
        short hitAfter = 0;
        short magicAfter = 0;
        if (before != null) {
            attackBefore = before.posX;
            defenseBefore = before.posY;
            speedBefore = before.speed;
            hitBefore = before.attack;
            magicBefore = before.defense;
        }
        if (after != null) {
            attackAfter = after.posX;
            defenseAfter = after.posY;
            speedAfter = after.speed;
            hitAfter = after.attack;
            magicAfter = after.defense;
        }
        return new StringBuffer()
                .append(attackAfter - attackBefore == 0 ? ""
                : new StringBuffer().append("攻").append(attackAfter - attackBefore > 0 ? "+" : "").append(attackAfter - attackBefore).toString())
                .append(defenseAfter - defenseBefore == 0 ? ""
                : new StringBuffer().append("防").append(defenseAfter - defenseBefore > 0 ? "+" : "").append(defenseAfter - defenseBefore).toString())
                .append(speedAfter - speedBefore == 0 ? ""
                : new StringBuffer().append("速").append(speedAfter - speedBefore > 0 ? "+" : "").append(speedAfter - speedBefore).toString())
                .append(hitAfter - hitBefore == 0 ? ""
                : new StringBuffer().append("命").append(hitAfter - hitBefore > 0 ? "+" : "").append(hitAfter - hitBefore).toString())
                .append(magicAfter - magicBefore == 0 ? ""
                : new StringBuffer().append("魔").append(magicAfter - magicBefore > 0 ? "+" : "").append(magicAfter - magicBefore).toString())
                .toString();
    }

    /**
     * Any other id leaves currentList and itemList as they were. Case 1 rebuilds its list from
     * bagSlots on every call.
     */
    public void switchListSource(int id) {
        switch (id) {
            case 0:
                currentList = GameType.items;
                itemList = GameType.itemBag;
                break;

            case 1:
                currentList = GameType.equips;
                itemList = GameType.collectEquips(GameType.bagSlots);
                break;

            case 2:
                currentList = GameType.items;
                itemList = GameType.skillBag;
                break;

            default:
                break;
        }
    }

    /**
     * The highlight bar sits at row currentSfx, with rows 24 px apart.
     */
    public void drawStatBars(int x, int y, int width) {
        Painter.draw((byte) 0, x, (y + 24 * currentSfx) -
            1, 30, 18, 2, 2, true, 20,
            8802847, 9999);
        if (focused && encounterCount == 0) {
            Painter.draw(164, x - 5, (y - 16) + blinkOffset + (24 * currentSfx), 0, 0, 20, 15, 20, (byte) 0, 10001);
        }

        // Because of the short-circuit, blinkOffset only advances once blinkTimer passes 10. At
        // timer 11 the offset becomes 1, and at 12 both reset to 0. The cursor therefore dips 1 px
        // for one draw in every 12. All list painters share these counters, so each call in a
        // frame advances them.
        if (++blinkTimer > 10 && ++blinkOffset > 1) {
            blinkOffset = 0;
            blinkTimer = 0;
        }

        Painter.draw(163, x, y, grid[1], 20, (byte) 0, 10001);
        Painter.draw(163, x, y + 24, grid[2], 20, (byte) 0, 10001);
        Painter.draw(163, x, y + 48, grid[3], 20, (byte) 0, 10001);
    }

    /**
     * Indexes below 30 come from sheet 166, laid out 6 per row on a 15 px step. Example: 7 gives
     * source 15,15. From 30 up, the index is rebased by 29 onto sheet 250's 14 px cells, nudged 1
     * px to sit inside the 16 px slot. Example: 35 gives 6, which is source 0,14.
     */
    public static void drawIcon(int x, int y, int idx) {
        if (idx < 30) {
            Painter.draw(166, x, y, idx % 6 * 15, 15 * (idx / 6), 16, 16, 20, (byte) 0, 10001);
        } else {
            byte b = (byte) (idx - 29);
            Painter.draw(250, x + 1, y + 1, b % 6 * 14, 14 * (b / 6), 14, 14, 20, (byte) 0, 10001);
        }
    }

    public void drawGrid(int x, int y) {
        Painter.draw((byte) 0, x, y, 126, 78, 2, 2, true, 20, 8802847, 10000);
        // Cells are 20 px wide and 18 px high. columnCount must not be 0.
        Painter.draw(164, (x - 4) + (20 * (cursorIndex % columnCount)), (y - 8) + (18 * (cursorIndex / columnCount)) + blinkOffset, 0, 0, 20, 15, 20, (byte) 0, 20000);
        if (++blinkTimer > 10 && ++blinkOffset > 1) {
            blinkOffset = 0;
            blinkTimer = 0;
        }

        byte[][] frames = {{1, 1, 13, 13}, {14, 0, 14, 14}};
        for (int i = 0; i < pageRows; i++) {
            for (int j = 0; j < columnCount; j++) {
                Painter.draw((byte) 0, x + 5 + (20 * j), y + 4 + (18 * i), 16, 16, 2, 2, true, 20, 4725530, 10000);
                // The first cell always shows sprite 271. While the cursor rests on it, the sprite
                // alternates frames and shifts 1 px up-left on odd frames.
                if (i == 0 && j == 0) {
                    if (cursorIndex != 0) {
                        Painter.draw(271, (x + 5 + (20 * j)) + 1, (y + 4 + (18 * i)) + 1, frames[0], 20, (byte) 0, 10000);
                    } else {
                        Painter.draw(271, ((x + 5 + (20 * j)) + 1) - (GameMIDlet.frame % 2), ((y + 4 + (18 * i)) + 1) - (GameMIDlet.frame % 2),
                                frames[GameMIDlet.frame % 2], 20, (byte) 0, 10000);
                    }
                }
            }
        }

        int length = gridData.length;
        if (length > 0) {
            for (int idx = 0; idx < length; idx++) {
                if (gridData[idx][0] > 0) {
                    short dataIndex = GameType.equips[gridData[idx][0]].icon;
                    // Icon numbers are 1-based, and 0 means no icon.
                    if (dataIndex > 0) {
                        drawIcon(x + 5 + (20 * (idx % columnCount)), y + 4 + (18 * (idx / columnCount)), dataIndex - 1);
                    }
                }
            }
        }
    }

    public void drawItemList(int x, int y, int width) {
        Painter.draw((byte) 0, x, y, 126, 78, 2, 2, true, 20, 8802847, 10000);
        if (focused && encounterCount == 1) {
            Painter.draw(164, (x - 4) + (20 * (currentIndex % columnCount)), (y - 8) + (18 * (currentIndex / columnCount)) + blinkOffset, 0, 0, 20, 15, 20, (byte) 0, 20000);
            if (++blinkTimer > 10 && ++blinkOffset > 1) {
                blinkOffset = 0;
                blinkTimer = 0;
            }
        }

        for (int i = 0; i < pageRows; i++) {
            for (int j = 0; j < columnCount; j++) {
                Painter.draw((byte) 0, x + 5 + (20 * j), y + 4 + (18 * i), 16, 16, 2, 2, true, 20, 4725530, 10000);
            }
        }

        int l = itemList.size();
        if (l > 0) {
            for (int k2 = 0; k2 < l; k2++) {
                short[] s = (short[]) itemList.elementAt(k2);
                short idx = currentList[s[0]].icon;
                short quantity = s[1];
                // The quantity overlay is left out when currentSfx is 1.
                if (currentSfx != 1) {
                    drawNumber((short) 146, quantity, x + 5 + (20 * (k2 % columnCount)) + 9, y + 4 + (18 * (k2 / columnCount)) + 7, 1, 10002, false);
                }
                drawIcon(x + 5 + (20 * (k2 % columnCount)), y + 4 + (18 * (k2 / columnCount)), idx - 1);
            }
        }
    }

    public void drawSelectedName(int x, int y, int index) {
        if (itemList.size() <= 0) {
            return;
        }
        // index must be valid in itemList. The label is centered in a 98 px box, assuming every
        // character is charWidth wide.
        if (encounterCount == 1) {
            short[] entry = (short[]) itemList.elementAt(index);
            Painter.draw((byte) 4, currentList[entry[0]].label, x + ((98 - currentList[entry[0]].label.length() * charWidth) / 2), y + ((21 - fontHeight) / 2) + 2, 20,
                    16773223, 10000);
        }
    }

    public void drawSelector() {
        int mx = GameType.view.scrollX + 32;
        int my = GameType.view.scrollY + 58;
        drawDetail(mx, my, currentSfx);
        int indentX = 55;
        int indentY = 8;
        int dmgY = 1;
        byte[][] colorIndex = {{2, 3, 4}, {5, 3, 4}, {3, 4, 0}};
        // Each mode shows a fixed number of slots: 3, 3 or 2. currentSfx must be 0 to 2, or
        // colorIndex[currentSfx] below throws.
        switch (currentSfx) {
            case 0:
                dmgY = 3;
                break;

            case 1:
                dmgY = 3;
                break;

            case 2:
                dmgY = 2;
                break;

            default:
                break;
        }
        for (int i = 0; i < dmgY; i++) {
            drawCursor(mx + (22 * (currentIndex % columnCount)) + indentX, my + (21 * (currentIndex / columnCount)) + (20 * i) + indentY, 0);
        }

        // Draw order matters. Plain frames go first, then the highlight on row cursorIndex, then
        // the colored icons 3 px inside.
        drawCursor(mx + (22 * (currentIndex % columnCount)) + indentX, my + (21 * (currentIndex / columnCount)) + (20 * cursorIndex) + indentY, 1);
        for (int j = 0; j < dmgY; j++) {
            drawCursor(mx + (22 * (currentIndex % columnCount)) + 3 + indentX, my + (21 * (currentIndex / columnCount)) + 3 + (20 * j) + indentY, colorIndex[currentSfx][j]);
        }
    }

    public void drawRequirementList(int x, int y) {
        Painter.draw((byte) 0, x, y, 126, 78, 2, 2, true, 20, 8802847, 10000);
        Painter.draw(164, (x - 4) + (20 * (cursorIndex % columnCount)), (y - 8) + (18 * (cursorIndex / columnCount)) + blinkOffset, 0, 0, 20, 15, 20, (byte) 0, 20000);
        if (++blinkTimer > 10 && ++blinkOffset > 1) {
            blinkOffset = 0;
            blinkTimer = 0;
        }

        for (int i = 0; i < pageRows; i++) {
            for (int j = 0; j < columnCount; j++) {
                Painter.draw((byte) 0, x + 5 + (20 * j), y + 4 + (18 * i), 16, 16, 2, 2, true, 20, 4725530, 10000);
            }
        }

        int length = listRows.length;
        if (length > 0) {
            for (int idx = 0; idx < length; idx++) {
                if (listRows[idx][0] > 0) {
                    short dataIndex = GameType.items[listRows[idx][0]].icon;
                    // The quantity is drawn even when the item has no icon.
                    drawNumber((short) 146, listRows[idx][1], x + 5 + (20 * (idx % columnCount)) + 9, y + 4 + (18 * (idx / columnCount)) + 7, 1, 10002, false);
                    if (dataIndex > 0) {
                        drawIcon(x + 5 + (20 * (idx % columnCount)), y + 4 + (18 * (idx / columnCount)), dataIndex - 1);
                    }
                }
            }
        }
    }

    public void drawChoosePanel() {
        drawScreenFrame(GameType.view.scrollX, 32, GameType.view.scrollY, 58);
        int ax = GameType.view.scrollX + 32;
        int ay = GameType.view.scrollY + 58;
        Painter.draw((byte) 1, ax + 3, ay + 3, 170, 19, true, 20, 4725530, 10000);
        Painter.draw((byte) 4, "选择镶嵌的试剑石", ax + 88, ay + 4, 17, 16767572, 10000);
        int shift = 10;
        drawRequirementList(ax + 25, (ay + 37) - shift);
        drawSmallFrame(ax + 11, (ay + 119) - shift, 98, 26, 10000);
        // cursorIndex must be within listRows. The placeholder row's 0 id keeps both texts hidden.
        if (listRows.length > 0 && listRows[cursorIndex][0] > 0) {
            Painter.draw((byte) 4, GameType.items[listRows[cursorIndex][0]].label, ax + 25 + 11, ay + 119 + (23 - fontHeight) / 2 - shift, 20, 16773223, 10000);
        }

        drawSmallFrame(ax + 11, (ay + 142) - shift, 154, 42, 10000);
        if (listRows.length > 0 && listRows[cursorIndex][0] > 0) {
            drawWrappedText(GameType.items[listRows[cursorIndex][0]].text, 2, ax + 44 + (154 - charWidth * GameType.items[listRows[cursorIndex][0]].text.length()) / 2, (ay + 144) - shift, 148,
                    38, 16773223, 10000);
        }
        drawArrows(GameType.view.scrollX, GameType.view.scrollY, true, true, 10000);
    }

    public void drawDetail(int ax, int ay, int type) {
        drawItemList(ax + 38, ay + 30, 0);
        drawStatBars(ax + 14, ay + 33, 0);
        drawSmallFrame(ax + 11, ay + 109, 98, 25, 10000);
        drawSelectedName(ax + 11, ay + 109, currentIndex);
        drawSmallFrame(ax + 11, ay + 132, 154, 42, 10000);
        // Details appear only when encounterCount is 1.
        if (encounterCount == 1) {
            if (currentSfx == 1) {
                // Equipment screen path
                int[] damageValues = new int[3];
                // This indexes bagSlots by currentIndex directly, not through itemList.
                byte[] slot = GameType.bagSlots[currentIndex];
                damageValues[0] = GameType.equips[slot[0]].attackBonus;
                damageValues[1] = GameType.equips[slot[0]].defenseBonus;
                damageValues[2] = GameType.equips[slot[0]].speedBonus;
                byte[] colorIndices = {2, 3, 4};
                for (int i = 0; i < damageValues.length; i++) {
                    if (damageValues[i] > 0) {
                        Painter.draw(245, ax + 27, ay + 138, 0, 10 * colorIndices[i], 23, 10, 20, (byte) 0, 10000);
                        Painter.draw(177, ax + 54, ay + 139, 70, 0, 8, 9, 20, (byte) 0, 10000);
                        drawNumber((short) 246, damageValues[i], ax + 64, ay + 138, 2, 10000, true);
                    }
                }

                for (int i1 = 0; i1 < 3; i1++) {
                    byte socket = GameType.bagSlots[currentIndex][i1 + 1];
                    if (socket > 0) {
                        drawIcon2(ax + 107 + (i1 * 18), ay + 137, socket);
                    }
                }

                Painter.draw(273, ax + 11 + 38, ay + 155, 20, (byte) 0, 10000);
            } else {
                // Bag inventory: show item description
                drawWrappedText(itemList.size() > 0 ? currentList[((short[]) itemList.elementAt(currentIndex))[0]].text : "空", 2, ax + 16, ay + 134, 148, 38,
                        16773223, 10000);
            }
        }
    }

    public void drawCursor(int ax, int ay, int cursorType) {
        // Each row is x, y, width, height in sheet 168. Types 0 and 1 are 28x20 frames, and types
        // 2 to 5 are 23x13.
        byte[][] regions = {
                {0, 0, 28, 20},
                {28, 0, 28, 20},
                {0, 20, 23, 13},
                {23, 33, 23, 13},
                {23, 20, 23, 13},
                {0, 33, 23, 13}
        };
        Painter.draw(168, ax, ay, regions[cursorType], 20, (byte) 0, 15000);
    }

    public void drawLevelBars() {
        drawScreenFrame(GameType.view.scrollX, 32, GameType.view.scrollY, 58);
        int ax = GameType.view.scrollX + 32;
        int ay = GameType.view.scrollY + 58;
        // Remaps a slot number to its portrait row: 0 to 0, 1 to 2, 2 to 1. handCards values must
        // be 0 to 2.
        int[] heroIdx = {0, 2, 1};
        for (int i = 0; i < GameType.handCards.length; i++) {
            drawCornerFrame(ax + 12, ay + 35 + (i * 24), 140, 22, 10000);
            Painter.draw(264, ax + 14, ay + 36 + (i * 24), 0, 19 * heroIdx[GameType.handCards[i]], 70, 19, 20, (byte) 0, 10000);
            Character c = GameType.slots[GameType.handCards[i]];
            // The bar width scales to 54 px. Example: 30 of 60 hp gives 27 px. The max must not be
            // 0, and hp above max would overrun the bar.
            int hpBarW = 54 * c.hp / c.getMaxHp();
            Painter.draw(153, ax + 30 + 60, ay + 36 + (i * 24), 0, 8, 54, 8, 20, (byte) 0, 10000);
            Painter.draw(153, ax + 30 + 62, ay + 38 + (i * 24), 1, 0, hpBarW, 4, 20, (byte) 0, 10000);
            int mpBarW = 54 * c.mp / c.getMaxMp();
            Painter.draw(153, ax + 30 + 60, ay + 44 + (i * 24), 0, 8, 54, 8, 20, (byte) 0, 10000);
            Painter.draw(153, ax + 30 + 61, ay + 45 + (i * 24), 1, 3, mpBarW, 4, 20, (byte) 0, 10000);
        }
        drawPlainFrame(ax + 10, ay + 34 + (cursorIndex * 24), 144, 24, 10000);
    }

    /**
     * Example: 5 items with 3 visible, selected 7 and first 4, becomes selected 4 and first 2.
     * Zero items sets both to 0.
     */
    public void clampScroll(int[] scroll) {
        // scroll layout:
        //   index 0 -> selected index
        //   index 1 -> first visible index
        //   index 2 -> total items
        //   index 3 -> visible items
        if (scroll[0] >= scroll[2]) {
            scroll[0] = Math.max(0, scroll[2] - 1);
        }

        if (scroll[1] + scroll[3] > scroll[2]) {
            scroll[1] = Math.max(0, scroll[2] - scroll[3]);
        }
    }

    /**
     * Below the required level, nothing changes and a message is shown. Otherwise the old
     * equipment is released to the bag before the slot is overwritten, or it would be lost.
     */
    public static boolean tryEquip(Character character, int i, byte[] buffer) {
        if (character.level >= GameType.equips[buffer[0]].requiredLevel) {
            if (character.equipSlots[i][0] != -1) {
                GameType.releaseEquip(GameType.bagSlots, character.equipSlots[i], false);
            }
            for (int j = 0; j < character.equipSlots.length; j++) {
                character.equipSlots[i][j] = buffer[j];
            }

            // The new equipment can lower max hp or mp, so current values are capped afterwards.
            clampStats(character);
            GameType.removeBag(buffer[0]);
            return true;
        }
        showMessage("需要等级" + GameType.equips[buffer[0]].requiredLevel, 1);
        return false;
    }

    public static void clampStats(Character character) {
        if (character.hp > character.getMaxHp()) character.hp = character.getMaxHp();
        if (character.mp > character.getMaxMp()) character.mp = character.getMaxMp();
    }

    /**
     * Kind 1 items cannot be used. For other kinds, the id and cost are stored for scene 35 to
     * pick up.
     */
    public static void useItem(int i2) {
        if (GameType.items[i2].kind == 1) {
            showMessage("无法使用", 1);
        } else {
            bgmId = i2;
            chosenCost = GameType.items[i2].cost;
            setScene((byte) 35);
        }
    }
}
