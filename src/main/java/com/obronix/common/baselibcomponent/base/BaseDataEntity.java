package com.obronix.common.baselibcomponent.base;

/**
 * Base of the nvwa data entities that Gson reads and writes.
 */
public class BaseDataEntity {
}
