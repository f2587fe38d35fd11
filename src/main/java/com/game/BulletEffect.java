package com.game;

/**
 * 子弹命中特效。
 * Actor 类型 = 44，在指定位置播放一次帧动画后销毁。
 */
public class BulletEffect extends Actor {

    /**
     * 生成一个子弹命中特效 Actor 并返回它，无空位时返回 null。
     * @param effectIndex 特效类型索引（对应 frameTable）
     * @param x 生成位置 x
     * @param y 生成位置 y
     * @param depth 缩放比例基准（写入 props[4]）
     */
    public static final BulletEffect spawn(int effectIndex, int x, int y,int depth) {
        // When no slot is free nothing is created and null is returned.
        int i = CGame.findFreeActorSlot();
        if (i != -1) {
            System.out.println("产生一个子弹特效!");
            CGame.actors[i] = new BulletEffect();
            CGame.actors[i].props            = new short[16];
            CGame.actors[i].props[0]  = 44;                    // classId = 44
            CGame.actors[i].props[1]  = (short) i;                 // actorId = 数组索引
            // props[0] must be set first because the resource id is looked up by class id.
            CGame.actors[i].props[6] = CGame.classResourceIds[CGame.actors[i].props[0]];
            CGame.actors[i].props[8] = (short) x;
            CGame.actors[i].props[9] = (short) y;
            CGame.actors[i].props[4]                 = (short) depth;
            CGame.actors[i].addFlag(8);
            CGame.actors[i].addFlag(16);
            // initState reads props[4] for the scale, so props[4] is written before this call.
            CGame.actors[i].initState();
            CGame.actors[i].setState((short) effectIndex);
            return (BulletEffect) CGame.actors[i];
        }
        return null;
    }

    /**
     * 从 CGame.actors 中移除自身。
     */
    private void remove() {
        CGame.actors[props[1]] = null;
        System.out.println("子弹特效播放完");
    }

    /**
     * 初始化：创建 values 数组并根据 props[4] 计算缩放比例。
     */
    @Override
    public void initState() {
        values = new int[12];
        // Example: props[4] = 70 gives (70 + 30) / 100 = 1.0, and props[4] = 0 gives 0.3.
        scale = (props[4] + 30) / 100F;
    }

    /**
     * 重置回调：直接销毁。
     */
    @Override
    public void recycle() {
        remove();
    }

    /**
     * 状态切换回调：从 frameTable 读取该状态的图集帧代码。
     */
    @Override
    public void updateFrame() {
        // frameTable has three rows, so props[3] must stay within 0..2.
        super.setFrame(frameTable[props[3]][0]);
    }

    /**
     * 帧更新：isIdle() 为真时调用 remove() 清理。
     * @return 始终为 true
     */
    @Override
    public boolean update() {
        if (isIdle()) {
            remove();
        }
        return true;
    }

    public static final short frameTable[][] = {
            {3}, {5}, {4}
    };
}
