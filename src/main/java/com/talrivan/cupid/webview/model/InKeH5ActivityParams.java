package com.talrivan.cupid.webview.model;

import java.io.Serializable;

/**
 * What an H5 page is opened with; handed to InKeH5Activity and InKeTextActivity as the
 * "WEBKIT_PARAMS" extra.
 */
public class InKeH5ActivityParams implements Serializable {
    public String url;
    public String title;
    public boolean needAtom;
    public boolean needShowNativeTitleBar;
    public boolean onlyShowBack;
    public boolean fitSystemUI;
}
