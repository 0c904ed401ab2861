package com.obronix.common.serviceinfo;

/**
 * Told about the service-info directory's state.
 */
public interface ServiceInfoStateCallback {
}
