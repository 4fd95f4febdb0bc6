package com.valvotro.player.core.source;

import android.os.Parcelable;

public abstract interface MediaSource extends Parcelable {}
