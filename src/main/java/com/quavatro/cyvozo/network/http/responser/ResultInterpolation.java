package com.quavatro.cyvozo.network.http.responser;

/**
 * Rewrites a response text before it is parsed.
 */
public interface ResultInterpolation {
    String handleResult(String result);
}
