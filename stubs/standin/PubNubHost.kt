// Stands in for the PubNub network at ps.pndsn.com as the pubnub-kotlin 12.1.4 client speaks to it
// (/work/shared/pubnub-wire.md): subscribe (channels and channel groups, long poll), heartbeat,
// leave, history v2, fetchMessages v3 (with actions), message actions, signal, publish, push
// registrations, channel-group listing and time. Part of the in-memory stand-in (StandIn.kt).
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse
import java.util.concurrent.TimeUnit

internal class PubNubHost(private val s: StandIn) {
    /** type: null = message, 1 = signal (PubNub's "e"). */
    private class Event(val tt: Long, val channel: String, val payload: JsonElement, val publisher: String, val type: Int?, val meta: JsonElement?)

    private val events = ArrayList<Event>()
    private val history = HashMap<String, MutableList<Event>>()
    /** "channel/messageTimetoken" → {type: {value: [{uuid, actionTimetoken}]}} */
    private val actions = HashMap<String, JsonObject>()
    val groups = LinkedHashMap<String, MutableSet<String>>()
    val push = LinkedHashMap<String, MutableSet<String>>()
    /** uuid → the channels and channel groups of its latest subscribe. */
    val subscriptions = LinkedHashMap<String, Set<String>>()
    private var lastTt = System.currentTimeMillis() * 10_000

    fun addToGroup(group: String, channel: String) = s.locked { groups.getOrPut(group) { linkedSetOf() }.add(channel) }

    private fun nextTt(): Long = maxOf(System.currentTimeMillis() * 10_000, lastTt + 1).also { lastTt = it }

    /** Publishes as PubNub would deliver it; messages (not signals) are kept for history. */
    fun publish(
        channel: String, payload: JsonElement, publisher: String, type: Int? = null, meta: JsonElement? = null, store: Boolean = true,
    ): Long = s.locked {
        val e = Event(nextTt(), channel, payload, publisher, type, meta)
        events += e
        if (type == null && store) history.getOrPut(channel) { mutableListOf() } += e
        s.changed.signalAll()
        e.tt
    }

    fun handle(r: Req): MockResponse {
        val seg = r.segments
        val uuid = r.query("uuid") ?: "unknown"
        return when {
            seg[0] == "v2" && seg[1] == "subscribe" -> subscribe(r, seg[2], seg[3])
            // Heartbeats are answered without recording anything, so no presence or occupancy is
            // kept. The PubNub network tracks who is present from heartbeats.
            seg[0] == "v2" && seg[1] == "presence" && seg.last() == "heartbeat" -> ok(mapOf("status" to 200, "message" to "OK", "service" to "Presence"))
            // A leave is only acknowledged and sends no leave presence event to other subscribers.
            // The PubNub network does send one.
            seg[0] == "v2" && seg[1] == "presence" && seg.last() == "leave" ->
                ok(mapOf("status" to 200, "message" to "OK", "action" to "leave", "service" to "Presence"))
            seg[0] == "v2" && seg[1] == "history" -> history(r, seg[5])
            seg[0] == "v3" && seg[1].startsWith("history") -> fetch(r, seg[5].split(","), seg[1] == "history-with-actions")
            seg[0] == "v1" && seg[1] == "message-actions" && r.method == "POST" -> addAction(r, seg[4], seg[6].toLong(), uuid)
            seg[0] == "signal" || seg[0] == "publish" -> {
                val message = if (r.method == "POST") String(r.bytes, Charsets.UTF_8) else seg[6]
                val meta = r.query("meta")?.let { JsonParser.parseString(it) }
                // No size limit is checked here. The PubNub network rejects a publish over 32 KiB
                // and a signal over 64 bytes.
                val tt = publish(seg[4], JsonParser.parseString(message), uuid, if (seg[0] == "signal") 1 else null, meta, r.query("store") != "0")
                ok(listOf(1, "Sent", tt.toString()))
            }
            seg[0] == "v1" && seg[1] == "push" -> push(r, seg[5], seg.getOrNull(6) == "remove")
            seg[0] == "v1" && seg[1] == "channel-registration" -> s.locked {
                ok(mapOf("status" to 200, "service" to "channel-registry", "error" to false,
                    "payload" to mapOf("group" to seg[5], "channels" to groups[seg[5]].orEmpty().toList())))
            }
            seg[0] == "time" -> ok(listOf(s.locked { nextTt() }))
            else -> respond(404, mapOf("status" to 404, "error" to true, "message" to "stand-in: no route ${r.path}"))
        }
    }

    private fun subscribe(r: Req, subKey: String, channelPath: String): MockResponse {
        val channels = channelPath.split(",").filter { it.isNotBlank() }.toSet()
        val wanted = r.query("channel-group").orEmpty().split(",").filter { it.isNotBlank() }
        val tt = r.query("tt")?.toLongOrNull() ?: 0L
        s.locked { subscriptions[r.query("uuid") ?: "unknown"] = channels + wanted }
        val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(HOLD_MILLIS)
        fun matches() = events.asReversed().takeWhile { it.tt > tt }.asReversed().mapNotNull { e ->
            val via = if (e.channel in channels) null else wanted.firstOrNull { groups[it]?.contains(e.channel) == true } ?: return@mapNotNull null
            e to via
        }
        return s.locked {
            if (tt == 0L) return@locked ok(mapOf("t" to mapOf("t" to lastTt.toString(), "r" to 12), "m" to emptyList<Any>()))
            var items = matches()
            while (items.isEmpty() && !s.closed) {
                val wait = deadline - System.nanoTime()
                if (wait <= 0) break
                s.changed.awaitNanos(wait)
                items = matches()
            }
            val next = items.lastOrNull()?.first?.tt ?: tt
            ok(mapOf("t" to mapOf("t" to next.toString(), "r" to 12), "m" to items.map { (e, via) -> envelope(e, via, subKey) }))
        }
    }

