package com.cl.gun2;

public final class R$string {
    public static final int app_name=0x7f050001;//应用程序的名称
    public static final int hello=0x7f050000;
    public static final int billing=0x7f050002;/*计费*/
    public static final int query=0x7f050003;/*查询*/
    public static final int unsub=0x7f050004;/*退订*/
    public static final int billingText=0x7f050005;
    public static final int queryText=0x7f050007;
    public static final int unsubText=0x7f050006;
    public static final int billingintro=0x7f050008;
    public static final int unsubintro=0x7f050009;
    public static final int queryintro=0x7f05000a;
    public static final int clean=0x7f05000b;/*清除数据*/
    public static final int billingNextText=0x7f05000c;
    public static final int billingNext=0x7f05000d;
    public static final int billingNextintro=0x7f05000e;
}
