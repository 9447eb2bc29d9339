/*
 * One static PublishSubject carries every Event. publish pushes an event to each current
 * subscriber on the caller's thread, and a subscriber that joins later misses earlier events.
 * parameter is untyped, so receivers cast it, for example to a String for SHOW_BANDOS_OF.
 */
package es.garvodex.lemur.ui;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Process-wide bus between the screens' fragments and their host activities.
 */
public class UiBus {

    public enum EventType {
        SHOW_PROGRESS_REQUEST,
        HIDE_PROGRESS_REQUEST,
        SHOW_BANDOS_OF,
        NEXT_EVENT_CLICKED,
        CHANGE_HOME_TITLE_REQUEST
    }

    public static class Event {
        public EventType type;
        public Object parameter;

        public Event(EventType type, Object parameter) {
            this.type = type;
            this.parameter = parameter;
        }
    }

    private static final PublishSubject<Event> uiEvents = PublishSubject.create();

    public static void publish(Event event) {
        uiEvents.onNext(event);
    }

    public static Observable<Event> getUiEvents() {
        return uiEvents;
    }
}
