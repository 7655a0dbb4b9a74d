package com.jalnenex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.startup.InitializationProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalnenex.app.db.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import data.AppContainer;
import standin.StandInServer;

/**
 * The README's start command (bash build-tools/start; surefire leaves it out of the test run): the stand-in server
 * on 8089, then the manifest's launcher activity with the real MyApplication, past the splash to the screen it
 * opens, and what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** Starts the manifest's launcher activity as a device does: the start-up provider runs first. */
    public static Activity launch() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        context.getApplicationInfo().processName = context.getPackageName(); // a device names the app's process after its package
        // As on a device, the manifest's start-up provider runs (Robolectric creates no provider by itself).
        Robolectric.setupContentProvider(InitializationProvider.class, context.getPackageName() + ".androidx-startup");
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Idles the main looper (the clock runs on) until the activity starts another one, and returns its intent. */
    public static Intent next(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    /** The launcher activity, past the splash (whose wait on a device gives the config fetch its time), to the next. */
    public static Activity startApp() throws Exception {
        Intent next = next(launch());
        for (int i = 0; i < 250 && FirebaseRemoteConfig.getInstance().getString("is_enable_mav_module").isEmpty(); i++) Thread.sleep(20);
        return start(next);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Started " + type.getName());
        return activity;
    }

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(8089);
        try {
            Activity main = startApp();
            System.out.println("Toolbar: " + ((AppCompatActivity) main).getSupportActionBar().getTitle());
            Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) System.out.println("Drawer: " + menu.getItem(i).getTitle());
            }
            RecyclerView list = null;
            for (int i = 0, rows = 0, same = 0; i < 100 && same < 10; i++) { // until the list holds rows and stays
                same = list != null && list.getChildCount() > 0 && list.getChildCount() == rows ? same + 1 : 0;
                rows = list == null ? 0 : list.getChildCount();
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                list = find(main.getWindow().getDecorView(), RecyclerView.class);
            }
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView text = find(list.getChildAt(i), TextView.class);
                System.out.println("Row " + i + ": " + (text == null ? "" : text.getText()));
            }
            Intent then = shadowOf(main).getNextStartedActivity();
            if (then != null) System.out.println("Then it starts " + then.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /** Clears what outlives a test's Application in the shared sandbox (a device has one): view-model factory, database. */
    public static void forgetApp() throws ReflectiveOperationException {
        ApplicationProvider.getApplicationContext().deleteDatabase("my_app_v2.db"); // its file too: the next test is a new install
        forgetViewModelFactory();
        AppDatabase.instance = null;
        AppContainer.instance = null;
    }

    /** The factory of AndroidViewModels keeps the Application it was first made with, in a static. */
    public static void forgetViewModelFactory() throws ReflectiveOperationException {
        java.lang.reflect.Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown() && !(view.getParent() instanceof ViewPager2)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
