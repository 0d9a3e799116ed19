package com.bridatro.goalus.model;

/**
 * Plain mutable holder. Both fields are public and not final, so they can change after
 * construction.
 */
public class FixtureWeekBusy {
    // Pairs a FixtureWeek with a flag telling whether it is busy
    public FixtureWeek week;
    public boolean isBusy;

    public FixtureWeekBusy(FixtureWeek _week, boolean _isBusy) {
        this.week = _week;
        this.isBusy = _isBusy;
    }
}
