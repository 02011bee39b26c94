// Stand-in for firebase-components' events.EventHandler.
package events;

public interface EventSubscriber {
    void onEvent(PublishedEvent event);
}
