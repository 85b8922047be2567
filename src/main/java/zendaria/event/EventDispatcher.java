package zendaria.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each posted event to every listener on the main thread, since listeners show dialogs
 * and toasts while events are posted from the SDK's worker thread.
 */
public class EventDispatcher {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void post(final Event event) {
        mainHandler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onEvent(event);
            }
        });
    }
}
