import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Main game canvas: dispatches painting by the current screen state.
 */
public final class GameCanvas extends Canvas {

    // ==================== 字体 ====================
    /** 系统字体、普通样式、大号 */
    protected static final Font font = Font.getFont(0, 0, 8);
    /** 当前字体高度（像素） */
    public static int fontHeight = font.getHeight();
    /** 单个中文字符的宽度（像素） */
    public static int charWidth = font.stringWidth("\u5b57");
    public static final int ACTION_NEG5 = -5;

// ==================== 屏幕状态 ====================
    protected static final byte STATE_2 = 2;

    protected static final byte STATE_14 = 14;

    protected static final byte STATE_56 = 56;

    /** 状态：返回主菜单确认 */
    protected static final byte STATE_58 = 58;

    protected static final byte STATE_NEG50 = -50;

    protected static final byte STATE_NEG51 = -51;

    protected static final byte STATE_NEG52 = -52;

// ==================== 输入/状态 ====================
    static byte currentScreen = -3;

    static byte directionB = -3;

    static byte lastScreen = -3;


// ==================== 动画/计时 ====================
    static int cursorIndex = 0;

    public static int animFrame2 = 0;

    MainScene game;
    BattleScene gameLogic;
    SoundPlayer menu = new SoundPlayer();

// ==================== 布局/颜色 ====================
    static int pageIndex2;

    static int dialogState = 0;

    static int animationTick = 0;

    /** 基线 Y 坐标 */
    int baseY = 0xf4;

    /**
     * 图标X偏移量
     */
    int iconOffsetX = 0xf;

    int dropTimer = 0;

    int iconY = 0x18e;

    int iconOffsetY = 10;

    int firstIconY = 60;

    int secondIconX = 110;

    int secondIconY = 32;

    static int cursorX = 0;

    static int cursorY = 0;

    static int selectedIndex2;

    static boolean canExit;

    static short[] iconIds = {0x9b, 0x9c, 0x9e, 0x9f, 0x9d, 0xa0, 0xa1, 0x9d, 0x9d, 0x9d, 0x9d, 0x9d, 0x9d};

    int loaderSize = 600;

    static byte stripWidth = 15;

    /**
     * In this class it is the frame counter of stepStripTransition and is reset to 0 when a
     * transition ends.
     */
    static byte musicVolume = 0;

    private int pageCount;

    public int mode;

    byte listIndex;

    int cursorColumnMax;

    static boolean inputLocked;

    public static boolean exitRequested = false;

    boolean paused;

    static char[] digits;

    static int dialogId;

    static int atkValue;

    byte dirX;

    byte blinkFrame;

    public byte countLevel;

    int[][] grid;

    public static final int MAX_LEVEL2 = 5;

    int itemCount2;

    private void showQuitting(Graphics graphics) {
        String[] text = {
            "\u6b63\u5728\u9000\u51fa..."
        };
        for (int i = 0; i < text.length; i++) {
            Renderer.drawText((byte) 4, text[i], 120, 60 + i * 20, 16 | 1, 0xffffff, 1);
        }
        // Starting from cursorIndex 0, the text shows for 11 frames before the application exits.
        if (++cursorIndex > 10) {
            GameMIDlet.exitApp();
        }
    }

    private void reset() {}

    /** 绘制弹窗样式边框 */
    void drawFrame(int x, int y, int width, int height, boolean filled, int fillColor, int layer) {
        if (filled) {
            Renderer.drawRect((byte) 1, x, y, width, height, true, 20, fillColor, layer);
        }
        Renderer.drawRect((byte) 1, x, y, width, height, false, 20, 0xe0dab8, layer);
        Renderer.drawRect((byte) 1, x + 1, y + 1, width - 2, height - 2, false, 20, 0, layer);
    }

