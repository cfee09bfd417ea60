/*
 * Shows the organization's events as a list of cards, filtered by the same team and project
 * selection as the feed. Cards with a location also carry a check-in control. CalendarScreen
 * collects events, checked-in ids and both filters from AppViewModel, and asks the view model to
 * load events when it enters composition. It hands each filtered event to EventCard, whose button
 * calls appViewModel.checkIn; a card shows a label instead of the button once the checked-in ids
 * include its event. eventTime turns the event's start string into each card's date line.
 */
package com.mivolia.app.ui.screens.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivolia.app.data.models.Event
import com.mivolia.app.ui.screens.tasks.parseDate
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.viewmodel.AppViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@Composable
fun CalendarScreen(appViewModel: AppViewModel, modifier: Modifier = Modifier) {
    val theme = AppTheme.current
    val events by appViewModel.events.collectAsState()
    val checkedIn by appViewModel.checkedInEventIds.collectAsState()
    // Read so the list follows the filter bars; matchesFilter reads the same state.
    val team by appViewModel.selectedTeamFilter.collectAsState()
    val project by appViewModel.selectedProjectFilter.collectAsState()
    // The remember keys, not the lambda, carry team and project; without them a filter change
    // would leave the old filtered list cached.
    val shown = remember(events, team, project) { events.filter { appViewModel.matchesFilter(it.teamId, it.projectId) } }

    // Keyed on Unit, so the load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { appViewModel.loadEvents() }

    // One centered message replaces the list both when no events exist and when the filters
    // exclude every event.
    if (shown.isEmpty()) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("No events", color = theme.textMuted, fontSize = 15.sp)
        }
        return
    }
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Keyed by event id, so ids must be unique in the list; a card keeps its place when events
        // above it come or go.
        items(shown, key = { it.id }) { event ->
            EventCard(event, isCheckedIn = event.id in checkedIn, onCheckIn = { appViewModel.checkIn(event) })
        }
    }
}

@Composable
private fun EventCard(event: Event, isCheckedIn: Boolean, onCheckIn: () -> Unit) {
    val theme = AppTheme.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(theme.cardBackground, RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(event.title, color = theme.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        Text(eventTime(event), color = theme.accent, fontSize = 14.sp)
        // The place row and the check-in control are both inside this block, so an event with no
        // location shows neither.
        event.location?.let { place ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Icon(Icons.Outlined.LocationOn, contentDescription = null, tint = theme.textMuted, modifier = Modifier.size(16.dp))
                Text(place, color = theme.textSecondary, fontSize = 14.sp)
            }
            Spacer(Modifier.size(4.dp))
            // Check-in compares the device's position with this place, so only events with a
            // location offer it (the beacon covers the rest).
            if (isCheckedIn) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Icon(Icons.Outlined.CheckCircle, contentDescription = null, tint = theme.success, modifier = Modifier.size(18.dp))
                    Text("Checked In", color = theme.success, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
            } else {
                // Tapping only calls onCheckIn; the "Checked In" label takes the button's place
                // once checkedIn contains this event's id.
                Button(
                    onClick = onCheckIn,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = theme.accent)
                ) { Text("Check In") }
            }
        }
    }
}

/**
 * "Sun, Dec 20, 2026 · 10:00 AM" in the device's time zone; an all-day event says "All day" and
 * its date is read in UTC, where the server keeps it, so it doesn't move a day.
 */
private fun eventTime(event: Event): String {
    // When parseDate returns null, the raw startTime string is shown unchanged, with no time or
    // all-day suffix.
    val start = parseDate(event.startTime) ?: return event.startTime
    val day = SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault())
    // The UTC zone is set on this local formatter only, so the timed branch below still uses the
    // device zone. An all-day start stored as midnight UTC would otherwise print as the previous
    // day on a device five hours behind UTC.
    if (event.allDay) return day.apply { timeZone = TimeZone.getTimeZone("UTC") }.format(start) + " · All day"
    // Both halves use the device locale and zone, joined by a middle dot; a start at 15:00 device
    // time ends in "3:00 PM".
    return day.format(start) + " · " + SimpleDateFormat("h:mm a", Locale.getDefault()).format(start)
}
