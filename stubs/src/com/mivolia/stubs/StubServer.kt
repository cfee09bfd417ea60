// Stand-in for the app's REST backend (the real one can't be had here): an in-memory server on the
// JDK's HttpServer, seeded from stubs/data.json. Paths, bodies and models follow ApiService.kt.
package com.mivolia.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.mivolia.app.data.api.ContentReportResponse
import com.mivolia.app.data.api.CreateEventRequest
import com.mivolia.app.data.api.CreatePostRequest
import com.mivolia.app.data.api.CreateReportRequest
import com.mivolia.app.data.api.CreateTaskRequest
import com.mivolia.app.data.api.LoginRequest
import com.mivolia.app.data.api.ModerationActionRequest
import com.mivolia.app.data.api.RegisterDeviceRequest
import com.mivolia.app.data.api.RegisterRequest
import com.mivolia.app.data.api.ResolveReportRequest
import com.mivolia.app.data.api.SendMessageRequest
import com.mivolia.app.data.api.UpdateTaskStatusRequest
import com.mivolia.app.data.models.AddLiveBlogPostRequest
import com.mivolia.app.data.models.AuthResponse
import com.mivolia.app.data.models.BeaconCheckedInEvent
import com.mivolia.app.data.models.BeaconCheckinResponse
import com.mivolia.app.data.models.BeaconConfigResponse
import com.mivolia.app.data.models.BibleVerse
import com.mivolia.app.data.models.CheckInRequest
import com.mivolia.app.data.models.Conversation
import com.mivolia.app.data.models.CreateThreadRequest
import com.mivolia.app.data.models.CreateThreadResponse
import com.mivolia.app.data.models.Event
import com.mivolia.app.data.models.EventCheckIn
import com.mivolia.app.data.models.LiveBlog
import com.mivolia.app.data.models.LiveBlogPost
import com.mivolia.app.data.models.Message
import com.mivolia.app.data.models.Notification
import com.mivolia.app.data.models.Organization
import com.mivolia.app.data.models.Post
import com.mivolia.app.data.models.StartLiveBlogRequest
import com.mivolia.app.data.models.PostCounts
import com.mivolia.app.data.models.Task
import com.mivolia.app.data.models.Team
import com.mivolia.app.data.models.TeamMemberResponse
import com.mivolia.app.data.models.User
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** A failed request: answered with [status] and `{"error": message}`. */
internal class ApiError(val status: Int, message: String) : RuntimeException(message)

private val MODERATOR_ROLES = setOf("CHURCH_ADMIN", "TEAM_LEAD", "SUPER_ADMIN")
private val TASK_ADMIN_ROLES = setOf("CHURCH_ADMIN", "SUPER_ADMIN")

/** One request: path parameters, query, body and (for authenticated routes) the caller. */
internal class Call(val params: Map<String, String>, val query: Map<String, String>, private val body: String, private val gson: Gson) {
    lateinit var user: User
    lateinit var token: String
    fun <T> body(cls: Class<T>): T = try {
        gson.fromJson(body, cls) ?: throw ApiError(400, "Request body required")
    } catch (e: JsonParseException) { throw ApiError(400, "Invalid JSON body") }
    fun p(name: String) = params.getValue(name)
}

private class Route(val method: String, pattern: String, val handler: Call.() -> Any?) {
    val parts = pattern.split("/")
    fun match(segs: List<String>): Map<String, String>? {
        if (segs.size != parts.size) return null
        val out = HashMap<String, String>()
        for ((p, s) in parts.zip(segs)) {
            if (p.startsWith("{")) out[p.trim('{', '}')] = s else if (p != s) return null
        }
        return out
    }
}

private fun <T> need(v: T?, name: String): T =
    v?.takeUnless { it is String && it.isBlank() } ?: throw ApiError(400, "$name is required")

class StubServer(port: Int = 0, dataFile: File = File("stubs/data.json")) {
    private val s = StubState(dataFile)
    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    private var executor: ExecutorService? = null

    /** The bound port (the actual one when constructed with port 0). */
    val port: Int get() = server.address.port
    /** Base URL for ApiService.create(). */
    val baseUrl: String get() = "http://127.0.0.1:$port/api/"

