// Stand-in for libpag's PAGFont (Tencent PAG, native renderer; not on Maven Central).
// Registering a font file gives its family: the file name without its extension.
package org.libpag;

import java.io.File;

public class PAGFont {
    public final String fontFamily;
    public final String fontStyle;

    public PAGFont(String fontFamily, String fontStyle) {
        this.fontFamily = fontFamily;
        this.fontStyle = fontStyle;
    }

    public static PAGFont RegisterFont(String fontPath) {
        String name = new File(fontPath).getName();
        int dot = name.lastIndexOf('.');
        return new PAGFont(dot > 0 ? name.substring(0, dot) : name, "Regular");
    }
}
