/*
 * Converts values to JSON text and back, given the target class.
 */
package com.rennoto.palatable.persistence.mongo.serialization;

public interface BidirectionalJsonSerializer<Value> {

    String serialize(Value object);

    Value deserialize(Class<Value> objectType, String json);
}
