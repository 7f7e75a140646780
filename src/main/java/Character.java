/**
 * Models one battle combatant: its stats, equipment, skills, timed status effects and the
 * animation state that drives its sprite. The constructor copies one template row of the NpcData
 * tables, then fills hp and mp from getMaxHp and getMaxMp. Each update promotes the state
 * requested through setState and runs a per-state step, chosen by modelId, that sets frameIndex
 * and pixel offsets. draw then paints the body, a ground ring and any active effect overlays at
 * baseX and baseY, which setPlacement supplies. Combat calls such as receiveHit, applyKnockback
 * and recover change hp or mp and pick a reaction state. The stat getters combine base fields with
 * MainScene.equips entries, countSkill counts, the buffs and effects arrays and
 * GameCanvas.getSuitIndex.
 */
public class Character {

    public static final byte STATE_IDLE = 0;
    public static final byte STATE_WALK_START = 1;
    public static final byte STATE_WALK = 2;
    public static final byte STATE_GUARD = 0;
    public static final byte STATE_HIT = 2;
    public static final byte STATE_FALL = 3;
    public static final byte STATE_DEAD = 4;
    public static final byte STATE_SKILL_A = 5;
    public static final byte STATE_SKILL_B = 6;
    public static final byte STATE_SKILL_C = 7;
    public static final byte STATE_SKILL_D = 8;
    public static final byte STATE_SKILL_E = 9;
    public static final byte STATE_SKILL_F = 10;
    public static final byte STATE_SKILL_G = 11;
    public static final byte STATE_SKILL_H = 12;
    public static final byte STATE_SKILL_I = 13;

    /**
     * currentState is the state being animated and nextState the one requested. When they differ,
     * update copies nextState over and restarts frameStep, so a request made through setState is
     * first animated by the next update call.
     */
    public byte currentState;
    public byte nextState;
    public int baseX;
    public int baseY;
    public int armor;
    public int powerBonus;
    /**
     * frameIndex is the sprite frame passed to Painter. frameStep indexes the current motion's
     * frames and, in states driven by local offset tables, those tables too, so it must stay
     * inside both.
     */
    public int frameIndex;
    public int frameStep;
    public byte[] flags;

    /**
     * facingLeft is true only for direction 0 (see setPlacement). It negates the per-state x
     * offsets and sets the flip handed to applyFrame, which advanced models receive inverted.
     */
    boolean facingLeft;
    boolean canMove = true;
    boolean canJump = true;
    boolean canAttack = true;
    /**
     * damage is the per-tick amount that applyEffects copies from effect slot 2 and that
     * applyKnockback takes from hp. clearEffects and applyEffects both zero it first.
     */
    int damage;
    /**
     * When defending is set, receiveHit halves hits marked as guard-reducible and plays state 4
     * instead of 5 or 6.
     */
    boolean defending;
    boolean active = true;
    /**
     * animSet selects the NpcData.fighterMotions row read by getFrameValue. The constructor sets
     * it only for modelId below 40, so other models keep the default 0.
     */
    short animSet;

    public static final byte MODE_NONE = 0;
    public static final byte MODE_ONE = 1;
    public static final byte MODE_TWO = 2;
    public static final byte MODE_THREE = 3;
    public static final byte MODE_FOUR = 4;
    public static final byte MODE_FIVE = 5;
    public static final byte MODE_SIX = 6;

    /**
     * offsetX and offsetY are the negated anchor columns of the current motion frame, and they are
     * added to the body's draw position.
     */
    byte offsetX;
    byte offsetY;
    /**
     * frameTimer counts the updates left on the current motion frame. applyFrame reloads it from
     * the frame's duration column once it reaches zero or below.
     */
    byte frameTimer = 0;
    byte walkSpeed;

    /**
     * bodyImages and bodyLayout come from NpcData for modelId below 40. draw paints the body only
     * when both are non-null, so other models show only their ring and effects.
     */
    byte[][] bodyImages;
    byte[][] bodyLayout;
    byte[][] extraLayouts;

    /**
     * The constructor reads the reward and drop fields from propStats columns 7, 8, 10, 11 and 12.
     */
    int expReward;
    int goldReward;
    int dropRate;
    int dropItem;
    byte dropEquip;

    /**
     * pendingExp is the experience gathered toward the next level, and expNeeded is the threshold
     * from expForLevel. levelUp subtracts the threshold and then recomputes it.
     */
    int pendingExp;
    int expNeeded;
    int heroIndex;
    String heroName;
    short spriteId;
    int baseAttack;
    /**
     * hitRange is the ring radius that draw passes to MainScene.drawRing. The constructor
     * overwrites the initial 20 with 30.
     */
    int hitRange = 20;

    int level;
    int hp;
    int baseMaxHp;
    int mp;
    int baseMaxMp;
    int attack;
    int defense;
    int agility;
    int dodge;
    int critRate;
    int bonusDefense;
    /**
     * hitCounter rises by one per hit that lands, or by two when getSuitIndex returns 4. It stops
     * rising once it reaches 12, though a double step from 11 ends at 13. Above 11, getAttack adds
     * 10 percent.
     */
    int hitCounter = 0;
    int modelId;
    /**
     * skills holds learned skill ids, and null means none. addSkill and removeSkill replace the
     * array rather than edit it in place. getCritRate, getDodge and resistsStatus scan it.
     */
    byte[] skills;
    /**
     * Each of the four equipSlots rows holds an index into MainScene.equips in column 0, or -1
     * when empty as the constructor sets it. The row is followed by three ids that countSkill
     * counts.
     */
    byte[][] equipSlots = new byte[4][4];

    public static final byte DIR_DOWN = 0;
    public static final byte DIR_LEFT = 1;
    public static final byte DIR_UP = 2;
    public static final byte DIR_RIGHT = 3;

    /**
     * Each buffs row is {active counter, percent}, and a row counts only while column 0 is above
     * zero. The getters read row 0 for attack, 1 for defense, 2 for speed and 3 for dodge.
     */
    byte[][] buffs = new byte[4][2];

    public static final byte PART_HEAD = 0;
    public static final byte PART_BODY = 1;
    public static final byte PART_SHIELD = 2;
    public static final byte PART_WEAPON = 3;

    /**
     * Each effects row is {active counter, value} and is active while column 0 is above zero. Slot
     * 2 carries periodic damage, slots 3 and 5 block attacking, slot 4 halves attack, slot 6
     * blocks moving and jumping and swaps the drawn sprite, and slot 7 zeroes defense. drawEffects
     * overlays an animation for slots 2, 3 and 5 to 12.
     */
    short[][] effects = new short[15][2];

    public static final byte ACT_MOVE = 1;
    public static final byte ACT_JUMP = 2;
    public static final byte ACT_ATTACK = 3;
    public static final byte ACT_DEFEND = 4;
    public static final byte ACT_HEAL = 5;
    public static final byte ACT_ITEM = 6;
    public static final byte ACT_SPELL = 7;
    public static final byte ACT_RUN = 8;
    public static final byte ACT_CHARGE = 9;
    public static final byte ACT_SHOOT = 10;
    public static final byte ACT_SLAM = 11;
    public static final byte ACT_BLOCK = 12;
    public static final byte ACT_TAUNT = 13;
    public static final byte ACT_REST = 14;

    /**
     * setPlacement stores direction and placementIndex, derives facingLeft and the base position
     * from them, and clears placed.
     */
    public int direction;
    public int placementIndex;
    public boolean placed;
    /**
     * frameOffsetX and frameOffsetY are extra pixel shifts taken from the per-state offset tables.
     * update zeroes them on each call, so states without a table draw unshifted.
     */
    int frameOffsetX;
    int frameOffsetY;

    /**
     * One row per slash frame, passed whole to Painter.draw as that frame's bounds. The first
     * column grows by 19 per row, which is the width given in the third column.
     */
    static byte[][] slashBounds = { {
            0, 0, 19, 49
        }, {
            19, 0, 19, 49
        }, {
            38, 0, 19, 49
        }, {
            57, 0, 19, 49
        }, {
            76, 0, 19, 49
        }
    };
    /**
     * For each slash frame, drawSlashEffect subtracts column 0, or column 1 when flipped, from x
     * and adds column 3 to y.
     */
    static byte[][] slashParams = { {
            10, 9, 48, 1
        }, {
            10, 9, 47, 1
        }, {
            10, 9, 43, 1
        }, {
            10, 9, 48, 1
        }, {
            10, 9, 47, 1
        }
    };
    /**
     * Each effect animation keeps its own frame counter, which advances by one on every draw call
     * of that effect and wraps at its length.
     */
    int slashAnimIndex;

