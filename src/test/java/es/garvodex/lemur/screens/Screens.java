package es.garvodex.lemur.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import es.garvodex.lemur.TestSupport;
import es.garvodex.lemur.principal.modulos;
import es.garvodex.lemur.principal.pantalla_fragmento;

import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the screen tests: the launcher's configuration, a fragment host, list rows. */
final class Screens {

    private Screens() {
    }

    /** Runs the launcher against the stub service, so the modulos flags hold the town's configuration. */
    static void loadModulos() {
        TestSupport.start();
        modulos.eventos = null;
        Robolectric.buildActivity(modulos.class).setup();
        TestSupport.waitFor(() -> modulos.eventos != null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the launcher's own start of the home is not what the tests look at
        }
    }

    /** Hosts one fragment the way the older screens do (toolbar, progress, fragmentContainer). */
    public static class Host extends pantalla_fragmento {
        static Supplier<Fragment> fragment;

        @Override
        protected String titulo() {
            return "";
        }

        @Override
        protected Fragment fragmento() {
            return fragment.get();
        }
    }

    static Activity host(Supplier<Fragment> fragment) {
        Host.fragment = fragment;
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the list shows at least n rows and returns row i, laid out. */
    static View row(Activity activity, int listId, int n, int i) {
        RecyclerView list = activity.findViewById(listId);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= n);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The screen the activity started last, checked to be of the given class. */
    static Intent opened(Activity activity, Class<?> type) {
        Intent intent = next(activity);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
