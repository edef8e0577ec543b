package cz.o2.o2tv.core.models.unity

/**
 * Outcome of a VAS order: HTTP 400 means the service is already ordered.
 */
enum class OrderCode {
    NONE,
    BAD_REQUEST,
    VAS_ORDERED
}
