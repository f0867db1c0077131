package emitter;

import android.os.Bundle;

/**
 * Sends a task from the system UI to the app: an id ("id_wp_pv", "id_preload_html") with its
 * meta bundle.
 */
public interface TaskEmitter {
    void emit(String id, Bundle meta);
}
