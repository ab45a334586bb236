package com.google.code.morphia.annotations;

import com.google.code.morphia.utils.IndexDirection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Creates an index on the field.
 * 
 *
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Indexed {
	
	/** The direction of the index (ASC for 1, and DESC for -1) */
	IndexDirection value() default IndexDirection.ASC;
	
	/** Optional name of the index */
	String name() default "";
	
	/** If the index should be unique or not */
	boolean unique() default false;
	
	/** Drops duplicates during index generation */
	boolean dropDups() default false;
	
	/** Creates the index in the background */
	boolean background() default false;

	/** Creates the index as a sparse index */
	boolean sparse() default false;
	
}
