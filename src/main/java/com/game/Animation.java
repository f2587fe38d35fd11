/*
 * Plays a sequence of images. Each drawFrame call first advances the frame timer through update,
 * then draws the current frame centred on the given point, but only while playing is true. The
 * constructor leaves playing false, so nothing appears until restart is called. Each wrap past the
 * last frame counts one loop; once loopsDone reaches loopCount playback stops and later draws show
 * nothing, while a loopCount of -1 never stops.
 */
package com.game;

/**
 * 帧动画播放器。
 * 持有一组 javax.microedition.lcdui.Image 帧数组，
 * 按照 frameDelay 间隔逐帧播放，支持循环次数控制。
 */
public class Animation {

    private javax.microedition.lcdui.Image[] frames; // 图集帧数组
    private int   frameCount;   // 总帧数
    private int   frameIndex;   // 当前帧序号
    private int   loopCount    = 1; // 预期播放次数，-1=无限
    private int   loopsDone    = 0; // 当前已播放次数
    private int   frameDelay   = 0; // 每帧间隔
    private boolean playing;
    private boolean paused;
    private int     frameTick; // 当前帧间计数
    private int     x, y;     // 渲染位置

    /** 根据传入的帧数组创建动画实例，并初始化控制参数。 */
    public Animation(javax.microedition.lcdui.Image[] frames) {
        playing = false;
        paused  = false;
        this.frames   = frames;
        this.frameCount = frames.length;
    }

    /** 从第一帧重新开始播放。 */
    public void restart() {
        playing    = true;
        frameTick  = 0;
        frameIndex = 0;
        loopsDone  = 0;
    }

    public void setLoopCount(int n) {
        loopCount = n;
    }

    /** 固定渲染坐标，后续 draw(g) 使用此位置。 */
    public void setPosition(int px, int py) {
        x = px;
        y = py;
    }

    /** 使用 setPosition 设定的坐标渲染当前帧。 */
    public void draw(javax.microedition.lcdui.Graphics g) {
        drawFrame(g, x, y, 0);
    }

    /** 在指定坐标渲染当前帧（不改变内部渲染点）。 */
    public void drawAt(javax.microedition.lcdui.Graphics g, int a, int b) {
        drawFrame(g, a, b, 0);
    }

    /**
     * 渲染实现：先 update() 推进帧，播放中时以 i 为变换参数、
     * 锚点 3（水平、垂直居中）绘制当前帧。
     */
    public void drawFrame(javax.microedition.lcdui.Graphics g, int posX, int posY,int i) {
        update();
        if (playing) {
            // Anchor 3 is HCENTER|VCENTER, and i is passed as the drawRegion transform, so draw
            // and drawAt use transform 0, no transform.
            g.drawRegion(frames[frameIndex], 0, 0, frames[frameIndex].getWidth(), frames[frameIndex].getHeight(),
                    i, posX, posY, 3);
        }
    }

    /**
     * 每帧调用一次：帧计时推进 + 循环检测。
     * - frameTick >= frameDelay 时切换帧
     * - frameIndex 达到末帧后：loopCount==-1 无限循环；否则检测循环次数达标则 playing=false
     */
    public void update() {
        if (!playing) {
            return;
        }
        // A frame stays for frameDelay + 1 updates: with frameDelay 2 the tick goes 0, 1, 2 and
        // the fourth call resets it and changes frame.
        if (frameTick < frameDelay) {
            frameTick++;
        } else {
            frameTick = 0;
            if (frameIndex + 1 < frameCount) {
                if (!paused) {
                    frameIndex++;
                }
            } else {
                // With three frames and loopCount 1, the wrap after the third frame makes
                // loopsDone 1, stops playback and leaves frameIndex at 0; a loopCount of 0 also
                // stops at the first wrap.
                if (loopCount != -1) {
                    loopsDone++;
                    if (loopsDone >= loopCount) {
                        playing = false;
                    }
                }
                frameIndex = 0;
            }
        }
    }

    /** Starts the animation at frame `action`. */
    public void setAction(int action) {
        // Only moves frameIndex; playing and the frame timer are left as they are.
        frameIndex = action;
    }

    public void setDelay(int n) {
        frameDelay = n;
    }

    /** 清空帧数组引用，等待 GC 回收，同时停止播放。 */
    public void release() {
        frames     = null;
        frameCount = 0;
        playing    = false;
    }

    public void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
    }
}
