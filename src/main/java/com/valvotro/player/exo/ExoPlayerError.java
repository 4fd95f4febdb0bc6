package com.valvotro.player.exo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Metadata;

import com.valvotro.player.base.PlayerError;

@Metadata(mv = {1, 1, 15}, d1 = "\0$\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u0003\n\0\n\u0002\u0010\u000b\n\u0002\b\u000b\u0018\0 \u00132\u00020\u0001:\u0001\u0013B1\u0012\b\b\u0002\u0010\u0002\u001a\u00020\u0003\u0012\n\b\u0002\u0010\u0004\u001a\u0004\u0018\u00010\u0005\u0012\n\b\u0002\u0010\u0006\u001a\u0004\u0018\u00010\u0007\u0012\b\b\u0002\u0010\b\u001a\u00020\t\u00a2\u0006\u0002\u0010\nR\u0014\u0010\b\u001a\u00020\tX\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u000b\u0010\fR\u0016\u0010\u0006\u001a\u0004\u0018\u00010\u0007X\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\r\u0010\u000eR\u0014\u0010\u0002\u001a\u00020\u0003X\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u000f\u0010\u0010R\u0016\u0010\u0004\u001a\u0004\u0018\u00010\u0005X\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0011\u0010\u0012\u00a8\u0006\u0014", d2 = {"Lcom/valvotro/player/exo/ExoPlayerError;", "Lcom/valvotro/player/core/PlayerError;", "code", "", "message", "", "cause", "", "canRetry", "", "(ILjava/lang/String;Ljava/lang/Throwable;Z)V", "getCanRetry", "()Z", "getCause", "()Ljava/lang/Throwable;", "getCode", "()I", "getMessage", "()Ljava/lang/String;", "Companion", "kkl-player-exo_release"})
public final class ExoPlayerError implements PlayerError {
    private final String message;
    private final int code;
    private final Throwable cause;
    private final boolean canRetry;
    public static final ExoPlayerError.Companion Companion = new ExoPlayerError.Companion(null);
    
    @Override
    public int getCode() {
        return this.code;
    }
    
    @Override
    public String getMessage() {
        return this.message;
    }
    
    @Override
    public boolean getCanRetry() {
        return this.canRetry;
    }
    
    public ExoPlayerError() {
        this(-1, null, null, false);
    }
    
    public ExoPlayerError(int code, String message, Throwable cause, boolean canRetry) {
        this.code = code;
        this.message = message;
        this.cause = cause;
        this.canRetry = canRetry;
    }
    
    
    @Metadata(mv = {1, 1, 15}, d1 = "\0&\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0003\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u000b\n\u0002\b\u0004\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J-\u0010\u0003\u001a\u00020\u00042\b\u0010\u0005\u001a\u0004\u0018\u00010\u00062\n\b\u0002\u0010\u0007\u001a\u0004\u0018\u00010\b2\n\b\u0002\u0010\t\u001a\u0004\u0018\u00010\n\u00a2\u0006\u0002\u0010\u000bJ\u0012\u0010\f\u001a\u00020\n2\b\u0010\u0005\u001a\u0004\u0018\u00010\u0006H\u0002J\u0012\u0010\r\u001a\u00020\b2\b\u0010\u0005\u001a\u0004\u0018\u00010\u0006H\u0002\u00a8\u0006\u000e", d2 = {"Lcom/valvotro/player/exo/ExoPlayerError$Companion;", "", "()V", "fromException", "Lcom/valvotro/player/exo/ExoPlayerError;", "error", "", "code", "", "canRetry", "", "(Ljava/lang/Throwable;Ljava/lang/Integer;Ljava/lang/Boolean;)Lcom/valvotro/player/exo/ExoPlayerError;", "maybeRetry", "translateCode", "kkl-player-exo_release"})
    public static final class Companion {
        private final int translateCode(Throwable error) {
            return -1;
        }
        private final boolean maybeRetry(Throwable error) {
            return true;
        }
        public final ExoPlayerError fromException(Throwable error, Integer code, Boolean canRetry) {
        	return new ExoPlayerError(
                code != null ? code : translateCode(error),
                (error != null) ? error.getMessage() : null,
                 error,
                canRetry != null ? canRetry : maybeRetry(error));
        }
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
           this();
        }
    }
}
