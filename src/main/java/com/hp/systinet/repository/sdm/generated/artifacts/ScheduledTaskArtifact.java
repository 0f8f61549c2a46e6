/*
 * Typed view of a scheduled task artifact: its Scheduled value is kept in the inherited value
 * store under the key "schedule".
 */
package com.hp.systinet.repository.sdm.generated.artifacts;

import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;
import com.hp.systinet.repository.sdm.propertytypes.Scheduled;

/**
 * Artifact of the SDM type scheduledTask.
 */
public class ScheduledTaskArtifact extends ArtifactBaseImpl {

    private static final long serialVersionUID = 1L;

    public Scheduled getSchedule() {
        // The cast throws ClassCastException if another type was stored under this key.
        return (Scheduled) getValue("schedule");
    }

    public void setSchedule(Scheduled schedule) {
        setValue("schedule", schedule);
    }
}
