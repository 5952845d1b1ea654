/*
 * Runs the driver's main screen: a navigation drawer that swaps fragments into R.id.content or
 * opens other activities, with a header showing the stored name, picture and approval status. On
 * creation it shows HomeFragment and then fetches server constants through getconstdata, copying
 * each into SharedHelper, where the drawer menu, the share link and other screens read them. The
 * field fragment carries the screen to show between the drawer listener, onBackPressed and
 * GoToFragment, and navItemIndex records whether a non-home screen is up, so back returns home
 * before it exits. Logout posts to the backend and, on success, ends the social and Account Kit
 * sessions, clears local login keys and starts the welcome screen. A 401 hands the tag logout to
 * refreshAccessToken, and refreshTokenResponse answers that tag by calling logout again.
 */
package com.talneria.driver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.FacebookSdk;
import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;
import com.talneria.driver.API.RetrofitClient;
import com.talneria.driver.Bean.Connect;
import com.talneria.driver.DriverApplication;
import com.talneria.driver.Fragment.EarningsFragment;
import com.talneria.driver.Fragment.HomeFragment;
import com.talneria.driver.Fragment.RideHistoryFragment;
import com.talneria.driver.Fragment.ScheduleRideFragment;
import com.talneria.driver.Fragment.SettingFragment;
import com.talneria.driver.Fragment.SummaryFragment;
import com.talneria.driver.Fragment.SupportFragment;
import com.talneria.driver.Helper.AutoStartHelper;
import com.talneria.driver.Helper.LanguageData;
import com.talneria.driver.Helper.SharedHelper;
import com.talneria.driver.Listeners.ConnectionBooleanChangedListener;
import com.talneria.driver.Models.ConstData;
import com.talneria.driver.Models.ConstDataResponse;
import com.talneria.driver.R;
import com.talneria.driver.Utilities.Utilities;
import com.talneria.driver._base.BaseActivity;
import com.talneria.driver.adapter.LanguageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on inherited members it does not declare (progressLoader, displayMessage,
 * refreshAccessToken, handleScheduleView and setLanguage), and overrides getToolbarTitle and
 * refreshTokenResponse for its parent class.
 */
public class MainActivity extends BaseActivity {

    /**
     * Tag strings that CURRENT_TAG takes when the drawer switches screens. onBackPressed resets it
     * to TAG_HOME.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_SUMMARY = "summary";
    private static final String TAG_YOURTRIPS = "yourtrips";
    private static final String TAG_EARNINGS = "earnings";
    private static final String TAG_HELP = "help";
    private static final String TAG_LOGOUT = "logout";
    private static final String TAG_SHARE = "share";
    /**
     * Request code handed to startResolutionForResult in enableLoc, so the result of the location
     * settings dialog returns under 1450.
     */
    private static final int REQUEST_LOCATION = 1450;
    LanguageData languageData;
    Activity activity;
    Button btnFusedLocation;
    TextView tvLocation;
    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    Context context;
    /**
     * Static, and set in map to this activity's support fragment manager, so it holds the manager
     * of whichever MainActivity ran map last.
     */
    public static FragmentManager fragmentManager;
    Toolbar toolbar;
    HomeFragment lFrag;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private BottomNavigationView btnavigationView;
    private ImageView imgProfile, status;
    private TextView txtName, approvaltxt;
    private View navHeader;
    private Dialog alertDialog;
    /**
     * Used once in onCreate to cancel every notification this app has posted.
     */
    private NotificationManager notificationManager;
    // index to identify current nav menu item
    public int navItemIndex = 0;
    // tag of the current nav menu item
    public String CURRENT_TAG = TAG_HOME;
    // flag to load home fragment when user presses back key
    private boolean shouldLoadHomeFragOnBackPress = true;
    /**
     * The screen most recently chosen. map, the drawer listener and onBackPressed assign it, and
     * GoToFragment commits whatever it holds, so callers must set it before calling GoToFragment.
     */
    Fragment fragment;
    Utilities utils = new Utilities();
    /**
     * True only when the launching intent carries a push extra set to true. Bundle.getBoolean
     * returns false when the key is absent.
     */
    boolean push = false;
    /**
     * Filled in getconstdata with one slot per constant, so that key[i] names a constant and
     * value[0][i] holds its value. value is a final one-slot holder whose inner array the callback
     * replaces on each response.
     */
    String key[] = new String[1];
    final  String[][] value = new String[1][1];
    private boolean mAlreadyStartedService = false;
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    private static final int APP_PERMISSION_REQUEST = 102;

