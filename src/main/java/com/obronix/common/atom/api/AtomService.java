package com.obronix.common.atom.api;

import java.util.Map;

/**
 * The atom common parameters, as the nvwa requests append them to their URLs.
 */
public interface AtomService {
    Map<String, String> getAtomParamsAsMap();
}
