package com.game;

/**
 * 拾取物 Actor（金钱、炸弹、生命、防弹衣、减速、弹夹）。
 * Actor 类型 = 46，由 Creature 被击败时按概率掉落。
 */
public class ItemSpawner extends Actor {

    private int             fallSpeed; // 下落速度（单位：px/帧）
    private short           fallMode;  // 下落模式：0=静止 1=下落
    private int lifetime = 180;       // 存活帧数

    /**
     * 在 (dropX, dropY - 10) 生成一个拾取物 Actor。
     * @param itemType 道具类型码（写入 props[7]）
     * @param dropX 掉落 x 坐标
     * @param dropY 掉落 y 坐标
     * @param depth 写入 props[4]
     * @param fallMode 下落模式：0=静止 1=下落
     */
    public static final void spawnPickup(short itemType, short dropX, short dropY, short depth, short fallMode) {
        int slot = CGame.findFreeActorSlot();
        if (slot == -1) {
            return;
        }
        CGame.actors[slot] = new ItemSpawner();
        CGame.actors[slot].props = new short[16];
        CGame.actors[slot].props[0] = 46;
        CGame.actors[slot].props[1] = (short) slot;
        CGame.actors[slot].props[6] = CGame.classResourceIds[CGame.actors[slot].props[0]];
        CGame.actors[slot].props[7] = itemType;
        CGame.actors[slot].props[8] = dropX;
        // The pickup appears 10 pixels above the drop point.
        CGame.actors[slot].props[9] = (short) (dropY - 10);
        CGame.actors[slot].props[4] = depth;
        ((ItemSpawner)CGame.actors[slot]).fallMode = fallMode;
        CGame.actors[slot].addFlag(8);
        CGame.actors[slot].addFlag(16);
    }

    /**
     * 拾取物被采集时执行：按 props[7] 类型发放奖励并播放音效。
     * - type 0：金钱 randomBetween(6, 10) × 10
     * - type 1：金钱 randomBetween(9, 13) × 10
     * - type 2：炸弹 3 枚
     * - type 3：40 点生命值
     * - type 4：防弹衣 randomBetween(4, 9) × 10
     * - type 5：减速效果 10 秒
     * - type 6：弹夹一盒
     */
    private void givePickup() {
        switch (props[7]) {
            case 0: {
                // Money is always a multiple of 10.
                int money = GameUtil.randomBetween(6, 10) * 10;
                Player.money += money;
                System.out.println("获得金钱：" + money);
                break;
            }
            case 1: {
                int money = GameUtil.randomBetween(9, 13) * 10;
                Player.money += money;
                System.out.println("获得金钱：" + money);
                break;
            }
            case 2:
                System.out.println("获得炸弹3枚");
                Player.weapons[2].addHp(3);
                break;
            case 3:
                System.out.println("获得40点生命值");
                CGame.player.addHealth(40);
                break;
            case 4:
                System.out.println("获得一个防弹衣");
                Player.weapons[3].addHp(GameUtil.randomBetween(4, 9) * 10);
                break;
            case 5:
                System.out.println("获得减速效果10秒");
                // 125 = 10 × 1000 / 80, the same 80 ms tick that Creature uses when it turns
                // getDelay() into frames.
                CGame.slowTimer = 125;
                break;
            case 6:
                System.out.println("获得弹夹一盒");
                Player.weapons[0].addHp(Player.weapons[0].getAmmoBoxRounds());
                break;
        }

        // The sound plays for every type, including values outside 0..6 that grant nothing.
        SoundManager.playEffect(23);
    }

    /** 从 CGame.actors 中移除本拾取物（采集或过期后调用）。 */
    private void removePickup() {
        CGame.actors[props[1]] = null;
    }

    /**
     * 被攻击时切换到状态 8。
     */
    @Override
    public boolean hitBy(Actor source) {
        // Any attack, from any source, moves the pickup to state 8 and reports a hit.
        setState((short) (8));
        return true;
    }

    @Override
    public void initState() {
        // Depths of 70 or more keep the current scale.
        if (getDepth() < 70) {
            scale = (getDepth() + 30) / 100F;
        }
    }

    @Override
    public void recycle() {
        removePickup();
    }

    @Override
    public void updateFrame() {
    }

    /**
     * 拾取物 Actor 帧更新。
     * - 存活计数减到 0 时移除
     * - fallMode==1 时施加重力（fallSpeed += 10，上限 y=220）
     */
    @Override
    public boolean update() {
        // Removal happens when lifetime reaches exactly 0, on the 180th update. The rest of this
        // update still runs.
        if (--lifetime == 0) {
            removePickup();
        }
        // Falling speeds up by 10 each frame. From y 100 the pickup goes to 110, 130, 160, 200,
        // then 250 capped to 220, where it stops.
        if ((fallMode == 1) && (props[9] < 220)) {
            fallSpeed += 10;
            props[9] += fallSpeed;
            if (props[9] > 220) {
                props[9] = 220;
            }
        }
        return super.update();
    }

    @Override
    public void onDying() {
        // The reward is granted before the slot is cleared. recycle removes the pickup without a
        // reward.
        givePickup();
        removePickup();
    }
}
