/*
 * Models one annotated method parsed from Java source: its name, AST return type, parameters and
 * annotations, plus plain string fields derived from them. The constructor flags demo methods at
 * once. toSerialize then fills behaviour, validity, returnFormat and fileFormats from the
 * annotations so those values survive Java serialization, because the AST fields are transient and
 * are not written. equals compares two operations by name, node kinds and annotation names, and
 * the version comparison relies on it through List.equals and containsAll.
 */
package com.talsalio.main;

import com.talsalio.annotations.Demo;

import japa.parser.ast.body.Parameter;
import japa.parser.ast.expr.AnnotationExpr;
import japa.parser.ast.expr.MemberValuePair;
import japa.parser.ast.expr.NormalAnnotationExpr;
import japa.parser.ast.expr.StringLiteralExpr;
import japa.parser.ast.type.Type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Operation implements Serializable {
    /**
     * Method name as parsed; equals compares it exactly, and the demo pairing check appends the
     * demo suffix to it.
     */
    String name;
    /**
     * Contains all behaviour like stateless/stateful
     * Deterministic/nonderministic
     */
    String behaviour;

    /**
     * The validity annotation of method
     * in RFC 3339 format
     */
    String validity;

    /**
     * a format list of every file input
     */
    Map<String, String> fileFormats;

    /**
     * Indicator if it is demo method
     */
    boolean demo = false;
    /**
     * The format of return of method
     */
    String returnFormat;

    /**
     * Simple name of the Demo annotation, matched against each annotation's simple name; being
     * static, it is not part of the serialized form.
     */
    private static final String DEMO = Demo.class.getSimpleName();

    /**
     * The AST fields are transient, so only the string, map and flag fields are written, and after
     * reading an Operation back these three are null.
     */
    transient Type type;
    transient List<AnnotationExpr> annotations;
    transient List<Parameter> params;


    public Operation(String name, Type type, List<Parameter> params,
                     List<AnnotationExpr> annotations) {
        this.name = name;
        this.type = type;
        // A null parameter list becomes empty so equals and toSerialize can iterate it directly;
        // annotations get no such default and must be non-null, since isDemo below iterates them
        // straight away.
        this.params = (params != null) ? params : new ArrayList<Parameter>();
        this.annotations = annotations;

        // Computed once here, so later changes to the annotation list do not update the flag.
        this.demo = isDemo();
    }

    /**
     * Linear scan by simple annotation name; the annotation's arguments are ignored.
     */
    public boolean isDemo() {
        for (AnnotationExpr annotation : this.annotations) {
            if (annotation.getName().getName().equals(DEMO)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Operation))
            return false;

        Operation other = (Operation) obj;

        // Names must match exactly, case included.
        if (!this.name.equals(other.name))
            return false;

        // Only the AST node class of the return type is compared, not the type's name, so
        // returning String and returning Date count as equal, while a primitive and a reference
        // type differ.
        if (this.type.getClass() != other.type.getClass())
            return false;

        Parameter[] params1 = this.params.toArray(new Parameter[this.params.size()]);
        Parameter[] params2 = other.params.toArray(new Parameter[other.params.size()]);

        // Parameters must match in count, order and name, and each pair of types must be the same
        // node class; e.g. (String a, int b) differs from (int b, String a).
        if (params1.length == params2.length) {
            for (int i = 0; i < params1.length; i++) {
                if (!params1[i].getId().getName().equals(params2[i].getId().getName())
                        || params1[i].getType().getClass() != params2[i].getType().getClass())
                    return false;
            }
        } else {
            return false;
        }

        AnnotationExpr annos1[] = this.annotations.toArray(new AnnotationExpr[this.annotations.size()]);
        AnnotationExpr annos2[] = other.annotations.toArray(new AnnotationExpr[other.annotations.size()]);

        // Annotations are compared by simple name in declared order only, so their arguments, such
        // as a changed Validity date, do not affect equality.
        if (annos1.length == annos2.length) {
            for (int i = 0; i < annos1.length; i++) {
                if (!annos1[i].getName().getName().equals(annos2[i].getName().getName()))
                    return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /***
     * this method transfer a operation format to a no DOT format
     * this is necessary for the serialisation.
     *
     * The following annotations get removed during the serialisation:
     *  - Stateless
     *  - Stateful
     *  - Deterministic
     *  - NoneDeterministic
     *  - FileFormat
     *  - Return
     */
    public Operation toSerialize() {
        // The builder is recreated on each call, so behaviour is replaced rather than extended
        // when toSerialize runs again.
        StringBuilder _behaviour = new StringBuilder();

        for (AnnotationExpr annotationExpr : annotations) {
            String name = annotationExpr.getName().getName();
            String value = getValue(annotationExpr);

            // Text is appended in annotation order: @Stateless followed by @Deterministic gives
            // "Stateless, Deterministic". Annotation names not listed here are ignored.
            switch (name) {
                case "Stateless":
                    _behaviour.append(Resilient.STATELESS + ", ");
                    break;
                case "Stateful":
                    _behaviour.append(Resilient.STATEFUL + ", ");
                    break;
                case "Deterministic":
                    _behaviour.append(Resilient.DETERMINISTIC);
                    break;
                case "NoneDeterministic":
                    _behaviour.append(Resilient.NON_DETERMINISTIC);
                    break;
                // Validity and Return take the first member's string literal through getValue, or
                // an empty string when there is none.
                case "Validity":
                    validity = value;
                    break;
                case "Return":
                    returnFormat = value;
                    break;
            }
        }
        this.behaviour = _behaviour.toString();

        // Every named-member parameter annotation whose first value is a string literal is
        // recorded under the parameter name, whatever the annotation is called; a later one on the
        // same parameter overwrites the earlier one.
        for (Parameter parameter : params) {
            List<AnnotationExpr> annotationExprs = (parameter.getAnnotations() != null) ? parameter.getAnnotations() : new ArrayList<>();

            for (AnnotationExpr annotationExpr : annotationExprs) {
                if (annotationExpr.getClass().equals(NormalAnnotationExpr.class)) {
                    MemberValuePair pair = ((NormalAnnotationExpr) annotationExpr)
                            .getPairs().get(0);
                    if (pair.getValue() instanceof StringLiteralExpr) {
                        addFileFormat(parameter.getId().getName(), ((StringLiteralExpr) pair.getValue()).getValue());
                    }
                }
            }
        }

        // Mutates and returns this same instance.
        return this;
    }

    /**
     * Reads only the first member pair of a NormalAnnotationExpr; any other annotation form, or a
     * first value that is not a string literal, yields an empty string.
     */
    private String getValue(AnnotationExpr annotationExpr) {
        if (annotationExpr.getClass().equals(NormalAnnotationExpr.class)) {
            MemberValuePair pair = ((NormalAnnotationExpr) annotationExpr)
                    .getPairs().get(0);
            if (pair.getValue() instanceof StringLiteralExpr) {
                return ((StringLiteralExpr) pair.getValue()).getValue();
            }
        }

        return "";
    }

    @Override
    public String toString() {
        return "Operation{" +
                "name='" + name + '\'' +
                ", behaviour='" + behaviour + '\'' +
                ", validity='" + validity + '\'' +
                ", fileFormats=" + fileFormats +
                ", returnFormat='" + returnFormat + '\'' +
                '}';
    }

    /**
     * Creates the map lazily, so getFileFormats returns null until the first entry is added.
     */
    public void addFileFormat(String parameterName, String fileFormat) {
        if (fileFormats == null) {
            fileFormats = new HashMap<>();
        }

        fileFormats.put(parameterName, fileFormat);
    }

    public String getReturnFormat() {
        return returnFormat;
    }

    public void setReturnFormat(String returnFormat) {
        this.returnFormat = returnFormat;
    }

    public Map<String, String> getFileFormats() {
        return fileFormats;
    }

    public void setFileFormats(Map<String, String> fileFormats) {
        this.fileFormats = fileFormats;
    }

    public String getBehaviour() {
        return behaviour;
    }

    public void setBehaviour(String behaviour) {
        this.behaviour = behaviour;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static String getDemo() {
        return DEMO;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }
}
