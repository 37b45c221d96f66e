/*
 * Tests the core profiling helpers up to the point where each needs a hidden string or its native
 * library. These cover parsing the server's XML, the native gatherer's fallback answers, strong-id
 * signing and legacy key generation, and the module wrapper with its class loader. Failures are
 * captured with runCatching and checked by the shared helper against the class that decodes the
 * string and the class that asked for it.
 */
package com.dalsalio.internal.rl.profiling

import com.dalsalio.TrustDefender.RL.TMXConfig
import com.dalsalio.TrustDefender.RL.TMXModuleClassLoader
import com.dalsalio.assertHiddenStringFailure
import com.dalsalio.internal.risk.profiling.CollectorInput
import com.dalsalio.internal.risk.profiling.ContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URL
import java.util.Collections
import java.util.Enumeration

@RunWith(RobolectricTestRunner::class)
class ProfilingCoreTest {

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun parsingTheServersXmlStopsAtTheHiddenElementNames() {
        val xml = "<config><title>t</title><names><name>n</name></names></config>".byteInputStream()
        // The parser throws on the first element name it must decode, before any value is read.
        val failure = runCatching { ProfileConfigParser().parseXml(xml) }.exceptionOrNull()
        assertHiddenStringFailure(failure, CharStrings::class.java, ProfileConfigParser::class.java)
    }

    @Test
    fun withoutItsNativeLibraryTheGathererAnswersUnavailable() {
        val gatherer = NativeGatherer.getInstance()
        val holder = ContextHolder(context)
        // This library name cannot be loaded here, so initialize returns false. Every later query
        // then gives its fallback: false, 0, null or -1.
        assertFalse(gatherer.initialize(holder, "TMXProfiling-RL-6.3-82-jni", false, false))
        assertFalse(gatherer.isLoaded)
        assertFalse(gatherer.hasMatchingFiles())
        assertEquals(0, gatherer.cpuCores)
        assertNull(gatherer.md5Hash("text"))
        assertEquals(-1, gatherer.getIntConfig(holder, "key", "group"))
        assertNull(gatherer.getFontList("/system/fonts"))
    }

    @Test
    fun strongIdSigningStopsAtTheHiddenKeyStoreNames() {
        val input = CollectorInput(ContextHolder(context), TMXConfig().setContext(context), "s1", null, null)
        // An empty result map is enough, because collection fails while the signer looks up its
        // key store names.
        val collect = runCatching { StrongIdCollector(0L, false, false).collect(input, mutableMapOf()) }.exceptionOrNull()
        assertHiddenStringFailure(collect, CharStrings::class.java, KeyStoreSigner::class.java)
        val legacy = runCatching { LegacyKeyHelper.generateKeyPair("RSA", "AndroidKeyStore", "alias") }.exceptionOrNull()
        assertHiddenStringFailure(legacy, StringCipher::class.java)
    }

    /** A loaded module's instance with one handler. */
    class Module {
        /**
         * If the wrapper ever called this handler, getLongResult(1) would answer 7.
         */
        fun metadata(flag: Int, out: MutableList<Long>) {
            out.add(flag * 7L)
        }
    }

    @Test
    fun moduleHandlersNeedTheModuleInstanceUnderItsHiddenKey() {
        val handler = Module::class.java.getMethod("metadata", Int::class.java, MutableList::class.java)
        val module = ModuleWrapper(mapOf("instance" to Module(), "moduleMetadataHandler" to handler), "module")
        // The answer is 0, so the handler never ran: "instance" is not the key the wrapper reads
        // the module instance from.
        assertEquals(0L, module.getLongResult(1))
        assertFalse(module.isValid)

        var asked = ""
        // This parent loader records the last resource name it is asked for.
        val parent = object : ClassLoader() {
            override fun getResources(name: String): Enumeration<URL> {
                asked = name
                return Collections.emptyEnumeration()
            }
        }
        TMXModuleClassLoader(parent).getResources("META-INF/services/module")
        // Either the lookup never reaches the parent or it arrives under another name; in both
        // cases the services path is not passed through unchanged.
        assertFalse(asked.contains("META-INF/services"))
    }
}
