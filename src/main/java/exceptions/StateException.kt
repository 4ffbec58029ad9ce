/*
 * An Exception subclass that carries only a message and has no cause.
 */
package exceptions

class StateException(msg: String) : Exception(msg)
