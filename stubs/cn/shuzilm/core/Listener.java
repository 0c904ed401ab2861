// Stand-in for the Shumeng (shuzilm) device-id SDK's cn.shuzilm.core.Listener: receives an id the
// SDK looked up.
package cn.shuzilm.core;

public interface Listener {
    void handler(String id);
}
