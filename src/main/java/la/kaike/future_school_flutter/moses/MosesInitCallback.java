/*
 * Callback for the Moses2 library that, once a context finishes initializing, sets up AliLog2
 * reporting and adds a throttling interceptor.
 */
package la.kaike.future_school_flutter.moses;

import android.app.Application;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.support.MosesCallback;

public final class MosesInitCallback implements MosesCallback {
    final Application application;

    MosesInitCallback(Application application) {
        this.application = application;
    }

    @Override
    public void onMosesContextCreated(MosesContext mosesContext, boolean master) {
    }

    @Override
    public void onMosesInitialized(MosesContext mosesContext, boolean master) {
        MosesInitializer.INSTANCE.setupAlilog2Report(application, mosesContext);
        // Arguments follow the interceptor's order: throttleLimit 20 and throttlePeriod 100.
        mosesContext.addInterceptor(new NonVodThrottleInterceptor(20, 100));
    }
}
