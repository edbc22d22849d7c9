/*
 * Key-value storage calls made for the page; size lists the keys from start until end.
 */
package app.sdk.webbridge.events

interface StorageEvents {
    fun set(requestId: String, key: String, value: Any?)
    fun get(requestId: String, key: String)
    fun remove(requestId: String, keys: Array<String>)
    fun clear(requestId: String)
    fun size(requestId: String, start: Int, end: Int)
}
