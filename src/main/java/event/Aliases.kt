/*
 * Gives EventDispatcher a second name, Signal, for any event type.
 */
package event

typealias Signal<T> = rs.lib.mp.event.EventDispatcher<T>
