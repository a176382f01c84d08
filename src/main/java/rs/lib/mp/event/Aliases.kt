package rs.lib.mp.event

typealias c_2<T> = EventListener<T>
typealias a_2 = Event
typealias b_2 = Event
