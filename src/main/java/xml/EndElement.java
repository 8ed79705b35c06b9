/*
 * Keeps the names that Element.start used, so text can follow the start tag and end() can close
 * the element with the same names, then end the prefix mapping that start opened whenever the
 * prefix is non-empty.
 */
package xml;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/** A started element: its text, then its end. */
public class EndElement {
	private final ContentHandler handler;
	private final String uri, prefix, localName, qName;

	EndElement(final ContentHandler handler, final String uri, final String prefix, final String localName, final String qName) {
		this.handler = handler;
		this.uri = uri;
		this.prefix = prefix;
		this.localName = localName;
		this.qName = qName;
	}

	public EndElement characters(final char[] text) throws SAXException {
		handler.characters(text, 0, text.length);
		return this;
	}

	public void end() throws SAXException {
		handler.endElement(uri, localName, qName);
		if (!prefix.isEmpty())
			handler.endPrefixMapping(prefix);
	}
}
