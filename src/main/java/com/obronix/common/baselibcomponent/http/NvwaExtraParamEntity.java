package com.obronix.common.baselibcomponent.http;

import com.obronix.common.network.api.NvwaParamEntity;

/**
 * Base of the request entities of the nvwa SDK's own services.
 */
public class NvwaExtraParamEntity extends NvwaParamEntity {
}
