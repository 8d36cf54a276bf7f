// Stand-in for the app's API server (http://m.app.example/EZRead/), which can't be had: it answers
// every call of ApiService from stubs/server/api-data.json and from the state earlier calls left,
// kept in memory while it runs.
package com.cyrenex.enjoynews.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

private const val PAGE_SIZE = 5
// item types of collections, history and rewards, as the app sends them
private const val NEWS = 1
private const val VIDEO = 2
private const val READ_COINS = 10
private const val WATCH_COINS = 20
// rewards for reading, and apart for watching, per device and day
private const val REWARDS_PER_DAY = 5
// result codes of getReward, StatusMessages.Code.rewardLimitedCode and alreadyRewardedCode in the app
private const val RESULT_LIMIT_REACHED = 1
private const val RESULT_ALREADY_REWARDED = 2
private const val AD_CLICK_COINS = 5
// rewarded clicks per device, kind of ad and day; past it the code is AD_LIMIT_CODE
private const val AD_CLICKS_PER_DAY = 3
private const val AD_LIMIT_CODE = 2
private const val APP_OUTDATED_CODE = 426
private val TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

class ApiServer {

    /**
     * Requests whose appCode header is lower are answered with code 426, app outdated. The
     * default accepts the app's code (AppCodeHolder).
     */
    @Volatile
    var minAppCode = 291

    private val gson = Gson()
    private val data = JsonParser.parseString(File("stubs/server/api-data.json").readText()).asJsonObject
    private val users = list("users")
    private val newsCategories = list("newsCategories")
    private val videoCategories = list("videoCategories")
    // newest first
    @Volatile
    private var news = list("news").sortedByDescending { it["publishedtime"].asString }
    private val videos = list("videos")

    // Android ID to uid
    private val uids = HashMap<String, Int>()
    // "device/type" to item ids, newest first
    private val collections = HashMap<String, MutableList<Long>>()
    private val histories = HashMap<String, MutableList<Long>>()
    // news id to the times it was opened, on any device
    private val reads = HashMap<Long, Int>()
    // "device/type/id" of each rewarded item
    private val rewarded = HashSet<String>()
    // "day/device/type" to the rewards, or the rewarded ad clicks of that kind, given that day
    private val rewardsToday = HashMap<String, Int>()
    private val adClicksToday = HashMap<String, Int>()

    /**
     * Publishes a news item, given as in api-data.json, as the real server takes in new articles.
     */
    fun publish(item: String) {
        news = (news + JsonParser.parseString(item).asJsonObject).sortedByDescending { it["publishedtime"].asString }
    }

