/*
 * Base class for every map actor. It keeps two arrays: props (type, flags, state, depth, sprite,
 * frame, position, bounds, facing) and values (kind, step size, health, damage and the value
 * subtracted from damage), plus animation, effect and timer fields. Each tick, update() runs the
 * timers, undoes expired effects and dispatches on props[3] to state hooks that subclasses
 * override; setState() records the old state and calls updateFrame(). Movement helpers stage a
 * candidate cell in tryX and tryY and check it against Engine tiles and Trigger actors before
 * writing props[8] and props[9]. Damage flows hitBy() → applyDamage() → addHealth() →
 * receiveHit(), which enters state 8.
 */
package com.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Subclasses supply initState and updateFrame and may override the per-state hooks; init() must
 * run first, since almost every method reads props.
 */
public abstract class Actor
{
    /**
     * Counts actors approaching a target with flag 512: setTarget with withMutual increments it,
     * and updateTarget decrements it when that actor stops.
     */
    public static byte linkedCount;

    protected int refIndex;

    /**
     * Destination used by updateTarget and tryStep; targetAction is the facing applied when the
     * approach ends.
     */
    public short targetX;

    public short targetY;

    public short targetAction;

    /**
     * Blocked steps toward the target; updateTarget gives up when this reaches 4.
     */
    public int stuckCount;

    /**
     * Copied from the hit dealer's flip in receiveHit; moveByDistance keeps stepping in this
     * direction.
     */
    public short pushDir;

    public short lastState;

    /**
     * Written by setPushAngleFrom and read by tryWalkAtAngle.
     */
    private int pushAngle;

    public int groupId;

    /**
     * Candidate position shared by moveStep, findAlternateCell and the move testers; it is reset
     * to the current position when a move fails and copied into props[8] and props[9] when it
     * succeeds.
     */
    public short tryX;

    public short tryY;

    private short[] scratch;

    /**
     * Set by the event handler; while true, tryStartEvent does not start another event.
     */
    public boolean eventRunning;

    public boolean active;

    /**
     * Index 0 is the type used for the CGame tables, 2 the flag bits, 3 the state, 4 the depth, 5
     * must be 0 or more for tryStartEvent, 6 the sprite, 7 the frame, 8 and 9 the position, 10 to
     * 13 the bounds, and 15 the facing.
     */
    public short[] props;

    /**
     * Index 1 is read by getKind, 2 is the step size, 4 is clamped to 0..values[5] and 6 to
     * 0..values[7], 8 is the damage this actor deals, and 9 is subtracted from incoming damage.
     */
    public int[] values;

    public short[] extra;

    /**
     * Spawn position and depth, copied from props by init.
     */
    protected short baseX;

    protected short baseY;

    protected short baseDepth;

    /**
     * Set to props[3] and lastState at the end of each setState; resetTransition puts both back to
     * -1.
     */
    public int currentState;

    public int previousState;

    public short[] bounds;

    public short spawnCount;

    public short flip;

    public byte[][] frames;

    public byte[][] frameData;

    public short frameIndex;

    /**
     * Set in receiveHit to the dealer's part layer for type-flag-2 actors, and to 0 for dying or
     * type-flag-4 actors.
     */
    public byte hitMode;

    /**
     * motion[0] is the current part of the frame and motion[1] its counter; isIdle is true only
     * when both are 0.
     */
    public short[] motion;

    /**
     * Set to 62 by applyDamage and counted down once per update.
     */
    public int cooldown;

    /**
     * Set to 3 by a hit that does damage and counted down by update.
     */
    public byte hitTimer;

    public short anim;

    public short delay;

    /**
     * Set to 50 when a respawnable actor enters state 8; while it is above 0, onDying freezes the
     * animation instead of clearing the dying flags.
     */
    public byte respawnTimer;

    public byte recoverTimer;

    public boolean respawnable;

    /**
     * Pending damage texts, each a two-string array: the text, then "0".
     */
    Vector damageLog;

    public Vector items;

    public boolean pendingRefresh;

    /**
     * Track index into CGame.pathData[CGame.pathSet]; followPath sets it to -1 when it reaches a
     * point with flag 8.
     */
    int pathIndex;

    public byte[] extraData;

    /**
     * Current point in the track; followPath moves it forward and back to match CGame.pathFrame.
     */
    int frameCursor;

    /**
     * Used for drawing; scale is also applied to the boxes from getWorldBox and getFrameBox.
     */
    public float scale;

    public float angle;

    /**
     * One slot for each effect index 0 to 4 from applyEffect. The arrays hold whether the effect
     * is active, its remaining ticks, and the saved value that update uses to undo it.
     */
    public boolean[] effectActive;

    public int[] effectTime;

    public short[] effectValue;

    /**
     * Reset to 0 by every setState.
     */
    public short stateTime;

    public byte mode;

    public short[][] animTable;

    short[] offset;

    public static final byte[] buffer;

    public static final short[] MASK_TABLE;

    protected boolean stateChanged;

    /**
     * getBoundsArray returns this same array on every call, so earlier results are overwritten.
     */
    public short[] rect;

    public static final byte[] STATE_CODES;

    public static short[] tmpShorts;

    public static short[] tmpShorts2;

    public Actor()
    {
        offset = new short[2];
        scale = 1F;
        angle = 0F;
        bounds = new short[4];
        refIndex = -1;
        stateTime = 0;
        anim = 0;
        delay = 0;
        motion = new short[2];
        hitTimer = 0;
        respawnable = false;
        respawnTimer = 0;
        recoverTimer = 0;
        rect = new short[4];
        damageLog = new Vector();
        groupId = -1;
        spawnCount = 0;
        items = new Vector();
        pendingRefresh = false;
        // No path until level data gives one.
        pathIndex = -1;
        frameCursor = 0;
        scratch = new short[2];
        // Five slots, matching the effect indices 0 to 4 that applyEffect and update handle.
        effectActive = new boolean[5];
        effectTime = new int[5];
        effectValue = new short[5];

        animTable = new short[5][2];

    }

