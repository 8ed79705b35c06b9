package xml;

import java.io.IOException;

import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.helpers.XMLFilterImpl;

/** An XMLReader whose document is the events of a {@link SimpleSAXReader}; the input is ignored. */
public class SimpleXMLReader extends XMLFilterImpl {
	private static final String NAMESPACES = "http://xml.org/sax/features/namespaces",
			PREFIXES = "http://xml.org/sax/features/namespace-prefixes";
	private final SimpleSAXReader reader;

	public SimpleXMLReader(final SimpleSAXReader reader) {
		this.reader = reader;
	}

	/** A source that a Transformer reads the reader's events from. */
	public static SAXSource getSource(final SimpleSAXReader reader) {
		// The empty InputSource only fills the SAXSource slot; parse never reads it.
		return new SAXSource(new SimpleXMLReader(reader), new InputSource());
	}

	public void parse(final InputSource input) throws IOException, SAXException {
		// The handler is the one the consumer set with setContentHandler before calling parse.
		reader.parse(getContentHandler());
	}

	public void parse(final String systemId) throws IOException, SAXException {
		reader.parse(getContentHandler());
	}

	/** The events carry namespace URIs and no xmlns attributes. */
	public boolean getFeature(final String name) throws SAXNotRecognizedException {
		// These fixed values match Element, which reports prefixes through startPrefixMapping, not
		// as xmlns attributes. Every other feature is unknown.
		if (name.equals(NAMESPACES))
			return true;
		if (name.equals(PREFIXES))
			return false;
		throw new SAXNotRecognizedException(name);
	}

	public void setFeature(final String name, final boolean value) throws SAXNotRecognizedException {
		// Setting a feature to its fixed value is accepted, so consumers that request these
		// defaults work. Any other value or feature throws.
		if (getFeature(name) != value)
			throw new SAXNotRecognizedException(name + " " + value);
	}
}