    // ---- state readable by tests (snapshots, taken under the lock) ------------------------
    val deviceTokens: List<Pair<String, String>> get() = synchronized(s) { s.deviceTokens.toList() }
    val organizations: Map<String, Organization> get() = synchronized(s) { LinkedHashMap(s.organizations) }
    val posts: Map<String, Post> get() = synchronized(s) { s.posts.mapValues { s.renderPost(it.value) } }
    val events: Map<String, Event> get() = synchronized(s) { s.events.mapValues { s.renderEvent(it.value)!! } }
    val tasks: Map<String, Task> get() = synchronized(s) { s.tasks.mapValues { s.renderTask(it.value) } }
    val reports: Map<String, ContentReportResponse> get() = synchronized(s) { LinkedHashMap(s.reports) }
    val checkIns: List<EventCheckIn> get() = synchronized(s) { s.checkIns.toList() }
    /** Latitude and longitude sent with each check-in, by check-in id. */
    val checkInCoordinates: Map<String, Pair<Double?, Double?>> get() = synchronized(s) { HashMap(s.checkInCoordinates) }
    val suspendedUserIds: Set<String> get() = synchronized(s) { s.suspended.toSet() }
    fun userByEmail(email: String): User? = synchronized(s) { s.userByEmail(email) }
    fun notificationsFor(userId: String): List<Notification> =
        synchronized(s) { s.notifications.filter { it.first == userId }.map { it.second }.reversed() }
    fun messagesIn(threadId: String): List<Message> = synchronized(s) { s.threadMessages[threadId].orEmpty().toList() }

    fun start(): StubServer {
        val pool = Executors.newFixedThreadPool(8) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        executor = pool
        server.executor = pool
        server.createContext("/api/") { ex -> handle(ex) }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        executor?.shutdownNow()
    }

    // ---- HTTP plumbing ----------------------------------------------------------------------
    private fun handle(ex: HttpExchange) {
        var status = 200
        var out: Any? = null
        try {
            val segs = ex.requestURI.rawPath.removePrefix("/api/").trimEnd('/').split("/").map(::decode)
            val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
                val (k, v) = (it.split("=", limit = 2) + "").take(2)
                URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
            }
            val candidates = routes.mapNotNull { r -> r.match(segs)?.let { r to it } }
            if (candidates.isEmpty()) throw ApiError(404, "Not found")
            val (route, params) = candidates.firstOrNull { it.first.method == ex.requestMethod }
                ?: throw ApiError(405, "Method not allowed")
            val call = Call(params, query, ex.requestBody.readBytes().toString(Charsets.UTF_8), gson)
            val path = segs.joinToString("/")
            val open = path == "auth/login" || path == "auth/register" || path.startsWith("organizations/")
            out = synchronized(s) {
                if (!open) authenticate(ex, call)
                route.handler(call)
            }
        } catch (e: ApiError) {
            status = e.status; out = mapOf("error" to e.message)
        } catch (e: Exception) {
            status = 500; out = mapOf("error" to (e.message ?: e.javaClass.simpleName))
        }
        val bytes = (if (out == null || out == Unit) "{}" else gson.toJson(out)).toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun decode(seg: String) = URLDecoder.decode(seg.replace("+", "%2B"), Charsets.UTF_8)

    private fun authenticate(ex: HttpExchange, call: Call) {
        val header = ex.requestHeaders.getFirst("Authorization").orEmpty()
        val token = header.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
        val user = token?.let { s.tokens[it] }?.let { s.users[it] } ?: throw ApiError(401, "Unauthorized")
        call.user = user; call.token = token
    }

    // ---- helpers ----------------------------------------------------------------------------
    private fun Call.org(): String = user.organizationId ?: throw ApiError(403, "You are not in an organization")
    private fun Call.inOrg(u: User) = u.organizationId != null && u.organizationId == user.organizationId
    private fun Call.requireModerator() {
        if (user.role !in MODERATOR_ROLES) throw ApiError(403, "Moderator role required")
    }
    private fun Call.orgUser(id: String) = s.users[id]?.takeIf { inOrg(it) } ?: throw ApiError(404, "User not found")
    private fun Call.orgTeam(id: String) = s.teams[id]?.takeIf { it.organizationId == user.organizationId } ?: throw ApiError(404, "Team not found")
    private fun Call.orgProject(id: String) = s.projects[id]?.takeIf { p -> s.teams[p.teamId]?.organizationId == user.organizationId }
        ?: throw ApiError(404, "Project not found")
    private fun Call.orgEvent(id: String) = s.events[id]?.takeIf { it.organizationId == user.organizationId } ?: throw ApiError(404, "Event not found")
    private fun Call.orgReport(id: String) = s.reports[id]?.takeIf { s.reportOrgs[id] == user.organizationId } ?: throw ApiError(404, "Report not found")
    private fun Call.orgUsers() = s.users.values.filter { inOrg(it) }
    private fun auth(user: User, token: String) = AuthResponse(token, user, user.organizationId?.let { s.organizations[it] })
    private fun isoOrNull(v: String?, name: String): String? =
        v?.takeIf { it.isNotBlank() }?.let { (parseInstantOrNull(it) ?: throw ApiError(400, "Invalid $name")).toString() }

