/*
 * Keeps a list of Observer objects under this object's monitor and calls update on each of them,
 * passing itself and an optional argument. Adding an observer that is already present is refused
 * with a warning.
 */
package com.brinelix.util;

import android.util.Log;

import java.util.ArrayList;

public class Observable {

    private static final String TAG = "BrinelixObservable";

    private ArrayList<Observer> observers = new ArrayList<Observer>();

    public void addObserver(Observer toAdd) {
        synchronized (this) {
            // contains uses equals, so an observer that equals one already in the list is also
            // refused.
            if( observers.contains(toAdd) ) {
                Log.w(TAG,"tried to add an observer which is already in" +
                        toAdd.getClass());
                return;
            }
            observers.add(toAdd);
        }
    }
    public boolean deleteObserver(Observer toRemove) {
        synchronized (this) {
            boolean res = observers.remove(toRemove);
            if( !res ) {
                Log.w(TAG, "deleteObserver failed toRemove:"+toRemove.getClass());
            }
            return res;
        }
    }

    public void notifyObservers() {
        notifyObservers(null);
    }

    public void notifyObservers(Object arg) {
        synchronized (this) {
            // Observers are called from a copy, so one that adds or deletes observers from inside
            // update changes the real list without breaking this loop; the monitor is reentrant,
            // so that same thread is not blocked.
            ArrayList<Observer> toNotify = new ArrayList<Observer>(observers);
            for( int i=0; i<toNotify.size(); i++ ) {
                toNotify.get(i).update(this, arg);
            }
        }
    }
}
