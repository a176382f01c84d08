package o6

typealias l_2 = Log