    private fun Call.thread(id: String): ChatThread {
        val t = s.threads[id]?.takeIf { it.organizationId == user.organizationId } ?: throw ApiError(404, "Thread not found")
        val allowed = if (t.teamId != null) s.isMember(user.id, t.teamId) else user.id in t.userIds
        if (!allowed) throw ApiError(403, "Not a participant of this thread")
        return t
    }

    private fun Call.post(t: ChatThread, content: String): Message {
        val recipientId = t.userIds.firstOrNull { it != user.id }.takeIf { t.teamId == null }
        val m = Message(newId(), content, user.id, recipientId, t.teamId, now(), null, null, null)
        s.threadMessages.getOrPut(t.id) { ArrayList() } += m
        s.messageSeq[m.id] = s.nextSeq()
        val recipients = if (t.teamId != null) s.membersOf(t.teamId).map { it.userId }.filter { it != user.id }.distinct() else listOfNotNull(recipientId)
        recipients.forEach { s.notify(it, "MESSAGE", "New message from ${displayName(user)}", content, mapOf("threadId" to t.id)) }
        return s.renderMessage(m)
    }

    private fun isRunning(e: Event, now: Instant): Boolean {
        val start = parseInstantOrNull(e.startTime) ?: return false
        if (e.allDay) {
            val today = LocalDate.now(ZoneOffset.UTC)
            val first = start.atZone(ZoneOffset.UTC).toLocalDate()
            val last = parseInstantOrNull(e.endTime)?.atZone(ZoneOffset.UTC)?.toLocalDate() ?: first
            return !today.isBefore(first) && !today.isAfter(maxOf(first, last))
        }
        val end = parseInstantOrNull(e.endTime) ?: start.plus(Duration.ofHours(2))
        return !now.isBefore(start) && !now.isAfter(end)
    }

    private fun Call.checkIn(e: Event): EventCheckIn {
        val existing = s.checkIns.firstOrNull { it.eventId == e.id && it.userId == user.id }
        if (existing != null) return s.renderCheckIn(existing)
        val c = EventCheckIn(newId(), e.id, user.id, now(), null, null, null, false, null)
        s.checkIns += c
        return s.renderCheckIn(c)
    }

