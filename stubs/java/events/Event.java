// Stand-in for the event type of events.Dispatcher.Listener (library unidentified).
package events;

public class Event {
}
