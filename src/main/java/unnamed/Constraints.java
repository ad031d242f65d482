package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.NetworkType;
import androidx.room.ColumnInfo;
import androidx.annotation.RestrictTo;
import androidx.annotation.RequiresApi;
import android.net.Uri;
import android.os.Build;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Defines a set of requirements for running work.
 */
public final class Constraints {
    /**
     * Constraints object that specifies that there are no requirements specified.
     */
    public static final Constraints NONE = new Builder().build();
    /**
     * The type of network the device must have for the work to be executed.  The
     * default is {@link NetworkType#NOT_REQUIRED}.
     */
    @ColumnInfo(name = "required_network_type")
    public NetworkType requiredNetworkType = NetworkType.NOT_REQUIRED;
    /**
     * Whether or not the device's battery level must not be low for the work to be
     * executed.  The default is {@code false}.
     */
    @ColumnInfo(name = "requires_battery_not_low")
    public boolean requiresBatteryNotLow = false;

    /**
     * Whether or not the device must be charging for the work to be executed.  The
     * default is {@code false}.
     */
    @ColumnInfo(name = "requires_charging")
    public boolean requiresCharging = false;

    /**
     * Whether or not the device must be idle for the work to be executed.  The
     * default is {@code false}.
     */
    @ColumnInfo(name = "requires_device_idle")
    public boolean requiresDeviceIdle = false;

    /**
     * Whether or not the device's storage space must not be low for the work to be
     * executed.  The default is {@code false}
     */
    @ColumnInfo(name = "requires_storage_not_low")
    public boolean requiresStorageNotLow = false;

    /**
     * The amount of time from when a content change is detected until the work is scheduled,
     * in milliseconds; -1 when not set.
     */
    @ColumnInfo(name = "trigger_content_update_delay")
    public long triggerContentUpdateDelayMillis = -1;

    /**
     * The maximum amount of time that can elapse from when a content change is first detected to
     * when the work is scheduled, in milliseconds; -1 when not set.
     */
    @ColumnInfo(name = "trigger_max_content_delay")
    public long triggerMaxContentDelayMillis = -1;

    /**
     * A {@link TriggerSet} to store the {@link android.net.Uri}
     * and associated flag for the content URI triggers.
     */
    @ColumnInfo(name = "content_uri_triggers")
    public TriggerSet contentUriTriggers = new TriggerSet();

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public Constraints() {
    }

    /**
     * Copies the five requirement fields and shares the trigger set by reference. Both delays keep
     * their default of -1.
     */
    public Constraints(@NonNull Constraints other) {
        requiresCharging = other.requiresCharging;
        requiresDeviceIdle = other.requiresDeviceIdle;
        requiredNetworkType = other.requiredNetworkType;
        requiresBatteryNotLow = other.requiresBatteryNotLow;
        requiresStorageNotLow = other.requiresStorageNotLow;
        contentUriTriggers = other.contentUriTriggers;
    }

