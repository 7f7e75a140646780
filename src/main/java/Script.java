/*
 * Loads a level script from /scene/<rank>.txt and runs its events each frame. loadScript walks the
 * lines as a small block parser: scene lines go to the map, npc blocks build GameSprite objects,
 * and event blocks build Event objects. Finished events are sorted by typeName into commonEvents,
 * battleEvents or initEvent. runScript and runBattleScript share Event.waitTime as a countdown.
 * curBattleEvent, set by initBattleEvent, selects which battle events run. readLine is a buffered
 * line reader whose buffer state loadScript resets.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Script {
    static final int SCRIPTVARMAX = 300; //定义事件脚本变量的预留空间
    static byte[] scriptVar = new byte[SCRIPTVARMAX];
    static int temp;
    /**
     * commonEvents stays null until loadScript, and runScript needs it set. battleEvents stays
     * null when the level has no battle events.
     */
    static Event[] commonEvents = null, battleEvents = null;
    static boolean isNormal = true;
    static Event[] initEvent = null;
    /**
     * 释放scriptSystem数据
     */
    public static void free() {
        commonEvents = null;
        battleEvents = null;
    }

    /**
     * 初始化脚本变量
     */
    public static void initScriptVar() {
        for (int i = 0; i < scriptVar.length; i++) {
            scriptVar[i] = 0;
        }
    }

    static int curEvent = -1;

    /**
     * 运行commonEvents类型的事件，所有的需要运行的事件应该通过操作这个方法来实现。，跑各种剧情
     */
    public static void runScript() {
        // isWait is true on every frame the countdown is still positive. With waitTime 3, three
        // calls only count down and the fourth runs events.
        if (Event.waitTime > 0) { //若等待时间大于0，那么跳过等待的指令，
            MyGameCanvas.isWait = true;
        } else {
            MyGameCanvas.isWait = false;
        }

        if (Event.waitTime > 0) { //若等待时间大于0，那么跳过等待的指令，
            Event.waitTime--; //等待时间--
            return;
        }

        curEvent = -1;
        // The lowest-indexed alive event wins and runs alone. While none is alive, every common
        // event gets a run call.
        for (int i = 0; i < commonEvents.length; i++) {
            if (commonEvents[i].eventIsAlive) { //当发现存在正在运行的指令，那么跳出循环
                curEvent = i;
                break;
            }
        }
        if (curEvent == -1) {
            for (int i = 0; i < commonEvents.length; i++) {
                commonEvents[i].run(); //若没有发现需要运行的脚本指令，那么将所有的事件跑一遍
            }
        } else {
            commonEvents[curEvent].run(); //若有运行的脚本指令，那么仅运行该条指令
        }
    }

    public static int[] curBattleEvent;

    public static void runBattleScript() { //专门用来跑战斗剧情
        if (Event.waitTime > 0) { //由于事件之间的等待应该是公用的，那么在这里做一个判断，若大于0，那么--
            Event.waitTime--;
            return;
        }

        // Both the events and the selected ids must exist; otherwise nothing runs. Each event runs
        // at most once per frame, even if its id is listed twice.
        if (battleEvents != null && curBattleEvent != null) {
            for (int i = 0; i < battleEvents.length; i++) {
                if (isCurEnent(i)) {
                    battleEvents[i].runBattle(); //遍历所有的battleEvent，若发现当前event的id与某一个curBattleEvent相等，
                }
                //那么跑这一条event
            }
        }
    }

    /**
     * Linear scan of the selected ids. Callers must make sure curBattleEvent is not null.
     */
    public static boolean isCurEnent(int id) { //用来进行是否存在id
        for (int i = 0; i < curBattleEvent.length; i++) {
            if (id == curBattleEvent[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null array clears the selection. Otherwise each string becomes an id through Event.sToi.
     */
    public static void initBattleEvent(String[] s) { //初始化curBattleEvent的数量
        if (s == null) {
            curBattleEvent = null;
            return;
        }
        curBattleEvent = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            curBattleEvent[i] = Event.sToi(s[i]);
        }
    }

    /**
     * True when the level has no init event. Otherwise only the first init event is run and its
     * result returned.
     */
    public static boolean runInitEvent() {
        if (initEvent == null) {
            return true;
        } else {
            return initEvent[0].runInitEvent();
        }
    }

    public static void loadScript(int gameRank) {
        isNormal = true; //因为已经进入到游戏状态，那么自然应该是normal的
        String tmp = null, str = null;
        boolean sceneInit = false;
        boolean npcInit = false;
        boolean eventInit = false;
        Vector vNpc = new Vector();
        Vector vEvent = new Vector();
        Vector vBattleEvent = new Vector();
        Vector vInitEvent = new Vector();
        GameSprite npc = null;
        Event event = null;
        int npcId = 0;
        // The whole file is read at once and split on newlines. trim also removes any trailing
        // carriage return.
        String[] lines = Event.splitString(loadTxt("/scene/" + gameRank + ".txt"), "\n");
        for (int i = 0; i < lines.length; i++) {
            str = lines[i].trim(); //去掉首尾的空格
            // A block opener is only checked when no block is open, so lines outside any block
            // that are not markers are ignored.
            if (str.equals("scene")) { //进入地图初始化模式，地图数据只能放在scene与endScene之间
                sceneInit = true;
            } else if (sceneInit == true) { //读取地图数据
                if (str.equals("endScene")) { //地图数据结束
                    sceneInit = false;
                } else {
                    GameEngine.map.init(str); //初始化地图
                }
            } else if (str.equals("npc")) { //进入npc初始化模式，npc数据只能放在npc与endNpc之间
                npcInit = true;
                npc = new GameSprite(GameEngine.me, npcId);
            } else if (npcInit == true) { //用来判断配置文本
                if (str.equals("endNpc")) { //配置文本结束
                    npcInit = false;
                    npc.endInit(); //结束配置
                    vNpc.addElement(npc);
                    // NPC ids follow file order, so the first npc block gets 0, the next 1, and so
                    // on.
                    npcId++;
                } else {
                    npc.init(str); //初始化npc
                }
            } else if (str.equals("event")) { //进入事件脚本初始化模式，事件脚本只能放在event与endEvent之间
                eventInit = true;
                event = new Event();
            } else if (eventInit == true) {
                if (str.equals("endEvent")) { //事件脚本结束
                    eventInit = false;
                    event.endInit(); //结束事件配置
                    // Events whose typeName matches none of the three kinds are dropped.
                    if (event.typeName.equals("commonEvent")) {
                        vEvent.addElement(event);
                    } else if (event.typeName.equals("battleEvent")) {
                        vBattleEvent.addElement(event);
                    } else if (event.typeName.equals("initEvent")) {
                        vInitEvent.addElement(event);
                    }
                } else {
                    event.init(str); //逐行初始化event
                }
            }
        }
        // Clearing buff makes the next readLine call start a fresh read.
        buff = null; //重置readLine使用的缓冲区
        commonEvents = new Event[vEvent.size()]; //新建l立一个Event的数组，数组的大小为Vector的长度
        vEvent.copyInto(commonEvents); //将Vector中的元素复制到数组，一一对应
        vEvent.removeAllElements(); //删除Vector中所有组件
        vEvent = null; //因为这个vector已经没有用了，所以将它给删掉
        // battleEvents and initEvent stay null when empty, which runBattleScript and runInitEvent
        // check for. commonEvents is always an array, though it may be empty.
        battleEvents = null;
        if (vBattleEvent.size() > 0) {
            battleEvents = new Event[vBattleEvent.size()];
            vBattleEvent.copyInto(battleEvents);
            vBattleEvent.removeAllElements();
        }
        vBattleEvent = null;

        initEvent = null;
        if (vInitEvent.size() > 0) {
            initEvent = new Event[vInitEvent.size()];
            vInitEvent.copyInto(initEvent);
            vInitEvent.removeAllElements();
        }
        vInitEvent = null;
        GameEngine.initSprite(vNpc); //初始化sprite
        System.out.println("load complete");
    }

    static int buffMax = 2048;
    static byte[] buff;
    static int start;
    static boolean isEnd;
    static int len = 0;
    /**
     * 从输入流中读取一行文本
     */
    public static String readLine(InputStream is) { //读取一行文本
        if (is == null) {
            return null;
        }
        try {
            String temp = null;
            if (buff == null) {
                isEnd = false;
                start = 0;
                buff = new byte[buffMax];
                len = is.read(buff);
            }
            for (int i = start; i < len; i++) {
                if (buff[i] == 10) {
                    temp = new String(buff, start, i - start, "UTF-8");
                    start = i + 1;
                    if (!isEnd && i >= buffMax / 2) {
                        System.arraycopy(buff, buffMax / 2, buff, 0, buffMax / 2);
                        start -= buffMax / 2;
                        len = Math.max(0, is.read(buff, buffMax / 2, buffMax / 2)) + buffMax / 2;
                        if (len < buffMax) {
                            isEnd = true;
                        }
                    }
                    return temp;
                }
            }
        } catch (IOException ex) {
            // A read error or no further newline in the buffer gives null.
            return null;
        }
        return null;
    }

    /**
     * Reads the resource in 2048-byte chunks until read returns 0 or less, then decodes the bytes
     * as UTF-8. A missing resource gives a null stream, so the read throws. The catch then prints
     * the trace and the method returns null.
     */
    static String loadTxt(String name) {
        InputStream is = new String().getClass().getResourceAsStream(name);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        String strReturn = null;
        try {
            int read;
            byte[] buffer = new byte[2048];
            while ((read = is.read(buffer)) > 0) {
                dos.write(buffer, 0, read);
            }
            strReturn = new String(baos.toByteArray(), "UTF-8");
            is.close();
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strReturn;
    }
}
