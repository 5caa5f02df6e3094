/*
 * Converts a collection to and from a JSON array, handing each element to a Moshi adapter for the
 * element class and filling a caller-supplied empty collection when reading.
 */
package com.lanrilor.privacy

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson

class GenericCollectionAdapter<TItem, TCollection : Collection<TItem>>(
    clazz: Class<TItem>,
    moshi: Moshi,
    createEmptyCollection: () -> TCollection
) : JsonAdapter<TCollection>() {

    private val collectionFactory: () -> TCollection = createEmptyCollection
    private val itemAdapter: JsonAdapter<TItem> = moshi.adapter(clazz)

    @FromJson
    override fun fromJson(reader: JsonReader): TCollection? {
        // The collection returned by the factory must support add; a read-only one fails when the
        // first item is added.
        val collection = collectionFactory() as MutableCollection<TItem>
        reader.beginArray()
        while (reader.hasNext()) {
            val item = itemAdapter.fromJson(reader)
            // null entries are skipped
            if (item != null) {
                collection.add(item)
            }
        }

        reader.endArray()
        return collection as TCollection
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: TCollection?) {
        writer.beginArray();
        // A null collection is written as an empty array, so it reads back as an empty collection
        // rather than null.
        value?.forEach { item ->
            itemAdapter.toJson(writer, item)
        }
        writer.endArray();
    }
}
