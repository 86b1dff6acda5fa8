/*
 * Turns the platform's cell-tower reports into CellScanResult lists and hands them to a callback
 * on a fixed interval. start() stops any running loop, stores the callback, checks location
 * permission and launches a coroutine that asks TelephonyManager for a fresh cell update and then
 * waits interval milliseconds, over and over. Each answer arrives on the main executor and goes
 * through processCellInfo. That method maps every supported radio type to CellData, converts
 * boot-relative times to wall-clock millis and drops incomplete cells. The result reaches the
 * stored callback only if at least one cell survives, and stop() cancels the loop but leaves the
 * callback as set.
 */
package ru.selranex.friendsonmap.data.platform

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.telephony.CellIdentityNr
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import android.util.Log

import ru.selranex.friendsonmap.domain.entity.CellData
import ru.selranex.friendsonmap.domain.entity.CellScanResult
import ru.selranex.friendsonmap.domain.repository.ICellNetworksListener

class CellNetworksListener (
    private val context: Context
) : ICellNetworksListener {
    companion object {
        private const val TAG = "Grym/FriendsOnMap/CellNetworksListener"

        /**
         * Int.MAX_VALUE is the platform's marker for an unavailable value (CellInfo.UNAVAILABLE),
         * so it becomes null: codeOrNull(Int.MAX_VALUE) is null, codeOrNull(250) is 250.
         */
        private fun codeOrNull(code: Int): Int? = if (code == Int.MAX_VALUE) null else code
    }

    /**
     * Looked up once when the object is built and reused for every update request.
     */
    private val manager = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)

    /**
     * Starts as a no-op, is replaced on each start() call and is read only when a cell update
     * arrives, so results go to whichever callback was set last.
     */
    private var listener: (result: CellScanResult) -> Unit = { }

    /**
     * Handle to the polling coroutine; null until start() first gets past the permission check,
     * and after stop() it stays here as a cancelled job.
     */
    private var job: Job? = null

    /**
     * Converts a time measured since boot into epoch milliseconds by shifting it by the current
     * gap between the wall clock and elapsedRealtime. Example: wall clock 1_000_000,
     * elapsedRealtime 50_000 and cell time 48_000 give 1_000_000 + 48_000 - 50_000 = 998_000, two
     * seconds ago.
     */
    private fun fixTimeStamp(resultTimeSinceBoot: Long): Long {
        return System.currentTimeMillis() + resultTimeSinceBoot - SystemClock.elapsedRealtime()
    }

    /**
     * Debug logging only: writes one line per kept cell, or a note when given null, and changes
     * nothing in the result.
     */
    private fun printScanResult(result: CellScanResult?) {
        if(result == null) {
            Log.d(TAG, "null result")
            return
        }

        for (cellData in result.list) {
            val radioType = cellData.radioType
            val cellId = cellData.cellId
            val signalDBm = cellData.signalDBm
            val areaCode = cellData.areaCode
            val countryCode = cellData.countryCode
            val networkCode = cellData.networkCode
            val timingAdvance = cellData.timingAdvance
            val timestamp = cellData.timestamp

            Log.d(TAG, "cell: $radioType $cellId $signalDBm $areaCode $countryCode $networkCode $timingAdvance $timestamp")
        }
    }

    /**
     * Maps each CellInfo to CellData by its concrete type, then keeps only cells with a network
     * code and a known id. Returns a CellScanResult, or null when nothing survives, for example
     * when the input is empty or holds only unsupported types.
     */
    @Suppress("CyclomaticComplexMethod", "LongMethod", "NestedBlockDepth", "NestedScopeFunctions")
    private fun processCellInfo(cellsInfo: List<CellInfo>): CellScanResult? {
        val list = mutableListOf<CellData>()

        for (cell in cellsInfo) {
            // run makes the CellInfo the receiver so the when can smart-cast it; each branch
            // yields CellData, and a type that matches no branch yields null, which the filter
            // below drops.
            val cellData: CellData? = cell.run {
                when (this) {
                    is CellInfoCdma -> {
                        // CDMA has no country code and takes its network code from systemId, so a
                        // CDMA cell is kept only when systemId is available.
                        CellData(
                            radioType = "cdma",
                            cellId = cellIdentity.basestationId.toLong(),
                            areaCode = codeOrNull(cellIdentity.networkId),
                            countryCode = null,
                            networkCode = codeOrNull(cellIdentity.systemId),
                            signalDBm = cellSignalStrength.dbm,
                            timingAdvance = 0,
                            timestamp = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                                // Above Android 11 the millisecond getter is used; otherwise the
                                // deprecated timeStamp, in nanoseconds since boot, is divided by
                                // 1_000_000, so both paths reach fixTimeStamp in milliseconds.
                                fixTimeStamp(this.timestampMillis)
                            } else {
                                @Suppress("Deprecation")
                                fixTimeStamp(timeStamp / 1_000_000)
                            }
                        )
                    }
                    is CellInfoGsm -> {
                        CellData(
                            radioType = "gsm",
                            cellId = cellIdentity.cid.toLong(),
                            areaCode = codeOrNull(cellIdentity.lac),
                            countryCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                // From Android 9 the country code arrives as a string and is
                                // parsed, e.g. "250" becomes 250; a null string leaves it null,
                                // which does not drop the cell.
                                cellIdentity.mccString?.let{ Integer.parseInt(it) }
                            } else {
                                // Before Android 9 the deprecated Int getter is read, and its
                                // unavailable marker becomes null.
                                @Suppress("Deprecation")
                                codeOrNull(cellIdentity.mcc)
                            },
                            networkCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                // Same parsing for the network code, but here a null string does
                                // drop the cell in the filter below; leading zeros are lost, so
                                // "01" becomes 1.
                                this.cellIdentity.mncString?.let{ Integer.parseInt(it) }
                            } else {
                                @Suppress("Deprecation")
                                codeOrNull(this.cellIdentity.mnc)
                            },
                            signalDBm = cellSignalStrength.dbm,
                            timingAdvance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Before Android 8 GSM has no timing advance, so null is stored.
                                // As with LTE, the value here is passed through codeOrNull.
                                codeOrNull(cellSignalStrength.timingAdvance)
                            } else null,
                            timestamp = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                                fixTimeStamp(this.timestampMillis)
                            } else {
                                @Suppress("Deprecation")
                                fixTimeStamp(timeStamp / 1_000_000)
                            }
                        )
                    }
                    is CellInfoLte -> {
                        // LTE takes its id from ci and its area code from tac, and is the only
                        // branch that reads timing advance with no version check.
                        CellData(
                            radioType = "lte",
                            cellId = cellIdentity.ci.toLong(),
                            areaCode = codeOrNull(cellIdentity.tac),
                            countryCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                cellIdentity.mccString?.let{ Integer.parseInt(it) }
                            } else {
                                @Suppress("Deprecation")
                                codeOrNull(cellIdentity.mcc)
                            },
                            networkCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                this.cellIdentity.mncString?.let{ Integer.parseInt(it) }
                            } else {
                                @Suppress("Deprecation")
                                codeOrNull(this.cellIdentity.mnc)
                            },
                            signalDBm = cellSignalStrength.dbm,
                            timingAdvance = codeOrNull(cellSignalStrength.timingAdvance),
                            timestamp = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                                fixTimeStamp(this.timestampMillis)
                            } else {
                                @Suppress("Deprecation")
                                fixTimeStamp(timeStamp / 1_000_000)
                            }
                        )
                    }
                    is CellInfoWcdma -> {
                        // WCDMA reads the same identity fields as GSM but stores no timing
                        // advance.
                        CellData(
                            radioType = "wcdma",
                            cellId = cellIdentity.cid.toLong(),
                            areaCode = codeOrNull(cellIdentity.lac),
                            countryCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                cellIdentity.mccString?.let{ Integer.parseInt(it) }
                            } else {
                                @Suppress("Deprecation")
                                codeOrNull(cellIdentity.mcc)
                            },
                            networkCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                this.cellIdentity.mncString?.let{ Integer.parseInt(it) }
                            } else {
                                @Suppress("Deprecation")
                                codeOrNull(this.cellIdentity.mnc)
                            },
                            signalDBm = cellSignalStrength.dbm,
                            timingAdvance = null,
                            timestamp = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                                fixTimeStamp(this.timestampMillis)
                            } else {
                                @Suppress("Deprecation")
                                fixTimeStamp(timeStamp / 1_000_000)
                            }
                        )
                    }
                    else -> {
                        // CellInfoNr and CellInfoTdscdma exist only from Android 10, so they are
                        // matched only there; on older versions any other type maps to null.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            when (this) {
                                is CellInfoNr -> {
                                    // CellInfoNr exposes its identity as the general CellIdentity
                                    // type, so every read casts it to CellIdentityNr; nci is
                                    // already a Long id.
                                    CellData(
                                        radioType = "nr5g",
                                        cellId = (cellIdentity as CellIdentityNr).nci.let { if (it == Long.MAX_VALUE) Int.MAX_VALUE.toLong() else it },
                                        areaCode = codeOrNull((cellIdentity as CellIdentityNr).tac),
                                        countryCode = (cellIdentity as CellIdentityNr).mccString?.let{ Integer.parseInt(it) },
                                        networkCode = (cellIdentity as CellIdentityNr).mncString?.let{ Integer.parseInt(it) },
                                        signalDBm = cellSignalStrength.dbm,
                                        timingAdvance = null,
                                        timestamp = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                                            fixTimeStamp(this.timestampMillis)
                                        } else {
                                            @Suppress("Deprecation")
                                            fixTimeStamp(timeStamp / 1_000_000)
                                        }
                                    )
                                }
                                is CellInfoTdscdma -> {
                                    // This branch only runs on Android 10 or later, so the string
                                    // getters are used without a version check.
                                    CellData(
                                        radioType = "tdscdma",
                                        cellId = cellIdentity.cid.toLong(),
                                        areaCode = codeOrNull(cellIdentity.lac),
                                        countryCode = cellIdentity.mccString?.let{ Integer.parseInt(it) },
                                        networkCode = cellIdentity.mncString?.let{ Integer.parseInt(it) },
                                        signalDBm = cellSignalStrength.dbm,
                                        timingAdvance = null,
                                        timestamp = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                                            fixTimeStamp(this.timestampMillis)
                                        } else {
                                            @Suppress("Deprecation")
                                            fixTimeStamp(timeStamp / 1_000_000)
                                        }
                                    )
                                }
                                else -> null
                            }
                        } else null
                    }
                }
            }

            // A cell is kept only if it has a network code and a real cell id; Int.MAX_VALUE marks
            // an unknown id (a 5G cell's unknown Long.MAX_VALUE is mapped to it). Cells without
            // these are dropped.
            if (cellData?.cellId != null && cellData.networkCode != null && cellData.cellId != Integer.MAX_VALUE.toLong()) {
                list.add(cellData)
            }
        }

        // An empty list gives null, so the callback in start() is skipped rather than handed an
        // empty scan.
        if (list.isNotEmpty()) {
            // This timestamp is the processing time, separate from each cell's own converted
            // timestamp.
            val scanResult = CellScanResult(
                timestamp = System.currentTimeMillis(),
                list = list
            )

            printScanResult(scanResult)
            return scanResult
        } else {
            Log.i(TAG, "Couldn't parse any tower")
        }

        return null
    }

    /**
     * True when either fine or coarse location is granted; start() will not poll without it.
     */
    fun available(): Boolean {
        return CheckPermissionHelper.hasAnyLocationPermissions(context)
    }

    /**
     * Works only on Android 10 and later, where requestCellInfoUpdate exists; older versions just
     * log. The MissingPermission lint is suppressed, and permission is checked at runtime through
     * available() instead.
     */
    @SuppressLint("MissingPermission")
    override fun start(interval: Long, callback: (result: CellScanResult) -> Unit) {
        @Suppress("MagicNumber")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A running loop is cancelled first, so a second start() replaces the first loop
            // instead of adding another.
            job?.let {
                if (it.isActive) {
                    stop() // уже запущено, прекращаем работу потока
                }
            }

            // The callback is stored before the permission check, so a start() that fails on
            // permission still replaces the previous callback.
            listener = callback

            if (!available()) {
                Log.e(TAG, "Don't have location permission")
                return
            }

            // Each start() launches in a new scope on the default dispatcher; this job is the only
            // handle to it, so stop() relies on this assignment.
            job = CoroutineScope(Dispatchers.Default).launch {
                // The coroutine's own state: the job field may not be assigned yet when it starts.
                // Cancelling through stop() ends the loop at the next check or inside delay.
                while (isActive) { // пока не будет отменена
                    // Each pass asks for a fresh update without waiting for the answer, which
                    // comes later on the main thread through the main executor, where
                    // processCellInfo and the callback run. stop() does not withdraw requests
                    // already made, so one may still reach the callback after cancelling.
                    manager.requestCellInfoUpdate(context.mainExecutor,
                        @Suppress("Deprecation")
                        CellInfoCallbackCaster.asCellInfoCallback(object :
                            TelephonyManager.CellInfoCallback() {
                            override fun onCellInfo(cellsInfo: MutableList<CellInfo>){
                                processCellInfo(cellsInfo)?.let {
                                    listener.invoke(it)
                                }
                            }
                        })
                    )

                    // interval is in milliseconds: the first request goes out at once and each
                    // later one follows interval after the previous request call.
                    delay(interval)
                }
            }
        } else {
            Log.d(TAG, "Android less than 10 is not supported")
        }
    }

    /**
     * Cancels the loop if one was started and does nothing when job is null; the stored callback
     * is left in place.
     */
    override fun stop() {
        job?.cancel()
    }
}
