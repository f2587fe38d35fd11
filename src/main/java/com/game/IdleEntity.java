/*
 * Actor whose init, frame and idle hooks do nothing, leaving only base Actor behaviour.
 */
package com.game;

/**
 * 通用实体类 - 用于不需要特殊逻辑的通用对象
 */
public class IdleEntity extends Actor
{
    /**
     * 初始化状态
     */
    @Override
    public void initState() {
    }

    @Override
    public void updateFrame() {
    }

    @Override
    public void onIdle() {
    }
}