    static byte[][] thrustBounds = { {
            0, 0, 9, 16
        }, {
            9, 0, 9, 16
        }, {
            18, 0, 11, 16
        }, {
            29, 0, 11, 16
        }
    };
    static byte[][] thrustParams = { {
            0, 9, 16, 0
        }, {
            -1, 10, 16, 0
        }, {
            0, 11, 16, 0
        }, {
            -1, 12, 16, 0
        }
    };
    int thrustAnimIndex;

    static byte[][] stabBounds = { {
            0, 0, 35, 19
        }, {
            0, 20, 34, 18
        }, {
            0, 39, 35, 18
        }
    };
    static byte[][] stabParams = { {
            18, 17, 19, 0
        }, {
            18, 16, 19, -1
        }, {
            18, 17, 19, -1
        }
    };
    int stabAnimIndex;
    int shotAnimIndex;
    int pierceAnimIndex;
    int spinAnimIndex;

    /**
     * pierceParams and pierceBounds feed drawEffectByType, not drawPierceEffect, which builds its
     * own local tables.
     */
    static byte[][] pierceParams = { {
            18, 22, 9, 9
        }, {
            18, 20, 9, 9
        }, {
            15, 17, 11, 7
        }, {
            19, 21, 9, 7
        }
    };
    static byte[][] pierceBounds = { {
            0, 0, 40, 18
        }, {
            41, 0, 38, 18
        }, {
            0, 18, 32, 18
        }, {
            33, 19, 40, 17
        }
    };
    int typedAnimIndex;
    /**
     * facingOffset is the motion frame's facing column, xored with 1 when applyFrame is asked to
     * flip. draw turns it into the Painter flip flag.
     */
    byte facingOffset;
    public static boolean debugEnabled = false;
    /**
     * receiveHit sets defeated when it is asked to mark a hit that leaves hp at zero. Advanced
     * states 4, 5 and 6 move to state 2 only when defeated is set, and they clear it as they do.
     */
    boolean defeated = false;

    public Character(int heroIndex) {
        this.heroIndex = heroIndex;
        // The template row heroIndex is read from parallel NpcData tables. These are propNames;
        // propStats columns 0 baseAttack, 1 level, 2 to 6 attack, defense, agility, dodge and
        // critRate, 7 and 8 rewards, 9 modelId and 10 to 12 drops; and propValues for base max hp
        // and mp.
        this.heroName = NpcData.propNames[heroIndex];
        this.level = NpcData.propStats[heroIndex][1];
        this.baseMaxHp = NpcData.propValues[heroIndex][0];
        this.baseMaxMp = NpcData.propValues[heroIndex][1];
        this.attack = NpcData.propStats[heroIndex][2];
        this.defense = NpcData.propStats[heroIndex][3];
        this.agility = NpcData.propStats[heroIndex][4];
        this.dodge = NpcData.propStats[heroIndex][5];
        this.critRate = NpcData.propStats[heroIndex][6];
        this.expReward = NpcData.propStats[heroIndex][7];
        this.goldReward = NpcData.propStats[heroIndex][8];
        this.baseAttack = NpcData.propStats[heroIndex][0];
        this.modelId = NpcData.propStats[heroIndex][9];
        this.dropRate = NpcData.propStats[heroIndex][10];
        this.dropItem = NpcData.propStats[heroIndex][11];
        this.dropEquip = (byte) NpcData.propStats[heroIndex][12];

        if (NpcData.propLists[heroIndex] == null) {
            this.skills = null;
        } else {
            // The skill list is copied, so this character's skills array never aliases the shared
            // NpcData row.
            this.skills = new byte[NpcData.propLists[heroIndex].length];
            System.arraycopy(NpcData.propLists[heroIndex], 0, this.skills, 0, NpcData.propLists[heroIndex].length);
        }

        // spriteId is looked up for every modelId, so modelId must index NpcData.stateCodes even
        // when it is 40 or more.
        this.spriteId = NpcData.stateCodes[this.modelId];
        this.hitRange = 30;

        if (this.modelId < 40) {
            this.bodyImages = NpcData.fighterClips[this.modelId];
            this.bodyLayout = NpcData.fighterFrames[this.modelId];
            this.animSet = (short) this.modelId;
        }

        // Models 0 to 2 start with no pending experience and a first threshold of expForLevel(0,
        // 0) = ((0 + 1) * 40 + 0) * 2 = 80.
        if (this.modelId < 3) {
            this.pendingExp = 0;
            this.expNeeded = this.expForLevel(0, 0);
        }

        // All slots start empty, and every getter skips a slot whose column 0 is -1.
        for (int slot = 0; slot < this.equipSlots.length; ++slot) {
            this.equipSlots[slot][0] = -1;
        }

        // With every slot empty, countSkill returns 0, so hp and mp start at exactly baseMaxHp and
        // baseMaxMp.
        this.hp = this.getMaxHp();
        this.mp = this.getMaxMp();

    }

    /**
     * Deactivates every effect and buff by zeroing only their counter column, leaving the stored
     * values in place. With reset, it also drops to state 0 at once by setting both currentState
     * and nextState, without waiting for update.
     */
    public void clearEffects(boolean reset) {
        for (int idx = 0; idx < this.effects.length; ++idx) {
            this.effects[idx][0] = 0;
        }

        for (int idx = 0; idx < this.buffs.length; ++idx) {
            this.buffs[idx][0] = 0;
        }

        this.damage = 0;

        if (reset) {
            this.frameStep = 0;
            this.currentState = 0;
            this.nextState = 0;
        }

    }

    /**
     * Requests a new state and restarts its frame step and timer. update restarts frameStep only
     * when the state changes, so requesting the state already playing restarts it through these
     * lines alone.
     */
    public void setState(byte state) {
        this.frameStep = 0;
        this.frameTimer = 0;
        this.nextState = state;
        // Entering state 2 drops all effects and buffs but keeps the state just requested.
        if (state == 2) {
            this.clearEffects(false);
        }

    }

    /**
     * placementIndex must be a valid row of BattleScene.slotPositions, from which the base
     * position is read.
     */
    public void setPlacement(int direction, int placementIndex) {
        this.direction = direction;
        this.placementIndex = placementIndex;
        this.facingLeft = direction == 0;
        this.baseX = BattleScene.slotPositions[placementIndex][0];
        this.baseY = BattleScene.slotPositions[placementIndex][1];
        this.placed = false;
    }

    /**
     * Rebuilds the restriction flags and damage from scratch on each call, so zeroing an effect's
     * counter lifts its restriction the next time this runs. Every active slot applies its own
     * restriction, and only slot 2 sets damage.
     */
    public void applyEffects() {
        this.canMove = true;
        this.canJump = true;
        this.canAttack = true;
        this.damage = 0;

        for (int idx = 0; idx < this.effects.length; ++idx) {
            if (this.effects[idx][0] > 0) {
                switch (idx) {
                    case 2:
                        this.damage = this.effects[idx][1];
                        break;
                    case 3:
                        this.canAttack = false;
                        break;
                    case 5:
                        this.canAttack = false;
                        break;
                    case 6:
                        this.canJump = false;
                        this.canMove = false;
                        break;
                }
            }
        }

    }

    /**
     * Offsets are cleared before the state step, so a state that uses an offset table must set
     * them on every update.
     */
    public void update() {
        this.frameOffsetX = 0;
        this.frameOffsetY = 0;
        if (this.currentState != this.nextState) {
            this.currentState = this.nextState;
            this.frameStep = 0;
        }

        // Models 0 to 2 use updateBasicStates and take the flip given by facingLeft. All other
        // models use updateAdvancedStates, which passes the opposite flip.
        if (this.modelId < 3) {
            this.updateBasicStates();
        } else {
            this.updateAdvancedStates();
        }

    }

    /**
     * Reads frame 0 of a motion without the null checks that getFrameValue makes. The recoil
     * states use it to hold a single still pose.
     */
    public byte getBaseFrameValue(byte state, byte index) {
        return NpcData.fighterMotions[this.animSet][state][0][index];
    }

    /**
     * When the requested state has no frame list, it falls back to frame 0 of state 0 whatever
     * frameStep is. Otherwise frameStep picks the frame, so it must be below that state's frame
     * count.
     */
    public byte getFrameValue(byte state, byte index) {
        if (this.animSet == -1) {
            System.out.println("有问题！");
            return 0;
        } else if (NpcData.fighterMotions[this.animSet] == null) {
            return 0;
        } else {
            return NpcData.fighterMotions[this.animSet][state] == null ? NpcData.fighterMotions[this.animSet][0][0][index] : NpcData.fighterMotions[this.animSet][state][this.frameStep][index];
        }
    }

