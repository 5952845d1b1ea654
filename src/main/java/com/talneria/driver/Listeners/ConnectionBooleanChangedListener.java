/*
 * Connect calls this after its flag flips; read Connect.getMyBoolean for the new value.
 */
package com.talneria.driver.Listeners;

public interface ConnectionBooleanChangedListener {
    void OnMyBooleanChanged();
}