    private fun envelope(e: Event, via: String?, subKey: String) = buildMap {
        put("a", "4"); put("f", 0); put("i", e.publisher); put("p", mapOf("t" to e.tt.toString(), "r" to 12))
        put("k", subKey); put("c", e.channel); put("d", e.payload)
        if (via != null) put("b", via)
        if (e.type != null) put("e", e.type)
        if (e.meta != null) put("u", e.meta)
    }

    /** Stored messages of a channel with end <= tt < start, the newest `count` (or the oldest when reverse), oldest first. */
    private fun page(channel: String, r: Req, count: Int, reverse: Boolean): List<Event> {
        val start = r.query("start")?.toLongOrNull() ?: Long.MAX_VALUE
        val end = r.query("end")?.toLongOrNull() ?: 0L
        val all = history[channel].orEmpty().filter { it.tt < start && it.tt >= end }
        return if (reverse) all.take(count) else all.takeLast(count)
    }

    private fun history(r: Req, channel: String): MockResponse = s.locked {
        val items = page(channel, r, (r.query("count")?.toIntOrNull() ?: 100).coerceIn(1, 100), r.query("reverse") == "true")
        val withTt = r.query("include_token") == "true"
        val withMeta = r.query("include_meta") == "true"
        val list = items.map { e ->
            if (!withTt && !withMeta) e.payload
            else buildMap { put("message", e.payload); if (withTt) put("timetoken", e.tt); if (withMeta) put("meta", e.meta ?: JsonObject()) }
        }
        ok(listOf(list, items.firstOrNull()?.tt ?: 0, items.lastOrNull()?.tt ?: 0))
    }

    private fun fetch(r: Req, channels: List<String>, withActions: Boolean): MockResponse = s.locked {
        val max = r.query("max")?.toIntOrNull() ?: if (withActions || channels.size > 1) 25 else 100
        val result = channels.associateWith { ch ->
            page(ch, r, max, false).map { e ->
                buildMap {
                    put("message", e.payload); put("timetoken", e.tt.toString()); put("uuid", e.publisher)
                    if (r.query("include_meta") == "true") put("meta", e.meta ?: "")
                    put("message_type", JsonNull.INSTANCE)
                    if (withActions) put("actions", actions["$ch/${e.tt}"] ?: JsonObject())
                }
            }
        }
        ok(mapOf("status" to 200, "error" to false, "error_message" to "", "channels" to result))
    }

    private fun addAction(r: Req, channel: String, messageTt: Long, uuid: String): MockResponse = s.locked {
        val type = r.body.str("type") ?: return@locked respond(400, mapOf("status" to 400, "error" to mapOf("message" to "type required")))
        val value = r.body.str("value") ?: return@locked respond(400, mapOf("status" to 400, "error" to mapOf("message" to "value required")))
        val actionTt = nextTt()
        val byType = actions.getOrPut("$channel/$messageTt") { JsonObject() }
        val byValue = byType.getAsJsonObject(type) ?: JsonObject().also { byType.add(type, it) }
        val list = byValue.getAsJsonArray(value) ?: JsonArray().also { byValue.add(value, it) }
        // Adding the same type and value for the same message twice appends a second entry here.
        // The PubNub network refuses a duplicate action with status 409.
        list.add(json(mapOf("uuid" to uuid, "actionTimetoken" to actionTt.toString())))
        ok(mapOf("status" to 200, "data" to mapOf("type" to type, "value" to value, "uuid" to uuid,
            "actionTimetoken" to actionTt.toString(), "messageTimetoken" to messageTt.toString())))
    }

    /**
     * The push type query parameter is ignored, so registrations are kept per device alone. The
     * PubNub network requires that parameter and keeps registrations per push type.
     */
    private fun push(r: Req, deviceId: String, removeAll: Boolean): MockResponse = s.locked {
        val add = r.query("add")?.split(",")?.filter { it.isNotBlank() }.orEmpty()
        val remove = r.query("remove")?.split(",")?.filter { it.isNotBlank() }.orEmpty()
        when {
            removeAll -> { push.remove(deviceId); ok(listOf(1, "Removed Device")) }
            add.isEmpty() && remove.isEmpty() -> ok(push[deviceId].orEmpty().toList())
            else -> {
                val set = push.getOrPut(deviceId) { linkedSetOf() }
                set += add; set -= remove.toSet()
                if (set.isEmpty()) push.remove(deviceId)
                ok(listOf(1, "Modified Channels"))
            }
        }
    }

    /**
     * A subscribe with nothing to deliver is held at most 500 ms here. The PubNub network holds
     * such a long poll open for minutes before answering empty.
     */
    companion object { const val HOLD_MILLIS = 500L }
}
