package com.valvotro.moses2.support.config.remote.strategyparams;

import com.google.gson.annotations.Expose;

/**
 * Strategy params from read/EWT/getGlobalConf/v1. A missing field leaves the config value as it
 * was.
 */
public final class StrategyParamsEntity {

    /** Events held before a report (reportThreshold). */
    @Expose
    private Integer pageRowLimit;

    /** Events per report (reportBatchSize). */
    @Expose
    private Integer batchPageRowLimit;

    /** Seconds between periodic reports (reportPeriodicInterval, in ms). */
    @Expose
    private Long intervalTime;

    /** Events per periodic report (reportPeriodicBatchSize). */
    @Expose
    private Integer batchVideoRowLimit;

    public Integer getPageRowLimit() {
        return pageRowLimit;
    }

    public Integer getBatchPageRowLimit() {
        return batchPageRowLimit;
    }

    public Long getIntervalTime() {
        return intervalTime;
    }

    public Integer getBatchVideoRowLimit() {
        return batchVideoRowLimit;
    }
}
