package xml;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/** Something that writes a document as SAX events. */
public interface SimpleSAXReader {
	/**
	 * Implementations send the whole document's events to the handler.
	 */
	void parse(ContentHandler handler) throws IOException, SAXException;
}
