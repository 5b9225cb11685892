// Stands in for the Dranebex API host https://{orgName}.api.{hostDomain}: tracking tokens and
// identity, customers, chat settings, schedules, PubNub auth, conversations, messages, attachments
// (with the upload URL it hands out), read/delivered marks, satisfaction, users and assistants.
// Answers JSON:API documents from the stand-in's state; part of the in-memory stand-in (StandIn.kt).
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.time.Instant
import java.util.Base64

internal class ApiHost(private val s: StandIn) {
    private class Call(val req: Req, val groups: List<String>, val token: TrackingToken?) {
        val t: TrackingToken get() = token!!
        operator fun get(i: Int) = groups[i]
    }

    private class Route(val method: String, pattern: String, val auth: Boolean, val fn: (Call) -> MockResponse) {
        val regex = Regex(pattern)
    }

    private val routes = mutableListOf<Route>()
    private fun on(method: String, pattern: String, auth: Boolean = pattern.startsWith("/c/"), fn: (Call) -> MockResponse) {
        routes += Route(method, pattern, auth, fn)
    }

    init {
        on("GET", "/c/v1/tracking/tokens/current", auth = false) { currentToken(it) }
        on("POST", "/c/v1/identity") { identity(it) }
        on("PATCH", "/c/v1/customers/current") { describeCustomer(it) }
        on("GET", "/c/v1/chat/customers/current") { ok(mapOf("data" to customerDocument(customerOf(it)))) }
        on("GET", "/p/v1/chat/settings/versions/latest") {
            ok(mapOf("data" to doc("settings_version", s.orgId, mapOf("settingsVersion" to s.settingsVersion.toString()))))
        }
        on("GET", "/p/v2/chat/settings") { settings(null) }
        on("GET", "/p/v2/chat/brands/([^/]+)/settings") { settings(it[0]) }
        on("GET", "/p/v1/schedules/([^/]+)") { schedule(it[0]) }
        on("POST", "/c/v2/pubnub/auth") { pubnubAuth(it) }
        on("POST", "/c/v2.1/chat/sessions") { createConversation(it) }
        on("GET", "/c/v2/chat/sessions") { listConversations(it) }
        on("GET", "/c/v2/chat/sessions/([0-9a-f]+)") { ok(mapOf("data" to conversationDocument(owned(it, it[0])))) }
        on("PUT", "/c/v2/chat/sessions/([0-9a-f]+)") { lockOrUnlock(it) }
        on("PATCH", "/c/v2/conversations/([0-9a-f]+)") { describeConversation(it) }
        on("POST", "/c/v2/chat/messages") { postMessage(it) }
        on("POST", "/c/v2/chat/assistant/messages") { postMessage(it) }
        on("GET", "/c/v2.1/chat/sessions/([0-9a-f]+)/messages") { messagePage(it) }
        on("POST", "/c/v2/chat/attachments") { createAttachment(it) }
        on("POST", "/stand-in/uploads/([0-9a-f]+)") { upload(it) }
        on("GET", "/stand-in/uploads/([0-9a-f]+)") { download(it) }
        on("GET", "/c/v2/chat/messages/([0-9a-f]+)/attachments/([0-9a-f]+)") { attachmentDetails(it) }
        on("PATCH", "/c/v1/chat/sessions/([0-9a-f]+)/messages/([0-9a-f,]+)") { mark(it) }
        on("GET", "/c/v1/chat/session-stats") { sessionStats(it) }
        on("POST", "/c/v1/chat/sessions/([0-9a-f]+)/satisfaction") { ok(satisfactionDocument(satisfactionFor(owned(it, it[0]).id))) }
        on("PUT", "/c/v3/chat/satisfaction-responses/([0-9a-f]+)") { submitSatisfaction(it) }
        on("GET", "/c/v1/users/([^/]+)") { user(it[0]) }
        on("POST", "/c/v1/chat/assistant/init") { assistantInit(it) }
    }

    private class HttpError(val code: Int, message: String) : Exception(message)
    private fun fail(code: Int, message: String): Nothing = throw HttpError(code, message)

