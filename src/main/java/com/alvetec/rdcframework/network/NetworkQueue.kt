/*
 * Runs the framework's network requests as Runnable operations on a shared executor, through one
 * process-wide instance. Each public send method logs in debug mode, may drop an already-queued
 * operation of the same class, and hands a new operation to networkIO(). Commits, deletes and some
 * item updates first wait through drain until the running-operation count reaches zero. That count
 * lives in _runningOperations and is mirrored into the operationCount LiveData, which drain
 * observes, while a UUID map tracks item updates in flight; this shared state is guarded by a lock
 * on the NetworkQueue class object. The class also downloads PDFs into app storage, deletes them,
 * and checks server certificates against configured public-key pins.
 */
package com.alvetec.rdcframework.network

import android.content.Context
import android.net.http.X509TrustManagerExtensions
import android.util.Base64
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.asset.ResourceStreams
import app.strings.StringDecoder
import com.alvetec.rdcframework.AppExecutors
import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.model.Deposit
import com.alvetec.rdcframework.model.DepositItem
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.network.DepositItemUpdateOperation.RDCDepositItemUpdateOperationType
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ThreadPoolExecutor
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import org.json.JSONObject

/**
 * The private constructor means instances come only from sharedInstance, which also sets up the
 * pinning trust manager.
 */
class NetworkQueue private constructor() {
    /**
     * Plain completion callback; operations and chained sends call exactly one of its methods per
     * outcome.
     */
    interface NetworkQueueCallback {
        fun onSuccess()
        fun onError(e: Exception)
    }

    // used to download a web PDF into a file
    interface NetworkQueueCallbackWithFile {
        fun onSuccess(file: File)
        fun onError(e: Exception)
    }

    /**
     * Completion callback that carries a JSON result, used by sendDepositReport.
     */
    interface NetworkQueueCallbackWithResults {
        fun onSuccess(result: JSONObject)
        fun onError(e: Exception)
    }

    /**
     * Observable mirror of the running-operation count, which drain watches for zero. It is
     * written only with postValue, so updates may come from any thread, and observers see the
     * latest posted value on the main thread.
     */
    internal val operationCount =  MutableLiveData<Int>(0)
    // Write to _runningoperations only via its property setter
    // in order to keep the operationCount observable in sync.
    private var _runningOperations: Int = 0

    /**
     * Shared model that supplies debug and test flags, registration state, the application context
     * and the certificate pin settings.
     */
    private var mModel: DepositModel
    private var mExecutors: AppExecutors
    /**
     * Stays null unless certificate pins existed when sharedInstance created the instance;
     * isCertificatePinValid depends on it being set.
     */
    private var x509TrustManagerExtensions: X509TrustManagerExtensions? = null

    // A map of any running item-specific update threads
    private val runningItemUpdates = HashMap<UUID, DepositItem>()

    /**
     * The constructor takes both shared singletons at once, so a released and recreated queue
     * still works against the same executors and model.
     */
    init {
        // Use global instances of the executor engine
        // and models.
        mExecutors = AppExecutors.sharedInstance()
        mModel = DepositModel.sharedInstance()
        // As the runningOperations setter does, operationCount is posted as 0 too.
        _runningOperations = 0
        operationCount.postValue(0)
    }

    // Cancel a queued operation matching class
    // before queuing up an exclusive operation.
    private fun cancelOperationsOfClass(withClass: Class<out Runnable>) {
        // Takes the class lock shared by all counter and map updates, so the removal and the count
        // change happen as one step. The cast assumes networkIO() is a ThreadPoolExecutor.
        synchronized(NetworkQueue::class.java) {
            (mExecutors.networkIO() as ThreadPoolExecutor).let { queue ->
                // If an operation of the same class is already
                // in-queue, remove the first one found.
                val existingOperation = queue.queue.find {
                    // The class must match exactly, so subclasses do not match. execute() places
                    // the Runnable itself in the queue, so queued entries are the operation
                    // objects.
                    it.javaClass == withClass
                }

                existingOperation?.run {
                    if (mModel.debugMode) {
                        Log.d(
                            "RDCFramework",
                            StringDecoder.decodeURLEncodedString("16837")
                        )
                    }
                    // Only the first match is removed. The count then drops by one, and any drain
                    // observer sees the change through operationCount.
                    queue.queue.remove(existingOperation)

                    // Update the count of running operations
                    runningOperations -= 1
                }
            }
        }
    }

