/*
 * Supplies a Glide animation that never animates: animate always returns false, so Glide sets the
 * loaded resource on the target directly. A single shared instance and a single factory are used,
 * and the factory returns that same instance for every request.
 */
package unnamed;

import com.bumptech.glide.request.animation.GlideAnimationFactory;
import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * 不使用任何Condition,直接返回false
 */
public class NoOpCondition<R> implements GlideAnimation<R> {
    public static final NoOpCondition<?> INSTANCE = new NoOpCondition<>();
    public static final GlideAnimationFactory<?> FACTORY = new NoOpConditionFactory<>();

    public static NoOpCondition getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public static <R> GlideAnimation<R> getTypedInstance() {
        return (GlideAnimation<R>) INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public static <R> GlideAnimationFactory<R> getFactory() {
        return (GlideAnimationFactory<R>) FACTORY;
    }

    @Override
    public boolean animate(Object target, GlideAnimation.ViewAdapter callback) {
        return false;
    }

    public static class NoOpConditionFactory<R> implements GlideAnimationFactory<R> {
        @Override
        public GlideAnimation<R> build(boolean nextIsSet, boolean isAssociatedWithRequestCoordinator) {
            return NoOpCondition.getInstance();
        }
    }
}
