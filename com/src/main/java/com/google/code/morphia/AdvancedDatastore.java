package com.google.code.morphia;

import com.google.code.morphia.query.Query;
import com.google.code.morphia.query.UpdateOperations;
import com.mongodb.DBObject;
import com.mongodb.DBRef;
import com.mongodb.WriteConcern;

/**
 * Adds extra methods with Morphia specific features.
 *
 */
public interface AdvancedDatastore extends Datastore {
	
	/** Creates a DBRef by using the collection name from clazz, and the id. */
    <T, V> DBRef createRef(Class<T> clazz, V id);

    /** Creates a DBRef by using the collection name from the object */
    <T> DBRef createRef(T entity);
	
    
    // query
	<T> T get(Class<T> clazz, DBRef ref);
	
	/**
	 * Takes a kind string alone with no class. The get, find, save, delete and insert overloads
	 * below take the same kind string, unlike the class-only forms that get the collection name
	 * from clazz.
	 */
	long getCount(String kind);
	
	<T, V> T get(String kind, Class<T> clazz, V id);
	
	<T> Query<T> find(String kind, Class<T> clazz);

	<T, V> Query<T> find(String kind, Class<T> clazz, String property,
			V value, int offset, int size);
	
	// update / insert
	
	/** Saves the entity (replacing if the _id is already set) */
	<T> Key<T> save(String kind, T entity);
	
	<T> void delete(String kind, T entity);
	
	/**
	 * Inserts an entity (fails if the id already exists).
	 * @return the generated, or specified, Key&lt;T&gt;
	 */
	<T> Key<T> insert(String kind, T entity);

	/** Inserts the entity using the default WriteConcern (fails if the id already exists) */
	<T> Key<T> insert(T entity);

	/** 
	 * Insert an entity (fails if _id is already set) with the specified writeConcern
	 * @return the generated, or specified, Key&lt;T&gt;
	 */
	<T> Key<T> insert(T entity, WriteConcern wc);
	
	/** Inserts the entities (fails if any _id is already set) */
	<T> Iterable<Key<T>> insert(T... entities);
	
	/** Inserts the entities using the specified WriteConcern (fails if any _id is already set) */
	<T> Iterable<Key<T>> insert(Iterable<T> entities, WriteConcern wc);
	
	
	
	/**
	 * Creates a {@link Query} for the given type and using the collection associated with it.
	 * Also, adds the given raw query to the {@link Query}.
	 * @param <T> The type to query against
	 * @param clazz The type to query against
	 * @param q The raw query to use
	 * @return The {@link Query}
	 */
	<T> Query<T> createQuery(Class<T> clazz, DBObject q);
	
	/** Creates an UpdateOperation with the given operations (can be null) */
	<T> UpdateOperations<T> createUpdateOperations(Class<T> clazz, DBObject ops);

}
