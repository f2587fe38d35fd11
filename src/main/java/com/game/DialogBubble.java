/*
 * Shows a speech bubble above a speaker and steps through a small script of text segments, pauses
 * and game-variable events. tryStartEvent picks one of the trigger blocks built in initState and,
 * when the game allows a dialog, load parses that block's bytes into the segments, pauseFrames and
 * events tables and sets up the current segment. onWalk advances a pause timer that turns pages,
 * hides the bubble, applies events and moves on to the next segment. render draws the opening box
 * animation and then the current page through drawText. The page bounds lineStart and lineEnd are
 * shared: drawText returns where the page stopped and onWalk starts the next page there.
 */
package com.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 对话泡泡类 - 处理游戏中的对话框显示和特殊指令
 */
public class DialogBubble extends Actor
{
    /**
     * Number of (position, type, argument) triplets in signs.
     */
    private int signCount;
    int kind;
    /**
     * 0 draws nothing, 1 anchors the bubble to the player, and any other value indexes
     * CGame.actors.
     */
    int speaker;
    int fontSize;
    int styleFlag;
    int textIndex;
    /**
     * Index of the segment being shown; its data sits at segments[segment*5] and
     * pauseFrames[segment*2].
     */
    private int segment;
    /**
     * Calls to onWalk counted since the segment or page began; reset on each page turn and each
     * segment change.
     */
    private int pauseTimer;
    private byte[] scriptData;
    /**
     * Five shorts per segment, in the order kind, speaker, fontSize, styleFlag, textIndex, filled
     * by opcode 10.
     */
    private short[] segments;
    /**
     * Two frame counts per segment: the wait before paging on, and the further wait with the
     * bubble hidden before the next segment.
     */
    private int[] pauseFrames;
    private String text;
    /**
     * Formatting marks for the current text, three shorts each: character position, mark type and
     * argument.
     */
    private short[] signs;
    private short boxSprite;
    private short boxFrame;
    /**
     * Box as x, y, width, height; only width and height are used when placing the text.
     */
    private short[] bubbleBox;
    /**
     * Four strings per event: segment index, variable index, operation and value, written by
     * opcode 16 and read back by onWalk.
     */
    private Vector events;
    /**
     * opsRead counts parsed opcodes, readPos is the byte cursor into scriptData, and scriptLength
     * is the opcode count taken from the script's first byte.
     */
    int opsRead;
    int readPos;
    int scriptLength;
    /**
     * True while the opening box animation plays; text is drawn only after it clears.
     */
    boolean boxAnimating;
    /**
     * Whether render shows the bubble at all; onWalk clears it during a segment's second pause.
     */
    boolean active2;
    private int maxLines;
    /**
     * Current page as a character range of text; drawText shortens lineEnd to where the page
     * filled up.
     */
    private int lineStart;
    private int lineEnd;
    int drawColor;
    /**
     * Scratch slot that keeps the text colour while drawText draws an outline in another colour.
     */
    int savedColor;
    /**
     * Two-entry animation cursors handed to Sprite.advanceFrame, one for the opening frame and one
     * for the looping opened frame.
     */
    short[] openAnimPos;
    short[] openedAnimPos;

    public DialogBubble() {
        this.events = new Vector();
        this.opsRead = 0;
        this.readPos = 0;
        this.scriptLength = 0;
        this.boxAnimating = false;
        this.active2 = true;
        this.maxLines = 2;
        this.lineStart = 0;
        this.lineEnd = 0;
        this.drawColor = 7755272;
        this.savedColor = 0;
        this.openAnimPos = new short[2];
        this.openedAnimPos = new short[2];
    }

    /**
     * 读取打包数据 - 从脚本中读取指定字节数的数据
     */
    private int readValue(final int row, final int col) {
        // Each opcode argument has its own byte width, looked up by opcode and argument position,
        // so readPos moves by a varying amount per argument.
        final byte byteCount = CGame.scriptArgSizes[row][col];
        final int value = GameUtil.readPacked(this.scriptData, this.readPos, byteCount);
        this.readPos += byteCount;
        return value;
    }

    /**
     * 加载对话脚本数据
     */
    private void load(final byte[] data) {
        this.scriptData = data;
        this.readPos = (this.opsRead = 0);
        this.scriptLength = 0;
        // The first byte is the opcode count, not a byte length.
        this.scriptLength = this.scriptData[this.readPos++];
        // The tables assume three opcodes per segment, one text opcode and two pauses: 9 opcodes
        // give 3 segments, so 15 shorts and 6 pause slots. Event opcodes also count toward
        // scriptLength.
        this.segments = new short[this.scriptLength / 3 * 5];
        this.pauseFrames = new int[this.scriptLength / 3 * 2];
        this.parseScript();
        this.setupSegment();
        this.signCount = this.signs.length / 3;
        this.setState((short)1);
    }