    /**
     * Motion frame columns are 0 frame index, 1 facing, 2 duration, 3 x anchor, 4 mirrored x
     * anchor and 5 y anchor. For a frame {5, 0, 3, 10, 12, 40} with flip set, frameIndex becomes
     * 5, facingOffset 1, offsetX -12 and offsetY -40, and frameTimer becomes 3 if it had run out.
     */
    public void applyFrame(byte state, boolean flip) {
        this.frameIndex = this.getFrameValue(state, (byte) 0);
        this.facingOffset = (byte) (flip ? (this.getFrameValue(state, (byte) 1) ^ 1) : this.getFrameValue(state, (byte) 1));
        this.offsetX = (byte) (this.getFrameValue(state, flip ? (byte) 4 : (byte) 3) * -1);
        this.offsetY = (byte) (this.getFrameValue(state, (byte) 5) * -1);
        if (this.frameTimer <= 0) {
            this.frameTimer = this.getFrameValue(state, (byte) 2);
        }

    }

    /**
     * Most cases follow the same loop. They wrap or finish when frameStep reaches the motion's
     * frame count, apply the frame, count the timer down, and advance when it runs out. When the
     * model's motion row is null, the count is taken as 0.
     */
    public void updateBasicStates() {
        switch (this.currentState) {
            case 0:
                if (this.frameStep == (NpcData.fighterMotions[this.modelId] == null ? 0 : NpcData.fighterMotions[this.modelId][0].length)) {
                    this.frameStep = 0;
                    this.frameTimer = 0;
                }

                this.applyFrame((byte) 0, this.facingLeft);
                // With a duration of 3, the timer goes 3, 2, 1, 0 over three updates and the step
                // advances on the third. A duration of 1 advances on every update.
                --this.frameTimer;
                if (this.frameTimer <= 0) {
                    ++this.frameStep;
                }
                break;

            case 1:
            default:
                break;

            // Basic state 2 loops its own motion 2, and nothing in this case leaves it.
            case 2:
                if (this.frameStep == (NpcData.fighterMotions[this.modelId] == null ? 0 : NpcData.fighterMotions[this.modelId][2].length)) {
                    this.frameStep = 0;
                    this.frameTimer = 0;
                }

                this.applyFrame((byte) 2, this.facingLeft);
                --this.frameTimer;
                if (this.frameTimer <= 0) {
                    ++this.frameStep;
                }
                break;

            // State 3 plays motion 3 once, then requests idle.
            case 3:
                if (this.frameStep == (NpcData.fighterMotions[this.modelId] == null ? 0 : NpcData.fighterMotions[this.modelId][3].length)) {
                    this.frameStep = 0;
                    this.frameTimer = 0;
                    this.setState((byte) 0);
                }

                this.applyFrame((byte) 3, this.facingLeft);
                --this.frameTimer;
                if (this.frameTimer <= 0) {
                    ++this.frameStep;
                }
                break;

            // State 4 replays the idle motion for one pass, then goes to state 2 if hp is zero or
            // below, otherwise to idle.
            case 4:
                if (this.frameStep == (NpcData.fighterMotions[this.modelId] == null ? 0 : NpcData.fighterMotions[this.modelId][0].length)) {
                    this.frameStep = 0;
                    this.frameTimer = 0;
                    if (this.hp <= 0) {
                        this.setState((byte) 2);
                    } else {
                        this.setState((byte) 0);
                    }
                }

                this.applyFrame((byte) 0, this.facingLeft);
                --this.frameTimer;
                if (this.frameTimer <= 0) {
                    ++this.frameStep;
                }
                break;

            // States 5 and 6 both play motion 5 once, then go to state 2 at zero hp or to idle
            // otherwise. Advanced models also require defeated before going to state 2.
            case 5:
                if (this.frameStep == (NpcData.fighterMotions[this.modelId] == null ? 0 : NpcData.fighterMotions[this.modelId][5].length)) {
                    this.frameStep = 0;
                    this.frameTimer = 0;
                    if (this.hp <= 0) {
                        this.setState((byte) 2);
                    } else {
                        this.setState((byte) 0);
                    }
                }

                this.applyFrame((byte) 5, this.facingLeft);
                --this.frameTimer;
                if (this.frameTimer <= 0) {
                    ++this.frameStep;
                }
                break;

            case 6:
                if (this.frameStep == (NpcData.fighterMotions[this.modelId] == null ? 0 : NpcData.fighterMotions[this.modelId][5].length)) {
                    this.frameStep = 0;
                    this.frameTimer = 0;
                    if (this.hp <= 0) {
                        this.setState((byte) 2);
                    } else {
                        this.setState((byte) 0);
                    }
                }

                this.applyFrame((byte) 5, this.facingLeft);
                --this.frameTimer;
                if (this.frameTimer <= 0) {
                    ++this.frameStep;
                }
                break;

            case 7:
                if (this.frameStep == (NpcData.fighterMotions[this.modelId] == null ? 0 : NpcData.fighterMotions[this.modelId][0].length)) {
                    this.frameStep = 0;
                    this.frameTimer = 0;
                    this.setState((byte) 0);
                }

                this.applyFrame((byte) 0, this.facingLeft);
                --this.frameTimer;
                if (this.frameTimer <= 0) {
                    ++this.frameStep;
                }

                byte[] steps = new byte[] {
                        7, 14, 0, 21, 14, 7, 0, 0
                };

                // The offset is read after the step advances, so frameStep can equal the idle
                // frame count here. The eight entries cover idle motions of up to seven frames.
                this.frameOffsetX = this.facingLeft ? -steps[this.frameStep] : steps[this.frameStep];
                break;

            // Slides 7, 14 and 21 pixels over three updates while showing frame 0. It then sets
            // BattleScene.battleResult to 1 and switches the scene to 48.
            case 8:
                this.frameIndex = 0;
                steps = new byte[] {
                        7, 14, 21
                };

                this.frameOffsetX = this.facingLeft ? -steps[this.frameStep] : steps[this.frameStep];
                if (++this.frameStep >= steps.length) {
                    BattleScene.battleResult = 1;
                    GameCanvas.setScene((byte) 48);
                }
                break;

            // State 9 plays motion 9 once and then switches straight into looping state 10. It
            // sets both currentState and nextState, so update does not see a change.
            case 9:
                this.applyFrame((byte) 9, this.facingLeft);
                --this.frameTimer;
                if (this.frameTimer <= 0) {
                    ++this.frameStep;
                }

                if (this.frameStep == (NpcData.fighterMotions[this.modelId] == null ? 0 : NpcData.fighterMotions[this.modelId][9].length)) {
                    this.nextState = 10;
                    this.currentState = 10;
                    this.frameStep = 0;
                    this.frameTimer = 0;
                }
                break;

            case 10:
                if (this.frameStep == (NpcData.fighterMotions[this.modelId] == null ? 0 : NpcData.fighterMotions[this.modelId][10].length)) {
                    this.frameStep = 0;
                    this.frameTimer = 0;
                }

                this.applyFrame((byte) 10, this.facingLeft);
                --this.frameTimer;
                if (this.frameTimer <= 0) {
                    ++this.frameStep;
                }
                break;

            // States 11 and 12 play their motion once and return to idle directly, without going
            // through setState.
            case 11:
                this.applyFrame((byte) 11, this.facingLeft);
                --this.frameTimer;
                if (this.frameTimer <= 0) {
                    ++this.frameStep;
                }

                if (this.frameStep == (NpcData.fighterMotions[this.modelId] == null ? 0 : NpcData.fighterMotions[this.modelId][11].length)) {
                    this.nextState = 0;
                    this.currentState = 0;
                    this.frameStep = 0;
                    this.frameTimer = 0;
                }
                break;

            case 12:
                this.applyFrame((byte) 12, this.facingLeft);
                --this.frameTimer;
                if (this.frameTimer <= 0) {
                    ++this.frameStep;
                }

                if (this.frameStep == (NpcData.fighterMotions[this.modelId] == null ? 0 : NpcData.fighterMotions[this.modelId][12].length)) {
                    this.nextState = 0;
                    this.currentState = 0;
                    this.frameStep = 0;
                    this.frameTimer = 0;
                }
                break;

            // Slides out from 10 to 80 pixels over twelve updates while showing frame 0. When
            // frameStep reaches 12, the character returns to idle.
            case 13:
                this.frameIndex = 0;
                steps = new byte[] {
                        10, 15, 20, 25, 30, 35, 40, 45, 50, 60, 70, 80
                };

                this.frameOffsetX = this.facingLeft ? -steps[this.frameStep] : steps[this.frameStep];
                if (++this.frameStep == steps.length) {
                    this.frameStep = 0;
                    this.frameTimer = 0;
                    this.setState((byte) 0);
                }
        }

    }

