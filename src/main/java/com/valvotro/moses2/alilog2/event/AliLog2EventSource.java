/*
 * Turns log calls into AliLog2Event objects, routes each one to a named policy, and then passes it
 * on through notifyEvent. Each public putLog builds the event from the attached context, so events
 * are produced only between onAttached and onDetached; calls outside that window are dropped
 * silently. The private putLog looks up the policies configured for the event's topic. It picks
 * one whose filter rules match, or else the topic's single filter-less default, stores that name
 * as reportMethod and dispatches the event. A topic with two defaults, or with no match and no
 * default, fails with IllegalStateException when a log is put, not when the source is built.
 */
package com.valvotro.moses2.alilog2.event;

import kotlin.jvm.internal.Intrinsics;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.alilog2.conf.AliLog2Config;
import com.valvotro.moses2.alilog2.conf.ModuleRule;
import com.valvotro.moses2.alilog2.conf.PolicyConfig;
import com.valvotro.moses2.event.EventSource;
import com.valvotro.moses2.event.EventSourceInfo;

import java.util.Iterator;
import java.util.Map;

public final class AliLog2EventSource extends EventSource {

    /**
     * Set by onAttached and cleared by onDetached; the public putLog methods treat null as
     * detached and skip the log.
     */
    private MosesContext mosesContext;
    private final AliLog2Config config;

    // Sets the report method to a policy whose filters match the event, otherwise to the topic's single default policy
    private final void putLog(AliLog2Event event) {
        String matchedPolicy = null;
        String defaultPolicy = null;
        String topic = event.topic;
        Map<String, PolicyConfig> policies;
        Map<String, Map<String, PolicyConfig>> topics;
        // A null topic map or an unknown topic leaves policies null, which ends at the
        // missing-default exception below.
        if ((topics = this.config.getTopics()) != null) {
            policies = topics.get(topic);
        } else {
            policies = null;
        }
        Map.Entry<String, PolicyConfig> entry;
        PolicyConfig policy;
        Iterator<Map.Entry<String, PolicyConfig>> iterator;
        if (policies != null) {
            iterator = policies.entrySet().iterator();

            while (iterator.hasNext()) {
                entry = iterator.next();
                String policyName = entry.getKey();
                policy = entry.getValue();
                // A policy without filters counts as the default; this check runs over every
                // policy, so a second default throws even if another policy has already matched.
                if (policy.getFilters() == null) {
                    if (defaultPolicy != null) {
                        throw new IllegalStateException("Find more than one default policy for topic " + topic);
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
                            // Leaves only the inner loop; the outer loop keeps going, so when
                            // several policies match, the one met last in the map's iteration
                            // order wins, e.g. matching policies A then B give reportMethod B.
                            break;
                        }

                        ++index;
                    }
                }
            }
        }

        // Example: a topic with policy strict, whose rules all fail, and policy plain without
        // filters ends here with reportMethod plain.
        if (matchedPolicy == null) {
            if (defaultPolicy == null) {
                throw new IllegalStateException("Can't find default policy for topic " + topic);
            }

            matchedPolicy = defaultPolicy;
        }

        event.reportMethod = matchedPolicy;
        this.notifyEvent(event);
    }

    @Override
    public EventSourceInfo getInfo() {
        return AliLog2EventSourceInfo.INSTANCE;
    }

    @Override
    public void onAttached(MosesContext mosesContext) {
        // Throws on null before the field is changed.
        Intrinsics.checkParameterIsNotNull(mosesContext, "mosesContext");
        this.mosesContext = mosesContext;
    }

    @Override
    public void onDetached() {
        this.mosesContext = null;
    }

    /**
     * Builds the event through AliLog2EventCreator from the context and a text body; subModule is
     * not checked and may be null.
     */
    public final void putLog(int level, String topic, String module, String subModule, String content) {
        Intrinsics.checkParameterIsNotNull(topic, "topic");
        Intrinsics.checkParameterIsNotNull(module, "module");
        Intrinsics.checkParameterIsNotNull(content, "content");
        MosesContext context = this.mosesContext;
        // The field is read once into a local, so the null check and the creator call use the same
        // context.
        if (context != null) {
            AliLog2Event mosesEvent = AliLog2EventCreator.INSTANCE.createEvent(context, level, topic, module, subModule, content);
            this.putLog(mosesEvent);
        }

    }

    /**
     * Same as the text overload, but hands a map body to the creator's matching overload.
     */
    public final void putLog(int level, String topic, String module, String subModule, Map<String, ? extends Object> content) {
        Intrinsics.checkParameterIsNotNull(topic, "topic");
        Intrinsics.checkParameterIsNotNull(module, "module");
        Intrinsics.checkParameterIsNotNull(content, "content");
        MosesContext context = this.mosesContext;
        if (context != null) {
            AliLog2Event mosesEvent = AliLog2EventCreator.INSTANCE.createEvent(context, level, topic, module, subModule, content);
            this.putLog(mosesEvent);
        }

    }

    /**
     * Rejects a null config; the config is read on each put, not at construction.
     */
    public AliLog2EventSource(AliLog2Config config) {
        super();
        Intrinsics.checkParameterIsNotNull(config, "config");
        this.config = config;
    }

}
