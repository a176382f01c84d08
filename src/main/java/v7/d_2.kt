package v7

object d_2 {
    fun f(a: String?, b: String?) = a == b
}
