package com.game;

/**
 * 怪物实体。
 * 在出生点等待后移动、攻击，被击败后按概率掉落拾取物并重置回出生状态。
 */
public class Creature extends Actor {

    boolean               engaged;     // 是否在等待 delay 结束后决定下一状态
    boolean               retreating;  // 攻击次数达到 getMaxAttacks() 后置位，走完一段即重置
    int                   counter;     // 移动步数计数（counter × getStepSize() 达到 getTravelLimit() 时停下）
    int                   attackCount; // 累计攻击次数
    int                   timer;       // 状态 9 的倒计时，归零后恢复上一状态

    /** 设置攻击伤害值（values[8]）。 */
    public void setAttackPower(int power) {
        values[8] = power;
    }

    /**
     * 仅在拥有标志 16 时才会被击中。
     */
    @Override
    public boolean hitBy(Actor attacker) {
        // recycle clears flag 16, so a reset creature cannot be hit until the flag is set again.
        if (!hasFlag(16)) {
            return false;
        }
        return super.hitBy(attacker);
    }

    /**
     * 根据 props 初始化 values[]（共 22 个字段）；
     * gameMode 为 0 时 values[4]/[5] 与 values[8] 随关卡递增。
     */
    @Override
    public void initState() {
        values = new int[22];
        if (CGame.gameMode == 0) {
            // Example: props[17] = 5, stageIndex 2, chapterIndex 1 gives 5 + (2 + 10) × 2 = 29.
            // With props[22] = 3, values[8] = 3 + 2 + 2 + 5 = 12.
            values[4] = values[5] = props[17] + (CGame.stageIndex + CGame.chapterIndex * 10) * 2;
            values[8] = (props[22] + 2) + CGame.stageIndex + CGame.chapterIndex * 5;
        } else {
            values[4] = values[5] = props[17];
            values[8] = props[22] + 2;
        }
        values[1] = props[23];
        values[2] = props[16] + 2;
        // The travel limit is rolled again at every reset in recycle.
        values[14] = GameUtil.randomBetween(props[18], props[19]);
        values[15] = props[20];
        values[16] = props[21];
        values[17] = props[24];
        values[18] = props[25];
        values[19] = props[26];
        values[20] = props[15];
        values[21] = props[27];
        if (values[1] == 2) {
            scale = getDepth() / 100F;
        } else {
            scale = (getDepth() + 30) / 100F;
        }
    }

    /**
     * 同时设置 values[4] 与 values[5]。
     */
    public void setHealth(int health) {
        values[4] = values[5] = health;
    }

    /**
     * 重置到出生状态：清零计数，切到状态 2，清除标志 8/16，
     * 恢复 values[4]、冷却、朝向、位置与类型，并打印调试信息。
     */
    @Override
    public void recycle() {
        counter = 0;
        attackCount = 0;
        retreating = false;
        engaged = false;
        setState((short) 2);
        clearFlag(8);
        clearFlag(16);
        // values[5] keeps the full health, so values[4] is restored from it.
        setHealth(values[5]);
        values[14] = GameUtil.randomBetween(props[18], props[19]);
        setFacing((short) values[20]);
        setPosition(baseX, baseY);
        setDepth(baseDepth);
        if (values[1] == 2) {
            scale = props[4] / 100F;
        }
        System.out.println("出生点：" + values[19] + "  classId=" + props[0] + "  actorId=" + props[1] + " 的怪进入等待");
        // Every reset, including those from onDying and from a finished retreating walk, lowers
        // enemyCounter unless stats are paused.
        if (!CGame.statsPaused) {
            CGame.enemyCounter--;
        }
    }

    /** 设置移动距离上限（values[14]）。 */
    public void setTravelLimit(int limit) {
        values[14] = limit;
    }

    /** 获取敌人种类（values[1]）。 */
    @Override
    public int getKind() {
        return values[1];
    }

    /**
     * props[4] 每次增加 3，超过 90 后固定为 90 并进入等待；同时按 props[4] 更新 y 坐标与缩放。
     */
    @Override
    public void onApproach() {
        // props[4] climbs by 3 per call and stops at 90. The switch to state 0 happens before y
        // and scale are updated.
        props[4] += 3;
        if (props[4] > 90) {
            props[4] = 90;
            engaged = true;
            delay = 6;
            setState((short) 0);
        }
        // Example: getDepth() = 50 gives z = 170 - 35 - 25 = 110 and y = 210.
        int z = 170 - (getDepth() * 7) / 10 - (getDepth() * getDepth()) / 100;
        props[9] = (short) (320 - z);
        scale = props[4] / 100F;
    }

    /**
     * 攻击动作：按 values[21] 播放音效，按 values[1] 发射 Mine2/Rocket 或直接判定命中；
     * isIdle() 时累计攻击次数并进入等待。
     */
    @Override
    public void onAttacking() {
        if (isEventPart()) {
            switch (values[21]) {
                case 0: case 1: case 2: case 3:
                    SoundManager.playEffect(13);
                    break;
                case 4:
                    SoundManager.playEffect(14);
                    break;
                case 6: case 7:
                    SoundManager.playEffect(16);
                    break;
            }
            if (isHitPart()) {
                if (values[1] == 1) {
                    Mine2.create((short) 1, props[8], props[9], props[4], getPower());
                } else if (values[1] == 3) {
                    Rocket.spawn((short) 1, props[8], props[9], props[4], getPower());
                } else if (checkHitAll()) {
                    CGame.playerHit = true;
                }
            }
        }
        if (isIdle()) {
            attackCount++;
            engaged = true;
            // Integer math: getDelay() = 2 gives 2000 / 80 = 25 frames.
            delay = (short) (getDelay() * 1000 / 80);
            setState((short) 0);
        }
    }

