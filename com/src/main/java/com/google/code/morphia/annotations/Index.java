package com.google.code.morphia.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for specifing MongoDB indexes on entities
 * 
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Index {
	
	/** Comma-delimited string of fields and their ascending/descending flags */
	String value();

	/** Optional name of the index, auto-generated if not given */
	String name() default "";

	/** If the index should be unique or not */
	boolean unique() default false;
	
	/** Drops duplicates during index generation */
	boolean dropDups() default false;

	/** Creates the index in the background */
	boolean background() default false;

	/** Creates the index as a sparse index */
	boolean sparse() default false;

	/** Disables the validation of the index fields */
	boolean disableValidation() default false;
}
