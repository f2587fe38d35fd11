/*
 * Keeps a scrolling view in static state shared by all callers and all Camera instances: position,
 * view size, active bounds, follow target and a pending pan. setViewport must run first because it
 * allocates viewRect and defaultRect. Each updateCamera call either follows the target clamped to
 * boundsRect or, while a pan runs, hands over to moveToTarget, and every position goes through
 * setCameraPos. Instances are zone triggers: onIdle makes one the active zone when the target
 * touches it, and onWalk or onHold return to the default bounds, setting event flags on entry and
 * exit.
 */
package com.game;

/**
 * 摄像机控制。
 * 静态部分负责跟随目标、限制在活动区域内以及平滑移动到指定位置；
 * 实例作为区域触发器，目标进入时切换摄像机活动区域。
 */
public class Camera extends Actor {

    public static short[] viewRect;

    private static short camX;
    private static short camY;
    private static short viewW;
    private static short viewH;

    private static short[] defaultRect;
    private static short[] boundsRect; // 摄像机活动区域：[minX, minY, maxX, maxY]

    private static Actor target; // 摄像机跟随的目标 Actor
    private static Camera owner; // 当前生效的摄像机区域
    private static boolean   moving;    // 是否正在平滑移动
    private static Actor panActor;  // 发起平滑移动的 Actor，到达后重置其 eventRunning
    public static int speed = 10; // 摄像机跟随速度
    private static short targetX2          = -1; // 目标 x
    private static short targetY2   = -1; // 目标 y
    private static short lastX  = -1; // 上次移动时 x
    private static short lastY     = -1; // 上次移动时 y
    private static short moveSpeed      = 0;  // 移动速度（单位：像素/帧）
    public byte[] flags;

    /**
     * The third and fourth arguments are added to the first two, so they act as width and height:
     * (100, 50, 480, 320) stores [100, 50, 580, 370]. defaultRect must already exist from
     * setViewport.
     */
    public static void setDefaultRect(int minX, int minY, int maxX,int maxY) {
        defaultRect[0] = (short) minX;
        defaultRect[1] = (short) minY;
        defaultRect[2] = (short) (minX + maxX);
        defaultRect[3] = (short) (minY + maxY);
    }
    /**
     * Each edge comes from the zone or from defaultRect as its flag chooses, then the zone margins
     * values[14] and values[15] widen it; with no owner the whole default rectangle is used.
     * Example: zone [100, 0, 600, 320], all flags 1, margins 20 and 0 give [80, 0, 620, 320].
     */
    public static void setZone(Camera owner, boolean focus) {
        Camera.owner = owner;
        short[] bounds;
        byte[] flags;
        if (Camera.owner == null) {
            bounds = defaultRect;
            flags = new byte[]{1, 1, 1, 1};
        } else {
            bounds = Camera.owner.getBoundsArray();
            flags = Camera.owner.flags;
        }

        short minX = flags[0] == 1 ? bounds[0] : defaultRect[0];
        short minY = flags[2] == 1 ? bounds[1] : defaultRect[1];
        short maxX = flags[1] == 1 ? bounds[2] : defaultRect[2];
        short maxY = flags[3] == 1 ? bounds[3] : defaultRect[3];


        if (Camera.owner != null) {
            minX -= Camera.owner.values[14];
            minY -= Camera.owner.values[15];
            maxX += Camera.owner.values[14];
            maxY += Camera.owner.values[15];
        }

        setBounds(new short[]{minX, minY, maxX, maxY},focus);
    }

    /**
     * 发起向 (x, y) 位置的平滑转场移动。
     * 移动完成后 panActor 的 eventRunning 被设为 false。
     */
    public static void startMove(Actor actor, short x, short y, short speed) {
        moving = true;
        Camera.panActor = actor;
        targetX2 = (short) (x - 240); // 减去半屏宽度使目标居中
        targetY2 = (short) (y - 160); // 减去半屏高度使目标居中
        // Below -10 setCameraPos snaps to 0: aim there, or a pan toward the top or left edge
        // swings between 0 and -10 and never arrives.
        if (targetX2 < -10) {
            targetX2 = 0;
        }
        if (targetY2 < -10) {
            targetY2 = 0;
        }
        lastX = -1;
        lastY = -1;
        // On arrival moveToTarget copies this into the follow speed, so the pan speed stays in
        // effect for later following.
        moveSpeed = speed;
    }

    /** 直接将摄像机定位到 (x, y)，并同步更新视口矩形。 */
    public static void setCameraPos(short x, short y) {
        camX = x;
        camY = y;
        // Each edge may be overrun by up to 10 pixels; past that on the low side the camera snaps
        // to 0. With a map 1000 wide and viewW 480, x = -5 stays, -15 becomes 0 and 600 becomes
        // 530.
        if (camX < -10) camX = 0;
        if (camY < -10) camY = 0;
        if (camX > (short) (Engine.mapWidth() - viewW + 10)) camX = (short) (Engine.mapWidth() - viewW + 10);
        if (camY > (short) (Engine.mapHeight() - viewH + 10)) camY = (short) (Engine.mapHeight() - viewH + 10);
        viewRect[0] = camX;
        viewRect[1] = camY;
        viewRect[2] = (short) (camX + viewW);
        viewRect[3] = (short) (camY + viewH);
    }

