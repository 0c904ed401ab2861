package com.quavatro.thirdparty.zenbedex_fraudmetrix;

public final class R {
}
