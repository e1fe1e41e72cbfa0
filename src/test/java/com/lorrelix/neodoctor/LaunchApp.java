package com.lorrelix.neodoctor;

import android.app.Activity;
import android.content.Intent;

import com.lorrelix.neodoctor.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn -q test -Dtest=LaunchApp`. Starts the replacement server with its seed data, points
 * the app at it, launches the launcher activity as Android would, follows the screens it opens and
 * prints what each one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        AppHarness.startServer();
        try {
            Activity screen = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            while (screen != null) {
                Intent next = AppHarness.waitForStarted(screen);
                print(screen);
                screen = next == null ? null : AppHarness.open(next);
            }
        } finally {
            AppHarness.stopServer();
        }
    }

    private static void print(Activity screen) {
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        System.out.print(AppHarness.text(screen));
        String dialog = AppHarness.dialogText();
        if (!dialog.isEmpty()) {
            System.out.println("--- dialog ---");
            System.out.print(dialog);
        }
    }
}
