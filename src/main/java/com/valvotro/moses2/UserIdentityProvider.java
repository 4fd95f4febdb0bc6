package com.valvotro.moses2;

/**
 * Gives the current user's id; a null answer falls back to the configured userId.
 */
public interface UserIdentityProvider {
    String provideUserIdentity();
}
