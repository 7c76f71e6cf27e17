/*
 * Polls the dispatcher of the OkHttpFinal client every 20 ms until no call is running or queued.
 * After 15 seconds it gives up without failing.
 */
package cn.finalteam.okhttpfinal;

import okhttp3.Dispatcher;

/** The stand-in client's requests that have not answered yet (a test helper in the stand-in's package). */
public final class InFlightRequests {

    private InFlightRequests() {
    }

    /** Waits, up to 15 s, until every request has posted its answer to the main looper. */
    public static void await() {
        Dispatcher dispatcher = OkHttpFinal.getInstance().client().dispatcher();
        long end = System.currentTimeMillis() + 15_000;
        while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller still sees it, then stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