    /**
     * 设置视口位置与大小。
     * 同时初始化 viewRect、defaultRect 并将 owner 置空。
     */
    public static void setViewport(short x, short y, short width, short height) {
        // Allocates viewRect and defaultRect and clears the active zone, so the default rectangle
        // is all zeros until setDefaultRect is called.
        camX = x;
        camY = y;
        viewW = width;
        viewH = height;
        viewRect = new short[4];
        viewRect[0] = camX;
        viewRect[1] = camY;
        viewRect[2] = (short) (camX + viewW);
        viewRect[3] = (short) (camY + viewH);
        defaultRect = new short[4];
        owner = null;
        // A pan still running when a level ended must not carry into the next one.
        moving = false;
    }

    /** 设置跟随目标，并让当前摄像机区域检查目标是否仍在其中。 */
    public static boolean focusOn(Actor actor, boolean snap) {
        if (actor != target) {
            target = actor;
        }
        // The active zone checks the new target at once and gives up control if the target is
        // outside it.
        if (owner != null) {
            owner.onWalk();
        }
        boolean ret = true;
        if (snap) {
            updateCamera(true);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * 每帧摄像机跟踪计算（平滑移动中则改为执行 moveToTarget()）。
     * - 根据 target.props[15] 选择焦点偏移
     * - 限制在 boundsRect 范围内
     * - immediate=true 直接跳到目标；否则按 speed 逐步靠近
     */
    public static boolean updateCamera(boolean immediate) {
        // Following is skipped while a pan runs or without a target; moveToTarget then returns
        // true unless it took a pan step.
        if ((target != null) && !moving) {
            int x = camX;
            int y = camY;
            short txCenter = 0;
            short tyCenter = 0;
            if (target != null) {
                txCenter = target.props[8];
                tyCenter = target.props[9];
            }

            int targetX1;
            int targetY1;
            if (target != null) {
                // props[15] picks the axis: 0 and 1 use viewW / 10 * 5, 2 and 3 use viewH / 10 *
                // 5, which is not a half under integer division; with viewW 485 the offset is 240,
                // not 242. Other values keep the current position.
                switch (target.props[15]) {
                    case 0:
                        targetX1 = txCenter - viewW / 10 * 5;
                        targetY1 = tyCenter - viewH / 2;
                        break;
                    case 1:
                        targetX1 = txCenter - viewW / 10 * 5;
                        targetY1 = tyCenter - viewH / 2;
                        break;
                    case 2:
                        targetY1 = tyCenter - viewH / 10 * 5;
                        targetX1 = txCenter - viewW / 2;
                        break;
                    case 3:
                        targetY1 = tyCenter - viewH / 10 * 5;
                        targetX1 = txCenter - viewW / 2;
                        break;
                    default:
                        targetX1 = x;
                        targetY1 = y;
                        break;
                }
            } else {
                targetX1 = x;
                targetY1 = y;
            }

            short minX = boundsRect[0];
            short minY = boundsRect[1];
            int areaW = boundsRect[2] - boundsRect[0];
            int areaH = boundsRect[3] - boundsRect[1];

            // A bounds area no wider than the view is centred, and the result can still be pulled
            // to 0 below: area from 0 to 400 with viewW 480 gives 200 - 240 = -40, which becomes
            // 0. A wider area is clamped so the view stays inside it.
            if (areaW <= viewW) {
                targetX1 = minX + areaW / 2 - viewW / 2;
            } else if (targetX1 < minX) {
                targetX1 = minX;
            } else if (targetX1 + viewW > minX + areaW) {
                targetX1 = minX + areaW - viewW;
            }

            if (areaH <= viewH) {
                targetY1 = minY + areaH / 2 - viewH / 2;
            } else if (targetY1 < minY) {
                targetY1 = minY;
            } else if (targetY1 + viewH > minY + areaH) {
                targetY1 = minY + areaH - viewH;
            }
            // Below -10 is where setCameraPos snaps to 0, so 0 is the target: stepping toward the
            // lower value would swing the view between -10 and 0 on every frame.
            if (targetX1 < -10) {
                targetX1 = 0;
            }
            if (targetY1 < -10) {
                targetY1 = 0;
            }

            // Each axis steps by speed and stops exactly on its target: camX 100, target 125,
            // speed 10 gives 110, 120, 125.
            if (!immediate) {
                if (x > targetX1) {
                    x = x - speed;
                    if (x < targetX1) {
                        x = targetX1;
                    }
                } else if (x < targetX1) {
                    x = x + speed;
                    if (x > targetX1) {
                        x = targetX1;
                    }
                }
                if (y > targetY1) {
                    y = y - speed;
                    if (y < targetY1) {
                        y = targetY1;
                    }
                } else if (y < targetY1) {
                    y = y + speed;
                    if (y > targetY1) {
                        y = targetY1;
                    }
                }
            } else {
                y = targetY1;
                x = targetX1;
            }
            setCameraPos((short) x, (short) y);
            // Arrival is judged on the local values, so a clamp made by setCameraPos does not
            // change the return value.
            if ((x != targetX1) || (y != targetY1)) {
                return false;
            }
            return true;
        }
        return moveToTarget();
    }

    /** 更新摄像机活动区域矩形；focus 为 true 时立即执行一次摄像机跟踪计算。 */
    private static boolean setBounds(short[] bounds, boolean focus) {
        boolean ret = true;
        boundsRect = bounds;
        if (focus) {
            updateCamera(true);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * 执行一帧平滑移动。
     * 使用 GameUtil.approxDistance 判断是否到达目标，用 atan2Angle/cosineScaled/sineScaled 计算每帧位移。
     * 到达后将 panActor 的 eventRunning 设为 false，停止移动。
     * @return 到达目标返回 true；否则 false（需要继续移动）
     */
    public static boolean moveToTarget() {
        boolean arrived = true;
        if (moving) {
            int x = camX;
            int y = camY;
            // A position unchanged since the last step, for instance one held by the clamp in
            // setCameraPos, counts as arrival, so a pan that cannot progress ends where it is.
            if (x != lastX || y != lastY) {
                int distance = GameUtil.approxDistance(targetX2 - x, targetY2 - y);
                // Within one step of the target the camera snaps onto it; otherwise it moves
                // moveSpeed along the angle, with the y difference negated going into atan2Angle
                // and the sine result negated coming out.
                if (distance < moveSpeed) {
                    x = targetX2;
                    y = targetY2;
                } else {
                    lastX = (short) x;
                    lastY = (short) y;
                    int angle = GameUtil.atan2Angle(targetX2 - x, -(targetY2 - y));
                    int dx = GameUtil.cosineScaled(moveSpeed, angle);
                    int dy = -GameUtil.sineScaled(moveSpeed, angle);
                    x += dx;
                    y += dy;
                    arrived = false;
                }
            }
            setCameraPos((short) x, (short) y);
            if (arrived) {
                // panActor must be non-null because it is dereferenced on arrival.
                panActor.eventRunning = false;
                panActor = null;
                targetX2 = -1;
                targetY2 = -1;
                speed = moveSpeed;
                moveSpeed = 0;
                moving = false;
            }
        }
        return arrived;
    }

    public static int getCamX() {
        return camX;
    }

    public static int getCamY() {
        return camY;
    }

    public static short[] getViewRect() {
        return viewRect;
    }

    @Override
    public void setState(short s) {
        // State 8 also sets depth 0 and, for a respawnable camera, respawnTimer 50 and the global
        // CGame.frameDelay 10.
        lastState = props[3];
        props[3] = (short) s;
        stateTime = 0;
        stateChanged = true;
        updateFrame();
        if (s == 8) {
            setDepth((short) 0);
            if (respawnable) {
                respawnTimer = 50;
                CGame.frameDelay = 10L;
            }
        }
        currentState = s;
        previousState = lastState;
    }

    @Override
    public void initState() {
        values = new int[16];
        // values[12] and values[13] are trigger flag indices set on enter and on leave (-1 for
        // none). values[14] and values[15] are the margins used by setZone.
        values[7 + 5] = props[12 + 7];
        values[7 + 6] = props[13 + 7];
        values[7 + 7] = props[14 + 7];
        values[7 + 8] = props[15 + 7];
        // Flag order is minX, maxX, minY, maxY; a 1 takes that edge from the zone bounds in
        // setZone, anything else from defaultRect.
        flags = new byte[4];
        flags[0] = (byte) props[17];
        flags[1] = (byte) props[18];
        flags[2] = (byte) props[15];
        flags[3] = (byte) props[16];
    }

    @Override
    public void updateFrame() {

    }

    @Override
    public void onIdle() {
        // A zone takes over only while no zone is active, so among overlapping zones the first one
        // polled wins. It enters without snapping, letting updateCamera glide the view into the
        // new bounds.
        if (target != null && owner == null && collidesWith(target)) {
            setZone(this,false);
            setState((short) 1);
            if (values[12] > -1) {
                CGame.eventFlags[values[12]] = 1;
            }
        }
    }

    @Override
    public void onWalk() {
        if (target != null) {
            short[] bounds = getBoundsArray();
            // Uses only the target's position point, so the zone is left once that point is
            // outside its bounds.
            if (!GameUtil.inRect(target.props[8], target.props[9],
                    bounds[0], bounds[1], bounds[2], bounds[3])) {
                leaveZone();
                setState((short) 0);
            }
        }
    }

    @Override
    public void onHold() {
        leaveZone();
        setState((short) 3);
    }


    public void leaveZone() {
        // Returns to the default rectangle with every edge enabled and no margin, without
        // snapping; the leave flag is set only when values[13] is not -1.
        setZone(null, false);
        if (values[13] > -1) {
            CGame.eventFlags[values[13]] = 1;
        }
    }
}
