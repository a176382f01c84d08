package j7

typealias i_2 = timing.Timer
typealias d_2 = timing.ScheduleMonitor
typealias e_2 = timing.ScheduleEntry