    /**
     * The steps run in order: autostart prompt, topic subscription, screen flags, optional
     * Facebook init, layout, view lookup, notification clearing, home fragment, drawer wiring, and
     * last the constants request. The drawer wiring and the request both touch views, so they need
     * findViewById to have run.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = MainActivity.this;
        context = getApplicationContext();

        // Autostart permission request
        SharedPreferences preferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        // An empty autoStart entry means no value was ever stored under that key, and only then is
        // the autostart permission helper asked to prompt.
        String autoStart = preferences.getString("autoStart", "");
        if(autoStart.equals("")) {
            AutoStartHelper.getInstance().getAutoStartPermission(MainActivity.this);
        }
        //making Driver topic by default
        FirebaseMessaging.getInstance().subscribeToTopic("driver");

        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The Facebook SDK is initialised only for sessions whose login_by is facebook, and before
        // the layout is inflated. Other logins skip it.
        if(SharedHelper.getKey(context,"login_by").equals("facebook")) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        setContentView(R.layout.activity_main);
        // A private overload with no parameters, so calls like findViewById(R.id.x) below still
        // reach the framework method. It must run before loadNavHeader and setUpNavigationView,
        // which dereference the views it stores.
        findViewById();

        Bundle bundle = getIntent().getExtras();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted as soon as the main screen opens.
        notificationManager.cancelAll();

        if (bundle != null) {
            // Only read when extras exist. Without them push keeps its initial false.
            push =  bundle.getBoolean("push");
        }

        //load home fragment
        map();

        // Registers a listener on Connect that shows a short Changed toast each time Connect
        // reports a change. The map call above has already committed HomeFragment, because
        // runOnUiThread runs the action immediately when called on the UI thread.
        Connect.addMyBooleanListener(new ConnectionBooleanChangedListener() {
            @Override
            public void OnMyBooleanChanged() {
                Toast.makeText(getApplication(), "Changed", Toast.LENGTH_SHORT).show();
            }
        });

        // The header is filled from stored values before the drawer is wired, and onDrawerOpened
        // fills it again later.
        loadNavHeader();
        setUpNavigationView();

        navHeader.setOnClickListener(new View.OnClickListener() {//load profile on navheader click
            @Override
            public void onClick(View view) {
                //Navigating to profile
                drawer.closeDrawers();
                Intent intent = new Intent(activity, ProfileActivity.class);
                startActivity(intent);
            }
        });

        //sideclick
        TextView driveLink = navigationView.findViewById(R.id.drive_link);
        // The side link under the drawer opens the same stored f_u_url as the get_a_ride menu
        // item.
        driveLink.setOnClickListener(view -> openShareAppLink());

        // Called last so that navigationView exists when the response callback toggles
        // nav_subscription.
        getconstdata();
    }

    /**
     * Looks up the drawer, the navigation view and its first header view, then finds the name,
     * picture and status views inside that header. It tints all menu icons with colorPrimary.
     */
    private void findViewById() {
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navHeader = navigationView.getHeaderView(0);
        txtName = navHeader.findViewById(R.id.usernameTxt);
        imgProfile = navHeader.findViewById(R.id.img_profile);
        status = navHeader.findViewById(R.id.status);
        navigationView.setItemIconTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
    }

