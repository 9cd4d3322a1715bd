/*
 * Stand in for two kotlin-reflect descriptor types whose real names R8 took away: a Wrapper that
 * holds a value, which app/query/ValueExtractor maps to its Item.
 */
package model

interface Item

interface Wrapper {
    fun value(): Item
}
