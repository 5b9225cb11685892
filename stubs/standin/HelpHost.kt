// Stands in for the knowledge-base help host https://{orgName}.{kb}.help: the knowledge-base
// settings, articles (and their web pages), article search and categories, answered from a small
// data file (kb.json).
// Part of the in-memory stand-in (StandIn.kt).
package standin

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

internal class HelpHost(private val s: StandIn, private val kb: JsonObject) {
    val kbId: String = kb.str("id")!!
    private val categories = kb.getAsJsonArray("categories").map { it.asJsonObject }
    private val articles = kb.getAsJsonArray("articles").map { it.asJsonObject }
    private val createdAt = kb.str("createdAt")
    private val updatedAt = kb.str("updatedAt")

    fun handle(r: Req): MockResponse {
        if (r.method != "GET") return error(405, "${r.method} ${r.path}")
        val kbQuery = r.query("knowledgeBaseId")
        if (kbQuery != null && kbQuery != kbId) return error(404, "no knowledge base $kbQuery")
        val lang = r.query("lang")
        val seg = r.segments
        return when {
            r.path == "/p/v1/kb/knowledge-bases/$kbId" ->
                ok(mapOf("data" to doc("knowledge_base", kbId, mapOf("name" to kb.str("name"), "domain" to mapOf("domainName" to s.helpHost)))))
            r.path == "/p/v3/kb/articles/search" -> search(r, lang)
            seg.size == 4 && seg[1] == "embed" && seg[2] == "articles" ->
                articles.firstOrNull { "${it.str("slug")}-${it.str("hash")}" == seg[3] && visible(it, seg[0]) }
                    ?.let { MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<h1>${it.str("title")}</h1>${it.str("body")}") }
                    ?: error(404, "no article page ${r.path}")
            seg.size == 5 && r.path.startsWith("/p/v3/kb/articles/") ->
                articles.firstOrNull { it.str("id") == seg[4] && visible(it, lang) }?.let { ok(mapOf("data" to articleDocument(it))) }
                    ?: error(404, "no article ${seg[4]} in $lang")
            seg.size == 5 && r.path.startsWith("/p/v3/kb/categories/") -> {
                val root = seg[4] == "root"
                val category = categories.firstOrNull { if (root) it.str("parent") == null else it.str("id") == seg[4] }
                category?.let { category(it, lang, root || r.query("includeChildren") != "false", r.query("childrenLimit")?.toIntOrNull()) }
                    ?: error(404, "no category ${seg[4]}")
            }
            else -> error(404, "${r.method} ${r.path}")
        }
    }

    private fun visible(a: JsonObject, lang: String?) = a.bool("published") == true && (lang == null || a.str("lang").equals(lang, ignoreCase = true))

    private fun articleDocument(a: JsonObject) = doc("article", a.str("id")!!, mapOf(
        "articleId" to a.str("id"), "title" to a.str("title"), "lang" to a.str("lang"), "slug" to a.str("slug"),
        "hash" to a.str("hash"), "published" to a.bool("published"), "body" to a.str("body"), "kbUrl" to "https://${s.helpHost}",
        "createdAt" to createdAt, "updatedAt" to updatedAt,
    ))

    private fun search(r: Req, lang: String?): MockResponse {
        val term = r.query("term").orEmpty().trim()
        val pageSize = (r.query("pageSize")?.toIntOrNull() ?: 20).coerceAtLeast(1)
        val page = (r.query("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val hits = articles.filter { visible(it, lang) }
            .filter { a -> listOf("title", "body").any { a.str(it).orEmpty().contains(term, ignoreCase = true) } }
        return ok(mapOf("data" to hits.drop((page - 1) * pageSize).take(pageSize).map { articleDocument(it) }))
    }

    private fun categoryAttributes(c: JsonObject) = mapOf(
        "title" to c.str("title"), "description" to c.str("description"), "parent" to c.str("parent"),
        "positions" to c.getAsJsonArray("articles"), "categoryPositions" to c.getAsJsonArray("categories"),
        "disabled" to false, "deleted" to false, "published" to true, "createdAt" to createdAt, "updatedAt" to updatedAt,
    )

    private fun category(c: JsonObject, lang: String?, includeChildren: Boolean, limit: Int?): MockResponse {
        val included = if (!includeChildren) emptyList() else {
            val subs = c.getAsJsonArray("categories").map { it.asString }.mapNotNull { id -> categories.firstOrNull { it.str("id") == id } }
            val arts = c.getAsJsonArray("articles").map { it.asString }
                .mapNotNull { id -> articles.firstOrNull { it.str("id") == id && visible(it, lang) } }
            subs.take(limit ?: subs.size).map { doc("category", it.str("id")!!, categoryAttributes(it)) } +
                arts.take(limit ?: arts.size).map { articleDocument(it) }
        }
        return ok(mapOf("data" to doc("category", c.str("id")!!, categoryAttributes(c)), "included" to included))
    }
}
