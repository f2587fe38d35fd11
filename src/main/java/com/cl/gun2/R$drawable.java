package com.cl.gun2;

public final class R$drawable {
    public static final int choice=0x7f020000;
    public static final int config=0x7f020001;
    public static final int css=0x7f020002;
    public static final int flyer=0x7f020003;
    public static final int gamedata=0x7f020004;
    public static final int gameeata=0x7f020005;
    public static final int icon=0x7f020006;
    public static final int map=0x7f020007;
    public static final int menu=0x7f020008;
    public static final int questvar=0x7f020009;
    public static final int res=0x7f02000a;
    public static final int scenes=0x7f02000b;
    public static final int script=0x7f02000c;
    public static final int string=0x7f02000d;
    public static final int uiform=0x7f02000e;
    public static final int uires=0x7f02000f;
}
