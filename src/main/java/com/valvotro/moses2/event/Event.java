package com.valvotro.moses2.event;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class Event
        implements Serializable {
    public static final int FEATURE_HANDLED_IN_MAIN_PROCESS = 1;
    public static final Event.Companion Companion = new Event.Companion(null);
    private static final Map<KClass<? extends Event>, String> categoryMap = Collections.synchronizedMap(new HashMap<>());
    private static final Map<KClass<? extends Event>, Integer> featureMap;

    static {
        featureMap = Collections.synchronizedMap(new HashMap<>());
    }

    public abstract Event copy();

    public String getCategory() {
        Annotation found = null;
        String value;
        if(!categoryMap.containsKey(Reflection.getOrCreateKotlinClass(this.getClass()))) {
            Annotation[] annotations = this.getClass().getAnnotations();
            Intrinsics.checkExpressionValueIsNotNull(annotations, "this::class.java.annotations");
            int length = annotations.length;

            for(int i = 0; i < length; ++i) {
                Annotation annotation = annotations[i];
                Annotation match = annotation instanceof Category?annotation:null;
                if(match != null) {
                    found = match;
                    break;
                }
            }

            Category category = (Category)found;
            categoryMap.put(Reflection.getOrCreateKotlinClass(this.getClass()), category != null?category.value():null);
            if(category != null) {
                value = category.value();
            } else {
                value = null;
            }

            return value;
        } else {
            value = categoryMap.get(Reflection.getOrCreateKotlinClass(this.getClass()));
            return value;
        }
    }

    public int getFeatures() {
        if(!featureMap.containsKey(Reflection.getOrCreateKotlinClass(this.getClass()))) {
            Annotation[] annotations = this.getClass().getAnnotations();
            Intrinsics.checkExpressionValueIsNotNull(annotations, "this::class.java.annotations");
            int length = annotations.length;

            Annotation annotation;
            Annotation match;
            search:
            {
                for(int i = 0; i < length; ++i) {
                    annotation = annotations[i];
                    match = annotation instanceof Feature?annotation:null;
                    if(match != null) {
                        break search;
                    }
                }

                annotation = null;
            }

            Feature feature = (Feature)annotation;
            featureMap.put(Reflection.getOrCreateKotlinClass(this.getClass()), feature != null?Integer.valueOf(feature.value()):0);
            return feature != null?feature.value():0;
        } else {
            Integer cached = featureMap.get(Reflection.getOrCreateKotlinClass(this.getClass()));
            return cached != null?cached.intValue():0;
        }
    }

    public final boolean hasFeatures(int wanted) {
        return (this.getFeatures() & wanted) == wanted;
    }

    @Metadata(
            mv = {1, 1, 13},
            d1 = {"\0&\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0010%\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u000e\n\u0002\b\u0005\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R'\u0010\u0005\u001a\u0018\u0012\f\u0012\n\u0012\u0006\b\u0001\u0012\u00020\b0\u0007\u0012\u0006\u0012\u0004\u0018\u00010\t0\u0006\u00a2\u0006\b\n\0\u001a\u0004\b\n\u0010\u000bR%\u0010\f\u001a\u0016\u0012\f\u0012\n\u0012\u0006\b\u0001\u0012\u00020\b0\u0007\u0012\u0004\u0012\u00020\u00040\u0006\u00a2\u0006\b\n\0\u001a\u0004\b\r\u0010\u000b\u00a8\u0006\u000e"},
            d2 = {"Lcom/valvotro/moses2/event/Event$Companion;", "", "()V", "FEATURE_HANDLED_IN_MAIN_PROCESS", "", "categoryMap", "", "Lkotlin/reflect/KClass;", "Lcom/valvotro/moses2/event/Event;", "", "getCategoryMap", "()Ljava/util/Map;", "featureMap", "getFeatureMap", "moses-core_release"}
    )
    public static final class Companion {
        public final Map<KClass<? extends Event>, String> getCategoryMap() {
            return Event.categoryMap;
        }

        public final Map<KClass<? extends Event>, Integer> getFeatureMap() {
            return Event.featureMap;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
