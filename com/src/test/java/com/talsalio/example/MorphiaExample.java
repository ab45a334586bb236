/*
 * Maps ServiceEntry with Morphia and exposes connect, which builds a datastore on the "resilient"
 * database for a given server address; the datastore test reuses it. main starts an in-memory
 * server on a bound address and stores entries both under the "archive" kind and in the mapped
 * collection. It then prints counts, lookups, queries and the index list after ensureIndexes.
 * Shutdown sits in finally so the server stops on any failure.
 */
package com.talsalio.example;

import java.net.InetSocketAddress;

import org.bson.types.ObjectId;

import com.google.code.morphia.AdvancedDatastore;
import com.google.code.morphia.Key;
import com.google.code.morphia.Morphia;
import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Id;
import com.google.code.morphia.annotations.Index;
import com.google.code.morphia.annotations.Indexed;
import com.google.code.morphia.annotations.Indexes;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Shows Morphia's datastore at work through the project's AdvancedDatastore,
 * against mongo-java-server, an in-memory stand-in for a MongoDB server.
 */
public class MorphiaExample {

	@Entity("services")
	@Indexes(@Index(value = "name, -version", name = "name_version"))
	public static class ServiceEntry {
		@Id
		public ObjectId id;

		@Indexed
		public String name;

		public int version;

		/**
		 * Morphia needs the no-argument constructor to rebuild entities from stored documents.
		 */
		public ServiceEntry() {
		}

		public ServiceEntry(String name, int version) {
			this.name = name;
			this.version = version;
		}

		@Override
		public String toString() {
			return name + " v" + version;
		}
	}

	/** takes Morphia's datastore for the server at the address as AdvancedDatastore */
	public static AdvancedDatastore connect(InetSocketAddress address) throws Exception {
		MongoClient client = new MongoClient(new ServerAddress(address));
		// The cast succeeds only if the datastore Morphia creates implements AdvancedDatastore.
		return (AdvancedDatastore) new Morphia().map(ServiceEntry.class).createDatastore(client, "resilient");
	}

	public static void main(String[] args) throws Exception {
		MongoServer server = new MongoServer(new MemoryBackend());
		try {
			AdvancedDatastore ds = connect(server.bind());

			// After the next line, "archive" holds billing v1 and v2, while "services" receives
			// shipping v3 and billing v4.
			Key<ServiceEntry> saved = ds.save("archive", new ServiceEntry("billing", 1));
			ds.insert("archive", new ServiceEntry("billing", 2));
			ds.insert(new ServiceEntry("shipping", 3));
			ds.insert(new ServiceEntry("billing", 4));
			System.out.println("save and insert into 'archive': " + saved.getId());
			System.out.println("getCount('archive'): " + ds.getCount("archive"));
			System.out.println("get('archive', id): " + ds.get("archive", ServiceEntry.class, saved.getId()));
			System.out.println("find('archive'): " + ds.find("archive", ServiceEntry.class).asList());
			// The trailing 0 and 10 are offset and limit; only billing v2 matches version 2 in
			// "archive".
			System.out.println("find('archive', version = 2): "
					+ ds.find("archive", ServiceEntry.class, "version", 2, 0, 10).asList());
			System.out.println("createQuery({name: 'billing'}): "
					+ ds.createQuery(ServiceEntry.class, new BasicDBObject("name", "billing")).asList());

			ds.ensureIndexes();
			System.out.println("ensureIndexes: " + ds.getCollection(ServiceEntry.class).getIndexInfo());
		} finally {
			server.shutdownNow();
		}
	}
}
