/*
 * Constants holding the simple class names of the verification annotations, which the checker and
 * Operation compare against the simple names of parsed annotations. Only simple names are
 * compared, e.g. STATELESS is "Stateless", so a same-named annotation from another package would
 * match too.
 */
package com.talsalio.main;

import com.talsalio.annotations.Demo;
import com.talsalio.annotations.Deterministic;
import com.talsalio.annotations.FileFormat;
import com.talsalio.annotations.NoneDeterministic;
import com.talsalio.annotations.Return;
import com.talsalio.annotations.Stateful;
import com.talsalio.annotations.Stateless;
import com.talsalio.annotations.Validity;

public interface Resilient {
    /**
     * Takes the simple name of this interface itself, "Resilient", which the class-level check
     * looks for among the class annotations.
     */
    String RESILIENT = Resilient.class.getSimpleName();
    String VALIDITY = Validity.class.getSimpleName();
    String FILE_FORMAT = FileFormat.class.getSimpleName();
    String RETURN = Return.class.getSimpleName();

    String DEMO = Demo.class.getSimpleName();

    String STATELESS = Stateless.class.getSimpleName();
    String STATEFUL = Stateful.class.getSimpleName();
    String DETERMINISTIC = Deterministic.class.getSimpleName();
    String NON_DETERMINISTIC = NoneDeterministic.class.getSimpleName();
}
