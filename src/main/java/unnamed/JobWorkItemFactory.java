package unnamed;

import android.app.job.JobWorkItem;
import android.content.Intent;

/**
 * Creates {@link JobWorkItem} instances
 */
public final class JobWorkItemFactory {

    /**
     * Creates a {@link JobWorkItem} wrapping the given intent
     *
     * @param intent Intent holding job additional arguments
     * @return New work item
     */
    public static JobWorkItem createWorkItem(Intent intent) {
        // JobWorkItem exists only from API 26; callers must be on that level or later.
        return new JobWorkItem(intent);
    }
}
