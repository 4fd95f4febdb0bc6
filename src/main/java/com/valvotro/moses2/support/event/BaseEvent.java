/*
 * Abstract event type whose subclasses must supply a nullable identifier and a timestamp.
 */
package com.valvotro.moses2.support.event;

import com.valvotro.moses2.event.Event;

public abstract class BaseEvent extends Event {
    public abstract Long getId();

    public abstract long getTimestamp();

    public abstract void setId(Long id);

    public abstract void setTimestamp(long timestamp);
}
