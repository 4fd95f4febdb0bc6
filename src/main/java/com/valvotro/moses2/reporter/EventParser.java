package com.valvotro.moses2.reporter;

import b.Metadata;

import com.valvotro.moses2.MosesComponent;
import com.valvotro.moses2.event.Event;

import java.util.List;

@Metadata(
        a = {1, 1, 13},
        b = {"\0\u001a\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0010 \n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001J\u0016\u0010\u0002\u001a\u00020\u00032\f\u0010\u0004\u001a\b\u0012\u0004\u0012\u00020\u00060\u0005H&\u00a8\u0006\u0007"},
        c = {"Lcom/valvotro/moses2/reporter/EventParser;", "Lcom/valvotro/moses2/MosesComponent;", "parse", "", "events", "", "Lcom/valvotro/moses2/event/Event;", "moses-core_release"}
)
public interface EventParser extends MosesComponent {
    String parse(List<? extends Event> events);
}
