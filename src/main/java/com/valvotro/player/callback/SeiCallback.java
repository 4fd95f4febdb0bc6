/*
 * Single-method callback that receives an SEI message as a string.
 */
package com.valvotro.player.callback;

public interface SeiCallback {
    void onSeiMessage(String sei);
}
