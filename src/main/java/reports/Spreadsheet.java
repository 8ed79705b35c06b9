/*
 * Builds an XSLT 1.0 stylesheet as SAX events and applies it to the XML from an AnalysisXMLReader,
 * giving delimited text with one heading row and one row per tova element. Each Column pairs a
 * description with an XPath relative to tova, and its Kind picks entries from two parallel suffix
 * tables, one extending the heading and one extending the path. The heading row and the value row
 * walk the same columns and suffixes in the same order, so each heading sits above its value.
 */
package reports;

import data.TestInfo;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

import xml.Element;
import xml.EndElement;
import xml.SimpleSAXReader;
import xml.SimpleXMLReader;

/** Produce a spreadsheet with requested analytical fields. */
public class Spreadsheet implements SimpleSAXReader, Report {
	/**
	 * Namespace of every stylesheet element emitted below, under the xsl prefix.
	 */
	private static final String xsltUri = "http://www.w3.org/1999/XSL/Transform";
	/**How to interpret column keys. */
	public enum Kind {
		/**A single Column maps to a single field. */
		SINGLE,
		/** A Column expands to name, dosage and interval
		 * fields for each of three medications.
		 */
		MEDICATION,
		/** A Column expands to one field per test block.
		 */
		BLOCK
	}
	/** Spreadsheet columns. */
	public static enum Column {
		/**
		 * Paths are evaluated with a tova element as context, reading the attributes written by
		 * AnalysisXMLReader.generate.
		 */
		SUBNUM("Subject ID", "@subjectid"),
		SESNUM("Session", "@session"),
		NAME("Name", "@name"),
		DOB("Birth date", "@birth-date"),
		AGE("Age (decimal)", "@age"),
		AGEYR("Age (years)", "floor(@age)"),
		/**
		 * Months past the whole year: age 10.5 gives floor(126) mod 12 = 6.
		 */
		AGEMO("Age (months)","floor(@age * 12) mod 12"),
		/**
		 * age 10.5 gives floor(3832.5) = 3832, and 3832 mod 31 = 19.
		 */
		AGEDAY("Age (days)", "floor(@age * 365) mod 31"),
		/**
		 * Keeps only the first letter, M or F; TTYPE likewise gives V or A.
		 */
		GENDER("Gender", "substring(@gender, 1, 1)"),
		TDATE("Test date", "@test-date"),
		TTIME("Test time", "@test-time"),
		MED("Medications", "medication", Kind.MEDICATION),
		/**
		 * Wrapping the comment in double quotes keeps separators inside it within one field in
		 * comma-separated readers.
		 */
		CMTS("Comments", "concat('\"', normalize-space(@comments), '\"')"),
		TTYPE("Test type", "substring(@type, 1, 1)"),
		TFORM("Test format", "@format"),
		ISI("Inter-stimulus interval time", "@isi"),
		STIMON("Stimulus-on time", "@on-time"),
		STIMOFF("Stimulus-off time", "@off-time"),
		ANTTIME("Anticipatory time", "@anticipatory-time"),
		VERSION("Test version", "@version"),
		SERIAL("Test serial", "@serial"),
		/**
		 * An absolute path, so every row repeats the version attribute of the sessions root.
		 */
		CVERSN("Converter version", "/sessions/@version"),
		VAR("Variability", stat("RT Variability"), Kind.BLOCK),
		RTM("Response time", stat("Response Time"), Kind.BLOCK),
		DPR("D'", stat("D Prime"), Kind.BLOCK),
		COc("Commissions (#)", stat("Commission Errors"), Kind.BLOCK),
		COp("Commissions (%)", stat("Impulsivity"), Kind.BLOCK),
		COT("Commission response time", stat("Commission Response Time"), Kind.BLOCK),
		OMc("Omissions (#)", stat("Omission Errors"), Kind.BLOCK),
		OMp("Omissions (%)", stat("Inattention"), Kind.BLOCK),
		CRc("Correct responses (#)", stat("Correct Responses"), Kind.BLOCK),
		CNc("Correct nonresponses (#)", stat("Correct Nonresponses"), Kind.BLOCK),
		ATc("Anticipatory targets (#)", stat("Anticipatory Targets"), Kind.BLOCK),
		ANc("Anticipatory nontargets (#)", stat("Anticipatory Nontargets"), Kind.BLOCK),
		TAp("Anticipatories (%)", stat("Anticipatory Responses"), Kind.BLOCK),
		MUL("Multiples", stat("Multiple Responses"), Kind.BLOCK),
		INT("User interrupts", stat("User interrupts"), Kind.BLOCK),
		HDW("Hardware errors", stat("Hardware errors"), Kind.BLOCK),
		VSD("Variability standard deviations", zscore("RT Variability"), Kind.BLOCK),
		RSD("Response time standard deviations", zscore("Response Time"), Kind.BLOCK),
		DSD("D' standard deviations", zscore("D Prime"), Kind.BLOCK),
		CSD("Commissions standard deviations", zscore("Commission Errors"), Kind.BLOCK),
		OSD("Omissions standard deviations", zscore("Omission Errors"), Kind.BLOCK),
		PCc("Post-commissions (#)", stat("Post-commission Responses"), Kind.BLOCK),
		PCR("Post-commission response time", stat("Post-commission Response Time"), Kind.BLOCK),
		PCV("Post-commission variability", stat("Post-commission Variability"), Kind.BLOCK),
		BET("Beta", stat("Beta"), Kind.BLOCK);

