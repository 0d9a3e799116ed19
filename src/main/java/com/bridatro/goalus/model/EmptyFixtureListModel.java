/*
 * Placeholder fixture-list entry that always reports itself as the empty header, never as a
 * fixture header.
 */
package com.bridatro.goalus.model;

public class EmptyFixtureListModel implements BaseFixtureModel {

    @Override
    public boolean isEmptyHeader() {

        return true;
    }

    @Override
    public boolean isFixtureHeader() {

        return false;
    }
}
