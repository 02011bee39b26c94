// Stand-in for firebase-components' events.Event, published by EventBus.
package events;

public class PublishedEvent {
}
