/*
 * Keeps settings in an in-memory map, keyed by full key path, and answers set, get, exists, remove
 * and count requests against it. Each operation reads its key path from the context and writes its
 * answer back to the context. Any exception is logged and turned into an error on the context
 * instead of propagating. count reports how many distinct child names lie one level below a key
 * path that has no value of its own.
 */
package com.vmware.xsw.settings.providers

import com.vmware.xsw.settings.Value
import com.vmware.xsw.settings.diagnostics.StackTraceFormatter
import com.vmware.xsw.settings.logger.LoggerLevel
import com.vmware.xsw.settings.logger.log

open class MemoryProvider : DefaultProvider() {
    private val storage = hashMapOf<String, Value>()

    override fun count(context: Context?) {
        context?.let {
            try {
                // Only the number of segments is used, as the index of the child segment in each
                // stored key.
                val count = context.keypath.split('.')
                val categories = mutableSetOf<String>()

                // A key path that holds a value of its own is treated as a leaf and counts 0.
                if (storage[context.keypath] == null) {
                    val category = context.keypath + "."
                    // Keeps keys that go at most two segments deeper. For "a.b", the keys "a.b.x",
                    // "a.b.y.z" and "a.b.x.w" are kept, but "a.b.y.z.q" is dropped.
                    val filteredData = storage.filter {
                        it.key.startsWith(category) && it.key.drop(category.length).split('.').count() <= 2
                    }
                    filteredData.keys.forEach { key ->
                        categories.add(key.split('.')[count.size])
                    }
                }
                // With no matching keys, the set is empty and the count is 0.
                context.result = Value.createWithInt(categories.count())
            } catch (e: Exception) {
                log(LoggerLevel.error, "MemoryProvider.count() failed. ${StackTraceFormatter.format(e)}")
                context.setError(900801,
                    "com.vmware.xsw.settings.memoryprovider",
                    "MemoryProvider.count() failed. ${StackTraceFormatter.format(e)}")
            }
        }
    }

    override fun exists(context: Context?) {
        context?.let {
            try {
                context.result = Value.createWithBool(storage.contains(context.keypath))
            } catch (e: Exception) {
                log(LoggerLevel.error, "MemoryProvider.exists() failed. ${StackTraceFormatter.format(e)}")
                context.setError(900801,
                    "com.vmware.xsw.settings.memoryprovider",
                    "MemoryProvider.exists() failed. ${StackTraceFormatter.format(e)}")
            }
        }
    }

    override fun get(context: Context?) {
        context?.let {
            try {
                if (storage.containsKey(context.keypath)) {
                    context.result = storage[context.keypath]
                } else {
                    // A missing key leaves the result unmodified rather than setting it to an
                    // empty value.
                    context.setUnmodifiedResult()
                }
            } catch (e: Exception) {
                log(LoggerLevel.error, "MemoryProvider.get() failed. ${StackTraceFormatter.format(e)}")
                context.setError(900801,
                    "com.vmware.xsw.settings.memoryprovider",
                    "MemoryProvider.get() failed. ${StackTraceFormatter.format(e)}")
            }
        }
    }

    override fun remove(context: Context?) {
        context?.let {
            try {
                // The result is true only if the key was present and has now been removed.
                context.result = Value.createWithBool(storage.remove(context.keypath) != null)
            } catch (e: Exception) {
                log(LoggerLevel.error, "MemoryProvider.remove() failed. ${StackTraceFormatter.format(e)}")
                context.setError(900801,
                    "com.vmware.xsw.settings.memoryprovider",
                    "MemoryProvider.remove() failed. ${StackTraceFormatter.format(e)}")
            }
        }
    }

    override fun set(context: Context?) {
        context?.let {
            try {
                storage[context.keypath] = context.result
                // After storing, the result is marked unmodified, so a set returns no value of its
                // own.
                context.setUnmodifiedResult()
            } catch (e: Exception) {
                log(LoggerLevel.error, "MemoryProvider.set() failed. ${StackTraceFormatter.format(e)}")
                context.setError(900801,
                    "com.vmware.xsw.settings.memoryprovider",
                    "MemoryProvider.set() failed. ${StackTraceFormatter.format(e)}")
            }
        }
    }
}
