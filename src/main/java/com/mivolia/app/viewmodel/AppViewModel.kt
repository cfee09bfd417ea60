/*
 * Holds the app's shared state as StateFlows, plus two Compose states for the create sheet. Each
 * backend call runs in viewModelScope through launchCatching, which turns an exception into a
 * message for the caller's error callback and signs out on a 401 while signed in. Sign-in by
 * login, register or a stored token ends in applyAuth: it saves the token, publishes user and
 * organization, starts refreshAll's loads and then beacon monitoring. Most changes reload the
 * affected list from the server afterward. Task status and deletion instead patch the local task
 * list, and a check-in adds to the checked-in set.
 */
package com.mivolia.app.viewmodel

import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParser
import com.mivolia.app.data.api.ApiService
import com.mivolia.app.data.api.ContentReportResponse
import com.mivolia.app.data.api.CreateEventRequest
import com.mivolia.app.data.api.CreatePostRequest
import com.mivolia.app.data.api.CreateReportRequest
import com.mivolia.app.data.api.CreateTaskRequest
import com.mivolia.app.data.api.LoginRequest
import com.mivolia.app.data.api.ModerationActionRequest
import com.mivolia.app.data.api.RegisterRequest
import com.mivolia.app.data.api.ResolveReportRequest
import com.mivolia.app.data.api.SendMessageRequest
import com.mivolia.app.data.api.UpdateTaskStatusRequest
import com.mivolia.app.data.models.AddLiveBlogPostRequest
import com.mivolia.app.data.models.AuthResponse
import com.mivolia.app.data.models.BibleVerse
import com.mivolia.app.data.models.CheckInRequest
import com.mivolia.app.data.models.Conversation
import com.mivolia.app.data.models.Event
import com.mivolia.app.data.models.CreateThreadRequest
import com.mivolia.app.data.models.LiveBlog
import com.mivolia.app.data.models.Message
import com.mivolia.app.data.models.Notification
import com.mivolia.app.data.models.Organization
import com.mivolia.app.data.models.Post
import com.mivolia.app.data.models.Project
import com.mivolia.app.data.models.StartLiveBlogRequest
import com.mivolia.app.data.models.Task
import com.mivolia.app.data.models.Team
import com.mivolia.app.data.models.TeamMemberResponse
import com.mivolia.app.data.models.User
import com.mivolia.app.services.BeaconService
import com.mivolia.app.services.LocationService
import com.mivolia.app.ui.components.CreateTab
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.util.UUID

/**
 * The app's state and its calls to the backend. The login token lives in [session] (the
 * ApiService's interceptor reads it there), so a restarted activity keeps the user signed in.
 */
