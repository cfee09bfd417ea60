// In-memory state of the stand-in REST backend (see StubServer.kt), seeded from stubs/data.json.
// Stored objects are the app's own models with nested objects left null; render*() fills them in.
package com.mivolia.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mivolia.app.data.api.ContentReportResponse
import com.mivolia.app.data.models.Event
import com.mivolia.app.data.models.EventCheckIn
import com.mivolia.app.data.models.LiveBlog
import com.mivolia.app.data.models.LiveBlogAuthor
import com.mivolia.app.data.models.LiveBlogPost
import com.mivolia.app.data.models.Message
import com.mivolia.app.data.models.Notification
import com.mivolia.app.data.models.Organization
import com.mivolia.app.data.models.Post
import com.mivolia.app.data.models.PostCounts
import com.mivolia.app.data.models.Project
import com.mivolia.app.data.models.Task
import com.mivolia.app.data.models.Team
import com.mivolia.app.data.models.TeamMember
import com.mivolia.app.data.models.User
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

/** A user's membership of a team (rendered as TeamMember / TeamMemberResponse). */
internal data class Membership(val id: String, val userId: String, val teamId: String, val role: String)

/** A message thread: direct between [userIds] (two users) or a team's thread ([teamId]). */
internal data class ChatThread(val id: String, val organizationId: String, val userIds: Set<String>, val teamId: String?)

