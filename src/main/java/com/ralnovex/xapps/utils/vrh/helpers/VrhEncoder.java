package com.ralnovex.xapps.utils.vrh.helpers;

/**
 * static helper methods to encode texts for a response
 */
public class VrhEncoder {

	/**
	 * Escapes &amp; &lt; &gt; &quot; and ' as HTML entities; null stays null, since status-only
	 * exceptions carry no message.
	 */
	public static String encodeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(text.length());
		// Each character is escaped once per call. Calling this twice turns "&lt;" into
		// "&amp;lt;".
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': result.append("&amp;"); break;
				case '<': result.append("&lt;"); break;
				case '>': result.append("&gt;"); break;
				case '"': result.append("&quot;"); break;
				// &#39; rather than &apos;, which HTML 4 does not define.
				case '\'': result.append("&#39;"); break;
				default: result.append(c);
			}
		}
		return result.toString();
	}
}
