/**
 * Runs a turn-based fight between two teams of up to three Fighters; the right team takes its
 * commands from keys and the left team acts through cpuAI. Each call to run() runs the battle
 * script, adopts the state queued by setState and advances a state machine. A round sorts everyone
 * by speed into actOrder; then, for each entry, it checks whether the battle is over, applies
 * damage over time, takes an order and plays the action in runAction until skillTime reaches
 * skillFinshTime. attack, useSkill, useItem, escape and defend only load shared action fields,
 * which runAction turns into timed moves, effects, hits, states and buffs by comparing skillTime
 * with frame numbers. paint and the draw helpers render the field and the menu for the current
 * state, ctrl moves through those menus, and the static autoBattle, sender and finish let outside
 * code start a skill and be told when an action ends.
 */
public class Battle {
    /**
     * Values held in Fighter.team and passed to setPosition; getRndAim and getDeadAim compare
     * curRole.team with TEAM_LEFT to tell curRole's own side from the other.
     */
    static final byte TEAM_LEFT = 0;
    static final byte TEAM_RIGHT = 1;
    //敌方队伍
    static Fighter[] leftTeam = new Fighter[3];

    //我方队伍
    static Fighter[] rightTeam = new Fighter[3];

    /**
     * Number of filled slots in leftTeam, taken from the id array given to initBattle; loops over
     * a team stop at this count rather than the array length, because initBattle leaves the slots
     * from this count on as null.
     */
    static int left_Max;
    static int right_Max;

    //定义战斗初始状态
    protected static final byte B_RONUD_START = 0;
    //检测状态
    protected static final byte B_CHECK = 1;
    //中毒状态
    protected static final byte B_DOT = 2;
    //状态更新状态
    protected static final byte B_READY = 3;
    //命令侍候状态
    protected static final byte B_ORDER = 4;
    //选择技能状态
    protected static final byte B_SKILLCHOOSE = 5;
    //物品状态
    protected static final byte B_ITEMCHOOSE = 6;
    //选人侍候状态状态
    protected static final byte B_ROLECHOOSE = 7;
    //行动对白状态
    protected static final byte B_BATTLETALK = 8;
    //行动状状态
    protected static final byte B_RUN = 9;
    //胜利状态
    protected static final byte B_WIN = 10;
    //失败状态
    protected static final byte B_LOSE = 11;
    //战斗结束
    protected static final byte B_END = 12;
    //新回合
    protected static final byte B_RONUD_END = 13;
    //定义当前状态变量
    static int curState;
    //下一状态
    static int nextState;
    //记录之上个状态
    static int lastState;

    /**
     * Frame counter shared by several states: setState and initBattleInfo reset it, B_DOT counts
     * it to 20, and drawBattleInfo counts it up to 30 so the result panel slides in and ctrl can
     * wait for it in B_WIN.
     */
    static int index;

    /**
     * When false, the escape command only shows a message, and drawInterface draws an X mark from
     * it.
     */
    static boolean canEscape;
    static boolean canLose;

    /**
     * Turn queue built by sort: each row is {speed, id}, where id 0-2 is a leftTeam slot and 10
     * plus n is rightTeam slot n; run() walks it with actIndex.
     */
    short[][] actOrder;

    /**
     * Position in actOrder of the fighter whose turn it is; initRound resets it, setTurner
     * advances it, and once it reaches actOrder.length the check step starts a new round.
     */
    int actIndex;

    /**
     * Background choice copied from GameMap.battleBg by initBattle; drawBG knows the values 0 to 4
     * and draws nothing for any other.
     */
    static int bgType;

    /**
     * When set, every damage branch of both hit methods turns the value to 0 for attackers on
     * TEAM_LEFT, so only the right team can be protected; heals are not affected. initBattle
     * clears it.
     */
    static boolean godMode;
    /**
     * Latest constructed instance; autoBattle is static and reaches the instance methods through
     * it, so a Battle must have been created before autoBattle is called.
     */
    static Battle me;

    //游戏初始化信息
    public Battle() {
        me = this;
    }


    /**
     * Screen coordinates of the six standing slots, 0-2 for the left team and 3-5 for the right;
     * initBattle passes these slot numbers to setPosition, and back() returns a fighter to
     * battleLoc[role.pos].
     */
    public static final short[][] battleLoc = {
            {35, 140}, {65, 175}, {35, 210},
            {180, 140}, {200, 175}, {170, 210}
    };
    static int showStarTime;
    /**
     * Equals the offset that sort adds to right-team ids in actOrder (10 plus the slot).
     */
    public static final int rightFlag = 10;

    /**
     * Sets up a fresh battle from two id arrays; each may hold at most three entries because both
     * team arrays have three slots. Left ids always build new Fighters. A right id from 0 to 7
     * reuses GameEngine.fighters[id], and any other right id builds a new Fighter. curState and
     * nextState are written directly rather than through setState, so the very next run() starts a
     * round.
     */
    public void initBattle(byte[] left, byte[] right, int showStarTime) {
        this.showStarTime = showStarTime;
        godMode = false;
        offY = 0;
        bgType = GameMap.battleBg;
        autoAct = false;
        curState = B_RONUD_START;
        nextState = B_RONUD_START;
        battleResult = 0;
        // Every slot is cleared first, so the loops in getAllExp, enemyDrob and drawInterface,
        // which run over the full array length with null checks, see only this battle's fighters.
        for (int i = 0; i < leftTeam.length; i++) {
            leftTeam[i] = null;
        }
        for (int i = 0; i < rightTeam.length; i++) {
            rightTeam[i] = null;
        }
        this.left_Max = left.length;
        this.right_Max = right.length;
        for (int i = 0; i < left_Max; i++) {
            leftTeam[i] = new Fighter(left[i]);
            leftTeam[i].initState(true);
        }

        for (int i = 0; i < right_Max; i++) {
            // Ids 0-7 select shared fighters that are reused rather than rebuilt; only both
            // columns of their states table are zeroed here, before initState runs.
            if (right[i] >= 0 && right[i] < 8) {
                rightTeam[i] = GameEngine.fighters[right[i]];
                for (int j = 0; j < GameEngine.fighters[right[i]].states.length; j++) {
                    GameEngine.fighters[right[i]].states[j][0] = 0;
                    GameEngine.fighters[right[i]].states[j][1] = 0;
                }
            } else {
                rightTeam[i] = new Fighter(right[i]);
            }
            rightTeam[i].initState(true);
        }

        // Slot layout by team size: a lone fighter stands in the middle slot, two take the outer
        // slots, and with three the first stands in the middle and the others outside; sizes
        // outside 1-3 position nobody.
        switch (left_Max) {
            case 1:
                leftTeam[0].setPosition(TEAM_LEFT, 1);
                break;
            case 2:
                leftTeam[0].setPosition(TEAM_LEFT, 0);
                leftTeam[1].setPosition(TEAM_LEFT, 2);
                break;
            case 3:
                leftTeam[0].setPosition(TEAM_LEFT, 1);
                leftTeam[1].setPosition(TEAM_LEFT, 0);
                leftTeam[2].setPosition(TEAM_LEFT, 2);
                break;
        }
        switch (right_Max) {
            case 1:
                rightTeam[0].setPosition(TEAM_RIGHT, 4);
                break;
            case 2:
                rightTeam[0].setPosition(TEAM_RIGHT, 3);
                rightTeam[1].setPosition(TEAM_RIGHT, 5);
                break;
            case 3:
                rightTeam[0].setPosition(TEAM_RIGHT, 4);
                rightTeam[1].setPosition(TEAM_RIGHT, 3);
                rightTeam[2].setPosition(TEAM_RIGHT, 5);
                break;
        }
    }

    //排序出手顺序
    public void sort() {
        // Builds the round's turn queue and orders it fastest first with an insertion sort. A row
        // only moves past strictly slower rows, so fighters of equal speed keep their listing
        // order, left team before right. Example: left speeds 5 and 9 and right speed 7 start as
        // {5,0},{9,1},{7,10}; the 9 shifts to the front, then the 7 passes the 5 but stops at the
        // 9, giving {9,1},{7,10},{5,0}. Dead fighters stay in the queue and run() skips them.
        actOrder = new short[left_Max + right_Max][2];
        short[] temp = new short[2];
        //记录左队伍的速度，及编号
        for (int i = 0; i < left_Max; i++) {
            actOrder[i][0] = (short) leftTeam[i].getSpeed();
            actOrder[i][1] = (short) i;
        }
        //记录右队伍的速度，及编号
        for (int i = 0; i < right_Max; i++) {
            actOrder[i + left_Max][0] = (short) rightTeam[i].getSpeed();
            actOrder[i + left_Max][1] = (short) (10 + i);

        }
        // The shift loop is only entered when row i beats its left neighbour, so at least one
        // shift is always needed, which is why it can be a do-while that then keeps going while
        // the saved speed beats the next row to the left.
        for (int i = 1; i < actOrder.length; i++) {
            if (actOrder[i][0] > actOrder[i - 1][0]) {
                temp[0] = actOrder[i][0];
                temp[1] = actOrder[i][1];
                int j = i - 1;
                do {
                    actOrder[j + 1][0] = actOrder[j][0];
                    actOrder[j + 1][1] = actOrder[j][1];
                }
                while (--j >= 0 && temp[0] > actOrder[j][0]);
                actOrder[j + 1][0] = temp[0];
                actOrder[j + 1][1] = temp[1];
            }
        }
    }

    //设置状态
    public static void setState(int state) {
        // Only queues the change: run() copies nextState into curState at the start of its next
        // call, so the current pass finishes in the old state, and when several calls happen in
        // one pass the last one wins. index restarts at 0 so per-state counters begin fresh.
        index = 0;
        nextState = state;
    }

    public void initRound() {
        // Round upkeep: the queue index returns to 0, acted and defend flags clear, and every
        // positive state and buff duration in column 0 drops by one, so a duration of 2 reaches 0
        // at the second round start after it was set. Only the right team gets the equipment
        // regeneration below.
        actIndex = 0;
        for (int i = 0; i < left_Max; i++) {
            leftTeam[i].isActed = false;
            leftTeam[i].isDef = false;
            for (int j = 0; j < leftTeam[i].states.length; j++) {
                if (leftTeam[i].states[j][0] > 0) {
                    leftTeam[i].states[j][0]--;
                }
            }
            for (int j = 0; j < leftTeam[i].buff.length; j++) {
                if (leftTeam[i].buff[j][0] > 0) {
                    leftTeam[i].buff[j][0]--;
                }
            }

        }
        for (int i = 0; i < right_Max; i++) {
            // 再生 equipment restores equip level × fighter level × 3 HP through restore's first
            // argument; level 2 on a level 10 fighter gives 60.
            byte att1 = rightTeam[i].getEquipSkill(equip.TYPE_再生);
            if (att1 > 0) {
                rightTeam[i].restore(att1 * rightTeam[i].level * 3, 0, 0, 0, false);
            }
            // 冥想 feeds restore's third argument, the slot that item use fills with an item's mp1,
            // with equip level × fighter level.
            att1 = rightTeam[i].getEquipSkill(equip.TYPE_冥想);
            if (att1 > 0) {
                rightTeam[i].restore(0, 0, att1 * rightTeam[i].level * 1, 0, false);
            }
            rightTeam[i].isActed = false;
            rightTeam[i].isDef = false;

            for (int j = 0; j < rightTeam[i].states.length; j++) {
                if (rightTeam[i].states[j][0] > 0) {
                    rightTeam[i].states[j][0]--;
                }
            }
            for (int j = 0; j < rightTeam[i].buff.length; j++) {
                if (rightTeam[i].buff[j][0] > 0) {
                    rightTeam[i].buff[j][0]--;
                }
            }
        }

    }

    /**
     * Remaining frames of the grid overlay; runAction sets it and drawNet counts it down.
     */
    int ShowNetTime = 0;

    /**
     * Remaining drawn frames of the black and white flash, the black overlay, the shake and the
     * red overlay; runAction and the six-argument hit set them, and paint or screenShake count
     * them down.
     */
    static int flashTime, blackTime, shakeTime, redTime;
    /**
     * Vertical shake offset from screenShake, added by paint to the background, fighters and hit
     * and number effects.
     */
    static int offY;

    //显示网格特效
    public void drawNet() {
        // Draws the grid overlay while ShowNetTime is positive and counts it down once per call.
        // The loops cover 240 by 320 pixels in 32-pixel tiles, 80 tiles per frame, with i as the
        // vertical and j as the horizontal offset.
        if (ShowNetTime <= 0) {
            return;
        }
        for (int i = 0; i < 320; i += 32) {
            for (int j = 0; j < 240; j += 32) {
                Tools.addObject(237, GameMap.setOffX + j, GameMap.setOffY + i, 32, 0, 32, 32, 20, (byte) 0, 7000);
            }
        }
        ShowNetTime--;
    }

    /**
     * Chooses an action for a left-team fighter by loading attack, useSkill or defend; run() then
     * moves to B_RUN. A fighter that can both attack and use skills tries a random skill when a
     * roll from Event.getRandom(0, 100) is under 50, but falls back to a plain attack if that
     * skill has attMode 6, the mode the skill menu refuses as passive. A fighter that cannot
     * attack uses a random skill if it has any and otherwise defends; each skill's own area picks
     * its targets through getObj.
     */
    public void cpuAI() {
        //cpu自动行动判断
        if (curRole.canAtt) {
            if (curRole.canSkill)//能使用技能？
            {
                if (curRole.skills != null && Event.getRandom(0, 100) < 50)//有技能并且满足使用技能的机率?
                {
                    int rndSkill = curRole.skills[Event.getRandom(0, curRole.skills.length)];
                    if (GameEngine.skills[rndSkill].attMode != 6) {
                        useSkill(curRole, getObj(GameEngine.skills[rndSkill].area), rndSkill);
                    } else {
                        attack(curRole, getObj(item.AREA_EMY_SIN));
                    }
                } else {
                    attack(curRole, getObj(item.AREA_EMY_SIN));
                }
            } else {
                attack(curRole, getObj(item.AREA_EMY_SIN));
            }
        } else if (curRole.canSkill) {
            if (curRole.skills != null) {
                int rndSkill = curRole.skills[Event.getRandom(0, curRole.skills.length)];//在技能范围内随机选中一个技能使用
                useSkill(curRole, getObj(GameEngine.skills[rndSkill].area), rndSkill);
            } else {
                defend(curRole);//没有技能时防御
            }
        } else {
            defend(curRole);
        }
    }

    //选择攻击对象的区域
    public static Fighter[] getObj(int area) {
        // Turns an area constant into targets relative to curRole: enemy areas pick from the other
        // team, team and dead areas from curRole's own team, AREA_USER is curRole alone and
        // AREA_ALL is every living fighter. Any other value returns null, so callers must pass one
        // of the listed constants.
        switch (area) {
            case item.AREA_USER:
                return new Fighter[]{curRole};
            case item.AREA_EMY_SIN:
                return getRndAim(true, false);
            case item.AREA_EMY_ALL:
                return getRndAim(true, true);

            case item.AREA_TEAM_SIN:
                return getRndAim(false, false);
            case item.AREA_TEAM_ALL:
                return getRndAim(false, true);

            case item.AREA_DEAD_SIN:
                return getDeadAim(false, false);
            case item.AREA_DEAD_ALL:
                return getDeadAim(false, true);

            case item.AREA_ALL:
                return getAllAim();
            default:
                return null;
        }
    }

