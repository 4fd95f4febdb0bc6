package com.valvotro.moses2.support.strategy;

import android.os.SystemClock;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.valvotro.moses2.MosesConfig;
import com.valvotro.moses2.MosesLogger;
import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.reporter.EventReporter;
import com.valvotro.moses2.storage.EventStorage;
import com.valvotro.moses2.storage.QueryCondition;

import java.util.List;

public class PeriodicStrategy extends BaseStrategy {
  public static final String TAG = "moses-strategy-periodic";
  public static final int DEFAULT_UPLOAD_BATCH_SIZE = 30;
  public static final int MAX_UPLOAD_BATCH_SIZE = 1000;
  public static final long DEFAULT_UPLOAD_INTERVAL = 3000L;
  public static final PeriodicStrategy.Companion Companion = new PeriodicStrategy.Companion(null);
  private final long capacity;
  private long reportInterval;
  private boolean reportIntervalConfigurable;
  private int reportBatchSize;
  private boolean reportBatchSizeConfigurable;
  private long lastUploadComplete;

  public PeriodicStrategy(long capacity, Long interval, Integer batchSize) {
    Long intervalValue;
    if(interval != null) {
      this.reportIntervalConfigurable = false;
      intervalValue = interval.longValue();
    } else {
      this.reportIntervalConfigurable = true;
      intervalValue = Long.valueOf(DEFAULT_UPLOAD_INTERVAL);
    }

    this.reportInterval = this.checkReportInterval(intervalValue.longValue());
    int batchSizeValue;
    if(batchSize != null) {
      this.reportBatchSizeConfigurable = false;
      batchSizeValue = batchSize.intValue();
    } else {
      this.reportBatchSizeConfigurable = true;
      batchSizeValue = DEFAULT_UPLOAD_BATCH_SIZE;
    }

    this.reportBatchSize = this.checkReportBatchSize(batchSizeValue);
    this.capacity = capacity;
  }

  public PeriodicStrategy() {
    this(-1L, null, null);
  }

  private final int checkReportBatchSize(int value) {
    return 1 <= value?(MAX_UPLOAD_BATCH_SIZE >= value?value:DEFAULT_UPLOAD_BATCH_SIZE):DEFAULT_UPLOAD_BATCH_SIZE;
  }

  private final long checkReportInterval(long value) {
    return value > 0L?value:DEFAULT_UPLOAD_INTERVAL;
  }

  private final void scheduleNextReport() {
    this.scheduleReportStart(this.lastUploadComplete + this.reportInterval - SystemClock.elapsedRealtime());
  }

  @Override
  public void handle(final Event event) {
    Intrinsics.checkParameterIsNotNull(event, "event");
    MosesLogger.Companion.info(TAG, new Function0<String>() {
      public final String invoke() {
        return "Strategy(periodic) handle event " + event;
      }
    });
    EventStorage storage = this.getStorage();
    if(storage != null) {
      storage.insert(event);
    }

    if(this.capacity > 0L) {
      storage = this.getStorage();
      if(storage != null) {
        storage.trim(this.getCategory(), this.capacity);
      }
    }

    if(this.canReport()) {
      this.scheduleNextReport();
    }

  }

  @Override
  protected void handleReportFailure(final List<? extends Event> events) {
    Intrinsics.checkParameterIsNotNull(events, "events");
    MosesLogger.Companion.info(TAG, new Function0<String>() {
      public final String invoke() {
        return "Reporting " + events.size() + " events failed";
      }
    });
    this.lastUploadComplete = SystemClock.elapsedRealtime();
    this.scheduleNextReport();
  }

  @Override
  protected void handleReportStart() {
    if(this.canReport()) {
      List<Event> events = null;
      EventStorage storage = this.getStorage();
      if(storage != null) {
        events = storage.query(this.getCategory(), new QueryCondition(true, this.reportBatchSize));
      }

      if(events != null) {
        final List<Event> batch = events;
        if(!batch.isEmpty()) {
          MosesLogger.Companion.info(TAG, new Function0<String>() {
            public final String invoke() {
              return "Prepare " + batch.size() + " events for reporting";
            }
          });
          EventReporter reporter = this.getReporter();
          if(reporter != null) {
            reporter.report(events, this);
          }
        }
      }
    }

  }

  @Override
  protected void handleReportSuccess(final List<? extends Event> events) {
    Intrinsics.checkParameterIsNotNull(events, "events");
    MosesLogger.Companion.info(TAG, new Function0<String>() {
      public final String invoke() {
        return "Reporting " + events.size() + " events succeed";
      }
    });
    this.lastUploadComplete = SystemClock.elapsedRealtime();
    EventStorage storage = this.getStorage();
    if(storage != null) {
      storage.delete(events);
    }

    this.scheduleNextReport();
  }

  @Override
  public void onApplyConfig(MosesConfig config) {
    Intrinsics.checkParameterIsNotNull(config, "config");
    if(this.reportIntervalConfigurable) {
      Long interval = config.getLong("reportPeriodicInterval");
      long intervalValue;
      if(interval != null) {
        intervalValue = interval.longValue();
      } else {
        intervalValue = 0L;
      }

      this.reportInterval = this.checkReportInterval(intervalValue);
    }

    if(this.reportBatchSizeConfigurable) {
      Integer batchSize = config.getInt("reportPeriodicBatchSize");
      int batchSizeValue;
      if(batchSize != null) {
        batchSizeValue = batchSize.intValue();
      } else {
        batchSizeValue = 0;
      }

      this.reportBatchSize = this.checkReportBatchSize(batchSizeValue);
    }

  }

  @Override
  protected void onReporterAvailabilityChanged(boolean available) {
    if(available) {
      this.scheduleNextReport();
    } else {
      this.cancelPendingReport();
    }

  }

  @Override
  public String toString() {
    return "Periodic strategy(capacity=" + this.capacity + ",interval=" + this.reportInterval + ", intervalConfigurable=" + this.reportIntervalConfigurable + ", batchSize=" + this.reportBatchSize + ", batchSizeConfigurable=" + this.reportBatchSizeConfigurable + ")";
  }

  @Metadata(mv = {1, 1, 13}, d1 = "\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0010\t\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0006X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\tX\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\n", d2 = {"Lcom/valvotro/moses2/support/strategy/PeriodicStrategy$Companion;", "", "()V", "DEFAULT_UPLOAD_BATCH_SIZE", "", "DEFAULT_UPLOAD_INTERVAL", "", "MAX_UPLOAD_BATCH_SIZE", "TAG", "", "moses-support_release"})
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
