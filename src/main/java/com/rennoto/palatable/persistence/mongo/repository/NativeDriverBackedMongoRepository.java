/*
 * Stores payloads in a MongoDB collection and loads them back by way of JSON. Writes serialize the
 * payload, parse the JSON into a Document and set its _id. Reads turn each stored document back
 * into a payload of payloadClass through toEntity, paired with the document's _id. The find
 * methods return Iterables whose each iterator() call streams the driver's FindIterable afresh.
 */
package com.rennoto.palatable.persistence.mongo.repository;

import com.rennoto.palatable.persistence.Entity;
import com.rennoto.palatable.persistence.Page;
import com.rennoto.palatable.persistence.mongo.serialization.BidirectionalJsonSerializer;
import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.util.JSON;

import java.util.Optional;
import java.util.stream.StreamSupport;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

/**
 * <p>A MongoDB implementation of the {@link MongoRepository} interface backed by the native mongo Java driver. A
 * {@link BidirectionalJsonSerializer} is used to convert payloads to and from the JSON form of the stored
 * documents.</p>
 *
 * @param <Payload> the deserialized result datatype
 */
public class NativeDriverBackedMongoRepository<Payload> implements MongoRepository<Payload> {

    private final Class<Payload> payloadClass;
    private final MongoCollection<Document> collection;
    private final BidirectionalJsonSerializer<Payload> payloadSerializer;

    public NativeDriverBackedMongoRepository(Class<Payload> payloadClass,
                                             MongoCollection<Document> collection,
                                             BidirectionalJsonSerializer<Payload> payloadSerializer) {
        this.payloadClass = payloadClass;
        this.collection = collection;
        this.payloadSerializer = payloadSerializer;
    }

    @Override
    public Optional<Entity<Payload, ObjectId>> findOne(Bson query) {
        Document record = collection.find(query)
                .first();

        // first() yields null when nothing matches, which ofNullable turns into an empty Optional.
        return Optional.ofNullable(record).map(this::toEntity);
    }

    @Override
    public Iterable<Entity<Payload, ObjectId>> find(Bson query) {
        FindIterable<Document> records = collection.find(query);

        return () -> StreamSupport.stream(records.spliterator(), false)
                .map(this::toEntity).iterator();
    }

    @Override
    public Iterable<Entity<Payload, ObjectId>> find(Bson query, Page page) {
        // Computed in long so large index-size products do not overflow int; index 3 with size 20
        // gives a skip of 40.
        long skip = (long) (page.index() - 1) * page.size();

        // The driver's skip takes an int, so larger values are clamped; index 2 with size
        // Integer.MAX_VALUE gives 2147483647, which fits exactly.
        FindIterable<Document> records = collection.find(query)
                .skip(skip > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) skip)
                .limit(page.size());

        return () -> StreamSupport.stream(records.spliterator(), false)
                .map(this::toEntity).iterator();
    }

    @Override
    public Entity<Payload, ObjectId> save(Payload payload) {
        // The cast requires the serialized JSON to be an object at the top level.
        Document record = new Document((BasicDBObject) JSON.parse(payloadSerializer.serialize(payload)));

        // A freshly generated id overwrites any _id the serialized payload carried.
        record.put("_id", ObjectId.get());

        collection.insertOne(record);

        return toEntity(record);
    }

    @Override
    public Entity<Payload, ObjectId> save(Entity<Payload, ObjectId> entity) {
        Document record = new Document((BasicDBObject) JSON.parse(payloadSerializer.serialize(entity.get())));

        // The replacement carries the same id as the filter so the stored document keeps its
        // identity.
        record.put("_id", entity.id());

        // Called without upsert options, so if no document has this id nothing is stored, while
        // the given entity is still returned.
        collection.replaceOne(new Document("_id", entity.id()), record);

        return entity;
    }

    /**
     * Shared by every read and by save(Payload); the document's _id must hold an ObjectId for the
     * cast to succeed.
     */
    protected final Entity<Payload, ObjectId> toEntity(Document document) {
        Payload payload = payloadSerializer.deserialize(payloadClass, document.toJson());

        return Entity.entity(payload, (ObjectId) document.get("_id"));
    }
}
