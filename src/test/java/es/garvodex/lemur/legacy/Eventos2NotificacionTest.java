/*
 * Tests the list of events, which fills itself from a request made in the background. The first
 * test waits for the adapter, checks the rows, opens an event, and clicks every entry in the menu
 * strip, which sits above the list and runs in a fixed order. The second test holds the background
 * task in a captured executor, destroys the screen before it runs, and only then runs it. The
 * third points the static request URL at a town with no events, between create and start, and
 * checks the empty message.
 */
package es.garvodex.lemur.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import es.garvodex.lemur.TestSupport;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.eventos2_notificacion;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Eventos2NotificacionTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    @Test
    public void listsTheTownEventsATapOpensTheEventAndTheMenuOpensEachScreen() throws Exception {
        eventos2_notificacion activity = Robolectric.buildActivity(eventos2_notificacion.class).setup().get();
        // A null adapter means the load has not finished, and the adapter is set once it has.
        TestSupport.waitFor(() -> activity.getListAdapter() != null);

        // the events still to come, soonest first
        ListView list = activity.getListView();
        // Four events are expected. The first row is built from the adapter directly, without
        // relying on the list having been laid out.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Concierto de la banda municipal", ((TextView) row.findViewById(R.id.mititulo)).getText().toString());

        // a reload started meanwhile has replaced the list that the rows came from
        Field rows = eventos2_notificacion.class.getDeclaredField("mCommentList");
        rows.setAccessible(true);
        // With the backing field now empty, the click must still open the tapped event with that
        // row's title and date in the extras.
        rows.set(activity, new ArrayList<>());
        list.performItemClick(row, 0, 0);
        Intent evento = shadowOf(activity).getNextStartedActivity();
        assertEquals("evento", Menus.target(evento));
        assertEquals("Concierto de la banda municipal", evento.getStringExtra("param_mititulo"));
        assertEquals("Día 20 a las 20:00.", evento.getStringExtra("param_titulo"));

        // the row of menu entries above the list
        ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) list.getParent()).getChildAt(1)).getChildAt(0);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).performClick();
            opened.add(Menus.target(shadowOf(activity).getNextStartedActivity()));
        }
        assertEquals(Arrays.asList("bandos", "categorias", "eventos2_notificacion", "telefonos", "buzon_intro",
                "descubre", "farmacia", "transporte", "informacion", "GarvodexPreferencesActivity", "valorar",
                Intent.ACTION_CHOOSER, "about", "condiciones_servicio"), opened);
    }

    @Test
    public void aLoadStillRunningWhenTheScreenClosesIsDropped() {
        List<Runnable> running = new ArrayList<>();
        // Background tasks are queued here instead of being run, so the load is still pending when
        // the screen closes.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        ActivityController<eventos2_notificacion> controller = Robolectric.buildActivity(eventos2_notificacion.class).setup();
        controller.pause().stop().destroy();
        // Destroying the screen must leave its progress dialog not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The queued load now runs after the destroy, and once the main looper has been idled, the
        // destroyed screen must still have no adapter.
        running.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getListAdapter());
    }

    @Test
    public void showsItsEmptyMessageWhenTheTownHasNoEvents() throws Exception {
        // Only create() runs here, so the static URL can be replaced before start().
        ActivityController<eventos2_notificacion> controller = Robolectric.buildActivity(eventos2_notificacion.class).create();
        // the same request for a town the service holds no events for
        Field url = eventos2_notificacion.class.getDeclaredField("READ_COMMENTS_URL");
        url.setAccessible(true);
        url.set(null, "http://www.municipal-app.example/agenda/agenda2.php?cod_municipio=otro");
        // The test expects the request to go out after this point, so it asks for the town named
        // in the replaced URL.
        eventos2_notificacion activity = controller.start().resume().visible().get();
        TestSupport.waitFor(() -> activity.getListAdapter() != null);

        assertEquals(0, activity.getListAdapter().getCount());
        TextView empty = activity.findViewById(R.id.emptyListView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // An empty result shows the empty-list text and hides the list, rather than leaving an
        // empty list on view.
        assertEquals(View.GONE, activity.getListView().getVisibility());
        assertEquals("No existen eventos programados", empty.getText().toString());
    }
}
