// Stand-in for libpag's PAGText (Tencent PAG, native renderer): the text data of one text layer.
package org.libpag;

public class PAGText {
    public String text;
}
