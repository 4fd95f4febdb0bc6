package com.valvotro.player.core.util;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

@Metadata(mv = {1, 1, 15}, d1 = "\u00000\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0010%\n\u0002\u0018\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0010\u0012\n\u0002\b\u0004\u0018\0 \u00102\u00020\u0001:\u0002\u000f\u0010B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0006\u0010\t\u001a\u00020\nJ\u000e\u0010\u000b\u001a\u00020\b2\u0006\u0010\f\u001a\u00020\rJ\u0006\u0010\u000e\u001a\u00020\u0003R\u001a\u0010\u0005\u001a\u000e\u0012\u0004\u0012\u00020\u0007\u0012\u0004\u0012\u00020\b0\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0011", d2 = {"Lcom/valvotro/player/core/util/MessageCache;", "", "capability", "", "(I)V", "cache", "", "Lcom/valvotro/player/core/util/MessageCache$ByteArrayWrapper;", "", "clear", "", "obtainString", "bytes", "", "size", "ByteArrayWrapper", "Companion", "kkl-player-core_release"})
public final class MessageCache {
    private final Map<MessageCache.ByteArrayWrapper, String> cache;
    private final int capability;
    public static final MessageCache.Companion Companion;
    private static final Charset charset;
    
    public final String obtainString(byte[] bytes) {
        Intrinsics.checkParameterIsNotNull(bytes, "bytes");
        MessageCache.ByteArrayWrapper key = new MessageCache.ByteArrayWrapper(bytes);
        String value = this.cache.get(key);
        if (value == null) {
            Charset charset = MessageCache.charset;
            Intrinsics.checkExpressionValueIsNotNull(charset, "charset");
            value = new String(bytes, charset);
            this.cache.put(key, value);
        }

        return value;
    }
    
    public final void clear() {
        this.cache.clear();
    }
    
    public MessageCache(int capability) {
      
        this.capability = capability;
        // Access-ordered map that drops its least recently used entry once it grows past capability.
        this.cache = (Map)(new LinkedHashMap(capability + 1, 1.0F, true) {
        	
        	public String getOrDefaultValue(ByteArrayWrapper key, String value) {
               return (String) super.getOrDefault(key, value);
            }
            public Set entrySetView() {
               return super.entrySet();
            }
            
            public boolean containsCacheKey(ByteArrayWrapper key) {
               return super.containsKey(key);
            }

            public boolean containsCacheValue(String value) {
               return super.containsValue(value);
            }
            
            public String getByKey(ByteArrayWrapper key) {
               return (String) super.get(key);
            }
            
            public Set keySetView() {
               return super.keySet();
            }
            
            public boolean removeIfMapped(ByteArrayWrapper key, String value) {
               return super.remove(key, value);
            }
            
            public String removeByKey(ByteArrayWrapper key) {
               return (String) super.remove(key);
            }
            
            public Collection valuesView() {
               return super.values();
            }
            
            @Override
            public final boolean containsKey(Object key) {
               if (key instanceof ByteArrayWrapper) {
                  return containsCacheKey((ByteArrayWrapper)key);
               } else {
                  return false;
               }
            }

            @Override
            public final boolean containsValue(Object value) {
               if (value instanceof String) {
                  return containsCacheValue((String)value);
               } else {
                  return false;
               }
            }
            
            public int cacheSize() {
               return super.size();
            }
            
            @Override
            public final Set<java.util.Map.Entry<ByteArrayWrapper, String>> entrySet() {
               return entrySetView();
            }
            
            @Override
            public final Object get(Object key) {
               if (key instanceof ByteArrayWrapper) {
                  return getByKey((ByteArrayWrapper)key);
               } else {
                  return null;
               }
            }
            
            @Override
            public final Object getOrDefault(Object key, Object defaultValue) {
               if (key instanceof ByteArrayWrapper) {
                  return getOrDefaultValue((ByteArrayWrapper)key, (String)defaultValue);
               } else {
                  return defaultValue;
               }
            }
            
            @Override
            public final Set<ByteArrayWrapper> keySet() {
               return keySetView();
            }
            
            @Override
            public final Object remove(Object key) {
               if (key instanceof ByteArrayWrapper) {
                  return removeByKey((ByteArrayWrapper)key);
               } else {
                  return null;
               }
            }
            
            @Override
            public final boolean remove(Object key, Object value) {
               return key instanceof ByteArrayWrapper && value instanceof String ? removeIfMapped((ByteArrayWrapper)key, (String)value) : false;
            }
            
            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
               return this.size() > MessageCache.this.capability;
            }
            
            @Override
            public final int size() {
               return cacheSize();
            }
            
            @Override
            public final Collection<String> values() {
               return valuesView();
            }
        });
     }
    
    static {
        Companion = new MessageCache.Companion(null);
        charset = Charset.forName("utf-8");
    }
    
    // Wraps a byte array so it can serve as a map key compared by content.
    @Metadata(mv = {1, 1, 15}, d1 = "\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0012\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0010\b\n\0\b\u0002\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0013\u0010\u0005\u001a\u00020\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u0001H\u0096\u0002J\b\u0010\b\u001a\u00020\tH\u0016R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\n", d2 = {"Lcom/valvotro/player/core/util/MessageCache$ByteArrayWrapper;", "", "bytes", "", "([B)V", "equals", "", "other", "hashCode", "", "kkl-player-core_release"})
    private static final class ByteArrayWrapper {
        private final byte[] bytes;

        public ByteArrayWrapper(byte[] bytes) {
           Intrinsics.checkParameterIsNotNull(bytes, "bytes");
           this.bytes = bytes;
        }

        @Override
        public boolean equals(Object other) {
           if (this == other) {
              return true;
           } else if (other != null && other instanceof MessageCache.ByteArrayWrapper) {
              return Arrays.equals(this.bytes, ((MessageCache.ByteArrayWrapper)other).bytes);
           } else {
              return false;
           }
        }

        @Override
        public int hashCode() {
           return Arrays.hashCode(this.bytes);
        }
    }	
    
    @Metadata(mv = {1, 1, 15}, d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u0016\u0010\u0003\u001a\n \u0005*\u0004\u0018\u00010\u00040\u0004X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0006", d2 = {"Lcom/valvotro/player/core/util/MessageCache$Companion;", "", "()V", "charset", "Ljava/nio/charset/Charset;", "kotlin.jvm.PlatformType", "kkl-player-core_release"})
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
           this();
        }
    }	
}
