/*
 * Starts an in-memory MongoDB server, connects Morphia's datastore to it through
 * MorphiaExample.connect, and checks that an entity saved into a named kind is counted and read
 * back from that kind. An entity saved without a kind goes to the mapped collection instead. It
 * then checks that ensureIndexes builds the indexes the entity's annotations declare.
 */
package com.google.code.morphia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.mongodb.DBObject;
import com.talsalio.example.MorphiaExample;
import com.talsalio.example.MorphiaExample.ServiceEntry;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

class AdvancedDatastoreTest {

	@Test
	void entitySavedIntoKindComesBackAndIndexesAreMade() throws Exception {
		MongoServer server = new MongoServer(new MemoryBackend());
		try {
			AdvancedDatastore ds = MorphiaExample.connect(server.bind());
			Key<ServiceEntry> key = ds.save("archive", new ServiceEntry("billing", 7));
			ds.save(new ServiceEntry("shipping", 1));

			// Only one entry is counted because the "shipping" entry was saved without a kind, so
			// it went to the mapped collection rather than "archive".
			assertEquals(1, ds.getCount("archive"));
			assertEquals(7, ds.get("archive", ServiceEntry.class, key.getId()).version);

			ds.ensureIndexes();
			List<Object> indexes = new ArrayList<>();
			for (DBObject index : ds.getCollection(ServiceEntry.class).getIndexInfo()) {
				// Spaces are stripped so the key document's text compares the same however
				// toString spaces it.
				indexes.add(index.get("key").toString().replace(" ", ""));
			}
			// Three indexes are expected: the _id index MongoDB keeps on every collection, "name"
			// from @Indexed, and the compound one from @Indexes.
			assertEquals(3, indexes.size(), indexes.toString());
			assertTrue(indexes.contains("{\"name\":1}"), indexes.toString());
			assertTrue(indexes.contains("{\"name\":1,\"version\":-1}"), indexes.toString());
		} finally {
			// Shutdown runs in finally so the bound server stops even when an assertion fails.
			server.shutdownNow();
		}
	}
}
