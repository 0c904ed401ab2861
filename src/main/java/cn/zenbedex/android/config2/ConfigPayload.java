/*
 * Holds one decode result, the switch list and the config text, and treats an unset list as having
 * no switches.
 */
package cn.zenbedex.android.config2;

import cn.zenbedex.android.strategy.SwitchHolder;
import cn.zenbedex.android.strategy.SwitchProvider;

public class ConfigPayload implements SwitchHolder {
	public String configText;
	public SwitchProvider switches;

	@Override
	public boolean hasSwitches() {
		return switches != null;
	}

	@Override
	public SwitchProvider getSwitches() {
		SwitchProvider switches = this.switches;
		// Callers never receive null: an unset list is answered with a fresh empty SwitchList.
		return switches == null ? new SwitchList() : switches;
	}

	public void setSwitches(SwitchProvider switches) {
		this.switches = switches;
	}

	public void setConfigText(String configText) {
		this.configText = configText;
	}
}
