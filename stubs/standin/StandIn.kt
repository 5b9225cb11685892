// Stands in for the SDK's servers, in memory: the Dranebex API host, the knowledge-base help host,
// the attachment upload URL it hands out, and the PubNub network (ps.pndsn.com). One MockWebServer
// is an HTTPS CONNECT proxy for all of them. Started by tests and by the example app, never by the
// main code.
package standin

import com.dranebex.core.DranebexCore
import com.dranebex.core.DranebexCoreManager
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.concurrent.withLock

data class Customer(
    val id: String, val name: String? = null, val externalId: String? = null,
    val emails: List<String> = emptyList(), val phones: List<String> = emptyList(),
    val socials: JsonArray = JsonArray(), val custom: JsonObject = JsonObject(), val createdAt: Long,
) { val email: String? get() = emails.firstOrNull() }

data class TrackingToken(
    val id: String, val token: String, val trackingId: String, val customerId: String,
    val verified: Boolean, val email: String?, val externalId: String?, val createdAt: Long,
)

data class Conversation(
    val id: String, val customerId: String, val trackingId: String, val title: String,
    val brandId: String?, val assistantId: String?, val custom: JsonObject, val createdAt: Long,
    val lastMessageAt: Long? = null, val preview: String? = null, val lockedAt: Long? = null,
    val lockReason: String? = null, val lockedByCustomer: Boolean? = null,
    val responders: List<String> = emptyList(), val satisfactionId: String? = null,
)

/** direction is the wire value: "in" from the customer, "out" from an agent or assistant. */
data class Message(
    val id: String, val conversationId: String, val direction: String, val body: String?,
    val payload: String?, val createdAt: Long, val sentBy: String?, val attachmentIds: List<String>,
    val timetoken: Long? = null,
)

class Attachment(
    val id: String, val customerId: String, val name: String, val contentType: String,
    val contentLength: Long, val createdAt: Long, var messageId: String? = null, var bytes: ByteArray? = null,
)

data class SatisfactionResponse(
    val id: String, val conversationId: String, val status: String, val rating: Int?,
    val answers: JsonArray, val createdAt: Long, val submittedAt: Long?,
)

data class Agent(val id: String, val displayName: String, val displayIconUrl: String?)
data class Holiday(val name: String, val startDate: Long, val endDate: Long, val enabled: Boolean = true)
data class Schedule(
    val id: String, val name: String, val timezone: String,
    val hours: Map<String, List<List<Int>>>, val holidays: List<Holiday>,
)
data class Assistant(val id: String, val name: String, val publicName: String, val avatarUrl: String?, val greeting: String)

class StandIn(val orgId: String, val orgName: String, kbJson: String? = null) {
    /** Read from the SDK when the stand-in starts. */
    lateinit var hostDomain: String; private set
    lateinit var apiHost: String; private set
    lateinit var helpHost: String; private set
    val apiBaseUrl: String get() = "https://$apiHost/"
    val helpBaseUrl: String get() = "https://$helpHost/"
    val port: Int get() = server.port

    internal val lock = ReentrantLock()
    internal val changed = lock.newCondition()
    internal inline fun <T> locked(block: () -> T): T = lock.withLock(block)
    private val server = MockWebServer()
    private val savedProps = mutableMapOf<String, String?>()
    private val api = ApiHost(this)
    private val help = HelpHost(this, JsonParser.parseString(kbJson ?: defaultKbJson()).asJsonObject)
    internal val pubnub = PubNubHost(this)
    @Volatile internal var closed = false

    internal val customerMap = linkedMapOf<String, Customer>()
    internal val tokenMap = linkedMapOf<String, TrackingToken>()
    internal val conversationMap = linkedMapOf<String, Conversation>()
    internal val messageMap = linkedMapOf<String, Message>()
    internal val readMap = linkedMapOf<String, Long>()
    internal val deliveredMap = linkedMapOf<String, Long>()
    internal val attachmentMap = linkedMapOf<String, Attachment>()
    internal val satisfactionMap = linkedMapOf<String, SatisfactionResponse>()
    internal val agentMap = linkedMapOf<String, Agent>()
    internal val settingsMap = linkedMapOf<String?, JsonObject>(null to defaultSettings())
    internal var settingsVersion = 1
    internal val scheduleMap = linkedMapOf(
        "default" to Schedule("default", "Always open", "UTC", (0..6).associate { "$it" to listOf(listOf(0, 1440)) }, emptyList()),
    )
    internal val assistantMap = linkedMapOf<String, Assistant>()
    internal val kbId: String get() = help.kbId
    private var lastTime = 0L

