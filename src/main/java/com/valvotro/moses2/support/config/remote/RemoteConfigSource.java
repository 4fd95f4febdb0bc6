/*
 * Config source that owns a list of asynchronous loaders and runs them while the "remoteConfUrl"
 * key of a MosesConfig holds a non-blank value. It subscribes to that config in its constructor,
 * and each change of the key's value reloads every loader. Loaders get the context when the source
 * is attached, or when they are added afterwards. On detach every loader is destroyed and the list
 * is emptied.
 */
package com.valvotro.moses2.support.config.remote;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.valvotro.moses2.MosesConfig;
import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.support.config.ConfigSource;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class RemoteConfigSource extends ConfigSource implements MosesConfig.ChangeListener {
    /**
     * LinkedList.add always returns true, so adding the same loader twice stores and prepares it
     * twice, while removeLoader drops one occurrence.
     */
    private final List<AsyncConfigLoader<?>> loaders;
    private MosesContext mosesContext;
    private String remoteUrl;
    private final MosesConfig config;

    private final void prepareLoaderIfNeeded(MosesContext mosesContext, AsyncConfigLoader<?> loader) {
        // init runs even with a blank URL so the loader has its context. Its load waits until a
        // later URL change triggers reload.
        loader.init(mosesContext);
        String url = this.remoteUrl;
        boolean hasRemoteUrl = url != null && !StringsKt.isBlank(url);
        // only load once a non-blank remote url is configured
        if (hasRemoteUrl) {
            loader.load();
        }
    }

    private final void reload() {
        String url = this.remoteUrl;
        boolean hasRemoteUrl = url != null && !StringsKt.isBlank(url);
        // Example: if the key changes to "  ", remoteUrl is updated but no loader runs.
        if (hasRemoteUrl) {
            Iterator<AsyncConfigLoader<?>> iterator = this.loaders.iterator();
            while (iterator.hasNext()) {
                iterator.next().load();
            }
        }
    }

    public final void addLoader(AsyncConfigLoader<?> loader) {
        Intrinsics.checkParameterIsNotNull(loader, "loader");
        if (this.loaders.add(loader)) {
            loader.setConfig$moses_support_release(this);
            MosesContext context = this.mosesContext;
            // A loader added before attach only gets its config here; onAttached prepares it
            // later.
            if (context != null) {
                this.prepareLoaderIfNeeded(context, loader);
            }
        }
    }

    @Override
    public boolean isPrepared() {
        // Always reports prepared, without waiting for any loader to finish.
        return true;
    }

    @Override
    public void onAttached(MosesContext mosesContext) {
        Intrinsics.checkParameterIsNotNull(mosesContext, "mosesContext");
        super.onAttached(mosesContext);
        this.mosesContext = mosesContext;
        synchronized (this) {
            Iterator<AsyncConfigLoader<?>> iterator = this.loaders.iterator();
            while (iterator.hasNext()) {
                this.prepareLoaderIfNeeded(mosesContext, iterator.next());
            }
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        Iterator<AsyncConfigLoader<?>> iterator = this.loaders.iterator();
        while (iterator.hasNext()) {
            iterator.next().destroy();
        }
        // After detach the list is empty, so loaders must be added again to run on a later attach.
        this.loaders.clear();
    }

    @Override
    public void onMosesConfigChanged(MosesConfig config) {
        Intrinsics.checkParameterIsNotNull(config, "config");
        String url = config.getString("remoteConfUrl");
        // The field is updated before reload because reload reads it. An unchanged value, null to
        // null included, triggers nothing.
        if (!Intrinsics.areEqual(this.remoteUrl, url)) {
            this.remoteUrl = url;
            this.reload();
        }
    }

    public final void removeLoader(AsyncConfigLoader<?> loader) {
        Intrinsics.checkParameterIsNotNull(loader, "loader");
        if (this.loaders.remove(loader)) {
            // Only a loader actually found in the list is destroyed.
            loader.destroy();
        }
    }

    public RemoteConfigSource(MosesConfig config) {
        super();
        Intrinsics.checkParameterIsNotNull(config, "config");
        this.config = config;
        this.loaders = new LinkedList<>();
        // Reading the URL here lets loaders load as soon as the source is attached, without
        // waiting for a change event.
        this.remoteUrl = this.config.getString("remoteConfUrl");
        this.config.addChangeListener(this);
    }
}
