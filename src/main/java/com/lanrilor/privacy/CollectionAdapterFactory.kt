package com.lanrilor.privacy

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Gives a GenericCollectionAdapter for every un-annotated collection type whose raw type is
 * [collectionType], filled through [createEmptyCollection].
 */
class CollectionAdapterFactory<TCollection : MutableCollection<Any>>(
    private val collectionType: Class<*>,
    private val createEmptyCollection: () -> TCollection
) : JsonAdapter.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Returning null lets Moshi try the next factory, so annotated types and subclasses of the
        // raw type go to other adapters.
        if (annotations.isNotEmpty() || Types.getRawType(type) != collectionType) return null
        // Only the element's raw class is kept, so a List<List<String>> element is read as a raw
        // List.
        val itemClass = Types.getRawType(Types.collectionElementType(type, Collection::class.java)) as Class<Any>
        // nullSafe reads and writes a JSON null as null without reaching the collection adapter.
        return GenericCollectionAdapter(itemClass, moshi, createEmptyCollection).nullSafe()
    }
}