    /**
     * Point test: checks whether the other actor's position lies inside this actor's bounds
     * props[10] to props[13]. The other actor's own box is not used.
     */
    public boolean collidesWith(Actor actor)
    {
        short[] box = getBoundsArray();
        return GameUtil.inRect(actor.props[8], actor.props[9], box[0], box[1], box[2], box[3]);
    }

    public void draw(Graphics g, int destX, int destY)
    {
        try
        {
            // A negative sprite id or an empty sprite slot draws nothing; any exception during
            // drawing is printed and ignored.
            int spriteId = props[6];
            if(spriteId < 0)
            {
                return;
            }
            Sprite sprite = CGame.sprites[spriteId];
            if(sprite == null)
            {
                return;
            }
            // Actors whose type has flag 32 are mirrored by props[15] == 1, at scale 1 with no
            // rotation; all other actors use flip, scale and angle.
            if(!hasEffectFlag(32))
            {
                sprite.drawFrameScaled(g, props[7], motion[0], destX, destY, flip == 1, scale, angle);
            } else
            {
                sprite.drawFrameScaled(g, props[7], motion[0], destX, destY, props[15] == 1, 1.0F, 0.0F);
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    public int getKind()
    {
        return values[1];
    }

    /**
     * Reads the flags shared by the actor's type, CGame.typeFlags[props[0]], unlike hasFlag, which
     * reads this actor's own props[2].
     */
    public final boolean hasEffectFlag(int mask)
    {
        return hasBit(CGame.typeFlags[props[0]], mask);
    }

    /**
     * Finds a sidestep for tryMove when the candidate tile is 32. Starting from (tryX, tryY), i
     * counts cells toward getLeftDir and j toward getRightDir; each scan continues until it meets
     * a tile that is 0 or has bit 0x40. The current position then moves one step of values[2]
     * toward the side whose stop came sooner (the right side on a tie) and is clamped inside the
     * map.
     */
    private final int[] findAlternateCell()
    {
        int out[] =
        {
            0, 0
        };
        boolean flag = false;
        boolean flag1 = false;
        int i = 0;
        int j = 0;
        int k = tryX;
        int l = tryY;
        out[0] = getX();
        out[1] = getY();
        byte byte0 = getLeftDir();
        byte byte1 = getRightDir();
        int i1;
        // Directions 2 and 3 are vertical, so a facing of 0 or 1 scans the column and a facing of
        // 2 or 3 scans the row. A facing outside 0 to 3 gives -1 here, no scan runs, and i and j
        // stay 0.
        if(byte0 != 3 && byte0 != 2)
        {
            if(byte0 == 0 || byte0 == 1)
            {
                do
                {
                    if(byte0 == 1)
                    {
                        i++;
                    } else
                    {
                        i--;
                    }
                    i1 = Engine.getTile(k + i, l);
                    if((i1 & 0x40) != 0 || i1 == 0)
                    {
                        flag1 = true;
                    }
                } while(!flag1);
                do
                {
                    if(byte0 == 1)
                    {
                        j--;
                    } else
                    {
                        j++;
                    }
                    i1 = Engine.getTile(k + j, l);
                    if((i1 & 0x40) != 0 || i1 == 0)
                    {
                        flag = true;
                    }
                } while(!flag);
            }
        } else
        {
            do
            {
                if(byte0 == 2)
                {
                    i--;
                } else
                {
                    i++;
                }
                i1 = Engine.getTile(k, l + i);
            } while((i1 & 0x40) == 0 && i1 != 0);
            do
            {
                if(byte0 == 2)
                {
                    j++;
                } else
                {
                    j--;
                }
                i1 = Engine.getTile(k, l + j);
                if((i1 & 0x40) != 0 || i1 == 0)
                {
                    flag = true;
                }
            } while(!flag);
        }
        // Example: facing 0 gives left 3 and right 2. If the +y scan stops at i = 4 and the -y
        // scan at j = -2, then 4 >= 2, so the actor shifts toward direction 2 (-y), the side with
        // the nearer stop.
        if(Math.abs(i) >= Math.abs(j))
        {
            if(byte1 == 0)
            {
                out[0] -= values[2];
            } else
            if(byte1 == 1)
            {
                out[0] += values[2];
            } else
            if(byte1 == 3)
            {
                out[1] += values[2];
            } else
            if(byte1 == 2)
            {
                out[1] -= values[2];
            }
        } else
        if(byte0 == 0)
        {
            out[0] -= values[2];
        } else
        if(byte0 == 1)
        {
            out[0] += values[2];
        } else
        if(byte0 == 3)
        {
            out[1] += values[2];
        } else
        if(byte0 == 2)
        {
            out[1] -= values[2];
        }
        // Values at or below 0 become 1, and values at or past the map size become size - 1.
        if(out[0] <= 0)
        {
            out[0] = 1;
        } else
        {
            if(out[0] >= Engine.mapWidth())
            {
                out[0] = Engine.mapWidth() - 1;
            }
        }
        if(out[1] <= 0)
        {
            out[1] = 1;
        } else
        {
            if(out[1] >= Engine.mapHeight())
            {
                out[1] = Engine.mapHeight() - 1;
            }
        }
        return out;
    }

    public final boolean hasFlag(int mask)
    {
        return (props[2] & mask) != 0;
    }

    /**
     * Starts an approach: flag 64 and state 4, which update routes to onApproach. stuckCount is
     * reset so updateTarget allows four new blocked steps. With withMutual the actor also gets
     * flags 4, 8 and 512 and counts in linkedCount until updateTarget clears 512.
     */
    public final void setTarget(short x, short y, short action, boolean withMutual)
    {
        targetX = x;
        targetY = y;
        targetAction = action;
        stuckCount = 0;
        addFlag(64);
        setState((short) 4);
        if(withMutual)
        {
            addFlag(4);
            addFlag(8);
            addFlag(512);
            linkedCount++;
        }
    }

    public short getFlip()
    {
        return flip;
    }

    public final short getDepth()
    {
        return props[4];
    }

    /**
     * Keeps health values[4] in 0..values[5] and values[6] in 0..values[7]; addHealth calls this
     * after checking for death.
     */
    public final void clampStats()
    {
        if(values[4] < 0)
        {
            values[4] = 0;
        } else
        if(values[4] > values[5])
        {
            values[4] = values[5];
        }
        if(values[6] < 0)
        {
            values[6] = 0;
        } else
        if(values[6] > values[7])
        {
            values[6] = values[7];
        }
    }

    public final Sprite getSpriteData()
    {
        // Returns null for a negative id or an empty slot; an out-of-range id is caught and
        // printed, and null is returned.
        Sprite sprite = null;
        try
        {
            int i = props[6];
            if(i < 0)
            {
                return null;
            }
            sprite = CGame.sprites[i];
            if(sprite == null)
            {
                return null;
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        return sprite;
    }

    public final boolean isIdle()
    {
        return motion[0] == 0 && motion[1] == 0;
    }

    public final void applyFrame()
    {
        // In game state 9, dying actors (state 8) do not advance their animation.
        if(CGame.gameState == 9 && props[3] == 8)
        {
            return;
        }
        // Flag 1024, set by jumpToLastPart, stops the animation. While effect 0 runs, ticks with
        // an even remaining time are skipped, so the animation runs at half speed except in state
        // 8.
        if(hasFlag(1024) || effectActive[0] && (effectTime[0] & 1) == 0 && props[3] != 8)
        {
            return;
        }
        short i = props[6];
        short j = props[7];
        if(i < 0 || j < 0)
        {
            return;
        }
        Sprite sprite = CGame.sprites[i];
        if(sprite == null)
        {
            return;
        }
        sprite.advanceFrame(j, motion);
    }

    public final short getX()
    {
        return props[8];
    }

    public final short getY()
    {
        return props[9];
    }

    public final byte getReverseDir()
    {
        return reverseDir(props[15]);
    }

    /**
     * Gives the direction perpendicular to the facing; getRightDir always returns the reverse of
     * this one. Both return -1 for a facing outside 0 to 3.
     */
    public final byte getLeftDir()
    {
        byte byte0 = -1;
        switch(props[15])
        {
        case 0: // '\0'
            byte0 = 3;
            break;

        case 1: // '\001'
            byte0 = 2;
            break;

        case 2: // '\002'
            byte0 = 0;
            break;

        case 3: // '\003'
            byte0 = 1;
            break;
        }
        return byte0;
    }

    public final byte getRightDir()
    {
        byte byte0 = -1;
        switch(props[15])
        {
        case 0: // '\0'
            byte0 = 2;
            break;

        case 1: // '\001'
            byte0 = 3;
            break;

        case 2: // '\002'
            byte0 = 1;
            break;

        case 3: // '\003'
            byte0 = 0;
            break;
        }
        return byte0;
    }

    public final short[] getDrawBox()
    {
        // Current frame box at the actor's position, computed through getFrameBox.
        return getFrameBox(props[6], props[7], motion[0], props[8], props[9]);
    }

    /**
     * Reads box kind 1 for the current part and mirrors it when flip is 1: the x extents swap and
     * change sign, so [-4, -10, 6, 0] becomes [-6, -10, 4, 0]. The box is then scaled, moved by
     * the actor's position and returned as a new four-element array.
     */
    public final short[] getWorldBox()
    {
        Sprite sprite = CGame.sprites[props[6]];
        short aword0[] = sprite.loadSheetCoords((byte) 1, props[7], motion[0]);
        if(flip == 1)
        {
            short word0 = aword0[0];
            aword0[0] = (short)(aword0[2] * -1);
            aword0[2] = (short)(word0 * -1);
        }
        // Each product is truncated through int, so -5 at scale 0.5 becomes -2.
        aword0[0] = (short)(int)((float)aword0[0] * scale);
        aword0[1] = (short)(int)((float)aword0[1] * scale);
        aword0[2] = (short)(int)((float)aword0[2] * scale);
        aword0[3] = (short)(int)((float)aword0[3] * scale);
        GameUtil.offsetRect(aword0, props[8], props[9]);
        short aword1[] = new short[4];
        System.arraycopy(aword0, 0, aword1, 0, 4);
        return aword1;
    }

    /**
     * Same steps as getWorldBox, but with box kind 2 and a sprite, frame, part and position given
     * by the caller.
     */
    public final short[] getFrameBox(short spriteId, short frame, short part, short x, short y)
    {
        short aword0[] = CGame.sprites[spriteId].loadSheetCoords((byte) 2, frame, part);
        if(flip == 1)
        {
            short word0 = aword0[0];
            aword0[0] = (short)(aword0[2] * -1);
            aword0[2] = (short)(word0 * -1);
        }
        aword0[0] = (short)(int)((float)aword0[0] * scale);
        aword0[1] = (short)(int)((float)aword0[1] * scale);
        aword0[2] = (short)(int)((float)aword0[2] * scale);
        aword0[3] = (short)(int)((float)aword0[3] * scale);
        GameUtil.offsetRect(aword0, x, y);
        short aword1[] = new short[4];
        System.arraycopy(aword0, 0, aword1, 0, 4);
        return aword1;
    }

    /**
     * True only when the current part is enabled and its counter motion[1] is 0.
     */
    public final boolean isEventPart()
    {
        Sprite sprite = CGame.sprites[props[6]];
        boolean flag = sprite.isPartEnabled(props[7], motion[0]);
        return motion[1] == 0 && flag;
    }

    public final int getPartLayer()
    {
        Sprite sprite = CGame.sprites[props[6]];
        int i = sprite.getPartLayer(props[7], motion[0]);
        return i;
    }

    public final int getTileAux()
    {
        Sprite sprite = CGame.sprites[props[6]];
        int i = sprite.getPartPalette(props[7], motion[0]);
        return i;
    }

    public final int getPartMode()
    {
        Sprite sprite = CGame.sprites[props[6]];
        int i = sprite.getPartMode(props[7], motion[0]);
        return i;
    }

    public final boolean isHitPart()
    {
        // Tests bit 1 of the part alpha: a hit part counts only while motion[1] is 0.
        Sprite sprite = CGame.sprites[props[6]];
        int i = sprite.getPartAlpha(props[7], motion[0]);
        return motion[1] == 0 && (i & 1) != 0;
    }

    public final boolean isShakePart()
    {
        // Part alpha bits are 1 hit, 2 screen shake, 4 only-draw toggle and 8 altMode toggle. Each
        // counts only while motion[1] is 0.
        if(props[6] < 0)
        {
            return false;
        }
        if(CGame.sprites[props[6]] == null)
        {
            return false;
        }
        Sprite sprite = CGame.sprites[props[6]];
        int i = sprite.getPartAlpha(props[7], motion[0]);
        return motion[1] == 0 && (i & 2) != 0;
    }

    public final boolean isDrawOnlyPart()
    {
        if(CGame.sprites[props[6]] == null)
        {
            return false;
        } else
        {
            Sprite sprite = CGame.sprites[props[6]];
            int i = sprite.getPartAlpha(props[7], motion[0]);
            return motion[1] == 0 && (i & 4) != 0;
        }
    }

    public final boolean isAltModePart()
    {
        if(CGame.sprites[props[6]] == null)
        {
            return false;
        } else
        {
            Sprite sprite = CGame.sprites[props[6]];
            int i = sprite.getPartAlpha(props[7], motion[0]);
            return motion[1] == 0 && (i & 8) != 0;
        }
    }

    protected final void applyEffect(byte index, int durationUnits, short intensity)
    {
        // Duration becomes ticks by integer math: 4 units give 4000 / 80 = 50 ticks.
        effectActive[index] = true;
        int percentTime = 0;
        percentTime = (durationUnits * 1000) / 80;
        effectTime[index] = percentTime;
        switch(index)
        {
        case 0: // '\0'
            // Effect 0 saves the step size, then cuts it by the intensity percent: 8 at 25 becomes
            // 6. A result of 0 or less, as with intensity 100, is replaced by 2. update restores
            // the saved step when the effect ends.
            effectValue[index] = (short)values[2];
            values[2] = values[2] * (100 - intensity) / 100;
            if(values[2] <= 0)
            {
                values[2] = 2;
            }
            break;

        case 4: // '\004'
            effectValue[index] = intensity;
            // Effect 4 raises values[8], which hitBy() uses as the damage this actor deals.
            values[8] += intensity;
            break;

        case 3: // '\003'
            effectValue[index] = intensity;
            // update subtracts effectValue[3] when this effect ends, undoing the speed-up.
            values[2] += intensity;
            break;

        case 2: // '\002'
            // Effect 2 only forces state 0, and effect 1 only records the intensity; update undoes
            // neither.
            effectValue[index] = 0;
            setState((short) 0);
            break;

        case 1: // '\001'
            effectValue[index] = intensity;
            break;
        }
    }

    public final void moveByDistance()
    {
        short word0 = (short)getPartMode();
        // A part mode of 0 leaves the actor where it is.
        if(word0 == 0)
        {
            return;
        }
        // The step size is temporarily replaced by the current part's mode. The actor then keeps
        // stepping in direction pushDir (the hit dealer's flip) until a move fails. The step size is
        // restored afterwards.
        int c = values[2];
        // The loop stops on the first false from tryMove: a blocked tile, a Trigger refusal, or a
        // step that would leave the map and so does not move.
        values[2] = word0;
        while(tryMove(pushDir));
        values[2] = (short)c;
    }

    public final void knockBack()
    {
        // The part mode serves as the push distance along pushAngle; mode 0 does nothing.
        short word0 = (short)getPartMode();
        if(word0 == 0)
        {
            return;
        } else
        {
            tryWalkAtAngle(word0);
            return;
        }
    }

    public void setDirection(byte byte0)
    {
        flip = byte0;
    }

    public final void setPushAngleFrom(int px, int py, boolean flag)
    {
        int dy = props[9] - py;
        // The angle points from (px, py) toward this actor, so tryWalkAtAngle pushes the actor away
        // from that point.
        pushAngle = GameUtil.atan2Angle(props[8] - px, dy);
    }

    public final void addDamageText(int damage, String text)
    {
        // With no text, the entry shows the damage negated, so 32 becomes "-32".
        if(text == null)
        {
            text = String.valueOf(-damage);
        }
        damageLog.addElement(new String[]
                             {
                                 text, String.valueOf(0)
                             });
    }

    public void readState(DataInputStream dis)
        throws IOException
    {
        // Must read in the order writeState writes: props shorts, then values ints. init is not
        // re-run.
        props = GameUtil.readShorts(dis);
        values = GameUtil.readInts(dis);
    }

    public void writeState(DataOutputStream dos)
        throws IOException
    {
        GameUtil.writeShorts(props, dos);
        GameUtil.writeInts(values, dos);
    }

    public void init(short[] data)
    {
        // props becomes the given array itself, so later writes change the caller's array too. The
        // state is reset to 0 and flag 1 selects flip 1.
        props = data;
        props[3] = 0;
        if(hasFlag(1))
        {
            setDirection((byte) 1);
        } else
        {
            setDirection((byte) 0);
        }
        baseX = props[8];
        baseY = props[9];
        baseDepth = props[4];
        // Runs after the base position and depth are stored, so initState can read them.
        initState();
        pendingRefresh = false;
    }

    public abstract void initState();

    public abstract void updateFrame();

    public void onApproach()
    {
    }

    public void onAttacking()
    {
    }

    public void onHold()
    {
    }

    public void onHurt()
    {
    }

    // Overridden to go back to the spawn-and-wait state or to remove the actor.
    public void recycle()
    {
    }

    public void onDying()
    {
        // Waits for the death animation to finish. A respawnable actor still on its timer is
        // frozen on the last part; otherwise flags 128, 8 and 16 are cleared and 256 is set.
        if(isIdle())
        {
            if(respawnTimer > 0)
            {
                CGame.frameDelay = 0L;
                jumpToLastPart(true);
            } else
            {
                clearFlag(128);
                addFlag(256);
                clearFlag(8);
                clearFlag(16);
            }
        }
    }

    public void updateTarget()
    {
        // The x axis is closed first, and y only once x matches. With both equal, the direction
        // stays 1.
        byte dir = 1;
        if(props[8] < targetX)
        {
            dir = 1;
        } else
        {
            if(props[8] > targetX)
            {
                dir = 0;
            } else
            {
                if(props[9] < targetY)
                {
                    dir = 3;
                } else
                {
                    if(props[9] > targetY)
                    {
                        dir = 2;
                    }
                }
            }
        }
        if(dir != props[15])
        {
            setFacing(dir);
        }
        tryStep(props[15]);
        // The approach ends after four blocked steps or on reaching the target. The actor returns
        // to state 0 facing targetAction, and a mutual approach leaves linkedCount.
        if(stuckCount == 4 || props[8] == targetX && props[9] == targetY)
        {
            setState((short) 0);
            setFacing(targetAction);
            clearFlag(64);
            if(hasFlag(512))
            {
                clearFlag(512);
                linkedCount--;
            }
        }
    }

    public void onIdle()
    {
    }

    public void onWalk()
    {
    }

    public void updateWait()
    {
        // Goes back to state 0 once the current animation has finished.
        if(isIdle())
        {
            setState((short) 0);
        }
    }

    public void setState(short state)
    {
        // Any state change of the player ends only-draw mode.
        if(CGame.onlyDrawSomebody && (this instanceof Player))
        {
            CGame.setEffectOnlyDrawSomebodyOff();
        }
        lastState = props[3];
        // props[3] is written before updateFrame, so the subclass picks a frame for the new state.
        props[3] = state;
        stateTime = 0;
        stateChanged = true;
        updateFrame();
        if(state == 8 && respawnable)
        {
            // onDying later sets CGame.frameDelay back to 0 when it freezes the last part.
            respawnTimer = 50;
            CGame.frameDelay = 10L;
        }
        currentState = state;
        previousState = lastState;
    }

    public final short dirTo(Actor other)
    {
        return directionOf(other.props[8] - props[8], other.props[9] - props[9]);
    }

    // Maps the angle of (dx, dy) to one of the four facing directions.
    public static final short directionOf(int dx, int dy)
    {
        int heading = GameUtil.atan2Angle(dx, dy);
        // The bands are centred on 64 (direction 3), 128 (0) and 192 (2); angles below 32 or from
        // 224 up give 1.
        return 32 <= heading && heading <= 96 ? (short) 3
                : 96 < heading && heading <= 160 ? (short) 0 : 160 < heading && heading < 224 ? (short) 2 : (short) 1;
    }

    public short[] getBoundsArray()
    {
        // Copies props[10] to props[13] into the shared rect.
        rect[0] = props[10];
        rect[1] = props[11];
        rect[2] = props[12];
        rect[3] = props[13];
        return rect;
    }

    public boolean hitBy(Actor attacker)
    {
        // Only attackers with type flag 32 can land a headshot and cause receiveHit; others just
        // deal values[8]. Actors already in state 8 take nothing, and the method returns true in
        // every case.
        boolean attackedByAny = attacker.hasEffectFlag(32);
        if(props[3] != 8)
        {
            boolean isChargeShot = false;
            int damage = 0;
            if(attackedByAny)
            {
// 爆头
                damage = attacker instanceof Player ? ((Player)attacker).getShotDamage() : attacker.values[8];
                // A headshot doubles the damage before the reduction: 40 becomes 80, and with
                // values[9] = 10 applyDamage returns 63 + 8 = 71, shown as "*-71".
                if(attacker instanceof Player)
                {
                    if(Player.isHeadshot)
                    {
                        System.out.println("-------------爆头了-----------");
                        damage *= 2;
                        isChargeShot = true;
                    }
                }
            } else
            {
                damage = attacker.values[8];
            }
            int totalDamage = applyDamage(damage, values[9]);
            // applyDamage can return 0 when damage is under 10 and not above values[9]; such a hit
            // sets no timer and adds no text.
            if(totalDamage > 0)
            {
                if(isChargeShot)
                {
                    addDamageText(0, "*" + String.valueOf(-totalDamage));
                } else
                {
                    addDamageText(totalDamage, null);
                }
                hitTimer = 3;
            }
            if(attackedByAny)
            {
                receiveHit(attacker);
            }
        }
        return true;
    }

    private void receiveHit(Actor dealer)
    {
        byte byte0 = CGame.typeFlags[props[0]];
        // Flag 128 is set by addHealth, inside the applyDamage call just made, when health drops
        // to 0 or below. Type-flag-2 actors then play a sound. The combo count restarts at 1 if
        // comboTimer is 0 and otherwise grows, and comboTimer is reset to 100.
        if(hasFlag(128))
        {
            hitMode = 0;
            if(hasEffectFlag(2))
            {
                SoundManager.playEffect(GameUtil.randomInt(6) + 26);
                if(CGame.comboTimer == 0)
                {
                    CGame.comboCount = 1;
                } else
                {
                    CGame.comboCount++;
                }
                CGame.comboTimer = 100;
            }
            setState((short) 8);
        } else
        {
            // A surviving type-flag-2 actor takes the dealer's part layer as hitMode. A positive
            // layer also turns it to face the dealer and aims pushAngle away from the dealer.
            int j = dealer.getPartLayer();
            if((byte0 & 2) == 2)
            {
                if(j > 0)
                {
                    setFacing(dirTo(dealer));
                    setPushAngleFrom(dealer.props[8], dealer.props[9], true);
                }
                hitMode = (byte)j;
            } else
            if((byte0 & 4) == 4)
            {
                hitMode = 0;
            }
            pushDir = dealer.getFlip();
        }
    }

    public final void setFacing(short flip)
    {
        // Arrays without slot 15 have no facing, and type flag 16 keeps the facing fixed.
        if(props.length <= 15)
        {
            return;
        }
        if(hasEffectFlag(16))
        {
            return;
        } else
        {
            Sprite sprite = CGame.sprites[props[6]];
            if(props[15] != flip)
            {
                props[15] = flip;
                // For a Player the local value becomes 2, so neither case matches and flip is
                // unchanged; props[15] and the frame still update.
                if(this instanceof Player)
                {
                    flip = 2;
                }
                switch(flip)
                {
                case 0: // '\0'
                    setDirection((byte) 0);
                    break;

                case 1: // '\001'
                    setDirection((byte) 1);
                    break;
                }
                updateFrame();
            }
            return;
        }
    }

    public final short dirToPoint(int x, int y)
    {
        return directionOf(x - props[8], y - props[9]);
    }

    public void setDepth(short depth)
    {
        props[4] = depth;
    }

    public final void setFrame(short frame)
    {
        // Choosing a new frame lifts the freeze set by jumpToLastPart and restarts at part 0.
        if(hasFlag(1024))
        {
            clearFlag(1024);
        }
        props[7] = frame;
        motion[1] = 0;
        motion[0] = 0;
    }

    public final void setLock(short part, short duration)
    {
        // Places the animation on the given part with the given counter; setFrame and
        // jumpToLastPart use this layout.
        motion[0] = part;
        motion[1] = duration;
    }

    public final void setPosition(short x, short y)
    {
        props[8] = x;
        props[9] = y;
    }

    // Path points are 9 bytes each: time (2), frame, unused, x (2), y (2), flags.
    void followPath()
    {
        byte[] track = CGame.pathData[CGame.pathSet][pathIndex];
        int count = track.length / 9;
        int base;
        while(true)
        {
            base = frameCursor * 9;
            byte pointFlags = track[base + 8];
            // The cursor point's time matches pathFrame. Its flags and snap position apply only on
            // ticks where pathTick is a multiple of 3.
            if(CGame.pathFrame == CGame.toShort(track[base], track[base + 1]))
            {
                if(CGame.pathTick % 3 == 0)
                {
                    // With neither flag 2 nor flag 4, flag 16 is set; with either one, flags 16
                    // and 8 are cleared.
                    if((pointFlags & 2) != 2 && (pointFlags & 4) != 4)
                    {
                        addFlag(16);
                    } else
                    {
                        clearFlag(16);
                        clearFlag(8);
                    }
                    if((pointFlags & 1) == 1)
                    {
                        setDirection((byte) 1);
                        setFacing((short) 1);
                    } else
                    {
                        setDirection((byte) 0);
                        setFacing((short) 0);
                    }
                    // Flag 8 ends the path before the point's position and frame are applied.
                    if((pointFlags & 8) == 8)
                    {
                        pathIndex = -1;
                        return;
                    }
                    int frame = track[base + 2] & 0xff;
                    props[8] = CGame.toShort(track[base + 4], track[base + 5]);
                    props[9] = CGame.toShort(track[base + 6], track[base + 7]);
                    short typeValue = CGame.typeValues[props[0]];
                    setFrame((short) frame);
                }
                break;
            }
            // The search stops when pathFrame is past the last point, or lies strictly between the
            // cursor point and the next one.
            if(CGame.pathFrame > CGame.toShort(track[track.length - 9], track[track.length - 8])
                    || CGame.pathFrame > CGame.toShort(track[base], track[base + 1])
                    && CGame.pathFrame < CGame.toShort(track[base + 9], track[base + 10]))
            {
                break;
            }
            // pathFrame is earlier than the cursor point, so the cursor steps back. Going below 0
            // clears flag 16 and stops without moving.
            if(CGame.pathFrame < CGame.toShort(track[base], track[base + 1]))
            {
                frameCursor--;
                if(frameCursor < 0)
                {
                    clearFlag(16);
                    frameCursor = 0;
                    return;
                }
                continue;
            }
            if(CGame.pathFrame >= CGame.toShort(track[base + 9], track[base + 10]))
            {
                frameCursor++;
            }
        }
        // Between two points, the position is interpolated linearly, treating each frame step as
        // three ticks. Example: times 10 and 12, x from 100 to 130, pathTick 33 give span 6 and
        // elapsed 3, so x = 100 + 30 * 3 / 6 = 115.
        if(frameCursor < --count)
        {
            short startX = CGame.toShort(track[base + 4], track[base + 5]);
            short startY = CGame.toShort(track[base + 6], track[base + 7]);
            short endX = CGame.toShort(track[base + 13], track[base + 14]);
            short endY = CGame.toShort(track[base + 15], track[base + 16]);
            int span = (CGame.toShort(track[base + 9], track[base + 10]) - CGame.toShort(track[base], track[base + 1])) * 3;
            int elapsed = CGame.pathTick - CGame.toShort(track[base], track[base + 1]) * 3;
            props[8] = (short)(startX + (endX - startX) * elapsed / span);
            props[9] = (short)(elapsed * (endY - startY) / span + startY);
        }
    }

    public boolean update()
    {
        boolean flag = true;
        if(cooldown > 0)
        {
            cooldown--;
        }
        if(recoverTimer > 0)
        {
            recoverTimer--;
        }
        if(hitTimer > 0)
        {
            hitTimer--;
        }
        // A running effect counts down; at 0 it ends and what applyEffect changed is undone.
        for(int i = 0; i < effectActive.length; i++)
        {
            // Effect 0 restores the saved step size and effects 3 and 4 subtract their saved
            // bonus; effects 1 and 2 just end.
            if(effectActive[i] && --effectTime[i] <= 0)
            {
                effectActive[i] = false;
                switch(i)
                {
                case 0: // '\0'
                    values[2] = effectValue[0];
                    break;

                case 3: // '\003'
                    values[2] -= effectValue[3];
                    break;

                case 4: // '\004'
                    values[8] -= effectValue[4];
                    break;
                }
            }
        }
        if(delay > 0)
        {
            delay--;
            // Flag 16 is set once, on the tick the delay reaches 0.
            if(delay == 0 && !hasFlag(16))
            {
                addFlag(16);
            }
        }
        // Actors with flag 2 shake the screen on parts with alpha bit 2.
        if(hasFlag(2) && isShakePart())
        {
            CGame.setEffectShakeScreen(4, 300);
        }
        if((this instanceof Player))
        {
            if(isDrawOnlyPart())
            {
                if(!CGame.onlyDrawSomebody)
                {
                    // The player goes first, followed by every actor, when only-draw mode is
                    // turned on. The next such part turns it off.
                    Actor[] actors = new Actor[CGame.actors.length + 1];
                    actors[0] = CGame.player;
                    for(int i = 1; i < actors.length; i++)
                    {
                        actors[i] = CGame.actors[i - 1];
                    }
                    CGame.setEffectOnlyDrawSomebodyOn(actors, 1);
                } else
                {
                    CGame.setEffectOnlyDrawSomebodyOff();
                }
            }
            if(isAltModePart())
            {
                // altMode flips on every update while the player's part has bit 8.
                CGame.altMode = !CGame.altMode;
            }
        }
        // States 0 to 8 each run their hook; any other state runs nothing and makes update return
        // false.
        switch(props[3])
        {
        case 0: // '\0'
            onIdle();
            break;

        case 1: // '\001'
            onWalk();
            break;

        case 2: // '\002'
            onHold();
            break;

        case 3: // '\003'
            updateIdle();
            break;

        case 4: // '\004'
            onApproach();
            break;

        case 5: // '\005'
            onAttacking();
            break;

        case 6: // '\006'
            onHurt();
            break;

        case 7: // '\007'
            updateWait();
            break;

        case 8: // '\b'
            onDying();
            break;

        default:
            flag = false;
            break;
        }
        return flag;
    }

    public final void jumpToLastPart(boolean freeze)
    {
        Sprite sprite = getSpriteData();
        int l = sprite.getFrameCount(props[7]);
        // This locks the animation on its last part (getFrameCount - 1), with its duration minus 1.
        setLock((short)(l - 1), (short)(sprite.getPartDuration(props[7], l - 1) - 1));
        if(freeze)
        {
            addFlag(1024);
        }
    }

    public boolean onEvent(Mine2 mine)
    {
        // For a mine with values[1] of 0, type-flag-2 or type-flag-8 actors are marked dead with
        // flag 128. Otherwise, type-flag-32 actors take the mine's values[8] as damage.
        switch(mine.values[1])
        {
        case 0: // '\0'
            if(hasEffectFlag(2) || hasEffectFlag(8))
            {
                addFlag(128);
            } else
            if(hasEffectFlag(32))
            {
                applyDamage(mine.values[8], values[9]);
            }
            break;
        }
        // Any actor with flag 128, whether just set or set earlier, enters state 8. The method
        // returns false in every case.
        if(hasFlag(128))
        {
            if(hasEffectFlag(2))
            {
                SoundManager.playEffect(GameUtil.randomInt(6) + 26);
            }
            setState((short) 8);
            notifyDamage(props[0]);
        }
        return false;
    }

    private final void tryStep(short dir)
    {
        tryX = props[8];
        tryY = props[9];
        // The actor's layer-1 block value is saved and cleared while the step is tested, then
        // written at the final tryX, tryY. The mark thus moves with the actor or returns to its
        // old cell.
        int oldBlock = Engine.getBlock((byte)1, tryX, tryY);
        Engine.setBlock((byte)1, tryX, tryY, (byte)-1);
        moveStep(dir);
        // A step that overshoots the target is cut back to it: at x = 100 with target 95 and step
        // 8, 92 becomes 95.
        switch(dir)
        {
        case 0: // '\0'
            if(tryX < targetX)
            {
                tryX = targetX;
            }
            break;

        case 1: // '\001'
            if(tryX > targetX)
            {
                tryX = targetX;
            }
            break;

        case 2: // '\002'
            if(tryY < targetY)
            {
                tryY = targetY;
            }
            break;

        case 3: // '\003'
            if(tryY > targetY)
            {
                tryY = targetY;
            }
            break;
        }
        // Any non-zero tile blocks the step and counts toward stuckCount.
        if(Engine.getTile(tryX, tryY) != 0)
        {
            stuckCount++;
            tryX = props[8];
            tryY = props[9];
        } else
        {
            props[8] = tryX;
            props[9] = tryY;
        }
        Engine.setBlock((byte)1, tryX, tryY, (byte)oldBlock);
    }

    public void updateIdle()
    {
    }

    public boolean tryStartEvent()
    {
        boolean started = false;
        // The event handler runs only outside game states 12 and 41, for an actor with props[5] of
        // at least 0 with no event running. It counts as started only if the handler set eventRunning.
        if(CGame.gameState != 12 && CGame.gameState != 41 && props[5] > -1 && !eventRunning)
        {
            CGame.eventHandler.handle(this);
            resetTransition();
            if(eventRunning)
            {
                started = true;
            }
        }
        return started;
    }

    public void resetTransition()
    {
        currentState = -1;
        previousState = -1;
    }

    public final boolean tryMove(int dir)
    {
        short startX = props[8];
        tryX = startX;
        short startY = props[9];
        tryY = startY;
        // As in tryStep, the layer-1 block value is lifted while testing and written back at the
        // actor's final cell.
        int oldBlock = Engine.getBlock((byte)1, startX, startY);
        Engine.setBlock((byte)1, startX, startY, (byte)-1);
        moveStep(dir);
        boolean canMove = true;
        // Depth 100 skips the tile test, so such an actor ignores tiles; the camera and Trigger
        // checks still apply.
        if(props[4] != 100)
        {
            canMove = Engine.getTile(tryX, tryY) == 0;
        }
        // The player cannot leave the camera's view rectangle.
        if((this instanceof Player) && !GameUtil.inRect(tryX, tryY, Camera.viewRect[0], Camera.viewRect[1], Camera.viewRect[2], Camera.viewRect[3]))
        {
            canMove = false;
        }
        // A blocked tile of 32 tries a sidestep from findAlternateCell, which succeeds only if
        // that cell's tile is 0.
        if(!canMove && Engine.getTile(tryX, tryY) == 32)
        {
            int redirect[] = findAlternateCell();
            tryX = (short)redirect[0];
            tryY = (short)redirect[1];
            if(Engine.getTile(tryX, tryY) == 0)
            {
                canMove = true;
            }
        }
        // Any Trigger can refuse the candidate cell, even one found by the sidestep.
        for(int i = 0; i < CGame.actors.length; i++)
        {
            Actor actor = CGame.actors[i];
            if(actor == null || !(actor instanceof Trigger))
            {
                continue;
            }
            Trigger trigger = (Trigger)actor;
            if(!trigger.canPass(this, tryX, tryY))
            {
                canMove = false;
                break;
            }
        }
        boolean moved = false;
        if(!canMove)
        {
            tryX = props[8];
            tryY = props[9];
        } else
        {
            setPosition(tryX, tryY);
            moved = true;
        }
        // A move that ends where it started counts as no move, so loops such as moveByDistance
        // stop.
        if(tryX == startX && tryY == startY)
        {
            moved = false;
        }
        Engine.setBlock((byte)1, tryX, tryY, (byte)oldBlock);
        return moved;
    }

    protected final void moveStep(int direction)
    {
        // A step is taken only if the result stays inside the map; otherwise tryX and tryY are
        // left unchanged. At tryX = 5 with step 8, direction 0 does nothing.
        int stepSize = values[2];
        switch(direction)
        {
        case 0: // '\0'
            if(tryX > stepSize)
            {
                tryX -= stepSize;
            }
            break;

        case 1: // '\001'
            if(tryX < Engine.mapWidth() - stepSize)
            {
                tryX += stepSize;
            }
            break;

        case 2: // '\002'
            if(tryY > stepSize)
            {
                tryY -= stepSize;
            }
            break;

        case 3: // '\003'
            if(tryY < Engine.mapHeight() - stepSize)
            {
                tryY += stepSize;
            }
            break;
        }
    }

    public void onEventSent()
    {
    }

    public final void setGroupId(int id)
    {
        if(groupId == id)
        {
            return;
        } else
        {
            groupId = id;
            return;
        }
    }

    public final void addFlag(int i)
    {
        props[2] |= i;
    }

    public final void clearFlag(int i)
    {
        props[2] &= ~i;
    }

    public static final boolean hasBit(int value, int mask)
    {
        return (value & mask) != 0;
    }

    public final void addHealth(int amount)
    {
        // Flag 128 is set before clamping, so reaching 0 or less always marks death even though
        // the stored health is clamped to 0.
        values[4] += amount;
        if(values[4] <= 0)
        {
            addFlag(128);
        }
        clampStats();
    }

    public final void notifyDamage(short i)
    {
    }

    public final int applyDamage(int damage, int type)
    {
        // Each call resets cooldown to 62, even when the result is 0.
        cooldown = 62;
        int value = 0;

        // 90 percent of the damage above values[9], never negative, plus 10 percent of the raw
        // damage. Damage 50 against 20 gives 27 + 5 = 32; against 80 it gives 0 + 5 = 5.
        value = (damage - type) * 90 / 100;
        if(value < 0)
        {
            value = 0;
        }

        value += damage * 10 / 100;
        // This is passed negated because addHealth adds its argument to values[4].
        addHealth(-value);
        return value;
    }

    public final boolean tryWalkAtAngle(int distance)
    {
        // pushAngle holds the angle stored by setPushAngleFrom, and distance is the length passed to
        // the scaled sine and cosine.
        int dy = GameUtil.sineScaled(distance, pushAngle);
        int dx = GameUtil.cosineScaled(distance, pushAngle);
        return tryWalkDelta(dx, dy);
    }

    public static final byte reverseDir(int direction)
    {
        // Returns the opposite direction: 0 and 1 swap, as do 2 and 3; anything else gives -1.
        switch(direction)
        {
        case 0: // '\0'
            return 1;

        case 1: // '\001'
            return 0;

        case 2: // '\002'
            return 3;

        case 3: // '\003'
            return 2;
        }
        return -1;
    }

    private final boolean tryWalkDelta(int dx, int dy)
    {
        // Moves by an arbitrary offset. When a Trigger refuses, the position is kept but true is
        // returned; a non-zero tile gives false.
        boolean moved = false;
        tryX = props[8];
        tryY = props[9];
        int oldBlock = Engine.getBlock((byte)1, tryX, tryY);
        Engine.setBlock((byte)1, tryX, tryY, (byte)-1);
        tryX = (short)(tryX + dx);
        tryY = (short)(tryY + dy);
        // Out-of-map targets are pulled 8 units inside the edge they crossed.
        if(tryX <= 0)
        {
            tryX = 8;
        } else
        if(tryX >= Engine.mapWidth())
        {
            tryX = (short)(Engine.mapWidth() - 8);
        }
        if(tryY <= 0)
        {
            tryY = 8;
        } else
        if(tryY >= Engine.mapHeight())
        {
            tryY = (short)(Engine.mapHeight() - 8);
        }
        boolean canMove = true;
        for(int i = 0; i < CGame.actors.length; i++)
        {
            Actor actor = CGame.actors[i];
            if(actor == null || !(actor instanceof Trigger))
            {
                continue;
            }
            Trigger trigger = (Trigger)actor;
            if(!trigger.canPass(this, tryX, tryY))
            {
                canMove = false;
                break;
            }
        }

        if(canMove)
        {
            if(Engine.getTile(tryX, tryY) == 0)
            {
                props[8] = tryX;
                props[9] = tryY;
                moved = true;
            }
        } else
        {
            moved = true;
        }
        // The saved block value is written at the actor's current position, moved or not.
        Engine.setBlock((byte)1, props[8], props[9], (byte)oldBlock);
        return moved;
    }

    static
    {
        // Static tables and scratch arrays shared by all actors, created once when the class
        // loads.
        MASK_TABLE = (new short[]
                      {
                          128, 0, 192, 64
                      });
        buffer = new byte[5];
        tmpShorts = new short[4];
        tmpShorts2 = new short[4];

        STATE_CODES = (new byte[] {
                          2, 3, 4, 7, 8, 9, 15
                      });
    }
}
