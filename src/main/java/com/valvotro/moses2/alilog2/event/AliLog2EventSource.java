package com.valvotro.moses2.alilog2.event;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.alilog2.conf.AliLog2Config;
import com.valvotro.moses2.alilog2.conf.ModuleRule;
import com.valvotro.moses2.alilog2.conf.PolicyConfig;
import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.event.EventSource;
import com.valvotro.moses2.event.EventSourceInfo;

import java.util.Iterator;
import java.util.Map;

@Metadata(
        a = {1, 1, 13},
        b = "\0D\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0010$\n\u0002\u0010\0\n\0\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\n\u0010\u0007\u001a\u0004\u0018\u00010\bH\u0016J\u0010\u0010\t\u001a\u00020\n2\u0006\u0010\u0005\u001a\u00020\u0006H\u0016J\b\u0010\u000b\u001a\u00020\nH\u0016J\u0010\u0010\f\u001a\u00020\n2\u0006\u0010\r\u001a\u00020\u000eH\u0002J0\u0010\f\u001a\u00020\n2\u0006\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u00122\b\u0010\u0014\u001a\u0004\u0018\u00010\u00122\u0006\u0010\u0015\u001a\u00020\u0012J>\u0010\f\u001a\u00020\n2\u0006\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u00122\b\u0010\u0014\u001a\u0004\u0018\u00010\u00122\u0014\u0010\u0015\u001a\u0010\u0012\u0004\u0012\u00020\u0012\u0012\u0006\u0012\u0004\u0018\u00010\u00170\u0016R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0010\u0010\u0005\u001a\u0004\u0018\u00010\u0006X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u0018",
        c = {"Lcom/valvotro/moses2/alilog2/event/AliLog2EventSource;", "Lcom/valvotro/moses2/event/EventSource;", "config", "Lcom/valvotro/moses2/alilog2/conf/AliLog2Config;", "(Lcom/valvotro/moses2/alilog2/conf/AliLog2Config;)V", "mosesContext", "Lcom/valvotro/moses2/MosesContext;", "getInfo", "Lcom/valvotro/moses2/event/EventSourceInfo;", "onAttached", "", "onDetached", "putLog", "event", "Lcom/valvotro/moses2/alilog2/event/AliLog2Event;", "level", "", "topic", "", "module", "subModule", "content", "", "", "moses-alilog_release"})
public final class AliLog2EventSource extends EventSource {

    private MosesContext mosesContext;
    private final AliLog2Config config;

    // Sets the report method to a policy whose filters match the event, otherwise to the topic's single default policy
    private final void putLog(AliLog2Event event) throws Throwable {
        String matchedPolicy = null;
        String defaultPolicy = null;
        String topic = event.topic;
        Map<String, PolicyConfig> policies;
        Map<String, Map<String, PolicyConfig>> topics;
        if ((topics = this.config.getTopics()) != null) {
            policies = topics.get(topic);
        } else {
            policies = null;
        }
        Map.Entry entry;
        PolicyConfig policy;
        Iterator iterator;
        if (policies != null) {
            iterator = policies.entrySet().iterator();

            while (iterator.hasNext()) {
                entry = (Map.Entry) iterator.next();
                String policyName = (String) entry.getKey();
                policy = (PolicyConfig) entry.getValue();
                if (policy.getFilters() == null) {
                    if (defaultPolicy != null) {
                        throw (Throwable) (new IllegalStateException("Find more than one default policy for topic " + topic));
                    }

                    defaultPolicy = policyName;
                } else {
                    ModuleRule[] filters = policy.getFilters();
                    int count = filters.length;
                    int index = 0;

                    while (index < count) {
                        ModuleRule rule = filters[index];
                        if (rule.check(event)) {
                            matchedPolicy = policyName;
                            break;
                        }

                        ++index;
                    }
                }
            }
        }

        if (matchedPolicy == null) {
            if (defaultPolicy == null) {
                throw (Throwable) (new IllegalStateException("Can't find default policy for topic " + topic));
            }

            matchedPolicy = defaultPolicy;
        }

        event.reportMethod = matchedPolicy;
        this.notifyEvent((Event) event);
    }

    @Override
    public EventSourceInfo getInfo() {
        return (EventSourceInfo) AliLog2EventSourceInfo.INSTANCE;
    }

    @Override
    public void onAttached(MosesContext mosesContext) {
        Intrinsics.b(mosesContext, "mosesContext");
        this.mosesContext = mosesContext;
    }

    @Override
    public void onDetached() {
        this.mosesContext = (MosesContext) null;
    }

    public final void putLog(int level, String topic, String module, String subModule, String content) throws Throwable {
        Intrinsics.b(topic, "topic");
        Intrinsics.b(module, "module");
        Intrinsics.b(content, "content");
        MosesContext context = this.mosesContext;
        if (context != null) {
            AliLog2Event mosesEvent = AliLog2EventCreator.INSTANCE.createEvent(context, level, topic, module, subModule, content);
            this.putLog(mosesEvent);
        }

    }

    public final void putLog(int level, String topic, String module, String subModule, Map<String, ? extends Object> content) throws Throwable {
        Intrinsics.b(topic, "topic");
        Intrinsics.b(module, "module");
        Intrinsics.b(content, "content");
        MosesContext context = this.mosesContext;
        if (context != null) {
            AliLog2Event mosesEvent = AliLog2EventCreator.INSTANCE.createEvent(context, level, topic, module, subModule, content);
            this.putLog(mosesEvent);
        }

    }

    public AliLog2EventSource(AliLog2Config config) {
        super();
        Intrinsics.b(config, "config");
        this.config = config;
    }

}
