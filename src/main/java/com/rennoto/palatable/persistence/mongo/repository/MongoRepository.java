package com.rennoto.palatable.persistence.mongo.repository;

import com.rennoto.palatable.persistence.Entity;
import com.rennoto.palatable.persistence.Page;
import com.rennoto.palatable.persistence.repository.Repository;

import java.util.Optional;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

/**
 * MongoDB-specific extension to {@link Repository} that defines typical type parameters and provides convenient
 * {@link #find()} and {@link #findOne()} overloads.
 *
 * @param <Payload> the deserialized result datatype
 */
public interface MongoRepository<Payload> extends Repository<Payload, ObjectId, Bson> {

    /**
     * {@inheritDoc}
     */
    @Override
    default Optional<Entity<Payload, ObjectId>> findOne() {
        // An empty Document matches every record, so the no-query overloads hand off to the query
        // versions.
        return findOne(new Document());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    default Iterable<Entity<Payload, ObjectId>> find() {
        return find(new Document());
    }

    /**
     * Paging over all records also uses an empty query, so paging rules live in one place.
     */
    @Override
    default Iterable<Entity<Payload, ObjectId>> find(Page page) {
        return find(new Document(), page);
    }
}