    /**
     * Shares the timer loop of updateBasicStates but applies frames with !facingLeft. States 5, 6
     * and 7 instead step a local offset table once per update and hold idle frame 0.
     */
    public void updateAdvancedStates() {
        switch (this.currentState) {
            case 0:
                if (this.frameStep == (NpcData.fighterMotions[this.modelId] == null ? 0 : NpcData.fighterMotions[this.modelId][0].length)) {
                    this.frameStep = 0;
                    this.frameTimer = 0;
                }

                this.applyFrame((byte) 0, !this.facingLeft);
                --this.frameTimer;
                if (this.frameTimer <= 0) {
                    ++this.frameStep;
                }
                break;

            case 1:
            default:
                break;

            // State 2 hides the body with frameIndex -1 and queues effect 52 once at the base
            // position. Setting frameStep to 1 keeps the effect from being queued again while the
            // state lasts.
            case 2:
                this.frameIndex = -1;
                if (this.frameStep == 0) {
                    MainScene.queueEffect(this.baseX, this.baseY, 52, 0);
                    this.frameStep = 1;
                }
                break;

            // The offset is read before the end check, so frameStep here runs from 0 up to the
            // idle frame count. A character not facing left shifts 5 pixels toward negative x, on
            // step 2 only.
            case 3:
                byte[] steps = new byte[] {
                        0, 0, -5, 0, 0, 0, 0
                };

                this.frameOffsetX = this.facingLeft ? -steps[this.frameStep] : steps[this.frameStep];
                if (this.frameStep == (NpcData.fighterMotions[this.modelId] == null ? 0 : NpcData.fighterMotions[this.modelId][0].length)) {
                    this.frameStep = 0;
                    this.frameTimer = 0;
                    this.setState((byte) 0);
                }

                this.applyFrame((byte) 0, !this.facingLeft);
                --this.frameTimer;
                if (this.frameTimer <= 0) {
                    ++this.frameStep;
                }
                break;

            // Holds a fixed 7-pixel shift for one pass of the idle frames, then goes to state 2
            // as the recoil below does, otherwise back to idle.
            case 4:
                this.frameOffsetX = this.facingLeft ? -7 : 7;
                if (this.frameStep == (NpcData.fighterMotions[this.modelId] == null ? 0 : NpcData.fighterMotions[this.modelId][0].length)) {
                    if (this.hp <= 0 && this.defeated) {
                        this.defeated = false;
                        this.setState((byte) 2);
                    } else {
                        this.setState((byte) 0);
                    }
                    this.frameStep = 0;
                    this.frameTimer = 0;
                }

                this.applyFrame((byte) 0, !this.facingLeft);
                --this.frameTimer;
                if (this.frameTimer <= 0) {
                    ++this.frameStep;
                }
                break;

            // Shakes with one offset per update, and the offsets do not accumulate because update
            // zeroes them. Not facing left, the positions are 6, 2, 1, -8, 6, 2, 1, 0, 0. After
            // the ninth update the state goes to 2 or 0.
            case 5:
                steps = new byte[] {
                        -6, -2, -1, 8, -6, -2, -1, 0, 0
                };

                // The sign is the reverse of states 3, 8 and 9, so a positive table value pushes a
                // left-facing character right.
                this.frameOffsetX = this.facingLeft ? steps[this.frameStep] : - steps[this.frameStep];
                if (++this.frameStep == steps.length) {
                    if (this.hp <= 0 && this.defeated) {
                        this.defeated = false;
                        this.setState((byte) 2);
                    } else {
                        this.setState((byte) 0);
                    }

                    this.frameStep = 0;
                    this.frameTimer = 0;
                }

                // The pose is idle frame 0 with facingOffset forced to 0. The anchor column is
                // chosen from !facingLeft, matching applyFrame's flip for advanced models.
                this.frameIndex = this.getBaseFrameValue((byte) 0, (byte) 0);
                this.facingOffset = 0;
                this.offsetX = (byte) (this.getBaseFrameValue((byte) 0, !this.facingLeft ? (byte) 4 : (byte) 3) * -1);
                this.offsetY = (byte) (this.getBaseFrameValue((byte) 0, (byte) 5) * -1);
                break;

            // A harder recoil: the first update jolts 12 pixels, and the offset then eases back to
            // zero over eight more updates.
            case 6:
                steps = new byte[] {
                        -12, -4, -3, -2, -1, 0, 0, 0, 0
                };

                this.frameOffsetX = this.facingLeft ? steps[this.frameStep] : - steps[this.frameStep];
                if (++this.frameStep == steps.length) {
                    if (this.hp <= 0 && this.defeated) {
                        this.defeated = false;
                        this.setState((byte) 2);
                    } else {
                        this.setState((byte) 0);
                    }

                    this.frameStep = 0;
                    this.frameTimer = 0;
                }

                this.frameIndex = this.getBaseFrameValue((byte) 0, (byte) 0);
                this.facingOffset = 0;
                this.offsetX = (byte) (this.getBaseFrameValue((byte) 0, !this.facingLeft ? (byte) 4 : (byte) 3) * -1);
                this.offsetY = (byte) (this.getBaseFrameValue((byte) 0, (byte) 5) * -1);
                break;

            // The dodge reaction that receiveHit sets. It holds one update at 6 pixels and nine at
            // 8, then returns to idle with no hp or defeated check.
            case 7:
                steps = new byte[] {
                        -6, -8, -8, -8, -8, -8, -8, -8, -8, -8
                };

                this.frameOffsetX = this.facingLeft ? steps[this.frameStep] : - steps[this.frameStep];
                if (++this.frameStep >= steps.length) {
                    this.setState((byte) 0);
                    this.frameStep = 0;
                    this.frameTimer = 0;
                }

                this.frameIndex = this.getBaseFrameValue((byte) 0, (byte) 0);
                this.facingOffset = 0;
                this.offsetX = (byte) (this.getBaseFrameValue((byte) 0, !this.facingLeft ? (byte) 4 : (byte) 3) * -1);
                this.offsetY = (byte) (this.getBaseFrameValue((byte) 0, (byte) 5) * -1);
                break;

            // Slides 7, 14 and 21 pixels and ends the battle once frameStep reaches the idle frame
            // count, setting battleResult to 1 and the scene to 48.
            case 8:
                steps = new byte[] {
                        7, 14, 21
                };

                this.frameOffsetX = this.facingLeft ? -steps[this.frameStep] : steps[this.frameStep];
                if (this.frameStep == (NpcData.fighterMotions[this.modelId] == null ? 0 : NpcData.fighterMotions[this.modelId][0].length)) {
                    this.frameStep = 0;
                    this.frameTimer = 0;
                    BattleScene.battleResult = 1;
                    GameCanvas.setScene((byte) 48);
                }

                this.applyFrame((byte) 0, !this.facingLeft);
                --this.frameTimer;
                if (this.frameTimer <= 0) {
                    ++this.frameStep;
                }
                break;

            // Holds a 5-pixel shift from step 2 onward until one pass of the idle motion ends,
            // then returns to idle.
            case 9:
                steps = new byte[] {
                        0, 0, -5, -5, -5, -5, -5
                };

                this.frameOffsetX = this.facingLeft ? -steps[this.frameStep] : steps[this.frameStep];
                if (this.frameStep == (NpcData.fighterMotions[this.modelId] == null ? 0 : NpcData.fighterMotions[this.modelId][0].length)) {
                    this.frameStep = 0;
                    this.frameTimer = 0;
                    this.setState((byte) 0);
                }

                this.applyFrame((byte) 0, !this.facingLeft);
                --this.frameTimer;
                if (this.frameTimer <= 0) {
                    ++this.frameStep;
                }
        }

    }

    /**
     * Body x is px + baseX + frameOffsetX + offsetX, and y is py + baseY + frameOffsetY + offsetY.
     * baseY plus depth is passed to Painter as the last argument.
     */
    public void draw(int px, int py, int depth) {
        if (this.frameIndex < 0) return; // negative frame: nothing to draw

        int bias = 0;
        // While effect 6 is active on a living character, a fixed 20-pixel ring and frame set 0x13
        // replace the normal body, with the flip test inverted. The ring flag is true for
        // frameCount 0 to 2 modulo 6 and false for 3 to 5, so it toggles every three frames.
        if (this.effects[6][0] > 0 && this.hp > 0) {
            MainScene.drawRing(px + this.baseX + this.frameOffsetX + bias, py + this.baseY, 20, 8, 0, depth, GameMIDlet.frameCount % 6 / 3 == 0);
            Painter.draw(118, NpcData.fighterFrames[0x13], NpcData.fighterClips[0x13], px + this.baseX + bias + this.frameOffsetX + this.offsetX, py + this.baseY + this.frameOffsetY + this.offsetY, this.frameIndex, this.facingOffset != 1, this.baseY + depth);
        } else {
            MainScene.drawRing(px + this.baseX + this.frameOffsetX + bias, py + this.baseY, this.hitRange, 8, 0, depth, GameMIDlet.frameCount % 6 / 3 == 0);
            if (this.modelId < 40 && this.bodyLayout != null && this.bodyImages != null) {
                Painter.draw(this.spriteId, this.bodyLayout, this.bodyImages, px + this.baseX + bias + this.frameOffsetX + this.offsetX, py + this.baseY + this.frameOffsetY + this.offsetY, this.frameIndex, this.facingOffset != 0, this.baseY + depth);
            }
        }

        this.drawEffects(px + this.baseX + this.frameOffsetX + bias, py + this.baseY, this.baseY + depth);
    }

