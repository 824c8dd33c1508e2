/*
 * Holds a discovered service by UUID and name, with optional advertisement data and a mutable
 * rssi. BeaconService equality and hashing use only uuid and name, so entries differing in rssi or
 * advertisement data count as the same service, while AdvertisementData compares its byte array by
 * content rather than by reference.
 */
package net.belteria.common.util

import net.belteria.common.util.extensions.bytearray.toHexString

data class BeaconService(
    val uuid: String,
    val name: String,
    val advertisementData: AdvertisementData? = null,
){
        var rssi:Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BeaconService

        if (uuid != other.uuid) return false
        return name == other.name
    }

    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }
    data class AdvertisementData(
            val byteArray: ByteArray? = null,
            val serviceUDIDS: List<String> = listOf()
    ){
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as AdvertisementData

            // Two null arrays count as equal; one null and one non-null never do.
            if (byteArray != null) {
                if (other.byteArray == null) return false
                if (!byteArray.contentEquals(other.byteArray)) return false
            } else if (other.byteArray != null) return false
            if (serviceUDIDS != other.serviceUDIDS) return false

            return true
        }

        override fun hashCode(): Int {
            var result = byteArray?.contentHashCode() ?: 0
            result = 31 * result + serviceUDIDS.hashCode()
            return result
        }

        override fun toString(): String {
            // A null array prints as "[null]".
            return "AdvertisementData(byteArray=[${byteArray?.toHexString()}], serviceUDIDS=$serviceUDIDS)"
        }

        companion object {}
    }
        companion object {}

    }