    /**
     * Below API 24, the trigger set and both delays keep their defaults (an empty set and -1),
     * whatever the builder holds.
     */
    public Constraints(Builder builder) {
        requiresCharging = builder.requiresCharging;
        int apiLevel = Build.VERSION.SDK_INT;
        requiresDeviceIdle = builder.requiresDeviceIdle;
        requiredNetworkType = builder.requiredNetworkType;
        requiresBatteryNotLow = builder.requiresBatteryNotLow;
        requiresStorageNotLow = builder.requiresStorageNotLow;
        if (apiLevel >= 24) {
            contentUriTriggers = builder.contentUriTriggers;
            triggerContentUpdateDelayMillis = builder.triggerContentUpdateDelayMillis;
            triggerMaxContentDelayMillis = builder.triggerMaxContentDelayMillis;
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public long getTriggerContentUpdateDelayMillis() {
        return triggerContentUpdateDelayMillis;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public long getTriggerMaxContentDelayMillis() {
        return triggerMaxContentDelayMillis;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @RequiresApi(24)
    @NonNull
    public TriggerSet getContentUriTriggers() {
        return contentUriTriggers;
    }

    /**
     * @return One of the {@link NetworkType} values
     * describing the required network type.
     */
    @NonNull
    public NetworkType getRequiredNetworkType() {
        return requiredNetworkType;
    }

    public boolean getRequiresBatteryNotLow() {
        return requiresBatteryNotLow;
    }

    public boolean getRequiresCharging() {
        return requiresCharging;
    }

    /**
     * @return {@code true} if the device must be idle
     */
    @RequiresApi(23)
    public boolean getRequiresDeviceIdle() {
        return requiresDeviceIdle;
    }

    public boolean getRequiresStorageNotLow() {
        return requiresStorageNotLow;
    }

    /**
     * @return {@code true} if there are one or more content:// URI triggers set
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @RequiresApi(24)
    public boolean hasContentUriTriggers() {
        return contentUriTriggers.getTriggerCount() > 0;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setTriggerContentUpdateDelayMillis(long triggerContentUpdateDelayMillis) {
        this.triggerContentUpdateDelayMillis = triggerContentUpdateDelayMillis;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setTriggerMaxContentDelayMillis(long triggerMaxContentDelayMillis) {
        this.triggerMaxContentDelayMillis = triggerMaxContentDelayMillis;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @RequiresApi(24)
    public void setContentUriTriggers(@Nullable TriggerSet contentUriTriggers) {
        // Accepts null, but hasContentUriTriggers, equals and hashCode then throw.
        this.contentUriTriggers = contentUriTriggers;
    }

    /**
     * @param requiredNetworkType One of the {@link NetworkType} values
     *                            describing the required network type.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setRequiredNetworkType(@NonNull NetworkType requiredNetworkType) {
        this.requiredNetworkType = requiredNetworkType;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
        this.requiresBatteryNotLow = requiresBatteryNotLow;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setRequiresCharging(boolean requiresCharging) {
        this.requiresCharging = requiresCharging;
    }

    /**
     * @param requiresDeviceIdle {@code true} if the device must be idle
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @RequiresApi(23)
    public void setRequiresDeviceIdle(boolean requiresDeviceIdle) {
        this.requiresDeviceIdle = requiresDeviceIdle;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setRequiresStorageNotLow(boolean requiresStorageNotLow) {
        this.requiresStorageNotLow = requiresStorageNotLow;
    }

    /**
     * Compares all eight fields. The network type, an enum, is compared by identity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Constraints that = (Constraints) o;
        if (requiresCharging != that.requiresCharging) return false;
        if (requiresDeviceIdle != that.requiresDeviceIdle) return false;
        if (requiresBatteryNotLow != that.requiresBatteryNotLow) return false;
        if (requiresStorageNotLow != that.requiresStorageNotLow) return false;
        if (triggerContentUpdateDelayMillis != that.triggerContentUpdateDelayMillis) return false;
        if (triggerMaxContentDelayMillis != that.triggerMaxContentDelayMillis) return false;
        if (requiredNetworkType != that.requiredNetworkType) return false;
        return contentUriTriggers.equals(that.contentUriTriggers);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects hash alike.
        int result = requiredNetworkType.hashCode();
        result = 31 * result + (requiresCharging ? 1 : 0);
        result = 31 * result + (requiresDeviceIdle ? 1 : 0);
        result = 31 * result + (requiresBatteryNotLow ? 1 : 0);
        result = 31 * result + (requiresStorageNotLow ? 1 : 0);
        // Folds a long into an int by XOR of its two halves; for example, -1 gives 0.
        result = 31 * result + (int) (triggerContentUpdateDelayMillis ^ (triggerContentUpdateDelayMillis >>> 32));
        result = 31 * result + (int) (triggerMaxContentDelayMillis ^ (triggerMaxContentDelayMillis >>> 32));
        result = 31 * result + contentUriTriggers.hashCode();
        return result;
    }

    /**
     * The builder for {@link Constraints}s.
     */
    public static final class Builder {
        /**
         * These defaults mirror the field defaults of Constraints.
         */
        public NetworkType requiredNetworkType = NetworkType.NOT_REQUIRED;
        public boolean requiresBatteryNotLow = false;
        public boolean requiresCharging = false;
        public boolean requiresDeviceIdle = false;
        public boolean requiresStorageNotLow = false;
        public long triggerContentUpdateDelayMillis = -1;
        public long triggerMaxContentDelayMillis = -1;
        public TriggerSet contentUriTriggers = new TriggerSet();

        /**
         * On API 24 and above, the trigger set is shared with the source, so addContentUriTrigger
         * here also changes the source. Below 24, the delays and the triggers keep their defaults.
         */
        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        public Builder(@NonNull Constraints constraints) {
            requiresCharging = constraints.getRequiresCharging();
            int apiLevel = Build.VERSION.SDK_INT;
            requiresDeviceIdle = constraints.getRequiresDeviceIdle();
            requiredNetworkType = constraints.getRequiredNetworkType();
            requiresBatteryNotLow = constraints.getRequiresBatteryNotLow();
            requiresStorageNotLow = constraints.getRequiresStorageNotLow();
            if (apiLevel >= 24) {
                triggerContentUpdateDelayMillis = constraints.getTriggerContentUpdateDelayMillis();
                triggerMaxContentDelayMillis = constraints.getTriggerMaxContentDelayMillis();
                contentUriTriggers = constraints.getContentUriTriggers();
            }
        }

        /**
         * Default constructor for the Builder.
         */
        public Builder() {
            // do nothing
        }

        /**
         * @param requiredNetworkType One of the {@link NetworkType} values
         *                            describing the required network type.
         * @return The current {@link Builder}
         */
        @NonNull
        public Builder setRequiredNetworkType(@NonNull NetworkType requiredNetworkType) {
            this.requiredNetworkType = requiredNetworkType;
            return this;
        }

        /**
         * @param requiresBatteryNotLow {@code true} if the device's battery level must not be low
         *                              for the work to be executed
         * @return The current {@link Builder}
         */
        @NonNull
        public Builder setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
            this.requiresBatteryNotLow = requiresBatteryNotLow;
            return this;
        }

        /**
         * @param requiresCharging {@code true} if the device must be charging for the work to be executed
         * @return The current {@link Builder}
         */
        @NonNull
        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        /**
         * @param requiresDeviceIdle {@code true} if the device must be idle for the
         *                           work to be executed, {@code false} otherwise.
         * @return The current {@link Builder}
         */
        @NonNull
        @RequiresApi(23)
        public Builder setRequiresDeviceIdle(boolean requiresDeviceIdle) {
            this.requiresDeviceIdle = requiresDeviceIdle;
            return this;
        }

        /**
         * @param requiresStorageNotLow {@code true} if the device's storage space must not be low
         *                              for the work to be executed
         * @return The current {@link Builder}
         */
        @NonNull
        public Builder setRequiresStorageNotLow(boolean requiresStorageNotLow) {
            this.requiresStorageNotLow = requiresStorageNotLow;
            return this;
        }

        /**
         * Adds a content URI trigger.
         *
         * @return The current {@link Builder}
         */
        @RequiresApi(24)
        @NonNull
        public Builder addContentUriTrigger(@NonNull Uri uri, boolean triggerForDescendants) {
            this.contentUriTriggers.addTrigger(uri, triggerForDescendants);
            return this;
        }

        /**
         * Sets the content update delay parameter.
         *
         * @param duration The length of the triggerContentUpdateDelayMillis.
         * @param timeUnit The units of the triggerContentUpdateDelayMillis.
         * @return The current {@link Builder}
         */
        @RequiresApi(24)
        @NonNull
        public Builder setTriggerContentUpdateDelay(long duration, @NonNull TimeUnit timeUnit) {
            // Stored as milliseconds at once; 2 SECONDS becomes 2000. TimeUnit saturates on
            // overflow instead of wrapping.
            this.triggerContentUpdateDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        /**
         * Sets the content update delay parameter.
         *
         * @param duration The {@link Duration} of the content update delay.
         * @return The current {@link Builder}
         */
        @RequiresApi(26)
        @NonNull
        public Builder setTriggerContentUpdateDelay(Duration duration) {
            // Duration.toMillis throws ArithmeticException when the value does not fit in a long.
            this.triggerContentUpdateDelayMillis = duration.toMillis();
            return this;
        }

        /**
         * Sets the content max delay parameter.
         *
         * @param duration The length of the triggerMaxContentDelayMillis.
         * @param timeUnit The units of the triggerMaxContentDelayMillis.
         * @return The current {@link Builder}
         */
        @RequiresApi(24)
        @NonNull
        public Builder setTriggerMaxContentDelay(long duration, @NonNull TimeUnit timeUnit) {
            this.triggerMaxContentDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        /**
         * Sets the  max delay parameter.
         *
         * @param duration The {@link Duration} of the content max delay.
         * @return The current {@link Builder}
         */
        @RequiresApi(26)
        @NonNull
        public Builder setTriggerMaxContentDelay(Duration duration) {
            this.triggerMaxContentDelayMillis = duration.toMillis();
            return this;
        }

        /**
         * @return An instance of {@link Constraints}
         */
        @NonNull
        public Constraints build() {
            // The built object shares this builder's trigger set on API 24 and above, so later
            // trigger additions on the builder reach it.
            return new Constraints(this);
        }
    }
}
