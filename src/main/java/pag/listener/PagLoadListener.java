/*
 * Receives the loaded PAG file and the extracted audio path, which may be null.
 */
package pag.listener;

import org.libpag.PAGFile;

public interface PagLoadListener {
    //PAG动画资源加载回调
    void onLoaded(PAGFile pagFile, String audioPath);
}
