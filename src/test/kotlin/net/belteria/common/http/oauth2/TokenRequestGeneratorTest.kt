/*
 * Runs a TokenRequestGenerator's request synchronously against BackendStandIn's token endpoint and
 * checks what parseResponse makes of the reply. Each test builds a generator that differs only in
 * its authorization code, and the server is stopped after each test.
 */
package net.belteria.common.http.oauth2

import kotlinx.serialization.json.jsonPrimitive
import net.belteria.common.http.HTTPClient
import net.belteria.common.http.jwt.JWT
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import stubs.backend.BackendStandIn

class TokenRequestGeneratorTest {
    private val backend = BackendStandIn().apply { start() }

    @After
    fun stop() = backend.stop()

    private fun generator(code: String?) = TokenRequestGenerator(
        "${backend.baseUrl}/oauth2/token",
        TokenRequestGenerator.Payload("app", null, "authorization_code", code, "ticketing", "app://back?a=1&b=2")
    )

    @Test
    fun requestGetsATokenAndParseResponseReadsIt() {
        // The code holds a space, '&' and '+'; it comes back unchanged as the sub claim only if
        // the request sends it as one form value.
        val generator = generator("user &7 +")
        val token = generator.parseResponse(HTTPClient().runSync(generator.request))!!
        assertEquals("Bearer", token.tokenType)
        assertEquals("ticketing", token.scope)
        assertEquals("user &7 +", JWT.parse(token.accessToken).payload!!["sub"]!!.jsonPrimitive.content)
    }

    @Test
    fun errorStatusGivesNull() {
        // With no code the backend answers with an error status, which parseResponse turns into
        // null.
        val generator = generator(null)
        assertNull(generator.parseResponse(HTTPClient().runSync(generator.request)))
    }
}
