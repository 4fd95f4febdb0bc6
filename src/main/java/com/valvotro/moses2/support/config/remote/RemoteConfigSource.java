package com.valvotro.moses2.support.config.remote;

import b.Metadata;
import b.Unit;
import b.f.b.Intrinsics;
import b.k.StringsKt;

import com.valvotro.moses2.MosesConfig;
import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.support.config.ConfigSource;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@Metadata(
    a = {1, 1, 13},
    b = {"\0@\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0010!\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u0002\n\u0002\b\b\u0018\u00002\u00020\u00012\u00020\u0002B\r\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\u0002\u0010\u0005J\u0016\u0010\u0011\u001a\u00020\u00122\u000e\u0010\u0013\u001a\n\u0012\u0006\b\u0001\u0012\u00020\f0\u000bJ\u0010\u0010\u0014\u001a\u00020\u00122\u0006\u0010\r\u001a\u00020\u000eH\u0016J\b\u0010\u0015\u001a\u00020\u0012H\u0016J\u0010\u0010\u0016\u001a\u00020\u00122\u0006\u0010\u0003\u001a\u00020\u0004H\u0016J \u0010\u0017\u001a\u00020\u00122\u0006\u0010\r\u001a\u00020\u000e2\u000e\u0010\u0013\u001a\n\u0012\u0006\b\u0001\u0012\u00020\f0\u000bH\u0002J\b\u0010\u0018\u001a\u00020\u0012H\u0002J\u0016\u0010\u0019\u001a\u00020\u00122\u000e\u0010\u0013\u001a\n\u0012\u0006\b\u0001\u0012\u00020\f0\u000bR\u000e\u0010\u0003\u001a\u00020\u0004X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0014\u0010\u0006\u001a\u00020\u00078VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0006\u0010\bR\u001c\u0010\t\u001a\u0010\u0012\f\u0012\n\u0012\u0006\b\u0001\u0012\u00020\f0\u000b0\nX\u0082\u0004\u00a2\u0006\u0002\n\0R\u0010\u0010\r\u001a\u0004\u0018\u00010\u000eX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u000f\u001a\u0004\u0018\u00010\u0010X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u001a"},
    c = {"Lcom/valvotro/moses2/support/config/remote/RemoteConfigSource;", "Lcom/valvotro/moses2/support/config/ConfigSource;", "Lcom/valvotro/moses2/MosesConfig$ChangeListener;", "config", "Lcom/valvotro/moses2/MosesConfig;", "(Lcom/valvotro/moses2/MosesConfig;)V", "isPrepared", "", "()Z", "loaders", "", "Lcom/valvotro/moses2/support/config/remote/AsyncConfigLoader;", "", "mosesContext", "Lcom/valvotro/moses2/MosesContext;", "remoteUrl", "", "addLoader", "", "loader", "onAttached", "onDetached", "onMosesConfigChanged", "prepareLoaderIfNeeded", "reload", "removeLoader", "moses-support_release"}
)
public final class RemoteConfigSource extends ConfigSource implements MosesConfig.ChangeListener {
    private final List<AsyncConfigLoader<? extends Object>> loaders;
    private MosesContext mosesContext;
    private String remoteUrl;
    private final MosesConfig config;

    private final void prepareLoaderIfNeeded(MosesContext mosesContext, AsyncConfigLoader<? extends Object> loader) {
        loader.init(mosesContext);
        String url = this.remoteUrl;
        boolean flag = ((url != null) ? !StringsKt.a(((CharSequence) url)) : false);
        // only load once a non-blank remote url is configured
        if (flag) {
            loader.load();
        }
    }

    private final void reload() {
        String url = this.remoteUrl;
        boolean flag = ((url != null) ? !StringsKt.a(((CharSequence) url)) : false);
        if (flag) {
            Iterator iterator = this.loaders.iterator();
            while (iterator.hasNext()) {
                ((AsyncConfigLoader) iterator.next()).load();
            }
        }
    }

    public final void addLoader(AsyncConfigLoader<? extends Object> loader) {
        Intrinsics.b(loader, "loader");
        if (this.loaders.add(loader)) {
            loader.setConfig$moses_support_release(this);
            MosesContext context = this.mosesContext;
            if (context != null) {
                this.prepareLoaderIfNeeded(context, loader);
            }
        }
    }

    @Override
    public boolean isPrepared() {
        return true;
    }

    @Override
    public void onAttached(MosesContext mosesContext) {
        Intrinsics.b(mosesContext, "mosesContext");
        super.onAttached(mosesContext);
        this.mosesContext = mosesContext;
        synchronized (this) {
            Iterator<?> iterator = this.loaders.iterator();
            while (iterator.hasNext()) {
                this.prepareLoaderIfNeeded(mosesContext, (AsyncConfigLoader) iterator.next());
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        Iterator<?> iterator = this.loaders.iterator();
        while (iterator.hasNext()) {
            ((AsyncConfigLoader) iterator.next()).destroy();
        }
        this.loaders.clear();
    }

    @Override
    public void onMosesConfigChanged(MosesConfig config) {
        Intrinsics.b(config, "config");
        String url = config.getString("remoteConfUrl");
        if (!Intrinsics.a(this.remoteUrl, url)) {
            this.remoteUrl = url;
            this.reload();
        }
    }

    public final void removeLoader(AsyncConfigLoader<? extends Object> loader) {
        Intrinsics.b(loader, "loader");
        if (this.loaders.remove(loader)) {
            loader.destroy();
        }
    }

    public RemoteConfigSource(MosesConfig config) {
        super();
        Intrinsics.b(config, "config");
        this.config = config;
        this.loaders = ((List)(new LinkedList()));
        this.remoteUrl = this.config.getString("remoteConfUrl");
        this.config.addChangeListener(this);
    }
}