    /**
     * Schedules one item update, sending a deposit init first when the deposit has none yet. The
     * UUID passed to the operation is also the key in runningItemUpdates.
     */
    private fun sendDepositItemUpdateExec(deposit: Deposit, item: DepositItem,
                updateType: DepositItemUpdateOperationType,
                callback: NetworkQueueCallback?) {
        if (mModel.debugMode) {
            val message = String.format(StringDecoder.decodeURLEncodedString("16849"), updateType.toString(), item.itemId)
            Log.d(
                StringDecoder.decodeURLEncodedString("16850"), message)
        }
        val updateOperationUUID = UUID.randomUUID()
        try {
            // The item is registered before any network work, so isItemUpdateRunning already
            // reports it while the init request is still pending.
            addItemUpdate(updateOperationUUID, item)
            // An uninitialised deposit chains the update behind sendDepositInit's success; an
            // initialised one schedules the update at once.
            if (!deposit.isInitialized) {
                // Get deposit Id first, then add operation to thread pool
                sendDepositInit(deposit, object : NetworkQueueCallback {
                    override fun onSuccess() {
                        mExecutors.networkIO().execute(DepositItemUpdateOperation(
                                deposit, item, updateType, updateOperationUUID, callback))
                    }

                    // On init failure no update operation is created, so this path removes the
                    // UUID itself and marks the item so the model can report the failure.
                    override fun onError(e: Exception) {
                        // Set as failed and tell interested parties about it
                        removeItemUpdate(updateOperationUUID)
                        // The failed side follows the update type. For example, FRONTIMAGEONLY
                        // marks only the front, and AMOUNTONLY or ALL mark both sides. Any other
                        // type changes no result, but the model is still notified.
                        when (updateType) {
                            DepositItemUpdateOperationType.FRONTIMAGEONLY -> {
                                item.addResultFront("ConnectionError")
                            }
                            DepositItemUpdateOperationType.BACKIMAGEONLY -> {
                                item.addResultBack("ConnectionError")
                            }
                            DepositItemUpdateOperationType.AMOUNTONLY,
                            DepositItemUpdateOperationType.ALL -> {
                                item.addResultFront("ConnectionError")
                                item.addResultBack("ConnectionError")
                            }
                            else -> {
                            }
                        }
                        mModel.updateDepositItem(item,updateType)
                    }
                })
            } else {
                mExecutors.networkIO().execute(DepositItemUpdateOperation(
                        deposit, item, updateType, updateOperationUUID, callback))
            }
        } catch (e:Exception) {
            // Any exception here is only printed and never reaches the callback.
            e.printStackTrace()
        }
    }

    /// Internal flag that holds the number of currently running operations.
    var runningOperations: Int
        get() {
            // Reads are unsynchronised; writers take the class lock.
            return _runningOperations
        }
        set(value) {
            // Each write posts the new value, which keeps operationCount and drain in step with
            // the field.
            _runningOperations = value
            operationCount.postValue(value)
        }

    // When the number of running operations reaches zero,
    // invoke the callback argument.
    protected fun drain(callback: Runnable) {
        // observeForever must be called on the main thread, so the registration is posted there
        // rather than made on the caller's thread.
        AppExecutors.sharedInstance().mainThread().execute {
            synchronized(NetworkQueue::class.java) {
                // Setup an observer that fires when the
                // number of running operations hits zero.
                operationCount.observeForever(object : Observer<Int> {
                    override fun onChanged(value: Int) {
                        // LiveData delivers its current value to a new observer. If the count is
                        // already zero or below, the callback therefore runs almost at once.
                        // Removing the observer first ensures each drain call fires its callback
                        // only once.
                        if (value <= 0) {
                            operationCount.removeObserver(this)
                            callback.run()
                        }
                    }
                })
            }
        }
    }

