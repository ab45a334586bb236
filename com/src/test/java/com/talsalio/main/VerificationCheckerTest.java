/*
 * Runs VerificationChecker as a child Java process on fixture sources and judges it by exit code
 * and merged output. A valid pair writes /resilient/.operations, which is read back with
 * OperationSerializer. Invalid input must fail with exit code 1: a source full of violations
 * listed with a total, a class without @Resilient, a missing previous source, or a syntax error.
 * Comparing two versions must name a point, minor or major release. A last test builds Operation
 * objects from parsed methods to check their equality.
 */
package com.talsalio.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import japa.parser.JavaParser;
import japa.parser.ast.body.BodyDeclaration;
import japa.parser.ast.body.MethodDeclaration;

class VerificationCheckerTest {

    /**
     * Both fields are overwritten by each check call and read by the assertions that follow it.
     */
    private int exitCode;
    private String output;

    /** runs VerificationChecker.main in a child JVM, since it ends in System.exit */
    private void check(String... services) throws Exception {
        // The child reuses this JVM's java binary and classpath, so it finds the compiled checker
        // and its libraries; the second path is taken as the previous version.
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                VerificationChecker.class.getName()));
        for (String service : services) {
            command.add("src/test/resources/services/" + service + ".java");
        }
        // Merging stderr into stdout lets assertions see error messages and stack traces too.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[4096];
            // The stream is drained to its end before waitFor, so the child cannot block on a full
            // output pipe.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        exitCode = process.waitFor();
        output = out.toString("UTF-8");
    }

    @Test
    void validServiceWritesItsOperations() throws Exception {
        File operationsFile = new File("/resilient/.operations");
        // Deleting first ensures the file read below comes from this run.
        operationsFile.delete();
        check("Service", "Service");
        assertEquals(0, exitCode, output);
        assertTrue(output.contains("Class level annotations are valid."), output);
        assertTrue(output.contains("Method level annotations are valid."), output);

        List<Operation> operations = new OperationSerializer().deserialize(operationsFile);
        // Four operations come out in source order: greet, greetDemo, count, countDemo, which is
        // why count is at index 2.
        assertEquals(4, operations.size());
        Operation greet = operations.get(0);
        assertEquals("greet", greet.getName());
        // Behaviour joins the state annotation and the determinism annotation, separated by a
        // comma.
        assertEquals("Stateless, Deterministic", greet.getBehaviour());
        assertEquals("2099-01-01T00:00:00+00:00", greet.getValidity());
        assertEquals("text/plain", greet.getReturnFormat());
        Operation count = operations.get(2);
        assertEquals("count", count.getName());
        assertEquals("Stateful, NoneDeterministic", count.getBehaviour());
        assertEquals("2099-06-30T12:00:00+02:00", count.getValidity());
        // File formats are keyed by parameter name, here the "data" parameter of count.
        assertEquals("csv", count.getFileFormats().get("data"));
    }

    @Test
    void violationsAreReportedAndCounted() throws Exception {
        check("Invalid", "Invalid");
        assertEquals(1, exitCode, output);
        // Eight violations in all: read lacks state, determinism, a valid date, @Return, a file
        // format and a demo, and old has a past date and no demo. The doubled space is matched
        // literally.
        for (String violation : new String[]{
                "read has to be annotated either as @Stateless or @Stateful",
                "read has to be annotated either as @Deterministic or @NonDeterministic",
                "Input for @Validity (yesterday) of operation  'read' is not RFC3339 compliant.",
                "the '@Return' annotation is missing for method 'read'.",
                "@FileFormat annotation is missing for parameter 'data' of operation 'read'.",
                "Input for @Validity (2001-01-01T00:00:00+00:00) of operation  'old' is not a date in future.",
                "No demo operation for operation 'read' provided.",
                "No demo operation for operation 'old' provided.",
                "In total 8 validation violation(s) found!"}) {
            assertTrue(output.contains(violation), violation + " in " + output);
        }
    }

    @Test
    void missingResilientOnClassFails() throws Exception {
        check("Plain", "Plain");
        assertEquals(1, exitCode, output);
        assertTrue(output.contains("@Resilient on class level is missing."), output);
    }

    @Test
    void previousVersionIsRequired() throws Exception {
        check("Service");
        assertEquals(1, exitCode, output);
        assertTrue(output.contains("No previous src code file is provided!"), output);
    }

    @Test
    void releaseIsClassified() throws Exception {
        check("Service", "Service");
        assertTrue(output.contains("point release"), output);
        // Service as new against Reduced as previous adds operations, giving minor; swapped on the
        // next check it removes them, giving major.
        check("Service", "Reduced");
        assertTrue(output.contains("minor release"), output);
        check("Reduced", "Service");
        assertTrue(output.contains("major release"), output);
    }

    @Test
    void syntaxErrorEndsTheCheck() throws Exception {
        check("Broken", "Service");
        assertEquals(1, exitCode, output);
        // "Encountered" comes from the parser's error; the absence of a NullPointerException shows
        // the check stops after a failed parse.
        assertTrue(output.contains("Encountered"), output);
        assertFalse(output.contains("NullPointerException"), output);
    }

    @Test
    void operationsDifferInParameterTypesAndCounts() throws Exception {
        // Methods 0 and 4 match in name, parameters and annotations. The others differ by
        // parameter type, parameter count, or an added @Deterministic, so annotations also count
        // toward equality.
        String source = "class A { @Stateless void a(String x) {} @Stateless void a(int x) {}"
                + " @Stateless void a(String x, int y) {} @Stateless @Deterministic void a(String x) {}"
                + " @Stateless void a(String x) {} }";
        List<Operation> operations = new ArrayList<>();
        for (BodyDeclaration member : JavaParser.parse(new ByteArrayInputStream(source.getBytes("UTF-8"))).getTypes().get(0).getMembers()) {
            // The cast holds because every member of this source is a method.
            MethodDeclaration method = (MethodDeclaration) member;
            operations.add(new Operation(method.getName(), method.getType(), method.getParameters(), method.getAnnotations()));
        }
        assertEquals(operations.get(0), operations.get(4));
        for (int i = 1; i < 4; i++) {
            assertNotEquals(operations.get(0), operations.get(i), "operation " + i);
        }
    }
}
