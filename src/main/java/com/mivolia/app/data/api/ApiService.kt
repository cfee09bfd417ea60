package com.mivolia.app.data.api

import com.mivolia.app.data.models.AddLiveBlogPostRequest
import com.mivolia.app.data.models.AuthResponse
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
import com.mivolia.app.data.models.Project
import com.mivolia.app.data.models.StartLiveBlogRequest
import com.mivolia.app.data.models.Task
import com.mivolia.app.data.models.Team
import com.mivolia.app.data.models.TeamMemberResponse
import com.mivolia.app.data.models.User
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

data class RegisterDeviceRequest(val token: String, val platform: String)
data class LoginRequest(val email: String, val password: String)
data class RegisterRequest(
    val firstName: String,
    val lastName: String,
    val email: String,
    val username: String,
    val password: String,
    val organizationId: String?
)
data class CreateReportRequest(
    val contentType: String,
    val contentId: String,
    val reportedUserId: String,
    val reason: String,
    val description: String?
)
data class ModerationActionRequest(val action: String, val reason: String)
data class ResolveReportRequest(val status: String, val note: String?)
data class UpdateTaskStatusRequest(val status: String)
data class SendMessageRequest(val content: String, val type: String)

/** The REST backend. Every call but login, register and the organization look-ups needs the Bearer token. */
interface ApiService {
    @POST("auth/login") suspend fun login(@Body request: LoginRequest): AuthResponse
    @POST("auth/register") suspend fun register(@Body request: RegisterRequest): AuthResponse
    @GET("auth/me") suspend fun getMe(): AuthResponse
    @POST("auth/accept-terms") suspend fun acceptTerms(): User
    @GET("organizations/search") suspend fun searchOrganizations(@Query("q") query: String): List<Organization>
    @GET("organizations/code/{code}") suspend fun getOrganizationByCode(@Path("code") code: String): Organization

    @GET("users") suspend fun getUsers(): List<User>
    @GET("teams") suspend fun getTeams(): List<Team>
    @GET("teams/{id}/members") suspend fun getTeamMembers(@Path("id") teamId: String): List<TeamMemberResponse>
    @GET("projects") suspend fun getProjects(): List<Project>

    @GET("posts") suspend fun getPosts(): List<Post>
    @POST("posts") suspend fun createPost(@Body request: CreatePostRequest): Post
    @POST("reports") suspend fun reportContent(@Body request: CreateReportRequest): ContentReportResponse
    @GET("moderation/reports") suspend fun getModerationReports(@Query("status") status: String): List<ContentReportResponse>
    @POST("moderation/reports/{id}/action") suspend fun moderateContent(@Path("id") reportId: String, @Body request: ModerationActionRequest): ContentReportResponse
    @POST("moderation/users/{id}/action") suspend fun moderateUser(@Path("id") userId: String, @Body request: ModerationActionRequest): User
    @PATCH("moderation/reports/{id}") suspend fun resolveReport(@Path("id") reportId: String, @Body request: ResolveReportRequest): ContentReportResponse

    @GET("live-blogs/active") suspend fun getActiveLiveBlogs(): List<LiveBlog>
    @POST("live-blogs") suspend fun startLiveBlog(@Body request: StartLiveBlogRequest): LiveBlog
    @POST("live-blogs/{id}/posts") suspend fun addLiveBlogPost(@Path("id") blogId: String, @Body request: AddLiveBlogPostRequest): LiveBlogPost

    @GET("events") suspend fun getEvents(): List<Event>
    @POST("events") suspend fun createEvent(@Body request: CreateEventRequest): Event
    @GET("events/checkins/me") suspend fun getMyCheckIns(): List<EventCheckIn>
    @POST("events/{id}/checkin") suspend fun checkIn(@Path("id") eventId: String, @Body request: CheckInRequest): EventCheckIn
    @GET("beacon/config") suspend fun getBeaconConfig(): BeaconConfigResponse
    @POST("beacon/checkin") suspend fun beaconCheckIn(): BeaconCheckinResponse

    @GET("tasks") suspend fun getTasks(): List<Task>
    @POST("tasks") suspend fun createTask(@Body request: CreateTaskRequest): Task
    @PATCH("tasks/{id}/status") suspend fun updateTaskStatus(@Path("id") taskId: String, @Body request: UpdateTaskStatusRequest): Task
    @DELETE("tasks/{id}") suspend fun deleteTask(@Path("id") taskId: String)

    @GET("messages/conversations") suspend fun getConversations(): List<Conversation>
    @GET("messages/threads/{id}") suspend fun getThreadMessages(@Path("id") threadId: String): List<Message>
    @POST("messages/threads") suspend fun createThread(@Body request: CreateThreadRequest): CreateThreadResponse
    @POST("messages/threads/{id}") suspend fun sendMessage(@Path("id") threadId: String, @Body request: SendMessageRequest): Message
    @POST("messages/threads/{id}/read") suspend fun markThreadRead(@Path("id") threadId: String)

    @GET("notifications") suspend fun getNotifications(): List<Notification>
    @POST("notifications/{id}/read") suspend fun markNotificationRead(@Path("id") id: String)
    @POST("notifications/read-all") suspend fun markAllNotificationsRead()
    @POST("devices") suspend fun registerDevice(@Body request: RegisterDeviceRequest)

    @GET("bible/books") suspend fun getBibleBooks(): List<String>
    @GET("bible/{book}/{chapter}") suspend fun getBibleChapter(@Path("book") book: String, @Path("chapter") chapter: Int): List<BibleVerse>

    companion object {
        /** Builds the service for [baseUrl]; [token] is read on every request and sent as a Bearer header. */
        fun create(baseUrl: String, token: () -> String?): ApiService {
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val request = chain.request().newBuilder()
                token()?.let { request.header("Authorization", "Bearer $it") }
                chain.proceed(request.build())
            }.build()
            return Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(ApiService::class.java)
        }
    }
}
