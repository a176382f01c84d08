package o6

object r_2 {
    fun <T> a(value: T?): T = checkNotNull(value)
}