    //获得随机对象
    public static Fighter[] getRndAim(boolean isEnemy, boolean isAll) {
        // Picks on the other team when isEnemy is set, else on curRole's team. With isAll it
        // returns the living members in slot order, possibly an empty array. Otherwise it draws
        // random slots until one has hp above 0, so the team needs at least one living member for
        // the loop to end.
        Fighter[] team;
        int max;
        if (isEnemy) {
            team = curRole.team == TEAM_LEFT ? rightTeam : leftTeam;
            max = curRole.team == TEAM_LEFT ? right_Max : left_Max;
        } else {
            team = curRole.team == TEAM_LEFT ? leftTeam : rightTeam;
            max = curRole.team == TEAM_LEFT ? left_Max : right_Max;
        }
        if (isAll) {
            int len = 0;
            for (int i = 0; i < max; i++) {
                if (team[i].hp > 0) {
                    len++;
                }

            }
            Fighter[] temp = new Fighter[len];
            len = 0;
            for (int i = 0; i < max; i++) {
                if (team[i].hp > 0) {
                    temp[len] = team[i];
                    len++;
                }
            }
            return temp;
        }
        int rndAim;
        do {
            rndAim = Event.getRandom(0, max);
        }
        while (team[rndAim].hp <= 0);
        return new Fighter[]{team[rndAim]};

    }

    //获得死亡队伍对象
    public static Fighter[] getDeadAim(boolean isEnemy, boolean isAll) {
        // Revive targeting. isAll returns the whole team, dead or alive, copied into a new array.
        // A single pick is the first member in slot order with hp at or below 0, or a random
        // member when nobody is down.
        Fighter[] team;
        int max;
        if (isEnemy) {
            team = curRole.team == TEAM_LEFT ? rightTeam : leftTeam;
            max = curRole.team == TEAM_LEFT ? right_Max : left_Max;
        } else {
            team = curRole.team == TEAM_LEFT ? leftTeam : rightTeam;
            max = curRole.team == TEAM_LEFT ? left_Max : right_Max;
        }
        if (isAll) {
            Fighter[] temp = new Fighter[max];
            System.arraycopy(team, 0, temp, 0, max);
            return temp;
        }
        for (int i = 0; i < max; i++) {
            if (team[i].hp <= 0) {
                return new Fighter[]{team[i]};
            }
        }
        return new Fighter[]{team[Event.getRandom(0, max)]};
    }

    //获得 敌方 己方所有对象
    public static Fighter[] getAllAim() {
        // Living fighters from both teams, left team first and each in slot order; the first pass
        // sizes the array and the second fills it.
        int len = 0;
        for (int i = 0; i < left_Max; i++) {
            if (leftTeam[i].hp > 0) {
                len++;
            }
        }
        for (int i = 0; i < right_Max; i++) {
            if (rightTeam[i].hp > 0) {
                len++;
            }
        }

        Fighter[] temp = new Fighter[len];
        len = 0;
        for (int i = 0; i < left_Max; i++) {
            if (leftTeam[i].hp > 0) {
                temp[len] = leftTeam[i];
                len++;
            }
        }
        for (int i = 0; i < right_Max; i++) {
            if (rightTeam[i].hp > 0) {
                temp[len] = rightTeam[i];
                len++;
            }
        }
        return temp;


    }

    //屏幕抖动
    public void screenShake() {
        // Called from paint, so the shake counts in drawn frames. Only a positive shakeTime counts
        // down; while it runs, offY is -4 on odd gameIndex frames and 0 on even ones. When it
        // reaches 0, offY goes back to 0 and later calls return at once.
        if (shakeTime == 0) {
            return;
        }
        if (shakeTime > 0) {
            shakeTime--;
        }
        offY = shakeTime == 0 || GameMIDlet.gameIndex % 2 == 0 ? 0 : -4;
    }

    /**
     * Outcome written by checkEnd: -1 when the right team is all down, 1 when the left team is, 0
     * while both stand; run() maps -1 to B_LOSE and 1 to B_WIN.
     */
    static int battleResult = 1;
    /**
     * While set, run() skips Script.runBattleScript.
     */
    static boolean isTalking;
    /**
     * Set when a right-team fighter reaches B_ORDER and cleared by setTurner.
     */
    boolean showCurIcon;

    public void checkEnd() {
        battleResult = 0;
        boolean leftLose = true;
        boolean rightLose = true;
        for (int i = 0; i < left_Max; i++) {
            if (leftTeam[i].hp > 0) {
                leftLose = false;
                break;
            }
        }
        for (int i = 0; i < right_Max; i++) {
            if (rightTeam[i].hp > 0) {
                rightLose = false;
                break;
            }
        }
        // When both teams are down at once, rightLose is tested first, so the result is -1 and the
        // fight counts as lost.
        if (rightLose) {
            battleResult = -1;
        } else if (leftLose) {
            battleResult = 1;
        }
    }

    /**
     * Sums the getExp reward of every left-team fighter, scales it by GameEngine.expRate and
     * doubles it if any right-team fighter has suit index 7. Each living right-team fighter then
     * gains the whole total, not a share. Example: rewards 10 and 20 at expRate 2 give 60, or 120
     * with the suit, and every living member gains that amount.
     */
    public int getAllExp() {
        int all = 0;
        for (int i = 0; i < left_Max; i++) {
            all += leftTeam[i].getExp;
        }
        all *= GameEngine.expRate;
        // The doubling loop breaks at the first match, so several such fighters still double the
        // total only once.
        for (int i = 0; i < rightTeam.length; i++) {
            if (rightTeam[i] != null && MyGameCanvas.getSuitIndex(rightTeam[i].type) == 7) {
                all *= 2;
                break;
            }
        }
        for (int i = 0; i < right_Max; i++) {
            if (rightTeam[i].hp > 0) {
                rightTeam[i].exp += all;
            }
        }
        return all;
    }

    /**
     * Same pattern for money: the left team's getMoney rewards are summed, scaled by
     * GameEngine.moneyRate and added to GameEngine.money, and the total is returned for the result
     * text.
     */
    public int getAllMoney() {
        int all = 0;
        for (int i = 0; i < left_Max; i++) {
            all += leftTeam[i].getMoney;
        }
        all *= GameEngine.moneyRate;
        GameEngine.money += all;
        return all;
    }

    /**
     * Grants at most one drop and returns its name, or 无 when nothing drops. Every drop rate gains
     * a bonus: 2 if any right-team fighter has 幸运 equipment, plus 10 for each right-team fighter
     * with suit index 11. Each left-team fighter in slot order first rolls for its drobItem and,
     * if that roll fails or drobItem is 43, rolls again for its drobequip; the first success
     * returns.
     */
    public String enemyDrob() {
        String dropName = "无";
        int temp = 0;
        for (int i = 0; i < rightTeam.length; i++) {
            if (rightTeam[i] != null && rightTeam[i].getEquipSkill(equip.TYPE_幸运) > 0) {
                temp += 2;
                break;
            }
        }
        for (int i = 0; i < rightTeam.length; i++) {
            if (rightTeam[i] != null && MyGameCanvas.getSuitIndex(rightTeam[i].type) == 11) {
                temp += 10;
            }
        }
        for (int i = 0; i < leftTeam.length; i++) {
            if (leftTeam[i] != null) {
                if (Event.getRandom(0, 100) < leftTeam[i].drobRate + temp && leftTeam[i].drobItem != 43) {
                    // Item ids below 16 go into itemPackage and the rest into gemPackage; both are
                    // looked up in GameEngine.items.
                    if (leftTeam[i].drobItem < 16) {
                        GameEngine.getItem(GameEngine.itemPackage, GameEngine.items, leftTeam[i].drobItem, 1, false);
                    } else {
                        GameEngine.getItem(GameEngine.gemPackage, GameEngine.items, leftTeam[i].drobItem, 1, false);
                    }
                    dropName = GameEngine.items[leftTeam[i].drobItem].name;
                    return dropName;
                } else if (Event.getRandom(0, 100) < leftTeam[i].drobRate + temp) {
                    GameEngine.getEquip(GameEngine.equipPackage, leftTeam[i].drobequip, false);
                    dropName = GameEngine.equips[leftTeam[i].drobequip].name;
                    return dropName;
                }
            }
        }
        return dropName;
    }

    /**
     * One step of the battle. The script runs first unless a talk is showing, then the queued
     * state is adopted, so a setState made by the script or since the last call takes effect in
     * this same call. A pending fast end replaces the current action before the switch. After the
     * switch every fighter's own run() is called, except when a branch returns early.
     */
    public void run() {
        if (!isTalking) {
            Script.runBattleScript();
        }
        if (curState != nextState) {
            curState = nextState;
        }
        if (isFastEndBattle) {
            FastEndBattle();
        }
        switch (curState) {
            case B_RONUD_START://初始化回合
                sort();
                initRound();
                setState(B_CHECK);
                break;
            case B_CHECK://每人物开始前的检测
                // While autoAct is set, this state returns before checkEnd and before the
                // fighters' run loop, so turns stay paused; autoBattle sets it.
                if (autoAct) {  //自动战斗
                    return;
                }
                checkEnd();//战斗结果检测
                switch (battleResult) {
                    case -1:    //失败
                        setState(B_LOSE);
                        initBattleInfo(new String[]{"战斗失败！"});
                        SoundPlayerUtil.playmusic(SoundPlayerUtil.Music_战斗失败, 1);
                        return;
                    case 0:     //继续
                        autoAct = false;
                        // This only queues a new round; the queue walk below overwrites nextState
                        // unless actOrder is null, so a round restarts only once actIndex has
                        // passed the end of the queue.
                        setState(B_RONUD_START);//开始新回合
                        break;
                    case 1:     //胜利
                        setState(B_WIN);
                        // Array elements are evaluated left to right, so experience is granted
                        // first, then money, then the drop is rolled, each as a side effect of
                        // building the text.
                        initBattleInfo(new String[]{
                                "战斗胜利",
                                "经验奖励：" + getAllExp(),
                                "金钱奖励：" + getAllMoney(),
                                "获得物品：" + enemyDrob()
                        });
                        SoundPlayerUtil.playmusic(SoundPlayerUtil.Music_战斗胜利, 1);
                        return;
                }
                if (actOrder != null) {
                    if (actIndex >= actOrder.length) {
                        setState(B_RONUD_START);
                        break;
                    }
                    // Ids of 10 and above are right-team slots offset by 10, as built in sort;
                    // curIndex keeps the plain slot number.
                    int id = actOrder[actIndex][1];
                    curRole = id >= 10 ? rightTeam[id - 10] : leftTeam[id];
                    curIndex = (id >= 10 ? id - 10 : id);
                    // Fighters that fell earlier in the round keep their place in actOrder and
                    // lose their turn here.
                    if (curRole.hp <= 0) {
                        setTurner();
                        break;
                    }
                    // checkState runs before the dot test; when dot is positive the fighter takes
                    // its damage-over-time step and B_DOT holds the turn.
                    curRole.checkState();
                    if (curRole.dot > 0) {
                        setState(B_DOT);
                        curRole.dot();
                        break;
                    }
                    setState(B_READY);

                }
                break;
            case B_DOT:
                // Waits 20 calls, counting index from the 0 that setState left, then passes the
                // turn if the damage killed the fighter.
                if (++index >= 20) {
                    if (curRole.hp <= 0) {
                        setTurner();
                        return;
                    }
                    setState(B_READY);
                }
                break;
            case B_READY:
                if (!curRole.canAct) {
                    setTurner();
                    return;
                }
                // Right-team entries wait for keys in B_ORDER with the command cursor back on 0;
                // left-team entries decide through cpuAI and start playing at once.
                if (actOrder[actIndex][1] >= 10) {
                    setState(B_ORDER);
                    showCurIcon = true;
                    orderIndex = 0;
                } else {
                    cpuAI();
                    setState(B_RUN);
                }
                break;

            case B_BATTLETALK:
                break;
            case B_RUN:
                runAction();
                break;
            case B_END:
                // setST is called on every run() while this state holds.
                MyGameCanvas.setST(MyGameCanvas.ST_结束战斗);
                break;

        }
        // Fighters animate on every call whatever the state, which is where the status changes
        // made by the action timeline play out.
        for (int i = 0; i < left_Max; i++) {
            leftTeam[i].run();
        }
        for (int i = 0; i < right_Max; i++) {
            rightTeam[i].run();
        }
    }

    /**
     * Draws one frame: the shake offset, background, timed colour overlays, grid, fighters, hit
     * and number effects, stars, then the panel for the current state and the bottom interface.
     * The last argument of each draw call is a layer value, such as 5000 for the background, 6000
     * for fighters and 8000 for the interface. blackTime, flashTime and redTime count down here,
     * one per drawn frame, so runAction only has to set them.
     */
    public void paint() {
        int x = GameMap.setOffX;
        int y = GameMap.setOffY;
        screenShake();
        drawBG(x, y + offY, 5000);
        short width = 240;
        short height = 270;
        if (blackTime > 0) {
            blackTime--;
            Tools.addObject((byte) 1, x, y, width, height, true, 20, 0x00, 5000);
        }
        // The flash alternates black on even and white on odd gameIndex frames.
        if (flashTime > 0) {
            flashTime--;
            Tools.addObject((byte) 1, x, y, width, height, true, 20, GameMIDlet.gameIndex % 2 == 0 ? 0x00000000 : 0x00ffffff, 5000);
        }
        if (redTime > 0) {
            redTime--;
            Tools.addObject((byte) 1, x, y, width, height, true, 20, 0x00ff0000, 5000);
        }
        drawNet();
        for (int i = 0; i < left_Max; i++) {
            if (leftTeam[i].isShow) {
                leftTeam[i].paint(x, y + offY, 6000);

            }
        }
        for (int i = 0; i < right_Max; i++) {
            if (rightTeam[i].isShow) {
                rightTeam[i].paint(x, y + offY, 6000);

            }
        }

        GameEngine.drawHitEffect(x, y + offY, 6100);
        GameEngine.drawNumEff(x, y + offY, 6100);

        GameEngine.moveStar(false);
        GameEngine.drawStar(x, y, 6000);
        switch (curState) {
            case B_SKILLCHOOSE:
                drawSkills();
                break;
            case B_ITEMCHOOSE:
                drawItems();
                break;
            case B_ROLECHOOSE:
                // AREA_USER and AREA_TEAM_SIN mark the right team and AREA_EMY_SIN the left,
                // matching getChooseResult; dead areas mark every member whatever its HP, and
                // AREA_ALL marks both teams.
                switch (chooseArea) {
                    case item.AREA_USER:
                    case item.AREA_TEAM_SIN:
                        drawRoleChoose(x, y + offY, false, false, false);
                        break;
                    case item.AREA_EMY_SIN:
                        drawRoleChoose(x, y + offY, true, false, false);
                        break;
                    case item.AREA_EMY_ALL:
                        drawRoleChoose(x, y + offY, true, true, false);
                        break;

                    case item.AREA_TEAM_ALL:
                        drawRoleChoose(x, y + offY, false, true, false);
                        break;

                    case item.AREA_DEAD_SIN:
                        drawRoleChoose(x, y + offY, false, false, true);
                        break;
                    case item.AREA_DEAD_ALL:
                        drawRoleChoose(x, y + offY, false, true, true);
                        break;

                    case item.AREA_ALL:
                        drawRoleChoose(x, y + offY, true, true, false);
                        drawRoleChoose(x, y + offY, false, true, false);
                        break;
                }
                break;
            case B_BATTLETALK:
                MyGameCanvas.drawTalk(x, y, 8001);
                break;
            case B_RUN:
                drawActInfo(x + 120, y + 5, 6000);
                break;
            case B_WIN:
                drawBattleInfo(x + 120, y + 160, 7000);
                break;
            case B_LOSE:
                drawBattleInfo(x + 120, y + 160, 7000);
                break;
        }
        drawInterface(x, y + 320, 8000);
    }

