/*
 * Builds and draws the inventory, equipment-slot and gem-inlay menu screens by queuing sprites,
 * boxes and text through Tools.addObject with a depth value, where higher depths such as the 20000
 * pointer sit above the 10000 panels. The init methods filter GameEngine packages into the
 * showEquip, showGem or myItems/myPackage fields, and for the equipment and gem screens they then
 * switch state with setST. The draw methods read those fields together with the shared cursors
 * index and itemIndex, laying cells out on an itemrows by itemcolumn grid. An init call must
 * therefore come before the matching draw call. The itemhandindex counters are shared by every
 * draw method that shows the bobbing pointer.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class MyGameCanvas extends Canvas {
    /**
     * Measured once from the small font. strWidth is the width of a single glyph, and callers
     * multiply it by a string's length to centre text, which assumes every character has that
     * width.
     */
    public static int strHeight = FONT_SMALL.getHeight();
    public static int strWidth = FONT_SMALL.stringWidth("\u5b57");
    /**
     * Cursor into showEquip or showGem for the equipment and gem screens; drawItemUse also uses it
     * as the highlighted popup row.
     */
    static int index = 0;
    GameEngine engine;

    int posy = 244;
    int posx = 15;
    int posy2 = 32;
    /**
     * Compared against 1 to switch the item screen to equipment details; it also moves the left
     * tab highlight 24 pixels per step and picks the popup label row in drawItemUse.
     */
    public int itemType;
    byte temp;
    boolean isSelect;
    /**
     * Position in GameEngine.team, whose value in turn indexes GameEngine.fighters.
     */
    int roleEquipIndex;

    /**
     * Rows are {equip id, three skill ids}; row 0 is left all zero by initPersonalEquip, or the
     * whole array is a single row of -1 when nothing matches.
     */
    short[][] showEquip;
    /**
     * Rows are {item id, count}, filled from index 0.
     */
    short[][] showGem;
    static int firstIndex;
    public static int itemIndex;

    int[][] array_itemclip;
    byte itemhandindex1;
    byte itemhandindex2;
    /**
     * Grid size in cells; a cell number n sits at column n % itemcolumn and row n / itemcolumn, so
     * itemcolumn must not be zero. With 6 columns, cell 8 is column 2, row 1, i.e. offset 40 by 18
     * pixels.
     */
    byte itemrows;
    byte itemcolumn;
    /**
     * 0 means the left tab column has focus and 1 means the item grid has focus; the pointer, the
     * name and the detail panel follow this.
     */
    int itemselectindex;
    ItemInterface[] myItems;

    /**
     * Entries are short[]{id, count}, where id indexes myItems.
     */
    Vector myPackage;

    /**
     * Ids 0 and 1 draw nothing; the table covers ids up to 29.
     */
    public void drawEquipSkillStr(int x, int y, int equipIconId) {
        if (equipIconId == 0 || equipIconId == 1) {
            return;
        }
        String[] skillStr = {"", "", "\u653b\u51fb+10%", "\u653b\u51fb+20%", "\u9632\u5fa1+5",
                "\u9632\u5fa1+10", "\u901f\u5ea6+30", "\u4f53\u529b+10%", "\u4f53\u529b+20%", "\u5185\u529b+10%",
                "\u5185\u529b+20%", "10%\u4e2d\u6bd2\u653b\u51fb", "10%\u7761\u7720\u653b\u51fb", "10%\u964d\u4f4e\u653b\u51fb",
                "10%\u7729\u6655\u653b\u51fb", "10%\u8fde\u51fb", "\u589e\u52a010%\u66b4\u51fb",
                "\u5438\u53d610%\u7684\u751f\u547d", "\u5438\u53d610%\u7684\u9b54\u6cd5", "10%\u95ea\u907f\u653b\u51fb",
                "\u514d\u75ab\u4e2d\u6bd2", "\u514d\u75ab\u6728\u5316", "\u514d\u75ab\u7761\u7720", "\u514d\u75ab\u7729\u6655",
                "\u6bcf\u56de\u5408\u6062\u590d\u4f53\u529b", "\u6bcf\u56de\u5408\u6062\u590d\u5185\u529b", "\u6cd5\u672f\u6301\u7eed\u56de\u5408+1",
                "\u56de\u590d\u6280\u80fd+50%", "\u653b\u51fb\u51cf\u654c10\u9632\u5fa1", "\u6389\u5b9d\u51e0\u7387\u589e\u52a0"};
        Tools.addObject((byte) 4, skillStr[equipIconId], x, y, 20, 0, 10000);
    }

    /**
     * Uses two passes over the same filter: the first counts equipment of the requested type, the
     * second copies it. Counting starts at 1 so that row 0 stays empty, e.g. three matches give
     * four rows with rows 1 to 3 filled. Empty slots, whose id is not positive, are skipped. The
     * -1 placeholder fails every later "> 0" id check, so nothing is drawn for it.
     */
    public void initPersonalEquip(int role, int equipType) {
        // slot 0 of showEquip is left empty
        int j = 1;
        for (int i = 0; i < GameEngine.equipPackage.length; i++) {
            byte[] temp = GameEngine.equipPackage[i];
            if ((temp[0] > 0) && (GameEngine.equips[temp[0]].type == equipType)) {
                j++;
            }
        }
        if (j != 1) {
            showEquip = new short[j][4];
            j = 1;
            for (int i = 0; i < GameEngine.equipPackage.length; i++) {
                byte[] temp = GameEngine.equipPackage[i];
                if ((temp[0] > 0) && (GameEngine.equips[temp[0]].type == equipType)) {
                    showEquip[j][0] = temp[0];
                    showEquip[j][1] = temp[1];
                    showEquip[j][2] = temp[2];
                    showEquip[j][3] = temp[3];
                    j++;
                }
            }
        } else {
            showEquip = new short[][]{{-1, -1, -1, -1}};
        }
        setST(ST_分类装备);
        firstIndex = 0;
        itemIndex = 0;

    }

    /**
     * Applies the same count-then-copy approach as initPersonalEquip, but fills from row 0 and
     * keeps gems whose limit equals equipType or is 5. The empty case is a single one-element row;
     * readers test [0] > 0 first, so they never read its missing count.
     */
    public void initPerGem(int equipType) {
        int j = 0;
        for (int i = 0; i < GameEngine.gemPackage.size(); i++) {
            short[] temp = (short[]) GameEngine.gemPackage.elementAt(i);
            if ((GameEngine.items[temp[0]].limit == equipType)
                    || (GameEngine.items[temp[0]].limit == 5)) {
                j++;
            }
        }
        if (j != 0) {
            showGem = new short[j][2];
            j = 0;
            for (int i = 0; i < GameEngine.gemPackage.size(); i++) {
                short[] temp = (short[]) GameEngine.gemPackage.elementAt(i);
                if ((GameEngine.items[temp[0]].limit == equipType)
                        || (GameEngine.items[temp[0]].limit == 5)) {
                    showGem[j][0] = temp[0];
                    showGem[j][1] = temp[1];
                    j++;
                }
            }
        } else {
            showGem = new short[1][1];
        }
        setST(ST_装备镶嵌);
    }

    /**
     * Draws the equipment grid, then details for the cell under index when it holds a real equip.
     * The local posy2 shadows the field and lifts both detail frames by 12 pixels.
     */
    public void drawPersonalEquip() {
        Fighter role = GameEngine.fighters[GameEngine.team[roleEquipIndex]];
        int x = GameMap.setOffX;
        int y = GameMap.setOffY;
        short sx = 32;
        short sy = 58;
        drawMenuBG(x, sx, y, sy);
        x += sx;
        y += sy;
        drawShowEquip(x + 25, y + 26);
        if ((showEquip.length > 0)
                && (showEquip[index][0] > 0)) {
            short[] temp = showEquip[index];
            byte posy2 = 12;
            drawFrame2(x + 11, y + 118 - posy2, 98, 26, 10000);
            Tools.addObject((byte) 4, GameEngine.equips[temp[0]].name, x + 11 + 11, y
                    + 118 + (23 - strHeight) / 2 - posy2, 20, 16773223, 10000);
            drawFrame2(x + 11, y + 140 - posy2, 154, 42, 10000);
            int[] equip = new int[3];
            equip[0] = GameEngine.equips[temp[0]].att;
            equip[1] = GameEngine.equips[temp[0]].def;
            equip[2] = GameEngine.equips[temp[0]].speed;
            byte[] motionString = {2, 3, 4};
            // Only positive stats are drawn. Each stat picks its label from the 245 sheet at a
            // vertical source offset of 10 times motionString[i], e.g. 30 for defence.
            for (int i = 0; i < equip.length; i++) {
                if (equip[i] > 0) {
                    byte posy = 0;
                    byte posx = 20;
                    Tools.addObject(245, x + 17 + posx, y + 146 + posy
                            - posy2, 0, 10 * motionString[i], 23, 10,
                            20, (byte) 0, 10000);
                    Tools.addObject(177, x + 44 + posx, y + 147
                             + posy - posy2, 70, 0, 8, 9, 20, (byte) 0, 10000);
                    drawNumber((short) 246, equip[i], x + 54 + posx, y
                             + 146 + posy - posy2, 2, 10000, true);
                }
            }
            // Skill ids are stored in columns 1 to 3 of the showEquip row; each positive one gets
            // an icon, spaced 18 pixels apart.
            for (int i = 0; i < 3; i++) {
                byte curEquipSkillId = (byte) temp[i + 1];
                if (curEquipSkillId > 0) {
                    drawEquipIcon(x + 107 + i * 18, y + 146 - posy2, curEquipSkillId);
                }
            }
            Tools.addObject(273, x + 11 + 38, y + 155, 20, (byte) 0, 10000);
        }
    }

    /**
     * Subtracts curEquip from objEquip per stat, treating a null equip as all zeros. Only non-zero
     * differences are emitted, each as a label followed by the signed difference, with "+" added
     * for gains since negatives already carry "-". For example, attack 10 against 15 with all else
     * equal yields only the attack label and "+5"; identical equips give "".
     */
    public String getComp(equip curEquip, equip objEquip) {
        int att1 = 0;
        int def1 = 0;
        int speed1 = 0;
        int HP1 = 0;
        int MP1 = 0;
        int att2 = 0;
        int def2 = 0;
        int speed2 = 0;
        int HP2 = 0;
        int MP2 = 0;
        if (curEquip != null) {
            att1 = curEquip.att;
            def1 = curEquip.def;
            speed1 = curEquip.speed;
            HP1 = curEquip.HP;
            MP1 = curEquip.MP;
        }
        if (objEquip != null) {
            att2 = objEquip.att;
            def2 = objEquip.def;
            speed2 = objEquip.speed;
            HP2 = objEquip.HP;
            MP2 = objEquip.MP;
        }
        return (att2 - att1 == 0 ? "" : "\u653b" + ((att2 - att1) > 0 ? "+" : "")
                + (att2 - att1))
                + (def2 - def1 == 0 ? "" : "\u9632" + ((def2 - def1) > 0 ? "+" : "")
                + (def2 - def1))
                + (speed2 - speed1 == 0 ? ""
                : "\u901f" + ((speed2 - speed1) > 0 ? "+" : "")
                + (speed2 - speed1))
                + (HP2 - HP1 == 0 ? "" : "\u547d" + ((HP2 - HP1) > 0 ? "+" : "")
                + (HP2 - HP1))
                + (MP2 - MP1 == 0 ? "" : "\u9b54" + ((MP2 - MP1) > 0 ? "+" : "")
                + (MP2 - MP1));
    }

    /**
     * Types other than 0, 1 and 2 leave the previous table and package in place. drawAllItem,
     * drawItemName and drawItem dereference both fields, so this must run before them.
     */
    public void initItems(int type) {
        switch (type) {
            case 0:
                myItems = GameEngine.items;
                myPackage = GameEngine.itemPackage;
                break;
            case 1:
                myItems = GameEngine.equips;
                myPackage = GameEngine.getEquipPackage(GameEngine.equipPackage);
                break;
            case 2:
                myItems = GameEngine.items;
                myPackage = GameEngine.gemPackage;
                break;
        }
    }

    public void drawItemLeftIcon(int x, int y, int index) {
        // The highlight box moves down 24 pixels per itemType to sit behind the active tab.
        Tools.addObject((byte) 0, x, y + 24 * itemType - 1, 30, 18, 2, 2, true, 20,
                8802847, 9999);
        if (isSelect) {
            if (itemselectindex == 0) {
                Tools.addObject(164, x - 5, y - 16 + itemhandindex2 + 24 * itemType, 0,
                        0, 20, 15, 20, (byte) 0, 10001);
            }
        }
        // Because of short-circuiting, itemhandindex2 only advances once itemhandindex1 passes 10.
        // On the 11th call it becomes 1, and on the 12th it becomes 2 and both reset. Since the
        // pointer is drawn before this update, it is offset by one pixel on one frame in twelve.
        // Each method that runs this update in a frame speeds up the cycle.
        if (++itemhandindex1 > 10 && ++itemhandindex2 > 1) {
            itemhandindex2 = 0;
            itemhandindex1 = 0;
        }
        // The three tab icons come from array_itemclip entries 1 to 3, stacked 24 pixels apart.
        Tools.addObject(163, x, y, array_itemclip[1], 20, (byte) 0, 10001);
        Tools.addObject(163, x, y + 24, array_itemclip[2], 20, (byte) 0, 10001);
        Tools.addObject(163, x, y + 48, array_itemclip[3], 20, (byte) 0, 10001);
    }

    /**
     * Callers pass itemicon minus 1, so item icons are stored one-based. The first sheet has 6
     * icons per row on a 15-pixel pitch, e.g. iconid 8 reads source (30, 15). From 30 on, the id
     * is renumbered from 1 on a 14-pixel sheet drawn 1 pixel inset, e.g. iconid 35 becomes 6 and
     * reads (0, 14).
     */
    public static void drawItemIcon(int x, int y, int iconid) {
        // icons from 30 on come from a second, smaller icon sheet
        if (iconid < 30) {
            Tools.addObject(166, x, y, iconid % 6 * 15, 15 * (iconid / 6), 16, 16, 20,
                     (byte) 0, 10001);
        } else {
            byte id = (byte) (iconid - 29);
            Tools.addObject(250, x + 1, y + 1, id % 6 * 14, 14 * (id / 6), 14, 14, 20,
                     (byte) 0, 10001);
        }
    }

    public void drawShowEquip(int x, int y) {
        Tools.addObject((byte) 0, x, y, 126, 78, 2, 2, true, 20, 8802847, 10000);
        // The pointer uses the grid cell formula with a fixed -4, -8 offset plus the bob, at depth
        // 20000 so it sits above the cells.
        Tools.addObject(164, x - 4 + 20 * (index % itemcolumn), y - 8
                + 18 * (index / itemcolumn) + itemhandindex2, 0, 0, 20,
                15, 20, (byte) 0, 20000);
        if (++itemhandindex1 > 10 && ++itemhandindex2 > 1) {
            itemhandindex2 = 0;
            itemhandindex1 = 0;
        }
        byte[][] clip = {{1, 1, 13, 13}, {14, 0, 14, 14}};
        for (int i = 0; i < itemrows; i++) {
            for (int j = 0; j < itemcolumn; j++) {
                Tools.addObject((byte) 0, x + 5 + 20 * j, y + 4 + 18 * i, 16, 16, 2, 2, true, 20,
                        4725530, 10000);
                // Row 0 of showEquip is never filled, so cell 0 shows only sprite 271. It is
                // static while the cursor is elsewhere; under the cursor it alternates clip[0] and
                // clip[1] on the parity of GameMIDlet.gameIndex, shifting up-left by one pixel on
                // odd frames.
                if ((i == 0) && (j == 0)) {
                    if (index != 0) {
                        Tools.addObject(271, x + 5 + 20 * j + 1, y + 4 + 18
                                * i + 1, clip[0], 20, (byte) 0, 10000);
                    } else {
                        Tools.addObject(271, x + 5 + 20 * j + 1
                                - GameMIDlet.gameIndex % 2, y + 4 + 18 * i + 1
                                - GameMIDlet.gameIndex % 2, clip[GameMIDlet.gameIndex % 2],
                                20, (byte) 0, 10000);
                    }
                }
            }
        }
        int len = showEquip.length;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                // Skips the empty row 0 and the -1 placeholder, and icons whose itemicon is not
                // positive.
                if (showEquip[i][0] > 0) {
                    short iconid = GameEngine.equips[showEquip[i][0]].itemicon;
                    if (iconid > 0) {
                        drawItemIcon(x + 5 + 20 * (i % itemcolumn), y
                                + 4 + 18 * (i / itemcolumn), iconid - 1);
                    }
                }
            }
        }
    }

    public void drawAllItem(int x, int y, int index) {
        Tools.addObject((byte) 0, x, y, 126, 78, 2, 2, true, 20, 8802847, 10000);
        // The pointer and its bob counter only run while the grid has focus.
        if (isSelect) {
            if (itemselectindex == 1) {
                Tools.addObject(164, x - 4 + 20 * (itemIndex % itemcolumn), y - 8
                        + 18 * (itemIndex / itemcolumn) + itemhandindex2, 0, 0,
                        20, 15, 20, (byte) 0, 20000);
                if (++itemhandindex1 > 10 && ++itemhandindex2 > 1) {
                    itemhandindex2 = 0;
                    itemhandindex1 = 0;
                }
            }
        }
        for (int i = 0; i < itemrows; i++) {
            for (int j = 0; j < itemcolumn; j++) {
                Tools.addObject((byte) 0, x + 5 + 20 * j, y + 4 + 18 * i, 16, 16, 2, 2, true, 20,
                        4725530, 10000);
            }
        }
        // Package entry i is drawn in cell i. Counts sit at depth 10002, above icons at 10001.
        // Counts are hidden on the equipment tab, where an entry's second value is not a count.
        int len = myPackage.size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                short[] temp = (short[]) myPackage.elementAt(i);
                short iconid = myItems[temp[0]].itemicon;
                int num = temp[1];
                if (itemType != 1) {
                    drawNumber((short) 146, num, x + 5 + 20 * (i % itemcolumn) + 9,
                            y + 4 + 18 * (i / itemcolumn) + 7, 1, 10002, false);
                }
                drawItemIcon(x + 5 + 20 * (i % itemcolumn), y + 4 + 18 * (i / itemcolumn), iconid - 1);
            }
        }
    }

    public void drawItemName(int x, int y, int itemindex) {
        // An empty package has no entry at itemindex, so the method returns before reading one.
        if (myPackage.size() <= 0) {
            return;
        }
        if (itemselectindex == 1) {
            short[] temp = (short[]) myPackage.elementAt(itemindex);
            // Centres the name in the 98-pixel frame: with strWidth 12 and four characters the x
            // offset is (98 - 48) / 2 = 25.
            Tools.addObject((byte) 4, myItems[temp[0]].name, x + (98 - myItems[temp[0]].name.length() * strWidth) / 2, y + (21 - strHeight) / 2 + 2, 20, 16773223, 10000);
        }
    }

    public void drawItem(int x, int y, int type) {
        drawAllItem(x + 38, y + 30, 0);
        drawItemLeftIcon(x + 14, y + 33, 0);
        drawFrame2(x + 11, y + 109, 98, 25, 10000);
        drawItemName(x + 11, y + 109, itemIndex);
        drawFrame2(x + 11, y + 132, 154, 42, 10000);
        if (itemselectindex == 1) {
            if (itemType == 1) {
                int[] equip = new int[3];
                // The equipment details read the raw equipPackage row at itemIndex rather than the
                // myPackage entry, so the two must stay in the same order.
                byte[] temp = GameEngine.equipPackage[itemIndex];
                equip[0] = GameEngine.equips[temp[0]].att;
                equip[1] = GameEngine.equips[temp[0]].def;
                equip[2] = GameEngine.equips[temp[0]].speed;
                byte[] motionString = {2, 3, 4};
                for (int i = 0; i < equip.length; i++) {
                    if (equip[i] > 0) {
                        Tools.addObject(245, x + 27, y + 138, 0, 10 * motionString[i],
                                23, 10, 20, (byte) 0, 10000);
                        Tools.addObject(177, x + 54, y + 139, 70, 0, 8, 9,
                                20, (byte) 0, 10000);
                        drawNumber((short) 246, equip[i], x + 64, y + 138, 2, 10000, true);
                    }
                }
                for (int i = 0; i < 3; i++) {
                    byte curEquipSkillId = GameEngine.equipPackage[itemIndex][i + 1];
                    if (curEquipSkillId > 0) {
                        drawEquipIcon(x + 107 + i * 18, y + 137, curEquipSkillId);
                    }
                }
                Tools.addObject(273, x + 11 + 38, y + 155, 20, (byte) 0, 10000);
            } else {
                // A fixed string is shown instead of a description when the package is empty,
                // since elementAt would otherwise fail.
                drawUpMoveString(myPackage.size() > 0 ? myItems[((short[]) myPackage.elementAt(itemIndex))[0]].dis : "\u7a7a", 2, x + 16, y + 134, 148, 38, 16773223, 10000);
            }
        }
    }

    public void drawItemUseIcon(int x, int y, int index) {
        // Clips 0 and 1 are the 28 by 20 row frame and its highlighted form; clips 2 to 5 are 23
        // by 13 labels. Depth 15000 keeps the popup above the item screen.
        byte[][] imgclip = {{0, 0, 28, 20}, {28, 0, 28, 20}, {0, 20, 23, 13}, {23, 33, 23, 13}, {23, 20, 23, 13}, {0, 33, 23, 13},};
        Tools.addObject(168, x, y, imgclip[index], 20, (byte) 0, 15000);
    }

    /**
     * Draws the item screen and then a popup beside the selected cell on a 22 by 21 pitch. For
     * example, itemIndex 7 with 6 columns places it at x + 22 + 55 and y + 21 + 8. The popup has 3
     * rows for types 0 and 1, 2 rows for type 2, and 1 otherwise. The frame under the field index
     * is redrawn highlighted, then each row gets its label from motion[itemType].
     */
    public void drawItemUse() {
        int x = GameMap.setOffX;
        int y = GameMap.setOffY;
        short sx = 32;
        short sy = 58;
        x += sx;
        y += sy;
        drawItem(x, y, itemType);
        byte posx = 55;
        byte posy = 8;
        byte length = 1;
        byte[][] motion = {{2, 3, 4}, {5, 3, 4}, {3, 4, 0}};
        switch (itemType) {
            case 0:
                length = 3;
                break;
            case 1:
                length = 3;
                break;
            case 2:
                length = 2;
                break;
        }
        for (int i = 0; i < length; i++) {
            drawItemUseIcon(x + 22 * (itemIndex % itemcolumn) + posx, y
                    + 21 * (itemIndex / itemcolumn) + 20 * i + posy, 0);
        }
        drawItemUseIcon(x + 22 * (itemIndex % itemcolumn) + posx, y + 21
                * (itemIndex / itemcolumn) + 20 * index + posy, 1);
        for (int i = 0; i < length; i++) {
            drawItemUseIcon(x + 22 * (itemIndex % itemcolumn) + 3 + posx, y
                    + 21 * (itemIndex / itemcolumn) + 3 + 20 * i + posy,
                    motion[itemType][i]);
        }
    }

    /**
     * Works like drawShowEquip without the special first cell, and with a gem count drawn in each
     * occupied cell.
     */
    public void drawPerGem(int x, int y) {
        Tools.addObject((byte) 0, x, y, 126, 78, 2, 2, true, 20, 8802847, 10000);
        Tools.addObject(164, x - 4 + 20 * (index % itemcolumn), y - 8 + 18
                * (index / itemcolumn) + itemhandindex2, 0, 0, 20,
                15, 20, (byte) 0, 20000);
        if (++itemhandindex1 > 10 && ++itemhandindex2 > 1) {
            itemhandindex2 = 0;
            itemhandindex1 = 0;
        }
        for (int i = 0; i < itemrows; i++) {
            for (int j = 0; j < itemcolumn; j++) {
                Tools.addObject((byte) 0, x + 5 + 20 * j, y + 4 + 18 * i, 16, 16, 2, 2, true, 20,
                        4725530, 10000);
            }
        }
        int len = showGem.length;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                if (showGem[i][0] > 0) {
                    short iconid = GameEngine.items[showGem[i][0]].itemicon;
                    int num = showGem[i][1];
                    drawNumber((short) 146, num, x + 5 + 20 * (i % itemcolumn) + 9, y + 4 + 18 * (i / itemcolumn) + 7, 1, 10002, false);
                    if (iconid > 0) {
                        drawItemIcon(x + 5 + 20 * (i % itemcolumn), y + 4 + 18 * (i / itemcolumn), iconid - 1);
                    }
                }
            }
        }
    }

    /**
     * Draws the menu background, a title bar with a fixed caption, and the gem grid raised by 10
     * pixels. The name and description of the gem under index are only drawn when that row holds a
     * real gem id. A yes/no prompt is added last.
     */
    public void drawXiangQian() {
        int x = GameMap.setOffX;
        int y = GameMap.setOffY;
        short sx = 32;
        short sy = 58;
        drawMenuBG(x, sx, y, sy);
        int startX = x + sx;
        int startY = y + sy;
        Tools.addObject((byte) 1, startX + 3, startY + 3, 170, 19, true, 20, 4725530, 10000);
        Tools.addObject((byte) 4, "\u9009\u62e9\u9576\u5d4c\u7684\u8bd5\u5251\u77f3", startX + 88, startY + 4, 17, 16767572, 10000);
        byte posy = 10;
        drawPerGem(startX + 25, startY + 37 - posy);
        drawFrame2(startX + 11, startY + 119 - posy, 98, 26, 10000);
        if ((showGem.length > 0)
                && (showGem[index][0] > 0)) {
            Tools.addObject((byte) 4, GameEngine.items[showGem[index][0]].name, startX + 25 + 11, startY + 119 + (23 - strHeight) / 2 - posy, 20, 16773223, 10000);
        }
        drawFrame2(startX + 11, startY + 142 - posy, 154, 42, 10000);
        if ((showGem.length > 0)
                && (showGem[index][0] > 0)) {
            // The description's x is centred from its character count against the 154-pixel frame,
            // using strWidth per character.
            drawUpMoveString(GameEngine.items[showGem[index][0]].dis, 2, startX + 44 + (154 - strWidth * GameEngine.items[showGem[index][0]].dis.length()) / 2, startY + 144 - posy, 148, 38, 16773223, 10000);
        }
        drawYesOrNo(x, y, true, true, 10000);
    }
}
