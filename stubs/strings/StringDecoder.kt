// Stand-in for the string-hiding runtime: it decodes nothing, each id comes back as its digits.
package strings

object StringDecoder {
    fun decode(id: Long) = id.toString().trimStart('-')
}
