/*
 * Placeholder transfer entry: emptyTransfer() is always true and isEmptyList() is always false. A
 * flag set at construction records whether the slot needs buying.
 */
package com.bridatro.goalus.model;

public class EmptyTransferModel implements BaseTransferModel {

    private boolean needsBuying;

    public EmptyTransferModel(boolean needs) {
        setNeedsBuying(needs);
    }

    public boolean isNeedsBuying() {
        return needsBuying;
    }

    public void setNeedsBuying(boolean needs) {
        needsBuying = needs;
    }

    @Override
    public boolean emptyTransfer() {
        return true;
    }

    @Override
    public boolean isEmptyList() {
        return false;
    }

}
