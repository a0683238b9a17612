/*
 * Checks the Mongo repository against an in-memory server that is started fresh for every test.
 * Each test therefore begins with an empty collection and can count records and rely on their save
 * order. Items pass through Gson both ways. Results are read back either through the repository or
 * directly from the raw collection, to see what was really stored.
 */
package com.rennoto.palatable.persistence.mongo.repository;

import com.google.gson.Gson;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoCollection;
import com.rennoto.palatable.persistence.Entity;
import com.rennoto.palatable.persistence.Page;
import com.rennoto.palatable.persistence.mongo.serialization.BidirectionalJsonSerializer;
import de.bwaldvogel.mongo.InMemoryMongoServer;
import de.bwaldvogel.mongo.MongoServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class NativeDriverBackedMongoRepositoryTest {

    static class Item {
        String name;
        /**
         * Set only in the save test, so that a payload which already carries an _id can be checked
         * not to decide the stored id.
         */
        Object _id;

        Item(String name) {
            this.name = name;
        }
    }

    private MongoServer server;
    private MongoClient client;
    private MongoCollection<Document> collection;
    private MongoRepository<Item> repository;

    @BeforeEach
    void connect() {
        server = new InMemoryMongoServer();
        client = new MongoClient(new ServerAddress(server.bind()));
        collection = client.getDatabase("test").getCollection("items");
        Gson gson = new Gson();
        repository = new NativeDriverBackedMongoRepository<>(Item.class, collection,
                new BidirectionalJsonSerializer<Item>() {
                    public String serialize(Item item) {
                        return gson.toJson(item);
                    }

                    public Item deserialize(Class<Item> type, String json) {
                        return gson.fromJson(json, type);
                    }
                });
    }

    /**
     * The client is closed before the server it is bound to is shut down.
     */
    @AfterEach
    void disconnect() {
        client.close();
        server.shutdownNow();
    }

    /**
     * Collects names in iteration order, so assertions check order as well as content.
     */
    private static List<String> names(Iterable<Entity<Item, ObjectId>> entities) {
        List<String> names = new ArrayList<>();
        entities.forEach(entity -> names.add(entity.get().name));
        return names;
    }

    /**
     * Saves item0 up to item(count-1) one by one, in that order.
     */
    private void saveNumbered(int count) {
        for (int i = 0; i < count; i++) {
            repository.save(new Item("item" + i));
        }
    }

    @Test
    void pageKeepsIndexAndRefusesValuesBelowOne() {
        assertEquals(3, Page.page(3).size(10).index());
        assertEquals(10, Page.page(3).size(10).size());
        // Index and size both start at 1; zero is refused as soon as it is set.
        assertThrows(IllegalArgumentException.class, () -> Page.page(0));
        assertThrows(IllegalArgumentException.class, () -> Page.page(1).size(0));
    }

    @Test
    void saveStoresPayloadUnderFreshId() {
        Item item = new Item("apple");
        item._id = "carried";

        // The payload's own _id value is expected to be overridden by a fresh ObjectId, and the
        // record is stored under that ObjectId.
        Entity<Item, ObjectId> saved = repository.save(item);

        Document stored = collection.find().first();
        assertEquals(1, collection.countDocuments());
        assertEquals(saved.id(), stored.get("_id"));
        assertEquals("apple", stored.getString("name"));
        assertEquals("apple", saved.get().name);
    }

    @Test
    void saveEntityReplacesOnlyItsRecord() {
        Entity<Item, ObjectId> apple = repository.save(new Item("apple"));
        Entity<Item, ObjectId> pear = repository.save(new Item("pear"));

        repository.save(Entity.entity(new Item("plum"), apple.id()));

        assertEquals("plum", collection.find(new Document("_id", apple.id())).first().getString("name"));
        assertEquals("pear", collection.find(new Document("_id", pear.id())).first().getString("name"));
        // A count of two shows that the entity save replaced the record in place rather than
        // inserting a new one.
        assertEquals(2, collection.countDocuments());
    }

    @Test
    void findOneGivesFirstMatchOrEmpty() {
        // An empty collection yields an empty Optional rather than an error.
        assertEquals(Optional.empty(), repository.findOne());
        saveNumbered(3);

        assertEquals("item0", repository.findOne().get().get().name);
        assertEquals("item2", repository.findOne(new Document("name", "item2")).get().get().name);
        assertEquals(Optional.empty(), repository.findOne(new Document("name", "none")));
    }

    @Test
    void findGivesAllOrMatchingRecordsAndIteratesTwice() {
        saveNumbered(3);

        // The iterable is built once and read twice below, so find must not return results that
        // can be consumed only once.
        Iterable<Entity<Item, ObjectId>> matching = repository.find(new Document("name", "item1"));

        assertEquals(List.of("item0", "item1", "item2"), names(repository.find()));
        assertEquals(List.of("item1"), names(matching));
        assertEquals(List.of("item1"), names(matching));
    }

    @Test
    void findPageSkipsEarlierPages() {
        saveNumbered(25);

        // Page 3 of size 10 skips the first 20 of the 25 items, leaving item20 to item24.
        assertEquals(List.of("item20", "item21", "item22", "item23", "item24"),
                names(repository.find(Page.page(3).size(10))));
        // The filter is applied before paging, so its one match fits on page 1.
        assertEquals(List.of("item24"),
                names(repository.find(new Document("name", "item24"), Page.page(1).size(10))));
        // A page far past the end gives an empty list, not a failure.
        assertEquals(List.of(), names(repository.find(Page.page(Integer.MAX_VALUE).size(2))));
    }
}
