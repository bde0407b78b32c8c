/*
 * Names the three states an approval can be in: approving, approved, rejected.
 */
package com.beldanex.base

enum class ApprovalStatus {
    APPROVING, APPROVED, REJECTED
}
