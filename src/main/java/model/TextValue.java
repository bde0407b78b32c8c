/*
 * A text the user wrote (a gallery's title or introduction) with where its review stands: shown
 * as "approving" until the review passes, and sent back for editing when it is rejected.
 */
package model;

import com.beldanex.base.ApprovalStatus;

public class TextValue<T> {
    private final T value;
    private final ApprovalStatus status;

    public TextValue(T value, ApprovalStatus status) {
        this.value = value;
        this.status = status;
    }

    public T getValue() {
        return value;
    }

    public ApprovalStatus getStatus() {
        return status;
    }
}
