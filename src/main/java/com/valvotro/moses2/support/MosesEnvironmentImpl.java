package com.valvotro.moses2.support;

import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.MosesEnvironment;
import com.valvotro.moses2.UserIdentityProvider;
import com.valvotro.moses2.support.util.DeviceUtils;

import java.util.Locale;

@Metadata(mv = {1, 1, 13}, d1 = {"\u0000\"\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b+\n\u0002\u0010\t\n\u0002\b\u0005\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003¢\u0006\u0002\u0010\u0004R\u0014\u0010\u0005\u001a\u00020\u00068VX\u0096\u0004¢\u0006\u0006\u001a\u0004\b\u0007\u0010\bR\u001b\u0010\t\u001a\u00020\u00068VX\u0096\u0084\u0002¢\u0006\f\n\u0004\b\u000b\u0010\f\u001a\u0004\b\n\u0010\bR\u0014\u0010\r\u001a\u00020\u0006X\u0096\u0004¢\u0006\b\n\u0000\u001a\u0004\b\u000e\u0010\bR\u001b\u0010\u000f\u001a\u00020\u00068VX\u0096\u0084\u0002¢\u0006\f\n\u0004\b\u0011\u0010\f\u001a\u0004\b\u0010\u0010\bR\u0014\u0010\u0012\u001a\u00020\u00068VX\u0096\u0004¢\u0006\u0006\u001a\u0004\b\u0013\u0010\bR\u0014\u0010\u0014\u001a\u00020\u00068VX\u0096\u0004¢\u0006\u0006\u001a\u0004\b\u0015\u0010\bR\u0014\u0010\u0016\u001a\u00020\u00068VX\u0096\u0004¢\u0006\u0006\u001a\u0004\b\u0017\u0010\bR\u001b\u0010\u0018\u001a\u00020\u00068VX\u0096\u0084\u0002¢\u0006\f\n\u0004\b\u001a\u0010\f\u001a\u0004\b\u0019\u0010\bR\u001b\u0010\u001b\u001a\u00020\u00068VX\u0096\u0084\u0002¢\u0006\f\n\u0004\b\u001d\u0010\f\u001a\u0004\b\u001c\u0010\bR\u001b\u0010\u001e\u001a\u00020\u00068VX\u0096\u0084\u0002¢\u0006\f\n\u0004\b \u0010\f\u001a\u0004\b\u001f\u0010\bR\u0014\u0010!\u001a\u00020\u00068VX\u0096\u0004¢\u0006\u0006\u001a\u0004\b\"\u0010\bR\u0011\u0010\u0002\u001a\u00020\u0003¢\u0006\b\n\u0000\u001a\u0004\b#\u0010$R\u0014\u0010%\u001a\u00020\u0006X\u0096D¢\u0006\b\n\u0000\u001a\u0004\b&\u0010\bR\u001b\u0010\'\u001a\u00020\u00068VX\u0096\u0084\u0002¢\u0006\f\n\u0004\b)\u0010\f\u001a\u0004\b(\u0010\bR\u0014\u0010*\u001a\u00020\u0006X\u0096D¢\u0006\b\n\u0000\u001a\u0004\b+\u0010\bR\u0014\u0010,\u001a\u00020\u0006X\u0096\u0004¢\u0006\b\n\u0000\u001a\u0004\b-\u0010\bR\u001b\u0010.\u001a\u00020\u00068VX\u0096\u0084\u0002¢\u0006\f\n\u0004\b0\u0010\f\u001a\u0004\b/\u0010\bR\u0014\u00101\u001a\u0002028VX\u0096\u0004¢\u0006\u0006\u001a\u0004\b3\u00104R\u0014\u00105\u001a\u00020\u00068VX\u0096\u0004¢\u0006\u0006\u001a\u0004\b6\u0010\b¨\u00067"}, d2 = {"Lcom/valvotro/moses2/support/MosesEnvironmentImpl;", "Lcom/valvotro/moses2/MosesEnvironment;", "mosesContext", "Lcom/valvotro/moses2/MosesContext;", "(Lcom/valvotro/moses2/MosesContext;)V", "appName", "", "getAppName", "()Ljava/lang/String;", "appVersion", "getAppVersion", "appVersion$delegate", "Lkotlin/Lazy;", "brand", "getBrand", "carrier", "getCarrier", "carrier$delegate", "channel", "getChannel", "clientIp", "getClientIp", "deviceId", "getDeviceId", "imei", "getImei", "imei$delegate", "imsi", "getImsi", "imsi$delegate", "language", "getLanguage", "language$delegate", "model", "getModel", "getMosesContext", "()Lcom/valvotro/moses2/MosesContext;", "mosesVersion", "getMosesVersion", "phoneNumber", "getPhoneNumber", "phoneNumber$delegate", "platform", "getPlatform", "platformVersion", "getPlatformVersion", "resolution", "getResolution", "resolution$delegate", "serverTime", "", "getServerTime", "()J", "userId", "getUserId", "moses-support_release"})
public final class MosesEnvironmentImpl implements MosesEnvironment {
    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MosesEnvironmentImpl.class), "appVersion", "getAppVersion()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MosesEnvironmentImpl.class), "phoneNumber", "getPhoneNumber()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MosesEnvironmentImpl.class), "imei", "getImei()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MosesEnvironmentImpl.class), "imsi", "getImsi()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MosesEnvironmentImpl.class), "resolution", "getResolution()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MosesEnvironmentImpl.class), "carrier", "getCarrier()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MosesEnvironmentImpl.class), "language", "getLanguage()Ljava/lang/String;"))};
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
        KProperty property = $$delegatedProperties[0];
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
        KProperty property = $$delegatedProperties[1];
        return (String) delegate.getValue();
    }

    @Override
    public String getImei() {
        Lazy delegate = this.imei$delegate;
        KProperty property = $$delegatedProperties[2];
        return (String) delegate.getValue();
    }

    @Override
    public String getImsi() {
        Lazy delegate = this.imsi$delegate;
        KProperty property = $$delegatedProperties[3];
        return (String) delegate.getValue();
    }

    @Override
    public String getDeviceId() {
        return this.mosesContext.getConfig().getString("deviceId", "");
    }

    @Override
    public String getUserId() {
        MosesEnvironmentImpl mosesEnvironmentImpl;
        UserIdentityProvider userIdentityProvider = this.mosesContext.getUserIdentityProvider();
        if (userIdentityProvider == null) {
            mosesEnvironmentImpl = this;
        } else {
            String provideUserIdentity = userIdentityProvider.provideUserIdentity();
            if (provideUserIdentity != null) {
                return provideUserIdentity;
            }
            mosesEnvironmentImpl = this;
        }
        return mosesEnvironmentImpl.mosesContext.getConfig().getString("userId", "");
    }

    @Override
    public String getModel() {
        return this.model;
    }

    @Override
    public String getResolution() {
        Lazy delegate = this.resolution$delegate;
        KProperty property = $$delegatedProperties[4];
        return (String) delegate.getValue();
    }

    @Override
    public String getCarrier() {
        Lazy delegate = this.carrier$delegate;
        KProperty property = $$delegatedProperties[5];
        return (String) delegate.getValue();
    }

    @Override
    public String getLanguage() {
        Lazy delegate = this.language$delegate;
        KProperty property = $$delegatedProperties[6];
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
