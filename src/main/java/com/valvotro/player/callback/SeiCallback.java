package com.valvotro.player.callback;

import b.Metadata;

@Metadata(a = {1, 1, 15}, b = "\0\u0016\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000e\n\0\bf\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&\u00a8\u0006\u0006", c = {"Lcom/valvotro/player/core/callback/SeiCallback;",
        "", "onSeiMessage", "", "sei", "", "kkl-player-core_release"})
public interface SeiCallback {
    void onSeiMessage(String str);
}
