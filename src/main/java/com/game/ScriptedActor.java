/*
 * An actor that waits for the trigger chosen by values[12] and then runs start. start sets flags
 * and either begins a movement pattern from FlyerData.bulletPatterns or enters state 0. checkStart
 * is meant to be called once per tick, and a wait can be a countdown held in timer. Pattern
 * progress lives in stateData, which startPattern allocates and startStep fills.
 */
package com.game;

public abstract class ScriptedActor extends Actor {

	/** Timer ticks remaining */
	private short timer;

	private boolean finished;

	protected short[] stateData;

	protected void start() {
		finished = false;
		addFlag(16);
		addFlag(8);
		if (values[17] >= 0) {
			startPattern(values[17]);
			setState((short) 9);
		} else {
			setState((short) 0);
		}
	}

	public void startPattern(int patternId) {
		// stateData is created lazily here, so startStep must not run before startPattern.
		if (stateData == null)
			stateData = new short[12];
		startStep(patternId, 0, 1);
		// Read after startStep has set slot 0 to step 0.
		stateData[2] = FlyerData.bulletPatterns[patternId][stateData[0]][1];
		stateData[9] = 0;
		stateData[10] = props[7];
	}

	/**
	 * Slots 7 and 8 hold the velocity and slot 11 a per-step value. dir picks a column pair in
	 * frameOffsets, so dir 1 reads columns 2 and 3 as the x and y offsets. Snap example: props[8]
	 * of 37 with 16-pixel tiles gives 37/16*16+8 = 40.
	 */
	public void startStep(final int patternId, final int step, final int dir) {
		// Frame Count
		this.stateData[1] = (short) FlyerData.bulletPatterns[patternId].length;
		// Frame Index
		this.stateData[0] = (short) step;
		this.stateData[4] = FlyerData.bulletPatterns[patternId][this.stateData[0]][0];
		// Direction
		this.stateData[3] = (short) dir;

		// Current X, snapped to the tile centre
		this.stateData[5] = (short) (((props[8] / Engine.getInstance().getTileWidth()) * Engine.getInstance().getTileWidth()) + (Engine.getInstance().getTileWidth() / 2));
		// Current Y, snapped to the tile centre
		this.stateData[6] = (short) (((props[9] / Engine.getInstance().getTileHeight()) * Engine.getInstance().getTileHeight()) + (Engine.getInstance().getTileHeight() / 2));

		int destX = this.stateData[5]
				+ FlyerData.frameOffsets[this.stateData[4]][this.stateData[3] << 1];
		int destY = this.stateData[6]
				+ FlyerData.frameOffsets[this.stateData[4]][(this.stateData[3] << 1) + 1];

		short newDir = dirToPoint(destX, destY);
		if (newDir != props[15])
			setFacing(newDir);

		int x = (destX / Engine.getInstance().getTileWidth()) * Engine.getInstance().getTileWidth() + (Engine.getInstance().getTileWidth() / 2), y = (destY / Engine
				.getInstance().getTileHeight()) * Engine.getInstance().getTileHeight() + (Engine.getInstance().getTileHeight() / 2);

		// The y difference is negated here and the sine is negated again for slot 8, so the stored
		// y velocity comes back in screen direction.
		int angle = GameUtil.atan2Angle(x - props[8], -(y - props[9]));

		this.stateData[7] = (short) GameUtil.cosineScaled(values[2], angle);
		this.stateData[8] = (short) -GameUtil.sineScaled(values[2], angle);

		this.stateData[11] = FlyerData.bulletPatterns[values[17]][this.stateData[0]][2];
	}

	/**
	 * Each call either advances the countdown or tests the trigger once. Unlisted values[12] codes
	 * and case 6 never finish.
	 */
	public void checkStart() {
		if (!finished) {
			if (timer > 0) {
				timer--;
				// A timer that runs out sets finished without calling start, so later calls do
				// nothing until start runs.
				if (timer <= 0)
					finished = true;
			} else {
				switch (values[12]) {
				case 0:
					finished = true;
					break;
				case 1:
					Actor lActor = CGame.getActor(values[14]);
					if (lActor != null
							&& CGame.actorKinds[lActor.props[0]] == 98
							&& lActor.props[3] == 1) {
						// With a positive delay the actor waits that many ticks; otherwise it
						// starts now.
						if (values[13] > 0) {
							timer = (short) values[13];
						} else {
							finished = true;
						}
					}
					break;
				case 2:
					if (GameUtil.rectsOverlap(Camera.getViewRect(),
							getBoundsArray()))
						finished = true;
					break;
				case 3:
					Actor vActor = CGame.getActor(values[14]);
					if (vActor == null || vActor.pendingRefresh
							|| vActor.hasFlag(256))
						finished = true;
					break;
				case 4:
					// Only sets a countdown, which later calls run down: values[13] of 2 gives
					// 2*1000/80 = 25 ticks.
					timer = (short) (values[13] * 1000 / 80);
					break;
				case 5:
					if (CGame.eventStates[values[13]] >= 0) {
						finished = true;
					}
					break;
				case 6:
					finished = false;
					break;
				}
				// start clears finished, so each trigger that fires restarts the sequence.
				if (finished)
					this.start();
			}
		}
	}
}