    /**
     * Wires drawer item clicks, the hamburger toggle, and the initial visibility of the card and
     * subscription items from stored constants.
     */
    private void setUpNavigationView() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Fragment items set navItemIndex to a non-zero value (summary 2, help 3, earnings
                // and trips 4, settings 5, schedule 1), so the next back press returns to
                // HomeFragment instead of exiting.
                switch (menuItem.getItemId()) {
                    case R.id.nav_home:
                        drawer.closeDrawers();
                        // Home does not swap a fragment. It starts a fresh MainActivity and
                        // finishes this one, so onCreate runs again, including a new constants
                        // request.
                        Intent mInHome = new Intent(context, MainActivity.class);
                        startActivity(mInHome);
                        finish();
                        break;
                    case R.id.nav_summary:
                        navItemIndex = 2;
                        CURRENT_TAG = TAG_SUMMARY;
                        fragment = new SummaryFragment();
                        drawer.closeDrawers();
                        FragmentTransaction loadFragmentTrans = getSupportFragmentManager().beginTransaction();
                        loadFragmentTrans.replace(R.id.content, fragment);
                        // Pushed on the back stack, but onBackPressed handles back itself and only
                        // reaches super when shouldLoadHomeFragOnBackPress is false.
                        loadFragmentTrans.addToBackStack(null);
                        loadFragmentTrans.commit();
                        break;
                    case R.id.nav_earnings:
                        navItemIndex = 4;
                        CURRENT_TAG = TAG_EARNINGS;
                        fragment = new EarningsFragment();
                        drawer.closeDrawers();
                        FragmentTransaction loadEarningFragmentTrans = getSupportFragmentManager().beginTransaction();
                        loadEarningFragmentTrans.replace(R.id.content, fragment);
                        // The earnings item commits without addToBackStack, while the other
                        // fragment items add theirs.
                        loadEarningFragmentTrans.commit();
                        break;
                    case R.id.nav_yourtrips:
                        navItemIndex = 4;
                        CURRENT_TAG = TAG_EARNINGS;
                        fragment = new RideHistoryFragment();
                        drawer.closeDrawers();
                        FragmentTransaction loadRideFragmentTrans = getSupportFragmentManager().beginTransaction();
                        loadRideFragmentTrans.replace(R.id.content, fragment);
                        loadRideFragmentTrans.addToBackStack(null);
                        loadRideFragmentTrans.commit();
                        break;
                    case R.id.nav_settings:
                        navItemIndex = 5;
                        CURRENT_TAG = TAG_EARNINGS;
                        fragment = new SettingFragment();
                        drawer.closeDrawers();
                        FragmentTransaction loadSettingFragmentTrans = getSupportFragmentManager().beginTransaction();
                        loadSettingFragmentTrans.replace(R.id.content, fragment);
                        loadSettingFragmentTrans.addToBackStack(null);
                        loadSettingFragmentTrans.commit();
                        break;
                    // Items that open other activities leave navItemIndex and fragment unchanged,
                    // so back handling here is unaffected when the user returns.
                    case R.id.nav_cards:
                        startActivity(new Intent(context, ManageCardActivity.class));
                        break;
                    case R.id.nav_doc:
                        startActivity(new Intent(MainActivity.this, DocumentActivity.class));
                        break;
                    case R.id.nav_notification:
                        Intent intent = new Intent(MainActivity.this, NotifActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.nav_schedule_ride:
                        navItemIndex = 1;
                        CURRENT_TAG = TAG_SUMMARY;
                        fragment = new ScheduleRideFragment();
                        drawer.closeDrawers();
                        FragmentTransaction loadFragmentSchedule = getSupportFragmentManager().beginTransaction();
                        loadFragmentSchedule.replace(R.id.content, fragment);
                        loadFragmentSchedule.addToBackStack(null);
                        loadFragmentSchedule.commit();
                        break;
                    case R.id.nav_wallets:
                        Intent in = new Intent(MainActivity.this, WalletActivity.class);

                        startActivity(in);
                        break;
                    case R.id.nav_subscription:
                        startActivity(new Intent(context, SubscriptionActivity.class));
                        break;
                    case R.id.nav_help:
                        navItemIndex = 3;
                        CURRENT_TAG = TAG_HELP;
                        fragment = new SupportFragment();
                        drawer.closeDrawers();
                        FragmentTransaction loadHelpFragmentTrans = getSupportFragmentManager().beginTransaction();
                        loadHelpFragmentTrans.replace(R.id.content, fragment);
                        loadHelpFragmentTrans.addToBackStack(null);
                        loadHelpFragmentTrans.commit();
                        break;
                    // Shares openShareAppLink with the drive_link text view, so both do nothing
                    // until a non-empty f_u_url is stored.
                    case R.id.get_a_ride:
                        openShareAppLink();
                        break;

                    // Any unlisted item only resets navItemIndex to 0, so the next back press
                    // exits if the drawer is closed.
                    default:
                        navItemIndex = 0;

                }

                // Returning true for every item, including unlisted ones, marks the click as
                // handled.
                return true;
            }
        });

        // The toggle passes the toolbar field to the drawer toggle, and the field is never
        // assigned in this class.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Reloads the header on each opening so that name, picture and approval icon
                // reflect values stored since the last opening.
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    loadNavHeader();
                }
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawer.setDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();

        Menu mMenu = navigationView.getMenu();
        // Cards show only when CARD is 1. Subscription needs CARD and subscription_module both 1.
        // These read stored values from earlier runs, and getconstdata later updates only the
        // subscription item.
        mMenu.findItem(R.id.nav_cards).setVisible(checkStripeEnable());
        mMenu.findItem(R.id.nav_subscription).setVisible(checkStripeEnable() && SharedHelper.getKey(context, "subscription_module").equalsIgnoreCase("1"));
    }

    /**
     * Opens the stored f_u_url in a browser, for the drawer's side link and its get_a_ride item.
     * It is empty until getconstdata has saved one, and then nothing opens.
     */
    void openShareAppLink() {
        String f_u_url=SharedHelper.getKey(context,"f_u_url");
        if (f_u_url.isEmpty()) return;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(f_u_url));
        startActivity(browserIntent);
    }
    //Check whether the card payment is enabled
    private boolean checkStripeEnable() {
        // Compares ignoring case, so 1 enables card payment while any other stored text, including
        // an empty one, disables it.
        if(SharedHelper.getKey(context, "CARD").equalsIgnoreCase("1")) {return true;}
        return false;
    }

    /**
     * Fetches server constants through Retrofit and stores the recognised keys in SharedHelper,
     * mostly under the same name. A few are renamed: page_privacy becomes privacy_page, page_terms
     * becomes terms_page and sos_number becomes sos. Unrecognised keys are skipped, and a key sent
     * twice keeps its later value.
     */
    public void getconstdata() {
            // The loader is dismissed on each way out: the normal end of the loop, the maintenance
            // return, a non-success response and onFailure.
            progressLoader.show();
            RetrofitClient.getInstance().getApi().getconstdata().enqueue(new Callback<ConstDataResponse>() {
                @Override
                public void onResponse(@NonNull Call<ConstDataResponse> call, @NonNull Response<ConstDataResponse> response) {
                    if(response.isSuccessful()) {
                        List<ConstData> constDataList = response.body().getData();

                        // Both arrays are sized to the list, so an empty list stores nothing and
                        // leaves appmaintain untouched.
                        key = new String[constDataList.size()];
                        value[0] = new String[constDataList.size()];
                            for (int i = 0; i < constDataList.size(); i++) {
                                key[i] = constDataList.get(i).getKey();
                                value[0][i] = constDataList.get(i).getValue();
                                // appmaintain is reset to 0 on every pass, so the check below can
                                // only be true on the pass whose key is appmaintain.
                                SharedHelper.putKey(context, "appmaintain","0");
                                if (key[i].equals("appmaintain")) {
                                    SharedHelper.putKey(context, "appmaintain", value[0][i]);
                                }
                                // Example: for the list CARD, appmaintain=1, paypal, pass 0 stores
                                // CARD, and pass 1 stores appmaintain as 1, shows the maintenance
                                // dialog and returns, so paypal is never stored. With
                                // appmaintain=0 instead, all three entries are stored.
                                if(SharedHelper.getKey(context, "appmaintain").equals("1")) {
                                    progressLoader.dismiss();
                                    AppMaintainDialogShow("nothing");
                                    return;
                                }
                                // These if blocks are independent rather than an else chain, so
                                // each entry is compared against every name. Only the maintenance
                                // check can stop the loop early.
                                if (key[i].equals("page_privacy")) {
                                    SharedHelper.putKey(context, "privacy_page",value[0][i]);
                                }
                                if (key[i].equals("f_u_url")) {
                                    SharedHelper.putKey(context, "f_u_url", value[0][i]);
                                }
                                if (key[i].equals("tawk_live")) {
                                    SharedHelper.putKey(context, "tawk_live", value[0][i]);
                                }
                                if (key[i].equals("page_terms")) {
                                    SharedHelper.putKey(context, "terms_page",value[0][i]);
                                }
                                if (key[i].equals("CARD")) {
                                    SharedHelper.putKey(context, "CARD",value[0][i]);
                                }
                                if (key[i].equals("paypal")) {
                                    SharedHelper.putKey(context, "paypal",value[0][i]);
                                }

                                if (key[i].equals("rave")) {
                                    SharedHelper.putKey(context, "rave",value[0][i]);
                                }
                                if (key[i].equals("UPI")) {
                                    SharedHelper.putKey(context, "UPI",value[0][i]);
                                }
                                if (key[i].equals("razor")) {
                                    SharedHelper.putKey(context, "razor",value[0][i]);
                                }
                                if (key[i].equals("mercado")) {
                                    SharedHelper.putKey(context, "mercado",value[0][i]);
                                }


                                if (key[i].equals("mercado_public_key")) {
                                    SharedHelper.putKey(context, "mercado_public_key",value[0][i]);
                                }
                                if (key[i].equals("mercado_access_token")) {
                                    SharedHelper.putKey(context, "mercado_access_token",value[0][i]);
                                }
                                if (key[i].equals("stripe_publishable_key")) {
                                    SharedHelper.putKey(context, "stripe_publishable_key",value[0][i]);
                                }
                                if (key[i].equals("paypal_client_id")) {
                                    SharedHelper.putKey(context, "paypal_client_id",value[0][i]);
                                }
                                if (key[i].equals("rave_publicKey")) {
                                    SharedHelper.putKey(context, "rave_publicKey",value[0][i]);
                                }
                                if (key[i].equals("rave_encryptionKey")) {
                                    SharedHelper.putKey(context, "rave_encryptionKey",value[0][i]);
                                }
                                if (key[i].equals("rave_country")) {
                                    SharedHelper.putKey(context, "rave_country",value[0][i]);
                                }
                                if (key[i].equals("rave_currency")) {
                                    SharedHelper.putKey(context, "rave_currency",value[0][i]);
                                }
                                if (key[i].equals("UPI_key")) {
                                    SharedHelper.putKey(context, "UPI_key",value[0][i]);
                                }
                                if (key[i].equals("razor_key")) {
                                    SharedHelper.putKey(context, "razor_key",value[0][i]);
                                }
                                if (key[i].equals("cat_app_ecomony")) {
                                    SharedHelper.putKey(context, "cat_app_ecomony",value[0][i]);
                                }

                                if (key[i].equals("cat_app_lux")) {
                                    SharedHelper.putKey(context, "cat_app_lux",value[0][i]);
                                }
                                if (key[i].equals("cat_app_ext")) {
                                    SharedHelper.putKey(context, "cat_app_ext",value[0][i]);
                                }
                                if (key[i].equals("cat_app_out")) {
                                    SharedHelper.putKey(context, "cat_app_out",value[0][i]);
                                }
                                if (key[i].equals("ride_otp")) {
                                    SharedHelper.putKey(context, "ride_otp",value[0][i]);
                                }

                                // Visibility is decided from the CARD value stored at this moment.
                                // If CARD comes later in the list, the decision uses the value
                                // saved by an earlier run, and setUpNavigationView's rule is
                                // applied again only on the next launch.
                                if (key[i].equals("subscription_module")) {
                                    SharedHelper.putKey(context, "subscription_module",value[0][i]);
                                    if(value[0][i].equals("1") && SharedHelper.getKey(context,"CARD").equals("1")) {
                                        navigationView.getMenu().findItem(R.id.nav_subscription).setVisible(true);
                                    } else {
                                        navigationView.getMenu().findItem(R.id.nav_subscription).setVisible(false);
                                    }
                                }
                                if (key[i].equals("wallet_suggestion1")) {
                                    SharedHelper.putKey(context, "wallet_suggestion1",value[0][i]);
                                }
                                if (key[i].equals("wallet_suggestion2")) {
                                    SharedHelper.putKey(context, "wallet_suggestion2",value[0][i]);
                                }

                                if (key[i].equals("wallet_suggestion3")) {
                                    SharedHelper.putKey(context, "wallet_suggestion3",value[0][i]);
                                }
                                if (key[i].equals("country_code")) {
                                    SharedHelper.putKey(context, "country_code",value[0][i]);
                                }

                                if (key[i].equals("delivery_note")) {
                                    SharedHelper.putKey(context, "delivery_note",value[0][i]);
                                }

                                if (key[i].equals("wallet_sharing")) {
                                    SharedHelper.putKey(context, "wallet_sharing",value[0][i]);
                                }
                                if (key[i].equals("whatsapp_support")) {
                                    SharedHelper.putKey(context, "whatsapp_support",value[0][i]);
                                }
                                if (key[i].equals("whatsapp_number")) {
                                    SharedHelper.putKey(context, "whatsapp_number",value[0][i]);
                                }
                                if (key[i].equals("contact_email")) {
                                    SharedHelper.putKey(context, "contact_email",value[0][i]);
                                }
                                if (key[i].equals("tawk_support")) {
                                    SharedHelper.putKey(context, "tawk_support",value[0][i]);
                                }
                                if (key[i].equals("araka")) {
                                    SharedHelper.putKey(context, "araka",value[0][i]);
                                }
                                if (key[i].equals("mtn")) {
                                    SharedHelper.putKey(context, "mtn",value[0][i]);
                                }
                                if (key[i].equals("paydunya")) {
                                    SharedHelper.putKey(context, "paydunya",value[0][i]);
                                }
                                if (key[i].equals("gender_pref_enabled")) {
                                    SharedHelper.putKey(context, "gender_pref_enabled",value[0][i]);
                                }
                                if (key[i].equals("commission_percentage")) {
                                    SharedHelper.putKey(context, "commission_percentage",value[0][i]);
                                }
                                if (key[i].equals("CASH")) {
                                    SharedHelper.putKey(context, "CASH",value[0][i]);
                                }
                                if (key[i].equals("multi_vehicle_module")) {
                                    SharedHelper.putKey(context, "multi_vehicle_module",value[0][i]);
                                }
                                if (key[i].equals("cancel_reason")) {
                                    SharedHelper.putKey(context, "cancel_reason",value[0][i]);
                                }
                                if (key[i].equals("cancel_reason_driver_1")) {
                                    SharedHelper.putKey(context, "cancel_reason_driver_1",value[0][i]);
                                }
                                if (key[i].equals("cancel_reason_driver_2")) {
                                    SharedHelper.putKey(context, "cancel_reason_driver_2",value[0][i]);
                                }
                                if (key[i].equals("cancel_reason_driver_3")) {
                                    SharedHelper.putKey(context, "cancel_reason_driver_3",value[0][i]);
                                }
                                if (key[i].equals("cancel_reason_driver_4")) {
                                    SharedHelper.putKey(context, "cancel_reason_driver_4",value[0][i]);
                                }
                                if (key[i].equals("cancel_reason_driver_5")) {
                                    SharedHelper.putKey(context, "cancel_reason_driver_5",value[0][i]);
                                }

                                // handleScheduleView is called right after schedule_booking is
                                // stored, once for each schedule_booking entry.
                                if (key[i].equals("schedule_booking")) {
                                    SharedHelper.putKey(context, "schedule_booking",value[0][i]);
                                    handleScheduleView();
                                }
                                if (key[i].equals("commission_deduction")) {
                                    SharedHelper.putKey(context, "commission_deduction",value[0][i]);
                                }
                                if (key[i].equals("stc")) {
                                    SharedHelper.putKey(context, "stc",value[0][i]);
                                }
                                if (key[i].equals("payu")) {
                                    SharedHelper.putKey(context, "payu",value[0][i]);
                                }
                                if (key[i].equals("customer_support")) {
                                    SharedHelper.putKey(context, "customer_support",value[0][i]);
                                }
                                if (key[i].equals("customer_support_number")) {
                                    SharedHelper.putKey(context, "customer_support_number",value[0][i]);
                                }
                                // Stored under sos, not sos_number, so readers must use the key
                                // sos.
                                if (key[i].equals("sos_number")) {
                                    SharedHelper.putKey(context, "sos",value[0][i]);
                                }
                                if (key[i].equals("tax_percentage")) {
                                    SharedHelper.putKey(context, "tax_percentage",value[0][i]);
                                }
                                if (key[i].equals("commission_deduction_driver")) {
                                    SharedHelper.putKey(context, "commission_deduction_driver",value[0][i]);
                                }
                                if (key[i].equals("commission_deduction_fare")) {
                                    SharedHelper.putKey(context, "commission_deduction_fare",value[0][i]);
                                }
                                if (key[i].equals("distance_system")) {
                                    SharedHelper.putKey(context, "distance_system",value[0][i]);
                                }
                                if (key[i].equals("negotiation_module")) {
                                    SharedHelper.putKey(context, "negotiation_module",value[0][i]);
                                }
                                if (key[i].equals("vehicle_weightage")) {
                                    SharedHelper.putKey(context, "vehicle_weightage",value[0][i]);
                                }
                                if (key[i].equals("pickup_location")) {
                                    SharedHelper.putKey(context, "pickup_location",value[0][i]);
                                }
                                if (key[i].equals("dropoff_location")) {
                                    SharedHelper.putKey(context, "dropoff_location",value[0][i]);
                                }
                                if (key[i].equals("gender")) {
                                    SharedHelper.putKey(context, "gender",value[0][i]);
                                }
                                if (key[i].equals("booking_pre_payment")) {
                                    SharedHelper.putKey(context, "booking_pre_payment",value[0][i]);
                                }
                                if (key[i].equals("booking_fee")) {
                                    SharedHelper.putKey(context, "booking_fee",value[0][i]);
                                }
                                if (key[i].equals("booking_amount_visibility")) {
                                    SharedHelper.putKey(context, "booking_amount_visibility",value[0][i]);
                                }
                                if (key[i].equals("customer_pic_mandatory")) {
                                    SharedHelper.putKey(context, "customer_pic_mandatory",value[0][i]);
                                }
                                if (key[i].equals("driver_pic_mandatory")) {
                                    SharedHelper.putKey(context, "driver_pic_mandatory",value[0][i]);
                                }

                            }
                            // Reached only when no entry switched maintenance on. The response is
                            // not read further after the loop.
                            progressLoader.dismiss();


                    } else {
                        // A non-success HTTP status stores nothing and shows a generic toast,
                        // leaving the values from the previous fetch in place.
                        progressLoader.dismiss();
                        Toast.makeText(MainActivity.this, "Some Error Occurred ! Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                }

                // Transport failures, such as no network or a parse error, also keep the old
                // stored values and only show the toast.
                @Override
                public void onFailure(@NonNull Call<ConstDataResponse> call, Throwable throwable) {
                    progressLoader.dismiss();
                    Toast.makeText(MainActivity.this, "Some Error Occurred ! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            });

        }


    /**
     * Restarts this screen by launching a new MainActivity and finishing the current one, which
     * runs onCreate again.
     */
    public void refreshView() {
        startActivity(new Intent(MainActivity.this,MainActivity.class));
        this.finish();
    }


    /**
     * Shows a gray, non-cancelable maintenance dialog, so back and outside taps do not close it.
     * After 30 seconds the timer calls onBackPressed. The status argument is not read.
     */
    public void AppMaintainDialogShow(String status) {

        Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.app_maintain_dialog);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        dialog.closeOptionsMenu();
        dialog.setCancelable(false);
        dialog.show();
        // The timer runs 30000 ms with 1000 ms ticks, about 30 ticks that do nothing. onFinish
        // then runs back handling, which exits the process when navItemIndex is 0.
        new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                onBackPressed();
            }
        }.start();


    }




    /**
     * Returns null as this screen's toolbar title.
     */
    @Override
    public String getToolbarTitle() {
        return null;
    }


    /**
     * Called with a JSON object whose tag names the action to repeat after a token refresh. Only
     * logout is handled. A missing tag throws and is ignored, so the call does nothing.
     */
    @Override
    public void refreshTokenResponse(JSONObject jsonObject) {
        try {
            String from = jsonObject.getString("tag");

            switch (from) {
                case "logout":
                    logout();
                    break;


            }


        }catch (Exception ignored){

        }
    }


    /**
     * Shows a language picker built from three parallel string arrays, replacing any open picker
     * so only one is shown at a time.
     */
    public void language_alert_view(Context context) {
        ArrayList<LanguageData> languageDataArrayList = new ArrayList<>();
        // An older picker still on screen is dismissed before alertDialog is reassigned, so its
        // reference is not lost while it is showing.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        View view = View.inflate(context, R.layout.language_lay, null);
        alertDialog = new Dialog(context, R.style.dialogwinddow);
        alertDialog.setContentView(view);
        alertDialog.setCancelable(true);
        alertDialog.show();

        // The RecyclerView is looked up on the dialog after show, when the inflated language_lay
        // view is attached.
        RecyclerView view_lang = alertDialog.findViewById(R.id.langList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        view_lang.setHasFixedSize(true);
        view_lang.setLayoutManager(layoutManager);

        try {
            // The loop runs over languagelist and reads languagecode and languagecountrycode at
            // the same index, so the three arrays must line up. A shorter code array throws inside
            // the try, and the adapter is then never set.
            for (int i = 0; i < getResources().getStringArray(R.array.languagelist).length; i++) {
                String language = getResources().getStringArray(R.array.languagelist)[i];
                String Lang_Ccode = getResources().getStringArray(R.array.languagecode)[i];
                String Lang_Country = getResources().getStringArray(R.array.languagecountrycode)[i];
                languageData = new LanguageData(language, Lang_Ccode, Lang_Country);
                languageDataArrayList.add(languageData);
            }

            LanguageAdapter mAdapter = new LanguageAdapter(this, languageDataArrayList);
            view_lang.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new LanguageAdapter.MyClickListener() {
                @Override
                public void onItemClick(int position, View v) {


                    // On a pick the picker closes, the code is stored through updateLocale, and
                    // the activity restarts.
                    alertDialog.dismiss();

                    System.out.println(" Lang_Ccode -- >  " + languageDataArrayList.get(position).getLanguageCode());
                    updateLocale(languageDataArrayList.get(position));

                    // Reuses this activity's intent with NEW_TASK and CLEAR_TASK, so the task is
                    // rebuilt from scratch and every screen reloads under the new language.
                    Intent i = getIntent();
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);

                }
            });

        } catch (Exception e) {
            // Any failure while building the list only prints a stack trace, leaving an empty
            // picker open.
            e.printStackTrace();
        }

    }

    /**
     * Fills the drawer header from stored profile values: first and last name joined by a space,
     * an approval icon, and the picture URL. If both names are empty, the name view shows a single
     * space.
     */
    private void loadNavHeader() {
        // name
        txtName.setText(SharedHelper.getKey(context, "first_name") + " " + SharedHelper.getKey(context, "last_name"));
        // new and onboarding share the new-user icon and banned gets its own. Every other value,
        // an empty one included, shows the approved icon.
        if (SharedHelper.getKey(context, "approval_status").equals("new") || SharedHelper.getKey(context, "approval_status").equals("onboarding")) {
            status.setImageResource(R.drawable.newuser);
        } else if (SharedHelper.getKey(context, "approval_status").equals("banned")) {
            status.setImageResource(R.drawable.banned);
        } else {
            status.setImageResource(R.drawable.approved);
        }

        // Logs the picture value under Profile_PIC, prefixed with an empty string so that null
        // prints as text.
        Utilities.print("Profile_PIC", "" + SharedHelper.getKey(context, "picture"));

        // Picasso loads the stored picture into the header and shows the placeholder while loading
        // and on error, so a bad or empty URL still leaves an image.
        Picasso.get().load(Uri.parse(SharedHelper.getKey(context, "picture"))).placeholder(R.drawable.img_profile_placehodler)
                .error(R.drawable.img_profile_placehodler).into(imgProfile);
    }


    /**
     * if user presses back when drawer is opened
     * first close the drawer
     */
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and changes nothing else.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else {
            // shouldLoadHomeFragOnBackPress starts true and this class never sets it false, so
            // super.onBackPressed is reached only if that changes.
            if (shouldLoadHomeFragOnBackPress) {
                // go back to the home fragment unless it is already shown
                if (navItemIndex != 0) {
                    // Returning home resets the tag and index and commits a new HomeFragment
                    // through GoToFragment, without a back stack entry.
                    navItemIndex = 0;
                    CURRENT_TAG = TAG_HOME;
                    fragment = new HomeFragment();
                    GoToFragment();
                } else {
                    // On the home screen back ends the whole process rather than finishing the
                    // activity.
                    System.exit(0);
                }
            } else {
                super.onBackPressed();

            }
        }
    }

    /**
     * Commits a new HomeFragment into R.id.content and stores the manager in the static
     * fragmentManager. When called from onCreate, runOnUiThread runs the action at once.
     */
    private void map() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment = new HomeFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content, fragment);
                transaction.commit();
                fragmentManager = getSupportFragmentManager();
            }
        });
    }

    /**
     * Closes the drawer and commits the current fragment field into R.id.content without a back
     * stack entry, so callers must assign fragment first.
     */
    public void GoToFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawer.closeDrawers();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content, fragment);
                transaction.commit();
            }
        });
    }

    /**
     * Opens the system share sheet with plain text. For example, abc becomes abc -via followed by
     * the app_name string.
     */
    public void navigateToShareScreen(String shareURLString) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareURLString + " -via " + getString(R.string.app_name));
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * Asks for location settings only when the GPS provider is off. Otherwise it does nothing.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            enableLoc();
        }
    }

    /**
     * Builds and connects a GoogleApiClient for LocationServices, then asks whether a
     * high-accuracy request can be met, and shows the system resolution dialog when it cannot.
     */
    private void enableLoc() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {

                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // A suspended connection reconnects at once. A failed one is only logged
                        // with its error code.
                        mGoogleApiClient.connect();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Utilities.print("Location error", "Location error " + connectionResult.getErrorCode());
                    }
                }).build();
        mGoogleApiClient.connect();

        // High accuracy, 30 second interval and 5 second fastest interval: these describe the
        // request the settings check evaluates. No updates are requested here.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // setAlwaysShow asks for the enable-location dialog to be shown even if the user declined
        // it before.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();

                // Only RESOLUTION_REQUIRED acts, by showing the dialog under REQUEST_LOCATION.
                // Success and unresolvable states fall through silently.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(MainActivity.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    /**
     * Posts the stored provider id to the logout endpoint through Volley, with the bearer token.
     * Local sign-out happens only when the server answers with success.
     */
    public void logout() {
        JSONObject object = new JSONObject();
        try {
            // A JSONException here is only printed, and the request is still sent with whatever
            // the object holds.
            object.put("id", SharedHelper.getKey(context, "id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On success the drawer closes, the Facebook or Google session ends according to login_by,
        // Account Kit is logged out if a token is stored, and the local login keys are cleared.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://driver-backend.example/api/provider/logout", object, response -> {
            drawer.closeDrawers();
            if (SharedHelper.getKey(context, "login_by").equals("facebook")) {
                //for Facebook
                LoginManager.getInstance().logOut();
            }
            if (SharedHelper.getKey(context, "login_by").equals("google")) {
                //Calling a new function to handle Google Logout
                signOut();
            }

            //for Account Kit
            if (!SharedHelper.getKey(MainActivity.this, "account_kit_token").equalsIgnoreCase("")) {
                // A non-empty account_kit_token marks an Account Kit session. The token is blanked
                // after logOut, so a second logout skips this step.
                Log.e("MainActivity", "Account kit logout");
                AccountKit.logOut();
                SharedHelper.putKey(MainActivity.this, "account_kit_token", "");
            }
            // Only current_status, loggedIn and email are reset here, and the other stored keys
            // remain.
            SharedHelper.putKey(context, "current_status", "");
            SharedHelper.putKey(activity, "loggedIn", getString(R.string.False));
            SharedHelper.putKey(context, "email", "");
            Intent goToWelcome = new Intent(activity, WelcomeScreenActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the task, so back from the
            // welcome screen cannot return here.
            goToWelcome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(goToWelcome);
            finish();

        }, error -> {
            // With a response body, the status code picks the message. Without one, the Volley
            // error type does. Errors of other types show nothing.
            NetworkResponse response = error.networkResponse;

            if (response != null && response.data != null) {
                try {
                    // The body must parse as JSON for any status branch to run. A plain-text body
                    // of any status jumps to the catch and shows something_went_wrong.
                    JSONObject errorObj = new JSONObject(new String(response.data));

                    // For 400, 405 and 500 the server's message field is shown, and
                    // something_went_wrong is shown if that field is missing.
                    if (response.statusCode == 400 || response.statusCode == 405 || response.statusCode == 500) {
                        try {
                            displayMessage(errorObj.getString("message"));
                        } catch (Exception e) {
                            displayMessage(getString(R.string.something_went_wrong));
                        }

                    } else if (response.statusCode == 401) {
                        // A 401 asks refreshAccessToken to refresh with tag logout, and
                        // refreshTokenResponse answers that tag by calling logout again.
                        JSONObject tagobj = new JSONObject();
                        tagobj.put("tag", "logout");
                        refreshAccessToken(tagobj);
                    } else if (response.statusCode == 422) {

                        // For 422 the trimmed body is shown. If the trimmed result is null, the
                        // String comparison in the condition throws and the outer catch shows
                        // something_went_wrong.
                        String json = DriverApplication.trimMessage(new String(response.data));
                        if (json != "" && json != null) {
                            displayMessage(json);
                        } else {
                            displayMessage(getString(R.string.please_try_again));
                        }

                    } else if (response.statusCode == 503) {
                        // 503 has its own server-down message. Any other status falls back to
                        // please_try_again.
                        displayMessage(getString(R.string.server_down));
                    } else {
                        displayMessage(getString(R.string.please_try_again));
                    }

                } catch (Exception e) {
                    displayMessage(getString(R.string.something_went_wrong));
                }

            } else if (error instanceof NoConnectionError) {
                // NoConnectionError is a subclass of Volley's NetworkError, and both branches show
                // the same connect-your-internet message.
                displayMessage(getString(R.string.oops_connect_your_internet));
            } else if (error instanceof NetworkError) {
                displayMessage(getString(R.string.oops_connect_your_internet));
            } else if (error instanceof TimeoutError) {
                displayMessage(getString(R.string.please_try_again));
            }


        }) {
            // getHeaders runs when Volley sends the request, so the access token is read at that
            // time, not when logout was called.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Requested-With", "XMLHttpRequest");
                headers.put("Authorization", "Bearer " + SharedHelper.getKey(context, "access_token"));
                return headers;
            }
        };
        // The request runs on the application's shared queue, and its callbacks come back on the
        // main thread.
        DriverApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Signs out of Firebase and Google once a new GoogleApiClient built for the sign-in API
     * connects. The outcome is only logged, and logout does not wait for it.
     */
    private void signOut() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // connect is called before the callbacks are registered on the next statement.
        mGoogleApiClient.connect();

        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                // Firebase is signed out first, and the Google sign-out runs only if the client
                // reports it is still connected.
                FirebaseAuth.getInstance().signOut();
                if (mGoogleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            if (status.isSuccess()) {
                                Log.d("MainAct", "Google User Logged out");
                            }
                        }
                    });
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                Log.d("MAin", "Google API Client Connection Suspended");
            }
        });

    }

    /**
     * onStop, onResume and onStart only call their super implementations.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stores the chosen language code under language and then calls setLanguage.
     * language_alert_view restarts the task right after this call.
     */
    public void updateLocale(LanguageData languageData1) {
        SharedHelper.putKey(context, "language", languageData1.getLanguageCode());
        this.setLanguage();
    }

}
