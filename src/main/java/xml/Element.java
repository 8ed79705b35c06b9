package xml;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/** An element to be written as SAX events: its name and attributes, then {@link #start}. */
public class Element {
	private final String uri, prefix, localName;
	private final AttributesImpl attributes = new AttributesImpl();

	public Element(final String uri, final String prefix, final String localName) {
		this.uri = uri;
		this.prefix = prefix;
		this.localName = localName;
	}

	/** Adds an attribute; a null value adds none. */
	public Element attr(final String name, final String value) {
		// Attributes have no namespace, use the name as both local and qualified name, and have
		// type CDATA.
		if (value != null)
			attributes.addAttribute("", name, name, "CDATA", value);
		return this;
	}

	public Element attr(final String name, final boolean value) {
		// Written as "true" or "false".
		return attr(name, String.valueOf(value));
	}

	/** Writes the start tag, declaring the prefix; the returned object writes content and the end tag. */
	public EndElement start(final ContentHandler handler) throws SAXException {
		// The prefix must not be null. An empty prefix writes a bare name and declares no mapping.
		final String qName = prefix.isEmpty() ? localName : prefix + ":" + localName;
		// The mapping is started before the startElement that uses it; EndElement.end ends it
		// after the endElement.
		if (!prefix.isEmpty())
			handler.startPrefixMapping(prefix, uri);
		handler.startElement(uri, localName, qName, attributes);
		return new EndElement(handler, uri, prefix, localName, qName);
	}
}