internal fun now(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
internal fun newId(): String = UUID.randomUUID().toString()
internal fun displayName(u: User): String =
    listOfNotNull(u.firstName, u.lastName).joinToString(" ").ifBlank { u.username }

internal class StubState(dataFile: File) {
    val organizations = LinkedHashMap<String, Organization>()
    val beaconUUIDs = HashMap<String, String>()            // organizationId -> beacon UUID
    val users = LinkedHashMap<String, User>()
    val passwords = HashMap<String, String>()              // userId -> password
    val suspended = HashSet<String>()                      // userIds
    val tokens = HashMap<String, String>()                 // token -> userId
    val teams = LinkedHashMap<String, Team>()              // stored with members = null
    val memberships = ArrayList<Membership>()
    val projects = LinkedHashMap<String, Project>()
    val posts = LinkedHashMap<String, Post>()
    val reports = LinkedHashMap<String, ContentReportResponse>()
    val reportOrgs = HashMap<String, String>()             // reportId -> organizationId
    val liveBlogs = LinkedHashMap<String, LiveBlog>()      // stored with event/posts = null
    val liveBlogOrgs = HashMap<String, String>()           // blogId -> organizationId
    val liveBlogPosts = HashMap<String, MutableList<LiveBlogPost>>() // blogId -> posts, oldest first
    val events = LinkedHashMap<String, Event>()
    val checkIns = ArrayList<EventCheckIn>()
    val checkInCoordinates = HashMap<String, Pair<Double?, Double?>>() // checkInId -> (latitude, longitude)
    val tasks = LinkedHashMap<String, Task>()
    val threads = LinkedHashMap<String, ChatThread>()
    val threadMessages = HashMap<String, MutableList<Message>>() // threadId -> messages, oldest first
    val lastRead = HashMap<Pair<String, String>, Int>()    // (threadId, userId) -> messages read
    val notifications = ArrayList<Pair<String, Notification>>() // (userId, notification), oldest first
    val deviceTokens = ArrayList<Pair<String, String>>()   // (userId, token)
    val bible = LinkedHashMap<String, Map<Int, List<Pair<Int, String>>>>() // book -> chapter -> (verse, text)
    private var seq = 0L
    val messageSeq = HashMap<String, Long>()               // messageId -> global order, for "latest first"

    init {
        val gson = Gson()
        val root = gson.fromJson(dataFile.readText(), JsonObject::class.java)
        fun list(key: String) = root.getAsJsonArray(key)?.map { it.asJsonObject } ?: emptyList()
        list("organizations").forEach { o ->
            val org = gson.fromJson(o, Organization::class.java)
            organizations[org.id] = org
            o.get("beaconUUID")?.takeIf { !it.isJsonNull }?.let { beaconUUIDs[org.id] = it.asString }
        }
        list("users").forEach { o ->
            val user = gson.fromJson(o, User::class.java)
            users[user.id] = user
            passwords[user.id] = o.get("password").asString
        }
        list("teams").forEach { o ->
            val members = o.remove("members")?.asJsonArray?.map { it.asJsonObject } ?: emptyList()
            val team = gson.fromJson(o, Team::class.java)
            teams[team.id] = team
            members.forEach { m -> memberships += Membership(newId(), m.get("userId").asString, team.id, m.get("role")?.asString ?: "MEMBER") }
        }
        list("projects").forEach { o -> gson.fromJson(o, Project::class.java).let { projects[it.id] = it } }
        list("posts").forEach { o ->
            val p = gson.fromJson(o, Post::class.java)
            posts[p.id] = p.copy(likes = p.likes ?: emptyList(), comments = p.comments ?: emptyList(), prayingCount = p.prayingCount ?: 0,
                isAnonymous = p.isAnonymous ?: false, reactionCounts = p.reactionCounts ?: emptyMap(), userReactions = p.userReactions ?: emptyList())
        }
        list("events").forEach { o -> gson.fromJson(o, Event::class.java).let { events[it.id] = it } }
        root.getAsJsonObject("bible")?.entrySet()?.forEach { (book, chapters) ->
            bible[book] = chapters.asJsonObject.entrySet().associate { (ch, verses) ->
                ch.toInt() to if (verses.isJsonArray) verses.asJsonArray.mapIndexed { i, v -> (i + 1) to v.asString }
                else verses.asJsonObject.entrySet().map { (n, v) -> n.toInt() to v.asString }
            }
        }
    }

    fun nextSeq(): Long = ++seq

    // ---- look-ups -------------------------------------------------------------------------
    fun membersOf(teamId: String) = memberships.filter { it.teamId == teamId && users.containsKey(it.userId) }
    fun isMember(userId: String, teamId: String) = memberships.any { it.teamId == teamId && it.userId == userId }
    fun userByEmail(email: String) = users.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    // ---- rendering: embed related objects ------------------------------------------------
    fun author(u: User) = LiveBlogAuthor(u.id, u.firstName, u.lastName, u.username, u.profileImageUrl)
    fun renderTeam(t: Team?): Team? = t?.copy(members = membersOf(t.id).map { TeamMember(it.id, it.userId, it.teamId, it.role, users[it.userId]) })
    fun renderPost(p: Post) = p.copy(author = p.authorId?.let { users[it] }, team = renderTeam(p.teamId?.let { teams[it] }),
        project = p.projectId?.let { projects[it] }, counts = PostCounts(p.likes?.size ?: 0, p.comments?.size ?: 0))
    fun renderEvent(e: Event?): Event? = e?.copy(creator = users[e.creatorId], team = renderTeam(e.teamId?.let { teams[it] }),
        project = e.projectId?.let { projects[it] })
    fun renderBlog(b: LiveBlog) = b.copy(event = renderEvent(b.eventId?.let { events[it] }),
        posts = liveBlogPosts[b.id].orEmpty().reversed())
    fun renderTask(t: Task) = t.copy(assignee = t.assigneeId?.let { users[it] }, creator = users[t.creatorId],
        team = renderTeam(t.teamId?.let { teams[it] }), project = t.projectId?.let { projects[it] })
    fun renderCheckIn(c: EventCheckIn) = c.copy(user = c.userId?.let { users[it] })
    fun renderMessage(m: Message) = m.copy(sender = users[m.senderId], recipient = m.recipientId?.let { users[it] },
        team = renderTeam(m.teamId?.let { teams[it] }))

    fun notify(userId: String, type: String, title: String, body: String, data: Map<String, Any>) {
        notifications += userId to Notification(newId(), type, title, body, data, false, now())
    }

    /** Newest first by [createdAt]; among equal times the later-inserted item comes first. */
    fun <T> newestFirst(items: Collection<T>, createdAt: (T) -> String): List<T> =
        items.reversed().sortedByDescending { parseInstantOrNull(createdAt(it)) ?: Instant.MIN }
}

/** Parses ISO-8601 instants, offset date-times, local date-times (taken as UTC) and dates. */
internal fun parseInstantOrNull(s: String?): Instant? {
    if (s.isNullOrBlank()) return null
    return runCatching { Instant.parse(s) }.getOrNull()
        ?: runCatching { java.time.OffsetDateTime.parse(s).toInstant() }.getOrNull()
        ?: runCatching { java.time.LocalDateTime.parse(s).toInstant(java.time.ZoneOffset.UTC) }.getOrNull()
        ?: runCatching { java.time.LocalDate.parse(s).atStartOfDay(java.time.ZoneOffset.UTC).toInstant() }.getOrNull()
}
