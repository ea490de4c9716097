package com.velnenor.trackidcommon.history;

import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

/**
 * Callback used to receive onMigration operations updates.
 */
public interface IHistoryMigration {

    /**
     * Callback for started migration updates.
     *
     * @param total The total number of items to migrate.
     */
    void onMigrationStarted(int total);

    /**
     * Callback for single migration updates.
     *
     * @param current    Nth-uploaded item.
     * @param total      Total number of item.
     * @param activity The migrated activity.
     */
    void onTaskLoadFinished(int current, int total,
                            UserActivityData activity);

    /**
     * Callback for finished migration updates.
     */
    void onMigrationFinished();
}
