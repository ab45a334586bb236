/*
 * Fixture whose two methods break the checker's rules, producing the eight violations expected.
 */
package com.example;

import java.io.File;

import com.talsalio.annotations.*;

@Resilient(version = "2.0")
public class Invalid {

    @Validity(endDate = "yesterday")
    public String read(File data) {
        return null;
    }

    @Stateless
    @Deterministic
    @Validity(endDate = "2001-01-01T00:00:00+00:00")
    public int old() {
        return 0;
    }
}
