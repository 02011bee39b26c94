/*
 * Keeps a list of listener objects and guards every change to it with one reentrant lock. Callers
 * can also hold that lock around their own callback loops through lockForCall and unlockForCall,
 * and each lockForCall must be matched by unlockForCall on the same thread. addListener skips an
 * object that is already present, removeListener drops the first match, and setListener replaces
 * the whole list with at most one entry. getListeners returns a snapshot copy that callers can
 * iterate without touching the live list.
 */
package com.brinelix.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds an ArrayList of listener objects instead of using an Observer pattern.
 *
 */
public class ListenerHandler<ListenerType> {

    private static final String TAG = "ListenerHandler";

    private final ArrayList<ListenerType> listeners = new ArrayList<ListenerType>();
    /**
     * Reentrant, so a thread that already holds it for a callback pass can still call addListener,
     * removeListener or setListener without deadlocking itself.
     */
    private final Lock callLock = new ReentrantLock();

    public void addListener( ListenerType listener )
    {
        lockForCall();
        boolean alreadyInList = false;
        for( int i=0; i<listeners.size(); i++ )
        {
            // Matches by identity (==), not equals, so two distinct but equal objects are both
            // kept.
            if( listeners.get(i) == listener )
            {

                Log.w(TAG, "could not add Listener because already in List");
                alreadyInList = true;
                break;
            }
        }
        if( !alreadyInList )
        {
            listeners.add(listener);
        }
        unlockForCall();
    }

    /** returns a copy of the listeners ArrayList */
    public ArrayList<ListenerType> getListeners()
    {
        // using the ArrayList copy constructor
        ArrayList<ListenerType> result = new ArrayList<ListenerType>(listeners);
        return result;
    }   



    /**
     * Acquires the lock for all callbacks.
     */
    public void lockForCall()
    {
        callLock.lock();
    }


    public void removeListener( ListenerType listener )
    {
        lockForCall();
        boolean removedElement = false;
        for( int i=0; i<listeners.size(); i++ ) {
            if( listeners.get(i) == listener ) {
                listeners.remove(i);
                removedElement = true;
                break;
            }
        }
        unlockForCall();
        // The warning is logged only after the lock has been released, so logging never happens
        // while other threads wait on it.
        if( removedElement == false )
        {
            Log.w(TAG, "could not remove Listener because not in List");
        }
    }

    public void setListener( ListenerType listener )
    {
        lockForCall();
        // Clears first, so passing null leaves the handler with no listeners at all.
        listeners.clear();
        if( listener != null ) {
            listeners.add(listener);
        }
        unlockForCall();
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        res.append("ListenerHandler registered listeners: ");
        res.append(listeners.toString());
        return res.toString();
    }

    /**
     * ReentrantLock throws IllegalMonitorStateException if the calling thread does not hold the
     * lock, so this must only follow a lockForCall on the same thread.
     */
    public void unlockForCall()
    {
        callLock.unlock();
    }
}