    /** 按固定长度把字符串切成数组 */
    public static String[] splitToArray(String text, int length) {
        // This is the ceiling of text length over length: 25 characters at 10 per part give 2 + 1
        // = 3 parts. Empty text gives no parts, and length 0 throws ArithmeticException. The count
        // is a byte, so it wraps above 127 parts.
        byte count = (byte) (text.length() / length + (text.length() % length == 0 ? 0 : 1));
        String[] parts = new String[count];
        for (int i = 0; i < count; i++) {
            // Math.min cuts the last part short instead of reading past the end, so part 3 above
            // covers 20 to 25.
            parts[i] = text.substring(i * length, Math.min(i * length + length, text.length()));
        }
        return parts;
    }

    /** 单行文本：放得下则直接绘制，否则在区域内水平滚动 */
    public static void drawMarquee(String text, int speed, int x, int y, int width, int height, int color, int layer) {
        if (text.length() * charWidth <= width) {
            Renderer.drawText((byte) 4, text, x, y + height / 2 - fontHeight / 2, 20, color, layer);
        } else {
            // This is the frame count for one pass: the text starts at the box centre and moves
            // its own width plus the box width. For example, 20 characters at charWidth 12, with
            // width 120 and speed 3, give (240 + 120) / 3 = 120 frames. speed must be positive.
            short steps = (short) ((text.length() * charWidth + width) / speed);
            // pageIndex2 is one static offset, so every marquee drawn in the same frames shares
            // and advances it.
            Renderer.drawClippedText((byte) 6, text, x + width / 2 - pageIndex2 * speed, y + height / 2 - fontHeight / 2, x, y, width, height, 20, color, layer);
            if (++pageIndex2 >= steps) {
                pageIndex2 = 0;
            }
            // The clamps keep the offset in 0..steps. When speed exceeds the text width plus the
            // box width, steps is 0 and the text stays put.
            pageIndex2 = (short) Math.min(pageIndex2, steps);
            pageIndex2 = (short) Math.max(pageIndex2, 0);
        }
    }

    /** 按固定长度把字符串切成多行 */
    public static Vector splitToVector(String text, int length) {
        Object line = null;
        Vector vector = new Vector<>();
        int index = 0;
        // length must be positive; with 0 the text never shrinks and the loop does not end. Empty
        // text returns an empty Vector.
        while (!text.equals("")) {
            if (text.length() > length) {
                vector.addElement(text.substring(0, length));
                text = text.substring(length);
                continue;
            }
            vector.addElement(text);
            text = "";
        }
        return vector;
    }

    /** 多行文本：超出宽度时在区域内垂直滚动 */
    public static void drawScrollingLines(String text, int speed, int x, int y, int width, int height, int color, int layer) {
        // The >= test means text exactly as wide as the box also scrolls. animationTick and
        // dialogState are static and shared by every caller.
        if (text.length() * charWidth >= width) {
            Vector lines = splitToVector(text, width / charWidth);
            // Once the scroll passes all lines plus one and a half box heights, dialogState counts
            // frames. After lines.size() such frames, both counters reset and the scroll starts
            // again from the bottom.
            if (animationTick > fontHeight * lines.size() + height * 3 / 2) {
                dialogState++;
            }
            if (dialogState < lines.size()) {
                animationTick += speed;
            } else {
                animationTick = 0;
                dialogState = 0;
            }
            for (int i = 0; i < lines.size(); i++) {
                // Line i starts at the bottom edge of the box, 21 pixels below the line before it,
                // and rises by speed each frame. The 21-pixel spacing is fixed and does not follow
                // fontHeight.
                Renderer.drawClippedText((byte) 6, (String) lines.elementAt(i), x, y - animationTick + i * 21 + height, x, y, width, height, 20, color, layer);
            }
            return;
        }
        Renderer.drawText((byte) 4, text, x, y, 20, color, layer);
    }

