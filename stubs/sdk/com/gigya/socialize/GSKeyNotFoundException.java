// Stand-in for Gigya's missing-key exception, thrown by GSObject getters.
package com.gigya.socialize;

public class GSKeyNotFoundException extends Exception {

    public GSKeyNotFoundException(String key) {
        super("GSObject has no key " + key);
    }
}
