/*
 * Robolectric tests that drive MainBaseApplication's check-subscription flow against a local HTTP
 * server and read the outcome from the KPI log and shared preferences. setUp points the JVM HTTP
 * proxy at that server, seeds MSISDN and ANDROID_ID, and fills BootUpActivity's static models.
 * Each test calls sendCheckSubStatusEvent through check, then waits in awaitEvent, because
 * responses are tracked on a background thread. Other tests cover Facebook and Adjust setup, the
 * timed re-checks and disposal of in-flight requests.
 */
package com.soltelin.globocomtapp.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.facebook.FacebookSdk;
import com.soltelin.globocomtapp.Activities.BootUpActivity;
import com.soltelin.globocomtapp.Model.AppDataSklModel;
import com.soltelin.globocomtapp.Model.OperatorDetailsModel;
import com.soltelin.globocomtapp.Utilities.AppSharedPrefSettings;
import com.soltelin.globocomtapp.Utilities.AppUtilities;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.disposables.CompositeDisposable;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.BillingStub;

@RunWith(RobolectricTestRunner.class)
public class MainBaseApplicationTest {
    private static final String MSISDN = "255700000001";
    private HttpServer billing;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. The proxy properties then send the app's
        // plain-HTTP requests to this server, whatever host they name.
        billing = BillingStub.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(billing.getAddress().getPort()));
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppSharedPrefSettings.PREF_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so these values are in place before any test runs.
        prefs.edit().putString("MSISDN", MSISDN).putString("ANDROID_ID", "a1").commit();
        // The flow reads service id, operator name and country code from these statics, and the
        // expected request URL below contains S1, OP and TZ.
        BootUpActivity.operatorDetailsModel = new OperatorDetailsModel();
        BootUpActivity.operatorDetailsModel.serviceid = "S1";
        BootUpActivity.operatorDetailsModel.operator_name = "OP";
        BootUpActivity.appMainDataSkl = new AppDataSklModel();
        BootUpActivity.appMainDataSkl.countryCode = "TZ";
    }

    @After
    public void tearDown() {
        billing.stop(0);
        // ACTIVE is static, so clearing it keeps one test's active msisdn from leaking into the
        // next test.
        BillingStub.ACTIVE.clear();
    }

    @Test
    public void startCreatesTheAppWithFacebookInitialised() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainBaseApplication);
        assertTrue(FacebookSdk.isInitialized());
    }

    @Test
    public void attributionIsSavedAsJson() throws Exception {
        ArgumentCaptor<OnAttributionChangedListener> listener = ArgumentCaptor.forClass(OnAttributionChangedListener.class);
        // mockConstruction intercepts every AdjustConfig built inside the block. Calling onCreate
        // again therefore exposes the attribution listener the app registers.
        try (MockedConstruction<AdjustConfig> configs = mockConstruction(AdjustConfig.class)) {
            RuntimeEnvironment.getApplication().onCreate();
            verify(configs.constructed().get(0)).setOnAttributionChangedListener(listener.capture());
        }
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "net";
        attribution.adid = "id1";
        // Firing the listener by hand is expected to store the attribution as JSON under pubID.
        listener.getValue().onAttributionChanged(attribution);
        JSONObject saved = new JSONObject(prefs.getString("pubID", ""));
        assertEquals("net", saved.getString("network"));
        assertEquals("id1", saved.getString("adid"));
    }

    @Test
    public void resumedAndPausedActivityTracksTheSession() {
        try (MockedStatic<Adjust> adjust = mockStatic(Adjust.class)) {
            // setup drives the activity through create, start and resume, and pause follows. The
            // app is expected to forward both resume and pause to Adjust.
            Robolectric.buildActivity(BootUpActivity.class).setup().pause();
            adjust.verify(new MockedStatic.Verification() {
                @Override
                public void apply() {
                    Adjust.onResume();
                }
            });
            adjust.verify(new MockedStatic.Verification() {
                @Override
                public void apply() {
                    Adjust.onPause();
                }
            });
        }
    }

    @Test
    public void checkSavesAndTracksTheAnswer() throws Exception {
        // The msisdn is not in ACTIVE, so the server answers inactive and order 1 yields 1N. The
        // request event must carry the msisdn and a CHECK-STATUS URL built from S1, TZ, OP, the
        // msisdn and androidId a1.
        check("1");
        assertTrue(awaitEvent("KPI_CHECKSUB_1_REQUEST").contains(" msisdn=" + MSISDN
                + " url=http://billing.example/pay/CHECK-STATUS?serviceId=S1&ac_country_code=TZ&operatorName=OP&msisdn=" + MSISDN + "&androidId=a1 "));
        awaitEvent("KPI_CHECKSUB_1N_RESPONSE");
        assertEquals("1N", prefs.getString("newFirstData", ""));
        assertFalse(AppSharedPrefSettings.getIsUserSubscribedCheckSub(MainBaseApplication.context));

        BillingStub.ACTIVE.add(MSISDN);
        // Once ACTIVE holds the msisdn, the answer is active and the result is 1Y, yet the
        // subscribed flag stays false. In this test, the order-4 check is the one that sets it.
        check("1");
        assertTrue(awaitEvent("KPI_CHECKSUB_1Y_RESPONSE").contains("\"response\":\"active\""));
        assertEquals("1Y", prefs.getString("newFirstData", ""));
        assertFalse(AppSharedPrefSettings.getIsUserSubscribedCheckSub(MainBaseApplication.context));

        check("4");
        awaitEvent("KPI_CHECKSUB_4Y_RESPONSE");
        assertEquals("4Y", prefs.getString("newFirstData", ""));
        assertTrue(AppSharedPrefSettings.getIsUserSubscribedCheckSub(MainBaseApplication.context));
    }

    @Test
    public void checkSendsNothingWithoutMsisdnOrWhenSubscribedAndGivesNWhenUnreachable() throws Exception {
        // A missing msisdn, and then an already-set subscribed flag, must each stop the check
        // before any KPI line is logged.
        prefs.edit().remove("MSISDN").commit();
        check("1");
        prefs.edit().putString("MSISDN", MSISDN).putBoolean("isUserSubscribedCheckSub", true).commit();
        check("2");
        assertTrue(ShadowLog.getLogsForTag(AppUtilities.TRACKER_TAG).isEmpty());

        prefs.edit().putBoolean("isUserSubscribedCheckSub", false).commit();
        // With the server stopped, the request fails, and the check still records 3N along with an
        // error_message.
        billing.stop(0);
        check("3");
        assertTrue(awaitEvent("KPI_CHECKSUB_3N_RESPONSE").contains(" error_message="));
        assertEquals("3N", prefs.getString("newFirstData", ""));
    }

    @Test
    public void timerChecksAgainAfter100msAnd3And5And10Minutes() throws Exception {
        // firstData holds the order history, and each timed check appends its result, so the
        // events chain as 1N_2N, then 1N_2N_3N, and so on.
        MainBaseApplication.firstData = "1N";
        MainBaseApplication.startTimer();
        // The idle times add up, so checks fire at 100 ms and then at about 3, 5 and 10 minutes:
        // 0.1 s, plus 3 min, plus 2 min, plus 5 min.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        awaitEvent("KPI_CHECKSUB_1N_2N_RESPONSE");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        awaitEvent("KPI_CHECKSUB_1N_2N_3N_RESPONSE");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        awaitEvent("KPI_CHECKSUB_1N_2N_3N_5N_RESPONSE");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        awaitEvent("KPI_CHECKSUB_1N_2N_3N_5N_10N_RESPONSE");
    }

    @Test
    public void disposeCancelsTheRequestsInFlight() {
        // The first dispose starts the test from an empty set. check then adds exactly one
        // subscription. The second dispose cancels that set and installs a fresh, undisposed one.
        MainBaseApplication.dispose();
        check("1");
        CompositeDisposable inFlight = MainBaseApplication.getCompositeDisposable();
        assertEquals(1, inFlight.size());
        MainBaseApplication.dispose();
        assertTrue(inFlight.isDisposed());
        assertFalse(MainBaseApplication.getCompositeDisposable().isDisposed());
    }

    private static void check(String orderNo) {
        // Uses the same static models that the app reads from BootUpActivity.
        MainBaseApplication.sendCheckSubStatusEvent(BootUpActivity.operatorDetailsModel, BootUpActivity.appMainDataSkl, orderNo);
    }

    private static String awaitEvent(String event) throws InterruptedException {
        // Polls the KPI log every 20 ms for up to 10 s, since the response is tracked on an io
        // thread.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppUtilities.TRACKER_TAG)) {
                // setTracker always writes a space after the event name. Requiring that space
                // stops a name from matching a longer event name that merely begins with it.
                if (item.msg.startsWith(event + " ")) {
                    return item.msg;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not tracked: " + event);
    }
}
