/*
 * Runs the repository end to end against a live MongoDB. It empties the books collection, saves
 * three books and replaces one by its id. It then reads the books back by filter, in full and by
 * page, printing each id with its book. Books become JSON through Gson, and the repository maps
 * that JSON to and from the collection's documents. The repository hands back each stored book
 * paired with its ObjectId.
 */
import com.google.gson.Gson;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoCollection;
import com.rennoto.palatable.persistence.Entity;
import com.rennoto.palatable.persistence.Page;
import com.rennoto.palatable.persistence.mongo.repository.MongoRepository;
import com.rennoto.palatable.persistence.mongo.repository.NativeDriverBackedMongoRepository;
import com.rennoto.palatable.persistence.mongo.serialization.BidirectionalJsonSerializer;

import org.bson.Document;
import org.bson.types.ObjectId;

/**
 * Saves, changes and finds a few books through the library, printing what comes back.
 */
public class Example {

    static class Book {
        String title;
        int year;

        Book(String title, int year) {
            this.title = title;
            this.year = year;
        }

        @Override
        public String toString() {
            return title + " (" + year + ")";
        }
    }

    public static void main(String[] args) {
        // The first argument, when given, replaces the default local server address.
        String uri = args.length > 0 ? args[0] : "mongodb://localhost:27017";
        Gson gson = new Gson();

        try (MongoClient client = new MongoClient(new MongoClientURI(uri))) {
            MongoCollection<Document> books = client.getDatabase("example").getCollection("books");
            // Dropping the collection first makes every run start empty, so the printed lists hold
            // only the three books saved below.
            books.drop();

            MongoRepository<Book> repository = new NativeDriverBackedMongoRepository<>(Book.class, books,
                    new BidirectionalJsonSerializer<Book>() {
                        public String serialize(Book book) {
                            return gson.toJson(book);
                        }

                        public Book deserialize(Class<Book> type, String json) {
                            return gson.fromJson(json, type);
                        }
                    });

            Entity<Book, ObjectId> dune = repository.save(new Book("Dune", 1956));
            repository.save(new Book("Emma", 1815));
            repository.save(new Book("Ulysses", 1922));
            System.out.println("saved: " + dune.id() + " " + dune.get());

            // Saving an Entity that carries dune's id replaces that record, correcting the year,
            // instead of adding a fourth book.
            Entity<Book, ObjectId> fixed = repository.save(Entity.entity(new Book("Dune", 1965), dune.id()));
            System.out.println("saved again: " + fixed.id() + " " + fixed.get());

            repository.findOne(new Document("title", "Emma"))
                    .ifPresent(found -> System.out.println("found one: " + found.id() + " " + found.get()));

            System.out.println("all:");
            repository.find().forEach(entity -> System.out.println("  " + entity.id() + " " + entity.get()));

            System.out.println("page 2 of size 2:");
            // Page numbers start at 1, so page 2 of size 2 skips the first two of the three books
            // and prints one.
            repository.find(Page.page(2).size(2))
                    .forEach(entity -> System.out.println("  " + entity.id() + " " + entity.get()));
        }
    }
}
