/*
 * Keeps one Observable per string key, created on the first addObserver for that key.
 * postNotification marks it changed and notifies all of its observers; a key with no registration
 * is ignored.
 */
package com.d3a.defs;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class ObservingService {

    /**
     * Entries are never removed, even after the last observer of a key is deleted.
     */
    HashMap<String,MyObservable> observables;

    public void addObserver(String key, Observer o) {
        MyObservable observable = observables.get(key);
        if (observable == null) {
            observable = new MyObservable();
            observables.put(key, observable);
        }
        // Observable ignores an observer that is already registered and throws
        // NullPointerException for null.
        observable.addObserver(o);
    }

    public void removeObserver(String key, Observer o) {
        MyObservable observable = observables.get(key);
        if (observable != null) {
            observable.deleteObserver(o);
        }
    }

    /**
     * setChanged is required because notifyObservers does nothing unless the changed flag is set;
     * it clears the flag and calls update with a null argument.
     */
    public void postNotification(String key)
    {
        MyObservable observable = observables.get(key);
        if(observable!=null){
            observable.setc();
            observable.notifyObservers();
        }
    }

    public ObservingService()
    {
        observables=new HashMap<String, MyObservable>();
    }

    /**
     * This subclass exists because setChanged is protected in Observable.
     */
    public class MyObservable extends Observable{
        void setc() {
            setChanged();
        }
    }
}
