/*
 * Records each Observable and Observer pair it connects, so that a whole set of subscriptions can
 * be detached and reattached in one call. allConnected tracks which of the two states the set is
 * in. disconnectAll and reconnectAll must strictly alternate, starting with disconnectAll, or an
 * InvalidParameterException is thrown.
 */
package com.brinelix.util;

import android.util.Pair;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class ObserverCatcher {

    public ArrayList<Pair<Observable,Observer>> connections
        =  new ArrayList<Pair<Observable,Observer>>();

    /**
     * Starts true because connectAndAdd subscribes immediately.
     */
    public boolean allConnected = true;

    public void connectAndAdd(Observable observable, Observer observer)
    {
        Pair<Observable,Observer> toAdd = new Pair<Observable,Observer>( observable, observer );
        connections.add(toAdd);
        observable.addObserver(observer);
    }

    public void disconnectAll() {
        if( !allConnected ) {
            throw new InvalidParameterException("!allConnected");
        }
        for( Pair<Observable,Observer> i : connections ) {
            i.first.deleteObserver(i.second);
        }
        allConnected = false;
    }

    public boolean disconnectAndRemove(Observable observable, Observer observer)
    {
        for( int i=0; i<connections.size(); i++ ) {
            Pair<Observable,Observer> test = connections.get(i);
            // Both sides are matched by identity; only the first matching pair is dropped.
            if( test.first == observable && test.second == observer ) {
                connections.remove(i);
                // The result comes from the observable, so it is false if the pair was recorded
                // but is currently disconnected by disconnectAll.
                return observable.deleteObserver(observer);
            }
        }
        // An unrecorded pair is still unsubscribed from the observable, but the method reports
        // false.
        observable.deleteObserver(observer);
        return false;
    }

    public void reconnectAll() {
        if( allConnected ) {
            throw new InvalidParameterException("allConnected");
        }
        for( Pair<Observable,Observer> i : connections ) {
            i.first.addObserver(i.second);
        }
        allConnected = true;
    }

}
