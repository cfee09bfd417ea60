/*
 * Periodically runs low-power Bluetooth LE scans and calls a caller-supplied callback when an
 * advertisement carries an iBeacon UUID equal to the target. startMonitoring stores the UUID and
 * callback, looks up the scanner and starts the scan cycle. Every scan timer and the posted
 * detection callback go through one main-looper Handler, so stopMonitoring can cancel them all at
 * once. Scan results flow through scanCallback into parseIBeaconUUID, and a 15-minute debounce
 * keeps repeated sightings from firing the callback more than once in that window.
 */
package com.mivolia.app.services

import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.nio.ByteBuffer
import java.util.UUID

class BeaconService(private val context: Context) {
    companion object {
        private const val TAG = "BeaconService"
        private const val SCAN_INTERVAL_MS = 30_000L // 30 seconds between scans
        private const val SCAN_PERIOD_MS = 5_000L // 5 seconds per scan
        /**
         * 900,000 ms: a match at minute 0 fires, one at minute 10 is dropped, and one at minute 16
         * fires again.
         */
        private const val DEBOUNCE_MS = 900_000L // 15 minutes debounce
    }

    private val handler = Handler(Looper.getMainLooper())
    private var scanner: BluetoothLeScanner? = null
    private var targetUUID: UUID? = null
    private var onBeaconDetected: (() -> Unit)? = null
    /**
     * Starts at 0, so the first match always passes the debounce check, because now minus 0 far
     * exceeds DEBOUNCE_MS.
     */
    private var lastDetectionTime: Long = 0
    /**
     * Guards startScan and stopScan so a scan is not started twice or stopped when not running; it
     * becomes true only after startScan returns without throwing.
     */
    private var isScanning = false

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val scanRecord = result.scanRecord ?: return
            val recordBytes = scanRecord.bytes ?: return

            // Parse iBeacon manufacturer data for the target UUID
            val detectedUUID = parseIBeaconUUID(recordBytes) ?: return
            if (detectedUUID == targetUUID) {
                val now = System.currentTimeMillis()
                if (now - lastDetectionTime < DEBOUNCE_MS) return
                lastDetectionTime = now

                Log.i(TAG, "Beacon detected! UUID: $detectedUUID")
                // Posting to the main-looper handler runs the callback on the main thread and lets
                // stopMonitoring drop it if it is still queued.
                handler.post { onBeaconDetected?.invoke() }
            }
        }
    }

    fun startMonitoring(uuid: UUID, onDetected: () -> Unit) {
        this.targetUUID = uuid
        this.onBeaconDetected = onDetected

        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val adapter = bluetoothManager?.adapter
        scanner = adapter?.bluetoothLeScanner

        // A missing BluetoothManager, adapter or LE scanner all end here; no scan cycle is
        // scheduled, but the UUID and callback stay stored.
        if (scanner == null) {
            Log.w(TAG, "BLE scanner not available")
            return
        }

        Log.i(TAG, "Starting beacon monitoring for UUID: $uuid")
        scheduleScan()
    }

    fun stopMonitoring() {
        // Clearing every pending runnable first keeps the cycle from re-entering scheduleScan and
        // drops any queued detection callback.
        handler.removeCallbacksAndMessages(null)
        stopScan()
        targetUUID = null
        onBeaconDetected = null
    }

    /**
     * Each call starts a scan now and stops it after 5 s; separately, after 30 s it starts another
     * scan, stops that one 5 s later and calls itself again, repeating the pattern.
     */
    private fun scheduleScan() {
        handler.postDelayed({
            startScan()
            handler.postDelayed({
                stopScan()
                scheduleScan() // Schedule next scan
            }, SCAN_PERIOD_MS)
        }, SCAN_INTERVAL_MS)

        // Start first scan immediately
        startScan()
        handler.postDelayed({ stopScan() }, SCAN_PERIOD_MS)
    }

    private fun startScan() {
        if (isScanning) return
        try {
            val settings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build()
            // A null filter list lets every advertisement reach scanCallback, and matching by UUID
            // happens in parseIBeaconUUID.
            scanner?.startScan(null, settings, scanCallback)
            isScanning = true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start scan", e)
        }
    }

    private fun stopScan() {
        if (!isScanning) return
        try {
            scanner?.stopScan(scanCallback)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop scan", e)
        }
        // Reset even when stopScan throws, so the next startScan is not blocked.
        isScanning = false
    }

    /**
     * Parse iBeacon format from BLE scan record.
     * iBeacon format: 0x4C 0x00 (Apple company ID), 0x02 0x15 (beacon type), 16 bytes UUID, ...
     */
    private fun parseIBeaconUUID(scanRecord: ByteArray): UUID? {
        // Look for Apple manufacturer-specific data
        var i = 0
        // Advances one byte at a time instead of jumping by each structure's length byte, so any
        // offset whose bytes fit the pattern is accepted.
        while (i < scanRecord.size - 4) {
            if (i + 1 < scanRecord.size) {
                val length = scanRecord[i].toInt() and 0xFF
                // The check that follows needs a length of at least 26 (0x1A), which covers type,
                // company ID, beacon type, beacon length and 21 beacon bytes. The condition i +
                // length < size keeps all of them inside the array, including the 16 UUID bytes at
                // i + 6.
                val type = if (i + 1 < scanRecord.size) scanRecord[i + 1].toInt() and 0xFF else 0

                // 0xFF = Manufacturer Specific Data
                if (type == 0xFF && length >= 0x1A && i + length < scanRecord.size) {
                    // Check for Apple company ID (0x4C00 little-endian)
                    val companyId1 = scanRecord[i + 2].toInt() and 0xFF
                    val companyId2 = scanRecord[i + 3].toInt() and 0xFF

                    if (companyId1 == 0x4C && companyId2 == 0x00) {
                        // Check for iBeacon type (0x02) and length (0x15 = 21 bytes)
                        val beaconType = scanRecord[i + 4].toInt() and 0xFF
                        val beaconLength = scanRecord[i + 5].toInt() and 0xFF

                        if (beaconType == 0x02 && beaconLength == 0x15) {
                            // Extract 16-byte UUID starting at offset i+6
                            val uuidBytes = ByteBuffer.wrap(scanRecord, i + 6, 16)
                            // ByteBuffer is big-endian by default and wrap sets the position to i
                            // + 6. The two reads therefore take bytes i+6..i+13 as the high half
                            // and i+14..i+21 as the low half, matching the UUID's printed order.
                            val mostSigBits = uuidBytes.long
                            val leastSigBits = uuidBytes.long
                            return UUID(mostSigBits, leastSigBits)
                        }
                    }
                }
            }
            i++
        }
        return null
    }
}
