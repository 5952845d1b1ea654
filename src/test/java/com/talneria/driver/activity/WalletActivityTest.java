/*
 * Robolectric tests of WalletActivity's balance transfer against a StubBackend. setUp signs dana
 * in, stores currency "$", balance "250.00", mobile "+15550100" and wallet_sharing "1", then
 * builds the activity with country code 1. The transfer() helper fills the form, presses transfer
 * and returns the latest toast. Both local checks and server replies are read through that toast,
 * and balances are read back from the backend's driver records. The tests also cover the order of
 * form checks, the server's refusals, a retry after token expiry, a request that gets no answer,
 * and hiding the form when sharing is off.
 */
package com.talneria.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.talneria.driver.Helper.SharedHelper;
import com.talneria.driver.Host;
import com.talneria.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubBackend backend;
    private WalletActivity activity;

    @Before
    public void setUp() {
        backend = Host.backend();
        Host.signIn(backend, "dana@rides.example", "Dana");
        SharedHelper.putKey(app, "currency", "$");
        SharedHelper.putKey(app, "wallet_balance", "250.00");
        SharedHelper.putKey(app, "mobile", "+15550100");
        SharedHelper.putKey(app, "wallet_sharing", "1");
        activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ((CountryCodePicker) activity.findViewById(R.id.mcpp)).setCountryForPhoneCode(1);
    }

    /**
     * Resetting the toasts first ensures the returned text comes from this click, not from an
     * earlier call in the same test.
     */
    private String transfer(String phone, String amount) {
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.et_rec_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_balance_amt)).setText(amount);
        activity.findViewById(R.id.btn_transfer_balance).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads a driver's wallet_balance from the backend. After a transfer the server stores it as a
     * BigDecimal, which reads back as a double.
     */
    private double balance(int driver) {
        return backend.state().getAsJsonArray("drivers").get(driver).getAsJsonObject().get("wallet_balance").getAsDouble();
    }

    @Test
    public void transferMovesTheBalanceAndShowsTheNewOne() {
        assertEquals("$250.00", ((TextView) activity.findViewById(R.id.tv_wallet_balance)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_share_balance).getVisibility());
        // "5550101" with code 1 names driver 1. share-wallet moves 50, so driver 0 goes from 250
        // to 200 and driver 1 gains 50, ending at 90.5.
        assertEquals(app.getString(R.string.str_balance_transfer), transfer("5550101", "50"));
        assertEquals(200.0, balance(0), 1e-9);
        assertEquals(90.5, balance(1), 1e-9);
        // The reply's "wallet" is the new balance at two decimals ("200.00"), and the activity
        // stores it and shows it with the currency.
        assertEquals("200.00", SharedHelper.getKey(app, "wallet_balance"));
        assertEquals("$200.00", ((TextView) activity.findViewById(R.id.tv_wallet_balance)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_rec_phone)).getText().toString());
    }

    @Test
    public void formChecksComeInOrderBeforeAnyCall() {
        assertEquals(app.getString(R.string.error_rec_phone), transfer("", "50"));
        assertEquals(app.getString(R.string.error_same_numb_balance_transfer), transfer("5550100", "50"));
        assertEquals(app.getString(R.string.error_enter_amt), transfer("5550101", ""));
        assertEquals(app.getString(R.string.error_enter_amt), transfer("5550101", "0"));
        assertEquals(app.getString(R.string.error_enter_amt), transfer("5550101", "."));
        assertEquals(app.getString(R.string.error_wallet_balance), transfer("5550101", "250.01"));
        assertEquals(250.0, balance(0), 1e-9);
    }

    @Test
    public void serverRefusalsShowTheirMessages() {
        // No driver has this number, so share-wallet answers 400 "Invalid phone number", which the
        // activity is expected to show as error_invalid_phone.
        assertEquals(app.getString(R.string.error_invalid_phone), transfer("5559999", "10"));
        // Raising only the stored balance lets 1000 pass the local check. The server still
        // compares it with its own balance of 250 and answers 422, shown as error_invalid_data.
        SharedHelper.putKey(app, "wallet_balance", "9999");
        assertEquals(app.getString(R.string.error_invalid_data), transfer("5550101", "1000"));
        assertEquals(250.0, balance(0), 1e-9);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheTransferSentAgain() {
        backend.expireTokens();
        // The first share-wallet call gets a 401. After the refresh the transfer is sent again and
        // succeeds, so 250 − 25 = 225.
        assertEquals(app.getString(R.string.str_balance_transfer), transfer("5550101", "25"));
        assertEquals(225.0, balance(0), 1e-9);
    }

    @Test
    public void aTransferWithNoAnswerTakesTheLoaderAway() {
        // Fault code 0 makes the server wait 8 s and then close the connection with no reply. The
        // fault stays in place until reset().
        backend.fault("share-wallet", 0);
        ((EditText) activity.findViewById(R.id.et_rec_phone)).setText("5550101");
        ((EditText) activity.findViewById(R.id.et_balance_amt)).setText("10");
        activity.findViewById(R.id.btn_transfer_balance).performClick();
        Dialog loader = ShadowDialog.getLatestDialog();
        // The loader must be showing right after the click and must go away once the call fails,
        // with the balance untouched.
        assertTrue(loader.isShowing());
        Host.waitFor(() -> !loader.isShowing());
        assertEquals(250.0, balance(0), 1e-9);
    }

    @Test
    public void withoutWalletSharingThereIsNoForm() {
        // wallet_sharing "0" is stored before a second activity is built, so that activity hides
        // the share form.
        SharedHelper.putKey(app, "wallet_sharing", "0");
        WalletActivity plain = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertEquals(View.GONE, plain.findViewById(R.id.lay_share_balance).getVisibility());
    }
}