    /** 用指定颜色填充整屏背景 */
    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    private void showEnding() {
        MapScene.setScroll(0, 0);
        Renderer.drawRect((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, 0, 10000);
        String[] endingText = {
            "\u5168\u5267\u7ec8", "", "\u606d\u559c\u901a\u5173!"
        };
        for (int i = 0; i < endingText.length; i++) {
            Renderer.drawOutlinedText((byte) 4, endingText[i], 120, 130 + (i * 20), 32 | 1, 0, 0xffffff, 10001);
        }
    }

    public void updateAnimation() {

        // iconY starts at 398 and drops 10 per frame until it is below baseY 244. This takes 16
        // frames and leaves it at 238; then dropTimer counts to 15 before state 2 follows.
        if (iconY >= baseY) {
            iconY -= 10;
        } else {
            if (dropTimer < 15) {
                dropTimer++;
            }
            if (dropTimer >= 15) {
                setScene((byte) 2);
            }
        }

        Renderer.drawImage(241, MapScene.scrollX, MapScene.scrollY, 20, (byte) 0, 1);

        // The two overlay images appear once dropTimer passes 1 and 6 respectively, so they arrive
        // one after the other.
        if (dropTimer > 1) {
            Renderer.drawImage(156, MapScene.scrollX + iconOffsetY, MapScene.scrollY + firstIconY, 20, (byte) 0, 3);
        }

        if (dropTimer > 6) {
            Renderer.drawImage(155, MapScene.scrollX + secondIconX, MapScene.scrollY + secondIconY, 20, (byte) 1, 2);
        }

        Renderer.drawImage(267, MapScene.scrollX + iconOffsetX, MapScene.scrollY + iconY, 36, (byte) 0, 3);
    }

    /** 绘制开场闪屏，计满后模拟按键进入下一步 */
    private void drawSplash(Graphics g, int phase) {
        switch (phase) {
            case -3: {
                fillScreen(g, 0xffffff);
                // Each image stays for 19 frames; then key code 48 (Canvas.KEY_NUM0) is passed to
                // keyPressed to advance as if that key were pressed. cursorIndex must be reset
                // before each phase.
                if (++cursorIndex < 20) {
                    Renderer.drawImage(0xb6, 120, 160, 3, (byte) 0, 1);
                    break;
                }
                keyPressed(48);
                break;
            }
            case -1: {
                if (++cursorIndex < 20) {
                    fillScreen(g, 0);
                    Renderer.drawImage(0x44, 120, 160, 3, (byte) 0, 1);
                    break;
                }
                keyPressed(48);
                break;
            }
        }
    }

    // ==================== 绘制总入口 ====================
    /** 每帧由系统调用：按当前屏幕状态分发到对应的绘制方法 */
    protected void paint(Graphics graphics) {
        graphics.setFont(font);
        animFrame2++;
        // Screen changes take effect here: lastScreen holds the requested state and is copied into
        // currentScreen once per frame, so the switch below sees one state for the whole frame.
        if (lastScreen != currentScreen) {
            currentScreen = lastScreen;
        }
        drawAnimation(cursorX, cursorY);
        MainScene.syncCamera(MapScene.scrollX, MapScene.scrollY, true);
        switch (currentScreen) {
            case -52:
                SplashScreen.drawConfirm(graphics);
                break;
            case -51:
                SplashScreen.drawInfo(graphics);
                break;
            case -50:
                SplashScreen.drawNotice(graphics);
                break;
            case -3:
                SplashScreen.drawIntro(graphics);
                break;
            case -2:
                drawSplash(graphics, -2);
                break;
            case -1:
                drawSplash(graphics, -1);
                break;
            case 0:
                updateAnimation();
                break;
            case 50:
                    game.drawBackground(graphics);
                    break;
            case 1:
                fillScreen(graphics, 0);
                drawLevelStart();
                break;
            case 2:
                drawStatusIcons();
                break;
            case 3:
                game.drawScene(graphics);
                drawContent(mode);
                break;
            case 4:
                drawVolume();
                break;
            case 5:
                drawHelp(graphics);
                break;
            case 12:
                drawSoundPrompt(graphics);
                break;
            case 6:
                fillScreen(graphics, 0);
                drawAbout(graphics);
                break;
            case 7:
                game.updateCamera();
                game.drawScene(graphics);
                if (paused) {
                    // This writes currentScreen directly and leaves lastScreen at 7, so the copy
                    // at the top of the next paint returns to 7 unless lastScreen is changed too.
                    currentScreen = 9;
                    break;
                }
                break;
            case (byte) 8:
                fillScreen(graphics, 0);
                drawGameOver(MapScene.scrollX, MapScene.scrollY);
                break;
            case 9:
                fillScreen(graphics, 0);
                // Red on one frame in three, white otherwise.
                graphics.setColor(animFrame2 % 3 == 0 ? 0xff0000 : 0xffffff);
                graphics.drawString("\u6682 \u505c", 120, 160, 16 | 1);
                graphics.setColor(0xffffff);
                // The RIGHT | BOTTOM anchor at (240, 319) puts the label in the lower-right
                // corner.
                graphics.drawString("\u7ee7\u7eed", 240, 319, 8 | 32);
                paused = false;
                break;
            case 10:
                game.drawScene(graphics);
                drawScrollingText(MapScene.scrollX, MapScene.scrollY, 5000);
                game.updateNpcs();
                break;
            case 14:
                game.updateNpcs();
                game.drawScene(graphics);
                updateTransition(graphics);
                break;
            
            case 15:
                drawLoading(graphics);
                break;
            case 18:
                fillScreen(graphics, 0);
                showEnding();
                break;
            case 19:

                fillScreen(graphics, 0);
                showQuitting(graphics);

                break;
            case 20:
                paintFrame(graphics);
                break;
            case 21:
                fillScreen(graphics, 0);
                drawReturning(MapScene.scrollX, MapScene.scrollY);
                break;
            case 22:
                gameLogic.updatePhase();
                gameLogic.drawBattle();

                break;
            case 23: {
                drawBlinkTransition(graphics);
                break;
            }
            case 28:
                                drawDetailPanel2();
                                break;
            case 29:
                                // Values 40 and 42 draw the inventory with 100, and 41 and 43 with
                                // 25; any other value draws no inventory, but the pager is still
                                // drawn.
                                switch (directionB) {
                                    case 42:
                                    case 40: {
                                        paintInventory(100);
                                        break;
                                    }
                                    case 43:
                                    case 41: {
                                        paintInventory(25);
                                        break;
                                    }
                                }
                                paintPager();
                break;
            case 35:
                drawLevelBars();
                break;
            case 36:
                paintItemList(-1);
                break;
            case 37:
                paintPanel();
                break;
            case 40:
                paintInventory(100);
                break;
            case 41:
                paintInventory(25);
                break;
            case 42:
                paintInventory(100);
                break;
            case 43:
                paintInventory(25);
                break;
            case 45:
                drawCredits(MapScene.scrollX, MapScene.scrollY);
                break;
            case 46:
            case 47:
                paintRecords();
                break;
            case 48:
                drawPleaseWait();
                break;
            case 49:
                                paintInventory(200);
                break;
            case 53:
                                game.drawScene(graphics);
                                drawDetailPanel();
                                break;
            case 54:
                drawSelector();
                break;
            case 55:
                                drawChoosePanel();
                break;
            case 56:
                drawMenu(MapScene.scrollX, MapScene.scrollY);

                break;
            case 57:

                {
                    // Exceptions from drawShopPanel are dropped, so the message, sprites and clip
                    // reset below still run this frame.
                    try{
                    drawShopPanel(MapScene.scrollX, MapScene.scrollY);
                    }catch (Exception e) {
                }
                }
                break;
            case 58:
                fillScreen(graphics, 0);
                Renderer.drawText((byte) 4, "\u662f", MapScene.scrollX + 2, MapScene.scrollY + 320 -1 , 32 | 4, 0xffffff, 5);
                Renderer.drawText((byte) 4, "\u5426", MapScene.scrollX + 240 - 25, MapScene.scrollY + 320 -1 , 32 | 4, 0xffffff, 5);
                // drawBackToMenu halves each sum, so doubled scroll values put the label at the
                // screen centre. For example, scrollX 30 gives x 60, and (60 + 240) >>> 1 = 150 =
                // 30 + 120. The unsigned shift gives this only while the sum is not negative.
                drawBackToMenu( MapScene.scrollX*2, MapScene.scrollY*2 );
                break;
                
                

        }

        if (inputLocked) {
            drawMessage(graphics);
        }
        // One extra scene draw, then the flag is cleared so it happens on this frame only.
        if (exitRequested) {
            game.drawScene(graphics);
            exitRequested = false;
        }
        drawSprites(graphics);
        graphics.setColor(0xffffff);
        // Restores the full 240 x 320 clip so the next frame starts unclipped.
        graphics.setClip(0, 0, 240, 320);
    }
private void drawBackToMenu(int x, int y){
    // Addition binds tighter than >>>, so these are (x + 240) >>> 1 and (y + 320) >>> 1.
    Renderer.drawText((byte) 4, "\u8fd4\u56de\u4e3b\u83dc\u5355", x+240>>>1 , y+320 >>> 1,32 | 1, 0xffffff, 5);
}
    // ==================== 屏幕绘制方法 ====================
    private void resetLevel(Graphics g) {
        setScene((byte) 7);
        game.shakeLevel = 0;
    }

    /** 绘制游戏失败画面 */
    private void drawGameOver(int cameraX, int cameraY) {
        drawIntro();
        int popupX = 80;
        int popupY = 148;

        drawFrame(cameraX + popupX, cameraY + popupY, 80, 24, true, 7955016, 1);

        Renderer.drawOutlinedText((byte) 4, "\u6e38\u620f\u5931\u8d25", cameraX + 120, cameraY + popupY + 12, 32 | 1, 0x000000, 0xffffff, 2);
        
        Renderer.drawOutlinedText((byte) 4, "\u6309\u4efb\u610f\u952e\u56de\u4e3b\u83dc\u5355", cameraX + 120, cameraY + 320 - 30, 32 | 1, 0x000000, animFrame2 % 3 == 0 ? 0xffffff : 0xbbb4b5, 2);
    }

    /** 绘制关卡开始画面：就绪后对准当前角色并进入转场，否则绘制加载进度 */
    private void drawLevelStart() {
        if (this.game.runState()) {

            setScene((byte) 14);
            MapScene.scrollX = game.view.clampScrollX(game.npcs[game.currentNpc].pixelX + 8);
            MapScene.scrollY = game.view.clampScrollY(game.npcs[game.currentNpc].pixelY - 8);
           
            
        } else {
            MapScene.setScroll(0, 0);
            // stateIndex is multiplied before dividing to keep integer precision: 20 gives 88 and
            // 40 gives 176.
            Renderer.drawImageRegion(68, 32, 135, 0, 0, this.game.stateIndex * 176 / 40, 49, 20, (byte) 0, 3);
            // The left edge comes from a fixed sample line centred on 120, so every story line
            // starts at the same x.
            int x1 = 120 - font.stringWidth("\u5728\u4f60\u5fd8\u8bb0\u5192\u9669\u4efb\u52a1\u65f6\u8bb0\u5f97\u67e5") / 2;
            drawWrappedText(storyLines[selectedIndex2], x1, 220, 0xffffff, 3, 12, 20);

        }
    }

    static void drawLevelHud(int cameraX, int cameraY, int range) {
        drawFrame2(cameraX, cameraY - 57, 240, 57, range);
        // dialogId is one-based into iconIds, so 0 or a value beyond its 13 entries draws no icon.
        // atkValue 0 places the icon at the left edge, any other value at the right edge.
        if (dialogId > 0 && dialogId <= iconIds.length) {
            if (atkValue == 0) {
                Renderer.drawImage(iconIds[dialogId - 1], cameraX, cameraY - 57, 36, (byte) 1, range);

            } else {
                Renderer.drawImage(iconIds[dialogId - 1], cameraX + 240, cameraY - 57, 40, (byte) 0, range);
            }
        }
    }

    /** 绘制载入过渡画面 */
    private void drawLoading(Graphics graphics) {
        if (cursorIndex < 10) {
            // A 600-pixel shape centred on the screen; the value 40 * cursorIndex grows from 0 to
            // 360 at cursorIndex 9. cursorIndex must start at 0 for the full sequence to play.
            Renderer.drawArcShape((byte) 2, MapScene.scrollX + 120 - loaderSize / 2, MapScene.scrollY + 160 - loaderSize / 2, loaderSize, loaderSize, 0, 40 * cursorIndex, true, 20, 0, 9999);
        } else {
            // At cursorIndex 10 the screen goes white and the next state is chosen: 18 when
            // game.finished, otherwise 1.
            Renderer.drawRect((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, 0xffffff, 9999);
            if (this.game.finished) {
                setScene((byte) 18);
            } else {
                setScene((byte) 1);
            }
        }
        cursorIndex++;
    }

    /** 绘制场景切换过渡动画 */
    private void drawBlinkTransition(Graphics g) {
        // Black and white alternate with frame parity. At cursorIndex 5 the battle is set up and
        // state 22 requested; the counter is not advanced on that frame.
        int blinkColor = cursorIndex % 2 == 0 ? 0 : 0xffffff;
        Renderer.drawRect((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, blinkColor, 9999);
        if(cursorIndex == 5){
            if (game.selectedCards == null) {
                game.rollCards();
            }
            game.flushBattle();
            setScene((byte) 22);
            SoundPlayer.play((BattleScene.autoBattle ? SoundPlayer.TRACK_FIELD : SoundPlayer.TRACK_SHOP), -1);
        }else{
        cursorIndex++;
        }
    }

    /** 绘制“请稍候”画面，计数到 1 时处理战斗结束并切换场景 */
    private void drawPleaseWait() {
        Renderer.drawRect((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, 0, 9999);
        Renderer.drawOutlinedText((byte) 4, "\u8bf7\u7a0d\u5019", MapScene.scrollX + 120, MapScene.scrollY + 320 - 30, 32 | 1, 0, 0xffffff, 9999);
        // The reset work runs one frame after the message is first painted, so the wait text is on
        // screen while it happens. cursorIndex must be 0 or 1 on entry for this branch to be
        // reached.
        if (cursorIndex == 1) {
            game.selectedCards = null;

            MainScene.effects.removeAllElements();

            Renderer.reset(new int[0]);

            for (int i = 0; i < BattleScene.leftCount; i++) {
                BattleScene.leftUnits[i].setActive(true);
            }
            for (int i = 0; i < BattleScene.rightCount; i++) {
                BattleScene.rightUnits[i].setActive(true);
            }

            game.npcs[game.currentNpc].waiting = true;
            // A result other than -1, or a paused battle, returns to the map (state 7); otherwise
            // state 8 shows the game-over screen. On the paused path, right-side units get full hp
            // and mp; otherwise a unit at 0 hp or below is put back at 1.
            if (BattleScene.battleResult != -1 || BattleScene.paused) {
                for (int i = 0; i < BattleScene.rightCount; i++) {
                    if (BattleScene.paused) {
                        BattleScene.rightUnits[i].hp = BattleScene.rightUnits[i].getMaxHp();
                        BattleScene.rightUnits[i].mp = BattleScene.rightUnits[i].getMaxMp();
                    }
                    else if (BattleScene.rightUnits[i].hp <= 0) {
                        BattleScene.rightUnits[i].hp = 1;
                    }
                }
                setScene((byte) 7);

                SoundPlayer.play(MainScene.view.bgm, -1);
                MainScene.effectTimer = BattleScene.battleSeed;

            }
            else {
                setScene((byte) 8);
            }
        } else {
            cursorIndex++;
        }
    }


    // ==================== 转场 ====================
    /** 竖条转场推进一帧，完成时返回 true */
    static boolean stepStripTransition() {

        // With stripWidth 15 there are 240 / 15 + 1 = 17 strips. The counter runs from 0 to 22 (17
        // + 15 / 3), drawing 23 frames, and the next call resets it and returns true.
        byte count = (byte) (240 / stripWidth + 1);

        if (musicVolume <= count + stripWidth / 3) {
            for (int i = 0; i < count; i++) {
                if (musicVolume >= i) {
                    // Once the counter reaches strip i, that strip narrows by 3 pixels and slides
                    // right by 3 each frame (12, 9, 6, 3), reaching 0 four frames later. Strips
                    // not yet reached are drawn at full stripWidth.
                    Renderer.drawRect((byte) 1, MapScene.scrollX + 3 * (musicVolume - i) + i * stripWidth, MapScene.scrollY, Math.max(0, 12 - (musicVolume - i) * 3), 320, true, 20, 0, 9999);
                } else {
                    Renderer.drawRect((byte) 1, MapScene.scrollX + i * stripWidth, MapScene.scrollY, stripWidth, 320, true, 20, 0, 9999);
                }

            }

            musicVolume++;
            return false;
        } else {
            musicVolume = 0;
            return true;
        }
    }

    /** 转场结束后进入状态 7 */
    private void updateTransition(Graphics graphics) {
        if (stepStripTransition()) {
            // After the strips finish: state 7, with the game active and shakeLevel and stateIndex
            // cleared.
            setScene((byte) 7);
            game.active = true;
            game.shakeLevel = 0;
            game.stateIndex = 0;

            return;
        }

    }

    // ==================== 关于界面 ====================
    /** 绘制“关于”信息页 */
    private void drawAbout(Graphics graphics) {
        drawBackground(MapScene.scrollX, MapScene.scrollY, 0);
        drawFrameSunken(MapScene.scrollX, MapScene.scrollY, 240, 320, 0);
        // Six lines per page, rounded up, so 13 entries give 3 pages. The modulo wraps one step
        // past either end: -1 goes to the last page and pageCount goes back to 0.
        pageCount = (developerInfo.length - 1) / 6 + 1;
        if (cursorIndex >= pageCount || cursorIndex < 0) {
            cursorIndex = (cursorIndex + pageCount) % pageCount;
        }
        int i = cursorIndex * 6;
        Renderer.drawText((byte) 4, "\u5173\u4e8e", MapScene.scrollX + 120, MapScene.scrollY + 25, 16 | 1, 0x984712, 50);
        // Every line shares the left edge found by centring developerInfo[1] on x = 120, so the
        // array needs at least two entries.
        int y = MapScene.scrollX + 120 - font.stringWidth(developerInfo[1]) / 2;
        for (int j = 0; j < 6 && i + j < developerInfo.length; j++) {
            Renderer.drawText((byte) 4, developerInfo[i + j], y, MapScene.scrollY + 70 + j * 25, 16 | 4, 0x6F2703, 10);
        }
        if (cursorIndex != 0) {
            Renderer.drawText((byte) 4, "<<", MapScene.scrollX + 120 - 1, MapScene.scrollY + 238, 32 | 8, 0x984712, 10);
        }
        if (cursorIndex != pageCount - 1) {
            Renderer.drawText((byte) 4, ">>", MapScene.scrollX + 120 + 1, MapScene.scrollY + 238, 32 | 4, 0x984712, 10);
        }
        drawPageArrows(MapScene.scrollX, MapScene.scrollY + 320 - 5, false, true, 11111);
    }

    public void drawArrows(int left, int right) {
        byte[][] regions = new byte[][]{{0, 0, 13, 10}, {13, 0, 10, 10}};
        if (left != -1) {
            Renderer.drawImageClip(0xae, MapScene.scrollX + 1, MapScene.scrollY + 320 - 1, regions[left], 36, (byte) 0, 9999);
        }
        if (right != -1) {
            Renderer.drawImageClip(0xae, MapScene.scrollX + 240 - 11, MapScene.scrollY + 320 - 1, regions[right], 36, (byte) 0, 9999);
        }
    }

    // ==================== 帮助界面 ====================
    /** 绘制“帮助”信息页 */
    private void drawHelp(Graphics graphics) {
        drawBackground(MapScene.scrollX, MapScene.scrollY, 0);
        drawFrameSunken(MapScene.scrollX, MapScene.scrollY, 240, 320, 0);
        pageCount = (storyText.length - 1) / 6 + 1;
        if (cursorIndex >= pageCount || cursorIndex < 0) {
            cursorIndex = (cursorIndex + pageCount) % pageCount;
        }
        int i = cursorIndex * 6;
        Renderer.drawText((byte) 4, "\u5e2e\u52a9", MapScene.scrollX + 120, MapScene.scrollY + 25, 16 | 1, 0x984712, 10);
        int y = MapScene.scrollX + ((120 - font.stringWidth(storyText[1])) / 2);
        for (int j = 0; j < 6 && i + j < storyText.length; j++) {
            Renderer.drawText((byte) 4, storyText[i + j], y + 30, MapScene.scrollY + 70 + j * 25, 16 | 4, 0x6F2703, 10);
        }
        if (cursorIndex != 0) {
            Renderer.drawText((byte) 4, "<<", MapScene.scrollX + 120 - 1, MapScene.scrollY + 238, 32 | 8, 0x6F2703, 10);
        }
        if (cursorIndex != pageCount - 1) {
            Renderer.drawText((byte) 4, ">>", MapScene.scrollX + 120 + 1, MapScene.scrollY + 238, 32 | 4, 0x6F2703, 10);
        }
        drawPageArrows(MapScene.scrollX, MapScene.scrollY + 320 - 5, false, true, 11111);
    }

    // ==================== 音量调节 ====================
    /** 绘制音量调节界面 */
    private void drawVolume() {
        int x = MapScene.scrollX;
        int y = MapScene.scrollY;
        int x2 = x;
        int y2 = y;
        drawBackground(x2, y2, 0);
        drawFrameSunken(MapScene.scrollX, MapScene.scrollY, 240, 320, 0);
        Renderer.drawImageRegion(173, x + 120, y + 20 + 7, 0, 77, 47, 11, 17, (byte) 0, 10000);
        int x1 = x + 120 - 70;
        int y1 = y + 130 - 5;
        int barW = 140;
        int barH = 10;
        // The char serves as the number 10, placing the labels 10 pixels above and below the bar.
        char c = '\n';
        Renderer.drawText((byte) 4, "\u97f3\u91cf", x + 120, y1 - c, 32 | 1, 0x6F2703, 10000);
        // The fill width is 140 * volume / 100, so volume 50 fills 70 of the 140 pixels.
        Renderer.drawArcShape((byte) 0, x1, y1, barW * SoundPlayer.volume / 100, barH, 2, 2, true, 20, 65611, 10000);
        Renderer.drawArcShape((byte) 0, x1, y1, barW - 1, barH - 1, 2, 2, false, 20, 143055, 10000);
        Renderer.drawText((byte) 4, "\u5c0f", x1, y1 + c, 16 | 1, 0x6F2703, 10000);
        Renderer.drawText((byte) 4, "\u5927", x1 + barW, y1 + c, 16 | 1, 0x6F2703, 10000);
        drawPageArrows(MapScene.scrollX, MapScene.scrollY + 320 - 5, false, true, 11111);
    }

    public int countMatches(byte[][] bArr, byte target) {
        byte count = 0;
        for (int idx = 0; idx < bArr.length; idx++) {
            if (bArr[idx][0] == target) {
                count++;
            }
        }
        return count;
    }

    

    /** 统计 24 格背包中的空位数 */
    public int countFreeSlots() {
        byte free = 24;
        // Counting down from 24 per slot whose first byte is positive is correct only while
        // bagSlots has 24 rows.
        for (int index = 0; index < MainScene.bagSlots.length; index++) {
            if (MainScene.bagSlots[index][0] > 0) {
                free--;
            }
        }
        return free;
    }

    /** 辅助：数组中是否已包含指定值 */
    public static boolean containsShort(short[] shorts, int value) {
        for (int index = 0; index < shorts.length; index++) {
            if (shorts[index] == value) {
                return true;
            }
        }
        return false;
    }

    /** 从 bytes 中随机抽取 count 个互不相同的非零值 */
    public static short[] pickRandomShorts(byte[] bytes, int count) {
        short[] shorts = new short[count];
        for (int index = 0; index < shorts.length; index++) {
            while (shorts[index] == 0) {
                // nextInt(bytes.length - 1) never picks the last element, and bytes needs at least
                // two elements or nextInt throws. Zero marks an unfilled slot, so a zero value is
                // never kept.
                byte picked = bytes[MainScene.random.nextInt(bytes.length - 1)];
                if (!containsShort(shorts, picked)) {
                    shorts[index] = (short) picked;
                }
            }
        }
        return shorts;
    }

}
