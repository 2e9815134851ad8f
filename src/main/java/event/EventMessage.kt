package event

/**
 * The one message posted on the EventBus between the account screens and their hosts.
 */
class EventMessage @JvmOverloads constructor(
    val action: String,
    val message: String? = null,
    val success: Boolean = false
)
