/*
 * Drives a walker that crosses the screen. onWalk moves it and halts it in state 0 at a random
 * distance, and onIdle resumes walking once delay runs out. After it has gone 580 units from
 * baseX, recycle moves it to the far edge. When its dying animation ends, the player loses 10
 * health or 1000 money at even odds.
 */
package com.game;

/**
 * 平民：横穿画面，途中不时停下，被击中时扣玩家生命或金钱
 */
public class Enemy2 extends Actor {
	boolean resting;
	boolean paused;

	int moveTicks;
	
	public static final short[][] animFrames = {
		new short[4], {
			1, 1, 1, 1
		}, new short[4], new short[4], {
			1, 1, 1, 1
		}, new short[4], new short[4], new short[4], {
			2, 2, 2, 2
		}
	};

	@Override
	public void initState() {
		values = new int[12];
		values[4] = 1;
		values[2] = 6;
	}

	/**
	 * 回到出生等待：换到对面边缘
	 */
	@Override
	public void recycle() {
		// 运动步数
		moveTicks = 0;
		// 中途停下
		paused = false;
		setState((short) 2);
		clearFlag(8);
		clearFlag(16);
		if (baseX < 80)
			baseX = 600;
		else
			baseX = 40;
		setFacing(getReverseDir());
		values[4] = 1;
		setPosition(baseX, baseY);
	}

	/**
	 * 设置帧
	 */
	@Override
	public void updateFrame() {
		super.setFrame(animFrames[props[3]][props[15]]);
	}

	/**
	 * 站立状态下动作
	 */
	@Override
	public void onIdle() {
		// 延迟
		if (delay <= 0) {
			// 如果物体已中途停下...
			if (paused) {
				// 如果运动中
				if (!isIdle())
					return;
				paused = false;
				resting = true;
			}
			setState((short) 1);
		}
	}

	/**
	 * 运动状态下动作
	 */
	@Override
	public void onWalk() {
		// 尝试移动物体
		if (tryMove(props[15])) {
			moveTicks++;
			// 如果物体还没停下，走满 140~340 步后停下
			if (!paused && moveTicks * values[2] >= GameUtil.randomBetween(140,340)) {
				moveTicks = 0;
				setState((short) 0);
				// 物体停下
				paused = true;
			}
			else if (Math.abs(props[8] - baseX) >= 580)
				recycle();
		}
	}

	/**
	 * 物体死亡状态下动作
	 */
	@Override
	public void onDying() {
		if (isIdle()) {
			if (GameUtil.rollPercent(50))
				CGame.player.addHealth(-10);
			else
				Player.addMoney(-1000);
			// 清除状态
			clearFlag(128);
			// 回到出生等待
			recycle();
		}
	}

}