    /** The satisfaction form every conversation's response uses (attributes of the `satisfaction` document). */
    var csatForm: JsonObject = json(mapOf(
        "name" to "Stand-in satisfaction", "enabled" to true,
        "scale" to mapOf("labelHigh" to "Very satisfied", "labelLow" to "Not satisfied", "type" to "number", "options" to 5),
        "introduction" to "How did we do?", "ratingPrompt" to "Rate this conversation",
        "questions" to listOf(mapOf("id" to "csat-q1", "prompt" to "Anything we could do better?", "isRequired" to false, "type" to "text")),
    )).asJsonObject

    fun start(port: Int = 0): StandIn {
        // Clients that stop a held long poll make the server log the reset stream; it's no error.
        OKHTTP_LOG.level = Level.WARNING
        hostDomain = DranebexCore.hostDomain()
        val kb = DranebexCoreManager.kbHostDomain()
        apiHost = "$orgName.api.$hostDomain".lowercase()
        helpHost = "$orgName.$kb.help".lowercase()
        // The certificate is signed by a CA created in memory, not a public one. So a client
        // accepts these hosts only if it trusts CA, for example through the PKCS12 trust store
        // that start names in the javax.net.ssl properties. The real ps.pndsn.com serves a
        // publicly trusted certificate.
        val cert = HeldCertificate.Builder().signedBy(CA).commonName("stand-in").duration(3650, TimeUnit.DAYS)
        listOf("*.api.$hostDomain", "*.$kb.help", PUBNUB_ORIGIN, "localhost", "127.0.0.1").forEach { cert.addSubjectAlternativeName(it) }
        val certs = HandshakeCertificates.Builder().heldCertificate(cert.build(), CA.certificate).build()
        server.dispatcher = object : Dispatcher() {
            override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
            override fun dispatch(request: RecordedRequest): MockResponse = route(request)
        }
        server.useHttps(certs.sslSocketFactory(), true)
        server.start(InetAddress.getByName("127.0.0.1"), port)
        setProp("https.proxyHost", "127.0.0.1")
        setProp("https.proxyPort", server.port.toString())
        setProp("javax.net.ssl.trustStore", TRUST_STORE.path)
        setProp("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD)
        setProp("javax.net.ssl.trustStoreType", "PKCS12")
        return this
    }

    /** Stops the server, wakes held long polls and puts the system properties back. */
    fun shutdown() {
        closed = true
        locked { changed.signalAll() }
        runCatching { server.shutdown() }
        savedProps.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
        savedProps.clear()
    }

    private fun setProp(key: String, value: String) {
        if (key !in savedProps) savedProps[key] = System.getProperty(key)
        System.setProperty(key, value)
    }

    private fun route(request: RecordedRequest): MockResponse {
        // A CONNECT request is answered by this server itself, which switches the socket to TLS
        // and then serves the tunnelled requests by their Host header. A real HTTPS proxy would
        // instead open a tunnel to the host named in CONNECT.
        if (request.method == "CONNECT") return MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
        val host = (request.getHeader("Host") ?: request.getHeader(":authority") ?: "").substringBefore(':').lowercase()
        val req = Req(request)
        return try {
            when (host) {
                apiHost -> api.handle(req)
                helpHost -> help.handle(req)
                PUBNUB_ORIGIN -> pubnub.handle(req)
                else -> error(421, "stand-in does not serve host '$host'")
            }
        } catch (e: Exception) {
            System.err.println("[stand-in] ${request.method} $host${request.path} failed: $e")
            error(500, e.toString())
        }
    }

    // ---- settings, schedules, assistants (tests and the example change these) ----

    /** Sets one chat-settings attribute of the org default (brandId null) or of a brand; value is any JSON-able value. */
    fun setChatSetting(key: String, value: Any?, brandId: String? = null) = locked {
        settingsOf(brandId).add(key, gson.toJsonTree(value)); settingsVersion++
    }

    fun removeChatSetting(key: String, brandId: String? = null) = locked {
        settingsOf(brandId).remove(key); settingsVersion++
    }

    /** Adds a brand whose settings start as a copy of the org default's. */
    fun addBrand(brandId: String, overrides: Map<String, Any?> = emptyMap()) = locked {
        settingsMap[brandId] = settingsMap[null]!!.deepCopy().also { s -> overrides.forEach { (k, v) -> s.add(k, gson.toJsonTree(v)) } }
        settingsVersion++
    }

    fun chatSettings(brandId: String? = null): JsonObject = locked { settingsOf(brandId).deepCopy() }

    private fun settingsOf(brandId: String?) = settingsMap[brandId] ?: throw IllegalArgumentException("no brand $brandId")

    /** hours: day "0" (Sunday) … "6" → list of [startMinute, endMinute]. */
    fun addSchedule(id: String, hours: Map<String, List<List<Int>>>, timezone: String = "UTC", name: String = id, holidays: List<Holiday> = emptyList()) =
        locked { scheduleMap[id] = Schedule(id, name, timezone, hours, holidays) }

    fun addAssistant(id: String, name: String, greeting: String, publicName: String = name, avatarUrl: String? = null) =
        locked { assistantMap[id] = Assistant(id, name, publicName, avatarUrl, greeting) }

    // ---- the agent's side ----

    fun createAgent(displayName: String, displayIconUrl: String? = null, id: String = newId()): String =
        locked { agentMap[id] = Agent(id, displayName, displayIconUrl); id }

    /** Stores an agent message and publishes it on the conversation channel; returns the message id. */
    fun agentReply(conversationId: String, text: String, agentId: String): String = locked {
        require(agentId in agentMap) { "unknown agent $agentId" }
        val c = conversationMap[conversationId] ?: throw IllegalArgumentException("unknown conversation $conversationId")
        if (agentId !in c.responders) conversationMap[c.id] = c.copy(responders = c.responders + agentId)
        api.storeMessage(conversationId, "out", text, null, agentId, emptyList()).id
    }

    /** Sends the typing signal an agent's app sends, on the shared channel; returns its timetoken. */
    fun agentTyping(conversationId: String, agentId: String, started: Boolean): Long =
        pubnub.publish("$conversationId-shared", gson.toJsonTree(if (started) "typing" else "typing-ended"), agentId, type = 1)

    fun endConversation(conversationId: String, lockReason: String = "agent") {
        locked { api.lock(conversationId, lockReason, byCustomer = false) }
    }

    /** Offers the satisfaction form: publishes the `csat` event on the conversation channel; returns the response id. */
    fun requestSatisfaction(conversationId: String): String = locked {
        val r = api.satisfactionFor(conversationId)
        pubnub.publish("$conversationId-conversation", api.eventOf("csat", api.satisfactionDocument(r)), "system")
        r.id
    }

    /** Deletes the customer (its tokens stop working) and publishes `customer-deleted` on its channel. */
    fun deleteCustomer(customerId: String) = locked {
        customerMap.remove(customerId) ?: throw IllegalArgumentException("unknown customer $customerId")
        tokenMap.values.removeIf { it.customerId == customerId }
        pubnub.publish("$customerId-customer", json(mapOf("name" to "customer-deleted")), "system")
    }

    /** Publishes any JSON on a channel as the server side; returns the timetoken. */
    fun publish(channel: String, json: String, publisher: String = "system"): Long =
        pubnub.publish(channel, JsonParser.parseString(json), publisher)

    // ---- read-only views for assertions ----

    val customers: List<Customer> get() = locked { customerMap.values.toList() }
    val trackingTokens: List<TrackingToken> get() = locked { tokenMap.values.toList() }
    val conversations: List<Conversation> get() = locked { conversationMap.values.toList() }
    fun messages(conversationId: String): List<Message> = locked { messageMap.values.filter { it.conversationId == conversationId } }
    /** message id → when it was marked read / delivered. */
    val readMarks: Map<String, Long> get() = locked { LinkedHashMap(readMap) }
    val deliveredMarks: Map<String, Long> get() = locked { LinkedHashMap(deliveredMap) }
    val satisfactionResponses: List<SatisfactionResponse> get() = locked { satisfactionMap.values.toList() }
    /** device id (push token) → channels registered for it. */
    val pushRegistrations: Map<String, Set<String>> get() = locked { pubnub.push.mapValues { it.value.toSet() } }
    val attachments: List<Attachment> get() = locked { attachmentMap.values.toList() }
    /** PubNub user (the customer id) → the channels and groups it is subscribed to. */
    val subscriptions: Map<String, Set<String>> get() = locked { LinkedHashMap(pubnub.subscriptions) }
    /** PubNub channel group → its channels. */
    val channelGroups: Map<String, Set<String>> get() = locked { pubnub.groups.mapValues { it.value.toSet() } }

    // ---- shared helpers ----

    internal fun newId(): String = UUID.randomUUID().toString().replace("-", "").take(24)

    /** Strictly increasing milliseconds, so messages order by createdAt. */
    internal fun now(): Long = locked { maxOf(System.currentTimeMillis(), lastTime + 1).also { lastTime = it } }

    private fun defaultSettings() = json(mapOf(
        "widgetType" to "chat_history", "enabled" to true, "closableChat" to true, "singleSessionChat" to false,
        "noHistory" to false, "teamName" to "Stand-in Support", "teamIconUrl" to null, "greeting" to "Hi! How can we help?",
        "offhoursDisplay" to "offline", "offhoursMessage" to "We are away right now.", "waitMessage" to "We usually reply in a few minutes.",
        "activeAssistant" to null, "activeForm" to null, "outboundChatEnabled" to false, "disableAttachments" to false,
        "showTypingIndicatorWeb" to true, "showTypingIndicatorCustomerWeb" to true,
        "sharedPubNubKeySet" to mapOf("publishKey" to "pub-c-standin-shared", "subscribeKey" to "sub-c-standin-shared"),
        "orgPubNubKeysets" to listOf(mapOf("publishKey" to "pub-c-standin-org", "subscribeKey" to "sub-c-standin-org")),
    )).asJsonObject

    private fun defaultKbJson(): String =
        StandIn::class.java.classLoader?.getResource("standin/kb.json")?.readText()
            ?: File(System.getProperty("user.dir"), "stubs/standin/kb.json").readText()

    companion object {
        const val PUBNUB_ORIGIN = "ps.pndsn.com"
        private val OKHTTP_LOG: Logger = Logger.getLogger(OkHttpClient::class.java.name)
        private const val TRUST_STORE_PASSWORD = "stand-in"
        /** One CA per class loader, so clients built for an earlier stand-in still trust the next one. */
        private val CA: HeldCertificate = HeldCertificate.Builder().certificateAuthority(0).commonName("stand-in CA").duration(3650, TimeUnit.DAYS).build()
        private val TRUST_STORE: File by lazy {
            File.createTempFile("stand-in-trust", ".p12").apply {
                deleteOnExit()
                val ks = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stand-in-ca", CA.certificate) }
                outputStream().use { ks.store(it, TRUST_STORE_PASSWORD.toCharArray()) }
            }
        }
    }
}

internal val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
internal fun json(value: Any?): JsonElement = gson.toJsonTree(value)
private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
internal fun iso(ms: Long?): String? = ms?.let { ISO.format(Instant.ofEpochMilli(it)) }

internal fun respond(code: Int, body: Any?): MockResponse = MockResponse().setResponseCode(code)
    .setHeader("Content-Type", "application/json; charset=utf-8").setBody(if (body is String) body else gson.toJson(body))
internal fun ok(body: Any?) = respond(200, body)
internal fun error(code: Int, message: String) = respond(code, mapOf("errors" to listOf(mapOf("status" to code, "title" to message))))

/** A JSON:API resource object. */
internal fun doc(type: String, id: String, attributes: Any, relationships: Map<String, Any?> = emptyMap(), links: Map<String, String?>? = null) =
    buildMap {
        put("type", type); put("id", id); put("attributes", attributes); put("relationships", relationships)
        if (links != null) put("links", links)
    }

internal fun rel(type: String, id: String) = mapOf("data" to mapOf("type" to type, "id" to id))

internal class Req(val raw: RecordedRequest) {
    val method: String = raw.method ?: ""
    val url = raw.requestUrl!!
    /** The decoded path (segments joined with "/"). */
    val path: String = url.pathSegments.joinToString("/", prefix = "/")
    val segments: List<String> = url.pathSegments
    fun query(name: String): String? = url.queryParameter(name)
    val bytes: ByteArray by lazy { raw.body.readByteArray() }
    val body: JsonObject by lazy {
        val text = String(bytes, Charsets.UTF_8)
        if (text.isBlank()) JsonObject() else JsonParser.parseString(text).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }
    }
}

internal fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
internal fun JsonObject.bool(key: String): Boolean? = get(key)?.takeUnless { it.isJsonNull }?.asBoolean
