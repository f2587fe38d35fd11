/*
 * Projectile actor built on Mine2 that moves in depth: kind 0 descends toward depth 0 and explodes
 * when shouldDetonate allows, while any other kind rises to depth 100 and explodes there.
 * Exploding means state 8. At its event point, onDying either checks hits, records a player hit
 * and shakes the screen, or damages the player directly with the spawn parameter. The actor frees
 * its CGame.actors slot when it fades out or finishes dying.
 */
package com.game;

/**
 * 火箭类 - 处理火箭的特殊行为
 */
public class Rocket extends Mine2
{
    public static final short[][] frameTable;

    static {
        frameTable = new short[9][];
        // Every state row has at least one entry, so updateFrame's [0] read works for all states 0
        // to 8.
        frameTable[0] = new short[1];
        frameTable[1] = new short[] { 0, 1 };
        frameTable[2] = new short[] { 2 };
        frameTable[3] = new short[] { 3 };
        frameTable[4] = new short[] { 4 };
        frameTable[5] = new short[] { 5 };
        frameTable[6] = new short[] { 6 };
        frameTable[7] = new short[] { 7 };
        frameTable[8] = new short[] { 2, 3 };
    }

    /**
     * 生成火箭 - 工厂方法，返回生成的对象，无空位时返回 null
     * @param direction 0 为下降，其他为上升
     * @param x X坐标
     * @param y Y坐标
     * @param depth 初始深度（写入 props[4]）
     * @param param 命中玩家时传给伤害计算的参数
     */
    public static Mine2 spawn(final short direction, final short x, final short y, final short depth, final int param) {
        final int index = CGame.findFreeActorSlot();
        if (index != -1) {
            System.out.println("\u751f\u6210\u4e00\u4e2a\u706b\u7bad!");
            final Rocket rocket = new Rocket();
            CGame.actors[index] = rocket;
            rocket.props = new short[16];
            rocket.props[0] = 45;
            rocket.props[1] = (short)index;
            rocket.props[6] = CGame.classResourceIds[rocket.props[0]];
            rocket.kind = direction;
            rocket.props[8] = x;
            rocket.props[9] = y;
            rocket.props[4] = depth;
            rocket.addFlag(8);
            rocket.addFlag(16);
            rocket.initState();
            // Stored after initState because initState allocates values.
            rocket.values[8] = param;
            rocket.setState((short)1);
            return rocket;
        }
        return null;
    }

    /**
     * 从数组中移除
     */
    private void remove() {
        CGame.actors[this.props[1]] = null;
        System.out.println("\u706b\u7bad\u88ab\u9500\u6bc1");
    }

    /**
     * 初始化状态
     */
    @Override
    public void initState() {
        this.values = new int[12];
    }

    /**
     * 移除火箭
     */
    @Override
    public void recycle() {
        this.remove();
    }

    /**
     * 按当前状态设置动画帧
     */
    @Override
    public void updateFrame() {
        super.setFrame(Rocket.frameTable[this.props[3]][0]);
    }

    /**
     * 更新方法
     */
    @Override
    public boolean update() {
        return super.update();
    }

    /**
     * 每帧处理 - 按方向改变层数，到达后切换状态
     */
    @Override
    public void onWalk() {
        // Scale follows depth before this step's change; depth 40 draws at 0.4.
        this.scale = this.props[4] / 100.0f;
        if (this.kind == 0) {
            // Loses 6 depth and 1 y per call; from depth 40 it reaches 0 on the seventh call (34,
            // 28, ..., 4, then clamped).
            this.props[4] -= 6;
            if (this.props[4] < 0) {
                this.props[4] = 0;
            }
            this.props[9]--;
            System.out.println("\u5f53\u524d\u5c42\uff1a" + this.props[4]);
            if (this.shouldDetonate()) {
                // The explosion is drawn 0.3 larger than depth alone would give.
                this.scale = (30 + this.props[4]) / 100.0f;
                this.setState((short)8);
            }
            else if (this.props[4] <= 0) {
                this.remove();
            }
        }
        else {
            // Rising spins 90 degrees and gains 9 depth per call; from 40 it goes 49, 58, ..., 94,
            // then clamps to 100 and explodes on the seventh call.
            this.angle += 90.0f;
            this.props[4] += 9;
            if (this.props[4] > 100) {
                this.props[4] = 100;
            }
            if (this.props[4] == 100) {
                this.angle = 0.0f;
                this.setState((short)8);
            }
        }
    }

    /**
     * 命中处理，结束后移除
     */
    @Override
    public void onDying() {
        if (this.isEventPart()) {
            if (this.kind == 0) {
                SoundManager.playEffect(17);
                if (this.checkHits()) {
                    // recordHit runs only when checkHits reports a hit; the shake runs either way.
                    CGame.player.recordHit();
                }
                CGame.setEffectShakeScreen(3, 1000);
            }
            else {
                // Rising rockets skip the hit check and always damage the player with values[8].
                CGame.player.takeHit(this.values[8]);
                CGame.playerHit = true;
            }
        }
        if (this.isIdle()) {
            this.remove();
        }
    }
}