    /**
     * Shows actInfo in a 160-pixel frame centred on x, with the text centred in the frame's
     * 30-pixel height.
     */
    public void drawActInfo(int x, int y, int lev) {
        MyGameCanvas.drawFrame(x - 80, y, 160, 30, lev);
        Tools.addObject((byte) 4, actInfo, x, y + (30 - MyGameCanvas.strHeight) / 2, 17, 0x6f2703, lev);
    }

    /**
     * With isAll every member gets a marker (all members for dead areas, living ones otherwise).
     * Without it only team[roleIndex] is marked and its name and HP bar are shown. The marker's
     * source x toggles between 0 and 9 every three gameIndex ticks, since gameIndex % 6 / 3 is 0
     * for 0-2 and 1 for 3-5.
     */
    public void drawRoleChoose(int x, int y, boolean isLeft, boolean isAll, boolean isDead) {
        Fighter[] team = isLeft ? leftTeam : rightTeam;
        int max = isLeft ? left_Max : right_Max;
        if (isAll) {
            for (int i = 0; i < max; i++) {
                if (isDead || team[i].hp > 0) {
                    Tools.addObject(44, x + team[i].x - 5, y + team[i].y - 40, (GameMIDlet.gameIndex % 6 / 3 == 0 ? 0 : 1) * 9, 0, 9, 18, 36, (byte) 0, team[i].y + 6000);
                }

            }
            return;
        }
        Tools.addObject(44, x + team[roleIndex].x - 5, y + team[roleIndex].y - 40, (GameMIDlet.gameIndex % 6 / 3 == 0 ? 0 : 1) * 9, 0, 9, 18, 36, (byte) 0, team[roleIndex].y + 6000);
        drawObjInfo(x, y, team[roleIndex], 6000);
    }

    /**
     * The HP bar fill is 62 × hp / max HP pixels, multiplied before dividing so integer division
     * keeps precision: 50 of 200 HP gives 15 pixels.
     */
    public void drawObjInfo(int x, int y, Fighter role, int lev) {
        drawBattleBoder(x, y, 30, 6000);
        Tools.addObject((byte) 4, role.name, x + 15, y + (30 - MyGameCanvas.strHeight) / 2, 20, 0xffffff, lev);
        int temphp = 62 * role.hp / role.getHP_MAX();
        Tools.addObject(53, x + 164, y + 12 + 4, 0, 8, 65, 5, 36, (byte) 1, lev);
        Tools.addObject(53, x + 167, y + 12 + 4, 0, 4, temphp, 4, 36, (byte) 1, lev);
    }

    /**
     * A filled 280-pixel-wide box starting 20 pixels left of x, then three outlines, each inset
     * one more pixel and two pixels shorter, giving a layered edge.
     */
    public void drawBattleBoder(int x, int y, int height, int lev) {
        Tools.addObject((byte) 1, x - 20, y, 280, height, true, 20, 0x1d0001, lev);
        Tools.addObject((byte) 1, x + 1 - 20, y + 1, 278, height - 3, false, 20, 0xf9a65a, lev);
        Tools.addObject((byte) 1, x + 2 - 20, y + 2, 276, height - 5, false, 20, 0x542a00, lev);
        Tools.addObject((byte) 1, x + 3 - 20, y + 3, 274, height - 7, false, 20, 0x513a12, lev);
    }

    /**
     * Each row is a four-number clip of image 55; for index 0 the second clip is drawn at x + 21,
     * right after the 21-pixel-wide first. Index 2 draws the third clip, and any other index draws
     * nothing.
     */
    public void drawBattleBorder1(int x, int y, int lev, int index) {
        int[][] array = {
                {0, 0, 21, 27},
                {21, 18, 25, 9},
                {35, 0, 11, 16},
        };
        if (index == 0) {
            Tools.addObject(55, x, y, array[0], 36, (byte) 0, lev);
            Tools.addObject(55, x + 21, y, array[1], 36, (byte) 0, lev);
        }
        if (index == 2) {
            Tools.addObject(55, x, y, array[2], 36, (byte) 0, lev);
        }
    }

    int[] colols = {0x3ff8e, 0xe4a3d8, 0xd40303, 0xfdda88, 0x8be4fb, 0x67ea79};

    /**
     * Outside B_ORDER it draws an 80-pixel status card for each right-team fighter whose type is
     * at most 2, with HP and MP shown as current and max. In B_ORDER it draws the command bar, the
     * active fighter's bars, portrait and power gauge instead. Positions are written as y + N -
     * 320 because paint passes y already shifted down by 320.
     */
    public void drawInterface(int x, int y, int lev) {
        drawBattleBoder(x, y - 58, 58, lev);
        int offx = 60;
        int startX = x;
        int startY = y - 58;
        for (int i = 0; i < rightTeam.length; i++) {
            // type indexes the three-entry portrait and clip tables, and this check keeps it at 2
            // or below.
            if (rightTeam[i] != null && rightTeam[i].type <= 2 && curState != B_ORDER) {
                Tools.addObject((byte) 1, x - 2, y + 269 - 320, 240, 27, true, 20, 0xf9a65a, lev);
                short[] imgindex = {155, 156, 158};
                byte[][] headclip = {{35, 39, 75, 25}, {33, 33, 75, 25}, {15, 44, 75, 25}};
                int hp = rightTeam[i].hp;
                if (hp <= 0) {
                    hp = 1;
                }
                // Low-HP warning: getHP_MAX() / hp is integer division, so the card flashes red
                // every fourth gameIndex frame once hp is a quarter of max or less; with 300 max,
                // 75 HP warns and 76 does not. hp was raised to 1 above so a downed fighter does
                // not divide by zero.
                Tools.addObject((byte) 1, x - 2 + i * 80, y + 269 - 320, 80, 27, true, 20, rightTeam[i].getHP_MAX() / hp > 3 ? (GameMIDlet.gameIndex % 4 == 0 ? 0xff0000 : 0xf9a65a) : 0xf9a65a, lev);
                Tools.addObject(imgindex[rightTeam[i].type], x + i * 80, y + 270 - 320, headclip[rightTeam[i].type], 20, (byte) 0, lev + 200);
                int hpMax = rightTeam[i].getHP_MAX();
                int temp = 38 * rightTeam[i].hp / rightTeam[i].getHP_MAX();
                // Current HP uses digit image 238 under the same low-HP test and 240 otherwise,
                // like the maximum.
                MyGameCanvas.drawNumber(rightTeam[i].getHP_MAX() / hp > 3 ? (short) 238 : (short) 240, rightTeam[i].hp, x + 32 + i * 80, y + 300 - 320, 1, lev, false);
                Tools.addObject(238, x + 38 + i * 80, y + 300 - 320, 60, 0, 6, 7, 20, (byte) 0, lev);
                MyGameCanvas.drawNumber((short) 240, hpMax, x + 44 + i * 80, y + 300 - 320, 1, lev, true);

                int mpMax = rightTeam[i].getMP_MAX();
                MyGameCanvas.drawNumber((short) 239, rightTeam[i].mp, x + 32 + i * 80, y + 310 - 320, 1, lev, false);
                Tools.addObject(239, x + 38 + i * 80, y + 310 - 320, 60, 0, 6, 7, 20, (byte) 0, lev);
                MyGameCanvas.drawNumber((short) 239, mpMax, x + 44 + i * 80, y + 310 - 320, 1, lev, true);

            }
        }
        if (curState == B_ORDER) {
            startX = x;
            startY = y - 44;
            Tools.addObject(56, x, y - 5, 36, (byte) 0, lev);
            // Only right-team turns reach B_ORDER, so curIndex is a rightTeam slot here.
            Fighter role = rightTeam[curIndex];
            int hpMax = role.getHP_MAX();
            Tools.addObject(53, x + 45, y - 28, 0, 8, 65, 5, 36, (byte) 0, lev);
            // Bar fills are 62 × value / max pixels, as in drawObjInfo.
            Tools.addObject(53, x + 1 + 45, y + 1 - 28, 0, 4, 62 * role.hp / hpMax, 4, 36, (byte) 0, lev);
            int mpMax = role.getMP_MAX();
            Tools.addObject(53, x + 45, y - 12, 0, 14, 65, 5, 36, (byte) 0, lev);
            Tools.addObject(53, x + 1 + 45, y + 1 - 12, 0, 0, 62 * role.mp / mpMax, 4, 36, (byte) 0, lev);

            Tools.addObject(54, startX, startY, 36, (byte) 0, lev);
            drawBattleBorder1(startX, startY - 23, lev, 0);
            drawBattleBorder1(startX + 156, startY - 4, lev, 2);
            //攻击命令图标
            for (int i = 0; i < 6; i++) {
                // Six icon slots are checked: slots 0, 1 and 5 get an X from canAtt, canSkill and
                // canEscape, and the slot equal to orderIndex gets a two-colour outline.
                boolean isShowX = false;
                switch (i) {
                    case 0:
                        isShowX = !curRole.canAtt;
                        break;
                    case 1:
                        isShowX = !curRole.canSkill;
                        break;
                    case 5:
                        isShowX = !canEscape;
                        break;
                }
                if (isShowX) {
                    Tools.addObject(270, startX - 8 + 28 * i, startY - 1 - 2, 36, (byte) 0, lev);
                }
                if (i == orderIndex) {
                    Tools.addObject((byte) 0, startX - 1 + 26 * i, startY, 26, 25, 1, 1, false, 36, 0x0564af, lev);
                    Tools.addObject((byte) 0, startX - 2 + 26 * i, startY, 28, 25, 1, 1, false, 36, 0x7bffff, lev);
                }
            }
            short[] imgindex = {155, 156, 158};
            byte headindex = (byte) role.type;
            short[][] posXY1 = {{142, 195}, {149, 204}, {144, 196}};
            Tools.addObject(imgindex[headindex], x + posXY1[headindex][0], y + posXY1[headindex][1] - 320, 20, (byte) 0, lev);

            Tools.addObject(242, x + 107, y, 0, 0, 47, 47, 36, (byte) 0, lev);
            // Power gauge width is 44 × power / 12, so 12 fills it: power 6 fills 22 pixels. Below
            // 12 a static icon is drawn and the method returns; at 12 or more, two frames
            // alternate on gameIndex parity.
            Tools.addObject(242, x + 108, y - 3, 46, 0, 44 * role.power / 12, 44, 36, (byte) 0, lev);
            if (role.power < 12) {

                Tools.addObject(242, x + 109 + 33, y - 2 - 16, 0, 49, 18, 17, 36, (byte) 0, lev);
                return;
            }
            byte[][] powerMaxClip = {{0, 0, 52, 56}, {52, 21, 37, 35}};
            byte[][] posXY = {{0, 0}, {6, -12}};
            Tools.addObject(243, x + 112 + 11 + posXY[GameMIDlet.gameIndex % 2][0], y + posXY[GameMIDlet.gameIndex % 2][1], powerMaxClip[GameMIDlet.gameIndex % 2], 36, (byte) 0, lev);
            Tools.addObject(243, x + 109 + 33, y - 2 - 16, GameMIDlet.gameIndex % 3 == 0 ? 51 : 70, 0, 18, 21, 36, (byte) 0, lev);
        }
    }

    /**
     * The background image id is 47 + bgType (written as 48 - 1 and so on); types 1 and 3 draw
     * their image twice, the second copy 120 pixels to the right with flag 1.
     */
    public void drawBG(int x, int y, int lev) {
        switch (bgType) {
            case 0:
                Tools.addObject(48 - 1, x, y, 20, (byte) 0, lev);
                break;
            case 1:
                Tools.addObject(49 - 1, x, y, 20, (byte) 0, lev);
                Tools.addObject(49 - 1, x + 120, y, 20, (byte) 1, lev);
                break;
            case 2:
                Tools.addObject(50 - 1, x, y, 20, (byte) 0, lev);
                break;
            case 3:
                Tools.addObject(51 - 1, x, y, 20, (byte) 0, lev);
                Tools.addObject(51 - 1, x + 120, y, 20, (byte) 1, lev);
                break;
            case 4:
                Tools.addObject(52 - 1, x, y, 20, (byte) 0, lev);
                break;
        }
    }

    /**
     * When set, the next run() ends the fight through FastEndBattle and clears it.
     */
    public static boolean isFastEndBattle = false;

    /**
     * Loads a 必杀 action for curRole, kills every living fighter on the other side by setting
     * STATUS_DEAD and hp 0, and queues B_RUN. runAction's AM_必杀 branch then waits 12 calls before
     * the turn passes and checkEnd sees the wiped team. curRole must already be set, because the
     * targets are chosen relative to it.
     */
    public void FastEndBattle() {
        actionType = AT_ATTACK;
        role = curRole;
        attMode = AM_必杀;
        srcEff = 0;
        objEff = 0;
        emys = getObj(item.AREA_EMY_ALL);
        for (int i = 0; i < emys.length; i++) {
            emys[i].setStatus(Fighter.STATUS_DEAD);
            emys[i].hp = 0;
        }

        roundIndex = 0;
        skillTime = 0;
        actInfo = "必杀";
        setState(B_RUN);
        isFastEndBattle = false;
    }

    /**
     * ctrl keeps it within 0 to 4.
     */
    int orderIndex;    //主界面选择攻击命令下标
    /**
     * While set, ctrl ignores every key.
     */
    static boolean inputLocked = false;

