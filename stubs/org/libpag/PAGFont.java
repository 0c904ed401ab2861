// Stand-in for libpag's PAGFont (Tencent PAG, native renderer; not on Maven Central).
// Registering a font file reads it as TrueType/OpenType (java.awt.Font) and answers its family and
// style; the registered fonts are kept in `registered`. A missing or unreadable file registers
// nothing and answers an empty family and style.
package org.libpag;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PAGFont {
    /** The fonts registered so far, in order. */
    public static final List<PAGFont> registered = new CopyOnWriteArrayList<>();

    public final String fontFamily;
    public final String fontStyle;

    public PAGFont(String fontFamily, String fontStyle) {
        this.fontFamily = fontFamily;
        this.fontStyle = fontStyle;
    }

    public static PAGFont RegisterFont(String fontPath) {
        Font font;
        try {
            font = Font.createFont(Font.TRUETYPE_FONT, new File(fontPath));
        } catch (FontFormatException | IOException e) {
            return new PAGFont("", "");
        }
        // The face name less the family gives the style ("DejaVu Sans Bold" -> "Bold").
        String family = font.getFamily();
        String face = font.getFontName();
        String style = face.startsWith(family) ? face.substring(family.length()).trim() : "";
        PAGFont registeredFont = new PAGFont(family, style.isEmpty() ? "Regular" : style);
        registered.add(registeredFont);
        return registeredFont;
    }
}
