package com.hp.systinet.repository.command;

/**
 * Base of the repository's commands.
 */
public abstract class BaseCommand {

    /**
     * A restricted view of the artifacts' history given by their lifecycle; null means the plain
     * view.
     */
    public enum LifecycleView {
        /** The artifacts as they were at their last approval. */
        LAST_APPROVED
    }
}
