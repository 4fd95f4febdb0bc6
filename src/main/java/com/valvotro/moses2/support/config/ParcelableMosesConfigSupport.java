/*
 * Supplies a ParcelableMosesConfig, the type MosesConfigServer.commitConfigs sends across Binder.
 */
package com.valvotro.moses2.support.config;


public interface ParcelableMosesConfigSupport {
    ParcelableMosesConfig obtainParcelableMosesConfig();
}