class AppViewModel(
    private val api: ApiService,
    private val session: SharedPreferences,
    private val locationService: LocationService,
    private val beaconService: BeaconService
) : ViewModel() {

    enum class Tab { HOME, CALENDAR, TASKS, SEARCH, PROFILE, BIBLE }

    /**
     * Starts true whenever a token is stored, so a restart shows the signed-in UI before getMe
     * answers. If getMe then fails with 401, launchCatching signs out.
     */
    private val _isLoggedIn = MutableStateFlow(session.getString(TOKEN_KEY, null) != null)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()
    private val _needsTermsAcceptance = MutableStateFlow(false)
    val needsTermsAcceptance: StateFlow<Boolean> = _needsTermsAcceptance.asStateFlow()

    private val _selectedTab = MutableStateFlow(Tab.HOME)
    val selectedTab: StateFlow<Tab> = _selectedTab.asStateFlow()
    private val _showMessagesSheet = MutableStateFlow(false)
    val showMessagesSheet: StateFlow<Boolean> = _showMessagesSheet.asStateFlow()
    private val _showNotificationsSheet = MutableStateFlow(false)
    val showNotificationsSheet: StateFlow<Boolean> = _showNotificationsSheet.asStateFlow()
    /** Content id and reported user id of the post being reported; null hides the report sheet. */
    private val _showReportSheet = MutableStateFlow<Pair<String, String>?>(null)
    val showReportSheet: StateFlow<Pair<String, String>?> = _showReportSheet.asStateFlow()

    /**
     * Plain Compose state rather than flows, read and written directly by the UI; resetCreateState
     * puts both back.
     */
    var showCreate by mutableStateOf(false)
    var createTab by mutableStateOf(CreateTab.POST)

    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()
    private val _currentOrganization = MutableStateFlow<Organization?>(null)
    val currentOrganization: StateFlow<Organization?> = _currentOrganization.asStateFlow()
    /** The organization chosen during sign-up. */
    private val _selectedOrganization = MutableStateFlow<Organization?>(null)
    val selectedOrganization: StateFlow<Organization?> = _selectedOrganization.asStateFlow()

    private val _teams = MutableStateFlow<List<Team>>(emptyList())
    val teams: StateFlow<List<Team>> = _teams.asStateFlow()
    /**
     * Not exposed; screens see only filteredProjects, the projects of the selected team.
     */
    private val _projects = MutableStateFlow<List<Project>>(emptyList())
    private val _users = MutableStateFlow<List<User>>(emptyList())
    val users: StateFlow<List<User>> = _users.asStateFlow()
    private val _selectedTeamFilter = MutableStateFlow<Team?>(null)
    val selectedTeamFilter: StateFlow<Team?> = _selectedTeamFilter.asStateFlow()
    private val _filteredProjects = MutableStateFlow<List<Project>>(emptyList())
    val filteredProjects: StateFlow<List<Project>> = _filteredProjects.asStateFlow()
    private val _selectedProjectFilter = MutableStateFlow<Project?>(null)
    val selectedProjectFilter: StateFlow<Project?> = _selectedProjectFilter.asStateFlow()

    private val _unreadNotificationCount = MutableStateFlow(0)
    val unreadNotificationCount: StateFlow<Int> = _unreadNotificationCount.asStateFlow()
    private val _unreadMessageCount = MutableStateFlow(0)
    val unreadMessageCount: StateFlow<Int> = _unreadMessageCount.asStateFlow()
    private val _notifications = MutableStateFlow<List<Notification>>(emptyList())
    val notifications: StateFlow<List<Notification>> = _notifications.asStateFlow()
    private val _conversations = MutableStateFlow<List<Conversation>>(emptyList())
    val conversations: StateFlow<List<Conversation>> = _conversations.asStateFlow()
    private val _moderationReports = MutableStateFlow<List<ContentReportResponse>>(emptyList())
    val moderationReports: StateFlow<List<ContentReportResponse>> = _moderationReports.asStateFlow()

    /** A short message for the user (shown by MainActivity), such as a beacon check-in. */
    private val _notice = MutableStateFlow<String?>(null)
    val notice: StateFlow<String?> = _notice.asStateFlow()

    init {
        // A stored token is checked against the server and its user and organization are loaded;
        // with no token nothing runs until login or register.
        if (_isLoggedIn.value) launchCatching { applyAuth(api.getMe()) }
    }

    private fun launchCatching(onError: (String) -> Unit = {}, block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                // The _isLoggedIn check keeps a 401 from a failed sign-in from running logout; the
                // caller still gets the message.
                if ((e as? HttpException)?.code() == 401 && _isLoggedIn.value) logout()
                onError(errorMessage(e))
            }
        }
    }

    /**
     * When the error body is a JSON object whose "error" field is a string, that string is the
     * message. A body that isn't JSON, lacks the field or is missing falls back to the exception's
     * own message, then to the fixed text.
     */
    private fun errorMessage(e: Exception): String =
        (e as? HttpException)?.response()?.errorBody()?.string()
            ?.let { runCatching { JsonParser.parseString(it).asJsonObject["error"].asString }.getOrNull() }
            ?: e.message ?: "Something went wrong"

    /**
     * Null clears the notice.
     */
    fun showNotice(text: String?) { _notice.value = text }

    // ---- Session ----

    private suspend fun applyAuth(auth: AuthResponse) {
        // The token is written first. apply() updates the in-memory preferences at once, so the
        // calls started below already carry it.
        session.edit().putString(TOKEN_KEY, auth.token).apply()
        _currentUser.value = auth.user
        _currentOrganization.value = auth.organization
        // A user with no acceptance time, null or empty, is held at the terms step.
        _needsTermsAcceptance.value = auth.user.termsAcceptedAt.isNullOrEmpty()
        _isLoggedIn.value = true
        // refreshAll and the beacon start each launch their own coroutines, so applyAuth returns
        // at once. A caller's success callback therefore runs before the lists arrive.
        refreshAll()
        // Kept in its own launchCatching so a failure fetching the beacon config or starting
        // monitoring never reaches login's or register's error callback.
        launchCatching { startBeaconMonitoring() }
    }

    fun login(email: String, password: String, onResult: (Boolean, String?) -> Unit) {
        // Blank input is rejected without a network call; the password is sent untrimmed, unlike
        // the email.
        if (email.isBlank() || password.isBlank()) return onResult(false, "Enter your email and password")
        launchCatching({ onResult(false, it) }) {
            applyAuth(api.login(LoginRequest(email.trim(), password)))
            onResult(true, null)
        }
    }

    fun register(
        firstName: String, lastName: String, email: String, username: String, password: String,
        organizationId: String?, onResult: (Boolean, String?) -> Unit
    ) {
        launchCatching({ onResult(false, it) }) {
            applyAuth(api.register(RegisterRequest(firstName.trim(), lastName.trim(), email.trim(), username.trim(), password, organizationId)))
            onResult(true, null)
        }
    }

    fun searchOrganizations(query: String, onResult: (List<Organization>) -> Unit) {
        // Any failure reports an empty list and no message, so a failed search looks like no
        // matches.
        launchCatching({ onResult(emptyList()) }) { onResult(api.searchOrganizations(query.trim())) }
    }

    fun validateJoinCode(code: String, onResult: (Organization?, String?) -> Unit) {
        launchCatching({ onResult(null, it) }) { onResult(api.getOrganizationByCode(code.trim()), null) }
    }

    fun setSelectedOrganization(org: Organization) { _selectedOrganization.value = org }

    fun acceptTerms(onDone: () -> Unit) {
        // onDone runs on success and failure alike; after a failure the terms flag stays true.
        launchCatching({ onDone() }) {
            _currentUser.value = api.acceptTerms()
            _needsTermsAcceptance.value = false
            onDone()
        }
    }

    fun logout() {
        // Removing the token first means later calls go out without it. Tasks, posts, live blogs
        // and events are not cleared here.
        session.edit().remove(TOKEN_KEY).apply()
        beaconService.stopMonitoring()
        _isLoggedIn.value = false
        _currentUser.value = null
        _currentOrganization.value = null
        _teams.value = emptyList()
        _projects.value = emptyList()
        _users.value = emptyList()
        _notifications.value = emptyList()
        _conversations.value = emptyList()
        _moderationReports.value = emptyList()
        _unreadNotificationCount.value = 0
        _unreadMessageCount.value = 0
        _selectedTeamFilter.value = null
        _filteredProjects.value = emptyList()
        _selectedProjectFilter.value = null
        _selectedTab.value = Tab.HOME
    }

    /** Loads what the signed-in user sees. */
    fun refreshAll() {
        launchCatching {
            // Teams last: a team in the filter bar can be picked only once its projects are here, and
            // nothing is awaited between showing the teams and renewing the picks, which a refresh keeps.
            _projects.value = api.getProjects()
            _users.value = api.getUsers()
            _teams.value = api.getTeams()
            // Captured before setTeamFilter, which always clears the project pick.
            val project = _selectedProjectFilter.value
            // Suppose team T and project P were picked. T's fresh copy is found by id,
            // setTeamFilter rebuilds filteredProjects from the new projects, and the next line
            // restores P's fresh copy if it still belongs to T. If T is gone, the team becomes
            // null, the project list empties and no project stays picked.
            setTeamFilter(_selectedTeamFilter.value?.let { sel -> _teams.value.find { it.id == sel.id } })
            _selectedProjectFilter.value = _filteredProjects.value.find { it.id == project?.id }
        }
        // These loads run in separate coroutines, so one failing doesn't stop the others or the
        // block above.
        loadNotifications()
        // loadConversations is a suspend function, so it needs its own launch here.
        launchCatching { loadConversations() }
        loadPosts(); loadLiveBlogs()
    }

    // ---- Navigation state ----

    fun selectTab(tab: Tab) { _selectedTab.value = tab }
    fun showMessages(show: Boolean) { _showMessagesSheet.value = show }
    fun showNotifications(show: Boolean) { _showNotificationsSheet.value = show }
    fun navigateToMessages() = showMessages(true)
    fun navigateToNotifications() = showNotifications(true)
    fun openReportSheet(contentId: String, reportedUserId: String) { _showReportSheet.value = contentId to reportedUserId }
    fun dismissReportSheet() { _showReportSheet.value = null }
    fun resetCreateState() {
        showCreate = false
        createTab = CreateTab.POST
    }

    /** Opens the place a push notification names in its nav_destination extra. */
    fun handleDeepLink(destination: String?) {
        // Null or any other destination leaves the state unchanged.
        when (destination) {
            "home" -> selectTab(Tab.HOME)
            "calendar" -> selectTab(Tab.CALENDAR)
            "tasks" -> selectTab(Tab.TASKS)
            "messages" -> navigateToMessages()
            "notifications" -> navigateToNotifications()
        }
    }

    // ---- Team and project filter ----

    fun setTeamFilter(team: Team?) {
        _selectedTeamFilter.value = team
        // A null team gives an empty project list. The project pick is cleared every time, even
        // when the same team is picked again.
        _filteredProjects.value = team?.let { t -> _projects.value.filter { it.teamId == t.id } } ?: emptyList()
        _selectedProjectFilter.value = null
    }

    fun setProjectFilter(project: Project?) { _selectedProjectFilter.value = project }

    /** Whether an item of this team and project passes the team and project filter bars. */
    fun matchesFilter(teamId: String?, projectId: String?): Boolean {
        // With no team picked everything passes, whatever project is set. With team T picked, an
        // item with teamId T passes if no project is picked or its projectId matches. An item with
        // a null teamId fails.
        val team = _selectedTeamFilter.value ?: return true
        val project = _selectedProjectFilter.value
        return teamId == team.id && (project == null || projectId == project.id)
    }

    // ---- Reports and moderation ----

    fun reportContent(
        reportedContentType: String, reportedContentId: String, reportedUserId: String,
        reason: String, description: String, onResult: (Boolean, String?) -> Unit
    ) {
        launchCatching({ onResult(false, it) }) {
            api.reportContent(CreateReportRequest(reportedContentType, reportedContentId, reportedUserId, reason, description))
            onResult(true, null)
        }
    }

    /**
     * The status last loaded, reused by the moderation calls below so their reload stays on the
     * same list.
     */
    private var moderationStatus = "PENDING"

    fun loadModerationReports(status: String) {
        moderationStatus = status
        launchCatching { _moderationReports.value = api.getModerationReports(status) }
    }

    fun moderateContent(reportId: String, action: String, reason: String, onDone: () -> Unit) {
        launchCatching({ onDone() }) {
            api.moderateContent(reportId, ModerationActionRequest(action, reason))
            _moderationReports.value = api.getModerationReports(moderationStatus)
            onDone()
        }
    }

    fun moderateUser(userId: String, action: String, reason: String, onDone: () -> Unit) {
        launchCatching({ onDone() }) {
            api.moderateUser(userId, ModerationActionRequest(action, reason))
            _moderationReports.value = api.getModerationReports(moderationStatus)
            onDone()
        }
    }

    fun resolveReport(reportId: String, status: String, note: String?) {
        launchCatching {
            api.resolveReport(reportId, ResolveReportRequest(status, note))
            _moderationReports.value = api.getModerationReports(moderationStatus)
        }
    }

    // ---- Notifications ----

    fun loadNotifications() {
        launchCatching {
            _notifications.value = api.getNotifications()
            // The badge count is the number of unread notifications in the fetched list.
            _unreadNotificationCount.value = _notifications.value.count { !it.read }
        }
    }

    fun markNotificationRead(id: String) {
        launchCatching {
            api.markNotificationRead(id)
            // Reloads instead of patching, so list and count come from the server.
            loadNotifications()
        }
    }

    fun markAllNotificationsRead() {
        launchCatching {
            api.markAllNotificationsRead()
            loadNotifications()
        }
    }

    // ---- Messages ----

    suspend fun loadConversations() {
        _conversations.value = api.getConversations()
        // The badge total is the sum of every conversation's own unread count.
        _unreadMessageCount.value = _conversations.value.sumOf { it.unreadCount }
    }

    /** The messages of a conversation, oldest first; opening it marks it read. */
    suspend fun openConversation(threadId: String): List<Message> {
        val messages = api.getThreadMessages(threadId)
        // Messages are fetched before the thread is marked read, then conversations reload so the
        // unread total drops.
        api.markThreadRead(threadId)
        loadConversations()
        return messages
    }

    fun sendMessage(threadId: String, recipientId: String, content: String, type: String, onResult: (Message?) -> Unit) {
        launchCatching({ onResult(null) }) {
            // An empty threadId means no thread exists yet. createThread opens one with the
            // recipient, and the first message comes from its response.
            val message = if (threadId.isEmpty()) {
                api.createThread(CreateThreadRequest(recipientId, null, content)).message
            } else {
                api.sendMessage(threadId, SendMessageRequest(content, type))
            }
            onResult(message)
        }
    }

    fun createConversation(user: User, text: String, onDone: () -> Unit) {
        launchCatching({ onDone() }) {
            api.createThread(CreateThreadRequest(user.id, null, text.trim()))
            loadConversations()
            onDone()
        }
    }

    /** A failure (such as a team the user isn't in) shows as a notice instead of ending the caller's coroutine. */
    suspend fun sendTeamMessage(teamIds: List<String>, content: String) {
        try {
            // Sent one team at a time. The first failure stops the rest, and threads already
            // created for earlier teams remain.
            teamIds.forEach { api.createThread(CreateThreadRequest(null, it, content)) }
        } catch (e: Exception) {
            showNotice(errorMessage(e))
        }
    }

    // ---- Tasks ----

    private val _tasks = MutableStateFlow<List<Task>>(emptyList())
    val tasks: StateFlow<List<Task>> = _tasks.asStateFlow()

    fun loadTasks() {
        launchCatching { _tasks.value = api.getTasks() }
    }

    fun updateTaskStatus(taskId: String, status: String) {
        launchCatching {
            val updated = api.updateTaskStatus(taskId, UpdateTaskStatusRequest(status))
            // Only the task with this id is replaced, by the server's copy; the list is not
            // refetched.
            _tasks.value = _tasks.value.map { if (it.id == taskId) updated else it }
        }
    }

    /** Deletes the task on the server (its creator or an admin may); [onDone] runs once it is gone. */
    fun deleteTask(taskId: String, onDone: () -> Unit) {
        // A failure shows as a notice and onDone is not called, so the caller's cleanup is
        // skipped.
        launchCatching({ showNotice(it) }) {
            api.deleteTask(taskId)
            _tasks.value = _tasks.value.filterNot { it.id == taskId }
            onDone()
        }
    }

    // ---- Profile ----

    /** The members of a team, for the Profile tab's team rows (loaded when a row first expands). */
    fun loadTeamMembers(teamId: String, onResult: (List<TeamMemberResponse>) -> Unit) {
        // On failure onResult is never called.
        launchCatching { onResult(api.getTeamMembers(teamId)) }
    }

    // ---- Bible ----

    fun loadBibleBooks(onResult: (List<String>) -> Unit) {
        launchCatching { onResult(api.getBibleBooks()) }
    }

    /** The verses of a chapter; null and the server's message when it has no such chapter. */
    fun loadBibleChapter(book: String, chapter: Int, onResult: (List<BibleVerse>?, String?) -> Unit) {
        launchCatching({ onResult(null, it) }) { onResult(api.getBibleChapter(book, chapter), null) }
    }

    // ---- Home ----

    private val _posts = MutableStateFlow<List<Post>>(emptyList())
    /** The organization's posts, newest first as the server sends them. */
    val posts: StateFlow<List<Post>> = _posts.asStateFlow()
    private val _liveBlogs = MutableStateFlow<List<LiveBlog>>(emptyList())
    /** The organization's active live blogs, each with its posts. */
    val liveBlogs: StateFlow<List<LiveBlog>> = _liveBlogs.asStateFlow()

    fun loadPosts() {
        launchCatching { _posts.value = api.getPosts() }
    }

    fun loadLiveBlogs() {
        launchCatching { _liveBlogs.value = api.getActiveLiveBlogs() }
    }

    fun createPost(request: CreatePostRequest, onResult: (Boolean, String?) -> Unit) {
        launchCatching({ onResult(false, it) }) {
            api.createPost(request)
            // Refetched rather than inserted, so the list keeps the server's order.
            _posts.value = api.getPosts()
            onResult(true, null)
        }
    }

    fun createEvent(request: CreateEventRequest, onResult: (Boolean, String?) -> Unit) {
        launchCatching({ onResult(false, it) }) {
            api.createEvent(request)
            // loadEvents launches separately, so onResult(true) does not wait for the new event
            // list.
            loadEvents()
            onResult(true, null)
        }
    }

    fun createTask(request: CreateTaskRequest, onResult: (Boolean, String?) -> Unit) {
        launchCatching({ onResult(false, it) }) {
            api.createTask(request)
            // As with events, the success callback does not wait for the task reload.
            loadTasks()
            onResult(true, null)
        }
    }

    /** Starting a blog ends the user's earlier active one on the server. */
    fun startLiveBlog(title: String, onResult: (Boolean, String?) -> Unit) {
        launchCatching({ onResult(false, it) }) {
            api.startLiveBlog(StartLiveBlogRequest(title = title.trim()))
            _liveBlogs.value = api.getActiveLiveBlogs()
            onResult(true, null)
        }
    }

    fun addLiveBlogPost(blogId: String, content: String, onResult: (Boolean, String?) -> Unit) {
        launchCatching({ onResult(false, it) }) {
            api.addLiveBlogPost(blogId, AddLiveBlogPostRequest(content = content.trim()))
            _liveBlogs.value = api.getActiveLiveBlogs()
            onResult(true, null)
        }
    }

    // ---- Events ----

    private val _events = MutableStateFlow<List<Event>>(emptyList())
    val events: StateFlow<List<Event>> = _events.asStateFlow()
    /** Ids of the events the user is checked in to. */
    private val _checkedInEventIds = MutableStateFlow<Set<String>>(emptySet())
    val checkedInEventIds: StateFlow<Set<String>> = _checkedInEventIds.asStateFlow()

    /** The organization's events (the server sends them in start-time order) and the user's check-ins. */
    fun loadEvents() {
        launchCatching {
            _events.value = api.getEvents()
            // Kept as a set of event ids so membership checks and adding the same id again are
            // simple.
            _checkedInEventIds.value = api.getMyCheckIns().map { it.eventId }.toSet()
        }
    }

    /**
     * Checks in to [event] only when the device's position is within LocationService's threshold
     * of the event's geocoded location; with no position or too far away nothing is sent.
     */
    fun checkIn(event: Event) {
        // Each stage runs in the previous one's callback. A missing location or a failed proximity
        // check ends with a notice, and the request is sent only after both pass.
        locationService.requestLocationForCheckIn { location ->
            if (location == null) return@requestLocationForCheckIn showNotice("Couldn't get your location")
            locationService.geocodeAndCheckProximity(event.location.orEmpty(), location) { nearby ->
                if (!nearby) return@geocodeAndCheckProximity showNotice("You're too far from ${event.location} to check in")
                launchCatching({ showNotice(it) }) {
                    api.checkIn(event.id, CheckInRequest(location.latitude, location.longitude))
                    // Adding an id that is already present leaves the set unchanged.
                    _checkedInEventIds.value += event.id
                    showNotice("Checked in to ${event.title}")
                }
            }
        }
    }

    /** Watches for the organization's beacon; a sighting checks the user in to the events running now. */
    private suspend fun startBeaconMonitoring() {
        // Fetched on each sign-in. A malformed beacon UUID makes UUID.fromString throw, which the
        // launchCatching around this call catches, so monitoring never starts.
        val config = api.getBeaconConfig()
        beaconService.startMonitoring(UUID.fromString(config.beaconUUID)) {
            // Each sighting launches its own check-in request.
            launchCatching {
                val result = api.beaconCheckIn()
                // The returned event ids join the existing set.
                _checkedInEventIds.value += result.checkedIn.map { it.eventId }
                // With two events checked in, their titles are joined by the default ", "
                // separator, as in "Checked in to A, B".
                showNotice(if (result.noEvent) "No event is running now" else "Checked in to ${result.checkedIn.joinToString { it.eventTitle }}")
            }
        }
    }

    companion object {
        /**
         * The stored token sits under this key; changing it would leave an existing token unread
         * and the user signed out.
         */
        const val TOKEN_KEY = "token"
    }
}
