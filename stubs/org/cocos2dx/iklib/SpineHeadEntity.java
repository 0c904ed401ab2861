// Stand-in for the Cocos2d-x Spine engine's head data (native engine, not on Maven Central): an
// avatar bitmap to put on a bone of a skeleton.
package org.cocos2dx.iklib;

import android.graphics.Bitmap;

public class SpineHeadEntity {
    public String boneName;
    public String spineName;
    public Bitmap bitmap;
}