    fun handle(req: Req): MockResponse = s.locked {
        val candidates = routes.filter { it.regex.matches(req.path) }
        val route = candidates.firstOrNull { it.method == req.method }
            ?: return@locked error(if (candidates.isEmpty()) 404 else 405, "${req.method} ${req.path}")
        val token = req.raw.getHeader("x-dranebex-tracking-token")?.let { s.tokenMap[it] }
        if (route.auth && token == null) return@locked error(401, "unknown or missing tracking token")
        try {
            route.fn(Call(req, route.regex.matchEntire(req.path)!!.groupValues.drop(1), token))
        } catch (e: HttpError) {
            error(e.code, e.message ?: "")
        }
    }

    // ---- tracking tokens, identity, customers ----

    private fun newToken(customerId: String, trackingId: String, verified: Boolean, email: String?, externalId: String?) =
        TrackingToken(s.newId(), s.newId() + s.newId(), trackingId, customerId, verified, email, externalId, s.now())
            .also { s.tokenMap[it.token] = it }

    private fun newCustomer(emails: List<String>, externalId: String?) = Customer(s.newId(), externalId = externalId, emails = emails, createdAt = s.now())
        .also { s.customerMap[it.id] = it; s.pubnub.addToGroup(groupOf(it.id), "${it.id}-customer") }

    private fun currentToken(c: Call): MockResponse {
        val t = c.token ?: newToken(newCustomer(emptyList(), null).id, s.newId(), false, null, null)
        return ok(mapOf("data" to doc("tracking_token", t.id, mapOf(
            "token" to t.token, "trackingId" to t.trackingId, "verified" to t.verified, "email" to t.email,
            "externalId" to t.externalId, "createdAt" to iso(t.createdAt),
        ), mapOf("customer" to rel("customer", t.customerId)))))
    }

