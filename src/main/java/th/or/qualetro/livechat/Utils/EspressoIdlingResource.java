package th.or.qualetro.livechat.Utils;

import androidx.test.espresso.idling.CountingIdlingResource;

/**
 * Counts the server requests in flight, so that Espresso waits until the count is back at 0.
 */
public class EspressoIdlingResource {

    private static final CountingIdlingResource countingIdlingResource =
            new CountingIdlingResource("GLOBAL");

    public static void increment() {
        countingIdlingResource.increment();
    }

    public static void decrement() {
        countingIdlingResource.decrement();
    }
}
