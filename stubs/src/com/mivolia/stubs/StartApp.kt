// The app's host here: Robolectric stands in for a device. Starts the stand-in backend
// (StubServer) on port 8080, points the app's base-URL setting at it, starts MainActivity and
// writes a PNG of the screen it shows to target/start-screen.png.
// Run: mvn -B test -Dtest=StartApp [-Dlogin=email:password]
package com.mivolia.stubs

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.mivolia.app.MainActivity
import com.mivolia.app.data.api.ApiService
import com.mivolia.app.data.api.LoginRequest
import com.mivolia.app.viewmodel.AppViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val server = StubServer(8080).start()
        val session = ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences(MainActivity.SESSION_PREFS, Context.MODE_PRIVATE)
        session.edit().putString(MainActivity.BASE_URL_KEY, server.baseUrl).commit()
        System.getProperty("login")?.split(":", limit = 2)?.let { (email, password) ->
            val auth = runBlocking { ApiService.create(server.baseUrl) { null }.login(LoginRequest(email, password)) }
            session.edit().putString(AppViewModel.TOKEN_KEY, auth.token).commit()
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForIdle()
            Thread.sleep(1500)
            compose.waitForIdle()
            val roots = compose.onAllNodes(isRoot())
            val bitmap = roots[roots.fetchSemanticsNodes().size - 1].captureToBitmap()
            val out = File("target/start-screen.png").absoluteFile
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("SCREEN ${out.path}")
        }
        server.stop()
    }
}