    /** 倒计时结束后恢复上一状态。 */
    public void tickStun() {
        // timer must be positive on entering state 9. If it starts at 0 or below, it never reaches
        // 0 again and state 9 does not end.
        if (--timer == 0) {
            setState(lastState);
        }
    }

    /** 获取掉落拾取物的概率（values[17]）。 */
    public int getDropChance() {
        return values[17];
    }

    /**
     * 状态切换后更新 SpriteSheet 帧号。
     * frameTable[state][mode*4 + direction]，仅状态 5 时使用 mode 偏移。
     */
    @Override
    public void updateFrame() {
        // Only state 5 uses the mode offset, taking entries 4..7 when mode is 1: mode 1 with
        // facing 2 reads frameTable[5][6] = 4. props[15] must be 0..3.
        byte fi = (byte) ((props[3] == 5) ? mode : 0);
        super.setFrame(frameTable[props[3]][(fi << 2) + props[15]]);
    }

    /**
     * 帧更新：父类未处理时，状态 9 下调用 tickStun() 处理倒计时。
     */
    @Override
    public boolean update() {
        boolean result = true;
        if (!super.update()) {
            switch (props[3]) {
                case 9:
                    tickStun();
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    /**
     * 状态 0：
     * - engaged==true：delay 归零后，若 attackCount==getMaxAttacks() 则置 retreating、掉头并进入状态 1，否则进入状态 5
     * - engaged==false：delay 归零后进入状态 1
     */
    @Override
    public void onIdle() {
        if (engaged) {
            if (delay == 0) {
                engaged = false;
                // Only the attack that exactly reaches getMaxAttacks() sends the creature back the other
                // way. At the end of that walk, recycle resets it.
                if (attackCount == getMaxAttacks()) {
                    retreating = true;
                    setFacing(getReverseDir());
                    setState((short) 1);
                } else {
                    setState((short) 5);
                }
            }
        } else if (delay == 0) {
            setState((short) 1);
        }
    }

    /**
     * 状态 1：
     * 每次成功移动后 counter++，counter × getStepSize() 达到 getTravelLimit()
     * 时停下：retreating 时重置，values[1]==2 时进入状态 4，否则进入等待。
     */
    @Override
    public void onWalk() {
        if (tryMove(props[15])) {
            counter++;
            // Only successful moves count. Example: props[16] = 2 gives values[2] = 4, so with
            // values[14] = 40 the creature stops after 10 moves.
            if (counter * getStepSize() >= getTravelLimit()) {
                counter = 0;
                if (retreating) {
                    recycle();
                } else if (values[1] == 2) {
                    setState((short) 4);
                } else {
                    engaged = true;
                    delay = (short) (getDelay() * 1000 / 80);
                    setState((short) 0);
                }
            }
        }
    }

    /**
     * 对 CGame.playerUnits 中每个元素以本怪为参数调用 hitBy()，任一返回 true 即返回 true。
     */
    public boolean checkHitAll() {
        boolean result = false;
        int k = 0;
        // Every unit is attacked, even after one has reported a hit.
        for (int i = 0; i < CGame.playerUnits.length; i++) {
            if (CGame.playerUnits[i].hitBy(this)) {
                k = 1;
            }
        }
        return k == 1 ? true : result;
    }

    /**
     * 被击败时（isIdle()）：
     * - 以 getDropChance() 为概率掉落拾取物，其中 80% 为类型 0，否则为类型 1
     * - 清除标志 128 并重置到出生状态，同时累计击杀数
     */
    @Override
    public void onDying() {
        if (isIdle()) {
            // getDropChance() is a percent chance. A drop is type 0 with 80 percent chance and type 1
            // otherwise, sized by props[4].
            if (GameUtil.rollPercent(getDropChance())) {
                if (GameUtil.rollPercent(80)) {
                    ItemSpawner.spawnPickup((short) 0,props[8], props[9], props[4], (short) 0);
                } else {
                    ItemSpawner.spawnPickup((short) 1,props[8], props[9], props[4], (short) 0);
                }
            }

            clearFlag(128);
            recycle();
            if (!CGame.statsPaused) {
                CGame.killCount++;
                CGame.totalKills++;
            }
        }
    }

    /** 获取攻击伤害值（values[8]）。 */
    public int getPower() {
        return values[8];
    }

    /** 获取 values[5]。 */
    public int getMaxHealth() {
        return values[5];
    }

    /** 获取移动距离上限（values[14]）。 */
    public int getTravelLimit() {
        return values[14];
    }

    /** 获取 values[21]。 */
    public int getAttackSound() {
        return values[21];
    }

    /** 获取出生点编号（values[19]）。 */
    public int getSpawnPoint() {
        return values[19];
    }

    /** 获取每步移动量（values[2]）。 */
    public int getStepSize() {
        return values[2];
    }

    /** 获取最大攻击次数（values[16]）。 */
    public int getMaxAttacks() {
        return values[16];
    }

    /** 获取等待延迟（values[15]）。 */
    public int getDelay() {
        return values[15];
    }

    /**
     * Rows are indexed by state 0..9. Only rows 1 and 5 have eight entries, and only row 5 is read
     * past index 3.
     */
    public static final short frameTable[][] = {
            {
                    0, 0, 0, 0
            }, { 2, 2, 2, 2, 2, 2, 2, 2 }, {
            0, 0, 0, 0
    }, {
            0, 0, 0, 0
    }, { 2, 2, 2, 2 }, { 3, 3, 3, 3, 4, 4, 4, 4 }, {
            0, 0, 0, 0
    }, {
            0, 0, 0, 0
    }, { 5, 5, 5, 5 }, { 1, 1, 1, 1 }
    };
}