    /**
     * Overlays are placed from the character's foot point with a fixed nudge per effect. A thrust
     * is always drawn unflipped and a blow always flipped, whatever facingLeft is.
     */
    public void drawEffects(int px, int py, int depth) {
        for (int idx = 0; idx < this.effects.length; ++idx) {
            if (this.effects[idx][0] > 0) {
                switch (idx) {
                    case 2:
                        this.drawSlashEffect(px, py, depth, this.facingLeft);
                        break;
                    case 3:
                        this.drawStabEffect(px, py - 40, depth, this.facingLeft);
                        break;
                    case 5:
                        this.drawThrustEffect(5 + px, -45 + py, depth, false);
                        break;
                    case 6:
                        this.drawBlowEffect(-10 + px, -35 + py, depth, true);
                        break;
                    case 7:
                        this.drawEffectByType(px, py, depth, this.facingLeft, 2);
                        break;
                    case 8:
                        this.drawSpinEffect(20 + px, -20 + py, depth, this.facingLeft);
                        break;
                    case 9:
                        this.drawPierceEffect(-20 + px, -20 + py, depth, this.facingLeft);
                        break;
                    case 10:
                        this.drawShotEffect(px, -50 + py, depth, this.facingLeft);
                        break;
                    case 11:
                        this.drawEffectByType(px, py, depth, this.facingLeft, 0);
                        break;
                    case 12:
                        this.drawEffectByType(px, py, depth, this.facingLeft, 1);
                        break;
                }
            }
        }

    }

    /**
     * The counter advances before drawing, so from a fresh start the frames shown are 1, 2, 3, 4,
     * 0, and then they repeat.
     */
    public void drawSlashEffect(int px, int py, int depth, boolean flip) {
        byte[] order = new byte[] {
                0, 1, 2, 3, 4
        };

        if (++this.slashAnimIndex >= order.length) {
            this.slashAnimIndex = 0;
        }

        Painter.draw(251, px - slashParams[order[this.slashAnimIndex]][flip ? 1 : 0], py + slashParams[order[this.slashAnimIndex]][3], slashBounds[order[this.slashAnimIndex]], 36, flip ? (byte) 1 : (byte) 0, depth);
    }

    /**
     * A blow is one fixed image, shifted 18 pixels left when flipped, and drawEffects always flips
     * it.
     */
    public void drawBlowEffect(int px, int py, int depth, boolean flip) {
        Painter.draw(252, px - (flip ? 18 : 0), py, 36, flip ? (byte) 1 : (byte) 0, depth);
    }

    /**
     * Steps over four frames the same way as drawSlashEffect. drawEffects passes flip false, so
     * column 0 of thrustParams sets the x shift.
     */
    public void drawThrustEffect(int px, int py, int depth, boolean flip) {
        byte[] order = new byte[] {
                0, 1, 2, 3
        };

        if (++this.thrustAnimIndex >= order.length) {
            this.thrustAnimIndex = 0;
        }

        Painter.draw(253, px - thrustParams[order[this.thrustAnimIndex]][flip ? 1 : 0], py + thrustParams[order[this.thrustAnimIndex]][3], thrustBounds[order[this.thrustAnimIndex]], 36, flip ? (byte) 1 : (byte) 0, depth);
    }

    /**
     * A three-frame stab, which drawEffects draws 40 pixels above the foot point.
     */
    public void drawStabEffect(int px, int py, int depth, boolean flip) {
        byte[] order = new byte[] {
                0, 1, 2
        };

        if (++this.stabAnimIndex >= order.length) {
            this.stabAnimIndex = 0;
        }

        Painter.draw(254, px - stabParams[order[this.stabAnimIndex]][flip ? 1 : 0], py + stabParams[order[this.stabAnimIndex]][3], stabBounds[order[this.stabAnimIndex]], 36, flip ? (byte) 1 : (byte) 0, depth);
    }

    /**
     * Builds its bounds, order and params tables on every call and steps through five frames like
     * the slash effect.
     */
    public void drawShotEffect(int px, int py, int depth, boolean flip) {
        short[][] bounds = new short[][] {
                {
                    0, 0, 20, 25
                }, {
                20, 0, 16, 20
            }, {
                36, 0, 20, 23
            }, {
                56, 0, 22, 25
            }, {
                78, 0, 14, 18
            }
        };

        byte[] order = new byte[] {
                0, 1, 2, 3, 4
        };

        short[][] params = new short[][] {
                {
                    10, 10, 11, 14
                }, {
                8, 8, 9, 11
            }, {
                10, 10, 11, 12
            }, {
                11, 11, 12, 13
            }, {
                7, 7, 8, 10
            }
        };

        if (++this.shotAnimIndex >= order.length) {
            this.shotAnimIndex = 0;
        }

        Painter.draw(82, px - params[order[this.shotAnimIndex]][flip ? 1 : 0], py + params[order[this.shotAnimIndex]][3], bounds[order[this.shotAnimIndex]], 36, flip ? (byte) 1 : (byte) 0, depth);
    }

    public void drawPierceEffect(int px, int py, int depth, boolean flip) {
        short[][] bounds = new short[][] {
                {
                    0, 1, 10, 16
                }, {
                10, 0, 21, 13
            }, {
                11, 13, 25, 16
            }, {
                36, 1, 16, 25
            }, {
                52, 1, 16, 25
            }, {
                68, 0, 18, 27
            }, {
                86, 0, 18, 27
            }
        };

        byte[] order = new byte[] {
                0, 1, 2, 3, 4, 5, 6
        };

        short[][] params = new short[][] {
                {
                    4, 6, 2, 14
                }, {
                8, 13, 4, 9
            }, {
                11, 14, 8, 8
            }, {
                7, 9, 14, 11
            }, {
                7, 9, 21, 4
            }, {
                8, 10, 22, 5
            }, {
                8, 10, 22, 5
            }
        };

        // after the first pass the animation loops over its last frames only
        if (++this.pierceAnimIndex >= order.length) {
            this.pierceAnimIndex = 4;
        }

        // From a fresh start, successive calls show frames 1 to 6, then 4, 5, 6 repeatedly.
        Painter.draw(260, px - params[order[this.pierceAnimIndex]][flip ? 1 : 0], py + params[order[this.pierceAnimIndex]][3], bounds[order[this.pierceAnimIndex]], 36, flip ? (byte) 1 : (byte) 0, depth);
    }

    /**
     * Draws five frames with an extra 20 pixels upward on top of the caller's nudge. From
     * drawEffects, the spin therefore sits 40 pixels above the foot point before the per-frame y
     * is added.
     */
    public void drawSpinEffect(int px, int py, int depth, boolean flip) {
        short[][] bounds = new short[][] {
                {
                    0, 7, 13, 13
                }, {
                13, 4, 18, 16
            }, {
                31, 2, 20, 18
            }, {
                51, 0, 22, 20
            }, {
                73, 0, 22, 20
            }
        };

        byte[] order = new byte[] {
                0, 1, 2, 3, 4
        };

        short[][] params = new short[][] {
                {
                    7, 6, 5, 8
                }, {
                10, 8, 7, 9
            }, {
                11, 9, 8, 10
            }, {
                12, 10, 9, 11
            }, {
                12, 10, 9, 11
            }
        };

        if (++this.spinAnimIndex >= order.length) {
            this.spinAnimIndex = 0;
        }

        Painter.draw(249, px - params[order[this.spinAnimIndex]][flip ? 1 : 0], py + params[order[this.spinAnimIndex]][3] - 20, bounds[order[this.spinAnimIndex]], 36, flip ? (byte) 1 : (byte) 0, depth);
    }

    public void drawEffectByType(int px, int py, int depth, boolean flip, int type) {
        byte[] order = new byte[] {
                0, 1, 2, 3
        };

        // typedAnimIndex is shared by effects 7, 11 and 12, so in each draw it advances once for
        // every one of them that is active.
        if (++this.typedAnimIndex >= order.length) {
            this.typedAnimIndex = 0;
        }

        // Types 0, 1 and 2 pick images 255, 256 and 257. drawEffects maps effect slots 11, 12 and
        // 7 to them in that order.
        Painter.draw((new short[] {
                    255, 256, 257
                })[type], px - pierceParams[order[this.typedAnimIndex]][flip ? 1 : 0], py + pierceParams[order[this.typedAnimIndex]][3], pierceBounds[order[this.typedAnimIndex]], 36, flip ? (byte) 1 : (byte) 0, depth);
    }

