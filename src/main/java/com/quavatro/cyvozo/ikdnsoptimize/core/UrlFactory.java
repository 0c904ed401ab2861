package com.quavatro.cyvozo.ikdnsoptimize.core;

/**
 * Gives the time-config URL the DNS optimisation reads its host list from; asked when the config
 * fetcher is set up.
 */
public interface UrlFactory {
    String get();
}
