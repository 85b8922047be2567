/*
 * Borrower loan states. The text of each constant equals its own name, so toString returns the
 * same string as name().
 */
package com.welronix.bpo.service.borrowerinfo;

public enum BorrowerLoanStatusType {

    NEW("NEW"),
    NORMAL("NORMAL"),
    SETTLED("SETTLED"),
    OVERDUE("OVERDUE"),
    UNKNOWN("UNKNOWN");

    private String text;

    BorrowerLoanStatusType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