		private final String description;
		private final String path;
		private static String stat(final String kind) {
			return "statistics[@name='" + kind + "']";
		}
		private static String zscore(final String kind) {
			return "zscore[@name='" + kind + "']";
		}
		public final Kind kind;
		private Column(final String description, final String path) {
			this(description, path, Kind.SINGLE);
		}
		private Column(final String description, final String path, final Kind kind) {
			this.description = description;
			this.path = path;
			this.kind = kind;
		}
		/** Return the column heading, with 'c' shown as '#' and 'p' as '%'. */
		public String getLegend() {
			// Only lowercase letters change, so COc becomes CO# and COp becomes CO%, while
			// all-uppercase names stay as they are.
			return name().replace('c', '#').replace('p', '%');
		}
		@Override
		public String toString() {return description;}
	}
	/** The analysis emitter. */
	private final AnalysisXMLReader analysis = new AnalysisXMLReader();
	/** The character that separates fields. */
	private final char[] separator;
	/** The columns that occur in the spread sheet. */
	private final Column[] columns;
	/** Generate a traditional comma-separated spreadsheet. */
	public Spreadsheet() {
		this(',', Column.values());
	}
	/** Generate a spreadsheet with the given separator and columns. */
	public Spreadsheet(final char separator, final Column...columns) {
		// Kept as a one-char array so it can be passed straight to characters.
		this.separator = new char[] {separator};
		this.columns = columns;
	}
	/**
	 * For each Kind, suffixes extend the heading and pathsuffixes extend the XPath, with entry i
	 * of one matching entry i of the other.
	 */
	private static final EnumMap<Kind, String[]> suffixes
	    = new EnumMap<Kind, String[]>(Kind.class);
	private static final EnumMap<Kind, String[]> pathsuffixes
	    = new EnumMap<Kind, String[]>(Kind.class);
	static {
		// A single empty suffix makes a SINGLE column produce exactly one field with its bare name
		// and path.
		final String[] empty = {""};
		suffixes.put(Kind.SINGLE, empty);
		pathsuffixes.put(Kind.SINGLE, empty);
		// Same labels as AnalysisXMLReader uses; when a test has fewer groups, the missing Q paths
		// select nothing and value-of writes an empty field.
		final String[] block = {"Q1", "Q2", "Q3", "Q4", "H1", "H2", "T"};
		suffixes.put(Kind.BLOCK, block);
		final List<String> blockPath = new ArrayList<String>(block.length);
		for(final String b: block) {
			blockPath.add("/group[@name='" + b + "']/@value");
		}
		pathsuffixes.put(Kind.BLOCK, blockPath.toArray(new String[blockPath.size()]));
		final List<String> meds = new ArrayList<String>(9),
		    medPath = new ArrayList<String>(9);
		// Gives MED1N, MED1D, MED1I up to MED3I, matched to medication[1]/text(),
		// medication[1]/@dosage and so on; absent medications leave empty fields.
		for(int i = 1; i <= 3; i++) {
			meds.add(i + "N");
			medPath.add("[" + i + "]/text()");
			meds.add(i + "D");
			medPath.add("[" + i + "]/@dosage");
			meds.add(i + "I");
			medPath.add("[" + i + "]/@interval");
		}
		suffixes.put(Kind.MEDICATION, meds.toArray(new String[meds.size()]));
		pathsuffixes.put(Kind.MEDICATION, medPath.toArray(new String[medPath.size()]));
	}
	
