/*
 * A dropped item that slides out from where it appears, slowing each frame, then waits for the
 * player to come within pickup range. update runs the slide while state is 0 and the pickup check
 * afterwards; a pickup or an expired lifetime clears the actor's slot in CGame.actors, which ends
 * it.
 */
package com.game;

/**
 * 掉落物实体。
 * 先按 speedTable 逐步减速移动，停下后在玩家靠近时按 pickupKind 发放物品或金钱，超时自动消失。
 */
public class Enemy extends Actor {

    private int             state;   // 状态：0=移动中 1=已停下
    private int             pickupKind;   // 拾取效果：0=addOwned(source) 1=放入仓库 2=加金钱
    private int             slideAngle;   // 移动方向角度
    private int             dx;      // 每帧 x 方向位移
    private int             dy;      // 每帧 y 方向位移
    private int steps;   // 剩余移动帧数
    private boolean         hit;
    /**
     * Counted down only after the slide stops; the value is checked before the decrement, so the
     * item goes on the 182nd waiting frame.
     */
    private int lifetime = 180;       // 存活帧数，倒数到 0 以下时消除
    /**
     * Indexed by the remaining step count, so speed falls as steps run out: with props[18] = 5 the
     * moves are 16, 8, 4, 3, 2 and 1.
     */
    public static final int[] speedTable = {1, 2, 3, 4, 8, 16};
    private Item     source;  // pickupKind 为 0 时发放的物品
    private Item     target;  // pickupKind 为 1 时放入仓库的物品
    private static   final short[] effectData = new short[16];
    private static int           moneyAmount = 10; // pickupKind 为 2 时发放的金钱数

    static {
        effectData[4] = 0;
        effectData[5] = -1;
        effectData[6] = CGame.classResourceIds[1];
        effectData[7] = 0;
        effectData[8] = 0;
        effectData[9] = 0;
    }

    @Override
    public void draw(javax.microedition.lcdui.Graphics g, int screenX, int screenY) {
        super.draw(g, screenX, screenY);
    }


    @Override
    public void initState() {
        // props: [16] pickupKind, [17] slide angle, [18] slide steps (at most 5), [19] item kind, [20] item index.
        pickupKind = props[16];
        slideAngle = props[17];
        steps = props[18];
        // source and target are the same Item; pickupKind decides which path uses it.
        source = target = Item.createItem(props[19], props[20]);
        dx = GameUtil.cosineScaled(speedTable[steps], slideAngle);
        dy = GameUtil.sineScaled(speedTable[steps], slideAngle);
    }

    @Override
    public void updateFrame() {
    }

    @Override
    public boolean update() {
        int hit = 0;
        if (state == 0) {
            short x = props[8];
            short y = props[9];
            int newX = x + this.dx;
            int newY = y + this.dy;
            // A move happens only where Engine.getTile returns 0; a blocked frame still uses up a
            // step, so the slide ends in place.
            if (Engine.getTile(newX, newY) == 0) {
                props[8] = (short) newX;
                props[9] = (short) newY;
            }
            --steps;
            if (steps < 0) {
                state = 1;
                props[7]++;
            } else {
                dx = GameUtil.cosineScaled(speedTable[steps], slideAngle);
                dy = GameUtil.sineScaled(speedTable[steps], slideAngle);
            }
        } else {
            // Both axes must be strictly inside the ranges from Engine.
            if (Math.abs(getPlayer().props[8] - props[8]) < Engine.getPickupRangeX()
                    && Math.abs(getPlayer().props[9] - props[9]) < Engine.getPickupRangeY()) {
                switch (pickupKind) {
                    case 0:
                        if (CGame.player.addOwned(source)) {
                            CGame.player.addDamageText(0, source.getName());
                        }
                        break;
                    case 1:
                        if (CGame.player.addToStorage(target)) {
                            // A special-2 item is taken back out of storage and its first skill is
                            // applied through applyEffect with skillInfo columns 3 and 1, instead
                            // of showing its name.
                            if (target.getSpecial() == 2) {
                                CGame.player.takeFromStorageItem(target);
                                short[] skillData = target.getSkills();
                                CGame.player.applyEffect((byte) skillData[0],
                                        GameData.skillInfo[skillData[0]][3], GameData.skillInfo[skillData[0]][1]);
                            } else {
                                CGame.player.addDamageText(0, target.getName());
                            }
                        }
                        break;
                    case 2:
                        Player.addMoney(moneyAmount);
                        CGame.player.addDamageText(0, "金" + moneyAmount);
                        break;
                }
                // The pickup is consumed even when addOwned or addToStorage returns false.
                hit = 1;
            }
            if ((lifetime--) < 0) {
                hit = 1;
            }
            if (hit != 0) {
                // props[1] holds this actor's slot index, so clearing that slot removes it.
                CGame.actors[props[1]] = null;
            }
        }
        return true;
    }

    public Player getPlayer() {
        return CGame.player;
    }
}
