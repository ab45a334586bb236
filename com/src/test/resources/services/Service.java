/*
 * Fixture of a valid service whose two operations each have a @Demo twin with matching
 * annotations. Checked against itself, it passes, writes four operations and is classed as a point
 * release.
 */
package com.example;

import java.io.File;

import com.talsalio.annotations.*;

@Resilient(version = "1.1")
public class Service {

    @Stateless
    @Deterministic
    @Validity(endDate = "2099-01-01T00:00:00+00:00")
    @Return(format = "text/plain")
    public String greet(String name) {
        return "Hello " + name;
    }

    @Demo
    @Stateless
    @Deterministic
    @Validity(endDate = "2099-01-01T00:00:00+00:00")
    @Return(format = "text/plain")
    public String greetDemo(String name) {
        return "Hello demo";
    }

    @Stateful
    @NoneDeterministic
    @Validity(endDate = "2099-06-30T12:00:00+02:00")
    public int count(@FileFormat(format = "csv") File data) {
        return 0;
    }

    @Demo
    @Stateful
    @NoneDeterministic
    @Validity(endDate = "2099-06-30T12:00:00+02:00")
    public int countDemo(@FileFormat(format = "csv") File data) {
        return 0;
    }
}
