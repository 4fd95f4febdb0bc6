package com.valvotro.player.core.source;

import android.os.Parcelable;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 15}, d1 = "\0\n\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001\u00a8\u0006\u0002", d2 = {"Lcom/valvotro/player/core/source/MediaSource;", "Landroid/os/Parcelable;", "kkl-player-core_release"})
public abstract interface MediaSource extends Parcelable {}
