package com.quavatro.cyvozo.ikrequestobfuscation;

public final class R {
}
