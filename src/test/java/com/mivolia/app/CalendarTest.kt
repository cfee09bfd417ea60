/*
 * Robolectric tests of the Calendar tab. They cover event order with the team and project filters,
 * check-in gated by the device's distance from the event's geocoded place, and automatic check-in
 * when a BLE scan reports the organization's beacon. Location and Bluetooth are driven through
 * Robolectric shadows, and the geocoder is reached through private fields by reflection. Each test
 * seeds through StandIn's api before launch and stops StandIn's server after the scenario closes.
 */
package com.mivolia.app

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.mivolia.app.data.api.CreateEventRequest
import com.mivolia.app.services.LocationService
import com.mivolia.app.viewmodel.AppViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.nio.ByteBuffer
import java.time.Duration
import java.time.Instant
import java.util.Locale
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CalendarTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * A smaller top means higher on screen, so comparing tops checks list order. It fails if the
     * text matches zero nodes or several.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * Waits for a Toast. The app's location and beacon callbacks arrive as plain main-thread posts,
     * which wait behind the next frame here, so each check lets the main looper's clock move on.
     */
    private fun waitForToast(text: String) = compose.waitUntil(10_000) {
        // Each poll advances the paused main looper by 20 ms and runs the posts due by then, for
        // up to 10 s. Only the latest toast is compared, so waiting for a text that is already the
        // latest returns at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        ShadowToast.getTextOfLatestToast() == text
    }

    /** The Geocoder inside the app's LocationService (Robolectric's ShadowGeocoder answers for it). */
    private fun ActivityScenario<MainActivity>.geocodeTo(latitude: Double, longitude: Double) {
        // This reflects on the private fields locationService and geocoder. Renaming either makes
        // getDeclaredField throw NoSuchFieldException.
        val service = AppViewModel::class.java.getDeclaredField("locationService").apply { isAccessible = true }.get(viewModel())
        val geocoder = LocationService::class.java.getDeclaredField("geocoder").apply { isAccessible = true }.get(service) as Geocoder
        // The shadow geocoder then answers each lookup with this one address, so the event's place
        // resolves to these coordinates.
        shadowOf(geocoder).setFromLocation(listOf(Address(Locale.US).apply { this.latitude = latitude; this.longitude = longitude }))
    }

    /** An iBeacon advertisement: flags, then Apple's manufacturer data with [uuid], major, minor and power. */
    private fun advertisement(uuid: String): ScanResult {
        val id = UUID.fromString(uuid)
        // Nine header bytes, two longs for the UUID's 16 bytes in canonical order, a four-byte int
        // and one byte add up to exactly 30, so array() has no unused tail. putInt writes its two
        // 16-bit halves big-endian, which is ByteBuffer's default order.
        val bytes = ByteBuffer.allocate(30).put(byteArrayOf(2, 1, 6, 0x1A, 0xFF.toByte(), 0x4C, 0, 2, 0x15))
            .putLong(id.mostSignificantBits).putLong(id.leastSignificantBits).putInt(0x00010002).put(-59).array()
        val device = app.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice("00:11:22:33:44:55")
        return ScanResult(device, ScanRecord.parseFromBytes(bytes), -60, 0L)
    }

    @Test
    fun events_in_start_order_follow_the_team_and_project_filters() {
        val standIn = StandIn(MEMBER, "member123")
        runBlocking {
            // The event is created before launch so the first calendar load already holds it. The
            // true flag gives the All day label checked below, and the event is tied to team-youth
            // and proj-retreat.
            standIn.api.createEvent(CreateEventRequest("Youth Lock-In", null, "Youth Room", "2026-12-18", null, true, "team-youth", "proj-retreat"))
        }
        standIn.launch().use {
            compose.onNodeWithText("Calendar").performClick()
            compose.waitForText("Sunday Worship")
            assertTrue(top("Youth Lock-In") < top("Sunday Worship") && top("Sunday Worship") < top("Christmas Concert"))
            compose.onNodeWithText("Fri, Dec 18, 2026 · All day").assertExists()
            compose.onNodeWithText("Youth Room").assertExists()

            compose.waitForText("Worship")
            compose.onNodeWithText("Worship").performClick()
            // The Worship filter hides Sunday Worship and the youth event, yet a Check In button
            // still shows, so another event stays listed. The project pill then empties the list.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Sunday Worship").fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText("Youth Lock-In").assertDoesNotExist()
            compose.onNodeWithText("Check In").assertExists()
            compose.onNodeWithText("Sound Desk Upgrade").performClick()
            compose.waitForText("No events")
        }
        standIn.server.stop()
    }

    @Test
    fun check_in_needs_a_position_near_the_event() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val standIn = StandIn(MEMBER, "member123")
        standIn.launch().use { scenario ->
            compose.onNodeWithText("Calendar").performClick()
            compose.waitForText("Sunday Worship")

            // Index 0 is the first listed event's button, the Sunday Worship one according to the
            // later toast. With no location simulated yet, the app reports it has no fix.
            compose.onAllNodesWithText("Check In")[0].performClick()
            waitForToast("Couldn't get your location")

            shadowOf(app.getSystemService(LocationManager::class.java)!!).simulateLocation(
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.7990; longitude = -89.6440; time = System.currentTimeMillis() }
            )
            // A difference of 0.011° of latitude at about 111 km per degree gives the 1.2 km. The
            // 0.0009° difference below gives about 100 m, so the allowed radius lies between the
            // two.
            scenario.geocodeTo(39.8100, -89.6440) // about 1.2 km away
            compose.onAllNodesWithText("Check In")[0].performClick()
            waitForToast("You're too far from Main Hall to check in")
            assertTrue(standIn.server.checkIns.isEmpty())

            scenario.geocodeTo(39.7999, -89.6440) // about 100 m away
            compose.onAllNodesWithText("Check In")[0].performClick()
            waitForToast("Checked in to Sunday Worship")
            compose.onNodeWithText("Checked In").assertExists()
            val checkIn = standIn.server.checkIns.single()
            assertEquals("event-sunday" to "user-member", checkIn.eventId to checkIn.userId)
            // The server keeps the device's own coordinates, not the geocoded place of the event.
            assertEquals(39.7990 to -89.6440, standIn.server.checkInCoordinates[checkIn.id])
        }
        standIn.server.stop()
    }

    @Test
    fun the_organizations_beacon_checks_in_to_the_running_event_until_logout() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION)
        val standIn = StandIn(MEMBER, "member123")
        val now = Instant.now()
        runBlocking {
            // The event started ten minutes ago and ends in an hour, so it is running when the
            // beacon is seen.
            standIn.api.createEvent(CreateEventRequest("Prayer Meeting", null, null, now.minus(Duration.ofMinutes(10)).toString(),
                now.plus(Duration.ofHours(1)).toString(), false, null, null))
        }
        val scanner = shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter.bluetoothLeScanner)
        standIn.launch().use { scenario ->
            compose.waitUntil(10_000) { scanner.scanCallbacks.isNotEmpty() }
            // The app registers its scan callback by itself after launch with the granted
            // permissions; single() requires exactly one callback.
            val callback = scanner.scanCallbacks.single()

            // Another organization's beacon: nothing is posted, so nothing reaches the server.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("a1d4e6f0-7c2b-4b3e-8f5a-2d9e6c1b7f43"))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Idling the looper and sleeping give main-thread posts and any background request
            // time to run, so the empty check below isn't passing only because nothing has
            // happened yet.
            Thread.sleep(300)
            assertTrue(standIn.server.checkIns.isEmpty())

            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("3f9c2a71-5b8e-4d6a-9e21-7c4b0d8f1a62"))
            waitForToast("Checked in to Prayer Meeting")
            assertEquals("user-member", standIn.server.checkIns.single().userId)

            assertTrue(scanner.scanCallbacks.isNotEmpty())
            scenario.viewModel().logout()
            // Logout removes the scan callback at once.
            assertTrue(scanner.scanCallbacks.isEmpty())
            // The next scan of the cycle (30 s on) doesn't start either.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32))
            assertTrue(scanner.scanCallbacks.isEmpty())
        }
        standIn.server.stop()
    }
}
