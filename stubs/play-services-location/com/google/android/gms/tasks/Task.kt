/*
 * Stand-in for Google Play services' Task: the stand-in location client has its result at once,
 * so a listener runs as soon as it is added.
 */
package com.google.android.gms.tasks

class Task<T>(val result: T) {
    fun addOnCompleteListener(listener: (Task<T>) -> Unit): Task<T> {
        listener(this)
        return this
    }
}
