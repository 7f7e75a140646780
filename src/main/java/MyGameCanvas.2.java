/*
 * Runs a 240x320 MIDP game screen as a state machine driven once per frame by paint. Each frame
 * advances gameTime, commits any pending nextStatus into gameStatus, and draws the shared
 * background and snow. It then dispatches on gameStatus to that screen's draw or update routine,
 * and finally lays down overlays and calls drawAll. Most routines queue drawables through
 * Tools.addObject rather than drawing on the Graphics directly. State changes go through setST,
 * and the timed effects count frames in the shared static index and change state at a fixed count.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MyGameCanvas extends Canvas
{
    protected static final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Width of one CJK glyph in FONT_SMALL; layout uses it to right-align single-character labels,
     * as with the 否 label in ST_MENU1.
     */
    public static int strWidth = FONT_SMALL.stringWidth("字");    //一个中文字的宽度
    static byte gameStatus = ST_M;
    static byte lastStatus = ST_M; //上一游戏状态
    /**
     * Pending state. paint copies it into gameStatus at the start of the next frame, so a change
     * requested mid-frame takes effect on the following frame.
     */
    static byte nextStatus = ST_M; //下一游戏状态
    /**
     * Shared frame counter, also used as the page number on the about screen. drawPassEffect,
     * drawInitBattle and drawEndBattle each read it against their own thresholds.
     */
    static int index = 0;
    public static int gameTime = 0; //游戏界面的时间
    GameEngine engine;
    Battle battle;

    static int drawBeginCGposx = 0;
    static int drawBeginCGposy = 0;
    public int midIndex;
    static boolean isInfo;

    public static boolean isRepaint = false;
    static int iconID; //记录对话框头像。
    /**
     * 0 puts the portrait at the left edge of the talk box; any other value puts it at the right
     * edge.
     */
    static int iconPos; //记录头像方位。

    protected void paint(Graphics g)
    {
        System.out.println("gameStatus ====== " + gameStatus);
        g.setFont(MyGameCanvas.FONT_SMALL);
        // Counts every painted frame; blinking text such as the game-over prompt derives its
        // colour from it.
        gameTime++;
        if (nextStatus != gameStatus)
        {
            gameStatus = nextStatus;
        }

        // The background and snow are drawn before the state switch, so every screen draws on top
        // of them.
        drawBeginCG(drawBeginCGposx, drawBeginCGposy);
        GameEngine.drawSnow(GameMap.setOffX, GameMap.setOffY, true);
        switch (gameStatus)
        {
            case ST_CLOSE_2:
                Extra.drawClose_2(g);
                break;
            case ST_CLOSE_1:
                Extra.drawClose_1(g);
                break;
            case ST_CLOSE_0:
                Extra.drawClose_0(g);
                break;
            case ST_M:
                Extra.paint(g);
                break;
            case ST_SP:
                drawLogo(g, ST_SP);
                break;
            case ST_CP:
                drawLogo(g, ST_CP);
                break;
            case ST_OPEN:
                drawOpenMovie();
                break;
            case ST_LOAD:
                drawCleanScreen(g, 0x000000);
                drawLoad();
                break;
            case ST_MENU:
                drawMenu();
                break;
            case ST_MIDMENU:
                // The game scene is drawn first so the mid-game menu appears over it; the talk and
                // equipment-detail states do the same.
                engine.drawGame(g);
                drawMidMenu(midIndex);
                break;
            case ST_SETUP:
                drawOption();
                break;
            case ST_HELP:
                drawHelp(g);
                break;
            case ST_ABOUT:
                drawCleanScreen(g, 0x000000);
                drawAbout(g);
                break;
            case ST_PLAY:
                // Game logic advances inside paint, so one logic step runs per painted frame, just
                // before that frame's scene is drawn.
                engine.runGame();
                engine.drawGame(g);
                break;
            case ST_OVER:
                drawCleanScreen(g, 0x000000);
                drawOver(GameMap.setOffX, GameMap.setOffY);
                break;
            case ST_PAUSE:
                g.setColor(0x000000);
                // Pause is drawn straight onto the Graphics and assumes a 240x320 screen rather
                // than using the map offsets.
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("暂停", 120, 160, Graphics.TOP | Graphics.HCENTER);
                g.drawString("返回", 239 , 319, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case ST_TALK:
                engine.drawGame(g);
                // Unlike ST_START_EFFECT, sprites are moved after this frame is drawn, so their
                // movement shows from the next frame.
                drawTalk(GameMap.setOffX, GameMap.setOffY, 5000);
                engine.moveSprite();
                break;
            case ST_ISSOUND:
                drawIsSound(g);
                break;
            case ST_START_EFFECT:
                engine.moveSprite();
                engine.drawGame(g);
                drawStartEffect(g);
                break;
            case ST_PASS_EFFECT:
                drawPassEffect(g);
                break;
            case ST_PASS_GAME:
                drawCleanScreen(g, 0x000000);
                drawPassGame();
                break;
            case ST_QIUT:
                drawCleanScreen(g, 0x000000);
                drawQiut(g);
                break;
            case ST_LOADOPEN:
                drawLoadOpen(g);
                break;
            case ST_EXIT:
                drawCleanScreen(g, 0x000000);
                drawExit(GameMap.setOffX, GameMap.setOffY);
                break;
            case ST_战斗:
                battle.run();
                battle.paint();
                break;
            case ST_初始化战斗:
                drawInitBattle(g);
                break;
            case ST_分类装备:
                drawPersonalEquip();
                break;
            case ST_数值输入:
                // The number-entry screen redraws the list of the state it came from underneath:
                // 100 for the buy lists and 25 for the sell lists, matching the values used when
                // those states are drawn directly.
                switch (lastStatus)
                {
                    case ST_买武器:
                    case ST_买道具:
                        drawSellItem(100);
                        break;
                    case ST_卖武器:
                    case ST_卖道具:
                        drawSellItem(25);
                        break;
                    default:
                        break;
                }
                drawInput();
                break;
            case ST_人物选择_物品:
                drawChooseRoleItem();
                break;
            case ST_主角技能:
                drawRoleSkill(-1);
                break;
            case ST_主角技能查看:
                drawSkillView();
                break;
            case ST_买武器:
            case ST_买道具:
                drawSellItem(100);
                break;
            case ST_卖武器:
            case ST_卖道具:
                drawSellItem(25);
                break;
            case ST_黑屏:
                drawBlack(GameMap.setOffX, GameMap.setOffY);
                break;
            case ST_存档:
            case ST_读档:
                drawRecord();
                break;
            case ST_结束战斗:
                drawEndBattle();
                break;
            case ST_战斗商店:
                drawSellItem(200);
                break;
            case ST_时空转移:
                engine.paint(g);
                break;
            case ST_MENU1:
                drawCleanScreen(g, 0x000000);
                Tools.addObject((byte) 4, "是", GameMap.setOffX +  2, GameMap.setOffY + 320 - 1, 36, 0xffffff, 5);
                // The right-hand label starts one glyph width plus one pixel from the right edge,
                // so a single character ends flush with the screen edge.
                Tools.addObject((byte) 4, "否", GameMap.setOffX + 240 - strWidth - 1, GameMap.setOffY + 320 - 1, 36, 0xffffff, 5);
                drawReturn(GameMap.setOffX * 2, GameMap.setOffY * 2);
                break;
            case ST_装备详细:
                engine.drawGame(g);
                drawEquipInformation();
                break;
            case ST_道具使用:
                drawItemUse();
                break;
            case ST_装备镶嵌:
                drawXiangQian();
                break;
            case ST_CHOOSE:
                this.drawShowChoose(GameMap.setOffX, GameMap.setOffY);
                break;
            case ST_神秘商店:
                this.drawShop(GameMap.setOffX, GameMap.setOffY);
                break;
            default:
                break;
        }
        if (isInfo)
        {
            drawInfo(g);
        }
        // A one-shot request for one extra scene redraw this frame; the flag is cleared as soon as
        // it is used.
        if (isRepaint)
        {
           engine.drawGame(g);
           isRepaint = false;
        }
        drawAll(g);
        // Restores white and a full-screen clip so the next paint starts from known Graphics
        // settings.
        g.setColor(0xFFFFFF); //setColor设置回白色, setClip设置回全屏
        g.setClip(0, 0, 240, 320);
    }

    private void drawReady(Graphics g)
    {
        // Switches straight to play and resets the area counter without drawing anything.
        setST(ST_PLAY);
        engine.areaIndex = 0;
    }

    byte drawOverIndex = 0;
    static int rndLoadInfo; //记录在读取时要显示的提醒随机值

    private void drawOver(int offX, int offY)
    {
        drawMenuBG();
        short x = 80;
        short y = 148;
        drawMenuBox(offX + x, offY + y, 80, 24, true, 0x796248, 1);
        Tools.addObject((byte) 4, "游戏失败", offX + 120, offY + y + 12, 33, 0, 0xffffff, 2);
        // The prompt is white on one frame in three (gameTime % 3 == 0) and grey otherwise, which
        // makes it blink.
        Tools.addObject((byte) 4, "按任意键回主菜单", offX + 120, offY + 320 - 30, 33, 0, gameTime % 3 == 0 ? 0xffffff : 0xbbb4b5, 2);
    }

    /**
     * Loading tips; drawLoad picks one with rndLoadInfo, which must stay between 0 and 8.
     */
    static String[] loadInfo =
    {
        "及时在系统菜单中保存游戏，可以使你免受损失", "适时前往武器店更换装备，可以使游戏更为轻松",
        "记得在道具店购买药品，以备不时之需",
        "金色宝箱中有着更好的装备", "左软键打开游戏菜单",
        "在酒店中休息可以使你完全恢复", "战斗中可以购买药品，且不占回合", "在你忘记冒险任务时记得查看任务", "降属性的技能在BOSS战中能起到事半功倍的效果"
    };
    static int choice;
    static String title;
    static String[] option;
    static boolean canUseRS;
    public static final int chooseMax = 7;

    private void drawLoad()
    {
        // initGame is polled once per frame until it reports completion, and the progress bar is
        // drawn meanwhile.
        if (engine.initGame())
        {
            setST(ST_START_EFFECT); // 初始化完毕 进入开始游戏状态
            // 以当前角色位置定位地图偏移
            GameMap.setOffX = GameEngine.map.getSetOffX(GameEngine.sprite[GameEngine.spriteIndex].x + 8);
            GameMap.setOffY = GameEngine.map.getSetOffY(GameEngine.sprite[GameEngine.spriteIndex].y - 8);
        }
        else
        {
            GameMap.setOff(0, 0);
            // 读取进度条
            Tools.addObject(68, 32, 135, 0, 0, (engine.initIndex * 176 / 40), 49, 20, (byte) (0), 3);
            // Centres on the width of a fixed 12-character string rather than the chosen tip, so
            // every tip starts at the same x.
            int startX = 120 - FONT_SMALL.stringWidth("在你忘记冒险任务时记得查") / 2; //字符串居中算法
            drawString(loadInfo[rndLoadInfo], startX, 220, 0xFFFFFF, 3, 12, 20);
        }
    }

    /**
     * Portrait images indexed by iconID - 1; iconID 0, or any value above the table length, draws
     * no portrait.
     */
    static short[] icons =
    {
        155, 156, 158, 159, 157, 160, 161, 157, 157, 157, 157, 157, 157
    };
    static void drawTalkBox(int offX, int offY, int lev)
    {
        // The frame is 57 pixels tall and sits with its bottom edge on offY.
        drawFrame(offX, offY - 57, 240, 57, lev);

        if (iconID > 0 && iconID <= icons.length)
        {
            if (iconPos == 0)
            {
                Tools.addObject(icons[iconID - 1], offX , offY - 57, 36, (byte) 1, lev);
            }
            else
            {
                Tools.addObject(icons[iconID - 1], offX + 240, offY - 57, 40, (byte) 0, lev);
            }
        }
    }

    int R = 600;

    private void drawPassEffect(Graphics g)
    {
        // Frames 0 to 9 draw a 600x600 object centred on (120,160), with the value passed growing
        // by 40 each frame, from 0 to 360 at index 9.
        if (index < 10)
        {
            Tools.addObject((byte) 2, GameMap.setOffX + 120 - R / 2, GameMap.setOffY + 160 - R / 2, R, R, 0, 40 * index, true, 20, 0, 9999);
        }
        else
        {
            // From frame 10 on, the screen is filled white and the state moves on: to the
            // pass-game screen if gameFinish is set, otherwise back to loading.
            Tools.addObject((byte) 1, GameMap.setOffX, GameMap.setOffY, 240, 320, true, 20, 0xffffff, 9999);
            if (GameEngine.gameFinish)
            {
                setST(ST_PASS_GAME);
            }
            else
            {
                setST(ST_LOAD);
            }
        }
        index++;
    }

    private void drawInitBattle(Graphics g)
    {
        // Even frames are black and odd frames white. Frames 0 to 4 flash, and at frame 5 the
        // battle is set up.
        int col = index % 2 == 0 ? 0 : 0xffffff; //黑白闪烁
        Tools.addObject((byte) 1, GameMap.setOffX, GameMap.setOffY, 240, 320, true, 20, col, 9999);
        if (index == 5)
        {
            // An enemy team already in place is kept; a random one is rolled only when none is
            // set.
            if (GameEngine.emyTeam == null)
            {
                engine.rndInitEnemy();
            }
            engine.initBattle();
            setST(ST_战斗);
            // The track depends on canEscape: one track when escape is allowed, the other when it
            // is not.
            SoundPlayerUtil.playmusic(Battle.canEscape ? SoundPlayerUtil.Music_普通战斗 : SoundPlayerUtil.Music_boss战斗, -1);
            // Returns before the increment, so index stays at 5 once the battle starts.
            return;
        }
        index++;
    }

    private void drawEndBattle()
    {
        Tools.addObject((byte) 1, GameMap.setOffX, GameMap.setOffY, 240, 320, true, 20, 0, 9999);
        Tools.addObject((byte) 4, "请稍候", GameMap.setOffX + 120, GameMap.setOffY + 320 - 30, 33, 0, 0xffffff, 9999);
        // The black "please wait" screen shows for at least one frame before cleanup runs at index
        // 1.
        if (index == 1)
        {
            GameEngine.emyTeam = null;
            GameEngine.hitEffectV.removeAllElements();
            for (int i = 0; i < Battle.left_Max; i++)
            {
                Battle.leftTeam[i].initState(true);
            }
            for (int i = 0; i < Battle.right_Max; i++)
            {
                Battle.rightTeam[i].initState(true);
            }
            GameEngine.sprite[GameEngine.spriteIndex].keyIsRelease = true;
            // Play resumes if the battle has a result other than -1 or losing is allowed;
            // otherwise the game-over screen follows.
            if (Battle.battleResult != -1 || Battle.canLose)
            {
                for (int i = 0; i < Battle.right_Max; i++)
                {
                    if (Battle.canLose)
                    {
                        // When losing is allowed, every rightTeam member gets full HP and MP back.
                        // Otherwise only members at 0 HP or below are lifted to 1 HP.
                        Battle.rightTeam[i].hp = Battle.rightTeam[i].getHP_MAX();
                        Battle.rightTeam[i].mp = Battle.rightTeam[i].getMP_MAX();
                    }
                    else if (Battle.rightTeam[i].hp <= 0)
                    {
                        Battle.rightTeam[i].hp = 1;
                    }
                }
                setST(ST_PLAY);
                SoundPlayerUtil.playmusic(GameEngine.map.BGM, -1);
                GameEngine.showStarTime = Battle.showStarTime;
                return;
            }
            setST(ST_OVER);
            return;
        }
        index++;
    }

    static byte side = 15;
    static byte openIndex;

    //开场条纹效果，播放完毕返回true
    static boolean drawOpenEft()
    {
        // With side 15 this gives 240 / 15 + 1 = 17 strips, and the effect runs while openIndex <=
        // 17 + 15 / 3 = 22, which is 23 frames.
        byte stripCount = (byte) (240 / side + 1);
        byte speed = 3;
        if (openIndex <= stripCount + side / speed)
        {
            for (int i = 0; i < stripCount; i++)
            {
                if (openIndex >= i)
                {
                    // Strip i starts moving once openIndex reaches i, shifting right 3 pixels and
                    // shrinking 3 pixels per frame. For i = 2 and openIndex 4, it sits at x offset
                    // 36 with width 6.
                    Tools.addObject((byte) 1, GameMap.setOffX + speed * (openIndex - i) + i * side, GameMap.setOffY, Math.max(0, 12 - (openIndex - i) * speed), 320, true, 20, 0, 9999);
                }
                else
                {
                    Tools.addObject((byte) 1, GameMap.setOffX + i * side, GameMap.setOffY, side, 320, true, 20, 0, 9999);
                }
            }
            openIndex++;
            return false;
        }
        // The counter is reset on completion so the effect can be played again later.
        openIndex = 0;
        return true;
    }

    private void drawStartEffect(Graphics g)
    {
        if (drawOpenEft())
        {
            setST(ST_PLAY);
            // The area-name display is turned on and the counters are zeroed as play begins.
            engine.isAreaName = true;
            engine.areaIndex = 0;
            engine.initIndex = 0;
        }
    }

    private static final String[] strAbout =
    {
        "开发商：", "示例数码娱乐", "开发工作室", "客服电话：", "000-00000000", "客服邮箱：",
        "service@mail.example", "示例人为公司", "剑侠无双-魔女柔情", "游戏的软件著作权人"
    };

    private void drawAbout(Graphics g)
    {
        drawBG(GameMap.setOffX, GameMap.setOffY, 0);
        drawFrame1(GameMap.setOffX, GameMap.setOffY, 240, 320, 0);

        // Six lines per page: the 10 entries give (10 - 1) / 6 + 1 = 2 pages.
        pages = (strAbout.length - 1) / 6 + 1;
        if (index >= pages || index < 0)
        {
            // Wraps an out-of-range page number, so -1 becomes 1 and 2 becomes 0.
            index = (index + pages) % pages; //当pages=1时，index有效取值==0
        }
        int startPosX = index * 6;
        // 关于
        Tools.addObject((byte) 4, "关于", GameMap.setOffX + 120, GameMap.setOffY + 25, 17, 0x984712, 50);

        // Every line starts at the x that would centre strAbout[1], so all lines share one left
        // edge.
        int offset = (240 / 2) - (FONT_SMALL.stringWidth(strAbout[1]) / 2);
        for (int i = 0; i < 6 && startPosX + i < strAbout.length; i++)
        {
            Tools.addObject((byte) 4, strAbout[(startPosX + i)], GameMap.setOffX + offset, GameMap.setOffY + 70 + (i * 25), 20, 0x6F2703, 10);
        }
        // Arrows show only when there is a page in that direction.
        if (index != 0)
        { //左箭头
            Tools.addObject((byte) 4, "<<", GameMap.setOffX + 120 - 1, GameMap.setOffY + 238, 40, 0x984712, 10);
        }
        if (index != pages - 1)
        {
            Tools.addObject((byte) 4, ">>", GameMap.setOffX + 240 / 2 + 1, GameMap.setOffY + 238, 36, 0x984712, 10);
        }
        drawYesOrNo1(GameMap.setOffX, GameMap.setOffY + 320 - 5, false, true, 11111);
    }

    public void drawKeyStr(int leftStrType, int rightStrType)
    {
        // Source rectangles (x, y, w, h) in image 174: row 0 is the left key label and row 1 the
        // right one.
        final byte[][] imgInfoData = {
            {0, 0, 13, 10}, //info的x,y,w,h
            {13, 0, 10, 10}
        };
        // A type of -1 hides that corner; any other value indexes imgInfoData, so only 0 and 1 are
        // valid.
        if (leftStrType != -1)
        {
            Tools.addObject(174, GameMap.setOffX + 1, GameMap.setOffY + 320 - 1, imgInfoData[leftStrType], 36, (byte) 0, 9999);
        }
        if (rightStrType != -1)
        {
            // Placed 10 + 1 pixels from the right edge, which matches the 10-pixel width of row 1.
            Tools.addObject(174, GameMap.setOffX + 240 - 10 - 1, GameMap.setOffY + 320 - 1, imgInfoData[rightStrType], 36, (byte) 0, 9999);
        }

    }

    /**
     * Help text is pre-split into short display lines, and the empty entry leaves a blank line
     * between the story and the controls.
     */
    private static final String[] strHelp =
    {
        "故事背景:", "大明国势日衰，内忧", "外患纷至沓来。武当", "倾尽全力支持大明抵", "御外敌女真。在一次",
        "女真族策划的刺杀事", "件中，武当弟子卓一", "航与魔女练霓裳相识，", "二人经历生死离别，互", "生爱意，遂订下盟誓，",
        ",永结同心。女真首领", "尼勘外兰从中阻挠，", "设下离间计。卓一航", "因师父师弟惨死，质", "疑练霓裳；练霓裳伤",
        "心欲绝，青丝变雪；", "卓一航从此在天山之", "巅懊悔终生……", "", "--操作说明--",
        "方向键:角色移动/选择", "左软键:菜单/确定", "右软键:取消", "确定键:确定/对话",
        "快捷操作键：", "*键，快速打开任务提示。", "--游戏菜单--", "游戏中按左软键可以",
        "打开菜单，左右选择", "项目，点击确定进入", "点击返回离开。", "菜单下方显示游戏金钱",
        "菜单选项：", "人物：查看人物状态，", "左右选择人物，", "装备：更改人物的装备",
        "左右选择人物，上下选", "择装备位置。", "道具：携带的物品。分",
        "为道具，装备，试剑石", "3类。上下选择类型，", "左右进入列表。", "提示：查看当前的",
        "任务提示，确认下", "一步的行动。", "系统：可以存储和读取",
        "游戏进度，设置音乐", "及查看游戏说明。"
    };
    private int pages;
    final int ROW_NUMBER;
}
