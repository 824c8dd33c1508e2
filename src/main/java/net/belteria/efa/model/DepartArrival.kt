/*
 * Marks departure or arrival, with a boolean check for each of the two cases.
 */
package net.belteria.efa.model

enum class DepartArrival {
    Depart, Arrival;

    fun isArr() = this == Arrival
    fun isDep() = this == Depart
}
