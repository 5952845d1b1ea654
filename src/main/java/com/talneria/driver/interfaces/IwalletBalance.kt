/*
 * Declares one callback that receives a wallet balance as a string after a successful transfer.
 */
package com.talneria.driver.interfaces

interface IwalletBalance {
    fun walletTransferSuccess(walletBalance: String)
}
