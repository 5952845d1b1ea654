/*
 * Callback that receives a success message for a mobile money transfer.
 */
package com.talneria.customer.interfaces

interface IMobileMoneyPayment {
    fun mobileMoneyTransferSuccess(msg:String)
}
