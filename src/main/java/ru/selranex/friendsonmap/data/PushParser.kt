/*
 * Converts location-sending push commands between JSON text and PushCommand objects, and reads
 * friend ETA messages into FriendsEtaData. commandToString and parseMessage use the same key
 * constants and the same three command strings, so the writer and the reader agree on field names
 * and command names. Both parsers expect the text's top-level value to be a JSON object. They
 * throw when it is not one, or when a required field is missing.
 */
package ru.selranex.friendsonmap.data

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import ru.selranex.friendsonmap.domain.entity.Command
import ru.selranex.friendsonmap.domain.entity.FriendState
import ru.selranex.friendsonmap.domain.entity.FriendsEtaData
import ru.selranex.friendsonmap.domain.entity.PushCommand
import ru.selranex.friendsonmap.domain.entity.PushPriority

class PushParser {
    companion object {
        /**
         * These key names form the wire format shared by the writer and both parsers, so renaming
         * one changes what is sent and what is accepted.
         */
        private const val commandKey = "command"
        private const val tsKey = "ts"
        private const val friendKey = "friend"
        private const val progressKey = "progress"
        private const val stateKey = "state"
        private const val statusKey = "status"
        private const val friendIdKey = "id"
        private const val friendInitialsKey = "initials"
        private const val friendAvatarKey = "avatarUrl"
        private const val progressEtaKey = "eta"
        private const val progressPositionKey = "position"
        private const val timestampKey = "timestamp"
        private const val frequencyKey = "frequency"
        private const val pushIdKey = "push_id"
        private const val radiusKey = "geofence_radius"
        private const val environmentDelayKey = "environment_delay"
        private const val pushPriorityKey = "push_priority"

        /**
         * These are the wire names of the three Command values, which must match in
         * commandToString and in parseMessage.
         */
        private const val cmdStartFast = "start-sending-location-fast"
        private const val cmdStartSlow = "start-sending-location-slow"
        private const val cmdStop = "stop-sending-location"

        fun commandToString(cmd: PushCommand): String {
            // The when is exhaustive over Command with no else branch, so a new Command value
            // fails to compile here until it gets a wire name.
            val cmdStr = when (cmd.cmd) {
                Command.StartSendLocationFast -> cmdStartFast
                Command.StartSendLocationSlow -> cmdStartSlow
                Command.StopSendLocation -> cmdStop
            }
            // ts and push_id are quoted while frequency, radius, environment delay and priority are
            // written as raw values.
            return """{"$tsKey":"${cmd.ts}","$commandKey":"$cmdStr","$frequencyKey":${cmd.frequency},"$pushIdKey":"${cmd.pushId}","$radiusKey":${cmd.radius},"$environmentDelayKey":${cmd.envUpdateInterval},"$pushPriorityKey":${cmd.pushPriority.value}}"""
        }

        /**
         * Only timestamp, state, status, friend, friend id and progress are read with get* and
         * throw JSONException when absent, while initials, avatar and eta default to an empty
         * string and position defaults to 0.
         */
        @Throws(JSONException::class)
        fun parseFriendEtaData(msg: String): FriendsEtaData {
            // The cast throws ClassCastException rather than JSONException when the text is valid
            // JSON but not an object, for example an array.
            val jsonObject = JSONTokener(msg).nextValue() as JSONObject

            val timestamp = jsonObject.getLong(timestampKey)
            val state = FriendState.fromInt(jsonObject.getInt(stateKey))
            val status = jsonObject.getString(statusKey)

            val friendJsonObject = jsonObject.getJSONObject(friendKey)
            val id = friendJsonObject.getString(friendIdKey)
            val initials = friendJsonObject.optString(friendInitialsKey, "")
            val avatar = friendJsonObject.optString(friendAvatarKey, "")

            val progressJsonObject = jsonObject.getJSONObject(progressKey)
            val eta = progressJsonObject.optString(progressEtaKey, "")
            // Position arrives as a fraction and is scaled to a whole percentage by truncation, so
            // 0.456 becomes 45.6 and then 45, and 0.999 becomes 99.
            val position = (progressJsonObject.optDouble(progressPositionKey, 0.0) * 100).toInt()

            return FriendsEtaData(timestamp, state, status, id, initials, avatar, eta, position)
        }

        /**
         * Only command and push_id are always required, frequency is required unless the command
         * is stop, and the other fields fall back to defaults.
         */
        @Throws(Exception::class)
        fun parseMessage(msg: String): PushCommand {
            val jsonObject = JSONTokener(msg).nextValue() as JSONObject

            // An unknown command string throws a plain Exception that carries the received text.
            val command = when (jsonObject.getString("command")) {
                cmdStartFast -> Command.StartSendLocationFast
                cmdStartSlow -> Command.StartSendLocationSlow
                cmdStop -> Command.StopSendLocation
                else -> throw Exception("Can't parse command ${jsonObject.getString("command")}")
            }

            // Stop has no frequency, so the field is not read and 0 is used, while both start
            // commands throw if it is missing.
            val frequency: Long = if (command !== Command.StopSendLocation) {
                jsonObject.getLong(frequencyKey)
            } else {
                0
            }

            val pushId = jsonObject.getString(pushIdKey);

            // A missing or unreadable radius becomes 0, which ends up as 0.0f in the result.
            val radius = try { jsonObject.getInt(radiusKey) } catch(ex : Exception) { 0 }

            // Without ts the parse time in epoch milliseconds is used, so the command is stamped
            // as received now.
            val ts = try { jsonObject.getLong(tsKey) } catch(ex : Exception) { System.currentTimeMillis() }

            // A missing priority and any exception from getByValue both give PRIORITY_UNKNOWN.
            val priority = try { PushPriority.getByValue(jsonObject.getInt(pushPriorityKey)) } catch(ex : Exception) { PushPriority.PRIORITY_UNKNOWN }

            // A missing delay stays null, which PushCommand accepts as envUpdateInterval.
            val envDelay = try { jsonObject.getLong(environmentDelayKey) } catch(ex : Exception) { null }

            return PushCommand(ts, command, frequency, pushId, radius.toFloat(), envDelay, priority)
        }
    }
}
