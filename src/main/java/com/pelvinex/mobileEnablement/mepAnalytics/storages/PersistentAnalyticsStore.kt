/*
 * Keeps analytics events and the client data they belong to in a database and turns ready events
 * into a request grouped by client. Saving an event stores its JSON with READY status, and
 * insertEvent returns an existing client id when the same client data was stored before.
 * getEventsGroupedByClient then marks the batch as SENDING, and updateDeliveryState or
 * deleteEvents follow once the send outcome is known. An in-memory allEventsSent flag, read
 * through isOpen, is recomputed from event counts after saves, deletes and expiry. Storage keys
 * and JSON field names come from decodeString, which resolves its helper methods by reflection and
 * caches them.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.storages

import android.content.Context
import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.analytics.AnalyticsRequestGroupByClient
import com.pelvinex.mobileEnablement.displayCard.analytics.CalculatedAnalyticsData
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter
import com.pelvinex.mobileEnablement.displayCard.entity.ClientEntity
import com.pelvinex.mobileEnablement.displayCard.entity.EventEntity
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsConfiguration
import com.pelvinex.mobileEnablement.mepAnalytics.database.AnalyticsDatabaseAccess
import com.pelvinex.mobileEnablement.mepAnalytics.database.EventDeliveryState
import com.pelvinex.mobileEnablement.service.JsonUtil
import com.pelvinex.mobileFoundation.storage.StorageInterface
import com.pelvinex.mobileFoundation.storage.StorageProvider
import app.strings.StringDecoder
import java.lang.reflect.Method
import java.util.UUID
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject

open class PersistentAnalyticsStore(
    context: Context,
    private val database: AnalyticsDatabaseAccess,
    private val configuration: MepAnalyticsConfiguration
) : EventStorage {

    /**
     * Key-value storage opened under a name produced by decodeString; it holds only the install id
     * used by getStorageName.
     */
    private val storage: StorageInterface = StorageProvider.getNonSecureStorage(
        context,
        decodeString("", AndroidCharacter.getMirror('0').code - 48).intern()
    )

    private val installIdKey: String =
        decodeString(StringDecoder.decode(""), View.combineMeasuredStates(0, 0)).intern()

    /**
     * The first call creates a random UUID and persists it under installIdKey, so later calls,
     * including from new instances using the same storage, return the same value.
     */
    override fun getStorageName(): String =
        storage.getString(installIdKey) ?: UUID.randomUUID().toString().also {
            storage.put(installIdKey, it)
        }

    /**
     * Marks a batch of ready events as sending and builds the request for them,
     * grouped by client. Returns null when no event is ready.
     */
    override suspend fun getEventsGroupedByClient(): AnalyticsRequestGroupByClient? {
        //load events with READY status
        val readyEvents = database.eventDao()
            .getEventsByStatus(EventDeliveryState.READY.name, ANALYTICS_REQUEST_MAX_BATCH_DATA_SIZE)!!

        // Nothing is marked SENDING when no event is ready.
        if (readyEvents.isEmpty()) {
            return null
        }

        var batchDataSize = 0
        val eventsWithClients: MutableList<Pair<ClientEntity, EventEntity>> = ArrayList()
        // Each event's client is looked up separately; the !! throws if an event points at a
        // client row that no longer exists.
        readyEvents.forEach { event ->
            val client = database.clientDao().getClientById(event.clientEntityId)!!
            batchDataSize += event.dataSize + client.dataSize
            eventsWithClients.add(Pair(client, event))
        }

        // Groups events by client id; for events e1 and e3 of client 7 and e2 of client 9, the map
        // ends as 7 to [e1, e3] and 9 to [e2].
        val clientIdToItemsMap: MutableMap<Long, CalculatedAnalyticsData> = HashMap()
        val eventsUpdate: MutableList<EventEntity> = ArrayList()
        eventsWithClients.forEach { (client: ClientEntity, event: EventEntity) ->
            if (clientIdToItemsMap.containsKey(client.id)) {
                clientIdToItemsMap[client.id]?.eventIdList?.add(event.id)
                clientIdToItemsMap[client.id]?.items?.add(event)
            } else {
                clientIdToItemsMap[client.id] = CalculatedAnalyticsData(
                    eventIdList = arrayListOf(event.id),
                    items = arrayListOf(event),
                    client = client
                )
            }
            // Moving the event to SENDING keeps the next READY query from picking it up again
            // while this batch is in flight.
            event.status = EventDeliveryState.SENDING.name
            eventsUpdate.add(event)
        }
        database.eventDao().updateEvents(eventsUpdate.toTypedArray())

        // HashMap values have no defined order, so clients in the request need not follow the
        // order of the events.
        return buildBatch(ArrayList(clientIdToItemsMap.values))
    }

    override suspend fun saveEvent(event: Map<String, *>, clientId: Long) {
        val jsonData = JsonUtil.convertObjectToJson(event)
        // Size is counted in UTF-8 bytes, so a two-byte character such as an accented letter adds
        // 2, not 1.
        val dataSize = jsonData.toByteArray(Charsets.UTF_8).size
        
        database.eventDao().insertEvents(
            arrayOf(
                EventEntity(
                    id = 0L,
                    data = jsonData,
                    status = EventDeliveryState.READY.name,
                    timestamp = System.currentTimeMillis(),
                    dataSize = dataSize,
                    clientEntityId = clientId
                )
            )
        )
        // A new stored event means isOpen reports false until a later count shows the table empty.
        allEventsSent = false
    }

    /**
     * Builds the request body: one entry per client with its data and its events
     */
    private fun buildBatch(data: List<CalculatedAnalyticsData>): AnalyticsRequestGroupByClient {
        val batchRequest = JSONObject()
        val result = AnalyticsRequestGroupByClient(ArrayList(), batchRequest)
        val clientsData = JSONArray()
        data.forEach { analyticsData: CalculatedAnalyticsData ->
            //data of one client id
            val clientData = JSONObject()
            // The returned id list collects every client's event ids, so the caller can update or
            // delete the whole batch at once.
            result.eventIdList.addAll(analyticsData.eventIdList)
            //parsed items data
            val eventsData = JSONArray()
            // Stored event JSON is parsed back into objects; JSONObject throws if the stored text
            // is not a JSON object.
            analyticsData.items.forEach { event ->
                eventsData.put(JSONObject(event.data))
            }
            //client data
            clientData.put(
                decodeString("", ViewConfiguration.getPressedStateDuration() shr 16).intern(),
                JSONObject(analyticsData.client.data)
            )
            //analytics data
            val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
            // The key is decoded with an offset equal to the sign of the fraction, so it is -1, 0
            // or 1.
            clientData.put(
                decodeString(
                    StringDecoder.decode(""),
                    if (fraction > 0.0F) 1 else if (fraction == 0.0F) 0 else -1
                ).intern(),
                eventsData
            )
            clientsData.put(clientData)
        }

        //add to request
        batchRequest.put(decodeString("", Color.green(0)).intern(), clientsData)
        return result
    }

    /**
     * Clear expired events based on configuration
     */
    override suspend fun clearExpired() {
        // Hours are turned into milliseconds; an expiry of 24 hours subtracts 86,400,000 from the
        // current time.
        val deleteTime =
            System.currentTimeMillis() - (configuration.expiryTimeInHours * 60L * 60L * 1000L)
        val eventsCount = database.eventDao().countEvents()!!
        val deletedCount = database.eventDao().deleteEventsCreatedBefore(deleteTime)!!
        // With 10 events counted and 10 deleted, 10 - 10 = 0, so allEventsSent becomes true.
        allEventsSent = eventsCount - deletedCount <= 0
    }

    /**
     * Refreshes whether no stored events are left
     */
    override suspend fun clearAll() {
        // Deletes nothing; only the flag is recomputed, and a null count compares unequal to 0 and
        // gives false.
        allEventsSent = database.eventDao().countEvents() == 0
    }

    override fun isOpen(): Boolean {
        return allEventsSent
    }

    /**
     * Returns the id of a client row whose stored JSON matches clientData, inserting a new row
     * only when none matches.
     */
    override suspend fun insertEvent(clientData: Map<String, *>): Long {
        val JsonData = JsonUtil.convertObjectToJson(clientData)
        val messageSize = JsonData.toByteArray(Charsets.UTF_8).size

        //get client by hash code of client data
        val dataHashCode = computeHash(clientData)
        // Looks up by computeHash, which is order-independent and can collide, so the JSON
        // comparison below decides the match.
        val clientList =
            database.clientDao().getClientByDataHash(dataHashCode)

        // if client exists (maps whose values trade keys can share a hash, so the data is compared too)
        if (clientList != null && clientList.data == JsonData) {
            return clientList.id
        }

        //if client does not exist, insert client
        val clientEntity = arrayOf(
            ClientEntity(
                id = 0L,
                data = JsonData,
                dataHashCode = dataHashCode,
                dataSize = messageSize
            )
        )
        // The first id returned by the insert belongs to the single client just inserted.
        val clientId = database.clientDao().insertClients(clientEntity)!![0]
        return clientId
    }

    /**
     * Counts before deleting so the flag can tell whether any events remain.
     */
    override suspend fun deleteEvents(eventIdList: List<Long>) {
        val eventsCount = database.eventDao().countEvents()!!
        var deletedCount = 0
        eventIdList.forEach { eventId ->
            deletedCount += database.eventDao().deleteEventById(eventId)!!
        }
        // With 5 events and ids for 3 that each delete one row, 5 - 3 = 2, so allEventsSent stays
        // false.
        allEventsSent = eventsCount - deletedCount <= 0
    }

    /**
     * Removes the clients that have no events left
     */
    override suspend fun flush() {
        // Runs one event query per client, deleting each client whose event list is null or empty.
        val allClients = database.clientDao().getAllClients()!!
        for (client in allClients) {
            val clientEvents = database.eventDao().getEventsForClient(client.id)
            if (clientEvents == null || clientEvents.isEmpty()) {
                database.clientDao().deleteClientById(client.id)
            }
        }
    }

    /**
     * Issues one status update per event id, in list order.
     */
    override suspend fun updateDeliveryState(eventIdList: List<Long>, state: EventDeliveryState) {
        eventIdList.forEach { eventId ->
            database.eventDao().updateEventStatus(
                eventId,
                state.name
            )
        }
    }

    /**
     * Compute a simple hash from client data map
     */
    private fun computeHash(clientData: Map<String, *>): Int {
        // Adds a term per entry, so entry order does not change the sum, and the Int sum wraps on
        // overflow. For {"a": 1} the term is 31 * (97 + 1 + 1) = 3069. A null value's hashCode()
        // is 0.
        var result = 0
        for (entry in clientData) {
            result += 31 * (entry.key.hashCode() + entry.key.length + entry.value.hashCode())
        }
        return result
    }

    /**
     * Starts true and lives only in this instance, so a new instance reports true until a save or
     * recount changes it.
     */
    private var allEventsSent: Boolean = true

    companion object {
        /**
         * Maximum number of events to process in a single batch
         */
        private const val ANALYTICS_REQUEST_MAX_BATCH_DATA_SIZE: Int = 20

        /**
         * Seed of the string decoding
         */
        private val seed: Long = -5148562864475845806L

        /**
         * Source bytes of the reflectively called method names
         */
        private val methodNameBytes: ByteArray? = byteArrayOf()

        /**
         * Decodes an obfuscated string; the first four decoded chars are padding
         */
        private fun decodeString(encoded: String?, offset: Int): String {
            // The first four permuted chars are not returned; each later char is XORed with one of
            // them, chosen cyclically by index % 4.
            val chars = encoded?.toCharArray()
            val permuter = CharPermuter()
            val decoded = CharPermuter.permute(seed xor 0x6b51156d169905f2L, chars, offset)
            permuter.position = 4
            while (permuter.position < decoded.size) {
                val index = permuter.position
                permuter.outputIndex = index - 4
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val cache = ResourceLoader.methodCache
                val charValue: Char
                try {
                    // The reflected method is resolved once and cached in
                    // ResourceLoader.methodCache under a fixed key, so later calls skip the class
                    // loading.
                    var method = cache[-1509144643]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
                        val loaderClass = ResourceLoader.loadClass(
                            (Color.red(0) + 35543).toChar(),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 47,
                            (if (fraction > 0.0F) 1 else if (fraction == 0.0F) 0 else -1) + 946
                        ) as Class<*>
                        method = loaderClass.getMethod(
                            methodName(1, 0, 0),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        cache[-1509144643] = method
                    }
                    // The helper receives the mixed value, the output position and the seed, and
                    // returns the char stored back at the same index.
                    charValue = (method as Method).invoke(null, mixed, (index - 4).toLong(), seed) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause so an exception wrapped by the reflective call surfaces
                    // as the original error.
                    throw e.cause ?: e
                }
                decoded[index] = charValue
                try {
                    // The second helper uses its own cache key and the same resolve-once pattern.
                    var method = cache[2055012183]
                    if (method == null) {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val loaderClass = ResourceLoader.loadClass(
                            (MotionEvent.axisFromString("") + 20160).toChar(),
                            46 - TextUtils.getOffsetBefore("", 0),
                            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 1460
                        ) as Class<*>
                        method = loaderClass.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                        cache[2055012183] = method
                    }
                    // advances the permuter to the next position
                    (method as Method).invoke(null, permuter, permuter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Skips the first four positions, leaving decoded.size - 4 chars.
            return String(decoded, 4, decoded.size - 4)
        }

        /**
         * Builds the name of a reflectively called method from [methodNameBytes]
         */
        private fun methodName(base: Int, start: Int, halfLength: Short): String {
            // The output is always odd in length: halfLength 0 gives one byte, 2 gives five.
            val length = halfLength * 2 + 1
            var index = start * 2 + 4
            // The first byte is 120 - 3 * base; each later byte subtracts the next source byte
            // from the previous value.
            var value = 120 - base * 3
            val source = methodNameBytes
            val out = ByteArray(length)
            val last = length - 1
            var position = 0
            // With no source array, the start value is derived from the index instead, and reading
            // begins one byte later.
            if (source == null) {
                value = index + -value
                index++
            }
            while (true) {
                out[position] = value.toByte()
                if (position == last) {
                    // Bytes are read as ISO-8859-1, so each byte maps to exactly one char.
                    return String(out, Charsets.ISO_8859_1)
                }
                position++
                value += -source!![index]
                index++
            }
        }
    }
}
