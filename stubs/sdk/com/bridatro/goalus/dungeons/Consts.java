// Stand-in for the billing constants class that the app names; the app only declares a field of
// the ResponseCode type and sets no value of it.
package com.bridatro.goalus.dungeons;

public final class Consts {

    public enum ResponseCode {
    }

    private Consts() {
    }
}
