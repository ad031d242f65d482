package unnamed;

public abstract class CallableReferenceBase extends PropertyRef implements MutableValueProperty {
    public CallableReferenceBase() {
    }

    @SinceVersion(version = "1.1")
    public CallableReferenceBase(Object receiver) {
        super(receiver);
    }

    @SinceVersion(version = "1.4")
    public CallableReferenceBase(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    public ValueProperty.Getter getGetterRef() {
        // Both accessors delegate to the reflected element, which must be a MutableValueProperty
        // or the cast throws ClassCastException.
        return ((MutableValueProperty) getReflected()).getGetterRef();
    }

    @Override
    public MutableValueProperty.Setter getSetterRef() {
        return ((MutableValueProperty) getReflected()).getSetterRef();
    }


    @Override
    public ReflectedElement getKCallable() {
        // Builds the reflected form through ReflectionFactory as a mutable property, matching the
        // casts the accessors perform.
        return ReflectionFactory.mutableProperty(this);
    }

    @Override
    public Object getValue() {
        return get();
    }

    @Override
    @SinceVersion(version = "1.1")
    public Object getDelegateValue() {
        // Delegates the same way as the getter and setter refs, so the same cast requirement
        // applies.
        return ((MutableValueProperty) getReflected()).getDelegateValue();
    }
}
