/*
 * Tests, under Robolectric, how incoming push messages become notifications according to the
 * stored settings, and where a notification's tap leads. It also covers the shop notice screen's
 * share buttons and the connection check on the home's mailbox buttons. Settings are written
 * straight into the default SharedPreferences through prefs; section choices also go through
 * AppSettings. receive hands a built RemoteMessage to MyFirebaseMessagingService with its IO work
 * made synchronous, and posted, title and tap read the result back from Robolectric's shadow
 * NotificationManager and PendingIntent. launched and openHome run the launcher, and for openHome
 * the home too, waiting until each has finished its asynchronous loading.
 */
package es.garvodex.lemur.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import es.garvodex.lemur.TestSupport;
import es.garvodex.lemur.data.AppSettings;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.bando2;
import es.garvodex.lemur.principal.buzon_comprobar_usuario;
import es.garvodex.lemur.principal.eventos2_notificacion;
import es.garvodex.lemur.principal.modulos;
import es.garvodex.lemur.ui.HomeActivity;
import es.garvodex.lemur.ui.HomeActivityMoveContent;
import es.garvodex.lemur.ui.bandos.BandosFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Push notifications, bando2's share buttons and the mailbox buttons' connection check. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // receive resets the IO handler itself, but an exception between its set and reset would
        // leave the handler in place; resetting here keeps it from reaching the next test.
        RxJavaPlugins.reset();
    }

    private void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Only Boolean and String[] values are handled: any value that is not a Boolean must be a
        // String[], which is stored as a string set. commit writes synchronously, so the service
        // sees the value at once.
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else e.putStringSet(key, new HashSet<>(Arrays.asList((String[]) value)));
        e.commit();
    }

    /** Hands a push message to the service as Firebase does; its settings checks run to the end before this returns. */
    private void receive(String title, String seccion, String tipo) {
        Bundle bundle = new Bundle();
        // The data field is a JSON string with title, message, seccion and tipo. The values are
        // spliced in unescaped, so they must not contain quotes; for example, the title Concierto
        // gives the message Texto de Concierto.
        bundle.putString("data", "{\"title\":\"" + title + "\",\"message\":\"Texto de " + title
                + "\",\"seccion\":\"" + seccion + "\",\"tipo\":\"" + tipo + "\"}");
        // The trampoline scheduler runs the service's IO work on this thread, so its settings
        // checks finish inside onMessageReceived; the reset straight after gives other code the
        // normal scheduler back.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        RxJavaPlugins.reset();
        // Idling the main looper runs any work queued on the main thread before the caller counts
        // notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static Intent tap(Notification n) {
        // The saved intent is the one the notification's PendingIntent would start when tapped.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The user ticks these sections (filter on), as the settings screen stores them. */
    private void tickSections(String... ticked) {
        prefs("filterByCategories", true);
        prefs("categoriesListDialog", ticked);
        // The stored ticks are also written into AppSettings, with the three offered sections, as
        // the settings screen does; blockingGet waits until that finishes.
        AppSettings.updateCategoriesSettings(Arrays.asList("Cultura", "Deportes", "Fiestas"),
                new HashSet<>(Arrays.asList(ticked))).blockingGet();
    }

    /** Runs the launcher with this intent and returns what it opens once the configuration is loaded. */
    private static Intent launched(Intent launch) {
        modulos launcher = Robolectric.buildActivity(modulos.class, launch).setup().get();
        Intent[] next = new Intent[1];
        // The launcher starting its next screen means the configuration has loaded.
        TestSupport.waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        return next[0];
    }

    private HomeActivity openHome(Intent launch) {
        Intent next = launched(launch);
        assertEquals(HomeActivityMoveContent.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivityMoveContent.class, next).setup().get();
        // The home fills flContent asynchronously; waiting for a fragment there lets callers check
        // which one it is.
        TestSupport.waitFor(() -> content(home) != null);
        return home;
    }

    private static Fragment content(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    @Test
    public void tickedSectionMessageNotifiesAndItsTapOpensTheAppAtThatSection() {
        tickSections("Cultura");
        receive("Concierto", "Cultura", "bandos");

        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Concierto", title(n));
        assertEquals("Texto de Concierto", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = tap(n);
        assertEquals(modulos.class.getName(), tap.getComponent().getClassName());
        // The tap leads to the launcher, not straight to the home, and carries the message's tipo
        // as an extra.
        assertEquals("bandos", tap.getStringExtra("tipo"));

        // The launcher hands "tipo" to the home, which opens the notices.
        HomeActivity home = openHome(tap);
        assertEquals("bandos", home.getIntent().getStringExtra("tipo"));
        assertTrue(content(home) instanceof BandosFragment);
    }

    @Test
    public void excludedSectionOrNotificationsOffPostNothing() {
        tickSections("Cultura");
        // Deportes is unticked while the filter is on, so nothing is posted.
        receive("Partido", "Deportes", "bandos");
        assertEquals(0, posted().size());

        // With notifications off, even the ticked Cultura posts nothing.
        prefs("enableNotifications", false);
        receive("Concierto", "Cultura", "bandos");
        assertEquals(0, posted().size());

        // With the filter off every section counts again.
        prefs("enableNotifications", true);
        prefs("filterByCategories", false);
        receive("Partido", "Deportes", "bandos");
        assertEquals(1, posted().size());
    }

    @Test
    public void shopMessageFollowsTheShopFilter() {
        // The settings screen lists the shops (which marks them as seen), and the user ticks only the first.
        List<es.garvodex.lemur.data.model.BusinessSetting> shops = AppSettings.getBusinessesSettings().blockingGet();
        // At least two shops are needed so that one can be left unticked.
        assertTrue(shops.size() >= 2);
        prefs("filterBusiness", true);
        // The list stores shop names, while messages carry shop codes in seccion; a message with
        // the ticked name's code is expected to post.
        prefs("businessListDialog", new String[]{shops.get(0).nombre_comercio});

        receive("Oferta B", shops.get(1).codigo_comercio, "comercial");
        assertEquals(0, posted().size());
        receive("Oferta A", shops.get(0).codigo_comercio, "comercial");
        assertEquals(1, posted().size());
        assertEquals("Oferta A", title(posted().get(0)));
        assertEquals("comercial", tap(posted().get(0)).getStringExtra("tipo"));
    }

    @Test
    public void eventsMessageOpensTheEventsAgenda() {
        tickSections("Cultura");
        // Events skip the section check.
        receive("Feria", "Fiestas", "eventos");
        assertEquals(1, posted().size());
        Intent tap = tap(posted().get(0));
        assertEquals(modulos.class.getName(), tap.getComponent().getClassName());
        assertEquals("eventos", tap.getStringExtra("tipo"));

        // As with the app not running: the launcher loads the configuration, then opens the agenda.
        modulos.municipio = null;
        assertEquals(eventos2_notificacion.class.getName(), launched(tap).getComponent().getClassName());
        assertNotNull(modulos.municipio);
    }

    @Test
    public void homeAddressHookPostsItsSample() {
        HomeActivity home = openHome(new Intent());
        // Tapping the address view posts a sample notification; the wait covers the asynchronous
        // post, and the flag modulos.eventos is then expected to read si.
        home.findViewById(R.id.address).performClick();
        TestSupport.waitFor(() -> posted().size() == 1);
        Notification n = posted().get(0);
        assertEquals("Respuesta a su Propuesta", title(n));
        assertEquals("Respuesta a su Propuesta", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(modulos.class.getName(), tap(n).getComponent().getClassName());
        assertEquals("eventos", tap(n).getStringExtra("tipo"));
        assertEquals("si", modulos.eventos);
    }

    @Test
    public void bandoShareButtonsStartTheirNetworksIntents() {
        // The share buttons are exercised with the social_btn flag set to si.
        modulos.social_btn = "si";
        Intent i = new Intent(app, bando2.class).putExtra("param_bando", "Corte de agua").putExtra("param_titulo", "Aviso")
                .putExtra("param_seccion", "Cultura").putExtra("param_fecha", "01/01/2024").putExtra("param_id", "7");
        bando2 screen = Robolectric.buildActivity(bando2.class, i).setup().get();
        // The shared link is built from param_id 7 and the town code lemur.
        String url = "http://www.avisora.example/comunicado.php?id=7&cod_municipio=lemur";

        screen.findViewById(R.id.fabWhatsapp).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("Te puede interesar: " + url, sent.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.fabFacebook).performClick();
        sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals(url, sent.getStringExtra(Intent.EXTRA_TEXT));
        // The second share also starts the vibrator.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        screen.findViewById(R.id.fabTwitter).performClick();
        sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.twitter.android", sent.getPackage());
        // This link puts cod_municipio before id, unlike the other two, and its text adds the app
        // name before the link and a via handle and a hashtag after it.
        String tweetUrl = "http://www.avisora.example/comunicado.php?cod_municipio=lemur&id=7";
        assertEquals(app.getString(R.string.app_name) + ": " + tweetUrl + " via @Avisora #avisora",
                sent.getStringExtra(Intent.EXTRA_TEXT));

        // Without the app installed, its web share page opens instead.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        screen.findViewById(R.id.fabTwitter).performClick();
        Uri page = shadowOf(screen).getNextStartedActivity().getData();
        assertEquals("twitter.com", page.getHost());
        // The web page splits the same parts into query parameters: text holds only the app name
        // and colon, and the link goes in url.
        assertEquals(app.getString(R.string.app_name) + ":", page.getQueryParameter("text"));
        assertEquals(tweetUrl, page.getQueryParameter("url"));
        assertEquals("Avisora", page.getQueryParameter("via"));
        assertEquals("avisora", page.getQueryParameter("hashtags"));
    }

    @Test
    public void withoutConnectionTheMailboxButtonsShowTheAlert() {
        HomeActivity home = openHome(new Intent());
        assertTrue(content(home) instanceof BandosFragment);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports having no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        for (int id : new int[]{R.id.fabIncidencia, R.id.fabPropuesta, R.id.fabConsulta}) {
            // Resetting before each click makes getLatestDialog return this button's alert rather
            // than the previous one.
            ShadowDialog.reset();
            home.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            assertEquals(home.getString(R.string.t118), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            // No activity starts, so the alert stops the mailbox from opening.
            assertNull(shadowOf(home).getNextStartedActivity());
            alert.dismiss();
        }

        // Connected again, the same button opens the mailbox.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        home.findViewById(R.id.fabPropuesta).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(buzon_comprobar_usuario.class.getName(), next.getComponent().getClassName());
        // param_desde tells the mailbox which button opened it; the propuesta button sends
        // inicio_propuesta.
        assertEquals("inicio_propuesta", next.getStringExtra("param_desde"));
    }
}
