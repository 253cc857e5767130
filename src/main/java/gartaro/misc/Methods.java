/*
 * Stream and string helpers: one reads a whole UTF-8 stream into a String, the other reverses the
 * digits of each number inside a string.
 */
package gartaro.misc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Methods {
	static int time_out = 10000;

	

	/**
	 * Reads 1024-char chunks until end of stream and closes is even when reading fails; a null
	 * stream gives an empty string.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}

	/**
	 * Each run of digits is reversed where it stands and other characters are kept, so "ab123c45"
	 * becomes "ab321c54".
	 */
	public static String reverse_back_numbers(String word) {
		Pattern pat2 = Pattern.compile("([0-9]+)");
		StringBuffer sb = new StringBuffer();
		Matcher mat2 = pat2.matcher(word);
		while (mat2.find()) {
			StringBuffer newmatch = new StringBuffer(mat2.group(0));
			mat2.appendReplacement(sb, newmatch.reverse().toString());
		}
		mat2.appendTail(sb);
		return sb.toString();
	}
}
