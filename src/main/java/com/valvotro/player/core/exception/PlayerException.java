package com.valvotro.player.core.exception;

/**
 * An error of the player itself, e.g. a media source it cannot play.
 */
public class PlayerException extends Exception {
    public PlayerException(String message) {
        super(message);
    }
}
