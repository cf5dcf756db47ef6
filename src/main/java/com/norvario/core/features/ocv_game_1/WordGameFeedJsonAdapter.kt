/*
 * Converts WordGameFeed to and from JSON for Moshi. fromJson sends the "words" and "dictionary"
 * values to delegate adapters created once per adapter instance, and records in a bit mask which
 * keys it saw. If both keys appeared, it calls the primary constructor. Otherwise it uses the
 * constructor that fills in defaults. toJson always writes both keys, null values included.
 */
package com.norvario.core.features.ocv_game_1

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

    class WordGameFeedJsonAdapter(
        moshi: Moshi
    ) : JsonAdapter<WordGameFeed>() {
      private val options: JsonReader.Options = JsonReader.Options.of("words",
          "dictionary")

      private val nullableListOfWordGameWordAdapter: JsonAdapter<List<WordGameWord>?> =
          moshi.adapter(Types.newParameterizedType(List::class.java, WordGameWord::class.java),
          emptySet(), "words")

      private val nullableMapOfStringListOfStringAdapter: JsonAdapter<Map<String,
          List<String>>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
          Types.newParameterizedType(List::class.java, String::class.java)), emptySet(),
          "dictionary")

      @Volatile
      private var constructorRef: Constructor<WordGameFeed>? = null

      override fun toString(): String = buildString(34) {
          append("GeneratedJsonAdapter(").append("WordGameFeed").append(')')
      }

      override fun fromJson(reader: JsonReader): WordGameFeed {
        var words: List<WordGameWord>? = null
        var dictionary: Map<String, List<String>>? = null
        // mask0 starts with every bit set. Clearing bit 0 marks words as seen, and clearing bit 1
        // marks dictionary as seen.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
            0 -> {
              words = nullableListOfWordGameWordAdapter.fromJson(reader)
              mask0 = mask0 and 0xfffffffe.toInt()
            }
            1 -> {
              dictionary = nullableMapOfStringListOfStringAdapter.fromJson(reader)
              mask0 = mask0 and 0xfffffffd.toInt()
            }
            -1 -> {
              // Unknown keys are skipped along with their values.
              reader.skipName()
              reader.skipValue()
            }
          }
        }
        reader.endObject()
        // 0xfffffffc means both low bits are cleared. Example: JSON holding only "words" leaves
        // 0xfffffffe, so bit 1 stays set and dictionary takes its default through the constructor
        // path below.
        if (mask0 == 0xfffffffc.toInt()) {
          return WordGameFeed(
              words,
              dictionary
          )
        }
        // The defaults constructor is found by reflection on first use and kept in the volatile
        // constructorRef.
        val localConstructor: Constructor<WordGameFeed> = this.constructorRef ?:
            WordGameFeed::class.java.getDeclaredConstructor(List::class.java,
            Map::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
        }
        // The set bits in mask0 tell the constructor which parameters take their declared
        // defaults, and the marker argument is passed as null.
        return localConstructor.newInstance(
            words,
            dictionary,
            mask0,
            /* DefaultConstructorMarker */null
        )
      }

      override fun toJson(writer: JsonWriter, value_: WordGameFeed?) {
        if (value_ == null) {
          // A null feed is rejected; wrapping the adapter with nullSafe lets null be written.
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("words")
        nullableListOfWordGameWordAdapter.toJson(writer, value_.words)
        writer.name("dictionary")
        nullableMapOfStringListOfStringAdapter.toJson(writer, value_.dictionary)
        writer.endObject()
      }
    }
