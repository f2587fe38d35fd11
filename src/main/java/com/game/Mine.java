/*
 * Moving hazard actor that spawn places in a free CGame.actors slot and sets to state 1. Once
 * delay reaches 0, onWalk moves it with tryMove and retires it at an x limit that depends on
 * depth, reporting an escape through CGame.escapeHandler unless it is in hit mode. onDying either
 * hits overlapping actors and then frees its slot, or adds to CGame.escapedCount. Its slot index
 * lives in props[1], which remove uses to clear the slot.
 */
package com.game;

import java.util.Vector;

/**
 * 地雷类 - 处理地图上的地雷逻辑和行为
 *
 * mode4 为 1 时，命中时把重叠的对象切换到状态 8；
 * 否则到达边界或结束时计数。
 */
public class Mine extends Actor
{
    /**
     * Only rows 1 and 8 have entries, and updateFrame reads index 0. Any other state would
     * throw ArrayIndexOutOfBoundsException.
     */
    public static final short[][] frameTable;
    private int mode4;

    /**
     * 静态初始化 - 定义地雷的框架表
     * 每个框架代表一个状态
     */
    static {
        frameTable = new short[9][];
        frameTable[0] = new short[0];
        frameTable[1] = new short[] { 0, 1 };
        frameTable[2] = new short[0];
        frameTable[3] = new short[0];
        frameTable[4] = new short[0];
        frameTable[5] = new short[0];
        frameTable[6] = new short[0];
        frameTable[7] = new short[0];
        frameTable[8] = new short[] { 2, 3 };
    }

    /**
     * 生成地雷 - 工厂方法，返回生成的对象，无空位时返回 null
     * @param mode 模式，1 为命中模式
     * @param x 位置X
     * @param y 位置Y
     * @param depth 深度（写入 props[4]）
     * @param startDelay 启动前的延时
     * @param stepSize 每步移动量（存入 values[2]）
     */
    public static Mine spawn(final int mode, final int x, final int y, final int depth, final int startDelay, final int stepSize) {
        // -1 means there is no free slot, and nothing is created.
        final int index = CGame.findFreeActorSlot();
        if (index != -1) {
            final Mine mine = new Mine();
            CGame.actors[index] = mine;
            mine.props = new short[16];
            // 47 is this class's id; it also selects the resource id from CGame.classResourceIds.
            mine.props[0] = 47;
            mine.props[1] = (short)index;
            mine.props[6] = CGame.classResourceIds[mine.props[0]];
            mine.props[8] = (short)x;
            mine.props[9] = (short)y;
            mine.props[4] = (short)depth;
            // props[15] is the argument passed to tryMove: depth 50 leaves it at 0 and any other
            // depth sets it to 1.
            if (depth != 50) {
                mine.props[15] = 1;
            }
            mine.addFlag(8);
            mine.addFlag(16);
            // initState allocates values, so stepSize can only be stored after it.
            mine.initState();
            mine.values[2] = stepSize;
            mine.mode4 = mode;
            mine.delay = (short)startDelay;
            mine.setState((short)1);
            return mine;
        }
        return null;
    }

    /**
     * 从数组中移除地雷
     */
    private void remove() {
        CGame.actors[this.props[1]] = null;
    }

    /**
     * 检查位置是否在范围内
     */
    public boolean inRange(final short n, final short n2) {
        // Inclusive window of 20 on either side: depths 50 and 70 are in range, 50 and 71 are not.
        return n <= n2 + 20 && n >= n2 - 20;
    }

    /**
     * 初始化状态
     */
    @Override
    public void initState() {
        this.values = new int[12];
        this.values[5] = 1;
        this.values[4] = 1;
    }

    /**
     * 移除地雷
     */
    @Override
    public void recycle() {
        this.remove();
    }

    /**
     * 命中检测 - 将层数相近且与自身相交的对象切换到状态 8
     */
    public boolean hitOverlapping() {
        final short[] box = this.getDrawBox();
        final Vector list = Engine.getActorList();
        boolean hit = false;
        // Walks the list backwards from the second-to-last element, so the last element is never
        // checked.
        for (int i = list.size() - 2; i >= 0; --i) {
            int n = -1;
            final Actor actor = (Actor)list.elementAt(i);
            // Only actors with flag 16 whose class has bit 0x1 in CGame.typeFlags are candidates;
            // n stays -1 unless the actor has effect flag 8, and only n = 0 leads to a hit.
            if (actor != null && actor.hasFlag(16) && (CGame.typeFlags[actor.props[0]] & 0x1) == 0x1) {
                if (actor.hasEffectFlag(8)) {
                    n = 0;
                }
                final short[] otherBox = actor.getWorldBox();
                // Zero-width or zero-height boxes are skipped before the depth and overlap tests.
                if (otherBox[0] != otherBox[2] && otherBox[1] != otherBox[3] && this.inRange(actor.props[4], this.props[4]) && GameUtil.rectsOverlap(box, otherBox)) {
                    switch (n) {
                        case 0: {
                            actor.setState((short)8);
                            hit = true;
                            continue;
                        }
                    }
                }
            }
        }
        return hit;
    }

    /**
     * 按当前状态设置动画帧
     */
    @Override
    public void updateFrame() {
        super.setFrame(Mine.frameTable[this.props[3]][0]);
    }

    @Override
    public void onIdle() {
    }

    /**
     * 每帧处理 - 到达边界时移除
     */
    @Override
    public void onWalk() {
        // Movement waits until delay is 0 or less, and the exit tests run only when tryMove
        // returns true.
        if (this.delay <= 0 && this.tryMove(this.props[15])) {
            // Depth 50 exits at x 50 or less; depth 70 and all other depths exit at x 590 or more.
            if (this.props[4] == 50) {
                if (this.props[8] <= 50) {
                    if (this.mode4 != 1) {
                        CGame.escapeHandler.onEscape();
                    }
                    this.recycle();
                }
            }
            else if (this.props[4] == 70) {
                if (this.props[8] >= 590) {
                    if (this.mode4 != 1) {
                        CGame.escapeHandler.onEscape();
                    }
                    this.recycle();
                }
            }
            else if (this.props[8] >= 590) {
                if (this.mode4 != 1) {
                    CGame.escapeHandler.onEscape();
                }
                this.recycle();
            }
        }
    }

    /**
     * 命中处理，结束后移除
     */
    @Override
    public void onDying() {
        if (this.mode4 == 1) {
            // The sound and hit happen at the event point; the slot is freed once isIdle is true.
            if (this.isEventPart()) {
                SoundManager.playEffect(17);
                this.hitOverlapping();
            }
            if (this.isIdle()) {
                this.remove();
            }
        }
        else if (this.isIdle()) {
            // Outside hit mode, dying counts as an escape once idle.
            ++CGame.escapedCount;
            this.remove();
        }
    }
}
