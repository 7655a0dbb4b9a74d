/*
 * Registers an event listener with the wrapped measurement service. A duplicate check and a list
 * append happen under the lock on the service's pair list. Then a direct registration call is
 * tried, and a task is handed back to the service when that call is skipped or throws.
 */
package app.measurement;

import android.os.BadParcelableException;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.internal.measurement.e2_2;
import com.google.android.gms.internal.measurement.r1_2;
import com.google.android.gms.internal.measurement.z1_2;

import ja.v4_2;

public final class AppMeasurementListenerRegistrar {
    public final e2_2 measurementService;

    public interface OnEventListener extends v4_2 {
    }

    public AppMeasurementListenerRegistrar(e2_2 measurementService) {
        this.measurementService = measurementService;
    }

    public final void addEventListener(OnEventListener listener) {
        e2_2 service = this.measurementService;
        z1_2 wrapper;
        // The check and the append share one lock, so two threads adding the same listener cannot
        // both pass the duplicate check. Equality uses the listener's equals against the first
        // element of each stored pair.
        synchronized (service.e) {
            for (int i = 0; i < service.e.size(); i++) {
                if (listener.equals(((Pair) service.e.get(i)).first)) {
                    Log.w(service.a, "OnEventListener already registered.");
                    return;
                }
            }
            wrapper = new z1_2(listener);
            service.e.add(new Pair(listener, wrapper));
        }
        // The pair stays stored even if the registration below fails, so a later add of the same
        // listener returns early.
        if (service.i != null) {
            try {
                service.i.registerOnMeasurementEventListener(wrapper);
                return;
            } catch (RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException e) {
                Log.w(service.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.");
            }
        }
        // Reached when the direct call is skipped or throws one of the listed exceptions; the same
        // wrapper that was stored in the pair is passed on.
        service.b(new r1_2(service, wrapper, 1));
    }
}
