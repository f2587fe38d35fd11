package com.game;

/**
 * 仅保存一个属性值的简单 Actor。
 */
public class TimedEffect extends Actor {

    /** 初始化状态，props[15] 写入 values[1]。 */
    @Override
    public void initState() {
        values = new int[2];
        // Only values[1] is filled; values[0] stays 0.
        values[1] = props[15];
    }

    /** 无额外需要同步的视觉属性，空实现。 */
    @Override
    public void updateFrame() {
    }
}