    private fun identity(c: Call): MockResponse {
        val parts = c.req.body.str("externalToken")?.split(".")
        val claims = runCatching {
            require(parts != null && parts.size == 3)
            JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1].trimEnd('=')), Charsets.UTF_8)).asJsonObject
        }.getOrNull() ?: fail(400, "externalToken is not a well-formed JWT")
        val email = claims.str("email")
        val externalId = claims.str("externalId")
        if (email == null && externalId == null) fail(400, "the JWT carries neither email nor externalId")
        val customer = s.customerMap.values.firstOrNull { externalId != null && it.externalId == externalId }
            ?: s.customerMap.values.firstOrNull { email != null && email in it.emails }
            ?: newCustomer(listOfNotNull(email), externalId)
        s.customerMap[customer.id] = customer.copy(
            externalId = customer.externalId ?: externalId,
            emails = if (email == null || email in customer.emails) customer.emails else customer.emails + email,
        )
        val t = newToken(customer.id, c.t.trackingId, true, email, externalId)
        return ok(mapOf("data" to doc("tracking_identity", t.id, mapOf(
            "token" to t.token, "email" to email, "externalId" to externalId, "verified" to true, "trackingId" to t.trackingId,
            "verifiedAt" to iso(t.createdAt), "createdAt" to iso(t.createdAt), "updatedAt" to iso(t.createdAt),
        ), mapOf("customer" to rel("customer", customer.id)))))
    }

    private fun customerOf(c: Call) = s.customerMap[c.t.customerId] ?: fail(401, "customer deleted")

    private fun describeCustomer(c: Call): MockResponse {
        val old = customerOf(c)
        val b = c.req.body
        val custom = old.custom.deepCopy().apply { b.getAsJsonObject("custom")?.entrySet()?.forEach { (k, v) -> add(k, v) } }
        val updated = old.copy(
            emails = b.getAsJsonArray("emails")?.mapNotNull { it.asJsonObject.str("email") } ?: old.emails,
            phones = b.getAsJsonArray("phones")?.mapNotNull { it.asJsonObject.str("phone") } ?: old.phones,
            socials = b.getAsJsonArray("socials") ?: old.socials,
            custom = custom,
        )
        s.customerMap[old.id] = updated
        return ok(mapOf("data" to customerDocument(updated)))
    }

    private fun customerDocument(cu: Customer) = doc("customer", cu.id, mapOf(
        "name" to cu.name, "email" to cu.email, "phone" to cu.phones.firstOrNull(), "externalId" to cu.externalId,
        "emails" to cu.emails.map { mapOf("email" to it) }, "phones" to cu.phones.map { mapOf("phone" to it) },
        "socials" to cu.socials, "custom" to cu.custom, "createdAt" to iso(cu.createdAt),
        "lastMessageAt" to iso(s.conversationMap.values.filter { it.customerId == cu.id }.mapNotNull { it.lastMessageAt }.maxOrNull()),
    ))

    // ---- settings, schedules, PubNub auth ----

    private fun settings(brandId: String?): MockResponse {
        val attrs = s.settingsMap[brandId] ?: fail(404, "no brand $brandId")
        val rels = mutableMapOf<String, Any?>("kb" to rel("knowledge_base", s.kbId))
        if (brandId != null) rels["brand"] = rel("brand", brandId)
        return ok(mapOf("data" to doc("chat_settings", brandId ?: s.orgId, attrs, rels)))
    }

    private fun schedule(id: String): MockResponse {
        val sc = s.scheduleMap[id] ?: fail(404, "no schedule $id")
        val holidays = sc.holidays.mapIndexed { i, h ->
            doc("holiday", "$id-holiday-$i", mapOf("name" to h.name, "startDate" to iso(h.startDate), "endDate" to iso(h.endDate), "enabled" to h.enabled))
        }
        return ok(mapOf("data" to doc("schedules", id, mapOf("name" to sc.name, "timezone" to sc.timezone, "hours" to sc.hours)), "included" to holidays))
    }

    private fun pubnubAuth(c: Call): MockResponse {
        val settings = s.settingsMap[null]!!
        fun keyset(k: JsonObject) = mapOf("publishKey" to k.str("publishKey"), "subscribeKey" to k.str("subscribeKey"), "token" to "pn-token-${s.newId()}")
        val org = if (c.req.body.bool("authOrgKeysets") != true) emptyList()
            else settings.getAsJsonArray("orgPubNubKeysets")?.map { keyset(it.asJsonObject) }.orEmpty()
        return ok(mapOf("data" to doc("pubnub_auth_v2", s.newId(), mapOf(
            "ttl" to 3_600_000, "sharedKeyset" to keyset(settings.getAsJsonObject("sharedPubNubKeySet")), "orgKeysets" to org,
        ))))
    }

    // ---- conversations ----

    private fun groupOf(customerId: String) = "${s.orgId}-$customerId"

    private fun owned(c: Call, id: String): Conversation =
        s.conversationMap[id]?.takeIf { it.customerId == c.t.customerId } ?: fail(404, "no conversation $id")

    fun conversationDocument(cv: Conversation): Map<String, Any?> {
        val csat = cv.satisfactionId?.let { s.satisfactionMap[it] }
        val rels = mutableMapOf<String, Any?>("customer" to rel("customer", cv.customerId))
        if (cv.brandId != null) rels["brand"] = rel("brand", cv.brandId)
        return doc("chat_session", cv.id, mapOf(
            "title" to cv.title, "trackingId" to cv.trackingId, "createdAt" to iso(cv.createdAt), "lastMessageAt" to iso(cv.lastMessageAt),
            "lockedAt" to iso(cv.lockedAt), "lockReason" to cv.lockReason, "lockedByCustomer" to cv.lockedByCustomer,
            "preview" to cv.preview, "responders" to cv.responders, "deleted" to false, "isInAssistantMode" to (cv.assistantId != null),
            "brand" to cv.brandId, "custom" to cv.custom,
            "satisfaction" to csat?.let { mapOf("id" to it.id, "status" to it.status, "submittedAt" to iso(it.submittedAt)) },
            "pubnub" to mapOf("data" to mapOf("channelGroup" to groupOf(cv.customerId), "channels" to listOf(
                mapOf("name" to "${cv.id}-conversation", "type" to "conversation", "status" to "active"),
                mapOf("name" to "${cv.id}-shared", "type" to "shared_conversation", "status" to "active"),
            ))),
        ), rels)
    }

    private fun createConversation(c: Call): MockResponse {
        val b = c.req.body
        val title = b.str("title") ?: fail(400, "title is required")
        val brand = b.str("brand")?.also { if (it !in s.settingsMap) fail(400, "no brand $it") }
        val cv = Conversation(s.newId(), c.t.customerId, c.t.trackingId, title, brand, b.str("assistant"),
            b.getAsJsonObject("custom") ?: JsonObject(), s.now())
        s.conversationMap[cv.id] = cv
        listOf("${cv.id}-conversation", "${cv.id}-shared", "${cv.customerId}-customer").forEach { s.pubnub.addToGroup(groupOf(cv.customerId), it) }
        return respond(201, mapOf("data" to conversationDocument(cv)))
    }

    private fun listConversations(c: Call): MockResponse {
        val page = (c.req.query("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (c.req.query("pageSize")?.toIntOrNull() ?: 20).coerceAtLeast(1)
        val list = s.conversationMap.values.filter { it.customerId == c.t.customerId }
            .filter { c.req.query("active") != "true" || it.lockedAt == null }
            .sortedByDescending { it.lastMessageAt ?: it.createdAt }
        return ok(mapOf("data" to list.drop((page - 1) * size).take(size).map { conversationDocument(it) }))
    }

    private fun lockOrUnlock(c: Call): MockResponse {
        val cv = owned(c, c[0])
        if (c.req.body.bool("locked") == false) s.conversationMap[cv.id] = cv.copy(lockedAt = null, lockReason = null, lockedByCustomer = null)
        else lock(cv.id, c.req.body.str("lockReason"), byCustomer = true)
        return ok(mapOf("data" to conversationDocument(s.conversationMap[cv.id]!!)))
    }

    /** Locks the conversation and publishes conversation-ended (once). */
    fun lock(id: String, reason: String?, byCustomer: Boolean) {
        val cv = s.conversationMap[id] ?: throw IllegalArgumentException("unknown conversation $id")
        if (cv.lockedAt != null) return
        val locked = cv.copy(lockedAt = s.now(), lockReason = reason, lockedByCustomer = byCustomer)
        s.conversationMap[id] = locked
        s.pubnub.publish("$id-conversation", eventOf("conversation-ended", mapOf("data" to conversationDocument(locked))), "system")
    }

    private fun describeConversation(c: Call): MockResponse {
        val cv = owned(c, c[0])
        val custom = c.req.body.getAsJsonObject("custom") ?: fail(400, "custom is required")
        val updated = cv.copy(custom = cv.custom.deepCopy().apply { custom.entrySet().forEach { (k, v) -> add(k, v) } })
        s.conversationMap[cv.id] = updated
        return ok(mapOf("data" to conversationDocument(updated)))
    }

    // ---- messages ----

    fun eventOf(name: String, document: Map<String, Any?>) = json(document).asJsonObject.apply { addProperty("name", name) }

    fun messageDocument(m: Message): Map<String, Any?> {
        val rels = mutableMapOf<String, Any?>(
            "conversation" to rel("conversation", m.conversationId),
            "attachments" to mapOf("data" to m.attachmentIds.map { mapOf("type" to "attachment", "id" to it) }),
        )
        if (m.sentBy != null) rels["sentBy"] = rel("user", m.sentBy)
        return doc("chat_message", m.id, mapOf(
            "body" to m.body, "payload" to m.payload, "direction" to m.direction, "createdAt" to iso(m.createdAt),
            "trackingId" to s.conversationMap[m.conversationId]?.trackingId,
        ), rels)
    }

    /** Stores a message, updates the conversation and publishes the message on the conversation channel. */
    fun storeMessage(conversationId: String, direction: String, body: String?, payload: String?, sentBy: String?, attachmentIds: List<String>): Message {
        val cv = s.conversationMap[conversationId]!!
        val m0 = Message(s.newId(), conversationId, direction, body, payload, s.now(), sentBy, attachmentIds)
        attachmentIds.forEach { s.attachmentMap[it]?.messageId = m0.id }
        s.conversationMap[conversationId] = s.conversationMap[conversationId]!!.copy(
            lastMessageAt = m0.createdAt, preview = body ?: attachmentIds.firstOrNull()?.let { s.attachmentMap[it]?.name } ?: cv.preview,
        )
        val name = if (direction == "in") "user-message-received" else "agent-message-received"
        val tt = s.pubnub.publish("$conversationId-conversation", eventOf(name, mapOf("data" to messageDocument(m0))), sentBy ?: cv.customerId)
        return m0.copy(timetoken = tt).also { s.messageMap[it.id] = it }
    }

    private fun postMessage(c: Call): MockResponse {
        val b = c.req.body
        val cv = owned(c, b.str("session") ?: fail(400, "session is required"))
        if (cv.lockedAt != null) fail(423, "conversation ${cv.id} is locked")
        val ids = b.getAsJsonArray("attachments")?.map { it.asString }.orEmpty()
        ids.forEach { id -> if (s.attachmentMap[id]?.customerId != c.t.customerId) fail(400, "no attachment $id") }
        if (b.str("body").isNullOrEmpty() && ids.isEmpty()) fail(400, "body or attachments required")
        val m = storeMessage(cv.id, "in", b.str("body"), b.str("payload"), null, ids)
        return respond(201, mapOf("data" to messageDocument(m)))
    }

    private fun messagePage(c: Call): MockResponse {
        val cv = owned(c, c[0])
        val count = (c.req.query("count")?.toIntOrNull() ?: 20).coerceAtLeast(1)
        val all = s.messageMap.values.filter { it.conversationId == cv.id }.sortedByDescending { it.createdAt }
        val page = c.req.query("before")?.let { before ->
            val t = runCatching { Instant.parse(before).toEpochMilli() }.getOrNull() ?: fail(400, "before is not ISO-8601")
            all.filter { it.createdAt < t }.take(count)
        } ?: all.drop(((c.req.query("page")?.toIntOrNull() ?: 1).coerceAtLeast(1) - 1) * count).take(count)
        val users = page.mapNotNull { it.sentBy }.distinct().mapNotNull { s.agentMap[it] }.map { userDocument(it) }
        return ok(mapOf("data" to page.map { messageDocument(it) }, "included" to users))
    }

    private fun mark(c: Call): MockResponse {
        val cv = owned(c, c[0])
        val at = s.now()
        val target = when {
            c.req.body.bool("read") == true -> s.readMap
            c.req.body.bool("delivered") == true -> s.deliveredMap
            else -> fail(400, "read or delivered required")
        }
        c[1].split(",").filter { s.messageMap[it]?.conversationId == cv.id }.forEach { target.putIfAbsent(it, at) }
        // The read mark is also published: its timetoken is where the customer has read up to.
        if (target === s.readMap) s.pubnub.publish("${cv.id}-conversation", json(mapOf("eventType" to "read")), c.t.customerId)
        return ok(JsonObject())
    }

    private fun sessionStats(c: Call): MockResponse {
        val mine = s.conversationMap.values.filter { it.customerId == c.t.customerId }.map { it.id }.toSet()
        val unread = s.messageMap.values.filter { it.direction == "out" && it.conversationId in mine && it.id !in s.readMap }
            .groupingBy { it.conversationId }.eachCount()
        return ok(mapOf("data" to doc("session_stats", c.t.customerId, mapOf("totalUnreadCount" to unread.values.sum(), "sessionsWithUnreads" to unread))))
    }

    // ---- attachments ----

    private fun uploadUrl(id: String) = "https://${s.apiHost}/stand-in/uploads/$id"

    private fun attachmentDocument(a: Attachment) = doc("attachment", a.id, mapOf(
        "name" to a.name, "contentType" to a.contentType, "contentLength" to a.contentLength,
        "createdAt" to iso(a.createdAt), "updatedAt" to iso(a.createdAt),
    ), links = mapOf("self" to null, "related" to uploadUrl(a.id)))

    private fun createAttachment(c: Call): MockResponse {
        val b = c.req.body
        val a = Attachment(s.newId(), c.t.customerId, b.str("name") ?: fail(400, "name is required"),
            b.str("contentType") ?: fail(400, "contentType is required"), b.get("contentLength")?.asLong ?: 0L, s.now())
        s.attachmentMap[a.id] = a
        return respond(201, mapOf("data" to attachmentDocument(a), "meta" to mapOf("provider" to "stand-in",
            "upload" to mapOf("url" to uploadUrl(a.id), "fields" to mapOf("key" to a.id, "Content-Type" to a.contentType)))))
    }

    private fun upload(c: Call): MockResponse {
        val a = s.attachmentMap[c[0]] ?: fail(404, "no upload ${c[0]}")
        val boundary = c.req.raw.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) fail(400, "multipart/form-data expected")
        MultipartReader(Buffer().write(c.req.bytes), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1)
                val data = part.body.readByteArray()
                if (name == "key" && String(data) != a.id) fail(400, "key does not match")
                if (name == "file") a.bytes = data
            }
        }
        if (a.bytes == null) fail(400, "no file part")
        return MockResponse().setResponseCode(204)
    }

    private fun download(c: Call): MockResponse {
        val a = s.attachmentMap[c[0]]?.takeIf { it.bytes != null } ?: fail(404, "no file ${c[0]}")
        return MockResponse().setHeader("Content-Type", a.contentType).setBody(Buffer().write(a.bytes!!))
    }

    private fun attachmentDetails(c: Call): MockResponse {
        val m = s.messageMap[c[0]]?.takeIf { s.conversationMap[it.conversationId]?.customerId == c.t.customerId } ?: fail(404, "no message ${c[0]}")
        val a = s.attachmentMap[c[1]]?.takeIf { it.id in m.attachmentIds } ?: fail(404, "no attachment ${c[1]}")
        return ok(mapOf("data" to attachmentDocument(a)))
    }

    // ---- satisfaction ----

    fun satisfactionFor(conversationId: String): SatisfactionResponse {
        val cv = s.conversationMap[conversationId] ?: throw IllegalArgumentException("unknown conversation $conversationId")
        cv.satisfactionId?.let { return s.satisfactionMap[it]!! }
        val r = SatisfactionResponse(s.newId(), cv.id, "offered", null, JsonArray(), s.now(), null)
        s.satisfactionMap[r.id] = r
        s.conversationMap[cv.id] = cv.copy(satisfactionId = r.id)
        return r
    }

    fun satisfactionDocument(r: SatisfactionResponse): Map<String, Any?> = mapOf(
        "data" to doc("satisfaction_response", r.id, mapOf(
            "status" to r.status, "rating" to r.rating, "answers" to r.answers, "createdAt" to iso(r.createdAt),
            "submittedAt" to iso(r.submittedAt), "lockedAt" to iso(s.conversationMap[r.conversationId]?.lockedAt ?: r.createdAt),
        ), mapOf("conversation" to rel("conversation", r.conversationId), "satisfaction" to rel("satisfaction", CSAT_FORM_ID))),
        "included" to listOf(doc("satisfaction", CSAT_FORM_ID, s.csatForm)),
    )

    private fun submitSatisfaction(c: Call): MockResponse {
        val r = s.satisfactionMap[c[0]]?.takeIf { s.conversationMap[it.conversationId]?.customerId == c.t.customerId }
            ?: fail(404, "no satisfaction response ${c[0]}")
        val rating = c.req.body.get("rating")?.takeUnless { it.isJsonNull }?.asInt ?: fail(400, "rating is required")
        val answers = c.req.body.getAsJsonArray("answers") ?: r.answers
        val updated = r.copy(status = if (answers.size() > 0) "commented" else "rated", rating = rating, answers = answers, submittedAt = s.now())
        s.satisfactionMap[r.id] = updated
        return ok(satisfactionDocument(updated))
    }

    // ---- users and assistants ----

    private fun userDocument(a: Agent) = doc("user", a.id, mapOf("displayName" to a.displayName, "displayIconUrl" to a.displayIconUrl))

    private fun user(id: String) = ok(mapOf("data" to userDocument(s.agentMap[id] ?: fail(404, "no user $id"))))

    private fun assistantInit(c: Call): MockResponse {
        val a = s.assistantMap[c.req.body.str("assistant")] ?: fail(404, "no assistant ${c.req.body.str("assistant")}")
        val templateId = "${a.id}-greeting"
        val greeting = doc("chat_message", s.newId(), mapOf("body" to a.greeting, "direction" to "out", "createdAt" to iso(s.now())),
            mapOf("template" to rel("template", templateId)))
        return ok(mapOf(
            "data" to doc("assistant", a.id, mapOf("name" to a.name, "publicName" to a.publicName, "avatarUrl" to a.avatarUrl),
                mapOf("dialog" to rel("dialog", c.req.body.str("dialog") ?: "${a.id}-dialog"), "node" to rel("node", "${a.id}-start"))),
            "included" to listOf(doc("template", templateId, mapOf("templateType" to "text", "body" to a.greeting)), greeting),
        ))
    }

    companion object { const val CSAT_FORM_ID = "stand-in-csat-form" }
}
