/*
 * Command-line checker that parses a current service source and a previous version with
 * JavaParser, then enforces annotation rules on them. main runs the steps in a fixed order: a
 * class-level check for @Resilient, method-level checks on the current file, a release-kind
 * comparison against the previous file, and finally serialization of the collected operations.
 * State is shared through static fields: violations accumulate in a counter and a message builder,
 * and the isPrevious flag decides whether visited methods join the list that gets serialized. Each
 * verification stage that fails prints its message and exits with status 1.
 */
package com.talsalio.main;

import com.talsalio.exception.VerificationException;

import japa.parser.JavaParser;
import japa.parser.ParseException;
import japa.parser.ast.CompilationUnit;
import japa.parser.ast.body.ClassOrInterfaceDeclaration;
import japa.parser.ast.body.MethodDeclaration;
import japa.parser.ast.body.Parameter;
import japa.parser.ast.expr.AnnotationExpr;
import japa.parser.ast.expr.MemberValuePair;
import japa.parser.ast.expr.NormalAnnotationExpr;
import japa.parser.ast.expr.StringLiteralExpr;
import japa.parser.ast.type.ReferenceType;
import japa.parser.ast.visitor.VoidVisitorAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerificationChecker {

    private static final Logger LOGGER = LogManager.getLogger(VerificationChecker.class
            .getName());

    /**
     * Must stay false while the current file is visited and become true before the previous one,
     * so only current operations reach operationList.
     */
    private static boolean isPrevious = false;
    /**
     * Violation state is static and never reset, so counts and messages cover one run of main per
     * JVM.
     */
    private static Integer violationCounter = 0;

    private static StringBuilder validationExceptionStack = new StringBuilder();

    /**
     * Filled by MethodVisitor with every annotated method of the current file, demo ones included,
     * and written out at the end of main.
     */
    private static List<Operation> operationList = new ArrayList<>();

    /**
     * The pattern accepts e.g. "2030-01-01T12:00:00+02:00" or a trailing "Z" offset; fractional
     * seconds are not part of the pattern.
     */
    private static final DateFormat RFC3339 = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssXXX");
    final static String LINE = "\n-----------------------------------------------------------";

    private static Map<MethodDeclaration, List<AnnotationExpr>> methods = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // Paths that do not exist are dropped, so the remaining files shift position: the first
        // existing file is treated as current and the second as previous.
        List<File> files = getFiles(args);
        // Slot 0 receives the current source and slot 1 the previous one.
        CompilationUnit[] cus = new CompilationUnit[2];

        int counter = 0;
        for (File file : files) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                System.err.println(e.getLocalizedMessage());
            }

            try {
                // A parse error ends the process with status 1 before any verification runs.
                cus[counter] = JavaParser.parse(in);
            } catch (ParseException e) {
                System.err.println("\t" + e.getLocalizedMessage());
                System.exit(1);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    System.err.println("\t" + e.getLocalizedMessage());
                }
            }

            counter++;
        }

        System.out.println("start annotation validation for service [" + files.get(0).getName() + "]");

        // Only the first parsed file is checked at class and method level; the previous file is
        // used solely for the version comparison.
        ClassVisitor cv = new ClassVisitor();
        cv.visit(cus[0], null);
        try {
            doClassLevelVerification(cv.getValueMap());
        } catch (VerificationException e) {
            System.err.println(e.getLocalizedMessage());
            System.exit(1);
        }

        MethodVisitor mv = new MethodVisitor();
        mv.visit(cus[0], null);
        try {
            doMethodLevelVerification(mv.getOperations(), mv.getDemoOperations());
        } catch (VerificationException e) {
            System.err.println(e.getLocalizedMessage());
            System.exit(1);
        }


        // Without a previous file the run ends with an exception here, so the operations file is
        // not written.
        if (cus[1] != null) {
            // Set before visiting the previous source so its methods stay out of operationList.
            isPrevious = true;
            MethodVisitor mvPrevious = new MethodVisitor();
            mvPrevious.visit(cus[1], null);
            try {
                doVersionVerification(mv.getOperations(), mvPrevious.getOperations());
            } catch (VerificationException e) {
                System.err.println(e.getLocalizedMessage());
                System.exit(1);
            }
        } else {
            throw new Exception("No previous src code file is provided!");
        }

        // serialize input to output file
        File outputFile = Paths.get("/resilient/.operations").toFile();
        // Writes the current file's operations, demo ones included; serialize calls toSerialize on
        // each before writing.
        OperationSerializer serializer = new OperationSerializer();
        serializer.serialize(operationList, outputFile);

        System.exit(0);
    }

    /**
     * Returns the existing paths in argument order; a missing path is only reported as attempted
     * and raises no error.
     */
    private static List<File> getFiles(String[] files) {
        List<File> _files = new ArrayList<>();

        for (String fileName : files) {
            System.out.println("try to fetch file " + fileName);
            File file = new File(fileName);
            if (file.exists()) {
                _files.add(file);
            }
        }

        return _files;
    }

    /**
     * Collects the annotations of each visited type, keyed by simple name, holding the member
     * pairs of named-member annotations; other forms map to an empty list, and a repeated name
     * keeps the last entry.
     */
    private static class ClassVisitor extends VoidVisitorAdapter {
        private Map<String, List<MemberValuePair>> valueMap = new HashMap<>();

        @Override
        public void visit(ClassOrInterfaceDeclaration n, Object arg) {
            // A type with no annotations adds nothing, which makes the @Resilient check fail
            // unless another visited type supplies it.
            if (n.getAnnotations() == null) {
                return;
            }

            for (AnnotationExpr ann : n.getAnnotations()) {
                List<MemberValuePair> pairs = new ArrayList<>();
                if (ann.getClass().equals(NormalAnnotationExpr.class)) {
                    for (MemberValuePair pair : ((NormalAnnotationExpr) ann)
                            .getPairs()) {
                        pairs.add(pair);
                    }
                }

                valueMap.put(ann.getName().getName(), pairs);
            }

        }

        public Map<String, List<MemberValuePair>> getValueMap() {
            return valueMap;
        }
    }

    /**
     * Turns each annotated method into an Operation and sorts it into the regular or the demo
     * list.
     */
    private static class MethodVisitor extends VoidVisitorAdapter {
        List<Operation> _operations = new ArrayList<>();
        List<Operation> _demoOperations = new ArrayList<>();

        @Override
        public void visit(MethodDeclaration method, Object arg) {
            /* here you can access the attributes of the method.
                     this method is invoked by the JavaParser
                     for each method declaration */
            if (method.getAnnotations() == null) {
                // no annotations present, continue
                return;
            }

            // Methods without any annotation never become Operations, so they escape every
            // method-level rule and the demo pairing.
            Operation operation = new Operation(
                    method.getName(),
                    method.getType(),
                    method.getParameters(),
                    method.getAnnotations()
            );

            if (!isPrevious) {
                operationList.add(operation);
            }

            if (!operation.demo) {
                _operations.add(operation);
            } else {
                _demoOperations.add(operation);
            }
        }

        public List<Operation> getOperations() {
            return _operations;
        }

        public List<Operation> getDemoOperations() {
            return _demoOperations;
        }
    }


    /**
     * Point release when both lists hold equal operations in the same order; minor when every old
     * operation still appears in the new list, e.g. old [a, b] and new [a, b, c]; major otherwise.
     * Demo operations are in neither list, and the outcome is only logged.
     */
    private static void doVersionVerification(List<Operation> operations, List<Operation> oldOperations) throws VerificationException {
        LOGGER.debug("start doVersionVerification ...");

        if (operations.equals(oldOperations)) {
            LOGGER.debug("point release");
        } else if (operations.containsAll(oldOperations)) {
            LOGGER.debug("minor release");
        } else {
            LOGGER.debug("major release");
        }

    }

    private static void doMethodLevelVerification(List<Operation> operations, List<Operation> demoOperations) throws VerificationException {
        // Rules apply to regular and demo operations alike, and violations are collected rather
        // than thrown so one run reports them all.
        List<Operation> allOperations = new ArrayList<>(operations);

        allOperations.addAll(demoOperations);

        for (Operation operation : allOperations) {
            String operationName = operation.name;
            LOGGER.debug("Checking operation '" + operationName + "'");

            // every operation has to be marked @STATELESS or @STATEFUL
            if (contains(operation, Resilient.STATELESS) == contains(operation, Resilient.STATEFUL)) {
                addViolation(operationName + " has to be annotated either as @Stateless or @Stateful");
            }

            // every operation has to be marked @DETERMINISTIC or @NON_DETERMINISTIC
            if (contains(operation, Resilient.DETERMINISTIC) == contains(operation, Resilient.NON_DETERMINISTIC)) {
                addViolation(operationName + " has to be annotated either as @Deterministic or @NonDeterministic");
            }

            // every operation has to have a @Validity annotation
            if (!contains(operation, Resilient.VALIDITY)) {
                addViolation(Resilient.VALIDITY + " annotation is missing for method '" + operationName + "'.");
            } else {
                // contains has just confirmed the annotation exists, so the lookup here is
                // non-null.
                checkValidity(getAnnotationsExpr(Resilient.VALIDITY, operation.annotations), operationName);
            }

            // Primitive and void returns are not ReferenceType and need no @Return; String gets no
            // exception here, unlike for parameters.
            if (operation.type instanceof ReferenceType) {
                if (!contains(operation, Resilient.RETURN)) {
                    addViolation("Since '" + ((ReferenceType) operation.type).getType().toString()
                            + "' is not a simple data type, the '@" + Resilient.RETURN + "' annotation is missing for method '"
                            + operationName + "'.");
                }
            }

            for (Parameter param : operation.params) {
                // one parameter of method which is no simple datatype
                if (param.getType() instanceof ReferenceType) {
                    // Reference-type parameters other than a plain String need @FileFormat; the
                    // check uses the printed inner type, so a written-out java.lang.String is not
                    // excused.
                    if (!((ReferenceType) param.getType()).getType().toString().equals("String")) {
                        if (param.getAnnotations() == null) {
                            addViolation("@FileFormat annotation is missing for parameter '"
                                    + param.getId() + "' of operation '" + operationName + "'.");
                            // A parameter with no annotations ends the parameter scan for this
                            // operation, so later parameters are not checked.
                            break;
                        } else {
                            boolean hasFileFormatAnnotation = false;
                            for (AnnotationExpr anno : param.getAnnotations()) {
                                if (anno.getName().getName().equals(Resilient.FILE_FORMAT)) {
                                    hasFileFormatAnnotation = true;
                                }
                            }

                            if (!hasFileFormatAnnotation) {
                                addViolation("@FileFormat annotation is missing for parameter '"
                                        + param.getId() + "' of operation '" + operationName + "'.");
                            }
                        }
                    }
                }
            }

        }

        // Demo pairing runs after the per-operation rules and adds to the same violation list.
        checkDemoOperations(operations, demoOperations);

        // Violations collected by any check above are turned into one exception ending with the
        // total count.
        if (validationExceptionStack.length() > 0) {
            validationExceptionStack.append(LINE);
            validationExceptionStack.append("\nIn total " + violationCounter + " validation violation(s) found!");
            throw new VerificationException(validationExceptionStack.toString());
        } else {
            System.out.println("\tMethod level annotations are valid.");
        }
    }

    /**
     * valueMap comes from ClassVisitor; the check passes when any visited type carries an
     * annotation named Resilient, whatever its members.
     */
    private static void doClassLevelVerification(Map<String, List<MemberValuePair>> valueMap) throws VerificationException {

        if (valueMap != null) {
            if (!valueMap.containsKey(Resilient.RESILIENT)) {
                throw new VerificationException("@Resilient on class level is missing.");
            } else {
                System.out.println("\tClass level annotations are valid.");
            }
        }
    }


    /**
     * Each regular operation x needs a demo operation named x followed by Demo, e.g. upload needs
     * uploadDemo; a demo operation without a regular counterpart is not flagged.
     */
    private static void checkDemoOperations(List<Operation> operations, List<Operation> demoOperations) {
        // look for a equivalent demo operation if non demo operation exists
        for (Operation operation : operations) {
            boolean exists = false;
            for (Operation demoOperation : demoOperations) {

                if (demoOperation.name
                        .equals(operation.name + Resilient.DEMO)) {

                    exists = true;
                }
            }
            if (!exists) {
                addViolation("No demo operation for operation '" + operation.name + "' provided. ");
            }
        }
    }

    private static boolean isEqual(AnnotationExpr a, AnnotationExpr b) {
        boolean isEqual = true;
        // check if one input has different name
        if (!(a.getName().getName().equals(b.getName().getName()))) {
            isEqual = false;
        }

        List<MemberValuePair> pairA = ((NormalAnnotationExpr) a)
                .getPairs();
        List<MemberValuePair> pairB = ((NormalAnnotationExpr) b)
                .getPairs();

        // check if one pair does not match
        if (!pairA.containsAll(pairB)) {
            isEqual = false;
        }

        return isEqual;
    }

    private static String checkValidity(AnnotationExpr annotationExpr, String operationName) {
        if (annotationExpr.getClass().equals(NormalAnnotationExpr.class)) {
            MemberValuePair pair = ((NormalAnnotationExpr) annotationExpr)
                    .getPairs().get(0);
            if (pair.getValue() instanceof StringLiteralExpr) {

                String endtime = ((StringLiteralExpr) pair.getValue()).getValue();

                Date rfc3339 = null;

                try {
                    // A string that fails to parse counts as one violation, and the future check
                    // below is then skipped because the date stays null.
                    rfc3339 = RFC3339.parse(endtime);
                } catch (java.text.ParseException e) {
                    addViolation("Input for @Validity (" + endtime + ") of operation  '" + operationName + "' is not RFC3339 compliant.");
                }
                Date currentDate = new Date(System.currentTimeMillis());
                // A parsable date earlier than the current moment is a violation, so a validity
                // that has already expired fails verification.
                if (rfc3339 != null && rfc3339.before(currentDate)) {
                    addViolation("Input for @Validity (" + endtime + ") of operation  '" + operationName + "' is not a date in future.");
                }

                return endtime;
            }
        }

        return "";
    }

    /**
     * get annotation Expression by name
     */
    private static AnnotationExpr getAnnotationsExpr(String annotationName, List<AnnotationExpr> annotations) {
        // Returns the first annotation with that simple name, or null when none matches.
        for (AnnotationExpr annotation : annotations) {
            if (annotation.getName().getName().equals(annotationName)) {
                return annotation;
            }
        }

        return null;
    }

    /**
     * Each message is prefixed with a newline, so the final exception text lists one violation per
     * line.
     */
    private static void addViolation(String msg) {
        VerificationChecker.violationCounter++;
        VerificationChecker.validationExceptionStack.append("\n" + msg);
    }

    /**
     * Matches on simple name only; annotation arguments are ignored.
     */
    private static boolean contains(Operation operation, String annotationName) {
        for (AnnotationExpr annotation : operation.annotations) {
            if (annotation.getName().getName().equals(annotationName)) {
                return true;
            }
        }

        return false;
    }
}
