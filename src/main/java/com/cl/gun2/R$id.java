package com.cl.gun2;

public final class R$id {
    public static final int dialog=0x7f060000;
    public static final int textView1=0x7f060001;
    public static final int paycode=0x7f060002;
    public static final int dialognum=0x7f060003;
    public static final int num=0x7f060004;
}