    /**
     * Serves on the given port of 127.0.0.1 and returns the base URL, like ApiHolder's.
     */
    fun start(port: Int): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/EZRead/", ::handle)
        http.start()
        return "http://127.0.0.1:${http.address.port}/EZRead/"
    }

    private fun handle(exchange: HttpExchange) {
        val form = exchange.requestBody.reader().readText().split("&")
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val params = try {
            form["data"]?.let(::decode) ?: emptyMap()
        } catch (e: Exception) {
            null
        }
        val appCode = exchange.requestHeaders.getFirst("appCode")?.toIntOrNull() ?: 0
        val answer = when {
            appCode < minAppCode -> reply(code = APP_OUTDATED_CODE, msg = "Please update the app")
            params == null -> reply(code = 403, msg = "Illegal Access")
            else -> answer(exchange.requestURI.path.substringAfterLast("/"), params)
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1)
        } else {
            val bytes = gson.toJson(answer).toByteArray()
            exchange.responseHeaders.set("Content-Type", "application/json; charset=UTF-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
        exchange.close()
    }

    /**
     * RequestSigner's text, `name==value#name==value`, from Encryptor's AES/ECB/PKCS5 and Base64
     * with the shared key. Unset values read "null".
     */
    private fun decode(data: String): Map<String, String> {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec("EZRead#Request16".toByteArray(), "AES"))
        return String(cipher.doFinal(Base64.getDecoder().decode(data)), Charsets.UTF_8)
                .split("#").associate { it.substringBefore("==") to it.substringAfter("==") }
    }

    private fun answer(call: String, p: Map<String, String>): Map<String, Any?>? {
        val device = p["deviceId"]?.toIntOrNull() ?: -1
        val catId = p["catId"]?.toIntOrNull() ?: -1
        val type = p["type"]?.toIntOrNull() ?: -1
        val id = p["id"]?.toLongOrNull() ?: -1
        return when (call) {
            "getAuth" -> {
                val androidId = p["data"].toString()
                val user = users.find { it["androidId"].asString == androidId }
                reply(mapOf("uid" to uids.getOrPut(androidId) { uids.size + 1 }, "isUser" to (user != null),
                        "icon" to user?.get("icon")?.asString, "name" to user?.get("name")?.asString))
            }
            "getNewsCategories" -> reply(mapOf("category" to newsCategories.map { category ->
                category.deepCopy().apply { addProperty("hasData", newsOf(category["catId"].asInt).isNotEmpty()) }
            }))
            "loadNews" -> reply(mapOf("newsTitle" to shown(newsOf(catId).take(PAGE_SIZE), device, NEWS)))
            // mode 1 newer than the time (the page next to it), 2 older
            "refreshNews" -> {
                val time = p["publishedTime"].toString()
                val page = if (type == 1) newsOf(catId).filter { it["publishedtime"].asString > time }.takeLast(PAGE_SIZE)
                else newsOf(catId).filter { it["publishedtime"].asString < time }.take(PAGE_SIZE)
                reply(mapOf("newsTitle" to shown(page, device, NEWS)))
            }
            // the most opened news, the newest first among equals
            "getHotNews" -> reply(mapOf("hotNews" to shown(news.sortedByDescending { reads[it["id"].asLong] ?: 0 }.take(PAGE_SIZE), device, NEWS)))
            // asked when an article opens: it goes to the device's reading history
            "getRecommendNews" -> {
                ids(histories, device, NEWS).toFront(id)
                reads[id] = (reads[id] ?: 0) + 1
                reply(mapOf("recommend" to shown(newsOf(catId).filter { it["id"].asLong != id }.take(PAGE_SIZE), device, NEWS)))
            }
            "getVideoCategories" -> reply(mapOf("category" to videoCategories))
            // the page after pageNum (loadVideos: the first); past the end no videos, pagenum kept
            "loadVideos", "refreshVideos" -> {
                val after = if (call == "loadVideos") 0 else (p["pageNum"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
                val page = videosOf(catId).drop(after * PAGE_SIZE).take(PAGE_SIZE)
                reply(mapOf("pagenum" to if (page.isEmpty()) after else after + 1, "videos" to shown(page, device, VIDEO)))
            }
            // asked when a video opens: it goes to the device's watching history
            "getRecommendVideos" -> {
                ids(histories, device, VIDEO).toFront(id)
                reply(mapOf("recommend" to shown(videosOf(catId).filter { it["id"].asLong != id }.take(PAGE_SIZE), device, VIDEO)))
            }
            "collect" -> reply().also { ids(collections, device, type).toFront(id) }
            "cancelCollect" -> reply().also { ids(collections, device, type).remove(id) }
            "getNewsCollections" -> reply(mapOf("news" to listed(collections, device, NEWS)))
            "getVideoCollections" -> reply(mapOf("video" to listed(collections, device, VIDEO)))
            "getNewsHistory" -> reply(mapOf("readingLog" to listed(histories, device, NEWS)))
            "getVideoHistory" -> reply(mapOf("videoLog" to listed(histories, device, VIDEO)))
            "getReward" -> reward(device, type, id)
            // type is the kind of ad (ApiRequests' ad click params)
            "reportAdClick" -> {
                val today = "${LocalDate.now()}/$device/$type"
                val clicks = adClicksToday[today] ?: 0
                if (clicks >= AD_CLICKS_PER_DAY) {
                    reply(code = AD_LIMIT_CODE, msg = "Reward limit reached")
                } else {
                    adClicksToday[today] = clicks + 1
                    reply(mapOf("point" to AD_CLICK_COINS))
                }
            }
            else -> null
        }
    }

    /**
     * Coins once per item, up to REWARDS_PER_DAY a day; the other outcomes carry no data.
     */
    private fun reward(device: Int, type: Int, id: Long): Map<String, Any?> {
        val item = "$device/$type/$id"
        val today = "${LocalDate.now()}/$device/$type"
        val count = rewardsToday[today] ?: 0
        return when {
            item in rewarded -> reply(result = RESULT_ALREADY_REWARDED)
            count >= REWARDS_PER_DAY -> reply(result = RESULT_LIMIT_REACHED)
            else -> {
                rewarded += item
                rewardsToday[today] = count + 1
                reply(mapOf("point" to if (type == VIDEO) WATCH_COINS else READ_COINS))
            }
        }
    }

    private fun reply(data: Any? = null, code: Int = 1, msg: String = "Success", result: Int = 0) =
            mapOf("code" to code, "msg" to msg, "result" to result, "data" to data)

    private fun list(name: String) = data[name].asJsonArray.map { it.asJsonObject }

    private fun newsOf(catId: Int) = news.filter { it["catId"].asInt == catId }

    private fun videosOf(catId: Int) = videos.filter { it["catId"].asInt == catId }

    private fun ids(state: HashMap<String, MutableList<Long>>, device: Int, type: Int) =
            state.getOrPut("$device/$type") { ArrayList() }

    private fun MutableList<Long>.toFront(id: Long) {
        remove(id)
        add(0, id)
    }

    private fun listed(state: HashMap<String, MutableList<Long>>, device: Int, type: Int) =
            shown(ids(state, device, type).mapNotNull { id -> (if (type == NEWS) news else videos).find { it["id"].asLong == id } }, device, type)

    /**
     * The items as the device sees them: with its collected flag, and news with the time since
     * publishing.
     */
    private fun shown(items: List<JsonObject>, device: Int, type: Int) = items.map { item ->
        item.deepCopy().apply {
            addProperty("collected", item["id"].asLong in ids(collections, device, type))
            if (type == NEWS) addProperty("timeAgo", timeAgo(item["publishedtime"].asString))
        }
    }

    private fun timeAgo(time: String): String {
        val minutes = Duration.between(LocalDateTime.parse(time, TIME_FORMAT), LocalDateTime.now()).toMinutes()
        return when {
            minutes < 60 -> "${minutes}分鐘前"
            minutes < 24 * 60 -> "${minutes / 60}小時前"
            else -> "${minutes / (24 * 60)}天前"
        }
    }
}
