/*
 * Keeps one static connection flag, which ConnectionHelper sets, and a static listener list.
 */
package com.talneria.driver.Bean;

import com.talneria.driver.Listeners.ConnectionBooleanChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the last known connection state and tells its listeners when it changes.
 */
public class Connect {

    private static boolean myBoolean;
    private static final List<ConnectionBooleanChangedListener> listeners = new ArrayList<>();

    public static boolean getMyBoolean() {
        return myBoolean;
    }

    public static void setMyBoolean(boolean value) {
        // An unchanged value returns early, so listeners hear only flips; since the flag starts
        // false, a first report of false notifies no one.
        if (value == myBoolean) {
            return;
        }
        myBoolean = value;
        // Iterates a copy, so a listener that registers another during its callback does not
        // disturb the loop.
        for (ConnectionBooleanChangedListener listener : new ArrayList<>(listeners)) {
            listener.OnMyBooleanChanged();
        }
    }

    public static void addMyBooleanListener(ConnectionBooleanChangedListener listener) {
        listeners.add(listener);
    }
}
