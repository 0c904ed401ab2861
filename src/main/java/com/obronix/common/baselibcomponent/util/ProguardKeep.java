package com.obronix.common.baselibcomponent.util;

/** Marks a class whose members are kept by name. */
public interface ProguardKeep {
}
