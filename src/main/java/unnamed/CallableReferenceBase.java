package unnamed;

import kotlin.SinceKotlin;
import kotlin.reflect.KProperty0;
import kotlin.reflect.KMutableProperty0;
import kotlin.reflect.KCallable;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference0;

public abstract class CallableReferenceBase extends MutablePropertyReference0 implements KMutableProperty0 {
    public CallableReferenceBase() {
    }

    @SinceKotlin(version = "1.1")
    public CallableReferenceBase(Object receiver) {
        super(receiver);
    }

    @SinceKotlin(version = "1.4")
    public CallableReferenceBase(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    public KProperty0.Getter getGetter() {
        // Both accessors delegate to the reflected element, which must be a KMutableProperty0
        // or the cast throws ClassCastException.
        return ((KMutableProperty0) getReflected()).getGetter();
    }

    @Override
    public KMutableProperty0.Setter getSetter() {
        return ((KMutableProperty0) getReflected()).getSetter();
    }


    @Override
    public KCallable computeReflected() {
        // Builds the reflected form through Reflection as a mutable property, matching the
        // casts the accessors perform.
        return Reflection.mutableProperty0(this);
    }

    @Override
    public Object invoke() {
        return get();
    }

    @Override
    @SinceKotlin(version = "1.1")
    public Object getDelegate() {
        // Delegates the same way as the getter and setter refs, so the same cast requirement
        // applies.
        return ((KMutableProperty0) getReflected()).getDelegate();
    }
}
