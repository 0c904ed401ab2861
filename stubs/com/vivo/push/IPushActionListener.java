// Stand-in for the vivo push client's action listener.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