    /**
     * Rolls a dodge first. Otherwise it applies guard halving and then critical doubling, removes
     * the result from hp with a floor of 0, queues a hit effect and a number, and picks a reaction
     * state.
     */
    public void receiveHit(int amount, boolean critical, boolean canDodge, boolean reducedByGuard, boolean markDefeated) {
        // A dodge plays state 7 and queues effect 56 above the character, leaving hp, hitCounter
        // and effect 5 as they were.
        if (canDodge && ScriptRunner.randomInt(0, 100) < this.getDodge()) {
            this.setState((byte) 7);
            MainScene.queueEffect(this.baseX, this.baseY - 40, 56, 0);
        } else {
            // Guard halving keeps at least 1: a guarded 45 becomes 22 and a guarded 1 stays 1. A
            // hit of 0 stays 0 because the guard is skipped.
            if (reducedByGuard && this.defending && amount != 0) {
                amount = Math.max(1, amount / 2);
            }

            // Doubling comes after the guard, so a guarded critical 45 deals 44. The number shown
            // is this amount even when less hp was left, for example 44 shown against 30 hp.
            if (critical) {
                amount *= 2;
            }

            int prevHp = this.hp;
            this.hp = Math.max(0, this.hp - amount);
            int dealt = prevHp - this.hp;
            if (this.hitCounter < 12) {
                ++this.hitCounter;
                if (GameCanvas.getSuitIndex(this.heroIndex) == 4) {
                    ++this.hitCounter;
                }
            }

            MainScene.queueEffect(this.baseX, this.baseY - 25, 0, 0);
            // Defending always plays state 4. Otherwise a critical hit plays 6 and a normal hit
            // plays 5, each with its own number style.
            if (critical) {
                if (this.defending) {
                    this.setState((byte) 4);
                } else {
                    this.setState((byte) 6);
                }

                MainScene.queueNumber(69, amount, this.baseX, this.baseY - 40);
            } else {
                if (this.defending) {
                    this.setState((byte) 4);
                } else {
                    this.setState((byte) 5);
                }

                MainScene.queueNumber(143, amount, this.baseX, this.baseY - 40);
            }

            // Any hit that lands ends effect 5, one of the slots that blocks attacking.
            if (this.effects[5][0] > 0) {
                this.effects[5][0] = 0;
            }
        }

        // This check also runs after a dodge, so a character already at 0 hp is still marked.
        if (markDefeated && this.hp <= 0) {
            this.defeated = true;
        }

    }

    /**
     * Applies the damage stored by applyEffects with no dodge, guard or critical, and always plays
     * the normal recoil state 5. Like a landed hit, it ends effect 5.
     */
    public void applyKnockback() {
        this.hp = Math.max(0, this.hp - this.damage);
        this.setState((byte) 5);
        MainScene.queueNumber(152, this.damage, this.baseX, this.baseY - 40);
        if (this.effects[5][0] > 0) {
            this.effects[5][0] = 0;
        }

    }

    /**
     * Restores mp before hp and caps each at its maximum. The numbers shown are the amounts
     * actually restored, and the hp number moves 10 pixels up when an mp number was also shown.
     */
    public void recover(int hpGain, int hpPercent, int mpGain, int mpPercent, boolean doubled) {
        int yShift = 0;
        int prevMp = this.mp;
        int maxMp = this.getMaxMp();
        this.mp += mpGain + mpPercent * maxMp / 100;
        this.mp = Math.min(maxMp, this.mp);
        int mpRecovered = this.mp - prevMp;
        if (mpGain > 0 || mpPercent > 0) {
            MainScene.queueNumber(184, mpRecovered, this.baseX, this.baseY - 40);
            yShift -= 10;
        }

        int prevHp = this.hp;
        int maxHp = this.getMaxHp();
        // doubled applies to hp only. With max 500, hpGain 20 and hpPercent 10, the gain is (20 +
        // 50) * 2 = 140.
        this.hp += (hpGain + hpPercent * maxHp / 100) * (doubled ? 2 : 1);
        this.hp = Math.min(maxHp, this.hp);
        int hpRecovered = this.hp - prevHp;
        if (hpGain > 0 || hpPercent > 0) {
            MainScene.queueNumber(154, hpRecovered, this.baseX, this.baseY - 40 + yShift);
        }

    }

    /**
     * Applies an item's attributes permanently. Hp and mp are raised and capped, then base max hp
     * and mp, agility, attack and defense grow by the item's amounts.
     */
    public void useItem(int itemIndex) {
        AttributeSet attr = MainScene.items[itemIndex];
        short hpGain = attr.hpGain;
        short hpPercent = attr.hpPercent;
        short mpGain = attr.mpGain;
        short mpPercent = attr.mpPercent;
        short maxHpGain = attr.maxHpGain;
        short maxMpGain = attr.maxMpGain;
        short agilityGain = attr.agilityGain;
        short attackGain = attr.attackGain;
        short defenseGain = attr.defenseGain;
        // The caps use the maxima from before this item's max gains, so a raised maximum does not
        // widen this heal.
        int maxHp = this.getMaxHp();
        this.hp += hpGain + hpPercent * maxHp / 100;
        this.hp = Math.min(maxHp, this.hp);
        int maxMp = this.getMaxMp();
        this.mp += mpGain + mpPercent * maxMp / 100;
        this.mp = Math.min(maxMp, this.mp);
        this.baseMaxHp += maxHpGain;
        this.baseMaxMp += maxMpGain;
        this.agility += agilityGain;
        this.attack += attackGain;
        this.defense += defenseGain;
        // An mpGain of exactly 10000 also levels up once, and 19999 levels up five times, through
        // levelUpTo, which refills hp and mp afterwards.
        if (mpGain == 10000) {
            this.levelUpTo(this.level + 1);
        }

        if (mpGain == 19999) {
            this.levelUpTo(this.level + 5);
        }

        GameCanvas.showMessage(new StringBuffer().append("你使用了一个").append(MainScene.items[itemIndex].label).toString(), 0);
    }

    /**
     * Subtracts what useItem added for hp, mp, base max hp and mp, and agility, leaving attack and
     * defense as they are. An hpGain of 19999 removes a full max hp instead.
     */
    public void unuseItem(int itemIndex) {
        AttributeSet attr = MainScene.items[itemIndex];
        short hpGain = attr.hpGain;
        short hpPercent = attr.hpPercent;
        short mpGain = attr.mpGain;
        short mpPercent = attr.mpPercent;
        short maxHpGain = attr.maxHpGain;
        short maxMpGain = attr.maxMpGain;
        short agilityGain = attr.agilityGain;
        int maxHp = this.getMaxHp();
        if (hpGain != 19999) {
            this.hp -= hpGain + hpPercent * maxHp / 100;
        } else {
            this.hp -= maxHp;
        }

        // Hp and mp are only capped from above here, so they can end below zero.
        this.hp = Math.min(maxHp, this.hp);
        int maxMp = this.getMaxMp();
        this.mp -= mpGain + mpPercent * maxMp / 100;
        this.mp = Math.min(maxMp, this.mp);
        this.baseMaxHp -= maxHpGain;
        this.baseMaxMp -= maxMpGain;
        this.agility -= agilityGain;
        GameCanvas.showMessage(new StringBuffer().append("你使用了一个").append(MainScene.items[itemIndex].label).toString(), 0);
    }

    /**
     * Damage is damagePerLevel times the attacker's level plus damageBase, for example 3 * 10 + 20
     * = 50. A negative result heals up to max hp, and hp has no floor at zero here.
     */
    public void takeDamageFrom(Character attacker, int index) {
        RecordData record = MainScene.skills[index];
        int amount = record.damagePerLevel * attacker.level + record.damageBase;
        this.hp = Math.min(this.getMaxHp(), this.hp - amount);
    }

