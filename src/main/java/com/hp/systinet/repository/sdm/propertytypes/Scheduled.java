/*
 * Schedule value of a task, made of three flags, a node id and nested SchedulingDetails with an
 * optional Recurrence. Every flag is a boxed Boolean that can be null, so unboxing one without a
 * check throws. clone copies the nested details and recurrence field by field, so the copy's
 * structure can be changed without touching the original. The Date objects inside are still shared
 * between the two.
 */
package com.hp.systinet.repository.sdm.propertytypes;

import java.io.Serializable;
import java.util.Date;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * The schedule of a task: its state flags, the node that runs it and when it runs.
 */
public class Scheduled extends SinglePropertyValue {

    private static final long serialVersionUID = 1L;

    /**
     * How a schedule repeats.
     */
    public enum RecurrenceType {
        DAILY, HOURLY, INTERVAL, MONTHLY, NONE, WEEKLY, YEARLY
    }

    /**
     * When a task runs: its first time, the next and last runs and its recurrence.
     */
    public static class SchedulingDetails implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Boxed, so null here means unset rather than false.
         */
        private Boolean runImmediatelyAfterRestart;
        private Date time;
        private Date scheduledRunTime;
        private Date lastRunTime;
        private Recurrence recurrence;

        public Boolean isRunImmediatelyAfterRestart() {
            return runImmediatelyAfterRestart;
        }

        public void setRunImmediatelyAfterRestart(Boolean runImmediatelyAfterRestart) {
            this.runImmediatelyAfterRestart = runImmediatelyAfterRestart;
        }

        public Date getTime() {
            return time;
        }

        /**
         * Stores the given Date itself. A caller that later mutates that Date changes this
         * schedule, and clones of it as well.
         */
        public void setTime(Date time) {
            this.time = time;
        }

        public Date getScheduledRunTime() {
            return scheduledRunTime;
        }

        public void setScheduledRunTime(Date scheduledRunTime) {
            this.scheduledRunTime = scheduledRunTime;
        }

        public Date getLastRunTime() {
            return lastRunTime;
        }

        public void setLastRunTime(Date lastRunTime) {
            this.lastRunTime = lastRunTime;
        }

        public Recurrence getRecurrence() {
            return recurrence;
        }

        public void setRecurrence(Recurrence recurrence) {
            this.recurrence = recurrence;
        }
    }

    /**
     * How often a task repeats: every <code>repeated</code> units of its type, or every
     * <code>customRepeatTime</code> milliseconds for an interval, at most <code>repeatMax</code>
     * times and until <code>repeatUntil</code>.
     */
    public static class Recurrence implements Serializable {

        private static final long serialVersionUID = 1L;

        private Integer repeated;
        /**
         * A Long, so millisecond intervals well beyond the int range fit; one day, for example, is
         * 86,400,000.
         */
        private Long customRepeatTime;
        private Integer repeatMax;
        private Date repeatUntil;
        /**
         * A null type and NONE are distinct values, and nothing in this class maps one to the
         * other.
         */
        private RecurrenceType type;

        public Integer getRepeated() {
            return repeated;
        }

        public void setRepeated(Integer repeated) {
            this.repeated = repeated;
        }

        public Long getCustomRepeatTime() {
            return customRepeatTime;
        }

        public void setCustomRepeatTime(Long customRepeatTime) {
            this.customRepeatTime = customRepeatTime;
        }

        public Integer getRepeatMax() {
            return repeatMax;
        }

        public void setRepeatMax(Integer repeatMax) {
            this.repeatMax = repeatMax;
        }

        public Date getRepeatUntil() {
            return repeatUntil;
        }

        public void setRepeatUntil(Date repeatUntil) {
            this.repeatUntil = repeatUntil;
        }

        public RecurrenceType getType() {
            return type;
        }

        public void setType(RecurrenceType type) {
            this.type = type;
        }
    }

    /**
     * The three flags start as null until they are set.
     */
    private Boolean enabled;
    private Boolean running;
    private Boolean temporary;
    private String nodeId;
    private SchedulingDetails schedulingDetails;

    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean isRunning() {
        return running;
    }

    public void setRunning(Boolean running) {
        this.running = running;
    }

    public Boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(Boolean temporary) {
        this.temporary = temporary;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public SchedulingDetails getSchedulingDetails() {
        return schedulingDetails;
    }

    public void setSchedulingDetails(SchedulingDetails schedulingDetails) {
        this.schedulingDetails = schedulingDetails;
    }

    @Override
    public Scheduled clone() {
        // super.clone copies the flags and node id, which are immutable, and the details
        // reference, which is replaced below when it is present. Null details stay null in the
        // copy.
        Scheduled copy = (Scheduled) super.clone();
        if (schedulingDetails != null) {
            // Copied field by field, because SchedulingDetails and Recurrence do not implement
            // Cloneable.
            SchedulingDetails details = new SchedulingDetails();
            details.runImmediatelyAfterRestart = schedulingDetails.runImmediatelyAfterRestart;
            // The three Dates are copied by reference, so mutating one of them is seen through
            // both the original and the copy.
            details.time = schedulingDetails.time;
            details.scheduledRunTime = schedulingDetails.scheduledRunTime;
            details.lastRunTime = schedulingDetails.lastRunTime;
            Recurrence r = schedulingDetails.recurrence;
            // A null recurrence stays null in the copy.
            if (r != null) {
                details.recurrence = new Recurrence();
                details.recurrence.repeated = r.repeated;
                details.recurrence.customRepeatTime = r.customRepeatTime;
                details.recurrence.repeatMax = r.repeatMax;
                details.recurrence.repeatUntil = r.repeatUntil;
                // The enum constant is shared, which is harmless because enum constants are
                // singletons.
                details.recurrence.type = r.type;
            }
            copy.schedulingDetails = details;
        }
        return copy;
    }
}
