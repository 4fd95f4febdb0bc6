package com.valvotro.player.exo;

import kotlin.jvm.internal.Lambda;
import kotlin.Metadata;

@Metadata(mv = {1, 1, 15}, d1 = "\0\b\n\0\n\u0002\u0010\u0014\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", d2 = {"<anonymous>",
        "", "invoke"})
final class DefaultSpeedRange extends Lambda<float[]> implements kotlin.jvm.functions.Function0<float[]> {
  public static final DefaultSpeedRange INSTANCE = new DefaultSpeedRange();
  
  DefaultSpeedRange() {
    super(0);
  }
  
  public final float[] createDefaultSpeedRange() {
    return new float[] { 0.5F, 2.0F };
  }
  
  @Override
  public float[] invoke() {
    return createDefaultSpeedRange();
  }
}
