/*
 * Tests the network operations, their XML response parsers, MultipartForm and NetworkQueue, all
 * against the shared DepositModel. Setup releases the framework, selects one complete account,
 * waits for the registration query that selection starts, and only then forces REGISTERED so that
 * the query cannot overwrite the status. Most operations are run on the test thread through run(),
 * and the Outcome latch records how each one ended. Local HTTP and HTTPS servers on free ports
 * return fixed answers; the HTTPS test swaps the default socket factory and restores it in
 * finally.
 */
package com.alvetec.rdcframework.network

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.api.RDCFramework
import com.alvetec.rdcframework.model.Deposit
import com.alvetec.rdcframework.model.DepositBase
import com.alvetec.rdcframework.model.DepositItem
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.model.DepositModel.RDCRegistrationStatus
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.MalformedURLException
import java.security.KeyStore
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var model: DepositModel
    /**
     * JUnit builds a new test object for each test, so every test gets a fresh item (amount 12.5,
     * both sides sized) and a fresh deposit.
     */
    private val item = DepositItem("1001", 1, 12.5, 0.0).apply { widthFront = 10; heightFront = 4; widthBack = 10; heightBack = 4 }
    private val deposit = Deposit().apply {
        // The deposit base carries id 7, the same id the held-for-review deletes use.
        deposit = DepositBase("1001", 7, null, null, null, null)
        items = listOf(item)
    }

    /** Outcome of one operation. */
    class Outcome : NetworkQueue.NetworkQueueCallback {
        val done = CountDownLatch(1)
        var error: Exception? = null
        override fun onSuccess() = done.countDown()
        override fun onError(e: Exception) {
            error = e
            done.countDown()
        }
    }

    @Before
    fun signIn() {
        RDCFramework.releaseAll()
        DepositModel.setApplicationContext(context)
        model = DepositModel.sharedInstance()
        model.setDepositAccounts(arrayListOf(account()))
        model.setSelectedAccountIndex(0)
        // Selecting the account sent the registration query; let it end before setting the status.
        val queue = NetworkQueue.sharedInstance()
        // Waits up to 100 rounds of 20 ms for the queue to report no running operations.
        for (i in 0 until 100) if (queue.runningOperations > 0) Thread.sleep(20)
        model.registrationStatus = RDCRegistrationStatus.REGISTERED
    }

    private fun account() = RDCDepositAccount().apply {
        requestor = "device-1"; routing = "123456789"; member = "1001"; account = "2001"
        timestamp = 1700000000; session = "session-1"; MAC = "mac-1"
    }

    /**
     * Turns the XML text into a byte stream and hands it to a parser's onParse method, so the
     * parser tests need no server.
     */
    private fun parse(parser: (ByteArrayInputStream) -> Unit, xml: String) = parser(ByteArrayInputStream(xml.toByteArray()))

    @Test
    fun operationsStopAtTheirHiddenUrlFormats() {
        // Each factory receives a new Outcome and its operation runs on this thread; every outcome
        // must hold a MalformedURLException, and the count below shows that failed operations
        // still release their slot in the queue.
        val outcomes = listOf<(Outcome) -> Runnable>(
            { RegistrationGetEUAOperation(it) }, { RegistrationAcceptOperation(it) },
            { DepositInitOperation(deposit, it) }, { DepositCommitOperation(deposit, it) },
            { DepositDeleteOperation(deposit, it) }, { DepositItemDeleteOperation(deposit, item, it) },
            { HeldForReviewDeleteOperation(account(), 7, it) }, { HistoryAuditQueryOperation(it) }
        ).map { make -> Outcome().also { make(it).run() } }
        for (outcome in outcomes) assertTrue(outcome.error.toString(), outcome.error is MalformedURLException)
        assertEquals(0, NetworkQueue.sharedInstance().runningOperations)

        // A queued commit of a deposit not yet initialized hands the failed init's error on.
        deposit.isInitialized = false
        val commit = Outcome()
        NetworkQueue.sharedInstance().sendDepositCommit(deposit, commit)
        // Robolectric runs work posted to the main looper only when the looper is idled, so each
        // round idles it and then waits 20 ms for the callback, for at most 100 rounds.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (commit.done.await(20, TimeUnit.MILLISECONDS)) break
        }
        assertTrue(commit.error.toString(), commit.error is MalformedURLException)
    }

    @Test
    fun operationsRefuseAnUnregisteredUser() {
        // With the user unregistered, both init and item update end with "Invalid state" before
        // they send anything.
        model.registrationStatus = RDCRegistrationStatus.UNREGISTERED
        val init = Outcome().also { DepositInitOperation(deposit, it).run() }
        val update = Outcome().also { DepositItemUpdateOperation(deposit, item, DepositItemUpdateOperationType.AMOUNTONLY, java.util.UUID.randomUUID(), it).run() }
        assertEquals("Invalid state", init.error?.message)
        assertEquals("Invalid state", update.error?.message)
    }

    @Test
    fun itemUpdateSendsItsFormAndRecordsTheAnswer() {
        val password = "loopback".toCharArray()
        // The same PKCS12 file from test resources serves as both key store and trust store, so
        // the client accepts the server's own certificate.
        val keys = KeyStore.getInstance("PKCS12").apply { load(NetworkTest::class.java.getResourceAsStream("/loopback.p12"), password) }
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }.keyManagers,
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }.trustManagers, null)
        var request = ""
        var authorization = ""
        var contentType = ""
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpsServer.create(InetSocketAddress("localhost", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/rdc/deposit_item_update") { exchange ->
            request = exchange.requestBody.readBytes().toString(Charsets.ISO_8859_1)
            authorization = exchange.requestHeaders.getFirst("Authorization")
            contentType = exchange.requestHeaders.getFirst("Content-Type")
            val answer = "<Response><AmountCAR>12.75</AmountCAR><MICRRouting>123456789</MICRRouting>" +
                "<CARUsability>Failed</CARUsability><FoldedCorners>Passed</FoldedCorners></Response>"
            // The answer is ASCII, so its character length equals its byte count.
            exchange.sendResponseHeaders(200, answer.length.toLong())
            exchange.responseBody.use { it.write(answer.toByteArray()) }
        }
        server.start()
        // Saves the process-wide default factory so finally can restore it for the other tests.
        val factory = HttpsURLConnection.getDefaultSSLSocketFactory()
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
            // The operation posts to this base followed by /deposit_item_update, which is the
            // context the server handles.
            model.serverURL = "https://localhost:${server.address.port}/rdc"
            // This earlier front result must not survive: after the answer, the front results hold
            // only CARUsability, so the answer replaces them, and a Passed check adds no key.
            item.addResultFront("ConnectionError")
            val outcome = Outcome()
            DepositItemUpdateOperation(deposit, item, DepositItemUpdateOperationType.AMOUNTONLY, java.util.UUID.randomUUID(), outcome).run()

            assertNull(outcome.error)
            // MultipartForm's separators and the Authorization prefix are hidden: each is sent as its key.
            val boundary = contentType.substringAfter("boundary=")
            assertEquals("16279" + model.bearerToken, authorization)
            assertTrue(request, request.startsWith("--" + boundary + "16346Content-Disposition: form-data; name=\"requestor16347"))
            // The amount field carries 12.50, the item's 12.5 written with two decimals.
            assertTrue(request, request.contains("name=\"amount16347" + "16346" + "16346" + "12.50" + "16346"))
            assertTrue(request, request.endsWith("16341" + boundary + "16341\r\n"))
            // An AMOUNTONLY update sends only fields and no file parts.
            assertFalse(request.contains("filename="))
            // The answer's AmountCAR and MICRRouting are written back onto the item.
            assertEquals(12.75, item.amountCAR, 0.0)
            assertEquals("123456789", item.micrRouting)
            assertEquals(arrayListOf("CARUsability"), item.resultsFront)
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(factory)
            server.stop(0)
        }
    }

    @Test
    fun registrationParserUpdatesTheModelAndAnnouncesTheEnd() {
        model.htmlContent = null
        // DeniedContents arrives Base64-encoded and is stored decoded as htmlContent.
        val html = Base64.getEncoder().encodeToString("<p>Terms</p>".toByteArray())
        val parser = RegistrationParser()
        parse(parser::onParse, "<Response><UserValidation><SubmittedDeposits>3</SubmittedDeposits><API_Key>key-1</API_Key>" +
            "<DeniedContents>$html</DeniedContents></UserValidation><SystemError>Failed</SystemError></Response>")

        // A SystemError of Failed leaves the status UNKNOWN and sets mError to "Invalid data",
        // while the API key and content from the same answer are still stored.
        assertEquals(RDCRegistrationStatus.UNKNOWN, model.registrationStatus)
        assertEquals("key-1", model.visionApiKey)
        assertEquals("<p>Terms</p>", model.htmlContent)
        assertEquals("Invalid data", parser.mError)
        // The held-for-review count becomes visible only after the main looper is idled, so it is
        // posted rather than set at once.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(3, model.heldForReviewDepositCount.value)
        // The parser ends with a broadcast whose action is fixed, checked here on the last intent
        // sent.
        val broadcast: Intent = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals("com.alvetec.deposit.RegQueryComplete", broadcast.action)
    }

    @Test
    fun depositParsersReadTheirAnswers() {
        // DepositInitParser is an inner class, so it needs an operation instance; a null callback
        // does no harm because the operation is never run.
        val init = DepositInitOperation(deposit, null).DepositInitParser()
        // Deposit_ID is stored on the deposit and marks it initialized; the LoginValidation
        // element gives the error "SystemError".
        parse(init::onParse, "<Response><Deposit_ID>42</Deposit_ID><LoginValidation>Expired</LoginValidation></Response>")
        assertEquals(42L, deposit.depositId)
        assertTrue(deposit.isInitialized)
        assertEquals("SystemError", init.error)

        // The commit parser writes the id and disposition into the model, not into the deposit,
        // and keeps the InputValidation text as its error.
        val commit = DepositCommitOperation(deposit, null).DepositCommitParser()
        parse(commit::onParse, "<Response><DepositID>43</DepositID><DepositDisposition>Held for Review</DepositDisposition>" +
            "<DepositDispositionMessage>Later</DepositDispositionMessage><InputValidation>Bad amount</InputValidation></Response>")
        assertEquals(43L, model.depositId)
        assertEquals("Held for Review", model.depositDisposition)
        assertEquals("Later", model.depositDispositionMessage)
        assertEquals("Bad amount", commit.error)

        // The same parser object is used for two answers: success turns false after a validation
        // element and true after Success, so each parse sets it again.
        val delete = DepositItemDeleteOperation.DepositItemDeleteParser(item)
        parse(delete::onParse, "<Response><LoginValidation>Expired</LoginValidation></Response>")
        assertFalse(delete.success)
        parse(delete::onParse, "<Response><Success>OK</Success></Response>")
        assertTrue(delete.success)

        val depositDelete = DepositDeleteOperation.DepositDeleteParser()
        parse(depositDelete::onParse, "<Response><PreProcessing>Busy</PreProcessing></Response>")
        assertFalse(depositDelete.success)
        parse(depositDelete::onParse, "<Response><Success>OK</Success></Response>")
        assertTrue(depositDelete.success)

        val heldDelete = HeldForReviewDeleteOperation(account(), 7, null).DeleteParser()
        // The Error element's text becomes mError unchanged.
        parse(heldDelete::onParse, "<Response><Error>Not held</Error></Response>")
        assertEquals("Not held", heldDelete.mError)

        val report = DepositReportOperation.ReportParser()
        parse(report::onParse, "<Response><URL>https://localhost/report.pdf</URL></Response>")
        assertEquals("https://localhost/report.pdf", report.mUrl.toString())
    }

    @Test
    fun multipartFormWritesFieldsAndFiles() {
        val body = ByteArrayOutputStream()
        // The boundary is passed in by the caller.
        val form = MultipartForm(body, "----b1")
        form.writeField("member", "1001")
        form.writeFile("imageFront", "image/png", "front.png", byteArrayOf(1, 2, 3))
        form.close()
        val text = body.toString("ISO-8859-1")
        for (part in listOf("----b1", "name=\"member", "1001", "imageFront\"; filename=\"front.png", "Content-Type: image/png", "\u0001\u0002\u0003"))
            assertTrue(part, text.contains(part))
        assertEquals("multipart/form-data; boundary=----b1", MultipartForm.getContentType("----b1"))
    }

    @Test
    fun queueRunsDrainCallbacksAndPinsOnlyWithPins() {
        val queue = NetworkQueue.sharedInstance()
        // An increment followed by a decrement leaves the count at 0.
        queue.incrementOperationCount()
        queue.decrementOperationCount()
        assertEquals(0, queue.runningOperations)
        val url = java.net.URL("https://localhost/")
        // The URL is only opened, never connected; with no pins configured, any connection passes
        // the pin check.
        assertTrue(queue.isCertificatePinValid(url.openConnection() as HttpsURLConnection))
        // Pins set after the queue was made have no trust manager to check them with.
        model.certificatePins.add("pin")
        assertFalse(queue.isCertificatePinValid(url.openConnection() as HttpsURLConnection))
    }

    @Test
    fun getPdfDownloadsIntoThePdfFolderAndCleanupRemovesThem() {
        // The body starts with a PDF header and is compared byte for byte after the download.
        val pdf = "%PDF-1.4 report".toByteArray()
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/report.pdf") { exchange ->
            exchange.sendResponseHeaders(200, pdf.size.toLong())
            exchange.responseBody.use { it.write(pdf) }
        }
        server.start()
        try {
            val done = CountDownLatch(1)
            var file: File? = null
            // getPDF finishes on another thread; an error releases the latch but leaves file null,
            // which then fails the check below.
            NetworkQueue.sharedInstance().getPDF("http://localhost:${server.address.port}/report.pdf", object : NetworkQueue.NetworkQueueCallbackWithFile {
                override fun onSuccess(file2: File) { file = file2; done.countDown() }
                override fun onError(e: Exception) = done.countDown()
            })
            assertTrue(done.await(10, TimeUnit.SECONDS))
            // The download is saved under filesDir/pdf, named after the last segment of the URL
            // path.
            assertEquals(File(File(context.filesDir, "pdf"), "report.pdf"), file)
            assertArrayEquals(pdf, file!!.readBytes())
            NetworkQueue.sharedInstance().cleanupPDFDownloads()
            // The cleanup finishes asynchronously, so this polls for up to about 2 seconds for the
            // file to disappear.
            for (i in 0 until 100) if (file!!.exists()) Thread.sleep(20)
            assertFalse(file!!.exists())
        } finally {
            server.stop(0)
        }
    }
}
