package com.valvotro.moses2.support;

import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.MosesEnvironment;
import com.valvotro.moses2.UserIdentityProvider;
import com.valvotro.moses2.support.util.DeviceUtils;

import java.util.Locale;

public final class MosesEnvironmentImpl implements MosesEnvironment {
    private final Lazy appVersion$delegate = LazyKt.lazy(() -> {
        String appVersion = DeviceUtils.getAppVersion(getMosesContext().getContext());
        return appVersion == null ? "" : appVersion;
    });
    private final String brand = (Build.BRAND != null ? Build.BRAND : "");
    private final Lazy carrier$delegate = LazyKt.lazy(() -> {
        String providersName = DeviceUtils.getProvidersName(getMosesContext().getContext());
        return providersName == null ? "" : providersName;
    });
    private final MosesContext mosesContext;
    private final String model = (Build.MODEL != null ? Build.MODEL : "");
    private final String platform = "Android";
    private final String platformVersion = (Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "");
    private final String mosesVersion = "2.1.20";
    private final Lazy phoneNumber$delegate = LazyKt.lazy(() -> {
        String nativePhoneNumber = DeviceUtils.getNativePhoneNumber(getMosesContext().getContext());
        return nativePhoneNumber == null ? "" : nativePhoneNumber;
    });
    private final Lazy imei$delegate = LazyKt.lazy(() -> {
        String imei = DeviceUtils.getIMEI(getMosesContext().getContext());
        return imei == null ? "" : imei;
    });
    private final Lazy imsi$delegate = LazyKt.lazy(() -> {
        String imsi = DeviceUtils.getIMSI(getMosesContext().getContext());
        return imsi == null ? "" : imsi;
    });
    private final Lazy resolution$delegate = LazyKt.lazy(() -> {
        String resolution = DeviceUtils.getResolution(getMosesContext().getContext());
        return resolution == null ? "" : resolution;
    });
    private final Lazy language$delegate = LazyKt.lazy(() -> {
        Resources resources = getMosesContext().getContext().getResources();
        Locale locale = resources.getConfiguration().locale;
        String language = locale.getLanguage();
        return language == null ? "" : language;
    });

    public final MosesContext getMosesContext() {
        return this.mosesContext;
    }

    public MosesEnvironmentImpl(MosesContext mosesContext) {
        Intrinsics.checkParameterIsNotNull(mosesContext, "mosesContext");
        this.mosesContext = mosesContext;
    }

    @Override
    public String getPlatform() {
        return this.platform;
    }

    @Override
    public String getPlatformVersion() {
        return this.platformVersion;
    }

    @Override
    public String getAppName() {
        return this.mosesContext.getConfig().getString("appName", "");
    }

    @Override
    public String getAppVersion() {
        Lazy delegate = this.appVersion$delegate;
        return (String) delegate.getValue();
    }

    @Override
    public String getMosesVersion() {
        return this.mosesVersion;
    }

    @Override
    public String getChannel() {
        return this.mosesContext.getConfig().getString("channel", "");
    }

    @Override
    public String getPhoneNumber() {
        Lazy delegate = this.phoneNumber$delegate;
        return (String) delegate.getValue();
    }

    @Override
    public String getImei() {
        Lazy delegate = this.imei$delegate;
        return (String) delegate.getValue();
    }

    @Override
    public String getImsi() {
        Lazy delegate = this.imsi$delegate;
        return (String) delegate.getValue();
    }

    @Override
    public String getDeviceId() {
        return this.mosesContext.getConfig().getString("deviceId", "");
    }

    @Override
    public String getUserId() {
        UserIdentityProvider userIdentityProvider = this.mosesContext.getUserIdentityProvider();
        if (userIdentityProvider != null) {
            String userIdentity = userIdentityProvider.provideUserIdentity();
            if (userIdentity != null) {
                return userIdentity;
            }
        }
        return this.mosesContext.getConfig().getString("userId", "");
    }

    @Override
    public String getModel() {
        return this.model;
    }

    @Override
    public String getResolution() {
        Lazy delegate = this.resolution$delegate;
        return (String) delegate.getValue();
    }

    @Override
    public String getCarrier() {
        Lazy delegate = this.carrier$delegate;
        return (String) delegate.getValue();
    }

    @Override
    public String getLanguage() {
        Lazy delegate = this.language$delegate;
        return (String) delegate.getValue();
    }

    @Override
    public String getBrand() {
        return this.brand;
    }

    @Override
    public long getServerTime() {
        // A positive configured offset is added to the elapsed realtime clock
        long serverTimeDiff = this.mosesContext.getConfig().getLong("serverTimeDiff", 0L);
        return serverTimeDiff > 0L ? SystemClock.elapsedRealtime() + serverTimeDiff : System.currentTimeMillis();
    }

    @Override
    public String getClientIp() {
        String clientIp = DeviceUtils.getClientIp(this.mosesContext.getContext());
        Intrinsics.checkExpressionValueIsNotNull(clientIp, "DeviceUtils.getClientIp(mosesContext.context)");
        return clientIp;
    }
}
