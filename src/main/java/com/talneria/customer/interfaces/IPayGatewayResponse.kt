/*
 * Callback pair that reports a gateway success or failure message.
 */
package com.talneria.customer.interfaces

interface IPayGatewayResponse {
    fun onPGSuccess(message:String)
    fun onPGFailure(message:String)
}
