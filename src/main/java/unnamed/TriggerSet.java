/*
 * Collects the content URIs that trigger one job, each paired with a flag for whether changes
 * under descendant URIs count. Triggers live in a HashSet, so adding an equal uri and flag pair
 * twice keeps one entry, and two TriggerSets are equal exactly when their trigger sets are.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * Class for holding multiple triggers associated with one job.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TriggerSet {
    /**
     * Deduplication relies on Trigger.equals and hashCode, which compare uri and flag; one uri
     * with both flag values gives two entries.
     */
    public final Set<Trigger> triggers = new HashSet<>();

    public void addTrigger(@NonNull Uri uri, boolean triggerForDescendants) {
        this.triggers.add(new Trigger(uri, triggerForDescendants));
    }

    @NonNull
    public Set<Trigger> getTriggers() {
        // Returns the field itself, so changes callers make to the result change this set.
        return this.triggers;
    }

    public int getTriggerCount() {
        return this.triggers.size();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || TriggerSet.class != obj.getClass()) {
            return false;
        }
        return this.triggers.equals(((TriggerSet) obj).triggers);
    }

    @Override
    public int hashCode() {
        return this.triggers.hashCode();
    }

    public static final class Trigger {
        @NonNull
        public final Uri uri;
        public final boolean triggerForDescendants;

        public Trigger(@NonNull Uri uri, boolean triggerForDescendants) {
            this.uri = uri;
            this.triggerForDescendants = triggerForDescendants;
        }

        @NonNull
        public Uri getUri() {
            return this.uri;
        }

        public boolean isTriggerForDescendants() {
            return this.triggerForDescendants;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || Trigger.class != obj.getClass()) {
                return false;
            }
            Trigger trigger = (Trigger) obj;
            if (this.triggerForDescendants == trigger.triggerForDescendants && this.uri.equals(trigger.uri)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Example: a uri hashing to 10 gives 311 when triggerForDescendants is true and 310
            // when false.
            return (this.uri.hashCode() * 31) + (this.triggerForDescendants ? 1 : 0);
        }
    }
}
