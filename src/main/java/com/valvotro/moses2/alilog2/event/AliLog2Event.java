/*
 * Holds one log record as a mutable event: public fields carry user, device, app and log data, and
 * the Gson annotations choose which of them go into JSON and under which keys. The routing fields
 * id, topic and reportMethod lack @Expose, so a Gson instance built to exclude unexposed fields
 * leaves them out. The category is not stored but derived from topic and reportMethod on each
 * call, so the event source's choice of reportMethod decides where the event is filed. copy
 * duplicates each field declared here into a new instance.
 */
package com.valvotro.moses2.alilog2.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valvotro.moses2.alilog2.TopicCategoryMapper;
import com.valvotro.moses2.event.Category;
import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.support.event.BaseEvent;

/**
 * The annotation carries the constant, while getCategory below computes its value from topic and
 * reportMethod, so the two can differ.
 */
@Category(value = AliLog2Event.CATEGORY)
public class AliLog2Event extends BaseEvent {
    public static final String CATEGORY = "alilog2";
    /**
     * Storage id returned by getId and changed by setId; boxed, so it stays null until assigned.
     */
    public Long id;
    /**
     * Used by the event source to look up routing policies, and with reportMethod to derive the
     * category.
     */
    public String topic;
    /**
     * Name of the policy chosen for this event; the event source writes it just before dispatching
     * the event.
     */
    public String reportMethod;

    /**
     * Expose together with SerializedName writes this field under the JSON key log_id instead of
     * its Java name; the other renamed fields below work the same way.
     */
    @Expose
    @SerializedName("log_id")
    public String uuid;
    @Expose
    @SerializedName("member_id")
    public String userId; // 用户ID
    @Expose
    public String phone; // 手机号
    @Expose
    public String app;   // 客户端应用
    @Expose
    @SerializedName("client_type")
    public String clientType; // 客户端
    @Expose
    public String os;    // 操作系统
    @Expose
    @SerializedName("app_version")
    public String appVersion; // 客户端APP版本号
    @Expose
    @SerializedName("device_id")
    public String deviceId; // 设备号
    @Expose
    @SerializedName("device_brand")
    public String deviceBrand; // 设备品牌
    @Expose
    @SerializedName("device_model")
    public String deviceModel; // 设备型号
    @Expose
    public String resolution; // 设备分辨率
    @Expose
    public String module;
    @Expose
    @SerializedName("sub_module")
    public String subModule;
    /**
     * Primitive, so an event made by the no-arg constructor, or parsed from JSON without this key,
     * holds 0.
     */
    @Expose
    public int level;
    /**
     * Also returned by the overridden getTimestamp, so the base event code reads the same value
     * that is serialized.
     */
    @Expose
    public long timestamp;
    @Expose
    @SerializedName("time_format")
    public String timeFormat;
    @Expose
    public String content;

    /**
     * Leaves each reference field null and level and timestamp at 0; also gives Gson a constructor
     * to call when reading JSON.
     */
    public AliLog2Event() {
    }

    /**
     * Assigns each argument to the field of the same name; no argument is checked or changed.
     */
    public AliLog2Event(Long id,
                        String topic, String reportMethod, String uuid, String userId, String phone,
                        String app, String clientType, String os, String appVersion, String deviceId,
                        String deviceBrand, String deviceModel, String resolution, String module, String subModule,
                        int level, long timestamp, String timeFormat, String content) {
        this.id = id;
        this.topic = topic;
        this.reportMethod = reportMethod;
        this.uuid = uuid;
        this.userId = userId;
        this.phone = phone;
        this.app = app;
        this.clientType = clientType;
        this.os = os;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        this.deviceBrand = deviceBrand;
        this.deviceModel = deviceModel;
        this.resolution = resolution;
        this.module = module;
        this.subModule = subModule;
        this.level = level;
        this.timestamp = timestamp;
        this.timeFormat = timeFormat;
        this.content = content;
    }

    /**
     * Because each field declared here is a String, a Long or a primitive, the copy shares no
     * mutable state with this event, and later setter calls on one do not affect the other.
     */
    @Override
    public Event copy() {
        AliLog2Event aliLog2Event = new AliLog2Event();
        aliLog2Event.id = id;
        aliLog2Event.topic = topic;
        aliLog2Event.reportMethod = reportMethod;
        aliLog2Event.uuid = uuid;
        aliLog2Event.userId = userId;
        aliLog2Event.phone = phone;
        aliLog2Event.app = app;
        aliLog2Event.clientType = clientType;
        aliLog2Event.os = os;
        aliLog2Event.appVersion = appVersion;
        aliLog2Event.deviceId = deviceId;
        aliLog2Event.deviceBrand = deviceBrand;
        aliLog2Event.deviceModel = deviceModel;
        aliLog2Event.resolution = resolution;
        aliLog2Event.module = module;
        aliLog2Event.subModule = subModule;
        aliLog2Event.level = level;
        aliLog2Event.timestamp = timestamp;
        aliLog2Event.timeFormat = timeFormat;
        aliLog2Event.content = content;
        return aliLog2Event;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Computed on every call, so changing topic or reportMethod after construction changes the
     * category this event reports.
     */
    @Override
    public String getCategory() {
        return TopicCategoryMapper.mapCategory(topic, reportMethod);
    }

    public String getApp() {
        return app;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getClientType() {
        return clientType;
    }

    public String getContent() {
        return content;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public int getLevel() {
        return level;
    }

    public String getModule() {
        return module;
    }

    public String getOs() {
        return os;
    }

    public String getPhone() {
        return phone;
    }

    public String getReportMethod() {
        return reportMethod;
    }

    public String getResolution() {
        return resolution;
    }

    public String getSubModule() {
        return subModule;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public String getTopic() {
        return topic;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setReportMethod(String reportMethod) {
        this.reportMethod = reportMethod;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSubModule(String subModule) {
        this.subModule = subModule;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
