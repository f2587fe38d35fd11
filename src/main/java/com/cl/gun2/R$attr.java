package com.cl.gun2;

public final class R$attr {
}
