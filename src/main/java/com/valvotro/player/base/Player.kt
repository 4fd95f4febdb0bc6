/*
 * Contract for a player driven by prepare with a source and a start position, then by seek, stop,
 * replay, reset and release, with state exposed as an integer code. Video goes to a raw Surface
 * with its size, a SurfaceView or a TextureView, and events reach the two callbacks.
 */
package com.valvotro.player.base

import android.view.Surface
import android.view.SurfaceView
import android.view.TextureView
import com.valvotro.player.callback.PlayCallback
import com.valvotro.player.callback.TransferCallback
import com.valvotro.player.core.source.MediaSource

/**
 * 播放器
 * States: 1 idle, 2 buffering, 3 ready, 4 ended, 5 error.
 */
interface Player {
    val state: Int
    var callback: PlayCallback?
    var transferCallback: TransferCallback?
    var playWhenReady: Boolean
    var reportPositionHint: Boolean
    val speed: Float

    fun prepare(source: MediaSource, startPosition: Int)
    fun seek(position: Int)
    fun stop()
    fun replay()
    fun reset()
    fun release()
    fun setVideoSurface(surface: Surface?, width: Int, height: Int)
    fun setVideoSurfaceView(surfaceView: SurfaceView?)
    fun setVideoTextureView(textureView: TextureView?)
}
