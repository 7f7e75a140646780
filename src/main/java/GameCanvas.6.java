import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    /**
     * Evaluated once during class initialisation, so later font changes are not reflected; all
     * text centring in this class relies on these two values.
     */
    public static int fontHeight = ((GameCanvas)(null)).font.getHeight();  // 字体高度
	public static int charWidth  = ((GameCanvas)(null)).font.stringWidth("字");
	
    //**********************************************************************
    // 常量定义
    //**********************************************************************
    protected static final byte  STATE_27                = 27;
    /**
     * This equals Canvas.KEY_NUM0, the key code for the 0 key.
     */
    protected static final byte  KEY_ZERO                = 48;
    protected static final byte  STATE_58                = 58;

    //**********************************************************************
    // 成员变量
    //**********************************************************************
    static byte       directionB       = -3;
    static byte       lastScreen       = -3;
    static int        cursorIndex                 = 0;

    MainScene        game;
    BattleScene      gameLogic;
    int                 rowCount;
    static byte[][]   dateBytes        = new byte[3][4];
    static byte[][]   itemSlots      = new byte[3][3];
    static byte[][]   recordValues            = new byte[3][3];
    int                 itemIndex;
    static String[]   altLines;
    static char[]     altColors;
    static int           endIndex;
    byte                animFrame;
    boolean             focused;

    byte                   blinkFrame;
    int                    heroIndex;
    public byte               countLevel;  
    static int                     mapId;
    int[][]                grid;
    public static int              fadeLevel;

    
    static int                     pageIndex                  = 0;
    private static String[]        fallbackNames;
    private static Character[]     fallbackLetters;

    private int        itemCount;
    /**
     * Each entry is an {x, y, width, height} clip into image 55.
     */
    static int[][]         buttonRects        = {{0,0,21,27},{21,18,25,9},{35,0,11,16}};
    DataEntry[]       currentList;
    Vector             itemList;

    //**********************************************************************
    // 数量选择框：当前数量与传入的两个参数
    //**********************************************************************
    int                 itemCount2;
    int                 anchorX;
    int                 anchorY;

    static ScriptRunner pendingCallback;               // 待执行跳转的对象
    static String       debugText;                         // 待执行跳转的目标标签

    //**********************************************************************
    // 绘制当前角色的技能列表
    //**********************************************************************
    public void paintItemList(int alpha) {
        int viewX = MapScene.scrollX;
        int viewY = MapScene.scrollY;
        int offsetX = 32;
        int offsetY = 58;
        drawScreenFrame(viewX, offsetX, viewY, offsetY);
        GameCharacter currentRole = MainScene.slots[MainScene.handCards[heroIndex]];
        if (focused) {
            byte[][] frameData = {{0,0,10,11},{10,0,12,11}};
            // blinkFrame alternates 0 and 1, switching the arrow clip and nudging it left by one
            // pixel on odd frames.
            if (++blinkFrame>1) blinkFrame =0;
            byte[] offsets = {0,-1};
            UIRenderer.drawImageClip(45, viewX + offsetX + 36 + offsets[blinkFrame], viewY + offsetY + 40, frameData[blinkFrame], 36,(byte)0, 10000);
            UIRenderer.drawImageClip(45, viewX + offsetX + 131 + offsets[blinkFrame], viewY + offsetY + 40, frameData[blinkFrame], 36,(byte)1, 10000);
        }
        int[] avatarOffsets = {0,2,1};
        UIRenderer.drawImageRegion(264, viewX + offsetX + 54, viewY + offsetY + 26, 0,19*avatarOffsets[MainScene.handCards[heroIndex]],70,19,20,(byte)0,10000);
        for (int i = 0; i < 3; i++) {
            UIRenderer.drawRoundRect((byte)0, viewX + offsetX + 26, viewY + offsetY + 50 + 26*i, 128, 22,3,3,true,20,8802847, 10000);
        }
        if (currentRole.items != null) {
            int currentTotal = currentRole.items.length;
            // The list shows a window of three skills starting at mapId. The entry at fadeLevel is
            // highlighted only while focused.
            for (int k = mapId; k < Math.min(mapId + 3, currentTotal); k++) {
                int itemId;
                itemId = k - mapId;
                int itemColor = 14322241;
                if (k == fadeLevel && focused) {
                    UIRenderer.drawRoundRect((byte)0, viewX + offsetX + 24, viewY + offsetY + 48 + 26*itemId, 132, 26,3,3,false,20,14024706, 10000);
                    itemColor = 16773223;
                }
                Skill skillItem = MainScene.skills[currentRole.items[k]];
                if (focused) {
                    // The name is centred in the 128-wide row, e.g. 4 characters at charWidth 12
                    // give an offset of (128 - 48)/2 = 40.
                    UIRenderer.drawString((byte)4, skillItem.name, viewX + offsetX + 26 + (128 - skillItem.name.length()*charWidth)/2, viewY + offsetY + 50 + (22 - fontHeight)/2 + 26*itemId, 20, itemColor, 10000);
                }
            }
            drawProgressBar(viewX + offsetX + 166, viewY + offsetY + 48, 66, 3, currentTotal, mapId, 10000);
            return;
        }
    }

    //**********************************************************************
    // 绘制技能列表及所选项的描述
    //**********************************************************************
    public void paintPanel() {
        int viewX = MapScene.scrollX;
        int viewY = MapScene.scrollY;
        GameCharacter pCharacter = MainScene.slots[MainScene.handCards[heroIndex]];
        paintItemList(fadeLevel);
        int offsetX = 32;
        int offsetY = 58;
        int panelX = viewX + offsetX;
        int panelY = viewY + offsetY;
        drawSmallFrame(panelX + 11, panelY + 130, 154, 42, 10000);
        if (focused) {
            String desc = "空";
            if (pCharacter.items!=null) {
                // fadeLevel must be a valid index into items. When a character has no skills, "空"
                // is shown instead.
                Skill pSkill = MainScene.skills[pCharacter.items[fadeLevel]];
                desc = pSkill.description;
            }
            drawWrappedText(desc, 2, panelX + 14, panelY + 133, 152, 38, 16773223, 10000);
        }
        return;
    }

    //**********************************************************************
    // 解析任务详细内容
    //**********************************************************************
    public static void showTaskInfo(int taskIndex) {
        parseAltLines(MainScene.taskTable[taskIndex][1]);
    }

    //**********************************************************************
    // 初始化任务
    //**********************************************************************
    public static void initTasks() {
        pageIndex = 0;
        int[] taskIndices = MainScene.addTask();
        // If there are no tasks, a single placeholder entry is installed and the text parsing is
        // skipped.
        if (taskIndices==null) {
            fallbackNames = new String[]{"无任务"};
            fallbackLetters = new Character[]{new Character('A')};
            return;
        }
        else {
            Vector escapeList = new Vector();
            Vector embeddedList = new Vector();
            // Resetting endIndex restarts the gradual text reveal.
            endIndex = 0;
            for (int i = 0; i < taskIndices.length; i++) {
                StringBuffer paraSB = new StringBuffer();
                String text = MainScene.taskTable[taskIndices[i]][1];
                parseAltLines(text);
            }
            return;
        }
    }

    //**********************************************************************
    // 绘制任务面板
    //**********************************************************************
    private void paintTaskPanel(int scrX, int scrY) {
        if (focused) {
            UIRenderer.drawRect((byte)1, scrX + 3, scrY + 21 + 3, 170,156,false,20,
                              GameMIDlet.frameCount%3==0?(int)0xff0000:0xffffff, 10000);
        }
        int visBegin = 0;
        int alpha = 25;
        int visEnd = altLines.length;
        // Lines are revealed gradually: endIndex starts at 0 and is raised to at least the first
        // 25 lines, capped at the number of lines.
        if (endIndex<visBegin + alpha)
            endIndex = Math.min(visBegin + alpha, visEnd);
        else
            visBegin = endIndex;
        int iLoop = 0;
        int lX = scrX + 20;
        int lY = scrY + 60;
        UIRenderer.drawString((byte)4, pageIndex==0?"主线任务":"支线任务", scrX + 68 + 20, scrY + 35, 17, 0xff0000, 10000);
        // ">>" appears only when a later page exists and at least one task is finished.
        if (pageIndex<this.itemCount - 1 && !MainScene.doneTaskIds.isEmpty()) {
            UIRenderer.drawString((byte)4, ">>", scrX + 68 + 20 + 5 + 20, scrY + 180 - 20, 20, 0xff0000, 10000);
        }
        if (pageIndex!=0) {
            UIRenderer.drawString((byte)4, "<<", scrX + 68 + 20 - 5 - 20, scrY + 180 - 20, 24, 0xff0000, 10000);
        }
        UIRenderer.drawString((byte)4, "" + (pageIndex + 1) + "/" + itemCount, scrX + 68 + 20, scrY + 180 - 20, 17, 0xff0000, 10000);
        // Entries are laid out five per row, fontHeight apart horizontally, with rows 20 pixels
        // apart. The loop always runs once even when nothing is visible.
        do {
            int lineEnd = Math.min(visBegin + 5, endIndex);
            for (int lineIdx = visBegin; lineIdx < lineEnd; lineIdx++) {
                UIRenderer.drawString((byte)4, altLines[lineIdx], lX + (lineIdx - visBegin)*fontHeight, lY + 20*iLoop - 3, 20, colorFor(altColors[lineIdx]), 10000);
            }
            visBegin = lineEnd;
            iLoop++;
        }
        while (visBegin<endIndex);
        // One more entry is revealed per paint until the 25-entry window or the end of altLines is
        // reached.
        if (endIndex<Math.min(visBegin + alpha,visEnd)) endIndex++;
    }

    //**********************************************************************
    // 绘制存档页记录
    //**********************************************************************
    public void paintRecords() {
        int curTotalT = 3;
        int scrX = 32;
        int scrY = 58;
        drawScreenFrame(MapScene.scrollX, scrX, MapScene.scrollY, scrY);
        int recordY = 10000;
        int recordH = 48;
        int titleY  = 20;
        int panelW  = 170;
        int panelH  = 200;
        int movY = 50;
        // iconY is the horizontal origin, centring a 170-wide panel on a 240-wide screen: scrollX
        // + 120 - 85 = scrollX + 35. iconX is the vertical origin.
        int iconY = MapScene.scrollX + 240/2 - panelW/2;
        int iconX = MapScene.scrollY + scrY + titleY;
        int y1;
        for (int i = 0; i < curTotalT; i++) {
            // The background frame follows cursorIndex rather than i, so it marks the selected
            // record. It sits at layer 7000, below the 10000 contents.
            drawSmallFrame(iconY + 11 + 1, iconX + 7 + 1 + movY*cursorIndex, panelW - 23, recordH, 7000); // 背景框
            if (dateBytes[i][0]!=0) {
                for (int j = 0; j < itemSlots.length; j++) {
                    // A negative slot value ends the row of icons for that record.
                    if (itemSlots[i][j]<0) break;
                    UIRenderer.drawImage(149,iconY + 11 + 12 + j*44, iconX + 11 + movY*i, 20, (byte)0, 10000);
                    UIRenderer.drawImageRegion(148,
                                     iconY + 11 + 12 + 2 + j*44, iconX + 11 + 4 + movY*i,
                                     itemSlots[i][j]%2*40, itemSlots[i][j]/2*22, 
                                     36, 20, 20, (byte)0, 10000);
                    drawNumber((short)167,recordValues[i][j],iconY + 11 + 12 + 6 + j*44, iconX + 11 + 30 + movY*i, 2, 10000, true);
                }
                // Each two-digit date field is split into its tens and units digits, e.g. 23
                // becomes 2, 3.
                int[] dateNums = {dateBytes[i][0]/10, dateBytes[i][0]%10, 11, dateBytes[i][1]/10, dateBytes[i][1]%10, -1, dateBytes[i][2]/10, dateBytes[i][2]%10, 10, dateBytes[i][3]/10, dateBytes[i][3]%10};
                y1 = dateNums.length;
                for (int kIt = 0; kIt < y1; kIt++) {
                    if (dateNums[kIt] < 0) {}
                }
            } else {
                y1 = iconY + panelW/2;
                int x1 = iconX + 8 + (recordH-fontHeight)/2 + movY*i;
                UIRenderer.drawString((byte)4, "无记录", y1, x1, 17, 7284483, recordY);
            }
        }
    }

    //**********************************************************************
    // 绘制带底部装饰条的圆角框
    //**********************************************************************
    public static void drawFrame(int locX, int locY, int width, int height, int layer) {
        UIRenderer.drawRoundRect((byte)0, locX, locY, width, height, 8, 8, true, 20, 0, layer);
        UIRenderer.drawRoundRect((byte)0, locX + 1, locY + 1, width - 2, height - 2, 8, 8, false, 20, 1900545, layer);
        UIRenderer.drawRoundRect((byte)0, locX + 2, locY + 2, width - 4, height - 4, 8, 8, false, 20, 5515776, layer);
        UIRenderer.drawRoundRect((byte)0, locX + 3, locY + 3, width - 6, height - 6, 8, 8, false, 20, 5323282, layer);
        UIRenderer.drawRect((byte)1, locX + 2, locY + height, width - 4, 20, true, 20, 2624525, layer);
        UIRenderer.drawRect((byte)1, locX + 2, locY + height + 20, width - 4, 1, true, 20, 5323282, layer);
        UIRenderer.drawRect((byte)1, locX + 2, locY + height + 21, width - 4, 1, true, 20, 5515776, layer);
        // The frame extends 43 pixels below height: a 20-pixel bar, two 1-pixel lines and a
        // 21-pixel border.
        drawBorder(locX, locY + height + 22, width, 21, layer);
        UIRenderer.drawImageArea(55, locX - 2, locY + height, buttonRects[0], 36,(byte)0, layer);
        UIRenderer.drawImageArea(55, locX + 21 - 2, locY + height, buttonRects[1], 36,(byte)0, layer);
        // The right-hand corner pieces reuse the left clips with transform 1, offset from the
        // right edge.
        UIRenderer.drawImageArea(55, locX + width - 21 + 2, locY + height, buttonRects[0], 36,(byte)1, layer);
        UIRenderer.drawImageArea(55, locX + width - 21 - 25 + 2, locY + height, buttonRects[1], 36,(byte)1, layer);
    }

    //**********************************************************************
    // 绘制黑底描边的矩形框
    //**********************************************************************
    public static void drawBorder(int locX, int locY, int width, int height, int layer) {
        UIRenderer.drawRect((byte)1, locX, locY, width, height, true, 20, 0, layer);
        UIRenderer.drawRect((byte)1, locX + 1, locY + 1, width - 2, height - 2, false, 20, 5323282, layer);
    }

    //**********************************************************************
    // 绘制道具/技能
    //**********************************************************************
    public void paintInventory(int progress) {
        int viewRX = MapScene.scrollX;
        int viewBY = MapScene.scrollY;
        UIRenderer.drawRect((byte)1, viewRX, viewBY, 240, 320, true, 20, 0, 5000);
        int boxRX  = viewRX + 32;
        int boxBY  = viewBY + 58 - 20;
        drawFrame(boxRX, boxBY, 175, 161, 10000);
        int mov;
        mov = 26;
        int j = itemList.size();
        if (j==0) {
        }
        else {
            // At most five rows are shown, starting at the scroll offset mapId.
            for (int k = mapId; k < Math.min(mapId+5,j); k++) {
                int lineNo;
                lineNo = k - mapId; // 当前显示的行号
                short[] itemInfo = (short[])itemList.elementAt(k); // {itemIndex,itemAmount}
                DataEntry item = currentList[itemInfo[0]];
                int amount = itemInfo[1]; // 数量
                // At progress 50 the amount stored in the list entry is shown. Otherwise the live
                // count is read from the bags.
                if (progress != 50) {
                    // This compares exact classes, so subclasses of Actor take the other branch. A
                    // new Actor is created for every visible row.
                    if (item.getClass()==new Actor().getClass()) {
                        amount = countDistribution(MainScene.bagSlots,(byte)itemInfo[0]);
                    }
                    else {
                        // Indices below 16 are counted in itemBag and the rest in skillBag.
                        if (itemInfo[0]<16) {
                            amount = MainScene.addDrop(MainScene.itemBag,itemInfo[0]);
                        } else {
                            amount = MainScene.addDrop(MainScene.skillBag,itemInfo[0]);
                        }
                    }
                }
                drawIcon(boxRX + 10, boxBY + 11 + lineNo*mov, item.height-1);
                if (lastScreen!=41 && directionB!=41) drawNumber((short)146, amount, boxRX + 10 + 10, boxBY + 22 + lineNo*mov, 1, 10002, true);
                int color = k==itemIndex?16179357:6974058;
                UIRenderer.drawString((byte)4, item.label, boxRX + 38, boxBY + 12 + lineNo*mov, 20, color, 10000);
                int nDec = item.width;
                // The price is scaled by progress as a percentage with integer truncation, e.g.
                // width 150 at progress 50 gives 75.
                nDec = nDec*progress/100;
                UIRenderer.drawString((byte)4, "" + nDec, boxRX + 155, boxBY + 15 + lineNo*mov, 24, 0xffffff, 10000);
            }
            drawProgressBar(boxRX + 120 + 40, boxBY + 12, 120, 5, j, mapId, 10000);
        }
        // itemIndex must point into itemList whenever the list is non-empty.
        String line = j!=0?currentList[((short[])itemList.elementAt(itemIndex))[0]].text:"空";
        drawWrappedText(line, 2, boxRX + 11, boxBY + 162, 154, 20, 16179357, 10000);
        drawArrows(boxRX,boxBY + 184 + 20,true,true,20000);
        int[][] moneyFrames = {{0,0,12,12},{12,0,11,12},{23,0,2,12},{26,0,10,12}};
        // animFrame cycles 0 to 3 over the four coin frames.
        if (++animFrame>moneyFrames.length-1) animFrame=0;
        UIRenderer.drawImageArea(145,boxRX + 59,boxBY + 188,moneyFrames[animFrame],17,(byte)0,10000);
        drawNumber((short)146,MainScene.gold,boxRX + 75,boxBY + 190,1,10000,true);
    }

    //**********************************************************************
    // 重置数量为1，记录参数并切换到状态29
    //**********************************************************************
    public void showAt(int x, int y) {
        // The quantity always restarts at 1 each time the box opens.
        itemCount2 = 1;
        anchorX = x;
        anchorY = y;
        setScene((byte)29);
    }

    //**********************************************************************
    // 显示数量选择框
    //**********************************************************************
    public void paintPager() {
        int mov = 80;
        int h = 30;
        int curX = MapScene.scrollX + 120 - mov/2;
        int curY = MapScene.scrollY + 142 + 1 - h/2;
        drawFrame2(curX, curY, mov, h, 10000);
        // Counts below 10 are zero-padded to two digits, e.g. 7 is shown as "< 07 >".
        UIRenderer.drawString((byte)4, "< " + (itemCount2<10 ? "0" : "") + itemCount2 + " >", curX + mov/2, curY + (h-fontHeight)/2, 17, 7284483, 10000);
    }

    //**********************************************************************
    // 启动加载：分步初始化并绘制进度条
    //**********************************************************************
    public void paintFrame(Graphics graphics) {
        // Each paint runs at most one loading step, keyed on the frame counter. MainScene must be
        // built at step 5 before game.loadSprites at step 15, and the save slots are read last,
        // after all tables exist.
        switch (cursorIndex) {
        case 0:
            MainScene.loadTasks();
            break;
        case 2:
            MainScene.initResources();
            break;
        case 5:
            game = new MainScene();
            break;
        case 8:
            gameLogic = new BattleScene();
            break;
        case 10:
            MainScene.initTables();
            break;
        case 15:
            game.loadSprites();
            break;
        case 20:
            MainScene.initData();
            break;
        case 25:
            MainScene.initMaps();
            break;
        case 30:
            MainScene.initEffects();
            break;
        case 38:
            initRecords();
            loadSlot(0,true);
            loadSlot(1,true);
            loadSlot(2,true);
            break;
        default:
            break;
        }
        MapScene.setScroll(0,0);
        fillScreen(graphics, 0);
        // The bar width grows linearly over 40 steps, e.g. step 20 gives 20*176/40 = 88 pixels.
        UIRenderer.drawImageRegion(68, 32, 135, 0, 0, cursorIndex*176/40, 49, 20, (byte)0, 3);
        cursorIndex++;
        // Steps run 0 to 40, so loading spans 41 paints before music starts and scene 0 is
        // entered.
        if (cursorIndex>40) {
            SoundPlayer.play(1,-1);
            setScene((byte)0);
            return;
        }
    }

    //**********************************************************************
    // 设置待执行的跳转（先执行已有的）
    //**********************************************************************
    public static void setPending(ScriptRunner instr, String label) {
        // Any jump already waiting is run first, so a second call before the next firePending
        // never silently drops the earlier target.
        firePending();
        pendingCallback = instr;
        debugText = label;
    }

    //**********************************************************************
    // 执行待处理的跳转（如果有）
    //**********************************************************************
    public static void firePending() {
        if (pendingCallback==null) return;
        // The fields are cleared only after jumpTo returns, so a jump registered from inside
        // jumpTo is cleared as well.
        pendingCallback.jumpTo(debugText);
        pendingCallback = null;
        debugText = null;
        return;
    }

    //**********************************************************************
    // 绘制标签区块
    //**********************************************************************
    public void drawLabel(int x, int y, int w, int h, int layer, boolean active,String label) {
        drawCornerFrame(x, y, w, h, layer);
        // The active label uses a highlight colour and the inactive one black.
        UIRenderer.drawString((byte)4, label, x + w/2 + 1, y + h/2, 33, active?7284483:0x000000, layer);
    }

    //**********************************************************************
    // 绘制神秘商店面板（背景框 + 说明文字"神秘商店" + 花费提示）
    //**********************************************************************
    public void drawShopPanel(int x, int y) {
        UIRenderer.drawRect((byte)1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, 0, 0);
        UIRenderer.drawString((byte)4, "神秘商店", x + 120, y + 30, 33, 16637824, 1);
        drawSmallFrame(x + 45 - 4, y + 55 - 3, 160 - 2, 140 - 6,1);
        String msg = "神秘商店中随机出售各种强力装备，随着收集数量增加会提升等级，高级的商店中可以买到最强的装备。";
        // This is the number of whole characters per 158-pixel line, e.g. charWidth 12 gives 13. A
        // width of 1 or less falls back to one unwrapped line.
        int maxChars = (160 - 2)/charWidth;
        if (maxChars>1) {
            Vector lines = wrapText(msg, maxChars);
            for (int i=0; i<lines.size(); i++)
                UIRenderer.drawString((byte)4, (String)lines.elementAt(i), x + 45 - 4 + 2, y + 54 + i*22, 20, 0xffffff, 10000);
        }
        else 
            UIRenderer.drawString((byte)4, msg, x + 45 - 4 + 2, y + 54, 20, 0xffffff, 10000);
        UIRenderer.drawString((byte)4, "花费1000金进入", x + 120, y + 205 - 3, 17, 0xffffff, 1);
        UIRenderer.drawRect((byte)1, x + 32, y + 225 - 1, 176, 22, true, 20, 9257224, 1);
        UIRenderer.drawRect((byte)1, x + 32 + 1, y + 225 - 1 + 1, 176 - 2, 22 - 2, true, 20, 10445116, 1);
        UIRenderer.drawRect((byte)1, x + 32 + 1, y + 225 - 1 + 2, 176 - 2 - 2, 19, true, 20, 15510879, 1);
        drawArrows(x + 32, y + 225 - 1 + 22, true, true, 1);
    }

}