    /**
     * Jumps straight to a level, capped at 99, by adding the difference between the level curves
     * at the target and the current level, then refills hp and mp. Going down lowers the stats and
     * learns nothing.
     */
    public void levelUpTo(int targetLevel) {
        if (targetLevel < 0) return;
        targetLevel = Math.min(targetLevel, 99);
        // For hero 0 with no suit bonus going from level 5 to 10, attack rises by (30 + 14 * 10) -
        // (30 + 14 * 5) = 70.
        this.attack += getAttackAtLevel(this.heroIndex, targetLevel) - getAttackAtLevel(this.heroIndex, this.level);
        this.defense += getDefenseAtLevel(this.heroIndex, targetLevel) - getDefenseAtLevel(this.heroIndex, this.level);
        this.agility += getAgilityAtLevel(this.heroIndex, targetLevel) - getAgilityAtLevel(this.heroIndex, this.level);
        this.baseMaxHp += getHpGainAtLevel(this.heroIndex, targetLevel) - getHpGainAtLevel(this.heroIndex, this.level);
        this.baseMaxMp += getMpGainAtLevel(this.heroIndex, targetLevel) - getMpGainAtLevel(this.heroIndex, this.level);
        this.hp = this.getMaxHp();
        this.mp = this.getMaxMp();

        // Checks every level above the current one up to the target, and adds a skill only if it
        // is not already known.
        for (int lv = this.level + 1; lv < targetLevel + 1; ++lv) {
            int skillId = this.getSkillForLevel(this.heroIndex, lv);
            if (skillId != -1) {
                int known = 0;
                if (this.skills != null) {
                    for (int idx = 0; idx < this.skills.length; ++idx) {
                        if (skillId == this.skills[idx]) {
                            known = 1;
                        }
                    }
                }

                if (known == 0) {
                    this.addSkill((byte) skillId);
                }
            }
        }

        // level is updated only after the loop, because the loop needs the old level as its start.
        // expNeeded then matches the new level, while pendingExp is left untouched.
        this.level = targetLevel;
        this.expNeeded = this.expForLevel(this.heroIndex, this.level);
    }

    /**
     * Advances one level: adds the curve differences, refills hp and mp, spends expNeeded from
     * pendingExp, and learns the skill for the new level. It returns that skill id, or -1, so the
     * caller can report it. Unlike levelUpTo, it does not cap at 99 or skip a known skill.
     */
    public int levelUp() {
        this.attack += getAttackAtLevel(this.heroIndex, this.level + 1) - getAttackAtLevel(this.heroIndex, this.level);
        this.defense += getDefenseAtLevel(this.heroIndex, this.level + 1) - getDefenseAtLevel(this.heroIndex, this.level);
        this.agility += getAgilityAtLevel(this.heroIndex, this.level + 1) - getAgilityAtLevel(this.heroIndex, this.level);
        this.baseMaxHp += getHpGainAtLevel(this.heroIndex, this.level + 1) - getHpGainAtLevel(this.heroIndex, this.level);
        this.baseMaxMp += getMpGainAtLevel(this.heroIndex, this.level + 1) - getMpGainAtLevel(this.heroIndex, this.level);
        this.hp = this.getMaxHp();
        this.mp = this.getMaxMp();
        // Surplus experience carries over, so 100 pending against a threshold of 80 leaves 20. At
        // BattleScene.levelCap or above, it is discarded.
        this.pendingExp = Math.max(0, this.pendingExp - this.expNeeded);
        ++this.level;
        if (this.level >= BattleScene.levelCap) {
            this.pendingExp = 0;
        }

        this.expNeeded = this.expForLevel(this.heroIndex, this.level);
        int skillId = this.getSkillForLevel(this.heroIndex, this.level);
        if (skillId != -1) {
            this.addSkill((byte) skillId);
        }

        return skillId;
    }

    /**
     * The index argument is ignored. Below level 50 the threshold is ((level + 1) * 40 + level *
     * (level + 1) / 2 * 8) * 2, from 50 to 98 it is the same sum times 3, and from 99 it is 99999.
     * Level 10 needs (440 + 440) * 2 = 1760, and level 50 needs (2040 + 10200) * 3 = 36720.
     */
    public int expForLevel(int index, int level) {
        return level < 50 ? ((level + 1) * 40 + level * (level + 1) / 2 * 8) * 2 : (level < 99 ? ((level + 1) * 40 + level * (level + 1) / 2 * 8) * 3 : 99999);
    }

    /**
     * Only heroes 0 to 2 have curves; others return 0, so levelling leaves their attack unchanged.
     * When getSuitIndex returns 5 the slope rises by 2, so hero 1 at level 10 has 178 instead
     * of 158.
     */
    public int getAttackAtLevel(int heroIndex, int level) {
        int bonus = 0;
        if (GameCanvas.getSuitIndex(heroIndex) == 5) {
            bonus = 2;
        }

        switch (heroIndex) {
            case 0:
                return 30 + (0xE + bonus) * level;
            case 1:
                return 28 + (0xD + bonus) * level;
            case 2:
                return 26 + (0xC + bonus) * level;
            default:
                return 0;
        }
    }

