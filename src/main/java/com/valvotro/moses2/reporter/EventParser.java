package com.valvotro.moses2.reporter;

import com.valvotro.moses2.MosesComponent;
import com.valvotro.moses2.event.Event;

import java.util.List;

public interface EventParser extends MosesComponent {
    String parse(List<? extends Event> events);
}
