/*
 * Stand-in for the SDK's pay server (a billing service that can't be had here), on this machine.
 * It serves the two routes that PayHelper calls, for any channel:
 * /prepay/<channel> answers with the order that the request described, and the channel;
 * /client_check_payment/<channel> answers unpaid ({"isSuccessful": false}), always.
 * Start it with PayServer(port) (0 picks a free port), point "upay_addr" at url, stop() it when
 * done.
 */
package payserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject

open class PayServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url: String get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/prepay/") { reply(it) { channel, order -> order.put("channel", channel) } }
        server.createContext("/client_check_payment/") { reply(it, ::check) }
        server.start()
    }

    /** The payment check's answer: unpaid. */
    protected open fun check(channel: String, request: JSONObject): JSONObject =
        JSONObject().put("isSuccessful", false)

    private fun reply(exchange: HttpExchange, answer: (String, JSONObject) -> JSONObject) {
        val channel = exchange.requestURI.path.substringAfterLast('/')
        val request = JSONObject(exchange.requestBody.bufferedReader().readText())
        val body = answer(channel, request).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    fun stop() = server.stop(0)
}
