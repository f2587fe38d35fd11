/*
 * Map doorway actor: type 0 runs its event through tryStartEvent, and type 1 starts a door
 * transition when the player stands in its bounds or triggered is set. A transition records this
 * door in CGame.currentDoor with its target from CGame.findDoorTarget and doorStep -1. It then
 * resets player unit 0 to state 0 if that unit has flag 8, and clears input. Doors save and
 * restore no state.
 */
package com.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 门/传送点类 - 处理地图上的门和传送点
 */
public class Doorway extends Actor
{
    public int type;
    public boolean triggered;

    /**
     * 构造函数 - 0=脚本触发 1=接触玩家时传送
     */
    public Doorway(final int type) {
        this.triggered = false;
        this.type = type;
    }

    /**
     * 无需读取状态
     */
    @Override
    public void readState(final DataInputStream dataInputStream) {
    }

    /**
     * 无需写入状态
     */
    @Override
    public void writeState(final DataOutputStream dataOutputStream) {
    }

    /**
     * 初始化状态
     */
    @Override
    public void initState() {
    }

    @Override
    public void updateFrame() {
    }

    /**
     * 更新方法 - 处理地图传送逻辑
     */
    @Override
    public boolean update() {
        // A type 0 door only defers to tryStartEvent, and update returns false when that succeeds.
        if (this.type == 0 && this.tryStartEvent()) {
            return false;
        }
        // Skipped while this door is already current, so a transition starts only once.
        if (this.type == 1 && CGame.currentDoor != this) {
            final Player player = CGame.player;
            final short[] bounds = this.getBoundsArray();
            if (this.triggered || GameUtil.inRect(player.props[8], player.props[9], bounds[0], bounds[1], bounds[2], bounds[3])) {
                // A different door that was current loses its path (pathIndex -1), and this door
                // is flagged 256.
                if (CGame.currentDoor != null && CGame.currentDoor != this) {
                    CGame.currentDoor.pathIndex = -1;
                    this.addFlag(256);
                }
                CGame.doorTarget = CGame.findDoorTarget(this.props[1]);
                CGame.doorActorId = this.props[1];
                CGame.currentDoor = this;
                CGame.doorStep = -1;
                // The loop covers only unit 0.
                for (int i = 0; i < 1; ++i) {
                    if (CGame.playerUnits[i].hasFlag(8)) {
                        CGame.playerUnits[i].setState((short)0);
                    }
                }
                Input.reset();
            }
        }
        return true;
    }
}