    /**
     * Key handler for the battle menus, acting on curState. The order bar picks a command, the
     * skill and item lists scroll and confirm, the target picker commits the action and queues
     * B_RUN, and the result screens lead to B_END. Confirm is any of KEY_OK, KEY_LS or KEY_5, and
     * KEY_RS cancels back one level.
     */
    public void ctrl(int key) {
        if (inputLocked) {
            return;
        }
        switch (curState) {
            case B_ORDER:
                switch (key) {
                    case MyGameCanvas.KEY_OK:
                    case MyGameCanvas.KEY_LS:
                    case MyGameCanvas.KEY_5:
                        switch (orderIndex) {   //判断当前选定的攻击命令
                            case 0:
                                if (curRole.canAtt) {
                                    actionType = AT_ATTACK;
                                    // Fighters with suit index 10 strike the whole enemy side, so
                                    // their picker marks every enemy.
                                    if (MyGameCanvas.getSuitIndex(curRole.type) == 10) {
                                        initRoleChoose(item.AREA_EMY_ALL);
                                    } else {
                                        initRoleChoose(item.AREA_EMY_SIN);
                                    }
                                } else {
                                    MyGameCanvas.setInfo("无法攻击", 1);
                                }
                                break;
                            case 1:
                                // With no skills at all this command does nothing and shows no
                                // message; entering the skill list therefore always has a skills
                                // array.
                                if (curRole.skills != null) {
                                    if (curRole.canSkill) {
                                        actionType = AT_SKILL;
                                        firstIndex = 0;
                                        skillIndex = 0;
                                        MyGameCanvas.moveWordIndex = 0;
                                        setState(B_SKILLCHOOSE);
                                    } else {
                                        MyGameCanvas.setInfo("无法使用技能", 1);
                                    }
                                }
                                break;
                            case 2:
                                actionType = AT_ITEM;
                                firstIndex = 0;
                                skillIndex = 0;
                                MyGameCanvas.moveWordIndex = 0;
                                setState(B_ITEMCHOOSE);
                                break;
                            case 3:
                                MyGameCanvas.me.initBatlleItem(new short[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
                                break;

                            case 4:
                                if (canEscape) {
                                    escape(curRole);
                                    setState(B_RUN);
                                } else {
                                    MyGameCanvas.setInfo("不可逃跑", 1);
                                }
                                break;
                        }
                        break;
                    case MyGameCanvas.KEY_RIGHT:
                    case MyGameCanvas.KEY_6:
                        // Only five commands are reachable; adding 5 before subtracting keeps the
                        // left move from going negative, so 0 wraps to 4.
                        orderIndex = (orderIndex + 1) % 5;
                        break;
                    case MyGameCanvas.KEY_LEFT:
                    case MyGameCanvas.KEY_4:
                        orderIndex = (orderIndex + 5 - 1) % 5;
                        break;
                }
                break;
            case B_SKILLCHOOSE:
                switch (key) {
                    case MyGameCanvas.KEY_RS:
                        setState(B_ORDER);
                        firstIndex = 0;    //初始化首下标
                        break;
                    case MyGameCanvas.KEY_OK:
                    case MyGameCanvas.KEY_LS:
                    case MyGameCanvas.KEY_5:
                        // Checks run in this order and the first failure blocks the cast. HP must
                        // stay above the HP cost. MP is needed only when useMP is not 99. attMode
                        // 6 is refused. A useMP of 99 instead needs power of at least 12.
                        skill curSkill = GameEngine.skills[curRole.skills[skillIndex]];
                        if (curRole.hp <= curSkill.useHP) {
                            MyGameCanvas.setInfo("生命值过低", 1);
                            break;
                        } else if (curRole.mp < curSkill.useMP && curSkill.useMP != 99) {
                            MyGameCanvas.setInfo("法力不足", 1);
                            break;
                        } else if (curSkill.attMode == 6) {
                            MyGameCanvas.setInfo("被动技能", 1);
                            break;
                        } else if (curSkill.useMP == 99 && curRole.power < 12) {
                            MyGameCanvas.setInfo("怒气不足", 1);
                            break;
                        }
                        initRoleChoose(curSkill.area);
                        break;
                    case MyGameCanvas.KEY_UP:  //向上移动
                    case MyGameCanvas.KEY_2:
                        if (curRole.skills != null) {
                            if (skillIndex > 0) {
                                skillIndex--;
                                //判断是否要上移首下标
                                if (skillIndex < firstIndex) {
                                    // firstIndex is the first visible row; with SHOW_MAX 5 the
                                    // cursor stays between firstIndex and firstIndex + 4.
                                    firstIndex--;
                                }
                            }
                            MyGameCanvas.moveWordIndex = 0;
                        }
                        break;
                    case MyGameCanvas.KEY_DOWN:
                    case MyGameCanvas.KEY_8:
                        if (curRole.skills != null) {
                            if (skillIndex < curRole.skills.length - 1) {
                                skillIndex++;

                                //判断是否要下移首下标
                                if (skillIndex >= firstIndex + SHOW_MAX) {
                                    // Example: from skillIndex 4 with firstIndex 0, moving down
                                    // gives 5, which is not below 0 + 5, so the window scrolls to
                                    // start at 1.
                                    firstIndex++;
                                }
                            }
                            MyGameCanvas.moveWordIndex = 0;
                        }
                        break;
                }
                break;
            case B_ITEMCHOOSE:
                switch (key) {
                    case MyGameCanvas.KEY_RS://取消
                        setState(B_ORDER);
                        firstIndex = 0;    //初始化首下标
                        break;

                    case MyGameCanvas.KEY_OK:
                    case MyGameCanvas.KEY_LS:
                    case MyGameCanvas.KEY_5:
                        // Package entries are short arrays whose element 0 is the item id; with an
                        // empty package confirm does nothing.
                        if (GameEngine.itemPackage.size() > 0) {
                            short[] temp = ((short[]) GameEngine.itemPackage.elementAt(skillIndex));
                            if (GameEngine.items[temp[0]].limit == 0) {
                                MyGameCanvas.setInfo("无法使用", 1);
                            } else {
                                initRoleChoose(GameEngine.items[temp[0]].area);
                            }
                        }

                        break;
                    case MyGameCanvas.KEY_UP://向上移动
                    case MyGameCanvas.KEY_2:
                        MyGameCanvas.strMovieIndex = 0;
                        MyGameCanvas.strMovieIndex2 = 0;
                        if (skillIndex > 0) {
                            skillIndex--;
                            //判断是否要上移首下标
                            if (skillIndex < firstIndex) {
                                firstIndex--;
                            }
                        }
                        MyGameCanvas.moveWordIndex = 0;

                        break;

                    case MyGameCanvas.KEY_DOWN://向下移动
                    case MyGameCanvas.KEY_8:

                        MyGameCanvas.strMovieIndex = 0;
                        MyGameCanvas.strMovieIndex2 = 0;
                        if (skillIndex < GameEngine.itemPackage.size() - 1) {
                            skillIndex++;
                            //判断是否要下移首下标
                            if (skillIndex >= firstIndex + SHOW_MAX) {
                                firstIndex++;
                            }
                        }
                        MyGameCanvas.moveWordIndex = 0;
                        break;
                }
                break;
            case B_ROLECHOOSE:
                switch (key) {
                    case MyGameCanvas.KEY_RS:
                        // Cancel returns to whichever menu opened the picker, as recorded in
                        // lastState by initRoleChoose; skillIndex and firstIndex are untouched, so
                        // the list reopens on the same entry.
                        setState(lastState);
                        break;
                    case MyGameCanvas.KEY_OK:
                    case MyGameCanvas.KEY_LS:
                    case MyGameCanvas.KEY_5:
                        switch (actionType) {
                            case AT_ATTACK:
                                // A plain attack hits leftTeam[roleIndex], the enemy side for
                                // these right-team turns; suit index 10 hits all living enemies
                                // instead.
                                if (MyGameCanvas.getSuitIndex(curRole.type) == 10) {
                                    attack(curRole, getRndAim(true, true));
                                } else {
                                    attack(curRole, new Fighter[]{leftTeam[roleIndex]});
                                }
                                break;
                            case AT_SKILL:
                                useSkill(curRole, getChooseResult(chooseArea), curRole.skills[skillIndex]);
                                // Costs are paid here, on confirming the target and after useSkill
                                // has loaded the action: useHP always, then either all power for
                                // useMP 99 or useMP of MP.
                                curRole.hp -= GameEngine.skills[curRole.skills[skillIndex]].useHP;
                                if (GameEngine.skills[curRole.skills[skillIndex]].useMP == 99) {
                                    curRole.power = 0;
                                } else {
                                    curRole.mp -= GameEngine.skills[curRole.skills[skillIndex]].useMP;
                                }
                                break;
                            case AT_ITEM:
                                // The item id is read before useItem and dropItem; only items
                                // whose reusable is 0 are consumed, one per use.
                                int type = ((short[]) GameEngine.itemPackage.elementAt(skillIndex))[0];
                                useItem(curRole, getChooseResult(chooseArea), type);
                                if (GameEngine.items[type].reusable == 0) {
                                    GameEngine.dropItem(GameEngine.itemPackage, type, 1);
                                }
                                break;
                        }
                        // Every confirmed action starts playing through runAction on the next
                        // run().
                        setState(B_RUN);
                        break;
                    case MyGameCanvas.KEY_DOWN:
                    case MyGameCanvas.KEY_8:
                        // Down moves to the previous candidate and up to the next.
                        roleIndex = getLastRole(roleIndex);
                        break;
                    case MyGameCanvas.KEY_UP:
                    case MyGameCanvas.KEY_2:
                        roleIndex = getNextRole(roleIndex);
                        break;
                }
                break;
            case B_BATTLETALK:    //任意键退出对白
                MyGameCanvas.talkkeyPressed = true;
                break;
            case B_WIN:
                // Keys are ignored until drawBattleInfo has raised index to 3, the frame its panel
                // finishes sliding in.
                if (index < 3) {
                    return;
                }
                // Each key press shows at most one level-up or cap message from checkLevUP, which
                // resets index, so the same wait applies before the next press; B_END follows once
                // no fighter has anything to report.
                if (!checkLevUP()) {
                    boolean toMax = false;
                    if (curLevelMax < LEVEL_MAX) {

                        for (int i = 0; i < right_Max; i++) {
                            if (rightTeam[i].level >= curLevelMax && rightTeam[i].type != 7) {
                                toMax = true;

                            }
                        }
                    }
                    setState(B_END);
                }
                break;
            case B_LOSE:
                setState(B_END);
                break;
        }
    }

    /**
     * Builds the final target list from the picker. All-target areas are recomputed through getObj
     * relative to curRole. Self, team and dead single areas use rightTeam[roleIndex], and
     * AREA_EMY_SIN uses leftTeam[roleIndex]; any other area gives null.
     */
    public Fighter[] getChooseResult(int area) {
        switch (area) {
            case item.AREA_EMY_ALL:
            case item.AREA_TEAM_ALL:
            case item.AREA_DEAD_ALL:
            case item.AREA_ALL:
                return getObj(area);
            case item.AREA_USER:
            case item.AREA_TEAM_SIN:
            case item.AREA_DEAD_SIN:
                return new Fighter[]{rightTeam[roleIndex]};
            case item.AREA_EMY_SIN:
                return new Fighter[]{leftTeam[roleIndex]};
        }
        return null;
    }

    public void ctrlRelease(int key) {

    }

    /**
     * Makes the given fighter curRole, loads the skill against targets from the skill's area and
     * plays it at once in B_RUN; autoAct then pauses the check step. Unlike a skill confirmed in
     * ctrl, no HP, MP or power is charged here.
     */
    public static void autoBattle(int teamFlag, int teamID, int skillID) {
        autoAct = true;
        curRole = teamFlag == TEAM_LEFT ? leftTeam[teamID] : rightTeam[teamID];
        me.useSkill(curRole, getObj(GameEngine.skills[skillID].area), skillID);
        setState(B_RUN);
        me.orderIndex = 0;
    }

    //本回合攻击者
    static Fighter curRole;
    //本回合攻击者编号
    int curIndex;
    //----------------------------------------------------------------------------------------------------------------
    //属性定义变量
    //战斗行为
    //行动方式
    byte[] action;
    /**
     * defend() and FastEndBattle store AT_ATTACK; runAction branches on attMode and reads
     * actionType only in the AM_近身攻击 mode.
     */
    public final static int AT_ATTACK = 0;
    public final static int AT_SKILL = 1;
    public final static int AT_ITEM = 2;
    public final static int AT_ESCAPE = 3;
    public final static int AT_DEFEND = 4;

    /**
     * Actor and targets of the action being played, written by the setup methods and read by
     * runAction and hit.
     */
    Fighter role;
    Fighter[] emys;

    int actionType;
    /**
     * The skill id after useSkill but the item id after useItem, which is how hit's HF_使用药物 branch
     * finds the item in GameEngine.items.
     */
    int skillID;

    /**
     * attMode selects the timeline branch in runAction; hitFormula selects the formula in hit.
     */
    int attMode;
    int hitFormula;
    /**
     * atkRate is a percentage for physical hits but a per-level multiplier for magic ones; atkAdd
     * is a flat bonus, or the whole amount for fixed damage.
     */
    int atkRate;
    int atkAdd;
    /**
     * Effect ids for the caster (src) and target (obj) phases, 0 meaning none; when a first effect
     * is 0, several branches jump the timeline ahead with skip.
     */
    int srcEff;
    int objEff;
    int srcEff2;
    int objEff2;
    /**
     * Frame lengths of the two caster effects, which push back every later frame of a skill.
     */
    int srcEffLenght1;
    int srcEffLength2;

    /**
     * Frame numbers computed in useSkill: where the first and second target phases start and where
     * the skill ends.
     */
    int showObjEff1Time;
    int showObjEff2Time;
    int skillEndTime;
    /**
     * Shake and flash lengths passed to the six-argument hit for the first and second target
     * phases.
     */
    byte isshake;
    byte isflash;
    byte isshake2;
    byte isflash2;
    /**
     * How many times the first and second target phases repeat.
     */
    int hitNum1;
    int hitNum2;

    //攻击方式
    public final static byte AM_近身攻击 = 0;
    public final static byte AM_近身攻击2 = 1;
    public final static byte AM_远程人物 = 2;
    public final static byte AM_远程地点 = 3;
    public final static byte AM_全屏 = 4;
    public final static byte AM_防御 = 5;
    public final static byte AM_逃跑 = 6;
    public final static byte AM_使用药品 = 7;
    public final static byte AM_必杀 = 8;
    /**
     * skillFinshTime is the frame count at which runAction ends the action; it goes back to 0
     * afterwards.
     */
    static int skillFinshTime;
    /**
     * Current frame of the action; it is a byte, so every timeline must end below 128 frames.
     */
    static byte skillTime;
    /**
     * Index into emys of the target currently being approached; roundEnd moves it forward.
     */
    static int roundIndex;
    /**
     * Length in frames of one pass in the melee modes.
     */
    int roundTime;

    /**
     * Buff amounts from useSkill in the order attack, defence, speed, miss, matching the rows of
     * Fighter.buff that addBuff writes.
     */
    byte[] addBuff = new byte[4];
    /**
     * addState is the state to inflict, miss the number a 0-100 roll must be under, round its
     * length in rounds (buffs use it too), removeState the state to clear, flash the chance the
     * six-argument hit rolls against, and dot a quarter of the last hit's value.
     */
    int addState, round, dot, removeState, flash, miss;
    /**
     * Name shown by drawActInfo while the action plays.
     */
    String actInfo;

    //开始战斗
    public void attack(Fighter src, Fighter[] obj) {
        // Loads a plain attack: the attacker's own attMode picks the animation, with physical
        // damage at 100 percent, one hit and no buffs. Equipment can add an on-hit state with a
        // chance of 10 per equipment level, 20 for level 2, lasting 2 rounds. Later checks replace
        // earlier ones, so poison wins over stun and sleep. miss is not cleared first, but with
        // addState left at 0 the addState step inflicts nothing.
        actionType = AT_ATTACK;
        role = src;
        emys = obj;
        attMode = role.attMode;

        hitFormula = HF_物理伤害;
        hitNum1 = 1;    //攻击次数1次
        atkRate = 100;    //伤害倍率
        atkAdd = 0;        //固定伤害
        srcEff = 0;
        objEff = 0;
        for (int i = 0; i < addBuff.length; i++) {
            addBuff[i] = 0;
        }
        addState = 0;
        round = 0;

        short stnum = src.getEquipSkill(equip.TYPE_睡眠攻击);
        if (stnum > 0) {
            miss = (short) (stnum * 10);
            addState = Fighter.ST_睡眠;
            round = 2;
        }
        stnum = src.getEquipSkill((byte) 13);
        if (stnum > 0) {
            miss = (short) (stnum * 10);
            addState = Fighter.ST_眩晕;
            round = 2;
        }

        stnum = src.getEquipSkill((byte) 23);
        if (stnum > 0) {
            miss = (short) (stnum * 10);
            addState = Fighter.ST_眩晕;
            round = 2;
        }


        stnum = src.getEquipSkill(equip.TYPE_中毒攻击);
        if (stnum > 0) {
            miss = (short) (stnum * 10);
            addState = Fighter.ST_毒;
            round = 2;
        }

        // A passive skill (attMode 6) overrides any equipment state; its round is copied only when
        // it carries a state, and the last passive in the list wins.
        if (src.skills != null) {
            for (int i = 0; i < src.skills.length; i++) {
                if (GameEngine.skills[src.skills[i]].attMode == 6)//被动技能附加状态
                {
                    addState = GameEngine.skills[src.skills[i]].addState;
                    miss = GameEngine.skills[src.skills[i]].hit;
                    if (addState != 0) {
                        round = GameEngine.skills[src.skills[i]].round;
                    }
                }
            }
        }

        removeState = 0;
        flash = role.getflash();
        roundIndex = 0;
        skillTime = 0;
        actInfo = "攻击";
    }

    boolean isRuoDian = false;
    boolean isContinueDragon = false;

    /**
     * hitFormula values read by hit: 1 physical, 2 magic, 3 fixed amount, 4 item restore; 0
     * matches no branch and does nothing.
     */
    public final static byte HF_无 = 0;
    public final static byte HF_物理伤害 = 1;
    public final static byte HF_法术伤害 = 2;
    public final static byte HF_固定伤害 = 3;
    public final static byte HF_使用药物 = 4;

    /**
     * Copies the skill's data into the action fields, works out its timeline, and picks an
     * inflicted state from the skill or, failing that, from equipment. Nothing is charged here;
     * ctrl pays the costs.
     */
    public void useSkill(Fighter src, Fighter[] obj, int skill) {
        actionType = AT_SKILL;
        role = src;
        emys = obj;
        skillID = skill;
        attMode = GameEngine.skills[skill].attMode;
        hitFormula = GameEngine.skills[skill].hitFormula;
        hitNum1 = GameEngine.skills[skill].hitnum1;
        hitNum2 = GameEngine.skills[skill].hitnum2;
        atkRate = GameEngine.skills[skill].atkRate;
        atkAdd = GameEngine.skills[skill].atkAdd;
        srcEff = GameEngine.skills[skill].srcEff;
        objEff = GameEngine.skills[skill].objEff;
        srcEff2 = GameEngine.skills[skill].srcEff2;
        objEff2 = GameEngine.skills[skill].objEff2;
        srcEffLenght1 = GameEngine.skills[skill].srcEffLength1;
        srcEffLength2 = GameEngine.skills[skill].srcEffLength2;
        hitNum1 = GameEngine.skills[skill].hitnum1;
        hitNum2 = GameEngine.skills[skill].hitnum2;

        byte showskilltime = 8;
        // With a lead of 8 frames, showObjEff1Time = 8 + both caster lengths, showObjEff2Time adds
        // objEffHit1[0], and skillEndTime adds objEffHit2[0]. Element 0 of each objEffHit array is
        // a phase length, and later elements are hit frames within it. Example: caster lengths 10
        // and 5 with phase lengths 12 and 6 give 23, 35 and 41.
        showObjEff1Time = showskilltime + srcEffLenght1 + srcEffLength2;
        showObjEff2Time = showskilltime + srcEffLenght1 + srcEffLength2 + GameEngine.skills[skill].objEffHit1[0];
        skillEndTime = showskilltime + srcEffLenght1 + srcEffLength2 + GameEngine.skills[skill].objEffHit1[0] + GameEngine.skills[skill].objEffHit2[0];

        addBuff[0] = (byte) GameEngine.skills[skill].addAtt;
        addBuff[1] = (byte) GameEngine.skills[skill].addDef;
        addBuff[2] = (byte) GameEngine.skills[skill].addSpeed;
        addBuff[3] = (byte) GameEngine.skills[skill].addMiss;

        addState = GameEngine.skills[skill].addState;
        miss = GameEngine.skills[skill].hit;
        round = GameEngine.skills[skill].round;

        // 永恒 equipment lengthens the 破甲, 无敌 and 超吸血 states by one round.
        if (role.getEquipSkill(equip.TYPE_永恒) > 0) {
            if (addState == Fighter.ST_破甲 || addState == Fighter.ST_无敌 || addState == Fighter.ST_超吸血) {
                round++;
            }
        }
        // Without a skill state, equipment supplies one in attack()'s order of sleep, stun, then
        // poison, each replacing the last, at 10 percent per level for 2 rounds. The sleep check
        // writes miss even at level 0, which leaves miss at 0 when no such equipment exists.
        if (addState <= 0) {  //技能无附加状态时由装备附加减益状态
            short stnum = src.getEquipSkill(equip.TYPE_睡眠攻击);
            miss = (short) (stnum * 10);
            if (miss > 0) {
                addState = Fighter.ST_睡眠;
                round = 2;
            }
            stnum = src.getEquipSkill(equip.TYPE_眩晕攻击);
            if (stnum > 0) {
                miss = (short) (stnum * 10);
                addState = Fighter.ST_眩晕;
                round = 2;
            }
            stnum = src.getEquipSkill(equip.TYPE_中毒攻击);
            if (stnum > 0) {
                miss = (short) (stnum * 10);
                addState = Fighter.ST_毒;
                round = 2;
            }
        }
        removeState = GameEngine.skills[skill].removeState;
        flash = role.getflash();
        // Capped at 100 because the six-argument hit compares it with a roll from
        // Event.getRandom(0, 100).
        flash = Math.min(100, flash);
        roundIndex = 0;
        skillTime = 0;
        actInfo = GameEngine.skills[skill].name;
    }

    /**
     * Loads an item use: the AM_使用药品 timeline with the HF_使用药物 formula, one hit per target, no
     * buffs, no inflicted state, and the item's removeState. skillID keeps the item id for hit.
     */
    public void useItem(Fighter src, Fighter[] obj, int item) {
        actionType = AT_ITEM;
        role = src;
        emys = obj;
        skillID = item;

        attMode = AM_使用药品;
        hitFormula = HF_使用药物;
        hitNum1 = 1;
        srcEff = 0;
        objEff = 0;
        for (int i = 0; i < addBuff.length; i++) {
            addBuff[i] = 0;
        }
        addState = 0;
        round = 0;
        removeState = GameEngine.items[item].removeState;

        roundIndex = 0;
        skillTime = 0;
        actInfo = GameEngine.items[item].name;
    }

    /**
     * Loads an escape; the AM_逃跑 timeline only changes the status of role and reads no targets, so
     * emys keeps whatever the last action left.
     */
    public void escape(Fighter src) {
        actionType = AT_ESCAPE;
        role = src;
        attMode = AM_逃跑;
        srcEff = 0;
        objEff = 0;
        roundIndex = 0;
        skillTime = 0;
        actInfo = "逃跑";
    }

    /**
     * Loads a defend under AT_ATTACK with the AM_防御 mode; emys is filled with all living enemies,
     * and the defend timeline itself only sets role.isDef and plays effect 51.
     */
    public void defend(Fighter src) {
        actionType = AT_ATTACK;
        role = src;
        attMode = AM_防御;
        srcEff = 0;
        objEff = 0;
        emys = getObj(item.AREA_EMY_ALL);
        roundIndex = 0;
        skillTime = 0;
        actInfo = "防御";
    }

    /**
     * Jumps the timeline: on the frame time, skillTime becomes value. Events later in the same
     * call that are due at value still fire, because they compare against the new skillTime, while
     * events in between never fire. Example: skip(1, 7) in the item timeline lets the cast pose
     * due at 7 start in that same call, and the next call runs frame 8.
     */
    public void skip(int time, int value) {
        if (skillTime == time) {
            skillTime = (byte) value;
        }
    }

    /**
     * On the frame time, moves the approach target to the next entry of emys, never past the last;
     * the multi-target melee mode uses this to replay its pass for each target.
     */
    public void roundEnd(int time) {
        if (skillTime == time) {
            if (roundIndex < emys.length - 1) {
                roundIndex++;
            }
        }
    }

    /**
     * Set on frame 0 of a plain melee attack when a double strike is rolled; it stretches the pass
     * from 25 to 30 frames and is cleared on frame 29.
     */
    boolean isdoublehit = false;

    /**
     * Plays one frame of the loaded action. Each branch lists events at fixed frame numbers, and
     * helpers such as move, hit and addEff act only when skillTime equals their frame, so each
     * event fires once as skillTime climbs by one per call. After the branch skillTime advances;
     * when it reaches skillFinshTime the counters reset, setTurner passes the turn and finish
     * notifies any waiting event. An attMode with no branch leaves skillFinshTime at its reset
     * value of 0, so that action ends after one call.
     */
    public void runAction() {
        switch (attMode) {
            case AM_近身攻击://近身攻击
            {
                // A plain attack uses this short fixed timeline; a skill in this mode falls
                // through to the longer sequence after the block.
                if (actionType == AT_ATTACK) {
                    if (skillTime == 0) {
                        // A double strike comes from having skill 8, rolled against that skill's
                        // hit value, or from 连斩 equipment at 35 percent; either can set the flag.
                        if (role.skills != null) {
                            for (int i = 0; i < role.skills.length; i++) {
                                if (role.skills[i] == 8 && Event.getRandom(0, 100) < GameEngine.skills[8].hit) {
                                    isdoublehit = true;
                                }
                            }
                        }
                        if (role.getEquipSkill(equip.TYPE_连斩) > 0 && Event.getRandom(0, 100) < 35) {
                            isdoublehit = true;
                        }
                        if (isdoublehit) {
                            roundTime = 30;
                        } else {
                            roundTime = 25;
                        }

                    }
                    // The attacker steps to 30 pixels beside the target at roundIndex: to its
                    // right when the target stands in slots 0-2, to its left otherwise. The hit
                    // lands on frame 9 on every fighter in emys.
                    move(1, role, battleLoc[emys[roundIndex].pos][0] + (emys[roundIndex].pos < 3 ? 30 : -30), (battleLoc[emys[roundIndex].pos][1]));
                    setRoleState(8, role, Fighter.STATUS_ATTACK);
                    for (int i = 0; i < emys.length; i++) {
                        hit(9, role, emys[i], true);
                        addState(9, emys[i]);
                    }
                    // Double strike: the attacker backs off to 45 pixels on frame 14, closes to 30
                    // on 18, swings on 20, hits again on 22 and returns on 26. The single path
                    // stops on 15 and returns on 22.
                    if (isdoublehit) {
                        move(14, role, battleLoc[emys[roundIndex].pos][0] + (emys[roundIndex].pos < 3 ? 45 : -45), (battleLoc[emys[roundIndex].pos][1]));
                        move(18, role, battleLoc[emys[roundIndex].pos][0] + (emys[roundIndex].pos < 3 ? 30 : -30), (battleLoc[emys[roundIndex].pos][1]));
                        setRoleState(20, role, Fighter.STATUS_ATTACK);
                        for (int i = 0; i < emys.length; i++) {
                            hit(22, role, emys[i], true);
                        }
                        back(26, role);
                        roundEnd(roundTime);
                        if (skillTime == roundTime - 1) {
                            isdoublehit = false;
                            skillFinshTime = roundTime;
                        }
                        skillFinshTime = roundTime;
                        break;
                    }
                    setRoleState(15, role, Fighter.STATUS_STOP);
                    back(22, role);
                    roundEnd(roundTime);
                    skillFinshTime = roundTime;
                    break;
                }
                // Melee skill timeline: the approach is on frame 1, caster effects start on frame
                // 3, and target phases are offset by 3 + both caster lengths, with objEffHit
                // values as frame offsets inside each phase.
                move(1, role, battleLoc[emys[roundIndex].pos][0] + (emys[roundIndex].pos < 3 ? 30 : -30), (battleLoc[emys[roundIndex].pos][1]));
                if (srcEff != 0) {
                    byte adx = 0;
                    byte ady = 0;
                    addEff(3, role.x + adx, role.y + ady, srcEff, curRole.isMirror ? 1 : 0);
                } else {
                    skip(3, srcEffLenght1);
                }

                if (srcEff2 != 0) {
                    byte adx = 0;
                    byte ady = 0;
                    addEff(3 + srcEffLenght1, role.x + adx, role.y + ady, srcEff2, curRole.isMirror ? 1 : 0);
                }

                // Skills 2 and 0 have their own caster poses and screen effects; skill 0 also
                // places effect 30 at four points around each target.
                if (skillID == 2) {
                    setRoleState(3 + srcEffLenght1 + srcEffLength2, role, Fighter.STATUS_SKILL4);
                    if (skillTime == 3 + srcEffLenght1 + srcEffLength2 + 30) {
                        shakeTime = 12;
                    }
                } else if (skillID == 0) {
                    setRoleState(3 + srcEffLenght1 + srcEffLength2, role, Fighter.STATUS_SKILL3);
                    addEff(3 + srcEffLenght1 + 13, role.x + 36, role.y, 1, curRole.isMirror ? 1 : 0);

                    if (skillTime == 3 + srcEffLenght1 + 13) {
                        shakeTime = 4;
                    }
                    if (skillTime == 3 + srcEffLenght1 + 24) {
                        shakeTime = 4;
                    }
                    if (skillTime == 3 + srcEffLenght1 + 21) {
                        blackTime = 12;
                    }
                } else {
                    setRoleState(3 + srcEffLenght1 + srcEffLength2, role, Fighter.STATUS_SKILL);
                }

                for (int i = 0; i < emys.length; i++) {
                    removeState(3 + srcEffLenght1 + srcEffLength2, emys[i]);
                    if (skillID == 0) {
                        int posy = 15;
                        addEff(3 + srcEffLenght1 + 21, emys[i].x - 40, emys[i].y - posy, 30, emys[i].isMirror ? 0 : 1);
                        addEff(3 + srcEffLenght1 + 21, emys[i].x + 60, emys[i].y - posy, 30, emys[i].isMirror ? 0 : 1);
                        addEff(3 + srcEffLenght1 + 21, emys[i].x + 100, emys[i].y - posy, 30, emys[i].isMirror ? 0 : 1);
                        addEff(3 + srcEffLenght1 + 21, emys[i].x + 180, emys[i].y - posy, 30, emys[i].isMirror ? 0 : 1);
                    }
                    for (int j = 0; j < hitNum1; j++) {
                        switch (objEff) {
                            default:
                                switch (objEff) {
                                    case 18:
                                        isshake = 3;
                                        isflash = 2;
                                        break;
                                    default:
                                        isshake = 0;
                                        isflash = 0;
                                        break;
                                }
                                if (objEff != 0) {
                                    addEff(3 + srcEffLenght1 + srcEffLength2, emys[i].x, emys[i].y, objEff, emys[i].isMirror ? 0 : 1);
                                } else {
                                    skip(3 + srcEffLenght1 + srcEffLength2, j * GameEngine.skills[skillID].objEffHit2[0]);
                                }
                                // Element 0 of objEffHit1 is the phase length, so hits start at k
                                // = 1, and only the last listed hit passes lasthit as true.
                                for (int k = 0; k < GameEngine.skills[skillID].objEffHit1.length; k++) {
                                    if (k != 0) {
                                        hit(3 + srcEffLenght1 + srcEffLength2 + GameEngine.skills[skillID].objEffHit1[k], role, emys[i], isshake, isflash, k == GameEngine.skills[skillID].objEffHit1.length - 1);
                                    }
                                }
                                if (objEff2 != 0) {
                                    addEff(3 + srcEffLenght1 + srcEffLength2 + GameEngine.skills[skillID].objEffHit1[0], emys[i].x, emys[i].y, objEff2, emys[i].isMirror ? 0 : 1);
                                }
                                for (int k = 0; k < GameEngine.skills[skillID].objEffHit2.length; k++) {
                                    if (k != 0) {
                                        hit(3 + srcEffLenght1 + srcEffLength2 + GameEngine.skills[skillID].objEffHit1[0] + GameEngine.skills[skillID].objEffHit2[k], role, emys[i], isshake, isflash, k == GameEngine.skills[skillID].objEffHit2.length - 1);
                                    }
                                }
                                break;
                        }
                    }
                    addBuff(3 + skillEndTime, emys[i]);
                    addState(3 + skillEndTime, emys[i]);
                }
                setRoleState(3 + skillEndTime - 2, role, Fighter.STATUS_STOP);
                back(3 + skillEndTime - 2, role);
                skillFinshTime = 3 + skillEndTime;
                break;
            }
            // Multi-target melee: each target gets its own 22-frame pass, offset by roundIndex ×
            // 22, and roundEnd at the end of a pass moves on to the next target. With three
            // targets the passes start at frames 0, 22 and 44 and skillFinshTime is 66. Within a
            // pass the attacker moves in at +1, takes the attack pose at +9, hits at +12 and +16,
            // tries the state at +20 and returns at +21.
            case AM_近身攻击2://近身攻击2
                roundTime = 22;
                int roundStart = roundIndex * roundTime;
                move(roundStart + 1, role, battleLoc[emys[roundIndex].pos][0] + (emys[roundIndex].pos < 3 ? 30 : -30), (battleLoc[emys[roundIndex].pos][1]));
                if (srcEff != 0) {
                    addEff(roundStart + 2, role.x, role.y, srcEff, curRole.isMirror ? 1 : 0);
                } else {
                    // Without a caster effect the pass jumps from its frame 2 to frame 8.
                    skip(roundStart + 2, roundStart + 8);
                }
                setRoleState(roundStart + 9, role, Fighter.STATUS_ATTACK);


                if (objEff != 0) {

                    addEff(roundStart + 11, emys[roundIndex].x, emys[roundIndex].y, objEff, emys[roundIndex].isMirror ? 0 : 1);
                }
                hit(roundStart + 12, role, emys[roundIndex], true);
                hit(roundStart + 16, role, emys[roundIndex], true);
                addState(roundStart + 20, emys[roundIndex]);
                back(roundStart + 21, role);
                roundEnd(roundStart + roundTime);
                skillFinshTime = emys.length * roundTime;
                break;
            // Ranged attack on each target: the caster effect starts on frame 1 and the cast pose
            // at srcEffLenght1, then a hit pattern chosen by objEff; buffs and state come at
            // skillEndTime - 5 and the idle pose at skillEndTime - 2.
            case AM_远程人物://远程人物(单人
                if (srcEff != 0) {
                    byte adx = 0;
                    byte ady = 0;
                    addEff(1, role.x + adx, role.y + ady, srcEff, curRole.isMirror ? 1 : 0);

                } else {
                    skip(1, srcEffLenght1);
                }

                // Skill 4 has its own sequence. A step pose starts 5 frames before the cast, along
                // with 12 frames of grid overlay. From srcEffLenght1 + 7 the caster is hidden and
                // the screen blacked out for skillEndTime - srcEffLenght1 - 12 frames. The screen
                // shakes 16 frames into the second phase, and isShow comes back on the last frame.
                if (skillID != 4) {
                    setRoleState(srcEffLenght1, role, Fighter.STATUS_SKILL);
                } else {
                    setRoleState(srcEffLenght1 - 5, role, Fighter.STATUS_STEP);

                }
                if (skillID == 4) {
                    if (skillTime == srcEffLenght1 - 5) {
                        ShowNetTime = 12;
                    }
                }

                if (skillID == 4) {
                    if (skillTime == srcEffLenght1 + 7) {
                        role.isShow = false;
                    }
                    if (skillTime == srcEffLenght1 + 7) {
                        blackTime = skillEndTime - srcEffLenght1 - 12;

                    }
                }

                if (skillID == 4 && skillTime == showObjEff2Time + 16) {
                    shakeTime = 8;
                }

                if (srcEff2 != 0) {
                    byte adx = 0;
                    byte ady = 0;
                    addEff(srcEffLenght1, role.x + adx, role.y + ady, srcEff2, curRole.isMirror ? 1 : 0);
                }
                for (int i = 0; i < emys.length; i++) {
                    removeState(1 + srcEffLenght1 + srcEffLength2, emys[i]);
                    for (int j = 0; j < hitNum1; j++) {
                        switch (objEff) {
                            // Alternating pattern, three frames apart per repeat: even repeats
                            // show the effect on the target and hit 5 frames later, odd repeats
                            // show it 20 pixels higher and hit on the same frame; lasthit is true
                            // only for the final repeat.
                            case 3:
                                if (j % 2 == 0) {
                                    if (objEff != 0) {
                                        addEff(showObjEff1Time + j * 3, emys[i].x, emys[i].y, objEff, emys[i].isMirror ? 0 : 1);
                                        hit(showObjEff1Time + j * 3 + 5, role, emys[i], j == hitNum1 - 1);
                                    }
                                } else {
                                    if (objEff != 0) {
                                        addEff(showObjEff1Time + j * 3, emys[i].x, emys[i].y - 20, objEff, emys[i].isMirror ? 0 : 1);
                                        hit(showObjEff1Time + j * 3, role, emys[i], j == hitNum1 - 1);
                                    }
                                }
                                break;
                            // Three fixed effect offsets, one per repeat, so hitNum1 must not
                            // exceed 3 for this effect; each repeat's hits follow objEffHit1,
                            // shifted 3 frames per repeat.
                            case 4:
                                byte[][] tempxy = {
                                        {0, 30}, {0, -40}, {-25, -10}
                                };
                                if (objEff != 0) {
                                    addEff(showObjEff1Time + j * 3, emys[i].x + tempxy[j][0], emys[i].y + tempxy[j][1], objEff, emys[i].isMirror ? 0 : 1);
                                }
                                for (int k = 0; k < GameEngine.skills[skillID].objEffHit1.length; k++) {
                                    if (k != 0)
                                        hit(showObjEff1Time + GameEngine.skills[skillID].objEffHit1[k] + j * 3, role, emys[i], true);
                                }
                                break;
                            // Repeats are spaced by objEffHit1[0]. Blackout and shake are reset on
                            // every call up to showObjEff1Time, so paint's countdown of hitNum1 ×
                            // objEffHit1[0] frames starts from there. Example: objEffHit1 = {10,
                            // 4} with two repeats gives effects at +0 and +10, hits at +4 and +14,
                            // 20 frames of blackout, and a flash 5 frames before the first repeat
                            // ends.
                            case 5:
                                if (objEff != 0) {
                                    if (skillTime <= showObjEff1Time) {
                                        blackTime = hitNum1 * GameEngine.skills[skillID].objEffHit1[0];
                                        shakeTime = hitNum1 * GameEngine.skills[skillID].objEffHit1[0];
                                    }
                                    addEff(showObjEff1Time + j * GameEngine.skills[skillID].objEffHit1[0], emys[i].x, emys[i].y, objEff, emys[i].isMirror ? 0 : 1);
                                }
                                for (int k = 0; k < GameEngine.skills[skillID].objEffHit1.length; k++) {
                                    if (k != 0) {
                                        hit(showObjEff1Time + j * GameEngine.skills[skillID].objEffHit1[0] + GameEngine.skills[skillID].objEffHit1[k],
                                                role, emys[i], k == GameEngine.skills[skillID].objEffHit1.length - 1);
                                    }
                                }
                                if (skillTime == showObjEff1Time + GameEngine.skills[skillID].objEffHit1[0] - 5) {
                                    flashTime = 5;
                                }
                                break;
                            // Up to three repeats five frames apart with fixed vertical offsets
                            // from tempxy1, so hitNum1 must stay at 3 or less; each hit lands
                            // objEffHit1[1] frames after its effect with a 3-frame flash.
                            case 11:
                                byte[][] tempxy1 = {
                                        {0, 0}, {0, -10}, {0, 10}
                                };
                                if (objEff != 0) {

                                    addEff(showObjEff1Time + j * 5, emys[i].x + tempxy1[j][0], emys[i].y + tempxy1[j][1], objEff, emys[i].isMirror ? 0 : 1);
                                }
                                hit(showObjEff1Time + GameEngine.skills[skillID].objEffHit1[1] + j * 5, role, emys[i], (byte) 0, (byte) 3, j == hitNum1 - 1);
                                break;
                            // Four effect ids in sequence, objEff through objEff + 3, at +0, +17,
                            // +17 and +20 from showObjEff1Time, with hits from objEffHit1.
                            case 32:
                                addEff(showObjEff1Time, emys[i].x, emys[i].y, objEff, emys[i].isMirror ? 0 : 1);
                                addEff(showObjEff1Time + 17, emys[i].x, emys[i].y, objEff + 1, emys[i].isMirror ? 0 : 1);
                                addEff(showObjEff1Time + 17, emys[i].x, emys[i].y, objEff + 2, emys[i].isMirror ? 0 : 1);
                                addEff(showObjEff1Time + 20, emys[i].x, emys[i].y, objEff + 3, emys[i].isMirror ? 0 : 1);
                                for (int k = 0; k < GameEngine.skills[skillID].objEffHit1.length; k++) {
                                    if (k != 0) {
                                        hit(showObjEff1Time + GameEngine.skills[skillID].objEffHit1[k], role, emys[i], k == GameEngine.skills[skillID].objEffHit1.length - 1);
                                    }
                                }
                                break;

                            // Two-phase pattern: the first effect appears at showObjEff1Time with
                            // its hits, then the second at showObjEff2Time with its own; when a
                            // second effect exists, no first-phase hit is flagged as last.
                            default:
                                // Skill 17 adds three copies of effect 30 around each target and a
                                // 2-frame red overlay 18 frames into the second phase.
                                if (skillID == 17 && skillTime == showObjEff2Time + 18) {
                                    byte posy = 15;
                                    addEff(showObjEff2Time + 18, emys[i].x - 40, emys[i].y - posy, 30, emys[i].isMirror ? 0 : 1);
                                    addEff(showObjEff2Time + 18, emys[i].x + 60, emys[i].y - posy, 30, emys[i].isMirror ? 0 : 1);
                                    addEff(showObjEff2Time + 18, emys[i].x + 90, emys[i].y - posy, 30, emys[i].isMirror ? 0 : 1);
                                    redTime = 2;
                                }
                                // Effects 17 and 28 shake and flash the screen on each first-phase
                                // hit; second-phase hits in this pattern never do.
                                switch (objEff) {
                                    case 17:
                                        isshake = 3;
                                        isflash = 2;
                                        break;
                                    case 28:
                                        isshake = 3;
                                        isflash = 1;
                                        break;
                                    default:
                                        isshake = 0;
                                        isflash = 0;
                                        break;
                                }
                                switch (objEff2) {
                                    default:
                                        isshake2 = 0;
                                        isflash2 = 0;
                                        break;
                                }
                                if (objEff != 0) {
                                    addEff(showObjEff1Time, emys[i].x, emys[i].y, objEff, emys[i].isMirror ? 0 : 1);
                                } else {
                                    skip(showObjEff1Time, j * GameEngine.skills[skillID].objEffHit2[0]);
                                }
                                for (int k = 0; k < GameEngine.skills[skillID].objEffHit1.length; k++) {
                                    if (k != 0) {
                                        hit(showObjEff1Time + GameEngine.skills[skillID].objEffHit1[k], role, emys[i], isshake, isflash, objEff2 != 0 ? false : k == GameEngine.skills[skillID].objEffHit1.length - 1);
                                    }
                                }
                                if (objEff2 != 0) {
                                    addEff(showObjEff2Time, emys[i].x, emys[i].y, objEff2, emys[i].isMirror ? 0 : 1);
                                }
                                for (int k = 0; k < GameEngine.skills[skillID].objEffHit2.length; k++) {
                                    if (k != 0) {
                                        hit(showObjEff2Time + GameEngine.skills[skillID].objEffHit2[k], role, emys[i], isshake2, isflash2, k == GameEngine.skills[skillID].objEffHit2.length - 1);
                                    }
                                }
                                break;
                        }
                    }
                    setRoleState(skillEndTime - 2, role, Fighter.STATUS_STOP);

                    addBuff(skillEndTime - 5, emys[i]);
                    addState(skillEndTime - 5, emys[i]);
                }
                if (skillTime == skillEndTime - 1) {
                    role.isShow = true;
                }
                skillFinshTime = skillEndTime;
                break;
            // The area effect is drawn at the fixed point below and mirrored by emys[0], so emys
            // must not be empty. Effects of both phases repeat hitNum1 times.
            case AM_远程地点://远程地点(单人）
                if (srcEff != 0) {
                    addEff(1, role.x, role.y, srcEff, curRole.isMirror ? 1 : 0);
                } else {
                    skip(1, srcEffLenght1);
                }
                setRoleState(srcEffLenght1, role, Fighter.STATUS_SKILL);

                if (srcEff2 != 0) {
                    byte adx = 0;
                    byte ady = 0;
                    addEff(srcEffLenght1, role.x + adx, role.y + ady, srcEff2, curRole.isMirror ? 1 : 0);
                }

                // The fixed point is slot 1's coordinates, (65, 175).
                int objposx = battleLoc[1][0];
                int objposy = battleLoc[1][1];

                for (int j = 0; j < hitNum1; j++) {
                    switch (objEff) {
                        default:
                            if (objEff != 0) {
                                addEff(showObjEff1Time + j * GameEngine.skills[skillID].objEffHit1[0], objposx, objposy, objEff, emys[0].isMirror ? 0 : 1);
                            } else {
                                skip(showObjEff1Time + j * GameEngine.skills[skillID].objEffHit1[0], j * GameEngine.skills[skillID].objEffHit2[0]);
                            }

                            if (objEff2 != 0) {
                                addEff(showObjEff2Time + j * GameEngine.skills[skillID].objEffHit2[0], objposx, objposy, objEff2, emys[0].isMirror ? 0 : 1);
                            }
                            break;
                    }

                }
                // Every target is still hit: hitNum1 repeats of the first phase spaced by
                // objEffHit1[0], then hitNum2 repeats of the second spaced by objEffHit2[0].
                // States are removed at srcEffLenght1 + srcEffLength2.
                for (int i = 0; i < emys.length; i++) {
                    for (int j = 0; j < hitNum1; j++) {
                        for (int k = 0; k < GameEngine.skills[skillID].objEffHit1.length; k++) {
                            if (k != 0) {
                                hit(showObjEff1Time + j * GameEngine.skills[skillID].objEffHit1[0] + GameEngine.skills[skillID].objEffHit1[k], role, emys[i], k == GameEngine.skills[skillID].objEffHit1.length - 1);
                            }
                        }
                    }
                    for (int j = 0; j < hitNum2; j++) {
                        for (int k = 0; k < GameEngine.skills[skillID].objEffHit2.length; k++) {
                            if (k != 0) {
                                hit(showObjEff2Time + j * GameEngine.skills[skillID].objEffHit2[0] + GameEngine.skills[skillID].objEffHit2[k], role, emys[i], k == GameEngine.skills[skillID].objEffHit2.length - 1);
                            }
                        }
                    }
                    setRoleState(skillEndTime - 2, role, Fighter.STATUS_STOP);
                    removeState(srcEffLenght1 + srcEffLength2, emys[i]);
                    addBuff(skillEndTime - 5, emys[i]);
                    addState(skillEndTime - 5, emys[i]);
                }
                skillFinshTime = skillEndTime;
                break;
            // Full-screen attack: the caster effect and pose work as in the ranged modes, then
            // hits go to each target; the idle pose comes at skillEndTime - 5 and buffs and state
            // at skillEndTime - 2.
            case AM_全屏://全屏
                short[][] tempXY = {
                        {10, 10}, {-20, 20}, {10, -20}, {-10, 10}, {0, 20}, {15, 0}, {-10, 10}, {0, 10}
                };
                if (srcEff != 0) {
                    byte adx = 0;
                    byte ady = 0;
                    addEff(1, role.x + adx, role.y + ady, srcEff, curRole.isMirror ? 1 : 0);
                } else {
                    skip(1, srcEffLenght1);
                }
                setRoleState(srcEffLenght1, role, Fighter.STATUS_SKILL);

                // Skill 14 starts the snow effect at srcEffLenght1 + 5 and holds its cast pose
                // until srcEffLenght1 + srcEffLength2 + 34.
                if (skillID == 14 && skillTime == srcEffLenght1 + 5) {
                    GameEngine.initSnowSpeed(true);
                }
                if (skillID == 14) {
                    setRoleState(srcEffLenght1 + srcEffLength2 + 34, role, Fighter.STATUS_SKILL);
                }

                if (srcEff2 != 0) {
                    byte adx = 0;
                    byte ady = 0;
                    addEff(srcEffLenght1, role.x + adx, role.y + ady, srcEff2, curRole.isMirror ? 1 : 0);
                }
                for (int i = 0; i < emys.length; i++) {
                    removeState(1 + srcEffLenght1 + srcEffLength2, emys[i]);

                    for (int j = 0; j < hitNum1; j++) {

                        switch (objEff) {
                            // Drops objEff 30 pixels above a slot and objEff2 on the slot 4 frames
                            // later, one repeat every 6 frames, with the hit on that second frame.
                            // The slot is j % 3, moved to 3-5 when the target is not mirrored; for
                            // j = 4 against such a target that is slot 4 at (200, 175), with the
                            // first effect at (200, 145). Shake and blackout last objEffHit1[0]
                            // frames from showObjEff1Time.
                            case 8:
                                if (objEff != 0) {
                                    if (skillTime == showObjEff1Time) {
                                        shakeTime = GameEngine.skills[skillID].objEffHit1[0];
                                        blackTime = GameEngine.skills[skillID].objEffHit1[0];
                                    }
                                    int temp = j % 8;
                                    int temp1 = j % 3;
                                    if (!emys[i].isMirror) {
                                        temp1 += 3;
                                    }
                                    addEff(showObjEff1Time + j * 6, battleLoc[temp1][0], battleLoc[temp1][1] - 30, objEff, emys[i].isMirror ? 0 : 1);
                                    addEff(showObjEff1Time + j * 6 + 4, battleLoc[temp1][0], battleLoc[temp1][1], objEff2, emys[i].isMirror ? 0 : 1);
                                    hit(showObjEff1Time + j * 6 + 4, role, emys[i], j == hitNum1 - 1);
                                }
                                break;
                            // First-phase hits flash for 2 frames each; the second phase repeats
                            // with objEffHit2[0] spacing and no flash.
                            default:
                                if (objEff != 0) {
                                    addEff(showObjEff1Time + j * GameEngine.skills[skillID].objEffHit1[0], emys[i].x, emys[i].y, objEff, emys[i].isMirror ? 0 : 1);
                                } else {
                                    skip(showObjEff1Time + j * GameEngine.skills[skillID].objEffHit1[0], j * GameEngine.skills[skillID].objEffHit2[0]);
                                }
                                for (int k = 0; k < GameEngine.skills[skillID].objEffHit1.length; k++) {
                                    if (k != 0) {
                                        hit(showObjEff1Time + j * GameEngine.skills[skillID].objEffHit1[0] + GameEngine.skills[skillID].objEffHit1[k], role, emys[i], (byte) 0, (byte) 2, k == GameEngine.skills[skillID].objEffHit1.length - 1);
                                    }
                                }
                                if (objEff2 != 0) {
                                    addEff(showObjEff2Time + j * GameEngine.skills[skillID].objEffHit2[0], emys[i].x, emys[i].y, objEff2, emys[i].isMirror ? 0 : 1);
                                }
                                for (int k = 0; k < GameEngine.skills[skillID].objEffHit2.length; k++) {
                                    if (k != 0) {
                                        hit(showObjEff2Time + j * GameEngine.skills[skillID].objEffHit2[0] + GameEngine.skills[skillID].objEffHit2[k], role, emys[i], k == GameEngine.skills[skillID].objEffHit2.length - 1);
                                    }
                                }
                                break;
                        }

                    }
                    setRoleState(skillEndTime - 5, role, Fighter.STATUS_STOP);
                    // snowStop runs near the end of every full-screen action, not only skill 14.
                    if (skillTime == skillEndTime - 3) {
                        GameEngine.snowStop();
                    }

                    addBuff(skillEndTime - 2, emys[i]);
                    addState(skillEndTime - 2, emys[i]);
                }
                skillFinshTime = skillEndTime;
                break;
            case AM_防御://防御
                // The defend flag is set on frame 1; initRound clears it at the next round.
                setDefend(1);
                skillFinshTime = 12;
                break;
            case AM_逃跑://逃跑
                escape(1, role);
                skillFinshTime = 20;
                break;
            case AM_使用药品://使用药品
                if (srcEff != 0) {
                    byte adx = 0;
                    byte ady = 0;
                    addEff(1, role.x + adx, role.y + ady, srcEff, curRole.isMirror ? 1 : 0);

                } else {
                    // Without a caster effect the timeline jumps to frame 7, where the cast pose
                    // starts in the same call.
                    skip(1, 7);
                }
                setRoleState(7, role, Fighter.STATUS_SKILL);

                // Each target is restored and has removeState applied on frame 13 and gets buffs
                // and state on 14; the action ends after frame 19.
                for (int i = 0; i < emys.length; i++) {
                    hit(13, role, emys[i], true);
                    removeState(13, emys[i]);
                    setRoleState(10, role, Fighter.STATUS_STOP);
                    addBuff(14, emys[i]);
                    addState(14, emys[i]);
                }
                skillFinshTime = 20;
                break;
            // FastEndBattle has already killed the targets, so this mode only waits 12 frames.
            case AM_必杀://必杀
                skillFinshTime = 12;
                break;
        }
        // The counters reset before setTurner so the next action starts from frame 0;
        // Fighter.LuoYeHitEffect is also cleared at the end of every action.
        if (++skillTime >= skillFinshTime) {
            skillFinshTime = 0;
            skillTime = 0;
            skillEndTime = 0;
            Fighter.LuoYeHitEffect = false;
            if (isRuoDian) {
            }
            setTurner();
            finish();
        }
    }

    /**
     * Like the other timeline helpers below, this acts only on the call whose skillTime equals
     * time.
     */
    void setRoleState(int time, Fighter role, byte state) {
        if (skillTime == time) {
            role.setStatus(state);
        }
    }

    /**
     * Places role directly at (x, y) on that frame, with no in-between motion.
     */
    void move(int time, Fighter role, int x, int y) {
        if (skillTime == time) {
            role.x = x;
            role.y = y;
        }
    }

    static boolean isBattleEnd = true;

    /**
     * Returns role to battleLoc[role.pos] in the idle status.
     */
    void back(int time, Fighter role) {
        if (skillTime == time) {
            role.x = battleLoc[role.pos][0];
            role.y = battleLoc[role.pos][1];
            role.setStatus(Fighter.STATUS_STOP);
        }
    }

    /**
     * Timeline form of escape: sets STATUS_ESCAPE on that frame.
     */
    void escape(int time, Fighter role) {
        if (skillTime == time) {
            role.setStatus(Fighter.STATUS_ESCAPE);
        }
    }

    /**
     * Flags the actor as defending and plays effect 51 on it; the flag lasts until initRound.
     */
    void setDefend(int time) {
        if (skillTime == time) {
            role.isDef = true;
            GameEngine.AddBlastEffectList(role.x, role.y, 51, 0);
        }
    }

    /**
     * Applies one hit on the frame time and keeps a quarter of the value in dot. An item use
     * restores the item's hp1, hp2, mp1 and mp2 unless the item targets enemies.
     */
    void hit(int time, Fighter role, Fighter emy, boolean lasthit) {
        int value = 0;
        if (skillTime == time) {
            switch (hitFormula) {
                case HF_法术伤害:
                    // Magic: atkRate × level + atkAdd. A negative result heals the target by its
                    // size; otherwise half the attacker's attack is added. Example: atkRate 3 at
                    // level 10 with atkAdd 20 gives 50, plus 20 for an attack of 40.
                    value = (atkRate * role.level) + atkAdd;
                    if (value < 0) {

                        emy.restore(-value, 0, 0, 0, false);
                    } else {
                        value += role.getAttack() / 2;

                        if (role.team == TEAM_LEFT) {
                            if (godMode) {
                                value = 0;
                            }
                        }
                        emy.injure(value, false, false, false, lasthit);
                    }
                    dot = value / 4;
                    break;
                case HF_物理伤害://普通物理攻击
                    // Physical: attack × atkRate / 100 + atkAdd, scaled by a roll from
                    // Event.getRandom(95, 105) and by the target's 100 - defend percent,
                    // truncating at each division. Example: attack 80 at rate 150 gives 120, and
                    // with a roll of 100 and defence 20 that is 96. 破甲 lowers the defence used by
                    // 5 per level, never below 0, and suit index 9 drops both the roll and the
                    // defence.
                    value = ((role.getAttack() * atkRate / 100) + atkAdd) * Event.getRandom(95, 105) / 100 * (100 - emy.getDefend()) / 100;
                    if (role.getEquipSkill(equip.TYPE_破甲) > 0)//无视部分防御
                    {
                        byte temp = role.getEquipSkill(equip.TYPE_破甲);
                        value = ((role.getAttack() * atkRate / 100) + atkAdd) * Event.getRandom(95, 105) / 100 * (100 - Math.max(0, emy.getDefend() - 5 * temp)) / 100;
                    }
                    if (MyGameCanvas.getSuitIndex(role.type) == 9)//无视防御
                    {
                        value = role.getAttack() * atkRate / 100;
                    }
                    // At least 1 damage, applied before godMode so godMode can still zero it.
                    value = Math.max(1, value);

                    if (role.team == TEAM_LEFT) {
                        if (godMode) {
                            value = 0;
                        }
                    }
                    // A target in the 超吸血 state is healed by the damage instead; otherwise injure
                    // gets a roll against the attacker's getflash().
                    if (emy.states[Fighter.ST_超吸血][0] > 0) {
                        emy.restore(value, 0, 0, 0, false);
                    } else {
                        emy.injure(value, (Event.getRandom(0, 100) < role.getflash()), true, true, lasthit);
                    }
                    // 吸血 and 吸魔 return 10 percent of the value to the attacker as HP and MP,
                    // whether the target was hurt or healed.
                    byte att1 = role.getEquipSkill(equip.TYPE_吸血);
                    if (att1 > 0)//按伤害回复生命
                    {
                        role.restore(value * 10 / 100, 0, 0, 0, false);
                    }
                    att1 = role.getEquipSkill(equip.TYPE_吸魔);
                    if (att1 > 0)//按伤害回复法力
                    {
                        role.restore(0, 0, value * 10 / 100, 0, false);
                    }
                    dot = value / 4;
                    break;
                case HF_固定伤害://固定伤害
                    value = atkAdd;
                    if (role.team == TEAM_LEFT) {
                        if (godMode) {
                            value = 0;
                        }
                    }
                    emy.injure(value, false, false, false, lasthit);
                    dot = value / 4;
                    break;
                case HF_使用药物:
                    if (GameEngine.items[skillID].area != item.AREA_EMY_SIN && GameEngine.items[skillID].area != item.AREA_EMY_ALL) {
                        emy.restore(GameEngine.items[skillID].hp1, GameEngine.items[skillID].hp2, GameEngine.items[skillID].mp1, GameEngine.items[skillID].mp2, false);
                    }
                    break;
            }
        }
    }

    /**
     * Works like the four-argument hit, and also starts screen shake and flash on the hit frame
     * when their lengths are positive.
     */
    void hit(int time, Fighter role, Fighter emy, byte isShake, byte isFlash, boolean lasthit) {
        int value = 0;
        if (skillTime == time) {
            if (isShake > 0) {
                shakeTime = isShake;
            }
            if (isFlash > 0) {
                flashTime = isFlash;
            }


            switch (hitFormula) {
                case HF_法术伤害://法术攻击
                    value = (atkRate * role.level) + atkAdd;

                    if (value < 0) {
                        emy.restore(-value, 0, 0, 0, false);
                    } else {
                        value += role.getAttack() / 2;
                        if (role.team == TEAM_LEFT) {
                            if (godMode) {
                                value = 0;
                            }
                        }
                        emy.injure(value, false, false, false, lasthit);
                    }
                    dot = value / 4;
                    break;
                case HF_物理伤害://物理攻击
                {
                    value = ((role.getAttack() * atkRate / 100) + atkAdd) * Event.getRandom(95, 105) / 100 * (100 - emy.getDefend()) / 100;
                    if (role.getEquipSkill(equip.TYPE_破甲) > 0)//无视部分防御
                    {
                        byte temp = role.getEquipSkill(equip.TYPE_破甲);
                        // Here 破甲 lowers the defence used by 10 per level, never below 0.
                        value = ((role.getAttack() * atkRate / 100) + atkAdd) * Event.getRandom(95, 105) / 100 * (100 - Math.max(0, emy.getDefend() - 10 * temp)) / 100;
                    }
                    if (MyGameCanvas.getSuitIndex(role.type) == 9)//无视防御
                    {
                        value = role.getAttack() * atkRate / 100;
                    }
                    value = Math.max(1, value);

                    if (role.team == TEAM_LEFT) {
                        if (godMode) {
                            value = 0;
                        }
                    }
                    if (emy.states[Fighter.ST_超吸血][0] > 0)//该状态下伤害转为回复
                    {
                        emy.restore(value, 0, 0, 0, false);
                    } else {
                        // The injure roll here uses the action's flash field, which useSkill caps
                        // at 100.
                        emy.injure(value, (Event.getRandom(0, 100) < flash), true, true, lasthit);

                    }


                    byte att1 = role.getEquipSkill(equip.TYPE_吸血);
                    if (att1 > 0)//按伤害5%回复生命
                    {
                        role.restore(value * 5 / 100, 0, 0, 0, false);
                    }
                    att1 = role.getEquipSkill(equip.TYPE_吸魔);
                    if (att1 > 0)//按伤害1%回复法力
                    {
                        role.restore(0, 0, value * 1 / 100, 0, false);
                    }
                    dot = value / 4;
                }
                break;
                case HF_固定伤害://固定伤害
                    value = atkAdd;
                    if (role.team == TEAM_LEFT) {
                        if (godMode) {
                            value = 0;
                        }
                    }
                    emy.injure(value, false, false, false, lasthit);
                    dot = value / 4;
                    break;
                case HF_使用药物://使用药物

                    if (GameEngine.items[skillID].area != item.AREA_EMY_SIN && GameEngine.items[skillID].area != item.AREA_EMY_ALL) {
                        emy.restore(GameEngine.items[skillID].hp1, GameEngine.items[skillID].hp2, GameEngine.items[skillID].mp1, GameEngine.items[skillID].mp2, false);
                    }
                    break;
            }
        }
    }

    /**
     * Tries to inflict the loaded state on the frame time. Dead targets and states 0 and 6 are
     * skipped; otherwise a roll under miss succeeds unless checkStateRes resists. 战斗不能 kills
     * outright, and any other state gets round as its duration.
     */
    void addState(int time, Fighter obj) {
        if (skillTime == time) {
            if (obj.hp <= 0) {
                return;
            }
            switch (addState) {
                case 0:
                case 6:
                    break;
                default:
                    if (Event.getRandom(0, 100) < miss) {
                        if (obj.checkStateRes(addState)) {
                            break;
                        }
                        GameEngine.AddBlastEffectList(obj.x, obj.y, 41, 0);
                        if (addState == Fighter.ST_战斗不能) {
                            obj.setStatus(Fighter.STATUS_DEAD);
                            obj.hp = 0;
                        } else {
                            obj.states[addState][0] = (short) round;
                        }
                        // Poison also stores a tenth of max HP in column 1, 50 for 500 max HP.
                        if (addState == Fighter.ST_毒) {
                            obj.states[addState][1] = (short) (obj.hp_max / 10);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * removeState 1 revives a dead target at 1 HP; 6 clears every state and every active buff
     * whose value is negative; any other nonzero id zeroes that state's duration.
     */
    void removeState(int time, Fighter obj) {
        if (skillTime == time) {
            switch (removeState) {
                case 0:
                    break;
                case 1:
                    if (obj.curStatus == Fighter.STATUS_DEAD) {
                        obj.setStatus(Fighter.STATUS_STOP);
                        obj.hp = 1;
                    }
                    break;
                case 6:
                    for (int i = 0; i < obj.states.length; i++) {
                        obj.states[i][0] = 0;
                    }
                    for (int i = 0; i < obj.buff.length; i++) {
                        if (obj.buff[i][0] > 0 && obj.buff[i][1] < 0) {
                            obj.buff[i][0] = 0;
                            obj.buff[i][1] = 0;
                        }
                    }
                    break;
                default:
                    obj.states[removeState][0] = 0;
                    break;
            }
        }
    }

    /**
     * Writes each nonzero buff amount to the matching row of obj.buff, with a duration of round
     * plus the target's 永恒 level: round 3 with 永恒 2 gives 5. Dead targets get nothing.
     */
    void addBuff(int time, Fighter obj) {
        if (skillTime == time) {
            if (obj.hp <= 0) {
                return;
            }
            for (int i = 0; i < addBuff.length; i++) {
                if (addBuff[i] != 0) {
                    obj.buff[i][0] = (byte) round;
                    if (obj.getEquipSkill(equip.TYPE_永恒) > 0) {
                        obj.buff[i][0] += obj.getEquipSkill(equip.TYPE_永恒);
                    }

                    obj.buff[i][1] = addBuff[i];
                }
            }
        }
    }

    /**
     * Spawns blast effect type at (x, y) on the frame time, passing isMir through.
     */
    void addEff(int time, int x, int y, int type, int isMir) {
        if (skillTime == time) {
            GameEngine.AddBlastEffectList(x, y, type, isMir);
        }
    }

    /**
     * Set by autoBattle; while true the check step does nothing.
     */
    static boolean autoAct = false;

    /**
     * Finds one right-team fighter of type 3 or less that needs a message, shows it through
     * initBattleInfo and returns true, or returns false when none does. A fighter at or above
     * curLevelMax but below LEVEL_MAX with any exp has its exp zeroed and gets the cap message.
     * Otherwise exp at or above exp_max triggers levelUp, whose result is either -1 or the id of a
     * newly learned skill.
     */
    public boolean checkLevUP() {
        for (int i = 0; i < right_Max; i++) {
            if (rightTeam[i].type <= 3) {
                if (rightTeam[i].level < LEVEL_MAX) {
                    if (rightTeam[i].level >= curLevelMax && rightTeam[i].exp > 0) {
                        rightTeam[i].exp = 0;
                        if (rightTeam[i].level < LEVEL_MAX) {
                            String[] temp = {
                                    rightTeam[i].name + " : " + "等级已达上限",
                                    "无法获得经验"
                            };
                            initBattleInfo(temp);
                            return true;
                        }
                    } else if (rightTeam[i].exp >= rightTeam[i].exp_max) {
                        int newSkill = rightTeam[i].levelUp();
                        String[] temp = new String[newSkill == -1 ? 1 : 2];
                        temp[0] = rightTeam[i].name + "升到" + rightTeam[i].level + "级";
                        if (temp.length > 1) {
                            temp[1] = rightTeam[i].name + "学会" + " " + GameEngine.skills[newSkill].name;
                        }
                        initBattleInfo(temp);
                        return true;

                    }
                }
            }
        }
        return false;
    }

    /**
     * Opens the target picker for an area and remembers the current state for cancel. The cursor
     * starts on the acting fighter for AREA_USER, the first living left-team fighter for
     * AREA_EMY_SIN, the first living right-team fighter for AREA_TEAM_SIN, and slot 0 for
     * AREA_DEAD_SIN. All-target areas leave it at -1, which their drawing and result never read.
     */
    public void initRoleChoose(int area) {
        lastState = curState;
        chooseArea = area;
        roleIndex = -1;
        switch (chooseArea) {
            case item.AREA_USER:
                roleIndex = curIndex;
                break;
            case item.AREA_EMY_SIN:
                for (int i = 0; i < left_Max; i++) {
                    if (leftTeam[i].hp > 0) {
                        roleIndex = i;
                        break;
                    }
                }
                break;
            case item.AREA_TEAM_SIN:
                for (int i = 0; i < right_Max; i++) {
                    if (rightTeam[i].hp > 0) {
                        roleIndex = i;
                        break;
                    }
                }
                break;
            case item.AREA_DEAD_SIN:
                roleIndex = 0;
                break;
        }
        setState(B_ROLECHOOSE);
    }

    int chooseArea;
    /**
     * Picker slot within the team that chooseArea points at.
     */
    int roleIndex;
    int firstIndex; //当前显示的首下标
    /**
     * Cursor in whichever list is open, skills or items; firstIndex is that list's first visible
     * row.
     */
    int skillIndex;

    /**
     * Rows visible at once in the skill and item lists.
     */
    public static final int SHOW_MAX = 5;
    /**
     * Steps backwards cyclically to the nearest living member, trying each other slot once; adding
     * the team size before the modulo keeps the result non-negative. Example: with 3 fighters and
     * index 0 it tries slot 2, then 1. If no other member lives, index is returned unchanged; dead
     * areas step one slot whatever the HP.
     */
    public int getLastRole(int index) {
        switch (chooseArea) {
            case item.AREA_EMY_SIN:
                for (int i = 1; i < left_Max; i++) {
                    int temp = (index + left_Max - i) % left_Max;
                    if (leftTeam[temp].hp > 0) {
                        return temp;
                    }
                }
                break;
            case item.AREA_TEAM_SIN:
                for (int i = 1; i < right_Max; i++) {
                    int temp = (index + right_Max - i) % right_Max;
                    if (rightTeam[temp].hp > 0) {
                        return temp;
                    }
                }
                break;
            case item.AREA_DEAD_SIN:
                return (index + right_Max - 1) % right_Max;
        }
        return index;
    }

    /**
     * Forward counterpart of getLastRole: index 2 of 3 tries slot 0, then 1.
     */
    public int getNextRole(int index) {
        switch (chooseArea) {
            case item.AREA_EMY_SIN:
                for (int i = 1; i < left_Max; i++) {
                    int temp = (index + i) % left_Max;
                    if (leftTeam[temp].hp > 0) {
                        return temp;
                    }
                }
                break;
            case item.AREA_TEAM_SIN:
                for (int i = 1; i < right_Max; i++) {
                    int temp = (index + i) % right_Max;
                    if (rightTeam[temp].hp > 0) {
                        return temp;
                    }
                }
                break;
            case item.AREA_DEAD_SIN:
                return (index + 1) % right_Max;
        }
        return index;
    }

    /**
     * Ends the current turn; the next entry of actOrder is checked on the following run().
     */
    public void setTurner() {
        actIndex++;
        setState(B_CHECK);
        showCurIcon = false;
    }

    /**
     * Draws a window of up to SHOW_MAX skills from firstIndex, 26 pixels per row, with a cost
     * column and the selected skill's description under the list.
     */
    public void drawSkills() {
        int x = GameMap.setOffX;
        int y = GameMap.setOffY;

        int startX = x + 32;
        int startY = y + 58;
        startY -= 20;
        MyGameCanvas.drawSellBorder(startX, startY, 175, 5 + 151 + 5, 10000);


        if (curRole.skills != null) {
            int len = curRole.skills.length;
            for (int i = firstIndex; i < Math.min(firstIndex + SHOW_MAX, len); i++) {
                int start = i - firstIndex;//实际显示序号 0~SHOW_MAX
                if (i == skillIndex) {
                }
                skill skill1 = GameEngine.skills[curRole.skills[i]];
                int col;
                // Rows with limit 0 or attMode 6, and the selected row, use 0xf6e09d; other rows
                // are grey, or dark red for power skills (useMP 99).
                if (skill1.limit == 0 || skill1.attMode == 6) {
                    col = 0xf6e09d;
                } else {
                    if (skill1.useMP != 99) {
                        col = 0x6a6a6a;
                    } else {
                        col = 0x650000;
                    }
                }

                if (i == skillIndex) {
                    col = 0xf6e09d;
                }
                Tools.addObject((byte) 4, skill1.name, startX + 15, startY + 11 + (25 - MyGameCanvas.strHeight) / 2 + 26 * start, 20, col, 10000);
                if (skill1.useMP != 99) {

                    if (skill1.useMP > 0) {
                        Tools.addObject((byte) 4, new StringBuffer().append("").append(skill1.useMP).toString(), startX + 144, startY + 11 + (25 - MyGameCanvas.strHeight) / 2 + 26 * start, 24, col, 10000);
                    }
                    Tools.addObject(153, startX + 155, startY + 11 + 7 + 26 * start, 65, 0, 11, 10, 24, (byte) 0, 10000);
                } else {
                    // A power skill's icon animates only when power is exactly 12.
                    if (curRole.power == 12) {
                        Tools.addObject(243, startX + 150, startY + 11 + 2 + 26 * start, GameMIDlet.gameIndex % 3 == 0 ? 51 : 70, 0, 18, 21, 24, (byte) 0, 10000);
                    } else {

                        Tools.addObject(243, startX + 150, startY + 11 + 2 + 26 * start, 52, 0, 19, 20, 24, (byte) 0, 10000);
                    }
                }

            }
            MyGameCanvas.drawScrollBar(startX + 176 - 10, startY + 5, 130, 5, len, firstIndex, 10000);

        }
        String str = curRole.skills == null ? "空" : GameEngine.skills[curRole.skills[skillIndex]].dis;
        MyGameCanvas.drawMoveString(str, 2, startX + 11, startY + 163, 156, 22, 0xf6e09d, 10000);
        MyGameCanvas.drawYesOrNo(startX, startY + 204, true, true, 20000);
    }

    /**
     * Same list layout for GameEngine.itemPackage, whose entries are {item id, count}; each row
     * shows the icon, getItemNum's total, the name and the entry's own count.
     */
    public void drawItems() {
        int x = GameMap.setOffX;
        int y = GameMap.setOffY;
        int startX = x + 32;
        int startY = y + 58;
        startY -= 20;
        MyGameCanvas.drawSellBorder(startX, startY, 175, 5 + 151 + 5, 10000);
        int len = GameEngine.itemPackage.size();


        if (len > 0) {
            for (int i = firstIndex; i < Math.min(firstIndex + SHOW_MAX, len); i++) {
                int start = i - firstIndex;//实际显示序号 0~SHOW_MAX
                short[] temp = ((short[]) GameEngine.itemPackage.elementAt(i));
                int col;
                // Items with limit 0, which ctrl refuses to use, are drawn red.
                if (GameEngine.items[temp[0]].limit == 0) {
                    col = 0xff0000;
                } else {
                    col = 0x6a6a6a;
                }
                if (i == skillIndex) {
                    col = 0xf6e09d;
                }
                int num = GameEngine.getItemNum(GameEngine.itemPackage, temp[0]);
                MyGameCanvas.drawNumber((short) 146, num, startX + 20, startY + 22 + 26 * start, 1, 10002, true);
                MyGameCanvas.drawItemIcon(startX + 10, startY + 11 + 26 * start, GameEngine.items[temp[0]].itemicon - 1);
                Tools.addObject((byte) 4, GameEngine.items[temp[0]].name, startX + 38, startY + 10 + 1 + (26 - MyGameCanvas.strHeight) / 2 + 26 * start, 20, col, 10000);
                Tools.addObject((byte) 4, new StringBuffer().append("X").append(temp[1]).toString(), startX + 10 + 110, startY + 10 + 1 + (26 - MyGameCanvas.strHeight) / 2 + 26 * start, 20, col, 10000);

            }
            MyGameCanvas.drawScrollBar(startX + 160, startY + 12, 110, 5, len, firstIndex, 10000);
        }

        MyGameCanvas.drawUpMoveString(len > 0 ? GameEngine.items[((short[]) GameEngine.itemPackage.elementAt(skillIndex))[0]].dis : "空", 2, startX + 11, startY + 151 + 10, 148, 20, 0xf6e09d, 10000);
        MyGameCanvas.drawYesOrNo(startX, startY + 204, true, true, 20000);
    }
    //--------------------------------------------------------------------------------------------
    static String[] info;

    /**
     * Replaces the result panel text and restarts index, so the panel slides in again and ctrl
     * waits before accepting keys.
     */
    static void initBattleInfo(String[] content) {
        index = 0;
        info = content;
    }

    /**
     * The panel is 30 pixels per line, centred on y, and slides in from the left by 60 pixels per
     * frame: index 0, 1, 2 and 3 give x - 180, x - 120, x - 60 and x. index stops counting at 30.
     */
    public void drawBattleInfo(int x, int y, int lev) {
        int w = 196;
        int h = info.length * 30;
        int startX = x - Math.max(0, 3 - index) * 60;
        int startY = y - h / 2;

        MyGameCanvas.drawFrame(startX - w / 2, startY, 196, h + 10, lev);

        for (int i = 0; i < info.length; i++) {
            Tools.addObject((byte) 4, info[i], startX, startY + 5 + 12 - MyGameCanvas.strHeight / 2 + 30 * i, 17, 0x6f2703, lev);
        }
        if (index < 30) {
            index++;
        }

    }

//----------------------------------------------------------------------------------------------
    public static final int LEVEL_MAX = 99;
    /**
     * Level cap that checkLevUP enforces below LEVEL_MAX; it is public and static, so it can be
     * changed from outside.
     */
    public static int curLevelMax = 99;

    public static int wushen_type = 7;

    /**
     * Pending notification set by sender and consumed by finish.
     */
    static Event event;
    static String command;

    /**
     * Registers an event to be told, with command, when the next action ends; a later call
     * replaces an earlier one that has not fired yet.
     */
    public static void sender(Event event1, String command1) {
        event = event1;
        command = command1;
    }

    //行动结束后通知等待中的事件
    public static void finish() {
        // Called at the end of every action in runAction; tells the stored event it has ended with
        // the stored command, then forgets both, so each sender call is answered once.
        if (event == null) {
            return;
        }
        event.setEnd(command);
        event = null;
        command = null;
    }
}
