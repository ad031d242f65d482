package unnamed;

/**
 * 不使用任何Condition,直接返回false
 */
public class NoOpCondition<R> implements Condition<R> {
    /**
     * The instance keeps no state of type R, so this one object serves every R through the
     * unchecked casts.
     */
    public static final NoOpCondition<?> INSTANCE = new NoOpCondition<>();
    public static final ConditionFactory<?> FACTORY = new NoOpConditionFactory<>();

    public static NoOpCondition getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public static <R> Condition<R> getTypedInstance() {
        return (Condition<R>) INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public static <R> ConditionFactory<R> getFactory() {
        return (ConditionFactory<R>) FACTORY;
    }

    /**
     * Always false; the callback is never invoked.
     */
    @Override
    public boolean check(Object target, Condition.Callback callback) {
        return false;
    }

    public static class NoOpConditionFactory<R> implements ConditionFactory<R> {
        @Override
        public Condition<R> create(boolean nextIsSet, boolean isAssociatedWithRequestCoordinator) {
            return NoOpCondition.getInstance();
        }
    }
}
