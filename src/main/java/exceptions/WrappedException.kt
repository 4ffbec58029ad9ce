/*
 * An Exception subclass that carries a message and keeps another exception as its cause.
 */
package exceptions

class WrappedException(msg: String, parent: Exception) : Exception(msg, parent)
