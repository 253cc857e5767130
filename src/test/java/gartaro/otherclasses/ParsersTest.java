/*
 * Feeds the Parsers stream methods short UTF-8 JSON texts that each lack a field they need.
 */
package gartaro.otherclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ParsersTest {

	private static ByteArrayInputStream json(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void aMissingFieldGivesNoResult() {
		assertEquals(-1, Parsers.parseapiversionStream(json("{\"version\": 1}")));
		// The first site is complete, yet the missing url in the second makes the whole list null.
		assertNull(Parsers.parsesiteslistStream(json("{\"sites\": [{\"sitename\": \"A\", \"sitenamelatin\": \"a\", \"url\": \"http://a/\"},"
				+ " {\"sitename\": \"B\", \"sitenamelatin\": \"b\"}]}")));
	}
}
