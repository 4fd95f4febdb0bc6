/*
 * Contract for a test that decides whether one log event matches.
 */
package com.valvotro.moses2.alilog2.conf;

import com.valvotro.moses2.alilog2.event.AliLog2Event;

public interface Rule {

    public boolean check(AliLog2Event event);
}
