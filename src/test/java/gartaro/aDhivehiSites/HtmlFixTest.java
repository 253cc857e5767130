/*
 * Tests two plain methods: siteViewer.get_fixed_html_content, which rewrites a page, and
 * Methods.reverse_back_numbers, which reverses digits. The fix text the rewrite inserts is set by
 * reflection before each test.
 */
package gartaro.aDhivehiSites;

import static org.junit.Assert.assertEquals;

import gartaro.misc.Methods;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The rewrite that siteViewer gives old devices' pages. */
public class HtmlFixTest {

	/**
	 * Sets the fix to "<style/></head>", so in each expected page it stands where the input had
	 * "</head>".
	 */
	@Before
	public void setFix() {
		// siteViewer sets this from the string dhiv_fix_unicode before it rewrites a page.
		ReflectionHelpers.setStaticField(siteViewer.class, "dhiv_fix_unicode", "<style/></head>");
	}

	@Test
	public void thaanaIsTurnedIntoLatinKeysWithItsDigitsReversed() {
		// Each run of digits is reversed on its own. For example, 2026 gives 6202 and 12-345 gives
		// 21-543.
		assertEquals("<head><style/></head><h1>divehi</h1><p>rWacje, 6202</p><p>21-543</p>",
				siteViewer.get_fixed_html_content(
						"<head></head><h1>ދިވެހި</h1><p>ރާއްޖެ، 2026</p><p>12-345</p>", "http://localhost/a.html"));
	}

	@Test
	public void theFixGoesInOnlyWithThaanaOrForTheSiteItNames() {
		String page = "<head></head><p>2026</p><p>News 2026</p>";
		// On another host, a page with no Thaana gets no fix. Only the paragraph made of digits
		// alone is reversed.
		assertEquals("<head></head><p>6202</p><p>News 2026</p>",
				siteViewer.get_fixed_html_content(page, "http://localhost/a.html"));
		assertEquals("<head><style/></head><p>6202</p><p>News 2026</p>",
				siteViewer.get_fixed_html_content(page, "http://www.dhivehivindhu.com/a.html"));
	}

	@Test
	public void eachDigitRunIsReversedOnItsOwn() {
		assertEquals("ab321c54", Methods.reverse_back_numbers("ab123c45"));
	}
}
