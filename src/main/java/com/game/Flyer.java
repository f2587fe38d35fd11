/*
 * Copies its setup from props into values in initState. update does its own work only in state 9,
 * moving the position props[8], props[9] by a per-tick step held in stateData. It returns early
 * whenever super.update returns true or the state is anything else.
 */
package com.game;

/**
 * A scripted mover from level data: it waits until its condition (values[12]) holds, then flies the
 * steps of its FlyerData pattern (values[17]) and waits again.
 */
public class Flyer extends ScriptedActor {
    @Override
    public void initState() {
        // props: [16] speed, [17] condition kind, [18] its argument, [19] target actor id,
        // [20] trigger id that keeps it in, [21] pattern.
        values = new int[18];
        values[2] = props[16];
        values[12] = props[17];
        values[13] = props[18];
        values[14] = props[19];
        values[15] = props[20];
        values[17] = props[21];
    }

    @Override
    public void updateFrame() {
        // Frame 0 shows in flight (state 9) and frame 1 in every other state.
        setFrame((short) (props[3] == 9 ? 0 : 1));
    }

    /** State 9 flies the current step; when its ticks are over the next step starts, or the flight ends. */
    @Override
    public boolean update() {
        if (super.update() || props[3] != 9) {
            return true;
        }
        // stateData[7] and [8] are the per-tick x and y step, stateData[9] counts ticks within the
        // step, and stateData[2] is the step's length in ticks.
        props[8] += stateData[7];
        props[9] += stateData[8];
        if (++stateData[9] >= stateData[2]) {
            // stateData[0] is the current step and stateData[1] the step count; for example, with
            // 3 steps, finishing step 2 returns the actor to state 0.
            if (stateData[0] + 1 < stateData[1]) {
                startStep(values[17], stateData[0] + 1, stateData[3]);
                // The length is read after startStep, from column 1 of the pattern row at whatever
                // step index that call leaves in stateData[0].
                stateData[2] = FlyerData.bulletPatterns[values[17]][stateData[0]][1];
                stateData[9] = 0;
            } else {
                setState((short) 0);
            }
        }
        return true;
    }
}
