/*
 * Presents several discovered location kernels as one Locator by forwarding every call to a single
 * current kernel. init loads kernels once, indexes them by name, warns about missing API keys and
 * picks a default. Each kernel is initialized only on its first updateLocation, with a config
 * carrying its own apiKey. switchLocatorKernel changes which kernel later calls reach;
 * mCurrentLocator is volatile and read once into a local per call.
 */
package com.quavatro.cyvozo.location.kernel.thirdparty;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.cyvozo.location.config.IKLocationConfig;
import com.quavatro.cyvozo.location.kernel.Locator;
import com.quavatro.cyvozo.location.listener.IKLocationUpdateListener;
import com.quavatro.cyvozo.location.log.LocationLogDelegate;
import com.quavatro.cyvozo.location.log.LocationLogUtils;
import com.quavatro.cyvozo.location.model.IKLocation;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ThirdPartyLocatorProxy implements Locator {

    public final static String NAME = "LocatorProxy";
    /**
     * Keyed by getName; kernels sharing a name leave only the last one loaded.
     */
    public final HashMap<String, Locator> mLocators = new HashMap<>();

    public @Nullable Context mContext;
    public volatile @Nullable Locator mCurrentLocator;
    /**
     * Config as given to init; each kernel later gets an edited copy from initLocator.
     */
    public @Nullable IKLocationConfig mOriginalConfig;

    public @Nullable LocationLogDelegate mLogDelegate;

    public boolean initFlag = false;

    public Set<String> getAllLocatorNames() {
        return new HashSet<>(mLocators.keySet());
    }

    public String getCurrentLocatorName() {
        Locator locator = mCurrentLocator;
        return locator == null ? "null" : locator.getName();
    }

    @Override
    public void setLogDelegate(@Nullable LocationLogDelegate delegate) {
        mLogDelegate = delegate;
    }

    @Override
    public boolean isInit() {
        return initFlag;
    }

    @Override
    public void init(@NonNull Context context, @Nullable IKLocationConfig config) {
        if (initFlag) {
            log("无需重复初始化");
            return;
        }
        // Set before loading, so init runs at most once per instance even when no kernel is found.
        initFlag = true;

        final ArrayList<Locator> locators = ThirdPartyLocatorLoader.loadLocators();
        assertLocatorWithConfig(locators, config);

        mContext = context;
        mOriginalConfig = config;

        for (Locator locator : locators) {
            if (locator == null) {
                continue;
            }
            mLocators.put(locator.getName(), locator);
            log("观察到已集成iklocation-kernel: " + locator.getName());
        }

        // With no kernels loaded mCurrentLocator stays null and updateLocation fails with -20100.
        Locator defaultKernel = selectDefaultLocatorKernel(config, locators);
        if (defaultKernel != null) {
            mCurrentLocator = defaultKernel;
            log(String.format("默认使用 %s 作为当前定位器内核", defaultKernel.getName()));
        } else {
            log("无法找到默认的定位器内核!!!!");
        }

        log(String.format("%s 完成初始化, 各定位器内核将在发起定位前进行懒加载", NAME));
    }

    // The first kernel named in apiKeys wins, else the first loaded one
    @Nullable
    private Locator selectDefaultLocatorKernel(@Nullable IKLocationConfig config, ArrayList<Locator> locators) {
        // apiKeys order decides ties: with {"x": ..., "y": ...} and both loaded, whichever name
        // the map iterates first wins, and empty names are skipped.
        if (config != null
                && config.apiKeys != null) {
            Set<String> selectedKernels = config.apiKeys.keySet();
            Iterator<String> iterator = selectedKernels.iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                Locator selected = mLocators.get(name);
                if (selected != null) {
                    return selected;
                }
            }
        }

        return locators.isEmpty() ? null : locators.get(0);
    }

    /**
     * Only logs warnings and never throws or changes state.
     */
    private void assertLocatorWithConfig(ArrayList<Locator> locators, IKLocationConfig config) {
        if (locators == null
                || locators.isEmpty()) {
            LocationLogUtils.w("检测到当前未集成任何locator kernel, 此时仅支持系统定位, 不支持三方定位!!!");
            return;
        }
        if (config == null) {
            LocationLogUtils.w("当前未在初始化时配置各定位内核所需的apiKey, 此时必须在Meta-Data中配置齐全");
            return;
        }
        Map<String, String> apiKeys = config.apiKeys;
        String apiKey = config.apiKey;
        if (TextUtils.isEmpty(apiKey)
                && (apiKeys == null || apiKeys.isEmpty())) {
            LocationLogUtils.w("当前未在初始化时配置各定位内核所需的apiKey, 此时必须在Meta-Data中配置齐全");
            return;
        }
        // One kernel with a shared apiKey needs nothing more; with an empty apiKey it falls
        // through to the per-kernel check.
        if (locators.size() == 1
                && !TextUtils.isEmpty(apiKey)) {
            return;
        }
        if (locators.size() > 1
                && (apiKeys == null || apiKeys.isEmpty())) {
            LocationLogUtils.w("初始化时若未在apiKeys配置各定位内核所需的apiKey, 此时必须在Meta-Data中配置齐全");
            return;
        }
        // Reached only when apiKeys is non-empty, since every earlier path with it null or empty
        // has returned. Each kernel without a non-empty entry under its name is reported.
        for (Locator locator : locators) {
            if (locator == null) {
                continue;
            }
            String name = locator.getName();
            if (TextUtils.isEmpty(apiKeys.get(name))) {
                LocationLogUtils.w(String.format("未在初始化时配置 %s 定位内核所需的apiKey, 此时必须在Meta-Data中配置对应项", name));
            }
        }
    }

    /**
     * Returns false when uninitialized or the name is unknown, and true when the kernel is now
     * current, including when it already was. Requests already forwarded stay with their kernel.
     */
    public boolean switchLocatorKernel(String kernelName) {

        if (!isInit()) {
            log(String.format("当前 %s 未初始化, 无法切换定位器内核", NAME));
            return false;
        }

        Locator target = mLocators.get(kernelName);
        if (target == null) {
            log(String.format(" %s 定位器内核尚未被集成, 无法选择其作为定位器内核", kernelName));
            return false;
        }

        Locator current = mCurrentLocator;
        // Only an actual change is logged.
        if ((current == null) || !kernelName.equals(current.getName())) {
            mCurrentLocator = target;
            log(String.format(" 定位器内核切换 %s --> %s",
                    current == null ? "null" : current.getName(),
                    kernelName));
        }

        return true;
    }

    /**
     * Goes to the current kernel only, so after a switch it does not reach a listener still
     * waiting on the previous kernel.
     */
    @Override
    public void cancelUpdateLocation(@NonNull String biz) {
        Locator currentLocator = mCurrentLocator;
        if (currentLocator == null) {
            log(String.format("[biz=%s] 当前未找到定位器, 无法撤销定位监听", biz));
            return;
        }
        if (!currentLocator.isInit()) {
            log(String.format("[biz=%s] 当前定位器(%s)尚未初始化, 无须撤销定位监听", biz, currentLocator.getName()));
            return;
        }
        currentLocator.cancelUpdateLocation(biz);
    }

    @Override
    public void updateLocation(@NonNull String biz, @NonNull IKLocationUpdateListener listener) {
        Locator currentLocator = mCurrentLocator;
        if (currentLocator == null) {
            // Code -20100 when init found no kernel or was never called.
            listener.onLocationUpdateFailed(-20100, "当前未找到定位器");
            return;
        }
        Context context = mContext;
        // Kernels are initialized lazily on their first request
        if (!currentLocator.isInit()
                && context != null) {
            initLocator(currentLocator, context, mOriginalConfig);
        }
        // When mContext is null, the kernel gets the request without having been initialized.
        currentLocator.updateLocation(biz, listener);
    }

    @Nullable
    @Override
    public IKLocation getLastKnownLocation() {
        Locator currentLocator = mCurrentLocator;
        if (currentLocator == null) {
            log("当前未找到定位器, 无法找到上次的定位信息");
            return null;
        }
        // Returns null rather than asking a kernel that has not been initialized.
        if (!currentLocator.isInit()) {
            return null;
        }
        return currentLocator.getLastKnownLocation();
    }

    /**
     * A null config is passed through as null. Otherwise the copy's apiKey is replaced by the
     * kernel's non-empty apiKeys entry: with apiKey "K" and apiKeys {"x": "X"}, kernel x gets "X"
     * and kernel y keeps "K".
     */
    private void initLocator(Locator locator,
                             @NonNull Context context,
                             @Nullable IKLocationConfig config) {
        if (locator.isInit()) {
            return;
        }
        if (config == null) {
            locator.init(context, null);
            return;
        }
        String name = locator.getName();
        // Edits go to the object returned by deepCopy, so config itself, shared by every kernel,
        // is not modified here.
        IKLocationConfig ikLocationConfig = IKLocationConfig.deepCopy(config);
        final Map<String, String> apiKeys = config.apiKeys;
        if (apiKeys != null) {
            String apiKeyInApiKeys = apiKeys.get(name);
            if (!TextUtils.isEmpty(apiKeyInApiKeys)) {
                ikLocationConfig.apiKey = apiKeyInApiKeys;
            }
        }
        log(String.format("初始化 %s 定位内核", locator.getName()));
        locator.init(context, ikLocationConfig);
    }

    private void log(String msg) {
        LocationLogDelegate delegate = mLogDelegate;
        if (delegate == null) {
            // Without a delegate the tag is passed separately instead of being prefixed to the
            // message.
            IKLog.i(NAME, msg);
        } else {
            delegate.locationLog(String.format("%s: %s", NAME, msg));
        }
    }

    @Override
    public String getName() {
        return NAME;
    }
}
