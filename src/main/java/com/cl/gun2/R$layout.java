package com.cl.gun2;

public final class R$layout {
    public static final int dialog=0x7f030000;
    public static final int dialognum=0x7f030001;
    public static final int main=0x7f030002;
}