    // This lets other objects add to or take from
    // the count of running operations.
    fun incrementOperationCount() {
        // The read-modify-write runs under the class lock so concurrent increments and decrements
        // are not lost.
        synchronized(NetworkQueue::class.java) {
            runningOperations += 1
        }
    }

    fun decrementOperationCount() {
        synchronized(NetworkQueue::class.java) {
            runningOperations -= 1
        }
    }

    /**
     * Keyed by a per-update UUID, so the same item can have several updates registered at once.
     */
    fun addItemUpdate(uuid: UUID, item: DepositItem) {
        synchronized(NetworkQueue::class.java) {
            runningItemUpdates.put(uuid, item)
        }
    }

    fun isItemUpdateRunning(item: DepositItem): Boolean {
        synchronized(NetworkQueue::class.java) {
            for (i in runningItemUpdates.values) {
                // Matches on itemId, not on object identity. An entry with a null itemId never
                // matches, even when the queried item's itemId is also null.
                if (i.itemId?.equals(item.itemId)==true) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Removing an unknown UUID is a no-op.
     */
    fun removeItemUpdate(uuid: UUID) {
        synchronized(NetworkQueue::class.java) {
            runningItemUpdates.remove(uuid)
        }
    }

    fun sendRegistrationQuery(callbackArg: NetworkQueueCallback?) {
        var callback: NetworkQueueCallback? = callbackArg
        if (mModel.debugMode) {
            Log.d(
                StringDecoder.decodeURLEncodedString("16875"), "NetworkQueue: sendRegistrationQuery")
            // In debug mode only, a missing callback is replaced with the logging one, so results
            // stay visible.
            if (null == callbackArg) {
                callback = DebugNetworkQueueCallback()
            }
        }
        // Any not-yet-started registration query is dropped, so repeated calls leave at most one
        // pending copy from this path.
        cancelOperationsOfClass(RegistrationQueryOperation::class.java)
        mExecutors.networkIO().execute(RegistrationQueryOperation(callback))
    }

    fun sendRegistrationGetEUA(callback: NetworkQueueCallback) {
        if (mModel.debugMode) {
            Log.d(
                StringDecoder.decodeURLEncodedString("16874"), "NetworkQueue: sendRegistrationGetEUA")
        }
        // The pending request is cancelled even when the cached path below then answers without
        // the network.
        cancelOperationsOfClass(RegistrationGetEUAOperation::class.java)
        // When the user is registered and the agreement HTML is already held, onSuccess runs
        // synchronously on the caller's thread.
        if (mModel.registrationStatus == DepositModel.RDCRegistrationStatus.REGISTERED && null != mModel.htmlContent) {
            // Don't send request to network, we already have the information
            callback.onSuccess()
            return
        }
        mExecutors.networkIO().execute(RegistrationGetEUAOperation(callback))
    }

    fun sendRegistrationAccept(callback: NetworkQueueCallback?) {
        if (mModel.debugMode) {
            Log.d(
                "RDCFramework", StringDecoder.decodeURLEncodedString("16873"))
        }
        cancelOperationsOfClass(RegistrationAcceptOperation::class.java)
        mExecutors.networkIO().execute(RegistrationAcceptOperation(callback))
    }

    fun sendDepositInit(deposit: Deposit?, callback: NetworkQueueCallback?) {
        if (mModel.debugMode) {
            Log.d(
                "RDCFramework", StringDecoder.decodeURLEncodedString("16866"))
        }
        // Only queued inits are dropped; an init already running continues and will still call its
        // own callback.
        cancelOperationsOfClass(DepositInitOperation::class.java)
        mExecutors.networkIO().execute(DepositInitOperation(deposit, callback))
    }

    fun sendDepositCommit(deposit: Deposit, callback: NetworkQueueCallback?) {
        if (mModel.debugMode) {
            Log.d(
                StringDecoder.decodeURLEncodedString("16863"), "NetworkQueue: sendDepositCommit")
        }
        // Cancellation happens at once, before the drain wait, so only commits queued earlier are
        // dropped.
        cancelOperationsOfClass(DepositCommitOperation::class.java)
        // The commit waits until no operations are running, then is scheduled from the main
        // thread. If init fails, the caller's callback gets onError.
        sharedInstance().drain {
            if (!deposit.isInitialized) {
                sendDepositInit(deposit, object : NetworkQueueCallback {
                    override fun onSuccess() {
                        mExecutors.networkIO().execute(
                                DepositCommitOperation(deposit, callback))
                    }

                    override fun onError(error: Exception) {
                        callback?.onError(error)
                    }
                })
            } else {
                mExecutors.networkIO().execute(
                        DepositCommitOperation(deposit, callback))
            }
        }
    }

    /**
     * Unlike the commit, a delete waits for the drain but never sends an init first.
     */
    fun sendDepositDelete(deposit: Deposit, callback: NetworkQueueCallback?) {
        if (mModel.debugMode) {
            Log.d(
                    "RDCFramework",
                    StringDecoder.decodeURLEncodedString("16865"))
        }
        cancelOperationsOfClass(DepositDeleteOperation::class.java)
        sharedInstance().drain {
            mExecutors.networkIO().execute(
                    DepositDeleteOperation(deposit, callback))
        }
    }

    // Sends a delete for a deposit item
    fun sendDepositItemDelete(deposit: Deposit?, item:DepositItem?, callback: NetworkQueueCallback?) {
        if (mModel.debugMode) {
            Log.d(
                    "RDCFramework",
                    StringDecoder.decodeURLEncodedString("16867"))
        }
        // A null item throws on the caller's thread before anything is queued. No earlier item
        // delete is cancelled, so several can be pending.
        mExecutors.networkIO().execute(DepositItemDeleteOperation(deposit, item!!, callback))
    }

    fun sendDepositItemUpdate(deposit: Deposit, item:DepositItem,
            updateType: DepositItemUpdateOperationType, callback: NetworkQueueCallback?) {
        if (mModel.debugMode) {
            Log.d(
                    StringDecoder.decodeURLEncodedString("16869"),
                    "NetworkQueue: sendDepositItemUpdate")
        }
        // Back-image and amount updates wait until the running count reaches zero. Other types,
        // such as FRONTIMAGEONLY and ALL, are scheduled at once.
        when (updateType) {
            DepositItemUpdateOperationType.BACKIMAGEONLY,
            DepositItemUpdateOperationType.AMOUNTONLY -> {
                // Wait until no operations are running first.
                sharedInstance().drain {
                    sendDepositItemUpdateExec(deposit, item, updateType, callback)
                }
            }
            else -> {
                sendDepositItemUpdateExec(deposit, item, updateType, callback)
            }
        }
    }

    fun sendDepositReport(itemId: Long, docType: String?, callback: NetworkQueueCallbackWithResults?) {
        if (mModel.debugMode) {
            Log.d(StringDecoder.decodeURLEncodedString("16870"), "NetworkQueue: sendDepositReport")
        }
        // A null docType throws on the caller's thread before any operation is queued.
        mExecutors.networkIO().execute(DepositReportOperation(itemId, docType!!, callback))
    }

    fun sendHeldForReviewDelete(depositAccount: RDCDepositAccount, itemId: Long, callback: NetworkQueueCallback?) {
        if (mModel.debugMode) {
            Log.d(
                    "RDCFramework",
                    StringDecoder.decodeURLEncodedString("16872"))
        }
        // No cancellation or drain applies here, so each call queues its own delete.
        mExecutors.networkIO().execute(HeldForReviewDeleteOperation(depositAccount, itemId, callback))
    }

    fun sendAuditQuery(callback: NetworkQueueCallback?) {
        if (mModel.debugMode) {
            Log.d(
                    "RDCFramework",
                    StringDecoder.decodeURLEncodedString("16862"))
        }
        // Any earlier audit query still in the queue is dropped before the new one is queued.
        cancelOperationsOfClass(HistoryAuditQueryOperation::class.java)
        mExecutors.networkIO().execute(HistoryAuditQueryOperation(callback))
    }

    fun getPDF(strURL: String, callback: NetworkQueueCallbackWithFile) {
        if (mModel.debugMode) {
            val message = String.format(StringDecoder.decodeURLEncodedString("16855"), strURL)
            Log.d(
                    StringDecoder.decodeURLEncodedString(
                            "16856"), message)
        }
        // The download and both callbacks run on a network pool thread, not the caller's thread.
        mExecutors.networkIO().execute {
            try {
                // A 64 KiB buffer, reused for each read.
                val data = ByteArray(65536)
                val context = mModel.applicationContext
                val pathcomponents = strURL.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val output_filename = if (pathcomponents.size>0) {
                    pathcomponents[pathcomponents.size-1]
                } else {
                    // default output filename
                    StringDecoder.decodeURLEncodedString("16843")
                }
                // A null application context throws here, and the catch below reports it to
                // onError.
                val pdfDir = File(context!!.filesDir, "pdf")
                if (!pdfDir.exists()) {
                    pdfDir.mkdir()
                }
                val outputfile = File(pdfDir, output_filename)
                val conn = URL(strURL).openConnection()
                val input: InputStream = BufferedInputStream(ResourceStreams.getInputStream(conn))
                input.use {
                    val output: OutputStream = BufferedOutputStream(
                        FileOutputStream(outputfile)
                    )
                    output.use {
                        var length: Int
                        // read returns -1 at end of stream, so the loop ends after writing the
                        // last chunk.
                        while (input.read(data).also { length = it } > 0) {
                            output.write(data, 0, length)
                        }
                    }
                }
                // onSuccess runs only after both streams have been closed by their use blocks.
                callback.onSuccess(outputfile)
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onError(e)
            }
        }
    }

    fun cleanupPDFDownloads() {
        // Runs on the disk executor, so it is not ordered against getPDF downloads on the network
        // executor.
        mExecutors.diskIO().execute {
            try {
                val context: Context = mModel.applicationContext!!
                // getPDF writes its downloads into filesDir/pdf, so that folder is listed.
                // Matching ".pdf" ignores case.
                val pdfDir = File(context.filesDir, "pdf")
                // If the folder does not exist, list() returns null and the !! throws. The catch
                // only prints that, so nothing is deleted.
                val flist = pdfDir.list()
                for (filename in flist!!) {
                    if (filename.uppercase(Locale.getDefault()).endsWith(".PDF")) {
                        // Delete it
                        File(pdfDir, filename).delete()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Clears the queue of pending network requests
    fun clearQueue() {
        // Takes the same class lock as cancelOperationsOfClass.
        synchronized(NetworkQueue::class.java) {
            (mExecutors.networkIO() as ThreadPoolExecutor).let { queue ->
                // Remove every operation that is still in-queue.
                for (runnable in queue.queue) {
                    // This log is tied to testMode, unlike the debugMode checks elsewhere.
                    if (mModel.testMode) {
                        Log.d(
                            "RDCFramework",
                            StringDecoder.decodeURLEncodedString("16853")
                        )
                    }
                    // Only queued operations are removed; ones already running on pool threads
                    // carry on.
                    queue.queue.remove(runnable)
                }
                // Resetting to zero posts 0, so every pending drain observer fires its callback.
                runningOperations = 0
            }
        }
    }

    /**
     * Returns true when no pins are set, when the pin expiry has passed, or when any certificate
     * in the validated chain matches a pin. Every other case, including any exception, returns
     * false.
     */
    fun isCertificatePinValid(connection: HttpsURLConnection): Boolean {
        try {
            //In case of no pins, just return true
            if (mModel.certificatePins.isEmpty()) {
                return true
            }

            val currentDate = Date()
            // No expiry date means pins are enforced without a time limit.
            mModel.certificatePinExpiry?.let {
                // If we have hit the pin expiration date then exit pinning
                // checks
                if (mModel.certificatePinExpiry!!.before(currentDate)) {
                    val message = String.format(
                        "Certificate validation: pinning check DISABLED due to expiry %s",
                        mModel.certificatePinExpiry.toString()
                    )
                    Log.w("RDCFramework", message)
                    return true
                }
            }

            val domain = connection.url.host
            // One digest object serves the whole loop; digest() resets it, so each certificate is
            // hashed on its own.
            val digest = MessageDigest.getInstance("SHA-256")
            val serverCertificates = connection.serverCertificates
            // serverCertificates only works on a connected HTTPS connection, and a non-X509 entry
            // makes this copy throw. Both end in the catch and a false result.
            val certificates = Arrays.copyOf(
                serverCertificates,
                serverCertificates.size,
                Array<X509Certificate>::class.java
            )

            // checkServerTrusted validates the chain against the platform trust store for this
            // host and returns the chain it built, which is what gets pin-checked. If the
            // extensions were never created, the !! throws and the result is false.
            for (cert in x509TrustManagerExtensions!!.checkServerTrusted(
                certificates,
                StringDecoder.decodeURLEncodedString("16860"),
                domain
            )) {
                // The hashed input is the encoded public key, not the whole certificate, so a
                // renewed certificate with the same key still matches.
                val bytes = cert.publicKey.encoded
                digest.update(bytes, 0, bytes.size)
                // A pin is the Base64 text of that SHA-256 hash, without line breaks, and must
                // match a configured entry exactly.
                val pin = Base64.encodeToString(digest.digest(), Base64.NO_WRAP)
                if (mModel.certificatePins.contains(pin)) {
                    if (mModel.debugMode) {
                        val message = String.format("NetworkQueue certificate pinning Ok %s", domain)
                        Log.d("RDCFramework", message)
                    }
                    return true
                }
            }

            val message = String.format("NetworkQueue certificate pinning violation %s", domain)
            Log.e("RDCFramework", message)
        } catch (ex:Exception) {
            ex.printStackTrace()
        }
        return false
    }

    companion object {
        /**
         * Read and written only under the class lock, in release and sharedInstance.
         */
        private var sInstance: NetworkQueue? = null

        /**
         * Pending operations already on the executor keep running. The next instance starts with a
         * zero count and an empty update map.
         */
        fun release() {
            // Drop the singleton so the next call creates a new one
            synchronized(NetworkQueue::class.java) {
                com.alvetec.rdcframework.network.NetworkQueue.sInstance = null
            }
        }

        // Return the singleton object
        fun sharedInstance(): NetworkQueue {
            // Make queue thread-safe
            synchronized(NetworkQueue::class.java) {
                // Creation and trust-manager setup both happen under the lock, so concurrent first
                // callers all get the same fully set-up instance.
                if (com.alvetec.rdcframework.network.NetworkQueue.sInstance == null) {
                    com.alvetec.rdcframework.network.NetworkQueue.sInstance = NetworkQueue()

                    // Set up the trust manager used for certificate pinning
                    if ((DepositModel.sharedInstance().certificatePins.size > 0)) {
                        // Pins are read only at creation time. Pins added later leave the
                        // extensions null until release is called and a new instance is created.
                        try {
                            val trustManagerFactory = TrustManagerFactory.getInstance(
                                TrustManagerFactory.getDefaultAlgorithm()
                            )
                            // A null KeyStore makes the factory use the platform's default trusted
                            // certificates.
                            trustManagerFactory.init(null as KeyStore?)

                            com.alvetec.rdcframework.network.NetworkQueue.sInstance!!.let {
                                for (trustManager in trustManagerFactory.trustManagers) {
                                    if (trustManager is X509TrustManager) {
                                        // Found the first X509 trust manager, don't look for more
                                        it.x509TrustManagerExtensions =
                                            X509TrustManagerExtensions(trustManager)
                                        break
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Each call after the first returns the stored instance unchanged.
                return com.alvetec.rdcframework.network.NetworkQueue.sInstance!!
            }
        }
    }


    // Callback that logs results for debugging
    class DebugNetworkQueueCallback : NetworkQueueCallback {
        /**
         * Used by sendRegistrationQuery in debug mode when the caller passes no callback.
         */
        override fun onSuccess() {
            Log.d("RDCFramework", StringDecoder.decodeURLEncodedString("16526"))
        }

        /**
         * Logs the error message together with its full stack trace, so the failure point is
         * visible in logcat.
         */
        override fun onError(error: Exception) {
            val outputMessage = StringDecoder.decodeURLEncodedString("16524") +
                    error.message + "\nStack Trace:\n" + error.stackTraceToString()
            Log.d(
                    StringDecoder.decodeURLEncodedString("16525"),
                    outputMessage)
        }
    }
}
