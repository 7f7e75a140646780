public class BattleScene {
    static final byte ACTION_NONE = 0;
    static final byte ACTION_MOVE = 1;
    protected static final byte ACTION_WAIT = 0;
    protected static final byte ACTION_GUARD = 1;
    protected static final byte ACTION_SKILL = 2;
    protected static final byte ACTION_ITEM = 3;
    protected static final byte ACTION_FLEE = 4;
    protected static final byte ACTION_DEFEND = 5;
    protected static final byte ACTION_ATTACK = 6;
    protected static final byte ACTION_HEAL = 7;
    protected static final byte ACTION_BUFF = 8;
    protected static final byte ACTION_DEBUFF = 9;
    protected static final byte ACTION_SUMMON = 10;
    protected static final byte ACTION_CHARGE = 11;
    protected static final byte ACTION_COUNTER = 12;
    protected static final byte ACTION_ULTIMATE = 13;
    /**
     * The state that updatePhase, drawBattle and onKey switch on. Values used here: 0 new round, 1
     * pick unit, 2 pause after start-of-turn damage, 3 choose action, 4 command menu, 5 skill
     * list, 6 item list, 7 target choice, 8 scrolling text, 9 action playback, 10 victory message,
     * 11 defeat message, 12 leave the battle scene.
     */
    static int phase;
    static int nextPhase;
    /**
     * The phase that selectAction was entered from. Because selectAction is only called from onKey
     * in phases 4, 5 and 6, the cancel key in target choice returns to one of those.
     */
    static int savedPhase;
    /**
     * Reset by setPhase and showMessage. Phase 2 counts it up to 20, and drawMessageBox counts it
     * up to 30 for its slide-in; the victory key handler waits on that count.
     */
    static int phaseTimer;
    static boolean autoBattle;
    static boolean paused;
    /**
     * One row per unit in the form [speed, code]. Codes 0–2 are left slots and 10–12 are right
     * slots. sortTurnOrder rebuilds the array at every phase 0, and turnIndex walks through it.
     */
    short[][] turnOrder;
    int turnIndex;
    static int backgroundId;
    /**
     * Each side holds at most three units, so setupBattle must get at most three ids per side.
     * Only the first leftCount or rightCount entries are filled, and the rest stay null.
     */
    static Character[] leftUnits = new Character[3];
    static Character[] rightUnits = new Character[3];
    static int leftCount;
    static int rightCount;
    static boolean godMode;
    static boolean battleEnded;
    static BattleScene instance;
    /**
     * Screen x and y for each battle slot. Rows 0–2 are the left side and rows 3–5 the right, as
     * the setPlacement calls and the placementIndex < 3 tests use them. snapToSlot returns a unit
     * to its row, and melee steps stand 30 px in front of a target's row.
     */
    public static final short[][] slotPositions = new short[][]{
        {35, 140}, {65, 175}, {35, 210},
        {180, 140}, {200, 175}, {170, 210}
    };
    static int battleSeed;
    public static final int ROUND_LIMIT = 10;
    int fadeTimer = 0;
    static int flashTimer;
    static int shakeTimer;
    static int shakeAmount;
    static int hitFlashTimer;
    static int shakeOffset;
    /**
     * Set by checkBattleOver: -1 when no right unit lives, 1 when no left unit lives, and 0
     * otherwise.
     */
    static int battleResult = 1;
    /**
     * The unit whose turn it is. pickTargets and its helpers read its direction, so it must be set
     * before any target pick.
     */
    static Character activeUnit;
    int activeIndex;
    static boolean aiSkipped;
    boolean menuOpen;
    int[] unitColors = new int[]{262030, 14984152, 13894403, 16636552, 9168123, 6810233};
    public static boolean fastEnd = false;
    int menuCursor;
    static boolean inputLocked = false;
    byte[] scratchBytes;
    public static final int CMD_ATTACK = 0;
    public static final int CMD_SKILL = 1;
    public static final int CMD_ITEM = 2;
    public static final int CMD_DEFEND = 3;
    public static final int CMD_FLEE = 4;
    Character actor;
    Character[] targets;
    int actionType;
    int actionId;
    int actionAnim;
    int actionKind;
    int actionPower;
    int actionBonus;
    int actionEffect;
    int hitEffect;
    int counterEffect;
    int followEffect;
    int commandOffset;
    int skillOffset;
    /**
     * Frame marks counted from the start of a skill timeline: first strike, second strike and end.
     * beginSkill computes them; its comment has a worked example.
     */
    int strikeOffset;
    int secondStrikeOffset;
    int endOffset;
    byte strikeShake;
    byte strikeFlash;
    byte secondStrikeShake;
    byte secondStrikeFlash;
    int hitCount;
    int multiHitCount;
    /**
     * Stat changes that setBuffs writes into the buffs rows, in row order. beginSkill fills them
     * from the attack, defence, speed and dodge bonus; beginAttack and beginItem zero them.
     */
    byte[] buffValues = new byte[4];
    int buffKind;
    int buffDuration;
    int lastDamageDealt;
    int buffType;
    int hitRate;
    int buffPower;
    String actionName;
    boolean flagA = false;
    boolean flagB = false;
    public static final byte ANIM_NONE = 0;
    public static final byte ANIM_SLASH = 1;
    public static final byte ANIM_PIERCE = 2;
    public static final byte ANIM_BLUNT = 3;
    public static final byte ANIM_FIRE = 4;
    public static final byte ANIM_ICE = 5;
    public static final byte ANIM_THUNDER = 6;
    public static final byte ANIM_WIND = 7;
    public static final byte ANIM_LIGHT = 8;
    /**
     * The length of the current timeline. updateAction sets it on every call, and the action ends
     * once actionFrame reaches it.
     */
    static int phaseEnd;
    /**
     * Current frame of the action timeline. It advances once per updateAction call and jumpFrame
     * can move it. Because it is a byte, a timeline must end by frame 127: past that, ++ wraps to
     * -128 and the end test fails.
     */
    static byte actionFrame;
    /**
     * Index into targets for timelines that handle one target at a time. It only grows through
     * advanceTarget.
     */
    static int targetIndex;
    int actionDuration;
    /**
     * Set at frame 0 of a plain attack when a double-strike roll succeeds, and cleared on that
     * attack's last frame.
     */
    boolean critFlag = false;
    static boolean interactive = true;
    public static final byte FACE_DOWN = 0;
    public static final byte FACE_LEFT = 1;
    public static final byte FACE_UP = 2;
    public static final byte FACE_RIGHT = 3;
    public static final byte FACE_BACK = 4;
    /**
     * The slot the target cursor points at. It is -1 for target kinds that pick their targets
     * without a cursor.
     */
    int targetSlot;
    /**
     * The target kind chosen in selectAction. It decides the starting targetSlot, how
     * prevTargetIndex and nextTargetIndex step, which cursors drawBattle shows and what
     * getTargetsFor returns.
     */
    int actionKindCode;
    /**
     * First visible row of the skill or item list. onKey keeps listCursor between scrollOffset and
     * scrollOffset + 4.
     */
    int scrollOffset;
    int listCursor;
    public static final int VISIBLE_ROWS = 5;
    /**
     * The lines that drawMessageBox shows; each line takes 30 px of box height.
     */
    static String[] messageLines;
    public static final int LEVEL_CAP = 99;
    /**
     * checkLevelUp discards pending experience for units at or above this level.
     */
    public static int levelCap = 99;
    public static int bonusTier = 7;
    /**
     * The script runner and label that fireCallback jumps to once, when the next action timeline
     * finishes.
     */
    static ScriptRunner callback;
    static String pendingMessage;

    /**
     * Stores the new object in instance so that static entry points such as startUnitAction can
     * reach the per-battle fields.
     */
    public BattleScene() {
        instance = this;
    }

    /**
     * Resets the battle flags and fills both sides from the id arrays. Left ids always create new
     * Character objects. Right ids 0..7 reuse MainScene.slots entries, so changes made during the
     * battle stay on those shared objects, except for the effect timers cleared here; other right
     * ids create new objects. With three left units, the first takes the middle slot 1 and the
     * others slots 0 and 2; the right side uses 4, 3 and 5 in the same way.
     */
    public void setupBattle(byte[] leftIds, byte[] rightIds, int seed) {
        battleSeed = seed;
        godMode = false;
        shakeOffset = 0;
        backgroundId = MapScene.battleBg;
        battleEnded = false;
        phase = 0;
        nextPhase = 0;
        battleResult = 0;

        int i;
        // Both arrays are cleared first so that entries beyond the new counts are null.
        // drawBottomPanel, computeExpReward and rollDropItem walk the full length and skip nulls.
        for(i = 0; i < leftUnits.length; ++i) {
            leftUnits[i] = null;
        }

        for(i = 0; i < rightUnits.length; ++i) {
            rightUnits[i] = null;
        }

        leftCount = leftIds.length;
        rightCount = rightIds.length;

        for(i = 0; i < leftCount; ++i) {
            leftUnits[i] = new Character(leftIds[i]);
            leftUnits[i].clearEffects(true);
        }

        for(i = 0; i < rightCount; ++i) {
            if (rightIds[i] < 0 || rightIds[i] >= 8) {
                rightUnits[i] = new Character(rightIds[i]);
            } else {
                // ids 0..7 reuse the persistent party slots
                rightUnits[i] = MainScene.slots[rightIds[i]];

                // The shared unit's effect rows are zeroed in both columns, the round timer and
                // the stored value, before clearEffects runs.
                for(int e = 0; e < MainScene.slots[rightIds[i]].effects.length; ++e) {
                    MainScene.slots[rightIds[i]].effects[e][0] = 0;
                    MainScene.slots[rightIds[i]].effects[e][1] = 0;
                }
            }

            rightUnits[i].clearEffects(true);
        }

        // A count of 0 matches no case, so nobody is placed on that side.
        switch(leftCount) {
        case 1:
            leftUnits[0].setPlacement(0, 1);
            break;
        case 2:
            leftUnits[0].setPlacement(0, 0);
            leftUnits[1].setPlacement(0, 2);
            break;
        case 3:
            leftUnits[0].setPlacement(0, 1);
            leftUnits[1].setPlacement(0, 0);
            leftUnits[2].setPlacement(0, 2);
        }

        switch(rightCount) {
        case 1:
            rightUnits[0].setPlacement(1, 4);
            break;
        case 2:
            rightUnits[0].setPlacement(1, 3);
            rightUnits[1].setPlacement(1, 5);
            break;
        case 3:
            rightUnits[0].setPlacement(1, 4);
            rightUnits[1].setPlacement(1, 3);
            rightUnits[2].setPlacement(1, 5);
        }

    }

    /**
     * Builds turnOrder from current speeds and sorts it fastest first. The insertion sort moves an
     * entry only past strictly slower ones, so ties keep build order: left slots first, then right
     * slots. Example: left speeds 5 and 9 with right speed 7 build (5,0),(9,1),(7,10), which sorts
     * to (9,1),(7,10),(5,0).
     */
    public void sortTurnOrder() {
        this.turnOrder = new short[leftCount + rightCount][2];
        // Holds the entry being inserted while slower entries shift one place right.
        short[] entry = new short[2];

        int i;
        for(i = 0; i < leftCount; ++i) {
            this.turnOrder[i][0] = (short)leftUnits[i].getSpeed();
            this.turnOrder[i][1] = (short)i;
        }

        // right side units are encoded as 10 + slot
        for(i = 0; i < rightCount; ++i) {
            this.turnOrder[i + leftCount][0] = (short)rightUnits[i].getSpeed();
            this.turnOrder[i + leftCount][1] = (short)(10 + i);
        }

        // insertion sort, fastest unit first
        for(i = 1; i < this.turnOrder.length; ++i) {
            // The do-while always shifts at least once. That is correct because this branch runs
            // only when the previous entry is slower.
            if (this.turnOrder[i][0] > this.turnOrder[i - 1][0]) {
                entry[0] = this.turnOrder[i][0];
                entry[1] = this.turnOrder[i][1];
                int j = i - 1;

                do {
                    this.turnOrder[j + 1][0] = this.turnOrder[j][0];
                    this.turnOrder[j + 1][1] = this.turnOrder[j][1];
                    --j;
                } while(j >= 0 && entry[0] > this.turnOrder[j][0]);

                this.turnOrder[j + 1][0] = entry[0];
                this.turnOrder[j + 1][1] = entry[1];
            }
        }

    }

    /**
     * The change takes effect at the next updatePhase call. Each call overwrites nextPhase, so
     * only the last call in an update counts.
     */
    public static void setPhase(int newPhase) {
        phaseTimer = 0;
        nextPhase = newPhase;
    }

    /**
     * Start-of-round bookkeeping. It clears placed and defending and counts every positive effect
     * and buff timer down by one, so a status set to n rounds lasts n round starts. Right units
     * first regain resources: skill 24 adds skillLevel × level × 3 through the first recover
     * argument (the slot that item use fills with hpGain), and skill 25 adds skillLevel × level
     * through the third (the mpGain slot). Skill 24 at level 2 on a level-10 unit gives 60.
     */
    public void resetRound() {
        turnIndex = 0;

        int i;
        int e;
        for(i = 0; i < leftCount; ++i) {
            leftUnits[i].placed = false;
            leftUnits[i].defending = false;

            for(e = 0; e < leftUnits[i].effects.length; ++e) {
                if (leftUnits[i].effects[e][0] > 0) {
                    --leftUnits[i].effects[e][0];
                }
            }

            for(e = 0; e < leftUnits[i].buffs.length; ++e) {
                if (leftUnits[i].buffs[e][0] > 0) {
                    --leftUnits[i].buffs[e][0];
                }
            }
        }

        for(i = 0; i < rightCount; ++i) {
            byte skillLevel = rightUnits[i].countSkill((byte)24);
            if (skillLevel > 0) {
                rightUnits[i].recover(skillLevel * rightUnits[i].level * 3, 0, 0, 0, false);
            }

            skillLevel = rightUnits[i].countSkill((byte)25);
            if (skillLevel > 0) {
                rightUnits[i].recover(0, 0, skillLevel * rightUnits[i].level * 1, 0, false);
            }

            rightUnits[i].placed = false;
            rightUnits[i].defending = false;

            for(e = 0; e < rightUnits[i].effects.length; ++e) {
                if (rightUnits[i].effects[e][0] > 0) {
                    --rightUnits[i].effects[e][0];
                }
            }

            for(e = 0; e < rightUnits[i].buffs.length; ++e) {
                if (rightUnits[i].buffs[e][0] > 0) {
                    --rightUnits[i].buffs[e][0];
                }
            }
        }

    }

    /**
     * While fadeTimer is positive, covers the 240×320 view with a grid of 8 by 10 tiles, each 32
     * px, from image 237 on layer 7000. fadeTimer drops by one per call. drawBattle calls this
     * once per drawn frame, and timeline 2 sets fadeTimer to 12 for skill id 4.
     */
    public void drawFlashTiles() {
        if (this.fadeTimer > 0) {
            for(int y = 0; y < 320; y += 32) {
                for(int x = 0; x < 240; x += 32) {
                    Painter.draw(237, MapScene.scrollX + x, MapScene.scrollY + y, 32, 0, 32, 32, 20, (byte)0, 7000);
                }
            }

            --this.fadeTimer;
        }

    }

    /**
     * AI choice for left-side units. With canMove, canJump and a skill list, a random skill is
     * used half the time; a passive skill drawn (attackMode 6) becomes a plain attack instead.
     * Without canMove, a skill is forced when possible. A non-null skills array must not be empty,
     * since randomInt(0, length) picks the index.
     */
    public void performAiAction() {
        if (activeUnit.canMove) {
            if (activeUnit.canJump) {
                if (activeUnit.skills != null && ScriptRunner.randomInt(0, 100) < 50) {
                    byte skill = activeUnit.skills[ScriptRunner.randomInt(0, activeUnit.skills.length)];
                    if (MainScene.skills[skill].attackMode != 6) {
                        beginSkill(activeUnit, pickTargets(MainScene.skills[skill].targetType), skill);
                    } else {
                        beginAttack(activeUnit, pickTargets(2));
                    }
                } else {
                    beginAttack(activeUnit, pickTargets(2));
                }
            } else {
                beginAttack(activeUnit, pickTargets(2));
            }
        } else if (activeUnit.canJump && activeUnit.skills != null) {
            byte skill = activeUnit.skills[ScriptRunner.randomInt(0, activeUnit.skills.length)];
            beginSkill(activeUnit, pickTargets(MainScene.skills[skill].targetType), skill);
        } else {
            // With neither an attack nor a skill available, the unit defends for its turn.
            beginDefend(activeUnit);
        }

    }

    /**
     * Maps a target type to a target array, reading activeUnit. The types are: 1 self, 2 one
     * living opponent, 3 all living opponents, 4 one living ally, 5 all living allies, 6 one ally
     * (preferring a fallen one), 7 every ally including fallen, 8 every living unit on both sides;
     * any other type gives null. Opponents are the right side when activeUnit.direction is 0, and
     * the left side otherwise.
     */
    public static Character[] pickTargets(int targetType) {
        switch(targetType) {
        case 1:
            return new Character[]{activeUnit};
        case 2:
            return pickEnemyTargets(true, false);
        case 3:
            return pickEnemyTargets(true, true);
        case 4:
            return pickEnemyTargets(false, false);
        case 5:
            return pickEnemyTargets(false, true);
        case 6:
            return pickFirstTargets(false, false);
        case 7:
            return pickFirstTargets(false, true);
        case 8:
            return collectLivingTargets();
        default:
            return null;
        }
    }

    /**
     * The all case counts first so the result array is exactly as long as the number of living
     * units; an empty array comes back when none live. The single case redraws until it lands on a
     * living unit, so the chosen side must have at least one.
     */
    public static Character[] pickEnemyTargets(boolean opposing, boolean all) {
        Character[] side;
        int count;
        if (opposing) {
            side = activeUnit.direction == 0 ? rightUnits : leftUnits;
            count = activeUnit.direction == 0 ? rightCount : leftCount;
        } else {
            side = activeUnit.direction == 0 ? leftUnits : rightUnits;
            count = activeUnit.direction == 0 ? leftCount : rightCount;
        }

        int pick;
        if (all) {
            pick = 0;

            for(int i = 0; i < count; ++i) {
                if (side[i].hp > 0) {
                    ++pick;
                }
            }

            Character[] result = new Character[pick];
            int n = 0;

            for(int i = 0; i < count; ++i) {
                if (side[i].hp > 0) {
                    result[n] = side[i];
                    ++n;
                }
            }

            return result;
        } else {
            do {
                pick = ScriptRunner.randomInt(0, count);
            } while(side[pick].hp <= 0);

            return new Character[]{side[pick]};
        }
    }

    /**
     * The all case ignores hp. The single case returns the lowest-index fallen unit if there is
     * one, and otherwise a random unit of any hp.
     */
    public static Character[] pickFirstTargets(boolean opposing, boolean all) {
        Character[] side;
        int count;
        if (opposing) {
            side = activeUnit.direction == 0 ? rightUnits : leftUnits;
            count = activeUnit.direction == 0 ? rightCount : leftCount;
        } else {
            side = activeUnit.direction == 0 ? leftUnits : rightUnits;
            count = activeUnit.direction == 0 ? leftCount : rightCount;
        }

        if (all) {
            // The side's first count units, so no slot is null.
            Character[] result = new Character[count];
            System.arraycopy(side, 0, result, 0, count);
            return result;
        } else {
            // prefer a fallen unit, otherwise any unit
            for(int i = 0; i < count; ++i) {
                if (side[i].hp <= 0) {
                    return new Character[]{side[i]};
                }
            }

            return new Character[]{side[ScriptRunner.randomInt(0, count)]};
        }
    }

    /**
     * Makes two passes over both sides: one counts the living units to size the array, the other
     * fills it, left units first in slot order, then right units.
     */
    public static Character[] collectLivingTargets() {
        int living = 0;

        int i;
        for(i = 0; i < leftCount; ++i) {
            if (leftUnits[i].hp > 0) {
                ++living;
            }
        }

        for(i = 0; i < rightCount; ++i) {
            if (rightUnits[i].hp > 0) {
                ++living;
            }
        }

        Character[] result = new Character[living];
        int n = 0;

        for(i = 0; i < leftCount; ++i) {
            if (leftUnits[i].hp > 0) {
                result[n] = leftUnits[i];
                ++n;
            }
        }

        for(i = 0; i < rightCount; ++i) {
            if (rightUnits[i].hp > 0) {
                result[n] = rightUnits[i];
                ++n;
            }
        }

        return result;
    }

    /**
     * A positive shakeAmount counts down by one per frame, while a negative one shakes until
     * something resets it. The offset alternates between 0 and -4 on even and odd frames, and is 0
     * once the count runs out.
     */
    public void updateShake() {
        if (shakeAmount != 0) {
            if (shakeAmount > 0) {
                --shakeAmount;
            }

            shakeOffset = shakeAmount == 0 || GameMIDlet.frameCount % 2 == 0 ? 0 : -4;
        }

    }

    /**
     * Recomputes battleResult from hp alone. The right side is tested first, so when both sides
     * are wiped out the result is -1, the defeat branch in updatePhase.
     */
    public void checkBattleOver() {
        battleResult = 0;
        boolean leftLose = true;
        boolean rightLose = true;

        int i;
        for(i = 0; i < leftCount; ++i) {
            if (leftUnits[i].hp > 0) {
                leftLose = false;
                break;
            }
        }

        for(i = 0; i < rightCount; ++i) {
            if (rightUnits[i].hp > 0) {
                rightLose = false;
                break;
            }
        }

        System.out.println("leftLose == " + leftLose);
        System.out.println("rightLose ===== " + rightLose);
        if (rightLose) {
            battleResult = -1;
        } else if (leftLose) {
            battleResult = 1;
        }

        System.out.println("battleResult ========== " + battleResult);
    }

    /**
     * Experience is the sum of the left units' expReward times MainScene.expRate. It is doubled
     * once if any right unit has getSuitIndex 7, and added to pendingExp of living right units
     * only. Example: 5 + 7 with expRate 3, doubled, gives 72. Every call adds again.
     */
    public int computeExpReward() {
        int exp = 0;

        int i;
        for(i = 0; i < leftCount; ++i) {
            exp += leftUnits[i].expReward;
        }

        exp *= MainScene.expRate;

        // The doubling scan walks all three right slots and skips nulls, instead of stopping at
        // rightCount.
        for(i = 0; i < rightUnits.length; ++i) {
            if (rightUnits[i] != null && GameCanvas.getSuitIndex(rightUnits[i].heroIndex) == 7) {
                exp *= 2;
                break;
            }
        }

        for(i = 0; i < rightCount; ++i) {
            if (rightUnits[i].hp > 0) {
                rightUnits[i].pendingExp += exp;
            }
        }

        return exp;
    }

    /**
     * The sum of goldReward times MainScene.goldRate, which is also added to MainScene.gold. 4 +
     * 6 with goldRate 5 gives the party 50.
     */
    public int computeGoldReward() {
        int gold = 0;

        for(int i = 0; i < leftCount; ++i) {
            gold += leftUnits[i].goldReward;
        }

        gold *= MainScene.goldRate;
        MainScene.gold += gold;
        return gold;
    }

    /**
     * At most one drop per battle. Each left unit, in slot order, gets a roll for its dropItem
     * entry and then one for its dropEquip equipment, and the first success returns. The chance is
     * dropRate + bonus percent; dropRate 20, with a skill 29 holder and one getSuitIndex 11 unit
     * on the right, gives 32%.
     */
    public String rollDropItem() {
        // This value is returned unchanged when no roll succeeds.
        String result = "无";
        int bonus = 0;

        int i;
        for(i = 0; i < rightUnits.length; ++i) {
            if (rightUnits[i] != null && rightUnits[i].countSkill((byte)29) > 0) {
                // Skill 29 counts once however many right units have it, while each
                // getSuitIndex 11 unit adds 10.
                bonus += 2;
                break;
            }
        }

        for(i = 0; i < rightUnits.length; ++i) {
            if (rightUnits[i] != null && GameCanvas.getSuitIndex(rightUnits[i].heroIndex) == 11) {
                bonus += 10;
            }
        }

        for(i = 0; i < leftUnits.length; ++i) {
            if (leftUnits[i] != null) {
                // dropItem 43 never drops. Ids below 16 go to the item bag and the rest to the
                // skill bag.
                if (ScriptRunner.randomInt(0, 100) < leftUnits[i].dropRate + bonus && leftUnits[i].dropItem != 43) {
                    if (leftUnits[i].dropItem < 16) {
                        MainScene.addStack(MainScene.itemBag, MainScene.items, leftUnits[i].dropItem, 1, false);
                    } else {
                        MainScene.addStack(MainScene.gemBag, MainScene.items, leftUnits[i].dropItem, 1, false);
                    }

                    return MainScene.items[leftUnits[i].dropItem].label;
                }

                if (ScriptRunner.randomInt(0, 100) < leftUnits[i].dropRate + bonus) {
                    MainScene.addEquip(MainScene.bagSlots, leftUnits[i].dropEquip, false);
                    return MainScene.equips[leftUnits[i].dropEquip].label;
                }
            }
        }

        return result;
    }

    /**
     * Per-frame battle driver. Battle events tick first unless aiSkipped is set, and then the
     * pending phase is adopted, so a setPhase made during this call applies on the next one. If
     * fastEnd is set, the instant finish is queued before the switch runs. After the switch, every
     * unit on both sides gets update() whatever the phase, except where a case returns early.
     */
    public void updatePhase() {
        if (!aiSkipped) {
            SceneLoader.tickBattleEvents();
        }

        if (phase != nextPhase) {
            phase = nextPhase;
        }

        if (fastEnd) {
            fastEndBattle();
        }

        int i;
        switch(phase) {
        // New round: order the units by current speed, tick the timers, then enter phase 1 with
        // turnIndex back at 0.
        case 0:
            sortTurnOrder();
            resetRound();
            setPhase(1);
            break;
        case 1:
            // startUnitAction sets this flag. While it holds, no turn is picked and unit updates
            // are skipped.
            if (battleEnded) {
                return;
            }

            checkBattleOver();
            switch(battleResult) {
            case -1:
                showMessage(new String[]{"战斗失败！"});
                SoundPlayer.play(SoundPlayer.loseSound, 1);
                setPhase(11);
                return;
            // This setPhase(0) is provisional. The turn code below calls setPhase again in the
            // same update and replaces it, so phase 0 only sticks when turnOrder is null or
            // turnIndex has run past the last entry.
            case 0:
                battleEnded = false;
                setPhase(0);
                break;
            case 1:
                setPhase(10);
                // The concatenation is evaluated left to right, so experience is credited first,
                // then gold, then the drop roll. Phase 10 is next and phase 1 is not re-entered,
                // so these rewards are granted once per victory.
                showMessage(new String[]{"战斗胜利", "经验奖励：" + computeExpReward(), "金钱奖励：" + computeGoldReward(), "获得物品：" + rollDropItem()});
                return;
            }

            if (turnOrder != null) {
                if (turnIndex >= turnOrder.length) {
                    setPhase(0);
                    break;
                }

                // Decodes the turn code: 10 and above is a right slot, below 10 a left slot.
                // Fallen units are passed over by nextUnit, which advances turnIndex and returns
                // to phase 1.
                short code = turnOrder[turnIndex][1];
                activeUnit = code >= 10 ? rightUnits[code - 10] : leftUnits[code];
                activeIndex = code >= 10 ? code - 10 : code;
                if (activeUnit.hp <= 0) {
                    nextUnit();
                    break;
                }

                // applyEffects runs at the start of the unit's turn. If activeUnit.damage is above
                // 0 afterwards, the unit gets knockback and a 20-frame pause in phase 2 before
                // acting, and it is skipped if it fell during that pause.
                activeUnit.applyEffects();
                if (activeUnit.damage > 0) {
                    setPhase(2);
                    activeUnit.applyKnockback();
                } else {
                    setPhase(3);
                }
            }
            break;
        case 2:
            ++phaseTimer;
            if (phaseTimer >= 20) {
                if (activeUnit.hp <= 0) {
                    nextUnit();
                    return;
                }

                setPhase(3);
            }
            break;
        case 3:
            // When canAttack is false the turn is forfeited. Right units (code 10 or more) open
            // the command menu with the cursor on the first entry; left units choose at once
            // through performAiAction and go straight to playback.
            if (!activeUnit.canAttack) {
                nextUnit();
                return;
            }

            if (turnOrder[turnIndex][1] >= 10) {
                setPhase(4);
                menuOpen = true;
                menuCursor = 0;
            } else {
                performAiAction();
                setPhase(9);
            }
            break;
        case 9:
            updateAction();
            break;
        case 12:
            // onKey sets phase 12 when the victory or defeat message is dismissed.
            GameCanvas.setScene((byte)48);
        }

        for(i = 0; i < leftCount; ++i) {
            leftUnits[i].update();
        }

        for(i = 0; i < rightCount; ++i) {
            rightUnits[i].update();
        }

    }

    /**
     * Draws one frame in layer order: background; full-view overlays for shakeTimer, flashTimer
     * (colour alternating each frame) and hitFlashTimer (red), each counted down here; the flash
     * tiles; active units; effects, numbers and snow; the phase's UI; and the bottom panel. Units,
     * effects and the background get shakeOffset added to y, while the snow and the panel do not.
     */
    public void drawBattle() {
        int viewX = MapScene.scrollX;
        int viewY = MapScene.scrollY;
        updateShake();
        drawBackground(viewX, viewY + shakeOffset, 5000);
        int width = 240;
        int height = 270;
        if (shakeTimer > 0) {
            --shakeTimer;
            Painter.draw((byte)1, viewX, viewY, width, height, true, 20, 0, 5000);
        }

        if (flashTimer > 0) {
            --flashTimer;
            Painter.draw((byte)1, viewX, viewY, width, height, true, 20, GameMIDlet.frameCount % 2 == 0 ? 0 : 16777215, 5000);
        }

        if (hitFlashTimer > 0) {
            --hitFlashTimer;
            Painter.draw((byte)1, viewX, viewY, width, height, true, 20, 16711680, 5000);
        }

        drawFlashTiles();

        for(int i = 0; i < leftCount; ++i) {
            if (leftUnits[i].active) {
                leftUnits[i].draw(viewX, viewY + shakeOffset, 6000);
            }
        }

        for(int i = 0; i < rightCount; ++i) {
            if (rightUnits[i].active) {
                rightUnits[i].draw(viewX, viewY + shakeOffset, 6000);
            }
        }

        MainScene.drawEffectList(viewX, viewY + shakeOffset, 6100);
        MainScene.drawFloatingNumbers(viewX, viewY + shakeOffset, 6100);
        MainScene.updateSnow(false);
        MainScene.drawSnow(viewX, viewY, 6000);
        switch(phase) {
        case 5:
            drawSkillList();
            break;
        case 6:
            drawItemList();
            break;
        case 7:
            // The cursor layout follows the target kind set in selectAction: 1, 4 and 6 point at
            // one right unit, 2 at one left unit, 3 at all living left units, 5 at all living
            // right units, 7 at all right units including fallen ones, and 8 at all living units
            // on both sides.
            switch(actionKindCode) {
            case 1:
            case 4:
                drawRowCursors(viewX, viewY + shakeOffset, false, false, false);
                break;
            case 2:
                drawRowCursors(viewX, viewY + shakeOffset, true, false, false);
                break;
            case 3:
                drawRowCursors(viewX, viewY + shakeOffset, true, true, false);
                break;
            case 5:
                drawRowCursors(viewX, viewY + shakeOffset, false, true, false);
                break;
            case 6:
                drawRowCursors(viewX, viewY + shakeOffset, false, false, true);
                break;
            case 7:
                drawRowCursors(viewX, viewY + shakeOffset, false, true, true);
                break;
            case 8:
                drawRowCursors(viewX, viewY + shakeOffset, true, true, false);
                drawRowCursors(viewX, viewY + shakeOffset, false, true, false);
            }
            break;
        case 8:
            GameCanvas.drawScrollingText(viewX, viewY, 8001);
            break;
        case 9:
            drawLabelBox(viewX + 120, viewY + 5, 6000);
            break;
        case 10:
            drawMessageBox(viewX + 120, viewY + 160, 7000);
            break;
        case 11:
            drawMessageBox(viewX + 120, viewY + 160, 7000);
        }

        drawBottomPanel(viewX, viewY + 320, 8000);
    }

    /**
     * Centres actionName in a 160×30 frame whose middle is at x; drawBattle shows it during
     * playback in phase 9.
     */
    public void drawLabelBox(int x, int y, int layer) {
        GameCanvas.drawDialogFrame(x - 80, y, 160, 30, layer);
        Painter.draw((byte)4, this.actionName, x, y + (30 - GameCanvas.fontHeight) / 2, 17, 7284483, layer);
    }

    /**
     * Draws the 9×18 cursor clip of image 44 at 5 px left of and 40 px above each unit's base
     * point. It alternates between two frames every three game frames: frameCount % 6 / 3 is 0 for
     * frames 0–2 and 1 for frames 3–5. The layer rises with baseY, so cursors on lower units sit
     * in front. Single mode uses targetSlot, which must be a valid slot, and also draws that
     * unit's status strip.
     */
    public void drawRowCursors(int x, int y, boolean leftSide, boolean all, boolean includeFallen) {
        Character[] side = leftSide ? leftUnits : rightUnits;
        int count = leftSide ? leftCount : rightCount;
        int frameX;
        if (all) {
            for(int i = 0; i < count; ++i) {
                if (includeFallen || side[i].hp > 0) {
                    frameX = (GameMIDlet.frameCount % 6 / 3 == 0 ? 0 : 1) * 9;
                    Painter.draw(44, x + side[i].baseX - 5, y + side[i].baseY - 40, frameX, 0, 9, 18, 36, (byte)0, side[i].baseY + 6000);
                }
            }
        } else {
            frameX = (GameMIDlet.frameCount % 6 / 3 == 0 ? 0 : 1) * 9;
            Painter.draw(44, x + side[this.targetSlot].baseX - 5, y + side[this.targetSlot].baseY - 40, frameX, 0, 9, 18, 36, (byte)0, side[this.targetSlot].baseY + 6000);
            this.drawUnitStatus(x, y, side[this.targetSlot], 6000);
        }

    }

    /**
     * Draws a filled 280-px-wide base shifted 20 px left of x, then three outlines, each inset one
     * more pixel and 2 px narrower.
     */
    public void drawFrame(int x, int y, int height, int layer) {
        Painter.draw((byte)1, x - 20, y, 280, height, true, 20, 1900545, layer);
        Painter.draw((byte)1, x + 1 - 20, y + 1, 278, height - 3, false, 20, 16361050, layer);
        Painter.draw((byte)1, x + 2 - 20, y + 2, 276, height - 5, false, 20, 5515776, layer);
        Painter.draw((byte)1, x + 3 - 20, y + 3, 274, height - 7, false, 20, 5323282, layer);
    }

    /**
     * iconSet 0 draws clips 0 and 1 of image 55 side by side, and iconSet 2 draws clip 2; any
     * other value draws nothing.
     */
    public void drawCommandIcons(int x, int y, int layer, int iconSet) {
        int[][] clips = new int[][]{{0, 0, 21, 27}, {21, 18, 25, 9}, {35, 0, 11, 16}};
        if (iconSet == 0) {
            Painter.draw(55, x, y, clips[0], 36, (byte)0, layer);
            Painter.draw(55, x + 21, y, clips[1], 36, (byte)0, layer);
        }

        if (iconSet == 2) {
            Painter.draw(55, x, y, clips[2], 36, (byte)0, layer);
        }

    }

    /**
     * Draws a 58-px frame at the bottom. Outside the command menu, each right unit with heroIndex
     * 0–2 gets an 80-px status strip at x + 80 × slot, with portrait, hp/max and mp/max. In phase
     * 4 the active right unit's bars, the command row, its portrait and the rage gauge are drawn
     * instead.
     */
    public void drawBottomPanel(int x, int y, int layer) {
        this.drawFrame(x, y - 58, 58, layer);
        int panelGap = 60;

        for(int i = 0; i < rightUnits.length; ++i) {
            if (rightUnits[i] != null && rightUnits[i].heroIndex <= 2 && phase != 4) {
                Painter.draw((byte)1, x - 2, y + 269 - 320, 240, 27, true, 20, 16361050, layer);
                short[] portraits = new short[]{155, 156, 158};
                byte[][] portraitClips = new byte[][]{{35, 39, 75, 25}, {33, 33, 75, 25}, {15, 44, 75, 25}};
                // hp is clamped to 1 only for use as a divisor, so a fallen unit causes no
                // division by zero. With maxHp 100, the integer quotient maxHp / hp first exceeds
                // 3 at hp 25; from there the strip blinks red and the hp number switches to image
                // 238.
                int hpDivisor = rightUnits[i].hp;
                if (hpDivisor <= 0) {
                    hpDivisor = 1;
                }

                // blink red when hp is below a third
                Painter.draw((byte)1, x - 2 + i * 80, y + 269 - 320, 80, 27, true, 20, rightUnits[i].getMaxHp() / hpDivisor > 3 ? (GameMIDlet.frameCount % 4 == 0 ? 16711680 : 16361050) : 16361050, layer);
                // The heroIndex ≤ 2 test above keeps this index within the three-entry portrait
                // arrays.
                Painter.draw(portraits[rightUnits[i].heroIndex], x + i * 80, y + 270 - 320, portraitClips[rightUnits[i].heroIndex], 20, (byte)0, layer + 200);
                int maxHp = rightUnits[i].getMaxHp();
                int hpBar = 38 * rightUnits[i].hp / rightUnits[i].getMaxHp();
                GameCanvas.drawNumber(rightUnits[i].getMaxHp() / hpDivisor > 3 ? (short)238 : (short)240, rightUnits[i].hp, x + 32 + i * 80, y + 300 - 320, 1, layer, false);
                Painter.draw(238, x + 38 + i * 80, y + 300 - 320, 60, 0, 6, 7, 20, (byte)0, layer);
                GameCanvas.drawNumber((short)240, maxHp, x + 44 + i * 80, y + 300 - 320, 1, layer, true);
                int maxMp = rightUnits[i].getMaxMp();
                GameCanvas.drawNumber((short)239, rightUnits[i].mp, x + 32 + i * 80, y + 310 - 320, 1, layer, false);
                Painter.draw(239, x + 38 + i * 80, y + 310 - 320, 60, 0, 6, 7, 20, (byte)0, layer);
                GameCanvas.drawNumber((short)239, maxMp, x + 44 + i * 80, y + 310 - 320, 1, layer, true);
            }
        }

        if (phase == 4) {
            int menuX = x;
            int menuY = y - 44;
            Painter.draw(56, x, y - 5, 36, (byte)0, layer);
            Character unit = rightUnits[activeIndex];
            int maxHp = unit.getMaxHp();
            Painter.draw(53, x + 45, y - 28, 0, 8, 65, 5, 36, (byte)0, layer);
            // Bar width is 62 × hp / maxHp px; hp 30 of 120 gives 15.
            Painter.draw(53, x + 1 + 45, y + 1 - 28, 0, 4, 62 * unit.hp / maxHp, 4, 36, (byte)0, layer);
            int maxMp = unit.getMaxMp();
            Painter.draw(53, x + 45, y - 12, 0, 14, 65, 5, 36, (byte)0, layer);
            Painter.draw(53, x + 1 + 45, y + 1 - 12, 0, 0, 62 * unit.mp / maxMp, 4, 36, (byte)0, layer);
            Painter.draw(54, menuX, menuY, 36, (byte)0, layer);
            this.drawCommandIcons(menuX, menuY - 23, layer, 0);
            this.drawCommandIcons(menuX + 156, menuY - 4, layer, 2);

            // Six slots are drawn, but onKey wraps menuCursor modulo 5, so the highlight only ever
            // reaches slots 0 to 4.
            for(int slot = 0; slot < 6; ++slot) {
                boolean disabled;
                switch(slot) {
                case 0:
                    disabled = !activeUnit.canMove;
                    break;
                case 1:
                    disabled = !activeUnit.canJump;
                    break;
                case 5:
                    disabled = !autoBattle;
                    break;
                default:
                    disabled = false;
                }

                if (disabled) {
                    Painter.draw(270, menuX - 8 + 28 * slot, menuY - 1 - 2, 36, (byte)0, layer);
                }

                if (slot == this.menuCursor) {
                    Painter.draw((byte)0, menuX - 1 + 26 * slot, menuY, 26, 25, 1, 1, false, 36, 353455, layer);
                    Painter.draw((byte)0, menuX - 2 + 26 * slot, menuY, 28, 25, 1, 1, false, 36, 8126463, layer);
                }
            }

            short[] portraits = new short[]{155, 156, 158};
            byte hero = (byte)unit.heroIndex;
            short[][] portraitOffsets = new short[][]{{142, 195}, {149, 204}, {144, 196}};
            Painter.draw(portraits[hero], x + portraitOffsets[hero][0], y + portraitOffsets[hero][1] - 320, 20, (byte)0, layer);
            Painter.draw(242, x + 107, y, 0, 0, 47, 47, 36, (byte)0, layer);
            // Gauge fill is 44 × hitCounter / 12 px: hitCounter 6 gives 22, and 12, the value a
            // cost-99 skill needs, fills it.
            Painter.draw(242, x + 108, y - 3, 46, 0, 44 * unit.hitCounter / 12, 44, 36, (byte)0, layer);
            if (unit.hitCounter < 12) {
                Painter.draw(242, x + 109 + 33, y - 2 - 16, 0, 49, 18, 17, 36, (byte)0, layer);
            } else {
                // rage gauge full: animated flame
                byte[][] flameClips = new byte[][]{{0, 0, 52, 56}, {52, 21, 37, 35}};
                byte[][] flameOffsets = new byte[][]{{0, 0}, {6, -12}};
                Painter.draw(243, x + 112 + 11 + flameOffsets[GameMIDlet.frameCount % 2][0], y + flameOffsets[GameMIDlet.frameCount % 2][1], flameClips[GameMIDlet.frameCount % 2], 36, (byte)0, layer);
                Painter.draw(243, x + 109 + 33, y - 2 - 16, GameMIDlet.frameCount % 3 == 0 ? 51 : 70, 0, 18, 21, 36, (byte)0, layer);
            }
        }

    }

    /**
     * backgroundId 0–4 selects images 47–51; any other id draws no background.
     */
    public void drawBackground(int x, int y, int layer) {
        switch(backgroundId) {
        case 0:
            Painter.draw(47, x, y, 20, (byte)0, layer);
            break;
        case 1:
            Painter.draw(48, x, y, 20, (byte)0, layer);
            break;
        case 2:
            Painter.draw(49, x, y, 20, (byte)0, layer);
            break;
        case 3:
            Painter.draw(50, x, y, 20, (byte)0, layer);
            break;
        case 4:
            Painter.draw(51, x, y, 20, (byte)0, layer);
        }

    }

    /**
     * Shows rows scrollOffset to scrollOffset + 4. Rage skills (cost 99) show a flame, animated
     * once hitCounter is 12; other skills show their mp cost when it is above 0. A non-null skills
     * array must not be empty, since the description reads listCursor 0.
     */
    public void drawSkillList() {
        int viewX = MapScene.scrollX;
        int viewY = MapScene.scrollY;
        int left = viewX + 32;
        int top = viewY + 58 - 20;
        GameCanvas.drawFrame(left, top, 175, 161, 10000);
        if (activeUnit.skills != null) {
            int length = activeUnit.skills.length;
            // The loop stops at the end of the list, so fewer than five skills draws fewer rows;
            // rows are 26 px apart.
            for(int row = scrollOffset; row < Math.min(scrollOffset + 5, length); ++row) {
                int line = row - scrollOffset;
                if (row == listCursor) {
                }

                RecordData skill = MainScene.skills[activeUnit.skills[row]];
                int color;
                // Colours: 6974058 for usable mp skills, 6619136 for rage skills, 16179357 for
                // passives or skills with useLimit 0. The cursor row is always 16179357.
                if (skill.useLimit != 0 && skill.attackMode != 6) {
                    // 99 marks a rage skill
                    if (skill.mpCost != 99) {
                        color = 6974058;
                    } else {
                        color = 6619136;
                    }
                } else {
                    color = 16179357;
                }

                if (row == listCursor) {
                    color = 16179357;
                }

                Painter.draw((byte)4, skill.name, left + 15, top + 11 + (25 - GameCanvas.fontHeight) / 2 + 26 * line, 20, color, 10000);
                if (skill.mpCost != 99) {
                    if (skill.mpCost > 0) {
                        Painter.draw((byte)4, "" + skill.mpCost, left + 144, top + 11 + (25 - GameCanvas.fontHeight) / 2 + 26 * line, 24, color, 10000);
                    }

                    Painter.draw(153, left + 155, top + 11 + 7 + 26 * line, 65, 0, 11, 10, 24, (byte)0, 10000);
                } else if (activeUnit.hitCounter == 12) {
                    Painter.draw(243, left + 150, top + 11 + 2 + 26 * line, GameMIDlet.frameCount % 3 == 0 ? 51 : 70, 0, 18, 21, 24, (byte)0, 10000);
                } else {
                    Painter.draw(243, left + 150, top + 11 + 2 + 26 * line, 52, 0, 19, 20, 24, (byte)0, 10000);
                }
            }

            GameCanvas.drawProgressBar(left + 176 - 10, top + 5, 130, 5, length, scrollOffset, 10000);
        }

        GameCanvas.drawMarquee(activeUnit.skills == null ? "空" : MainScene.skills[activeUnit.skills[listCursor]].description, 2, left + 11, top + 163, 156, 22, 16179357, 10000);
        GameCanvas.drawArrows(left, top + 204, true, true, 20000);
    }

    /**
     * Uses the skill list's layout over MainScene.itemBag entries, read as short arrays: entry[0]
     * is the item id and entry[1] is drawn after an X. Items with useLimit 0, which onKey refuses,
     * are drawn red. The description box shows the cursor item's text, or a fixed placeholder when
     * the bag is empty.
     */
    public void drawItemList() {
        int viewX = MapScene.scrollX;
        int viewY = MapScene.scrollY;
        int left = viewX + 32;
        int top = viewY + 58 - 20;
        GameCanvas.drawFrame(left, top, 175, 161, 10000);
        int size = MainScene.itemBag.size();
        if (size > 0) {
            for(int row = scrollOffset; row < Math.min(scrollOffset + 5, size); ++row) {
                int line = row - scrollOffset;
                short[] entry = (short[])MainScene.itemBag.elementAt(row);
                int color;
                if (MainScene.items[entry[0]].useLimit == 0) {
                    color = 16711680;
                } else {
                    color = 6974058;
                }

                if (row == listCursor) {
                    color = 16179357;
                }

                GameCanvas.drawNumber((short)146, MainScene.countItem(MainScene.itemBag, entry[0]), left + 20, top + 22 + 26 * line, 1, 10002, true);
                GameCanvas.drawIcon(left + 10, top + 11 + 26 * line, MainScene.items[entry[0]].icon - 1);
                Painter.draw((byte)4, MainScene.items[entry[0]].label, left + 38, top + 10 + 1 + (26 - GameCanvas.fontHeight) / 2 + 26 * line, 20, color, 10000);
                Painter.draw((byte)4, "X" + entry[1], left + 10 + 110, top + 10 + 1 + (26 - GameCanvas.fontHeight) / 2 + 26 * line, 20, color, 10000);
            }

            GameCanvas.drawProgressBar(left + 160, top + 12, 110, 5, size, scrollOffset, 10000);
        }

        GameCanvas.drawScrollingLines(size > 0 ? MainScene.items[((short[])MainScene.itemBag.elementAt(listCursor))[0]].text : "空", 2, left + 11, top + 161, 148, 20, 16179357, 10000);
        GameCanvas.drawArrows(left, top + 204, true, true, 20000);
    }

    /**
     * The box is 30 px tall per line and centred vertically on y. It slides in from the left,
     * offset by 180, 120 and 60 px at phaseTimer 0, 1 and 2 and not at all afterwards. phaseTimer
     * advances here, up to 30, so the victory key handler, which waits for phaseTimer 3, relies on
     * this box being drawn.
     */
    public void drawMessageBox(int x, int y, int layer) {
        int boxWidth = 196;
        int boxHeight = messageLines.length * 30;
        // slide in from the left during the first frames
        int boxX = x - Math.max(0, 3 - phaseTimer) * 60;
        int boxY = y - boxHeight / 2;
        GameCanvas.drawDialogFrame(boxX - boxWidth / 2, boxY, 196, boxHeight + 10, layer);

        for(int i = 0; i < messageLines.length; ++i) {
            Painter.draw((byte)4, messageLines[i], boxX, boxY + 5 + 12 - GameCanvas.fontHeight / 2 + 30 * i, 17, 7284483, layer);
        }

        if (phaseTimer < 30) {
            ++phaseTimer;
        }

    }

    /**
     * Like every timeline helper below, this acts only on the call where actionFrame equals its
     * frame argument. That lets updateAction list a whole timeline on every call while each step
     * fires once. This one marks the actor as defending and queues effect 51 at its base point;
     * resetRound clears defending at the next round.
     */
    void setDefending(int frame) {
        if (actionFrame == frame) {
            actor.defending = true;
            MainScene.queueEffect(actor.baseX, actor.baseY, 51, 0);
        }

    }

    /**
     * Turns a cursor choice into targets. Kinds 1, 4 and 6 take rightUnits[targetSlot], kind 2
     * takes leftUnits[targetSlot], and kinds 3, 5, 7 and 8 are picked afresh by pickTargets from
     * activeUnit. For kind 1, selectAction has set targetSlot to activeIndex.
     */
    public Character[] getTargetsFor(int kindCode) {
        switch(kindCode) {
        case 1:
        case 4:
        case 6:
            return new Character[]{rightUnits[targetSlot]};
        case 2:
            return new Character[]{leftUnits[targetSlot]};
        case 3:
        case 5:
        case 7:
        case 8:
            return pickTargets(kindCode);
        default:
            return null;
        }
    }

    /**
     * Moves the timeline to newFrame. Helpers called later in the same pass already see the new
     * frame and fire, and the final ++ in updateAction then moves on to newFrame + 1. In timeline
     * 7, jumpFrame(1, 7) lets setAnimByte(7, ...) fire in that same call.
     */
    public void jumpFrame(int frame, int newFrame) {
        if (actionFrame == frame) {
            actionFrame = (byte)newFrame;
        }

    }

    /**
     * Never raises targetIndex past the last entry, so index reads stay in bounds after the final
     * target.
     */
    public void advanceTarget(int frame) {
        if (actionFrame == frame && targetIndex < targets.length - 1) {
            ++targetIndex;
        }

    }

    /**
     * flip goes straight to queueEffect. Cast effects pass 1 when activeUnit faces left, and hit
     * effects pass 0 when the target faces left.
     */
    void playEffect(int frame, int x, int y, int effectId, int flip) {
        if (actionFrame == frame) {
            MainScene.queueEffect(x, y, effectId, flip);
        }

    }

    /**
     * Draws the name and an hp bar of 62 × hp / maxHp px. The frame always uses layer 6000,
     * whatever layer is passed.
     */
    public void drawUnitStatus(int x, int y, Character unit, int layer) {
        this.drawFrame(x, y, 30, 6000);
        Painter.draw((byte)4, unit.heroName, x + 15, y + (30 - GameCanvas.fontHeight) / 2, 20, 16777215, layer);
        int hpBar = 62 * unit.hp / unit.getMaxHp();
        Painter.draw(53, x + 164, y + 12 + 4, 0, 8, 65, 5, 36, (byte)1, layer);
        Painter.draw(53, x + 167, y + 12 + 4, 0, 4, hpBar, 4, 36, (byte)1, layer);
    }

    void setPosition(int frame, Character unit, int x, int y) {
        if (actionFrame == frame) {
            unit.baseX = x;
            unit.baseY = y;
        }

    }

    /**
     * Puts the unit back on its slotPositions row in state 0, ending a step toward a target.
     */
    void snapToSlot(int frame, Character unit) {
        if (actionFrame == frame) {
            unit.baseX = slotPositions[unit.placementIndex][0];
            unit.baseY = slotPositions[unit.placementIndex][1];
            unit.setState((byte)0);
        }

    }

    void setAnimByte(int frame, Character unit, byte state) {
        if (actionFrame == frame) {
            unit.setState(state);
        }

    }

    /**
     * State 8 is the pose that the flee timeline 6 holds.
     */
    void setAnimDefend(int frame, Character unit) {
        if (actionFrame == frame) {
            unit.setState((byte)8);
        }

    }

    /**
     * Resolves one hit at its frame according to actionKind: 1 scales with attack, 2 with level, 3
     * is flat and 4 is item recovery. Example for kind 1: attack 50, actionPower 100 and bonus 10
     * give 60; a random factor of 100 keeps 60; defence 20 leaves 60 × 80 / 100 = 48, and skill 28
     * at level 2 cuts that defence to 10 for 54. Integer division rounds down at each step. last
     * is passed to receiveHit unchanged.
     */
    void applyDamage(int frame, Character attacker, Character target, boolean last) {
        int flatDamage = 0;
        if (actionFrame == frame) {
            switch(actionKind) {
            case 1:
                int damage = (attacker.getAttack() * actionPower / 100 + actionBonus) * ScriptRunner.randomInt(95, 105) / 100 * (100 - target.getDefense()) / 100;
                if (attacker.countSkill((byte)28) > 0) {
                    byte pierce = attacker.countSkill((byte)28);
                    damage = (attacker.getAttack() * actionPower / 100 + actionBonus) * ScriptRunner.randomInt(95, 105) / 100 * (100 - Math.max(0, target.getDefense() - 5 * pierce)) / 100;
                }

                if (GameCanvas.getSuitIndex(attacker.heroIndex) == 9) {
                    // For an attacker whose getSuitIndex is 9, defence, actionBonus and the
                    // random factor are all left out.
                    damage = attacker.getAttack() * actionPower / 100;
                }

                // The floor of 1 comes before the godMode check, so an attacker with direction 0
                // still deals exactly 0 while godMode is set.
                damage = Math.max(1, damage);
                if (attacker.direction == 0 && godMode) {
                    damage = 0;
                }

                // While the target's effect 12 is running, the damage heals it instead.
                if (target.effects[12][0] > 0) {
                    target.recover(damage, 0, 0, 0, false);
                } else {
                    // The second argument is a percentage roll against the attacker's
                    // getCritRate().
                    target.receiveHit(damage, ScriptRunner.randomInt(0, 100) < attacker.getCritRate(), true, true, last);
                }

                // Skill 17 returns 10% of the damage through recover's first argument and skill 18
                // returns 10% through its third; 48 damage gives 4 each.
                if (attacker.countSkill((byte)17) > 0) {
                    attacker.recover(damage * 10 / 100, 0, 0, 0, false);
                }

                if (attacker.countSkill((byte)18) > 0) {
                    attacker.recover(0, 0, damage * 10 / 100, 0, false);
                }

                // A quarter of the damage is stored; 48 stores 12.
                this.lastDamageDealt = damage / 4;
                break;
            case 2:
                // Kind 2 uses actionPower × level + actionBonus. A negative total heals by its
                // size: -5 at level 10 heals 50. Otherwise half the attack is added: 3 at level 10
                // with bonus 20 and attack 40 gives 70. No random factor, defence or floor of 1
                // applies.
                int levelDamage = actionPower * attacker.level + actionBonus;
                if (levelDamage < 0) {
                    target.recover(-levelDamage, 0, 0, 0, false);
                } else {
                    levelDamage += attacker.getAttack() / 2;
                    if (attacker.direction == 0 && godMode) {
                        levelDamage = 0;
                    }

                    target.receiveHit(levelDamage, false, false, false, last);
                }

                this.lastDamageDealt = levelDamage / 4;
                break;
            case 3:
                // Kind 3 deals actionBonus as it is, with only the godMode check.
                flatDamage = actionBonus;
                if (attacker.direction == 0 && godMode) {
                    flatDamage = 0;
                }

                target.receiveHit(flatDamage, false, false, false, last);
                this.lastDamageDealt = flatDamage / 4;
                break;
            case 4:
                // Items whose targetKind is 2 or 3 restore nothing here.
                if (MainScene.items[actionId].targetKind != 2 && MainScene.items[actionId].targetKind != 3) {
                    target.recover(MainScene.items[actionId].hpGain, MainScene.items[actionId].hpPercent, MainScene.items[actionId].mpGain, MainScene.items[actionId].mpPercent, false);
                }
            }
        }

    }

    /**
     * Same resolution as applyDamage, plus screen shake and flash when shake or flash is positive.
     * The numbers differ: skill 28 removes 10 defence per level, skill 17 returns 5% and skill 18
     * 1%, and the percentage roll uses hitRate instead of getCritRate().
     */
    void applyDamageWithEffects(int frame, Character attacker, Character target, byte shake, byte flash, boolean last) {
        int flatDamage = 0;
        if (actionFrame == frame) {
            // A new shake or flash value replaces any that is running, even when the hit is turned
            // into healing.
            if (shake > 0) {
                shakeAmount = shake;
            }

            if (flash > 0) {
                flashTimer = flash;
            }

            switch(actionKind) {
            case 1:
                int damage = (attacker.getAttack() * actionPower / 100 + actionBonus) * ScriptRunner.randomInt(95, 105) / 100 * (100 - target.getDefense()) / 100;
                if (attacker.countSkill((byte)28) > 0) {
                    byte pierce = attacker.countSkill((byte)28);
                    damage = (attacker.getAttack() * actionPower / 100 + actionBonus) * ScriptRunner.randomInt(95, 105) / 100 * (100 - Math.max(0, target.getDefense() - 10 * pierce)) / 100;
                }

                if (GameCanvas.getSuitIndex(attacker.heroIndex) == 9) {
                    damage = attacker.getAttack() * actionPower / 100;
                }

                damage = Math.max(1, damage);
                if (attacker.direction == 0 && godMode) {
                    damage = 0;
                }

                if (target.effects[12][0] > 0) {
                    target.recover(damage, 0, 0, 0, false);
                } else {
                    target.receiveHit(damage, ScriptRunner.randomInt(0, 100) < hitRate, true, true, last);
                }

                if (attacker.countSkill((byte)17) > 0) {
                    attacker.recover(damage * 5 / 100, 0, 0, 0, false);
                }

                if (attacker.countSkill((byte)18) > 0) {
                    attacker.recover(0, 0, damage * 1 / 100, 0, false);
                }

                this.lastDamageDealt = damage / 4;
                break;
            case 2:
                int levelDamage = actionPower * attacker.level + actionBonus;
                if (levelDamage < 0) {
                    target.recover(-levelDamage, 0, 0, 0, false);
                } else {
                    levelDamage += attacker.getAttack() / 2;
                    if (attacker.direction == 0 && godMode) {
                        levelDamage = 0;
                    }

                    target.receiveHit(levelDamage, false, false, false, last);
                }

                this.lastDamageDealt = levelDamage / 4;
                break;
            case 3:
                flatDamage = actionBonus;
                if (attacker.direction == 0 && godMode) {
                    flatDamage = 0;
                }

                target.receiveHit(flatDamage, false, false, false, last);
                this.lastDamageDealt = flatDamage / 4;
                break;
            case 4:
                if (MainScene.items[actionId].targetKind != 2 && MainScene.items[actionId].targetKind != 3) {
                    target.recover(MainScene.items[actionId].hpGain, MainScene.items[actionId].hpPercent, MainScene.items[actionId].mpGain, MainScene.items[actionId].mpPercent, false);
                }
            }
        }

    }

    /**
     * Rolls the pending status buffKind at buffPower percent. Kinds 0 and 6 are never applied
     * here, and fallen targets are skipped. When target.resistsStatus(buffKind) is true, the status
     * is not applied. Kind 1 knocks the target out at once; other kinds set an effect timer in
     * rounds, which resetRound counts down.
     */
    void applyBuff(int frame, Character target) {
        if (actionFrame == frame) {
            if (target.hp > 0) {
                switch(buffKind) {
                case 0:
                case 6:
                    break;
                default:
                    if (ScriptRunner.randomInt(0, 100) < buffPower) {
                        if (target.resistsStatus(buffKind)) {
                            return;
                        }

                        MainScene.queueEffect(target.baseX, target.baseY, 41, 0);
                        if (buffKind == 1) {
                            target.setState((byte)2);
                            target.hp = 0;
                        } else {
                            target.effects[buffKind][0] = (short)buffDuration;
                            if (buffKind == 2) {
                                // Kind 2 also stores a tenth of baseMaxHp in the effect's value
                                // column; 300 stores 30.
                                target.effects[buffKind][1] = (short)(target.baseMaxHp / 10);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Undoes statuses by buffType. 1 raises a fallen unit (state 2) to 1 hp, 6 zeroes every effect
     * timer and every running debuff, and any other non-zero value zeroes that one effect timer.
     * buffType is used as a row index into effects, so it must be below effects.length.
     */
    void clearBuffs(int frame, Character target) {
        if (actionFrame == frame) {
            switch(buffType) {
            case 0:
                break;
            case 1:
                if (target.currentState == 2) {
                    target.setState((byte)0);
                    target.hp = 1;
                }
                break;
            case 6:
                for(int i = 0; i < target.effects.length; ++i) {
                    target.effects[i][0] = 0;
                }

                for(int i = 0; i < target.buffs.length; ++i) {
                    // A negative value column marks a running debuff; positive buffs are kept.
                    if (target.buffs[i][0] > 0 && target.buffs[i][1] < 0) {
                        target.buffs[i][0] = 0;
                        target.buffs[i][1] = 0;
                    }
                }
                break;
            default:
                target.effects[buffType][0] = 0;
            }

        }
    }

    /**
     * Writes each non-zero buffValues entry into the matching buffs row as [rounds, value],
     * replacing what was there. Skill 26 on the target adds its level to the rounds: 3 rounds at
     * level 1 gives 4. Fallen targets get nothing, and resetRound counts the rounds down.
     */
    void setBuffs(int frame, Character target) {
        if (actionFrame == frame) {
            if (target.hp > 0) {
                for(int i = 0; i < buffValues.length; ++i) {
                    if (buffValues[i] != 0) {
                        target.buffs[i][0] = (byte)buffDuration;
                        if (target.countSkill((byte)26) > 0) {
                            target.buffs[i][0] += target.countSkill((byte)26);
                        }

                        target.buffs[i][1] = buffValues[i];
                    }
                }

            }
        }
    }

    /**
     * Loads timeline 6, which holds the actor in state 8 from frame 1 and ends after 20 frames.
     */
    public void beginFlee(Character unit) {
        actionType = 3;
        actor = unit;
        actionAnim = 6;
        actionEffect = 0;
        hitEffect = 0;
        targetIndex = 0;
        actionFrame = 0;
        actionName = "逃跑";
    }

    /**
     * Sets up a plain attack at 100% power. The on-hit status comes from whichever check below
     * matches last. Skill 11 overrides 23, which overrides 13, which overrides 12, and a passive
     * skill (attackMode 6) found later in skills overrides them all.
     */
    public void beginAttack(Character attacker, Character[] chosenTargets) {
        actionType = 0;
        actor = attacker;
        targets = chosenTargets;
        // The attacker's baseAttack selects the timeline. With actionType 0, timeline 0 runs the
        // plain strike with its double-strike roll.
        actionAnim = attacker.baseAttack;
        actionKind = 1;
        hitCount = 1;
        actionPower = 100;
        actionBonus = 0;
        actionEffect = 0;
        hitEffect = 0;

        for(int i = 0; i < buffValues.length; ++i) {
            buffValues[i] = 0;
        }

        buffKind = 0;
        buffDuration = 0;
        // Example: skill 12 at level 2 together with skill 11 at level 1 ends with buffKind 2 at
        // power 10 for 2 rounds.
        short skillLevel = attacker.countSkill((byte)12);
        if (skillLevel > 0) {
            buffPower = (short)(skillLevel * 10);
            buffKind = 5;
            buffDuration = 2;
        }

        skillLevel = attacker.countSkill((byte)13);
        if (skillLevel > 0) {
            buffPower = (short)(skillLevel * 10);
            buffKind = 3;
            buffDuration = 2;
        }

        skillLevel = attacker.countSkill((byte)23);
        if (skillLevel > 0) {
            buffPower = (short)(skillLevel * 10);
            buffKind = 3;
            buffDuration = 2;
        }

        skillLevel = attacker.countSkill((byte)11);
        if (skillLevel > 0) {
            buffPower = (short)(skillLevel * 10);
            buffKind = 2;
            buffDuration = 2;
        }

        // passive skills add their status effect to normal attacks
        if (attacker.skills != null) {
            for(int i = 0; i < attacker.skills.length; ++i) {
                if (MainScene.skills[attacker.skills[i]].attackMode == 6) {
                    // A passive with addedStatus 0 sets buffKind back to 0 and leaves the earlier
                    // duration in place.
                    buffKind = MainScene.skills[attacker.skills[i]].addedStatus;
                    buffPower = MainScene.skills[attacker.skills[i]].statusChance;
                    if (buffKind != 0) {
                        buffDuration = MainScene.skills[attacker.skills[i]].statusRounds;
                    }
                }
            }
        }

        buffType = 0;
        hitRate = attacker.getCritRate();
        targetIndex = 0;
        actionFrame = 0;
        actionName = "攻击";
    }

    /**
     * Copies a skill record into the action fields that updateAction reads. attackMode selects the
     * timeline, damageFormula the applyDamage kind, castLength2 and hitCount2 the pass counts, and
     * damagePerLevel and damageBase the power and bonus. Nothing is paid here; onKey pays the hp,
     * mp or rage cost after this call.
     */
    public void beginSkill(Character caster, Character[] chosenTargets, int skillId) {
        actionType = 1;
        actor = caster;
        targets = chosenTargets;
        actionId = skillId;
        actionAnim = MainScene.skills[skillId].attackMode;
        actionKind = MainScene.skills[skillId].damageFormula;
        hitCount = MainScene.skills[skillId].castLength2;
        multiHitCount = MainScene.skills[skillId].hitCount2;
        actionPower = MainScene.skills[skillId].damagePerLevel;
        actionBonus = MainScene.skills[skillId].damageBase;
        actionEffect = MainScene.skills[skillId].castEffect;
        hitEffect = MainScene.skills[skillId].hitEffect;
        counterEffect = MainScene.skills[skillId].luck;
        followEffect = MainScene.skills[skillId].hitCount;
        commandOffset = MainScene.skills[skillId].castEffect2;
        skillOffset = MainScene.skills[skillId].hitEffect2;
        hitCount = MainScene.skills[skillId].castLength2;
        multiHitCount = MainScene.skills[skillId].hitCount2;
        int lead = 8;
        // Timeline offsets add up from an 8-frame lead. The strike comes at 8 + commandOffset +
        // skillOffset, the second strike hitFrames[0] frames later, and the end a further
        // hitFrames2[0] later. Example: commandOffset 10, skillOffset 4, hitFrames[0] 12 and
        // hitFrames2[0] 6 give 22, 34 and 40.
        strikeOffset = lead + commandOffset + skillOffset;
        secondStrikeOffset = lead + commandOffset + skillOffset + MainScene.skills[skillId].hitFrames[0];
        endOffset = lead + commandOffset + skillOffset + MainScene.skills[skillId].hitFrames[0] + MainScene.skills[skillId].hitFrames2[0];
        buffValues[0] = (byte)MainScene.skills[skillId].attackBonus;
        buffValues[1] = (byte)MainScene.skills[skillId].defenseBonus;
        buffValues[2] = (byte)MainScene.skills[skillId].speedBonus;
        buffValues[3] = (byte)MainScene.skills[skillId].dodgeBonus;
        buffKind = MainScene.skills[skillId].addedStatus;
        buffPower = MainScene.skills[skillId].statusChance;
        buffDuration = MainScene.skills[skillId].statusRounds;
        // Skill 26 on the caster lengthens statuses 11 to 13 by one round.
        if (caster.countSkill((byte)26) > 0) {
            switch(buffKind) {
            case 11:
            case 12:
            case 13:
                ++buffDuration;
                break;
            default:
                break;
            }
        }

        short skillLevel;
        // A skill with no status of its own borrows one from the caster's skills 12, 14 and 11,
        // and the last one found wins. buffPower is set from skill 12 even at level 0, so with
        // none of them it ends at 0.
        if (buffKind <= 0) {
            skillLevel = caster.countSkill((byte)12);
            buffPower = (short)(skillLevel * 10);
            if (buffPower > 0) {
                buffKind = 5;
                buffDuration = 2;
            }

            skillLevel = caster.countSkill((byte)14);
            if (skillLevel > 0) {
                buffPower = (short)(skillLevel * 10);
                buffKind = 3;
                buffDuration = 2;
            }

            skillLevel = caster.countSkill((byte)11);
            if (skillLevel > 0) {
                buffPower = (short)(skillLevel * 10);
                buffKind = 2;
                buffDuration = 2;
            }
        }

        // removedStatus becomes buffType, the status that clearBuffs removes from each target.
        buffType = MainScene.skills[skillId].removedStatus;
        hitRate = caster.getCritRate();
        hitRate = Math.min(100, hitRate);
        targetIndex = 0;
        actionFrame = 0;
        actionName = MainScene.skills[skillId].name;
    }

    /**
     * Loads timeline 7 with applyDamage kind 4, so the item's hp and mp gains land at frame 13 and
     * its statusType is cleared at the same frame. No status is added.
     */
    public void beginItem(Character user, Character[] chosenTargets, int itemId) {
        actionType = 2;
        actor = user;
        targets = chosenTargets;
        actionId = itemId;
        actionAnim = 7;
        actionKind = 4;
        hitCount = 1;
        actionEffect = 0;
        hitEffect = 0;

        for(int i = 0; i < buffValues.length; ++i) {
            buffValues[i] = 0;
        }

        buffKind = 0;
        buffDuration = 0;
        buffType = MainScene.items[itemId].statusType;
        targetIndex = 0;
        actionFrame = 0;
        actionName = MainScene.items[itemId].label;
    }

    /**
     * Loads timeline 5, which sets defending at frame 1 and ends after 12 frames.
     */
    public void beginDefend(Character unit) {
        actionType = 0;
        actor = unit;
        actionAnim = 5;
        actionEffect = 0;
        hitEffect = 0;
        targets = pickTargets(3);
        targetIndex = 0;
        actionFrame = 0;
        actionName = "防御";
    }

    /**
     * Restarts phaseTimer so drawMessageBox slides the new lines in again.
     */
    static void showMessage(String[] lines) {
        phaseTimer = 0;
        messageLines = lines;
    }

    /**
     * Opens target choice (phase 7) for a target kind and places the first cursor. Kind 1 starts
     * on the active unit's own slot, 2 on the first living left unit, 4 on the first living right
     * unit, and 6 on right slot 0 whatever its hp. Other kinds, and kinds 2 or 4 when no unit
     * lives, leave targetSlot at -1.
     */
    public void selectAction(int kindCode) {
        savedPhase = phase;
        actionKindCode = kindCode;
        targetSlot = -1;
        switch(actionKindCode) {
        case 1:
            targetSlot = activeIndex;
            break;
        case 2:
            for(int i = 0; i < leftCount; ++i) {
                if (leftUnits[i].hp > 0) {
                    targetSlot = i;
                    break;
                }
            }
            break;
        case 4:
            for(int i = 0; i < rightCount; ++i) {
                if (rightUnits[i].hp > 0) {
                    targetSlot = i;
                    break;
                }
            }
            break;
        case 6:
            targetSlot = 0;
        }

        setPhase(7);
    }

    /**
     * For kinds 2 and 4, steps backwards around the side, skipping fallen units, and returns
     * current when no other unit lives. Example with three left units, current 0 and unit 2
     * fallen: step 1 gives (0 + 3 - 1) % 3 = 2, which is fallen, and step 2 gives 1. Kind 6 moves
     * one slot back whatever the hp; other kinds keep current.
     */
    public int prevTargetIndex(int current) {
        int step;
        switch(actionKindCode) {
        case 2:
            for(step = 1; step < leftCount; ++step) {
                int candidate = (current + leftCount - step) % leftCount;
                if (leftUnits[candidate].hp > 0) {
                    return candidate;
                }
            }
            break;
        case 4:
            for(step = 1; step < rightCount; ++step) {
                int candidate = (current + rightCount - step) % rightCount;
                if (rightUnits[candidate].hp > 0) {
                    return candidate;
                }
            }
            break;
        case 6:
            return (current + rightCount - 1) % rightCount;
        }

        return current;
    }

    /**
     * Mirrors prevTargetIndex going forward, with (current + step) % count.
     */
    public int nextTargetIndex(int current) {
        int step;
        switch(actionKindCode) {
        case 2:
            for(step = 1; step < leftCount; ++step) {
                int candidate = (current + step) % leftCount;
                if (leftUnits[candidate].hp > 0) {
                    return candidate;
                }
            }
            break;
        case 4:
            for(step = 1; step < rightCount; ++step) {
                int candidate = (current + step) % rightCount;
                if (rightUnits[candidate].hp > 0) {
                    return candidate;
                }
            }
            break;
        case 6:
            return (current + 1) % rightCount;
        }

        return current;
    }

    /**
     * Ends the current unit's turn. Phase 1 then takes turnOrder[turnIndex], or starts a new round
     * once the order is used up.
     */
    public void nextUnit() {
        ++turnIndex;
        setPhase(1);
        menuOpen = false;
    }

    /**
     * Plays one frame of the current action. The switch on actionAnim selects a timeline and calls
     * a frame-gated helper for every step on every call, and only the steps whose frame equals
     * actionFrame fire. After the switch actionFrame advances; when it reaches phaseEnd, the
     * timeline state resets, the turn passes through nextUnit and any pending script callback
     * fires.
     */
    public void updateAction() {
        switch(actionAnim) {
        case 0:
            if (actionType == 0) {
                // Frame 0 decides the attack's length: 30 frames when a roll succeeds, 25
                // otherwise. Having skill 8 among the actor's skills rolls against skills[8].statusChance,
                // and skill 15 adds a 35% roll.
                if (actionFrame == 0) {
                    if (actor.skills != null) {
                        for(int i = 0; i < actor.skills.length; ++i) {
                            if (actor.skills[i] == 8 && ScriptRunner.randomInt(0, 100) < MainScene.skills[8].statusChance) {
                                critFlag = true;
                            }
                        }
                    }

                    if (actor.countSkill((byte)15) > 0 && ScriptRunner.randomInt(0, 100) < 35) {
                        critFlag = true;
                    }

                    if (critFlag) {
                        actionDuration = 30;
                    } else {
                        actionDuration = 25;
                    }
                }

                // Frame 1 puts the attacker 30 px in front of the current target: right of
                // left-side slots (placementIndex < 3), left of right-side slots. Pose 3 follows
                // at frame 8, and at frame 9 every target is hit and rolled for a status.
                setPosition(1, actor, slotPositions[targets[targetIndex].placementIndex][0] + (targets[targetIndex].placementIndex < 3 ? 30 : -30), slotPositions[targets[targetIndex].placementIndex][1]);
                setAnimByte(8, actor, (byte)3);

                for(int i = 0; i < targets.length; ++i) {
                    applyDamage(9, actor, targets[i], true);
                    applyBuff(9, targets[i]);
                }

                // Double strike: a step to 45 px at frame 14, back to 30 px at 18, pose 3 again at
                // 20, a second hit on every target at 22 with no second status roll, and a return
                // home at 26, within 30 frames. A single strike resets the pose at 15 and returns
                // at 22, within 25 frames.
                if (critFlag) {
                    setPosition(14, actor, slotPositions[targets[targetIndex].placementIndex][0] + (targets[targetIndex].placementIndex < 3 ? 45 : -45), slotPositions[targets[targetIndex].placementIndex][1]);
                    setPosition(18, actor, slotPositions[targets[targetIndex].placementIndex][0] + (targets[targetIndex].placementIndex < 3 ? 30 : -30), slotPositions[targets[targetIndex].placementIndex][1]);
                    setAnimByte(20, actor, (byte)3);

                    for(int i = 0; i < targets.length; ++i) {
                        applyDamage(22, actor, targets[i], true);
                    }

                    snapToSlot(26, actor);
                    advanceTarget(actionDuration);
                    // Frame 29 is the last one of the 30-frame double strike, so critFlag stays
                    // set through every step above.
                    if (actionFrame == actionDuration - 1) {
                        critFlag = false;
                        phaseEnd = actionDuration;
                    }

                    phaseEnd = actionDuration;
                } else {
                    setAnimByte(15, actor, (byte)0);
                    snapToSlot(22, actor);
                    advanceTarget(actionDuration);
                    phaseEnd = actionDuration;
                }
            } else {
                // A skill on timeline 0: the caster moves to the first target at frame 1, and the
                // cast effect plays at 3 (without one, the frame jumps to commandOffset).
                // counterEffect follows at 3 + commandOffset. Every later step here adds 3 to the
                // beginSkill offsets.
                setPosition(1, actor, slotPositions[targets[targetIndex].placementIndex][0] + (targets[targetIndex].placementIndex < 3 ? 30 : -30), slotPositions[targets[targetIndex].placementIndex][1]);
                if (actionEffect != 0) {
                    playEffect(3, actor.baseX + 0, actor.baseY + 0, actionEffect, activeUnit.facingLeft ? 1 : 0);
                } else {
                    jumpFrame(3, commandOffset);
                }

                if (counterEffect != 0) {
                    playEffect(3 + commandOffset, actor.baseX + 0, actor.baseY + 0, counterEffect, activeUnit.facingLeft ? 1 : 0);
                }

                // Skill ids 2 and 0 add their own pose and screen effects, counted from 3 +
                // commandOffset. Id 2 uses pose 12 and a 12-frame shake 30 frames after the
                // strike. Id 0 uses pose 11, an extra effect and a shake at +13, another shake at
                // +24, and a 12-frame overlay at +21.
                if (actionId == 2) {
                    setAnimByte(3 + commandOffset + skillOffset, actor, (byte)12);
                    if (actionFrame == 3 + commandOffset + skillOffset + 30) {
                        shakeAmount = 12;
                    }
                } else if (actionId == 0) {
                    setAnimByte(3 + commandOffset + skillOffset, actor, (byte)11);
                    playEffect(3 + commandOffset + 13, actor.baseX + 36, actor.baseY, 1, activeUnit.facingLeft ? 1 : 0);
                    if (actionFrame == 3 + commandOffset + 13) {
                        shakeAmount = 4;
                    }

                    if (actionFrame == 3 + commandOffset + 24) {
                        shakeAmount = 4;
                    }

                    if (actionFrame == 3 + commandOffset + 21) {
                        shakeTimer = 12;
                    }
                } else {
                    setAnimByte(3 + commandOffset + skillOffset, actor, (byte)9);
                }

                for(int i = 0; i < targets.length; ++i) {
                    clearBuffs(3 + commandOffset + skillOffset, targets[i]);
                    if (actionId == 0) {
                        int rise = 15;
                        playEffect(3 + commandOffset + 21, targets[i].baseX - 40, targets[i].baseY - rise, 30, targets[i].facingLeft ? 0 : 1);
                        playEffect(3 + commandOffset + 21, targets[i].baseX + 60, targets[i].baseY - rise, 30, targets[i].facingLeft ? 0 : 1);
                        playEffect(3 + commandOffset + 21, targets[i].baseX + 100, targets[i].baseY - rise, 30, targets[i].facingLeft ? 0 : 1);
                        playEffect(3 + commandOffset + 21, targets[i].baseX + 180, targets[i].baseY - rise, 30, targets[i].facingLeft ? 0 : 1);
                    }

                    // hitEffect 18 gives every scheduled hit in both segments a 3-frame shake and
                    // a 2-frame flash; other hit effects give neither.
                    for(int hit = 0; hit < hitCount; ++hit) {
                        switch(hitEffect) {
                        case 18:
                            this.strikeShake = 3;
                            this.strikeFlash = 2;
                            break;
                        default:
                            this.strikeShake = 0;
                            this.strikeFlash = 0;
                        }

                        if (hitEffect != 0) {
                            playEffect(3 + commandOffset + skillOffset, targets[i].baseX, targets[i].baseY, hitEffect, targets[i].facingLeft ? 0 : 1);
                        } else {
                            jumpFrame(3 + commandOffset + skillOffset, hit * MainScene.skills[actionId].hitFrames2[0]);
                        }

                        // hitFrames[0] is the length of the first segment. Entries from index 1 on
                        // are hit frames relative to the segment start, and the last of them is
                        // passed as the final hit. hitFrames2 has the same layout and starts after
                        // hitFrames[0]. Both arrays must have at least one entry.
                        for(int k = 0; k < MainScene.skills[actionId].hitFrames.length; ++k) {
                            if (k != 0) {
                                applyDamageWithEffects(3 + commandOffset + skillOffset + MainScene.skills[actionId].hitFrames[k], actor, targets[i], this.strikeShake, this.strikeFlash, k == MainScene.skills[actionId].hitFrames.length - 1);
                            }
                        }

                        if (followEffect != 0) {
                            playEffect(3 + commandOffset + skillOffset + MainScene.skills[actionId].hitFrames[0], targets[i].baseX, targets[i].baseY, followEffect, targets[i].facingLeft ? 0 : 1);
                        }

                        for(int k = 0; k < MainScene.skills[actionId].hitFrames2.length; ++k) {
                            if (k != 0) {
                                applyDamageWithEffects(3 + commandOffset + skillOffset + MainScene.skills[actionId].hitFrames[0] + MainScene.skills[actionId].hitFrames2[k], actor, targets[i], this.strikeShake, this.strikeFlash, k == MainScene.skills[actionId].hitFrames2.length - 1);
                            }
                        }
                    }

                    setBuffs(3 + endOffset, targets[i]);
                    applyBuff(3 + endOffset, targets[i]);
                }

                setAnimByte(3 + endOffset - 2, actor, (byte)0);
                snapToSlot(3 + endOffset - 2, actor);
                phaseEnd = 3 + endOffset;
            }
            break;
        case 1:
            // Schedule within each 22-frame round: move at +1, cast effect at +2 (or a jump to
            // +8), pose at +9, hit effect at +11, hits at +12 and +16, status roll at +20, return
            // at +21 and the next target at +22. Two targets end after 44 frames.
            actionDuration = 22;
            // Each target has its own 22 frames, starting where the previous target's frames end.
            int roundStart = targetIndex * actionDuration;
            setPosition(roundStart + 1, actor, slotPositions[targets[targetIndex].placementIndex][0] + (targets[targetIndex].placementIndex < 3 ? 30 : -30), slotPositions[targets[targetIndex].placementIndex][1]);
            if (actionEffect != 0) {
                playEffect(roundStart + 2, actor.baseX, actor.baseY, actionEffect, activeUnit.facingLeft ? 1 : 0);
            } else {
                jumpFrame(roundStart + 2, roundStart + 8);
            }

            setAnimByte(roundStart + 9, actor, (byte)3);
            if (hitEffect != 0) {
                playEffect(roundStart + 11, targets[targetIndex].baseX, targets[targetIndex].baseY, hitEffect, targets[targetIndex].facingLeft ? 0 : 1);
            }

            applyDamage(roundStart + 12, actor, targets[targetIndex], true);
            applyDamage(roundStart + 16, actor, targets[targetIndex], true);
            applyBuff(roundStart + 20, targets[targetIndex]);
            snapToSlot(roundStart + 21, actor);
            advanceTarget(roundStart + actionDuration);
            phaseEnd = targets.length * actionDuration;
            break;
        case 2:
            // Timeline 2, single-target patterns. The cast effect plays at frame 1, or the frame
            // jumps to commandOffset, where the cast pose starts. Skill id 4 instead poses 13 five
            // frames earlier and starts the 12-frame tile flash. At commandOffset + 7 it hides the
            // caster under an overlay lasting endOffset - commandOffset - 12 frames, shakes 16
            // frames after the second strike, and shows the caster again at endOffset - 1.
            if (actionEffect != 0) {
                playEffect(1, actor.baseX + 0, actor.baseY + 0, actionEffect, activeUnit.facingLeft ? 1 : 0);
            } else {
                jumpFrame(1, commandOffset);
            }

            if (actionId != 4) {
                setAnimByte(commandOffset, actor, (byte)9);
            } else {
                setAnimByte(commandOffset - 5, actor, (byte)13);
            }

            if (actionId == 4 && actionFrame == commandOffset - 5) {
                fadeTimer = 12;
            }

            if (actionId == 4 && actionFrame == commandOffset + 7) {
                actor.active = false;
                shakeTimer = endOffset - commandOffset - 12;
            }

            if (actionId == 4 && actionFrame == secondStrikeOffset + 16) {
                shakeAmount = 8;
            }

            if (counterEffect != 0) {
                playEffect(commandOffset, actor.baseX + 0, actor.baseY + 0, counterEffect, activeUnit.facingLeft ? 1 : 0);
            }

            for(int i = 0; i < targets.length; ++i) {
                clearBuffs(1 + commandOffset + skillOffset, targets[i]);

                for(int hit = 0; hit < hitCount; ++hit) {
                    switch(hitEffect) {
                    // hitEffect 3: hits come every 3 frames from strikeOffset. Even hits show at
                    // the target and deal damage 5 frames later; odd hits show 20 px higher and
                    // deal damage on the same frame. Only the hit with index hitCount - 1 is
                    // marked last.
                    case 3:
                        if (hit % 2 == 0) {
                            if (hitEffect != 0) {
                                playEffect(strikeOffset + hit * 3, targets[i].baseX, targets[i].baseY, hitEffect, targets[i].facingLeft ? 0 : 1);
                                applyDamage(strikeOffset + hit * 3 + 5, actor, targets[i], hit == hitCount - 1);
                            }
                        } else if (hitEffect != 0) {
                            playEffect(strikeOffset + hit * 3, targets[i].baseX, targets[i].baseY - 20, hitEffect, targets[i].facingLeft ? 0 : 1);
                            applyDamage(strikeOffset + hit * 3, actor, targets[i], hit == hitCount - 1);
                        }
                        break;
                    // hitEffect 4: offsets has three rows indexed by hit, so such skills need
                    // hitCount of at most 3. Each pass shifts all hitFrames hits by 3 frames, and
                    // every one is marked last.
                    case 4: {
                        byte[][] offsets = new byte[][]{{0, 30}, {0, -40}, {-25, -10}};
                        if (hitEffect != 0) {
                            playEffect(strikeOffset + hit * 3, targets[i].baseX + offsets[hit][0], targets[i].baseY + offsets[hit][1], hitEffect, targets[i].facingLeft ? 0 : 1);
                        }

                        for(int k = 0; k < MainScene.skills[actionId].hitFrames.length; ++k) {
                            if (k != 0) {
                                applyDamage(strikeOffset + MainScene.skills[actionId].hitFrames[k] + hit * 3, actor, targets[i], true);
                            }
                        }
                        break;
                    }
                    // hitEffect 5: passes are hitFrames[0] frames apart and each applies every
                    // hitFrames hit; a 5-frame flash starts 5 frames before the first pass ends.
                    case 5:
                        if (hitEffect != 0) {
                            // Until the strike, the shake is kept topped up to hitCount ×
                            // hitFrames[0] frames so it lasts over all hits.
                            if (actionFrame <= strikeOffset) {
                                shakeTimer = hitCount * MainScene.skills[actionId].hitFrames[0];
                                shakeAmount = hitCount * MainScene.skills[actionId].hitFrames[0];
                            }

                            playEffect(strikeOffset + hit * MainScene.skills[actionId].hitFrames[0], targets[i].baseX, targets[i].baseY, hitEffect, targets[i].facingLeft ? 0 : 1);
                        }

                        for(int k = 0; k < MainScene.skills[actionId].hitFrames.length; ++k) {
                            if (k != 0) {
                                applyDamage(strikeOffset + hit * MainScene.skills[actionId].hitFrames[0] + MainScene.skills[actionId].hitFrames[k], actor, targets[i], k == MainScene.skills[actionId].hitFrames.length - 1);
                            }
                        }

                        if (actionFrame == strikeOffset + MainScene.skills[actionId].hitFrames[0] - 5) {
                            flashTimer = 5;
                        }
                        break;
                    // hitEffect 11: one hit per pass at hitFrames[1] + 5 × hit with a 3-frame
                    // flash, so hitFrames needs at least two entries and hitCount at most 3.
                    case 11: {
                        byte[][] offsets = new byte[][]{{0, 0}, {0, -10}, {0, 10}};
                        if (hitEffect != 0) {
                            playEffect(strikeOffset + hit * 5, targets[i].baseX + offsets[hit][0], targets[i].baseY + offsets[hit][1], hitEffect, targets[i].facingLeft ? 0 : 1);
                        }

                        applyDamageWithEffects(strikeOffset + MainScene.skills[actionId].hitFrames[1] + hit * 5, actor, targets[i], (byte)0, (byte)3, hit == hitCount - 1);
                        break;
                    }
                    // hitEffect 32: a four-part effect using ids hitEffect to hitEffect + 3 at
                    // strikeOffset, +17, +17 and +20, followed by the hitFrames hits.
                    case 32:
                        playEffect(strikeOffset, targets[i].baseX, targets[i].baseY, hitEffect, targets[i].facingLeft ? 0 : 1);
                        playEffect(strikeOffset + 17, targets[i].baseX, targets[i].baseY, hitEffect + 1, targets[i].facingLeft ? 0 : 1);
                        playEffect(strikeOffset + 17, targets[i].baseX, targets[i].baseY, hitEffect + 2, targets[i].facingLeft ? 0 : 1);
                        playEffect(strikeOffset + 20, targets[i].baseX, targets[i].baseY, hitEffect + 3, targets[i].facingLeft ? 0 : 1);

                        for(int k = 0; k < MainScene.skills[actionId].hitFrames.length; ++k) {
                            if (k != 0) {
                                applyDamage(strikeOffset + MainScene.skills[actionId].hitFrames[k], actor, targets[i], k == MainScene.skills[actionId].hitFrames.length - 1);
                            }
                        }
                        break;
                    default:
                        // Skill id 17 adds three copies of effect 30 and a 2-frame red overlay 18
                        // frames after the second strike.
                        if (actionId == 17 && actionFrame == secondStrikeOffset + 18) {
                            int rise = 15;
                            playEffect(secondStrikeOffset + 18, targets[i].baseX - 40, targets[i].baseY - rise, 30, targets[i].facingLeft ? 0 : 1);
                            playEffect(secondStrikeOffset + 18, targets[i].baseX + 60, targets[i].baseY - rise, 30, targets[i].facingLeft ? 0 : 1);
                            playEffect(secondStrikeOffset + 18, targets[i].baseX + 90, targets[i].baseY - rise, 30, targets[i].facingLeft ? 0 : 1);
                            hitFlashTimer = 2;
                        }

                        // hitEffects 17 and 28 give first-segment hits a shake and flash;
                        // second-segment hits never shake or flash.
                        switch(hitEffect) {
                        case 17:
                            this.strikeShake = 3;
                            this.strikeFlash = 2;
                            break;
                        case 28:
                            this.strikeShake = 3;
                            this.strikeFlash = 1;
                            break;
                        default:
                            this.strikeShake = 0;
                            this.strikeFlash = 0;
                        }

                        switch(followEffect) {
                        default:
                            this.secondStrikeShake = 0;
                            this.secondStrikeFlash = 0;
                            if (hitEffect != 0) {
                                playEffect(strikeOffset, targets[i].baseX, targets[i].baseY, hitEffect, targets[i].facingLeft ? 0 : 1);
                            } else {
                                jumpFrame(strikeOffset, hit * MainScene.skills[actionId].hitFrames2[0]);
                            }

                            for(int k = 0; k < MainScene.skills[actionId].hitFrames.length; ++k) {
                                if (k != 0) {
                                    // When a follow effect exists, the last first-segment hit is
                                    // not flagged as final; the last hitFrames2 hit is.
                                    applyDamageWithEffects(strikeOffset + MainScene.skills[actionId].hitFrames[k], actor, targets[i], this.strikeShake, this.strikeFlash, followEffect != 0 ? false : k == MainScene.skills[actionId].hitFrames.length - 1);
                                }
                            }

                            if (followEffect != 0) {
                                playEffect(secondStrikeOffset, targets[i].baseX, targets[i].baseY, followEffect, targets[i].facingLeft ? 0 : 1);
                            }

                            for(int k = 0; k < MainScene.skills[actionId].hitFrames2.length; ++k) {
                                if (k != 0) {
                                    applyDamageWithEffects(secondStrikeOffset + MainScene.skills[actionId].hitFrames2[k], actor, targets[i], this.secondStrikeShake, this.secondStrikeFlash, k == MainScene.skills[actionId].hitFrames2.length - 1);
                                }
                            }
                        }
                    }
                }

                // For each target, the caster's pose resets at endOffset - 2, and stat buffs and
                // the status roll land at endOffset - 5.
                setAnimByte(endOffset - 2, actor, (byte)0);
                setBuffs(endOffset - 5, targets[i]);
                applyBuff(endOffset - 5, targets[i]);
            }

            // Shows the caster again on the last frame, undoing the hide used by skill id 4.
            if (actionFrame == endOffset - 1) {
                actor.active = true;
            }

            phaseEnd = endOffset;
            break;
        case 3:
            // Timeline 3, area skills. Effects play once per pass at the centre slot, while damage
            // runs per target: hitCount passes of hitFrames hits, then multiHitCount passes of
            // hitFrames2 hits, with the last hit of each pass marked last. targets[0] decides the
            // effect flip, so at least one target is needed.
            if (actionEffect != 0) {
                playEffect(1, actor.baseX, actor.baseY, actionEffect, activeUnit.facingLeft ? 1 : 0);
            } else {
                jumpFrame(1, commandOffset);
            }

            setAnimByte(commandOffset, actor, (byte)9);
            if (counterEffect != 0) {
                playEffect(commandOffset, actor.baseX + 0, actor.baseY + 0, counterEffect, activeUnit.facingLeft ? 1 : 0);
            }

            // area effects are centred on the middle left slot
            short centerX = slotPositions[1][0];
            short centerY = slotPositions[1][1];

            for(int hit = 0; hit < hitCount; ++hit) {
                switch(hitEffect) {
                default:
                    if (hitEffect != 0) {
                        playEffect(strikeOffset + hit * MainScene.skills[actionId].hitFrames[0], centerX, centerY, hitEffect, targets[0].facingLeft ? 0 : 1);
                    } else {
                        jumpFrame(strikeOffset + hit * MainScene.skills[actionId].hitFrames[0], hit * MainScene.skills[actionId].hitFrames2[0]);
                    }

                    if (followEffect != 0) {
                        playEffect(secondStrikeOffset + hit * MainScene.skills[actionId].hitFrames2[0], centerX, centerY, followEffect, targets[0].facingLeft ? 0 : 1);
                    }
                }
            }

            // Each target takes hitCount rounds of hitFrames hits, then multiHitCount rounds of
            // hitFrames2 hits. Each round is offset by that segment's length.
            for(int i = 0; i < targets.length; ++i) {
                for(int hit = 0; hit < hitCount; ++hit) {
                    for(int k = 0; k < MainScene.skills[actionId].hitFrames.length; ++k) {
                        if (k != 0) {
                            applyDamage(strikeOffset + hit * MainScene.skills[actionId].hitFrames[0] + MainScene.skills[actionId].hitFrames[k], actor, targets[i], k == MainScene.skills[actionId].hitFrames.length - 1);
                        }
                    }
                }

                for(int hit = 0; hit < multiHitCount; ++hit) {
                    for(int k = 0; k < MainScene.skills[actionId].hitFrames2.length; ++k) {
                        if (k != 0) {
                            applyDamage(secondStrikeOffset + hit * MainScene.skills[actionId].hitFrames2[0] + MainScene.skills[actionId].hitFrames2[k], actor, targets[i], k == MainScene.skills[actionId].hitFrames2.length - 1);
                        }
                    }
                }

                setAnimByte(endOffset - 2, actor, (byte)0);
                clearBuffs(commandOffset + skillOffset, targets[i]);
                setBuffs(endOffset - 5, targets[i]);
                applyBuff(endOffset - 5, targets[i]);
            }

            phaseEnd = endOffset;
            break;
        case 4:
            short[][] jitter = new short[][]{{10, 10}, {-20, 20}, {10, -20}, {-10, 10}, {0, 20}, {15, 0}, {-10, 10}, {0, 10}};
            // Timeline 4 plays effects and hits on each target. First-segment hits go through
            // applyDamageWithEffects with a 2-frame flash, second-segment hits through
            // applyDamage. Skill id 14 starts rain at commandOffset + 5, poses again at
            // commandOffset + skillOffset + 34, and clears the rain at endOffset - 3.
            if (actionEffect != 0) {
                playEffect(1, actor.baseX + 0, actor.baseY + 0, actionEffect, activeUnit.facingLeft ? 1 : 0);
            } else {
                jumpFrame(1, commandOffset);
            }

            setAnimByte(commandOffset, actor, (byte)9);
            if (actionId == 14 && actionFrame == commandOffset + 5) {
                MainScene.initRain(true);
            }

            if (actionId == 14) {
                setAnimByte(commandOffset + skillOffset + 34, actor, (byte)9);
            }

            if (counterEffect != 0) {
                playEffect(commandOffset, actor.baseX + 0, actor.baseY + 0, counterEffect, activeUnit.facingLeft ? 1 : 0);
            }

            for(int i = 0; i < targets.length; ++i) {
                clearBuffs(1 + commandOffset + skillOffset, targets[i]);

                for(int hit = 0; hit < hitCount; ++hit) {
                    switch(hitEffect) {
                    // hitEffect 8: one hit every 6 frames over slot hit % 3, moved to the
                    // right-side rows 3–5 when the target does not face left. hitEffect plays 30
                    // px above the slot, and followEffect plus the damage land on the slot 4
                    // frames later. A shake of hitFrames[0] frames starts at the strike.
                    case 8:
                        if (hitEffect != 0) {
                            if (actionFrame == strikeOffset) {
                                shakeAmount = MainScene.skills[actionId].hitFrames[0];
                                shakeTimer = MainScene.skills[actionId].hitFrames[0];
                            }

                            int pattern = hit % 8;
                            int slot = hit % 3;
                            if (!targets[i].facingLeft) {
                                slot += 3;
                            }

                            playEffect(strikeOffset + hit * 6, slotPositions[slot][0], slotPositions[slot][1] - 30, hitEffect, targets[i].facingLeft ? 0 : 1);
                            playEffect(strikeOffset + hit * 6 + 4, slotPositions[slot][0], slotPositions[slot][1], followEffect, targets[i].facingLeft ? 0 : 1);
                            applyDamage(strikeOffset + hit * 6 + 4, actor, targets[i], hit == hitCount - 1);
                        }
                        break;
                    default:
                        if (hitEffect != 0) {
                            playEffect(strikeOffset + hit * MainScene.skills[actionId].hitFrames[0], targets[i].baseX, targets[i].baseY, hitEffect, targets[i].facingLeft ? 0 : 1);
                        } else {
                            jumpFrame(strikeOffset + hit * MainScene.skills[actionId].hitFrames[0], hit * MainScene.skills[actionId].hitFrames2[0]);
                        }

                        for(int k = 0; k < MainScene.skills[actionId].hitFrames.length; ++k) {
                            if (k != 0) {
                                applyDamageWithEffects(strikeOffset + hit * MainScene.skills[actionId].hitFrames[0] + MainScene.skills[actionId].hitFrames[k], actor, targets[i], (byte)0, (byte)2, k == MainScene.skills[actionId].hitFrames.length - 1);
                            }
                        }

                        if (followEffect != 0) {
                            playEffect(secondStrikeOffset + hit * MainScene.skills[actionId].hitFrames2[0], targets[i].baseX, targets[i].baseY, followEffect, targets[i].facingLeft ? 0 : 1);
                        }

                        for(int k = 0; k < MainScene.skills[actionId].hitFrames2.length; ++k) {
                            if (k != 0) {
                                applyDamage(secondStrikeOffset + hit * MainScene.skills[actionId].hitFrames2[0] + MainScene.skills[actionId].hitFrames2[k], actor, targets[i], k == MainScene.skills[actionId].hitFrames2.length - 1);
                            }
                        }
                    }
                }

                setAnimByte(endOffset - 5, actor, (byte)0);
                if (actionFrame == endOffset - 3) {
                    MainScene.clearRain();
                }

                setBuffs(endOffset - 2, targets[i]);
                applyBuff(endOffset - 2, targets[i]);
            }

            phaseEnd = endOffset;
            break;
        // Timelines 5 to 8 have fixed lengths: defend 12 frames, flee pose 20, item 20, and the
        // instant finish 12 with no scheduled steps.
        case 5:
            setDefending(1);
            phaseEnd = 12;
            break;
        case 6:
            setAnimDefend(1, actor);
            phaseEnd = 20;
            break;
        case 7:
            // Item use: a cast effect at frame 1, or a jump straight to 7 (see jumpFrame); pose 9
            // at 7 and back to 0 at 10; recovery and status clearing at 13; buffs and a status
            // roll at 14; end at 20. beginItem zeroes buffValues and buffKind, so the frame-14
            // calls change nothing for items.
            if (actionEffect != 0) {
                playEffect(1, actor.baseX + 0, actor.baseY + 0, actionEffect, activeUnit.facingLeft ? 1 : 0);
            } else {
                jumpFrame(1, 7);
            }

            setAnimByte(7, actor, (byte)9);

            for(int i = 0; i < targets.length; ++i) {
                applyDamage(13, actor, targets[i], true);
                clearBuffs(13, targets[i]);
                setAnimByte(10, actor, (byte)0);
                setBuffs(14, targets[i]);
                applyBuff(14, targets[i]);
            }

            phaseEnd = 20;
            break;
        case 8:
            phaseEnd = 12;
            break;
        }

        // The timeline fields reset before nextUnit so the next action starts at frame 0 with a
        // fresh end. fireCallback runs last, after phase 1 has been queued.
        if (++actionFrame >= phaseEnd) {
            phaseEnd = 0;
            actionFrame = 0;
            endOffset = 0;
            Character.debugEnabled = false;
            if (this.flagA) {
            }

            nextUnit();
            fireCallback();
        }

    }

    /**
     * Knocks out every living opponent of activeUnit and plays the 12-frame timeline 8. fastEnd
     * is cleared, so this runs once per setting.
     */
    public void fastEndBattle() {
        actionType = 0;
        actor = activeUnit;
        actionAnim = 8;
        actionEffect = 0;
        hitEffect = 0;
        targets = pickTargets(3);

        for(int i = 0; i < targets.length; ++i) {
            targets[i].setState((byte)2);
            targets[i].hp = 0;
        }

        targetIndex = 0;
        actionFrame = 0;
        actionName = "必杀";
        // Phase 9 plays timeline 8, whose 12 frames end in nextUnit; phase 1 then finds a
        // wiped-out side and ends the battle.
        setPhase(9);
        fastEnd = false;
    }

    /**
     * Handles keys by phase and ignores them while inputLocked is set. 50, 52, 53, 54 and 56 are
     * the MIDP key codes for the number keys 2, 4, 5, 6 and 8, matched alongside negative device
     * key codes. Confirm is -5, -6 or 53, and cancel is -7.
     */
    public void onKey(int key) {
        if (!inputLocked) {
            switch(phase) {
            case 4:
                switch(key) {
                case -6:
                case -5:
                case 53:
                    switch(menuCursor) {
                    // Attack: a hero with suit index 10 attacks all living opponents through
                    // target kind 3; any other hero picks one left unit through kind 2.
                    case 0:
                        if (activeUnit.canMove) {
                            actionType = 0;
                            if (GameCanvas.getSuitIndex(activeUnit.heroIndex) == 10) {
                                selectAction(3);
                            } else {
                                selectAction(2);
                            }
                        } else {
                            GameCanvas.showMessage("无法攻击", 1);
                        }
                        break;
                    // A unit without skills gets no response from this slot.
                    case 1:
                        if (activeUnit.skills != null) {
                            if (activeUnit.canJump) {
                                actionType = 1;
                                scrollOffset = 0;
                                listCursor = 0;
                                GameCanvas.marqueeOffset = 0;
                                setPhase(5);
                            } else {
                                GameCanvas.showMessage("无法使用技能", 1);
                            }
                        }
                        break;
                    case 2:
                        actionType = 2;
                        scrollOffset = 0;
                        listCursor = 0;
                        GameCanvas.marqueeOffset = 0;
                        setPhase(6);
                        break;
                    case 3:
                        // Slot 3 opens GameCanvas's alternate list with ids 0 to 9 and stays in
                        // phase 4.
                        GameCanvas.instance.showAltList(new short[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
                        break;
                    case 4:
                        if (autoBattle) {
                            beginFlee(activeUnit);
                            setPhase(9);
                        } else {
                            GameCanvas.showMessage("不可逃跑", 1);
                        }
                    }
                    break;
                case -4:
                case 54:
                    // The cursor wraps over slots 0 to 4: moving right from 4 goes to 0, and
                    // moving left from 0 goes to 4.
                    menuCursor = (menuCursor + 1) % 5;
                    break;
                case -3:
                case 52:
                    menuCursor = (menuCursor + 5 - 1) % 5;
                }
                break;
            case 5:
                switch(key) {
                case -7:
                    setPhase(4);
                    scrollOffset = 0;
                    break;
                case -6:
                case -5:
                case 53:
                    // Phase 5 is entered only when skills is non-null, so this read is in range.
                    // Checks run in order: hp must exceed hpCost (hp 30 against cost 30 is
                    // refused, so paying never leaves 0); mp must cover mpCost unless the cost is
                    // 99; passives are refused; and a cost-99 skill needs a gauge of 12.
                    RecordData skill = MainScene.skills[activeUnit.skills[listCursor]];
                    // a cost of 99 means the skill consumes the full rage gauge
                    if (activeUnit.hp <= skill.hpCost) {
                        GameCanvas.showMessage("生命值过低", 1);
                    } else if (activeUnit.mp >= skill.mpCost || skill.mpCost == 99) {
                        if (skill.attackMode == 6) {
                            GameCanvas.showMessage("被动技能", 1);
                        } else if (skill.mpCost == 99 && activeUnit.hitCounter < 12) {
                            GameCanvas.showMessage("怒气不足", 1);
                        } else {
                            // The skill's targetType field is the target kind passed to
                            // selectAction.
                            selectAction(skill.targetType);
                        }
                    } else {
                        GameCanvas.showMessage("法力不足", 1);
                    }
                    break;
                case -2:
                case 56:
                    if (activeUnit.skills != null) {
                        // Moving below the last visible row scrolls by one, keeping the cursor
                        // among the five rows shown.
                        if (listCursor < activeUnit.skills.length - 1) {
                            ++listCursor;
                            if (listCursor >= scrollOffset + 5) {
                                ++scrollOffset;
                            }
                        }

                        GameCanvas.marqueeOffset = 0;
                    }
                    break;
                case -1:
                case 50:
                    if (activeUnit.skills != null) {
                        if (listCursor > 0) {
                            --listCursor;
                            if (listCursor < scrollOffset) {
                                --scrollOffset;
                            }
                        }

                        GameCanvas.marqueeOffset = 0;
                    }
                }
                break;
            case 6:
                switch(key) {
                case -7:
                    setPhase(4);
                    scrollOffset = 0;
                    break;
                case -6:
                case -5:
                case 53:
                    if (MainScene.itemBag.size() > 0) {
                        // The item under the cursor decides the target kind; items with useLimit 0
                        // are refused.
                        short[] entry = (short[])MainScene.itemBag.elementAt(listCursor);
                        if (MainScene.items[entry[0]].useLimit == 0) {
                            GameCanvas.showMessage("无法使用", 1);
                        } else {
                            selectAction(MainScene.items[entry[0]].targetKind);
                        }
                    }
                    break;
                case -2:
                case 56:
                    GameCanvas.linesHold = 0;
                    GameCanvas.linesScroll = 0;
                    if (listCursor < MainScene.itemBag.size() - 1) {
                        ++listCursor;
                        if (listCursor >= scrollOffset + 5) {
                            ++scrollOffset;
                        }
                    }

                    GameCanvas.marqueeOffset = 0;
                    break;
                case -1:
                case 50:
                    GameCanvas.linesHold = 0;
                    GameCanvas.linesScroll = 0;
                    if (listCursor > 0) {
                        --listCursor;
                        if (listCursor < scrollOffset) {
                            --scrollOffset;
                        }
                    }

                    GameCanvas.marqueeOffset = 0;
                }
                break;
            case 7:
                switch(key) {
                case -7:
                    // Cancel returns to the menu or list that opened target choice.
                    setPhase(savedPhase);
                    break;
                case -6:
                case -5:
                case 53:
                    // actionType was set when the command was chosen in phase 4: 0 attack, 1
                    // skill, 2 item.
                    switch(actionType) {
                    case 0:
                        if (GameCanvas.getSuitIndex(activeUnit.heroIndex) == 10) {
                            beginAttack(activeUnit, pickEnemyTargets(true, true));
                        } else {
                            // A single attack always targets leftUnits[targetSlot], the side that
                            // kind 2 cursors over.
                            beginAttack(activeUnit, new Character[]{leftUnits[targetSlot]});
                        }
                        break;
                    case 1:
                        beginSkill(activeUnit, getTargetsFor(actionKindCode), activeUnit.skills[listCursor]);
                        // Costs are paid after beginSkill has read the record: hp by hpCost, then
                        // either the whole rage gauge for cost 99 or the mp cost.
                        activeUnit.hp -= MainScene.skills[activeUnit.skills[listCursor]].hpCost;
                        if (MainScene.skills[activeUnit.skills[listCursor]].mpCost == 99) {
                            activeUnit.hitCounter = 0;
                        } else {
                            activeUnit.mp -= MainScene.skills[activeUnit.skills[listCursor]].mpCost;
                        }
                        break;
                    case 2:
                        // The item comes out of the bag after beginItem has read it, unless its
                        // reusable flag is set.
                        short itemId = ((short[])MainScene.itemBag.elementAt(listCursor))[0];
                        beginItem(activeUnit, getTargetsFor(actionKindCode), itemId);
                        if (MainScene.items[itemId].reusable == 0) {
                            MainScene.removeItem(MainScene.itemBag, itemId, 1);
                        }
                    }

                    setPhase(9);
                    break;
                case -2:
                case 56:
                    targetSlot = prevTargetIndex(targetSlot);
                    break;
                case -1:
                case 50:
                    targetSlot = nextTargetIndex(targetSlot);
                }
                break;
            case 8:
                GameCanvas.talkKeyPressed = true;
                break;
            case 10:
                System.out.println("B_WIN111111111111111");
                // Keys are ignored until the message has slid in (phaseTimer 3, see
                // drawMessageBox). Each later press shows the next level-up message, and once
                // checkLevelUp has nothing left the battle leaves through phase 12.
                if (phaseTimer < 3) {
                    return;
                }

                if (!checkLevelUp()) {
                    int capped = 0;
                    if (levelCap < 99) {
                        for(int i = 0; i < rightCount; ++i) {
                            if (rightUnits[i].level >= levelCap && rightUnits[i].heroIndex != 7) {
                                int capReached = 1;
                            }
                        }
                    }

                    setPhase(12);
                }
                break;
            case 11:
                // Defeat: any key leaves through phase 12.
                setPhase(12);
                break;
            default:
                break;
            }

        }
    }

    public void onHookEmpty(int key) {
    }

    /**
     * Forces a skill for a given unit from outside the turn flow; side 0 is left, any other value
     * right. activeUnit is set first because pickTargets reads it. battleEnded makes phase 1
     * return at once, so after this action no further turn is picked until setupBattle clears the
     * flag. No cost is paid.
     */
    public static void startUnitAction(int side, int slot, int skillId) {
        battleEnded = true;
        activeUnit = side == 0 ? leftUnits[slot] : rightUnits[slot];
        instance.beginSkill(activeUnit, pickTargets(MainScene.skills[skillId].targetType), skillId);
        setPhase(9);
        instance.menuCursor = 0;
    }

    /**
     * Handles one pending event per call, returning true when it showed a message and false when
     * nothing is left. Right units with heroIndex 0–3 below level 99 are checked in slot order. A
     * unit at or above levelCap has its pending experience discarded with a cap message.
     * Otherwise, when pendingExp reaches expNeeded, levelUp runs and the message names the new
     * level and, unless -1 comes back, the skill learned.
     */
    public boolean checkLevelUp() {
        for(int i = 0; i < rightCount; ++i) {
            if (rightUnits[i].heroIndex <= 3 && rightUnits[i].level < 99) {
                if (rightUnits[i].level >= levelCap && rightUnits[i].pendingExp > 0) {
                    rightUnits[i].pendingExp = 0;
                    if (rightUnits[i].level < 99) {
                        showMessage(new String[]{rightUnits[i].heroName + " : " + "等级已达上限", "无法获得经验"});
                        return true;
                    }
                } else if (rightUnits[i].pendingExp >= rightUnits[i].expNeeded) {
                    int learned = rightUnits[i].levelUp();
                    String[] lines = new String[learned == -1 ? 1 : 2];
                    lines[0] = rightUnits[i].heroName + "升到" + rightUnits[i].level + "级";
                    if (lines.length > 1) {
                        lines[1] = rightUnits[i].heroName + "学会" + " " + MainScene.skills[learned].name;
                    }

                    showMessage(lines);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Registers a script label to jump to when the next action timeline ends.
     */
    public static void setCallback(ScriptRunner runner, String label) {
        callback = runner;
        pendingMessage = label;
    }

    /**
     * Jumps once and then clears the callback, so a later action does not jump again.
     */
    public static void fireCallback() {
        if (callback != null) {
            callback.jumpTo(pendingMessage);
            callback = null;
            pendingMessage = null;
        }
    }
}
