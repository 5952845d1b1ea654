/*
 * Displays the wallet balance read from SharedHelper. As the IwalletBalance callback, it saves and
 * redisplays a new balance after a transfer. The ShareWalletBalance form is built only when
 * wallet_sharing is "1".
 */
package com.talneria.driver.activity

import android.os.Bundle
import android.widget.TextView
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.R
import com.talneria.driver._base.BaseActivity
import com.talneria.driver.interfaces.IwalletBalance
import org.json.JSONObject

/**
 * Shows the stored wallet balance; with wallet_sharing on it also holds the share-balance form.
 */
class WalletActivity : BaseActivity(), IwalletBalance {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_wallet)
        super.onCreate(savedInstanceState)
        showBalance()
        if (SharedHelper.getKey(this, "wallet_sharing") == "1") {
            ShareWalletBalance(this, this, this)
        }
    }

    private fun showBalance() {
        // Currency and amount are joined with no space, so "$" and "25.00" show as "$25.00".
        findViewById<TextView>(R.id.tv_wallet_balance).text =
            SharedHelper.getKey(this, "currency") + SharedHelper.getKey(this, "wallet_balance")
    }

    override fun walletTransferSuccess(walletBalance: String) {
        // Storing first means the new balance is also what the screen shows when reopened.
        SharedHelper.putKey(this, "wallet_balance", walletBalance)
        showBalance()
    }

    override fun getToolbarTitle(): String = getString(R.string.wallet)

    override fun refreshTokenResponse(tokenObj: JSONObject) {}
}
