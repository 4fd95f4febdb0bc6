/*
 * A player failure as reported to onError: code, nullable message and canRetry flag.
 */
package com.valvotro.player.base

/**
 * 播放错误
 */
interface PlayerError {
    val code: Int
    val message: String?
    val canRetry: Boolean
}
