package app.requests;

import target.GlideTarget;
import util.HashUtil;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Forwards each lifecycle event to every tracked target. Weak keys let unreferenced targets drop
 * out without explicit removal.
 */
public final class TargetLifecycleManager implements LifecycleListener {
    public final Set<GlideTarget<?>> targets =
            Collections.newSetFromMap(new WeakHashMap<GlideTarget<?>, Boolean>());

    @Override
    public void onDestroy() {
        for (GlideTarget<?> target : HashUtil.getSnapshot(targets)) {
            target.onDestroy();
        }
    }

    @Override
    public void onStart() {
        for (GlideTarget<?> target : HashUtil.getSnapshot(targets)) {
            target.onStart();
        }
    }

    @Override
    public void onStop() {
        for (GlideTarget<?> target : HashUtil.getSnapshot(targets)) {
            target.onStop();
        }
    }
}
