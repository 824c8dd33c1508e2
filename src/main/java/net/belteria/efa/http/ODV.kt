package net.belteria.efa.http

/**
 * An origin, destination or via point as the EFA queries it: its type and id.
 */
interface ODV {
    /**
     * Together these two values identify the point in an EFA query.
     */
    fun queryType(): String
    fun queryId(): String
}
