package app.network

/**
 * The backend hosts that speak QUIC (HTTP/3), each with the host a request goes to instead when it
 * falls back from Cronet to plain OkHttp (lockscreen/api/ApiUrls: launcher-h3 with network
 * enhance on, adaggreg-ali with it off).
 */
object WidgetConfig {

    private val QUIC_HOSTS = mapOf("launcher-h3.example" to "adaggreg-ali.example")

    @JvmStatic
    fun quicHosts(): Map<String, String> = QUIC_HOSTS
}