    /**
     * Every hero's defense curve is 0, so levelling never changes defense.
     */
    public int getDefenseAtLevel(int heroIndex, int level) {
        switch (heroIndex) {
            case 0:
                return 0;
            case 1:
                return 0;
            case 2:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Agility grows by 1 per level from bases of 95, 100 and 105, so hero 2 at level 10 has 115.
     */
    public int getAgilityAtLevel(int heroIndex, int level) {
        switch (heroIndex) {
            case 0:
                return 95 + 1 * level;
            case 1:
                return 100 + 1 * level;
            case 2:
                return 105 + 1 * level;
            default:
                return 0;
        }
    }

    /**
     * Slopes are 52, 48 and 46 hp per level, 10 more when getSuitIndex returns 5. Hero 0 at
     * level 10 has 690.
     */
    public int getHpGainAtLevel(int heroIndex, int level) {
        int bonus = 0;
        if (GameCanvas.getSuitIndex(heroIndex) == 5) {
            bonus = 10;
        }

        switch (heroIndex) {
            case 0:
                return 170 + (0x34 + bonus) * level;
            case 1:
                return 164 + (0x30 + bonus) * level;
            case 2:
                return 145 + (0x2E + bonus) * level;
            default:
                return 0;
        }
    }

    /**
     * Slopes are 18, 24 and 20 mp per level, 4 more when getSuitIndex returns 5.
     */
    public int getMpGainAtLevel(int heroIndex, int level) {
        int bonus = 0;
        if (GameCanvas.getSuitIndex(heroIndex) == 5) {
            bonus = 4;
        }

        switch (heroIndex) {
            case 0:
                return 40 + (0x12 + bonus) * level;
            case 1:
                return 52 + (0x18 + bonus) * level;
            case 2:
                return 46 + (0x14 + bonus) * level;
            default:
                return 0;
        }
    }

    /**
     * Rows are {skill id, level learned}. At levels 1, 10, 20 and 30, hero 0 learns skills 0 to 3,
     * hero 1 skills 10 to 13 and hero 2 skills 5 to 8. Any other level returns -1.
     */
    public int getSkillForLevel(int heroIndex, int level) {
        byte[][] table = null;
        switch (heroIndex) {
            case 0:
                table = new byte[][] {
                        {
                            0, 1
                        }, {
                        1, 10
                    }, {
                        2, 20
                    }, {
                        3, 30
                    }
                };
                break;
            case 1:
                table = new byte[][] {
                        {
                            10, 1
                        }, {
                        11, 10
                    }, {
                        12, 20
                    }, {
                        13, 30
                    }
                };
                break;
            case 2:
                table = new byte[][] {
                        {
                            5, 1
                        }, {
                        6, 10
                    }, {
                        7, 20
                    }, {
                        8, 30
                    }
                };
        }

        for (int row = 0; row < table.length; ++row) {
            if (table[row][1] == level) {
                return table[row][0];
            }
        }

        return -1;
    }

    /**
     * Appends without checking for duplicates, and turns a null list into a one-element array.
     */
    public void addSkill(byte skill) {
        if (this.skills == null) {
            this.skills = new byte[] {
                    skill
            };
        } else {
            byte[] grown = new byte[this.skills.length + 1];
            System.arraycopy(this.skills, 0, grown, 0, this.skills.length);
            grown[this.skills.length] = skill;
            this.skills = grown;
        }

    }

    /**
     * Does nothing when the skill is absent. Otherwise it filters the skill out into an array one
     * entry shorter, and removing the only entry returns the list to null, the same empty form
     * that addSkill starts from.
     */
    public void removeSkill(byte skill) {
        if (this.skills != null) {
            int found = 0;

            for (int idx = 0; idx < this.skills.length; ++idx) {
                if (skill == this.skills[idx]) {
                    found = 1;
                }
            }

            if (found != 0) {
                if (this.skills.length == 1) {
                    this.skills = null;
                } else {
                    byte[] shrunk = new byte[this.skills.length - 1];
                    int out = 0;

                    for (int src = 0; src < this.skills.length; ++src) {
                        if (skill != this.skills[src] && out < shrunk.length) {
                            shrunk[out] = this.skills[src];
                            ++out;
                        }
                    }

                    this.skills = shrunk;
                }
            }
        }

    }

    /**
     * Counts how many of the three id columns across occupied slots equal the given id. Two
     * equipped items that each carry id 2 give 2, and getAttack then applies its 10 percent twice.
     */
    public byte countSkill(byte skill) {
        byte count = 0;
        if (this.equipSlots == null) {
            return count;
        } else {

            for (int row = 0; row < this.equipSlots.length; ++row) {
                for (int col = 1; col < this.equipSlots[row].length; ++col) {
                    // An empty slot is skipped; later rows are still counted.
                    if (this.equipSlots[row][0] < 0) {
                        break;
                    }

                    if (this.equipSlots[row][col] == skill) {
                        ++count;
                    }
                }
            }

            return count;
        }
    }

    /**
     * Sums bonusDefense and the hitPoints field of each occupied slot's entry in MainScene.equips.
     */
    public int getEquipDefense() {
        int total = this.bonusDefense;

        for (int slot = 0; slot < this.equipSlots.length; ++slot) {
            if (this.equipSlots[slot][0] != -1) {
                total += MainScene.equips[this.equipSlots[slot][0]].hitPoints;
            }
        }

        return total;
    }

    /**
     * Order matters because each step rounds down: equipment, 10 percent per id 2, 20 percent per
     * id 3, getSuitIndex 1, buff row 0, hitCounter, then effect 4. Attack 100 with a +20 item and
     * one id 2 gives 132, and getSuitIndex 1 makes it 158.
     */
    public int getAttack() {
        int value = this.attack;

        for (int slot = 0; slot < this.equipSlots.length; ++slot) {
            if (this.equipSlots[slot][0] != -1) {
                value += MainScene.equips[this.equipSlots[slot][0]].attackBonus;
            }
        }

        for (byte count = this.countSkill((byte) 2); count > 0; --count) {
            value = value * 110 / 100;
        }

        for (byte count = this.countSkill((byte) 3); count > 0; --count) {
            value = value * 120 / 100;
        }

        if (GameCanvas.getSuitIndex(this.heroIndex) == 1) {
            value = value * 120 / 100;
        }

        // A buff percent of 100 triples attack instead of doubling it, while other percents add
        // that many percent.
        if (this.buffs[0][0] > 0) {
            if (this.buffs[0][1] != 100) {
                value = value * (100 + this.buffs[0][1]) / 100;
            } else {
                value = value * 300 / 100;
            }
        }

        if (this.hitCounter > 11) {
            value = value * 110 / 100;
        }

        if (this.effects[4][0] > 0) {
            value = value * 50 / 100;
        }

        return value;
    }

    /**
     * Crit rate gains 10 percent per id 16 in equipment, 15 when getSuitIndex returns 3, and the
     * critBonus of learned skills 9 and 11. A base of 10 with one id 16 gives 11, then 26 with the
     * suit bonus.
     */
    public int getCritRate() {
        int power = this.critRate;

        for (byte count = this.countSkill((byte) 16); count > 0; --count) {
            power = power * 110 / 100;
        }

        if (GameCanvas.getSuitIndex(this.heroIndex) == 3) {
            power += 15;
        }

        if (this.skills != null) {
            for (int idx = 0; idx < this.skills.length; ++idx) {
                if (this.skills[idx] == 9 || this.skills[idx] == 11) {
                    power += MainScene.skills[this.skills[idx]].critBonus;
                }
            }
        }

        // getSuitIndex returning 12 overrides everything above with 100.
        if (GameCanvas.getSuitIndex(this.heroIndex) == 12) {
            power = 100;
        }

        return power;
    }

    /**
     * Defense adds equipment defenseBonus, 5 per id 4 and 10 per id 5, then buff row 1's percent,
     * and effect 7 forces 0. Base 20 with +10 from equipment and one id 5 gives 40, and a 50
     * percent buff makes 60.
     */
    public int getDefense() {
        int total = this.defense;

        for (int slot = 0; slot < this.equipSlots.length; ++slot) {
            if (this.equipSlots[slot][0] != -1) {
                total += MainScene.equips[this.equipSlots[slot][0]].defenseBonus;
            }
        }

        int result = total + this.countSkill((byte) 4) * 5 + this.countSkill((byte) 5) * 10;
        if (this.buffs[1][0] > 0) {
            result = result * (100 + this.buffs[1][1]) / 100;
        }

        if (this.effects[7][0] > 0) {
            result = 0;
        }

        return result;
    }

    public int getSpeed() {
        int spd = this.agility;

        // The skill multiplier applies before equipment, so equipment speed is not scaled.
        // getSuitIndex returning 2 fixes speed at 999.
        for (byte count = this.countSkill((byte) 6); count > 0; --count) {
            spd = spd * 110 / 100;
        }

        for (int slot = 0; slot < this.equipSlots.length; ++slot) {
            if (this.equipSlots[slot][0] != -1) {
                spd += MainScene.equips[this.equipSlots[slot][0]].speed;
            }
        }

        // Agility 100 with one id 6 becomes 110, an item with speed 15 makes it 125, and a 20
        // percent buff gives 150.
        if (this.buffs[2][0] > 0) {
            spd = spd * (100 + this.buffs[2][1]) / 100;
        }

        if (GameCanvas.getSuitIndex(this.heroIndex) == 2) {
            spd = 999;
        }

        return spd;
    }

    /**
     * Dodge gains 10 percent per id 19, then buff row 3 adds its value with a cap of 100. Learned
     * skills 9 and 10 add their dodgeBonus after that cap, so the total can exceed 100. receiveHit
     * compares the result with ScriptRunner.randomInt(0, 100).
     */
    public int getDodge() {
        int dodgeValue = this.dodge;

        for (byte count = this.countSkill((byte) 19); count > 0; --count) {
            dodgeValue = dodgeValue * 110 / 100;
        }

        if (this.buffs[3][0] > 0) {
            dodgeValue = Math.min(dodgeValue + this.buffs[3][1], 100);
        }

        if (this.skills != null) {
            for (int idx = 0; idx < this.skills.length; ++idx) {
                if (this.skills[idx] == 9 || this.skills[idx] == 10) {
                    dodgeValue += MainScene.skills[this.skills[idx]].dodgeBonus;
                }
            }

            return dodgeValue;
        } else {
            return dodgeValue;
        }
    }

    /**
     * Max hp ignores equipment: 500 with one id 7 becomes 550, and one id 8 then makes it 660.
     */
    public int getMaxHp() {
        int maxHp = this.baseMaxHp;

        for (byte count = this.countSkill((byte) 7); count > 0; --count) {
            maxHp = maxHp * 110 / 100;
        }

        for (byte count = this.countSkill((byte) 8); count > 0; --count) {
            maxHp = maxHp * 120 / 100;
        }

        return maxHp;
    }

    /**
     * The 10 and 20 percent multipliers for ids 9 and 10 apply before equipment's maxMpBonus is
     * added, so equipment mp is not scaled.
     */
    public int getMaxMp() {
        int maxMp = this.baseMaxMp;

        for (byte count = this.countSkill((byte) 9); count > 0; --count) {
            maxMp = maxMp * 110 / 100;
        }

        for (byte count = this.countSkill((byte) 10); count > 0; --count) {
            maxMp = maxMp * 120 / 100;
        }

        for (int slot = 0; slot < this.equipSlots.length; ++slot) {
            if (this.equipSlots[slot][0] != -1) {
                maxMp += MainScene.equips[this.equipSlots[slot][0]].maxMpBonus;
            }
        }

        return maxMp;
    }

    /**
     * Kinds above 8 are always refused. God mode, heroes 8 to 27 and hero 46 always pass.
     * Otherwise a matching skill, skill 29 in the list, or an equipped item whose resistance is the
     * kind or 6 allows it.
     */
    public boolean resistsStatus(int kind) {
        if (kind > 8) {
            return false;
        } else if (BattleScene.godMode) {
            return true;
        } else if ((this.heroIndex < 8 || this.heroIndex > 27) && this.heroIndex != 46) {
            if (GameCanvas.getSuitIndex(this.heroIndex) == 6) {
                return true;
            } else if (this.countSkill((byte) 20) > 0 && kind == 2) {
                return true;
            } else if (this.countSkill((byte) 21) > 0 && kind == 6) {
                return true;
            } else if (this.countSkill((byte) 23) > 0 && kind == 3) {
                return true;
            } else if (this.countSkill((byte) 22) > 0 && kind == 5) {
                return true;
            } else {
                int idx;
                if (this.skills != null) {
                    for (idx = 0; idx < this.skills.length; ++idx) {
                        if (this.skills[idx] == 29) {
                            return true;
                        }
                    }
                }

                for (idx = 0; idx < this.equipSlots.length; ++idx) {
                    if (this.equipSlots[idx][0] != -1 && (MainScene.equips[this.equipSlots[idx][0]].resistance == kind || MainScene.equips[this.equipSlots[idx][0]].resistance == 6)) {
                        return true;
                    }
                }

                return false;
            }
        } else {
            return true;
        }
    }
}
