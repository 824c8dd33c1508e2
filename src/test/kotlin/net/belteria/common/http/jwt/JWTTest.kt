/*
 * Checks that JWT.parse decodes the first two dot-separated base64url parts of a token into JSON
 * objects. Parts that are not JSON or not Base64 leave header or payload null rather than
 * throwing.
 */
package net.belteria.common.http.jwt

import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class JWTTest {
    /**
     * Encodes text the way a token part is written: URL-safe alphabet, no '=' padding.
     */
    private fun part(json: String) = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(json.encodeToByteArray())

    @Test
    fun parseReadsHeaderAndPayload() {
        val jwt = JWT.parse(part("""{"alg":"HS256","typ":"JWT"}""") + "." + part("""{"sub":"42","name":"Ann"}""") + ".c2ln")
        assertEquals("HS256", jwt.header!!["alg"]!!.jsonPrimitive.content)
        assertEquals("Ann", jwt.payload!!["name"]!!.jsonPrimitive.content)
        // A payload whose base64url text holds '-'.
        assertEquals("??>>", JWT.parse("e30.eyJzdWIiOiJ1Pj8iLCJuIjoiPz8-PiJ9").payload!!["n"]!!.jsonPrimitive.content)
    }

    @Test
    fun partThatIsNotJsonOrMissingGivesNull() {
        // With no dot there is no payload part, and the only part decodes to text that is not
        // JSON, so both fields are null.
        val jwt = JWT.parse(part("not json"))
        assertNull(jwt.header)
        assertNull(jwt.payload)
        // A part that is not Base64 at all.
        val notBase64 = JWT.parse("e30.*not*.c2ln")
        assertEquals(0, notBase64.header!!.size)
        // An invalid part affects only its own field.
        assertNull(notBase64.payload)
    }
}
