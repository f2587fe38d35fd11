/*
 * Holds shared fonts, screen size, place names and text, all set once in the static initializer.
 */
package com.game;

import javax.microedition.lcdui.Font;

/**
 * 游戏配置与国际化常量类
 * 包含屏幕尺寸、字体配置、游戏描述等
 */
public final class GameConfig
{
    public static final Font smallFont;
    public static final Font largeFont;
    public static final Font titleFont;
    public static final int[] screenSize;
    public static final int lineSpacing;
    public static final int charWidth;
    private static final int ascent;
    public static final int baseline;
    public static final String[] placeNames;
    public static String introText;
    public static String[][] dialogLines;

    // 字体、屏幕尺寸与文本初始化
    static {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // x, y, width, height of a 480x320 screen.
        screenSize = new int[] { 0, 0, 480, 320 };
        // Line spacing is one pixel less than smallFont's height, and drawText adds it per
        // wrapped line.
        lineSpacing = GameConfig.smallFont.getHeight() - 1;
        // Pixel width of a single sample glyph in smallFont.
        charWidth = GameConfig.smallFont.stringWidth("\u5bbd");
        ascent = GameConfig.smallFont.getBaselinePosition();
        // Baseline is ascent minus half of lineSpacing: a 13-pixel font with baseline position 11
        // gives lineSpacing 12 and baseline 11 - 6 = 5.
        baseline = GameConfig.ascent - (GameConfig.lineSpacing >> 1);
        // Place names indexed by place id, starting at index 0.
        placeNames = new String[] { "", "\u57ce\u9547\u5357", "\u57ce\u9547\u5317", "\u5e7b\u8c61\u68ee\u6797", "\u795e\u8bed\u8005\u5e73\u539f", "\u9509\u5200\u5c71", "\u6c34\u6676\u6d1e\u7a74", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        // introText and dialogLines are not final and can be replaced at run time.
        GameConfig.introText = "\u5d07\u5c1a\u79d1\u6280\u529b\u91cf\u7684\u51ac\u96fe\u65cf\uff0c\u4eb2\u548c\u81ea\u7136\u7684\u957f\u8033\u7cbe\u7075\u65cf\u3002\u56f4\u7ed5\u7740\u4fb5\u7565\u548c\u53cd\u6297\u62c9\u5f00\u4e86\u6e38\u620f\u7684\u5927\u5e55\u3002\u662f\u79d1\u6280\u9886\u5148\u7684\u51ac\u96fe\u65cf\u53d6\u5f97\u4e86\u80dc\u5229\uff0c\u8fd8\u662f\u8fd0\u7528\u4f1f\u5927\u81ea\u7136\u529b\u91cf\u7684\u957f\u8033\u7cbe\u7075\u6210\u529f\u7684\u8d76\u8d70\u4e86\u4fb5\u7565\u800c\u6765\u7684\u51ac\u96fe\u65cf\u5462\uff1f";
        GameConfig.dialogLines = new String[][] { { "\u662f\u957f\u8033\u7cbe\u7075\u7684\u53cd\u6297\u6210\u529f " }, { "\u662f\u957f\u8033\u7cbe\u7075\u7684\u53cd\u6297\u6210\u529f" } };
    }
}
