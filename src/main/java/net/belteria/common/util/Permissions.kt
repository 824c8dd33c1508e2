package net.belteria.common.util

class Permissions {
    enum class LocationPermission {
        DENIED,// the user explicitly denied the use of location services for that app, or they are disabled globally in Settings
        WHEN_IN_USE,// user’s authorization is only available while the app is in the foreground
        ALWAYS // user’s authorization is always available (background call)
    }

    companion object {
        /**
         * Suspends until the request completes and returns whether the requested level was
         * granted.
         */
        suspend fun requestLocationPermission(context: Context, permission: LocationPermission): Boolean =
            requestLocationPermissionImpl(context, permission)

        /**
         * Checks without prompting the user, unlike requestLocationPermission.
         */
        fun hasLocationPermission(context: Context, permission: LocationPermission): Boolean =
            hasLocationPermissionImpl(context, permission)

        /**
         * Location services can be off even when permission is granted, so callers should check
         * both.
         */
        fun isLocationServiceEnabled(context: Context): Boolean =
            isLocationServiceEnabledImpl(context)
    }
}