    /**
     * 检查玩家是否与对话框碰撞
     */
    private boolean collidesWith(final Player player) {
        // Tests the player's position in props[8] and props[9] against this actor's bounds.
        final short[] bounds = this.getBoundsArray();
        return GameUtil.inRect(player.props[8], player.props[9], bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    /**
     * 解析对话脚本中的指令
     * 处理不同的操作码包括文本显示、延时、事件等
     */
    private void parseScript() {
        // segment counts opcodes; (segment - 1) / 3 maps opcodes 1-3 to segment 0, 4-6 to segment
        // 1, and so on.
        int segment = 0;
        int pauseCount = 0;
        while (this.opsRead < this.scriptLength) {
            ++this.opsRead;
            ++segment;
            final byte code = this.scriptData[this.readPos++];
            switch (code) {
                case 16: {
                    // Event opcodes are taken back out of the count, so an event joins the segment
                    // of the opcodes before it: after a text opcode at count 1, an event also
                    // resolves to segment 0.
                    --segment;
                    final int varIndex = this.readValue(code, 0);
                    final int op = this.readValue(code, 1);
                    final int value = this.readValue(code, 2);
                    // Events with a negative variable index are read but not stored.
                    if (varIndex >= 0) {
                        this.events.addElement(String.valueOf((segment - 1) / 3));
                        this.events.addElement(String.valueOf(varIndex));
                        this.events.addElement(String.valueOf(op));
                        this.events.addElement(String.valueOf(value));
                        continue;
                    }
                    continue;
                }
                case 10: {
                    // Opcode 10 supplies the five layout fields of its segment in the order
                    // setupSegment reads them.
                    this.segments[(segment - 1) / 3 * 5 + 0] = (short)this.readValue(code, 0);
                    this.segments[(segment - 1) / 3 * 5 + 1] = (short)this.readValue(code, 1);
                    this.segments[(segment - 1) / 3 * 5 + 2] = (short)this.readValue(code, 2);
                    this.segments[(segment - 1) / 3 * 5 + 3] = (short)this.readValue(code, 3);
                    this.segments[(segment - 1) / 3 * 5 + 4] = (short)this.readValue(code, 4);
                    continue;
                }
                case 26: {
                    final int pauseTime = this.readValue(code, 0);
                    System.out.println(">>\u6267\u884c\u5ef6\u65f6\uff1apauseTime=" + pauseTime);
                    // 延时指令交替写入显示前与显示后的等待帧数
                    if (pauseCount++ % 2 == 0) {
                        // Times are divided by 80 to get frame counts, so 800 becomes 10 frames
                        // and anything under 80 becomes 0.
                        this.pauseFrames[(segment - 1) / 3 * 2 + 0] = pauseTime / 80;
                        continue;
                    }
                    this.pauseFrames[(segment - 1) / 3 * 2 + 1] = pauseTime / 80;
                    continue;
                }
            }
            // Only opcodes other than 10, 16 and 26 reach this warning, since the handled cases
            // continue past it.
            System.out.println("warning>>\u5728\u5934\u9876\u4e0a\u7684\u5bf9\u8bdd\u811a\u672c\u4e2d\u4f7f\u7528\u4e86\u4e0d\u652f\u6301\u7684\u811a\u672c");
        }
    }

    /**
     * 设置当前显示的段落
     */
    private void setupSegment() {
        // Both flags are set so that each new segment shows again and replays the opening
        // animation.
        this.active2 = true;
        this.boxAnimating = true;
        this.kind = this.segments[this.segment * 5 + 0];
        this.speaker = this.segments[this.segment * 5 + 1];
        this.fontSize = this.segments[this.segment * 5 + 2];
        this.styleFlag = this.segments[this.segment * 5 + 3];
        this.textIndex = this.segments[this.segment * 5 + 4];
        // The text and its formatting marks are both looked up by the segment's textIndex.
        this.text = CGame.getDialogText(this.textIndex);
        this.signs = CGame.getDialogSigns(this.textIndex);
        this.signCount = this.signs.length / 3;
        // The page starts as the whole text; drawText trims lineEnd to what fits.
        this.lineEnd = (this.lineStart = 0);
        this.lineEnd = this.text.length();
        // Kinds other than 0 and 1 keep the previous box and line limit.
        if (this.kind == 0) {
            this.bubbleBox = new short[] { 0, 0, 114, 46 };
            this.maxLines = 2;
        }
        else if (this.kind == 1) {
            this.bubbleBox = new short[] { 0, 0, 114, 23 };
            this.maxLines = 1;
        }
    }

    /**
     * 判断玩家是否在对话区域内
     */
    private boolean isPlayerNear() {
        return this.collidesWith(CGame.player);
    }

    /**
     * 绘制对话文本 - 解析格式化标记并显示文字
     * 支持的标记：换行、样式切换、样式重置
     */
    public int drawText(final Graphics g, final String s, final short[] array, final int n, final int n2, final int n3, final short[] array2, final int a) {
        // array2 is the text box as x, y, width, height; drawing starts at its left edge, 3 pixels
        // below its top.
        int initialOffset = array2[0];
        int initialY = array2[1];
        int lineOffset = 3;
        initialY += lineOffset;
        int lineCount = 0;
        // Each call starts from the bubble colour; style marks may change it partway through the
        // text.
        g.setColor(this.drawColor);
        int glyphIdx = n;
        int textRange = n2;
        // glyphIdx runs from the page start n toward the page end n2, and textRange may shrink to
        // end the loop early.
        while (glyphIdx < textRange) {
            boolean lineBreak = false;
            int tableOffset = 0;
            int i = 0;
            // Finds the first mark whose position equals this glyph; array holds signCount
            // triplets, so tableOffset steps by 3.
            while (i < this.signCount) {
                if (glyphIdx == array[0 + tableOffset]) {
                    switch (array[1 + tableOffset]) {
                        // Type 0 forces a line break before this glyph.
                        case 0: {
                            lineBreak = true;
                            break;
                        }
                        // Type 1 only marks its entry as used by setting its type to -1.
                        case 1: {
                            int nx = array[2 + tableOffset] - 1;
                            array[1 + tableOffset] = -1;
                            break;
                        }
                        // Type 2 switches colour and font to the style given by the mark's
                        // argument; type 3 returns to style 0.
                        case 2: {
                            int from = array[2 + tableOffset];
                            g.setColor(CGame.getTextColor(from));
                            g.setFont(CGame.getTextFont(from));
                            lineBreak = false;
                            CGame.setFontBI(g, g.getFont(), from);
                            break;
                        }
                        case 3: {
                            int n5 = 0;
                            g.setColor(CGame.getTextColor(n5));
                            g.setFont(CGame.getTextFont(n5));
                            lineBreak = false;
                            CGame.setFontBI(g, g.getFont(), n5);
                            break;
                        }
                        default: {
                            System.out.println("matchDialogSign():no match the dialog text sign = " + array[++i]);
                            break;
                        }
                    }
                    break;
                }
                tableOffset += 3;
                ++i;
            }
            char c = s.charAt(glyphIdx);
            // Wraps on a break mark or when the glyph would cross the box's right edge: with box x
            // 10 and width 114, a 12-pixel glyph at offset 118 would end at 130 > 124, so it moves
            // to the next line.
            if (lineBreak || (initialOffset + g.getFont().charWidth(c) > array2[0] + array2[2])) {
                initialOffset = array2[0];
                initialY += GameConfig.lineSpacing;
                ++lineCount;
                if (lineCount >= n3) {
                    // 行数已满，在当前字符处结束本页
                    textRange = glyphIdx;
                    continue;
                }
            }
            this.savedColor = g.getColor();
            // A non-negative a draws an outline by stamping the glyph one pixel left, right, up
            // and down in that colour before the main glyph; render passes -1. Anchor 20 is
            // Graphics.TOP | Graphics.LEFT.
            if (a >= 0) {
                g.setColor(a);
                g.drawChar(c, initialOffset + 1, initialY, 20);
                g.drawChar(c, initialOffset - 1, initialY, 20);
                g.drawChar(c, initialOffset, initialY + 1, 20);
                g.drawChar(c, initialOffset, initialY - 1, 20);
            }
            g.setColor(this.savedColor);
            g.drawChar(c, initialOffset, initialY, 20);
            initialOffset += g.getFont().charWidth(c);
            // On the last glyph the result becomes the full length, so onWalk sees no text left.
            if (glyphIdx == s.length() - 1) {
                textRange = s.length();
            }
            ++glyphIdx;
        }
        // Returns the index of the first glyph not drawn; render stores it in lineEnd and onWalk
        // uses it as the next page start.
        return textRange;
    }

    /**
     * 读取状态数据
     */
    @Override
    public void readState(final DataInputStream dataInputStream) throws IOException {
        // Only props are restored; the script tables, page range and timers keep their current
        // values.
        super.props = GameUtil.readShorts(dataInputStream);
    }

    /**
     * 写入状态数据
     */
    @Override
    public void writeState(final DataOutputStream dataOutputStream) throws IOException {
        // Saving rewinds the bubble to segment 0 in state 0 and clears eventRunning, so a loaded game
        // never resumes mid-dialog.
        this.pauseTimer = (this.segment = 0);
        super.eventRunning = false;
        this.setState((short)0);
        this.active2 = false;
        GameUtil.writeShorts(super.props, dataOutputStream);
    }

    /**
     * 渲染对话框
     */
    public void render(final Graphics c) {
        // Draws only when props[3] is 1 and a speaker is set.
        if (1 == super.props[3] && this.speaker != 0) {
            // Speaker 1 is the player; other values are slots in CGame.actors, so an empty slot
            // gives null and nothing is drawn.
            final Actor target = (this.speaker == 1) ? CGame.player : CGame.actors[this.speaker];
            if (target != null) {
                final int n = target.props[8];
                final int n2 = target.props[9];
                c.setColor(0);
                // Hidden while active2 is clear, while the target has flag 256, or while the
                // target's props[3] is 3.
                if (this.active2 && this.text != null && !target.hasFlag(256) && target.props[3] != 3) {
                    this.drawBubble(c, n - Camera.getCamX(), n2 - Camera.getCamY());
                    if (!this.boxAnimating) {
                        // The text box is centred on the target's x and sits 55 pixels plus its
                        // own height above the target's y, in screen coordinates; a two-line box
                        // over a target at screen y 200 gets its top at 200 - 50 - 46 - 5 = 99.
                        this.lineEnd = this.drawText(c, this.text, this.signs, this.lineStart, this.lineEnd, this.maxLines, new short[] { (short)(n - Camera.getCamX() - this.bubbleBox[2] / 2), (short)(n2 - Camera.getCamY() - 50 - this.bubbleBox[3] - 5), this.bubbleBox[2], this.bubbleBox[3] }, -1);
                    }
                }
            }
        }
    }

    @Override
    public void draw(final Graphics c, final int n, final int n2) {
    }

    /**
     * 绘制动画框
     * 返回true表示动画播放完毕
     */
    public boolean drawBox(final Graphics c, final int n, final short n2, final short[] array, final int a, final int n3) {
        final Sprite sprite = CGame.sprites[n];
        sprite.drawScaled(c, n2, array[0], a, n3, false, 1.0f, 0.0f);
        // The cursor array is updated in place, so the same array must be passed on every call to
        // keep the animation going.
        sprite.advanceFrame(n2, array);
        // The opening animation counts as done once both entries of the animation cursor are back at
        // 0 after advancing.
        return array[0] == 0 && array[1] == 0;
    }

    @Override
    public void initState() {
        // The box is this actor's own sprite and animation. props[16] counts the event blocks; each
        // block follows as its type (frames[i][0]), its script length n and n script bytes.
        this.boxSprite = super.props[6];
        this.boxFrame = super.props[7];
        super.frames = new byte[super.props[16]][];
        super.frameData = new byte[super.frames.length][];
        // Example: props[16] = 1, props[17] = 0, props[18] = 3 gives one block of type 0 whose
        // three script bytes are props[19] to props[21].
        int k = 17;
        for (int i = 0; i < super.frames.length; ++i) {
            super.frames[i] = new byte[] { (byte)super.props[k++] };
            super.frameData[i] = new byte[super.props[k++]];
            for (int b = 0; b < super.frameData[i].length; ++b) {
                super.frameData[i][b] = (byte)super.props[k++];
            }
        }
    }

    /**
     * 绘制对话气泡框
     */
    public void drawBubble(final Graphics c, final int n, final int n2) {
        // Plays frame boxFrame through once as the opening animation, then switches to boxFrame +
        // 1 with its own cursor; the flag returned by that looping draw is ignored.
        if (this.boxAnimating) {
            if (this.drawBox(c, this.boxSprite, this.boxFrame, this.openAnimPos, n, n2)) {
                this.boxAnimating = false;
            }
        }
        else {
            this.drawBox(c, this.boxSprite, (short)(this.boxFrame + 1), this.openedAnimPos, n, n2);
        }
    }

    @Override
    public void updateFrame() {
    }

    /**
     * 更新方法 - 处理分页显示、延时和事件
     */
    @Override
    public void onWalk() {
        // b records that the segment advanced, so setupSegment runs for the new one.
        boolean b = false;
        // Example with pauseFrames {10, 5}: calls 1-10 wait. On call 11 a remaining page is shown
        // and the timer restarts; if all text is already shown, the bubble hides until call 16,
        // when events run and the segment advances.
        if (++this.pauseTimer > this.pauseFrames[this.segment * 2 + 0]) {
            // lineEnd below the text length means drawText stopped on a full page.
            if (this.lineEnd < this.text.length()) {
                this.lineStart = this.lineEnd;
                this.lineEnd = this.text.length();
                this.pauseTimer = 0;
            }
            else if (this.pauseTimer > this.pauseFrames[this.segment * 2] + this.pauseFrames[this.segment * 2 + 1]) {
                // Scans events four strings at a time; every branch for a matching segment breaks,
                // so only the first event of this segment is applied.
                for (int i = 0; i < this.events.size(); i += 4) {
                    if (Integer.parseInt((String)this.events.elementAt(i)) == this.segment) {
                        final int varIndex = Integer.parseInt((String)this.events.elementAt(i + 1));
                        final int op = Integer.parseInt((String)this.events.elementAt(i + 2));
                        final int value = Integer.parseInt((String)this.events.elementAt(i + 3));
                        if (varIndex < 0) {
                            break;
                        }
                        // Operation 1 sets the variable, 0 adds to it, and 2 stores
                        // GameUtil.randomInt(value); other codes do nothing.
                        if (op == 1) {
                            CGame.gameVars[varIndex] = (short)value;
                            break;
                        }
                        if (op == 0) {
                            final short[] vars = CGame.gameVars;
                            final int n = varIndex;
                            vars[n] += (short)value;
                            break;
                        }
                        if (op == 2) {
                            CGame.gameVars[varIndex] = (short)GameUtil.randomInt(value);
                            break;
                        }
                        break;
                    }
                }
                this.pauseTimer = 0;
                ++this.segment;
                b = true;
            }
            else {
                this.active2 = false;
            }
        }
        // After the last segment the bubble rewinds to its start and clears eventRunning, so tryStartEvent can
        // trigger it again.
        if (this.segment >= this.segments.length / 5) {
            this.pauseTimer = (this.segment = 0);
            super.eventRunning = false;
            this.setState((short)0);
            this.active2 = false;
            this.setupSegment();
        }
        else if (b) {
            this.setupSegment();
        }
    }

    /**
     * 尝试触发对话脚本 - 满足条件时加载对应的对话块
     */
    @Override
    public boolean tryStartEvent() {
        // While eventRunning is set a dialog is running and nothing new triggers. With no frames there is
        // nothing to trigger.
        if (super.eventRunning) {
            return false;
        }
        if (super.frames == null) {
            return true;
        }
        // Scans from frameIndex, the block after the last one started, so blocks take turns.
        for (int i = this.frameIndex; i < super.frames.length; ++i) {
            super.extraData = super.frames[i];
            switch (super.extraData[0]) {
                // Type 0 triggers when the player is inside the bounds and idle; type 1 also needs
                // a key in mask 16512 pressed; type 5 triggers when the player is outside; any
                // other type triggers with no check.
                case 0: {
                    if (this.isPlayerNear() && CGame.player.isIdleState()) {
                        break;
                    }
                    continue;
                }
                case 1: {
                    if (!Input.isPressed(16512) || !this.isPlayerNear() || !CGame.player.isIdleState()) {
                        continue;
                    }
                    break;
                }
                case 5: {
                    if (!this.isPlayerNear()) {
                        break;
                    }
                    continue;
                }
            }
            super.spawnCount = 1;
            // CGame.canStartDialog can refuse; the scan then goes on to later blocks.
            if (CGame.canStartDialog(this)) {
                // The next scan begins after this block and wraps around: with 3 blocks, starting
                // block 2 sets frameIndex to 0.
                this.frameIndex = (short)((i + 1) % super.frames.length);
                super.eventRunning = true;
                this.load(super.frameData[i]);
                return true;
            }
        }
        // When nothing triggers, the next scan starts again from block 0.
        this.frameIndex = 0;
        return false;
    }
}
