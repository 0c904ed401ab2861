package com.talrivan.cupid.component;

import android.content.Context;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.atom.AtomModel;
import com.talrivan.cupid.CupidConfig;
import com.talrivan.cupid.TrackerArgumentsManager;
import com.quavatro.cyvozo.tracker.TrackerConfig;

import okhttp3.OkHttpClient;

import java.util.HashMap;

/**
 * The app's tracker settings: the ids and versions the tracker arguments hold, the rest from the
 * atom parameters, read at each call. Events go to TrackerComponent's log upload path through its
 * client; 0 for the interval and the file size keeps the SDK's defaults.
 */
public class CupidTrackerConfig implements TrackerConfig {
    private final Context mContext;
    private final HashMap<String, String> mExtras = new HashMap<>();

    public CupidTrackerConfig(Context context) {
        mContext = context;
    }

    private static AtomModel atom() {
        return AtomManager.getInstance().getAtomModel();
    }

    @Override public String getCv() { return TrackerArgumentsManager.getInstance().getCv(mContext); }
    @Override public String getLc() { return atom().getLc(); }
    @Override public String getAfid() { return ""; }
    @Override public String getSourceInfo() { return atom().getSource_info(); }
    @Override public String getLogId() { return atom().getLogid(); }
    @Override public String getUid() { return TrackerArgumentsManager.getInstance().getUid(mContext); }
    @Override public String getMdPath() { return ""; }
    @Override public String getCC() { return TrackerArgumentsManager.getInstance().getChannel(mContext); }
    @Override public String getDevi() { return TrackerArgumentsManager.getInstance().getDevi(mContext); }
    @Override public String getSmid() { return TrackerArgumentsManager.getInstance().getSmid(); }
    @Override public String getBiz() { return ""; }
    @Override public boolean isDebuggable() { return CupidConfig.isTestEnv(); }
    @Override public String getUploadUrl() { return TrackerComponent.mLogUploadPath; }
    @Override public int getRetryInterval() { return 0; }
    @Override public long getExceptedSingleFileSize() { return 0; }
    @Override public OkHttpClient getOkHttpClient() { return TrackerComponent.mHttpClient; }
    @Override public HashMap<String, String> getExtras() { return mExtras; }
    @Override public String getAid() { return atom().getAid(); }
    @Override public String getIcc() { return atom().getIcc(); }
    @Override public String getMtId() { return atom().getMtid(); }
    @Override public String getMtxId() { return atom().getMtxid(); }
    @Override public String getOaid() { return TrackerArgumentsManager.getInstance().getOaid(); }
    @Override public String getNdid() { return atom().getNdid(); }
    @Override public String getMsid() { return ""; }
    @Override public String getMeid() { return ""; }
}
