/*
 * An immutable node joining two filter subtrees with AND or OR. The constructor rejects a null
 * operand or operation with IllegalArgumentException, so every node has both children, and only
 * the inherited exist quantifier can change after construction.
 */
package com.hp.systinet.repository.criteria.filtering;

import org.apache.commons.lang.Validate;

/**
 * Combines two filters with a logical operation.
 */
public class BinaryArtifactFilter extends ArtifactFilter {

    public enum LogicalOperation {
        AND, OR
    }

    /**
     * The operands are kept in the order given; nothing here swaps or simplifies them.
     */
    private final ArtifactFilter operand1;
    private final LogicalOperation operation;
    private final ArtifactFilter operand2;

    public BinaryArtifactFilter(ArtifactFilter operand1, LogicalOperation operation, ArtifactFilter operand2) {
        Validate.notNull(operand1, "operand1 must not be null");
        Validate.notNull(operation, "operation must not be null");
        Validate.notNull(operand2, "operand2 must not be null");
        this.operand1 = operand1;
        this.operation = operation;
        this.operand2 = operand2;
    }

    public ArtifactFilter getOperand1() {
        return operand1;
    }

    public LogicalOperation getOperation() {
        return operation;
    }

    public ArtifactFilter getOperand2() {
        return operand2;
    }
}
