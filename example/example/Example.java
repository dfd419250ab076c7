package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The example: plays the host's part (the game, Unity, the analytics SDK's caller) under
 * Robolectric, starts the stub server and calls each part's starts, printing what comes back.
 * It asserts nothing; run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        System.out.println("stub server: " + StubServer.start());
        Application app = RuntimeEnvironment.getApplication();
        logAndCrash(app);
        promotion(app);
        login(app);
        payment(app);
        pushAndTerms(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logAndCrash(Application app) throws Exception {
    }

    private void promotion(Application app) throws Exception {
    }

    private void login(Application app) throws Exception {
    }

    private void payment(Application app) throws Exception {
    }

    private void pushAndTerms(Application app) throws Exception {
    }
}