	public void parse(final ContentHandler handler) throws SAXException {
		handler.startDocument();
		final EndElement
		    stylesheet = new Element(xsltUri, "xsl", "stylesheet")
				.attr("version", "1.0")
				.start(handler);
		// Text output method, so the result is plain delimited lines rather than markup.
		new Element(xsltUri, "xsl", "output").attr("method", "text").start(handler).end();
		final EndElement
		    template = new Element(xsltUri, "xsl", "template")
		      .attr("match", "/sessions")
			  .start(handler);
		final char[] newline = {'\n'};
		// The first flag puts the separator between fields but not before the first.
		boolean first = true;
		for(final Column c: columns) {
			final char[] name = c.getLegend().toCharArray();
			for(final String suffix: suffixes.get(c.kind)) {
				if(!first)
					template.characters(separator);
				first = false;
				template.characters(name).characters(suffix.toCharArray());
			}
		}
		template.characters(newline);
		final EndElement
		    foreach = new Element(xsltUri, "xsl", "for-each")
		      .attr("select", "tova")
			  .start(handler);
		first = true;
		for(final Column c: columns) {
			for(final String pathsuffix: pathsuffixes.get(c.kind)) {
				if(!first)
					foreach.characters(separator);
				first = false;
				new Element(xsltUri, "xsl", "value-of")
				  .attr("select", c.path.concat(pathsuffix))
				  .start(handler).end();
			}
		}
		// a text node of white space alone would be stripped from the stylesheet
		new Element(xsltUri, "xsl", "text").start(handler).characters(newline).end();
		foreach.end();
		template.end();
		stylesheet.end();
		handler.endDocument();
	}
	/** Run this spreadsheet generator. */
	public void runReport(final Collection<TestInfo> tests, final Map<TestInfo, String> fileNames, final OutputStream output)
	    throws Exception {
		final SAXSource ss = SimpleXMLReader.getSource(this);
		// The stylesheet is compiled from this reader's own events first; then the tests are
		// handed to the analysis reader, whose output is transformed.
		final Transformer trans = TransformerFactory.newInstance().newTransformer(ss);
		analysis.setTests(tests);
		final SAXSource source = SimpleXMLReader.getSource(analysis);
		trans.transform(source, new StreamResult(output));
	}
	public void setAnticipatoryTime(final int time) {
		// Passed through so the analysis XML is built with the same anticipatory window.
		analysis.setAnticipatoryTime(time);
	}
	public void setFlag(final String flag) {}
	/** Print the default spreadsheet stylesheet to standard output. */
	public static void main(final String[] args) throws TransformerException {
		// An identity transformer serializes the generated stylesheet itself, using the comma
		// separator and every column.
		Transformer id = TransformerFactory.newInstance().newTransformer();
		SAXSource source = SimpleXMLReader.getSource(new Spreadsheet());
		id.transform(source, new StreamResult(System.out));
	}
}