    // ---- routes -------------------------------------------------------------------------------
    private val routes: List<Route> = listOf(
        Route("POST", "auth/login") {
            val req = body(LoginRequest::class.java)
            val u = s.userByEmail(need(req.email, "email"))?.takeIf { s.passwords[it.id] == req.password }
                ?: throw ApiError(401, "Invalid email or password")
            if (u.id in s.suspended) throw ApiError(403, "Account suspended")
            val token = newId()
            s.tokens[token] = u.id
            auth(u, token)
        },
        Route("POST", "auth/register") {
            val req = body(RegisterRequest::class.java)
            val email = need(req.email, "email").trim()
            val username = need(req.username, "username").trim()
            need(req.password, "password")
            if (s.userByEmail(email) != null) throw ApiError(409, "Email already registered")
            if (s.users.values.any { it.username.equals(username, ignoreCase = true) }) throw ApiError(409, "Username already taken")
            val orgId: String? = req.organizationId
            if (orgId != null && orgId !in s.organizations) throw ApiError(400, "Unknown organization")
            val u = User(newId(), email, username, req.firstName, req.lastName, null, "MEMBER", now(), orgId, null)
            s.users[u.id] = u
            s.passwords[u.id] = req.password
            val token = newId()
            s.tokens[token] = u.id
            auth(u, token)
        },
        Route("GET", "auth/me") { auth(user, token) },
        Route("POST", "auth/accept-terms") { user.copy(termsAcceptedAt = now()).also { s.users[it.id] = it } },
        Route("GET", "organizations/search") {
            val q = query["q"].orEmpty().trim()
            s.organizations.values.filter { q.isEmpty() || it.name.contains(q, ignoreCase = true) }
        },
        Route("GET", "organizations/code/{code}") {
            val code = p("code").filterNot { it.isWhitespace() }
            s.organizations.values.firstOrNull { o -> o.joinCode?.filterNot { it.isWhitespace() }?.equals(code, ignoreCase = true) == true }
                ?: throw ApiError(404, "Invalid code")
        },

        Route("GET", "users") { orgUsers() },
        Route("GET", "teams") { s.teams.values.filter { it.organizationId == user.organizationId }.map { s.renderTeam(it) } },
        Route("GET", "teams/{id}/members") {
            val team = orgTeam(p("id"))
            s.membersOf(team.id).map { TeamMemberResponse(it.id, it.userId, it.teamId, it.role, s.users.getValue(it.userId)) }
        },
        Route("GET", "projects") { s.projects.values.filter { s.teams[it.teamId]?.organizationId == user.organizationId } },

        Route("GET", "posts") {
            s.newestFirst(s.posts.values.filter { it.organizationId == user.organizationId }) { it.createdAt }.map { s.renderPost(it) }
        },
        Route("POST", "posts") {
            val req = body(CreatePostRequest::class.java)
            val content = need(req.content, "content")
            req.teamId?.let { orgTeam(it) }
            req.projectId?.let { orgProject(it) }
            val t = now()
            val post = Post(newId(), content, req.imageUrl, user.id, req.teamId, req.projectId, org(), false, t, t, null, null, null,
                emptyList(), emptyList(), PostCounts(0, 0), req.postType, req.privacyLevel, req.isAnonymous ?: false, 0, false,
                emptyMap(), emptyList(), req.backgroundStyle, req.textAlignment)
            s.posts[post.id] = post
            val start = if (content.length > 80) content.take(80).trimEnd() + "…" else content
            orgUsers().filter { it.id != user.id }.forEach {
                s.notify(it.id, "POST", "New post", "${displayName(user)}: $start", mapOf("postId" to post.id))
            }
            s.renderPost(post)
        },

        Route("POST", "reports") {
            val req = body(CreateReportRequest::class.java)
            val reported = orgUser(need(req.reportedUserId, "reportedUserId"))
            if (req.contentType.equals("POST", ignoreCase = true) && s.posts[req.contentId]?.organizationId != user.organizationId)
                throw ApiError(404, "Post not found")
            val r = ContentReportResponse(newId(), need(req.reason, "reason"), req.description, "PENDING", need(req.contentType, "contentType"),
                need(req.contentId, "contentId"), now(), s.author(user), s.author(reported))
            s.reports[r.id] = r
            s.reportOrgs[r.id] = org()
            r
        },
        Route("GET", "moderation/reports") {
            requireModerator()
            val status = query["status"].orEmpty().trim()
            s.newestFirst(s.reports.values.filter { s.reportOrgs[it.id] == user.organizationId &&
                (status.isEmpty() || it.status.equals(status, ignoreCase = true)) }) { it.createdAt }
        },
        Route("POST", "moderation/reports/{id}/action") {
            requireModerator()
            val report = orgReport(p("id"))
            val req = body(ModerationActionRequest::class.java)
            val status = when (need(req.action, "action").uppercase()) {
                "REMOVE" -> { s.posts.remove(report.contentId); "ACTION_TAKEN" }
                "DISMISS" -> "DISMISSED"
                else -> throw ApiError(400, "Unknown action: ${req.action}")
            }
            report.copy(status = status).also { s.reports[it.id] = it }
        },
        Route("POST", "moderation/users/{id}/action") {
            requireModerator()
            val target = orgUser(p("id"))
            val req = body(ModerationActionRequest::class.java)
            if (!need(req.action, "action").equals("SUSPEND", ignoreCase = true)) throw ApiError(400, "Unknown action: ${req.action}")
            s.suspended += target.id
            s.tokens.values.removeAll { it == target.id }
            s.reports.values.filter { it.reportedUser?.id == target.id && it.status == "PENDING" }
                .forEach { s.reports[it.id] = it.copy(status = "ACTION_TAKEN") }
            target
        },
        Route("PATCH", "moderation/reports/{id}") {
            requireModerator()
            val report = orgReport(p("id"))
            val req = body(ResolveReportRequest::class.java)
            report.copy(status = need(req.status, "status").uppercase()).also { s.reports[it.id] = it }
        },

        Route("GET", "live-blogs/active") {
            s.newestFirst(s.liveBlogs.values.filter { it.isActive && s.liveBlogOrgs[it.id] == user.organizationId }) { it.createdAt }
                .map { s.renderBlog(it) }
        },
        Route("POST", "live-blogs") {
            val req = body(StartLiveBlogRequest::class.java)
            val event = req.eventId?.let { orgEvent(it) }
            val org = org()
            s.liveBlogs.values.filter { it.isActive && it.author.id == user.id }.forEach { s.liveBlogs[it.id] = it.copy(isActive = false) }
            val title = req.title?.takeIf { it.isNotBlank() } ?: event?.title ?: "Live Blog"
            val blog = LiveBlog(newId(), title, event?.id, true, now(), s.author(user), null, null)
            s.liveBlogs[blog.id] = blog
            s.liveBlogOrgs[blog.id] = org
            s.liveBlogPosts[blog.id] = ArrayList()
            s.renderBlog(blog)
        },
        Route("POST", "live-blogs/{id}/posts") {
            val blog = s.liveBlogs[p("id")]?.takeIf { s.liveBlogOrgs[it.id] == user.organizationId } ?: throw ApiError(404, "Live blog not found")
            if (!blog.isActive) throw ApiError(400, "Live blog has ended")
            val req = body(AddLiveBlogPostRequest::class.java)
            if (req.content.isNullOrBlank() && req.imageUrls.isNullOrEmpty()) throw ApiError(400, "content or imageUrls is required")
            val post = LiveBlogPost(newId(), req.content, req.imageUrls ?: emptyList(), now(), s.author(user))
            s.liveBlogPosts.getOrPut(blog.id) { ArrayList() } += post
            post
        },

        Route("GET", "events") {
            s.events.values.filter { it.organizationId == user.organizationId }
                .sortedBy { parseInstantOrNull(it.startTime) ?: Instant.MAX }.map { s.renderEvent(it) }
        },
        Route("POST", "events") {
            val req = body(CreateEventRequest::class.java)
            val title = need(req.title, "title")
            val start = isoOrNull(need(req.startTime, "startTime"), "startTime")!!
            val end = isoOrNull(req.endTime, "endTime")
            req.teamId?.let { orgTeam(it) }
            req.projectId?.let { orgProject(it) }
            val e = Event(newId(), title, req.description, req.location, start, end, req.allDay, req.teamId, req.projectId,
                org(), user.id, now(), null, null, null, req.isPublishedToWebsite)
            s.events[e.id] = e
            s.renderEvent(e)
        },
        Route("GET", "events/checkins/me") { s.checkIns.filter { it.userId == user.id }.map { s.renderCheckIn(it) } },
        Route("POST", "events/{id}/checkin") {
            val req = body(CheckInRequest::class.java)
            checkIn(orgEvent(p("id"))).also { s.checkInCoordinates[it.id] = req.latitude to req.longitude }
        },
        Route("GET", "beacon/config") {
            val org = s.organizations.getValue(org())
            BeaconConfigResponse(s.beaconUUIDs[org.id] ?: throw ApiError(404, "No beacon configured"), org.name)
        },
        Route("POST", "beacon/checkin") {
            val now = Instant.now()
            val running = s.events.values.filter { it.organizationId == user.organizationId && isRunning(it, now) }
            val done = running.map { checkIn(it); BeaconCheckedInEvent(it.id, it.title) }
            BeaconCheckinResponse(done, done.isEmpty())
        },

        Route("GET", "tasks") {
            s.newestFirst(s.tasks.values.filter { it.organizationId == user.organizationId }) { it.createdAt }.map { s.renderTask(it) }
        },
        Route("POST", "tasks") {
            val req = body(CreateTaskRequest::class.java)
            val title = need(req.title, "title")
            val assigneeId: String? = req.assigneeId
            assigneeId?.let { orgUser(it) }
            req.teamId?.let { orgTeam(it) }
            req.projectId?.let { orgProject(it) }
            val t = now()
            val task = Task(newId(), title, req.description, "TODO", req.priority, req.dueDate, assigneeId, user.id,
                req.teamId, req.projectId, org(), t, t, null, null, null, null)
            s.tasks[task.id] = task
            if (assigneeId != null && assigneeId != user.id) {
                s.notify(assigneeId, "TASK_ASSIGNED", "New task assigned", "${displayName(user)} assigned you: $title", mapOf("taskId" to task.id))
            }
            s.renderTask(task)
        },
        Route("PATCH", "tasks/{id}/status") {
            val task = s.tasks[p("id")]?.takeIf { it.organizationId == user.organizationId } ?: throw ApiError(404, "Task not found")
            val req = body(UpdateTaskStatusRequest::class.java)
            val updated = task.copy(status = need(req.status, "status"), updatedAt = now())
            s.tasks[updated.id] = updated
            s.renderTask(updated)
        },
        Route("DELETE", "tasks/{id}") {
            val task = s.tasks[p("id")]?.takeIf { it.organizationId == user.organizationId } ?: throw ApiError(404, "Task not found")
            if (task.creatorId != user.id && user.role !in TASK_ADMIN_ROLES) throw ApiError(403, "Only the task's creator or an admin can delete it")
            s.tasks.remove(task.id)
            Unit
        },

        Route("GET", "messages/conversations") {
            s.threads.values.filter { t -> t.organizationId == user.organizationId &&
                (if (t.teamId != null) s.isMember(user.id, t.teamId) else user.id in t.userIds) }
                .mapNotNull { t -> s.threadMessages[t.id]?.lastOrNull()?.let { t to it } }
                .sortedByDescending { (_, last) -> s.messageSeq[last.id] ?: 0 }
                .map { (t, last) ->
                    val msgs = s.threadMessages.getValue(t.id)
                    val read = s.lastRead[t.id to user.id] ?: 0
                    val other = t.userIds.firstOrNull { it != user.id }.takeIf { t.teamId == null }
                    Conversation(t.id, other, t.teamId, other?.let { s.users[it] }, s.renderTeam(t.teamId?.let { s.teams[it] }),
                        s.renderMessage(last), msgs.drop(read).count { it.senderId != user.id })
                }
        },
        Route("GET", "messages/threads/{id}") { s.threadMessages[thread(p("id")).id].orEmpty().map { s.renderMessage(it) } },
        Route("POST", "messages/threads") {
            val req = body(CreateThreadRequest::class.java)
            val content = need(req.content, "content")
            val org = org()
            val recipientId: String? = req.recipientId
            val teamId: String? = req.teamId
            val t = when {
                recipientId != null && teamId != null -> throw ApiError(400, "Give either recipientId or teamId, not both")
                recipientId != null -> {
                    val other = orgUser(recipientId)
                    if (other.id == user.id) throw ApiError(400, "Cannot message yourself")
                    val pair = setOf(user.id, other.id)
                    s.threads.values.firstOrNull { it.teamId == null && it.userIds == pair } ?: ChatThread(newId(), org, pair, null)
                }
                teamId != null -> {
                    val team = orgTeam(teamId)
                    if (!s.isMember(user.id, team.id)) throw ApiError(403, "Not a member of this team")
                    s.threads.values.firstOrNull { it.teamId == team.id } ?: ChatThread(newId(), org, emptySet(), team.id)
                }
                else -> throw ApiError(400, "recipientId or teamId is required")
            }
            s.threads[t.id] = t
            CreateThreadResponse(t.id, post(t, content))
        },
        Route("POST", "messages/threads/{id}") {
            val t = thread(p("id"))
            val req = body(SendMessageRequest::class.java)
            post(t, need(req.content, "content"))
        },
        Route("POST", "messages/threads/{id}/read") {
            val t = thread(p("id"))
            s.lastRead[t.id to user.id] = s.threadMessages[t.id]?.size ?: 0
            Unit
        },

        Route("GET", "notifications") { s.notifications.filter { it.first == user.id }.map { it.second }.reversed() },
        Route("POST", "notifications/{id}/read") {
            val i = s.notifications.indexOfFirst { it.first == user.id && it.second.id == p("id") }
            if (i < 0) throw ApiError(404, "Notification not found")
            s.notifications[i] = user.id to s.notifications[i].second.copy(read = true)
            Unit
        },
        Route("POST", "notifications/read-all") {
            s.notifications.replaceAll { if (it.first == user.id) it.first to it.second.copy(read = true) else it }
            Unit
        },
        Route("POST", "devices") {
            val req = body(RegisterDeviceRequest::class.java)
            val token = need(req.token, "token")
            s.deviceTokens.removeAll { it.second == token }
            s.deviceTokens += user.id to token
            Unit
        },

        Route("GET", "bible/books") { s.bible.keys.toList() },
        Route("GET", "bible/{book}/{chapter}") {
            val book = s.bible.entries.firstOrNull { it.key.equals(p("book").trim(), ignoreCase = true) }?.value
            val verses = p("chapter").toIntOrNull()?.let { book?.get(it) } ?: throw ApiError(404, "Chapter not found")
            verses.map { (n, text) -> BibleVerse(n, text) }
        },
    )
}

fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(0)?.toInt() ?: 8080).start()
    println("Stub backend listening on ${server.baseUrl}")
}
