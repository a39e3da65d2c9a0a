/*
 * Turns serializable values into nested mutable maps and lists through two custom encoders, and
 * moves the id between "_id" and "id". encodeToMap drives a MapEncoder: each element name it
 * receives becomes the key for the next value. Each nested object or collection gets a child
 * encoder whose map or list is placed in the parent before it is filled, so the whole tree is
 * reachable from the root map. Collections go to ListEncoder, which also rebuilds Map values from
 * alternating key and value elements. addBackTheId copies "id" to "_id" on a JSON object.
 */
package com.seldaro.storage.collection

import com.seldaro.core.network.AppJson
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.AbstractEncoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

open class DatabaseCollectionHelper {

  val json: Json = AppJson.json

  fun <T> encodeToMap(serializer: SerializationStrategy<T>, value: T): MutableMap<String, Any?> {
    // The root flag is set only for a sealed serializer, whose type and value elements then encode
    // into one flat map.
    val mapEncoder = MapEncoder(serializer.descriptor.kind is PolymorphicKind.SEALED)
    mapEncoder.encodeSerializableValue(serializer, value)


    val updatedMap = mapEncoder.map
    // Renames "_id" to "id", so {"_id":"a1"} becomes {"id":"a1"}. If there is no "_id", "id" keeps
    // its own value.
    updatedMap["id"] = updatedMap["_id"] ?: updatedMap["id"]
    // The assignment above always leaves an "id" entry, holding null when neither key existed.
    updatedMap.remove("_id")

    return updatedMap
  }

  fun <T> getCollectionName(serializer: KSerializer<T>): String {
    // For example, serial name "com.seldaro.Billing" gives "Billing"; a name with no dots is
    // returned whole.
    val fullName = serializer.descriptor.serialName
    return fullName.split(".").last()
  }

  /** With [entries], the elements are a Map's key, value, key, value... and are paired into it. */
  class ListEncoder(private val entries: MutableMap<String, Any?>? = null) : AbstractEncoder() {
    val list = mutableListOf<Any?>()
    override val serializersModule: SerializersModule = EmptySerializersModule()
    override fun encodeValue(value: Any) {
      list.add(value)
    }

    /**
     * Goes through the decimal text, so 0.1f is stored as 0.1 rather than 0.10000000149011612.
     */
    override fun encodeFloat(value: Float) {
      list.add(value.toString().toDouble())
    }

    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) {
      list.add(enumDescriptor.getElementName(index))
    }

    override fun encodeNull() {
      list.add(null)
    }

    override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder {
      val childEncoder = MapEncoder(descriptor.kind is PolymorphicKind.SEALED)
      list.add(childEncoder.map)
      return childEncoder
    }

    override fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder {
      val entries = mutableMapOf<String, Any?>().takeIf { descriptor.kind == StructureKind.MAP }
      val childEncoder = ListEncoder(entries)
      list.add(entries ?: childEncoder.list)
      return childEncoder
    }

    override fun endStructure(descriptor: SerialDescriptor) {
      // Pairs the flat elements: ["a", 1, "b", 2] gives {a=1, b=2}; keys go through toString, and
      // a repeated key keeps its last value.
      entries?.putAll(list.chunked(2) { it[0].toString() to it[1] })
    }
  }

  class MapEncoder(val sealed: Boolean = false) : AbstractEncoder() {
    override val serializersModule: SerializersModule = EmptySerializersModule()
    val map = mutableMapOf<String, Any?>()
    /**
     * Name of the element last announced by encodeElement; every following primitive is stored
     * under it.
     */
    private var _key: String? = null
    private var flattened = false

    /** Returns `true` if the key has been set via encodeElement(). */
    fun hasKey(): Boolean = _key != null

    /**
     * Throws IllegalStateException when a primitive arrives with no element name, such as a bare
     * value at the root.
     */
    private fun getKey(): String {
      return _key ?: error("Key must be set via encodeElement() before accessing")
    }

    override fun encodeValue(value: Any) {
      map[getKey()] = value
    }

    override fun encodeFloat(value: Float) {
      map[getKey()] = value.toString().toDouble()
    }

    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) {
      map[getKey()] = enumDescriptor.getElementName(index)
    }

    override fun encodeNull() {
      map[getKey()] = null
    }

    override fun encodeElement(descriptor: SerialDescriptor, index: Int): Boolean {
      _key = descriptor.getElementName(index)
      return true
    }

    override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder {
      // No key yet means this is the root object, whose fields belong directly in this map.
      if (!hasKey()) {
        return this
      }
      // A sealed subclass body under "value" is flattened into this map instead of being nested.
      // Only that first "value" is: a property of the subclass named "value" stays nested.
      if (sealed && !flattened && getKey() == "value") {
        flattened = true
        return this
      }

      val childEncoder = MapEncoder(descriptor.kind is PolymorphicKind.SEALED)
      map[getKey()] = childEncoder.map
      return childEncoder
    }

    override fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder {
      val entries = mutableMapOf<String, Any?>().takeIf { descriptor.kind == StructureKind.MAP }
      val listEncoder = ListEncoder(entries)
      // For a Map property, the key points at the entries map, which ListEncoder fills at
      // endStructure.
      map[getKey()] = entries ?: listEncoder.list
      return listEncoder
    }
  }

  fun addBackTheId(data: JsonElement?): JsonObject {
    // jsonObject throws IllegalArgumentException if data is not a JSON object; null data yields an
    // empty object.
    val jsonData = data?.jsonObject?.toMutableMap()


    val idValue = jsonData?.get("id")

    return if (jsonData != null) {
      // Example: {"id":"a1"} becomes {"id":"a1","_id":"a1"}; a JsonNull id is not Kotlin null, so
      // it is copied too.
      if (idValue != null) {
        jsonData["_id"] = idValue // copy value under new key
      }
      JsonObject(jsonData)
    } else {
      JsonObject(emptyMap())
    }
  }
}
