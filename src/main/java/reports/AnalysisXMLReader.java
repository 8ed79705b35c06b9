/*
 * Turns each test in a collection into XML by pushing SAX events to a content handler, so the
 * result can be serialized or fed to an XSLT transform. parse opens a sessions root and calls
 * generate once per test. generate writes subject and settings attributes, per-group validity,
 * medications, statistic, z-score and norm rows, interpretation headers and notes, and then the
 * test's responses grouped into blocks. analyze must run before any row is written, because it
 * sets groupNames, which write and the block loop index in step with the analysis array.
 */
package reports;

import data.Medication;
import data.Norms;
import data.Response;
import data.SubjectInfo;
import data.TestInfo;
import data.TestPattern;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

import usbd.USBD;

import util.DownloadUpdate;
import util.MeanVariance;

import xml.Element;
import xml.EndElement;
import xml.SimpleSAXReader;
import xml.SimpleXMLReader;

/**Generate an XML analysis report of a {@link TestInfo} object. */
public class AnalysisXMLReader implements SimpleSAXReader, Report {
	/**
	 * date and time use the default locale's short styles, while reportDate keeps a fixed
	 * year/month/day pattern for the sessions stamp.
	 */
	protected static final DateFormat date = DateFormat.getDateInstance(DateFormat.SHORT);
	protected static final DateFormat reportDate = new SimpleDateFormat("yyyy/MM/dd");
	protected static final DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
	protected static final NumberFormat number = NumberFormat.getInstance();
	static {
		// Used for medication dosage and interval, so 0.3333 is written as 0.33.
		number.setMaximumFractionDigits(2);
	}
	/**
	 * analyze copies the last n labels, so three groups are named H1, H2 and T and seven groups
	 * get every label.
	 */
	protected static final String[] allGroups = {"Q1", "Q2", "Q3", "Q4", "H1", "H2", "T"};
	/**
	 * Milliseconds handed to Analysis.analyze and getTypes and echoed in the anticipatory-time
	 * attribute.
	 */
	protected int anticipatoryTime = 150;
	/**
	 * Set by parse and read by every private emitter, so those emitters only work during a parse
	 * call.
	 */
	protected ContentHandler handler;
	protected Collection<TestInfo> tests;
	/**
	 * Reset by analyze for each test; entry i names analysis[i], its statistic group and response
	 * block i.
	 */
	protected String[] groupNames;
	/** Create a reader with no tests. */
	public AnalysisXMLReader() {}
	/** Create a reader for the given tests. */
	public AnalysisXMLReader(final Collection<TestInfo> tests, final int anticipatoryTime) {
		setAnticipatoryTime(anticipatoryTime);
		setTests(tests);
	}
	public void setTests(final Collection<TestInfo> tests) {this.tests = tests;}
	
	private static Element element(final String name) {
		return new Element("", "", name);
	}
	private void write(final String kind, final String name, final String units, final Number[] values, final Number[] ratios) throws SAXException {
		// Writes one kind element with a group child per value, labelled from groupNames, so
		// values (and ratios, when given) must not be longer than groupNames.
		final EndElement write = element(kind).attr("name", name).attr("units", units).start(handler);
		for(int i=0; i < values.length; i++) {
			final Element group = element("group").attr("name", groupNames[i]);
			// Doubles go through %f and get six fractional digits (0.5 becomes 0.500000); Integer
			// and other values use toString.
			if(values[i] instanceof Double)
				group.attr("value", String.format("%f", values[i]));
			else
				group.attr("value", values[i].toString());
			// ratios holds the denominator for each group, as with commission counts over
			// nontarget counts.
			if(ratios != null) group.attr("ratio", ratios[i].toString());
			group.start(handler).end();
		}
		write.end();
	}
	private void stat(final String name, final String units, final Number[] values) throws SAXException {
		write("statistics", name, units, values, null);
	}
	private void stat(final String name, final String units, final Number[] values, final Number[] ratios) throws SAXException {
		write("statistics", name, units, values, ratios);
	}
	private void zscore(final String name, final Number[] raw, final MeanVariance[] norm, final int sign) throws SAXException {
		final Number[] values = new Number[raw.length];
		for(int i=0; i < raw.length; i++) {
			// The z-score is (norm mean minus raw) over norm stddev, times sign: mean 400, raw
			// 450, stddev 100 and sign 1 give -0.5. A zero stddev gives an infinite or NaN double,
			// not an exception.
			values[i] = (norm[i].getMean() - raw[i].doubleValue())/norm[i].getStddev()*sign;
		}
		write("zscore", name, null, values, null);
	}
	private void norm(final String name, final Number[] values) throws SAXException {
		write("norm", name, null, values, null);
	}
	private void header(final String klass, final String title, final String result, final String color) throws SAXException {
		element("header").attr("class", klass).attr("result", result).attr("color", color).start(handler)
		    .characters(title.toCharArray()).end();
	}
	private void note(final String klass, final String lead, final String content) throws SAXException {
		element("note").attr("class", klass).attr("lead", lead).start(handler).characters(content.toCharArray()).end();
	}
	private Analysis[] analyze(final TestInfo test) {
		final List<Analysis> analysis = Analysis.analyze(test, anticipatoryTime);
		final int length = analysis.size();
		groupNames = new String[length];
		// Copies from the tail of allGroups: with 3 analyses it starts at index 4 and takes H1,
		// H2, T.
		System.arraycopy(allGroups, allGroups.length - length, groupNames, 0, length);
		return analysis.toArray(new Analysis[length]);
	}
	/** Emit the report to the given content handler. */
	@Override
	public void parse(final ContentHandler handler) throws IOException, SAXException {
		this.handler = handler;
		
		final Date today = new Date();
		String serial = "N/A";
		// Any exception while reading the device serial leaves the attribute as N/A.
		try {
			serial = new USBD().getSerialNumber();
		} catch(Exception e) {}
		handler.startDocument();
		final EndElement sessions = element("sessions")
			.attr("report-date", reportDate.format(today))
			.attr("report-time", time.format(today))
			.attr("version", DownloadUpdate.getCurrentVersion())
			.attr("serial", serial).start(handler);
		for(final TestInfo test: tests)
			generate(test);
		sessions.end(); handler.endDocument();
	}
	private void interpret(final TestInfo test, final Analysis[] analysis) throws SAXException {
		final Interpretation interp = new Interpretation(test, analysis);
		interp.interpret();
		// Sections go out in a fixed order: validity, norm comparison, attention index, summary,
		// then pattern notes; the adhd and summary headers carry no result or color.
		header("validity", "Test and Response Validity", interp.getValidity(), interp.getValidityColor());
		for(final Interpretation.ValidityNote note: interp.getValidityNotes())
			note("validity", note.validity.lead, note.note);
		header("norm", "Comparison to the Normative Sample", interp.getNormal(), interp.getNormalColor());
		for(final String note: interp.getNormNotes())
			note("norm", null, note);
		header("adhd", "Attention Impairment Index", null, null);
		header("summary", "TOVA Interpretation Summary", null, null);
		note("summary", null, interp.getSummary());
		for(final String note: interp.getPatternNotes())
			note("patterns", null, note);
	}
	
	private void generate(final TestInfo test) throws IOException, SAXException {
		final SubjectInfo subject = test.getSubject();
		final EndElement tova = element("tova")
			.attr("subjectid", Integer.toString(subject.getSubject()))
			.attr("session", Integer.toString(test.getSession()))
			.attr("name", subject.getName())
			.attr("gender", subject.isMale()? "Male": "Female")
			.attr("birth-date", date.format(subject.getBirthDate().getTime()))
			.attr("age", String.format("%f", test.getAge()))
			.attr("agestring", SubjectInfo.ageString(test.getAge()))
			.attr("tester", test.getTester())
			.attr("test-date", date.format(test.getDate().getTime()))
			.attr("test-time", time.format(test.getDate().getTime()))
			.attr("version", test.getVersion())
			.attr("serial", test.getSerial())
			.attr("type", test.isVisual()? "Visual": "Auditory")
			.attr("format", Integer.toString(test.getFormat()))
			.attr("isi", Integer.toString(test.getIsi()))
			.attr("on-time", Integer.toString(test.getOnTime()))
			.attr("off-time", Integer.toString(test.getOffTime()))
			.attr("anticipatory-time", Integer.toString(anticipatoryTime))
			.attr("comments", test.getComments())
			.attr("usable", Interpretation.isUsable(test))
		    .start(handler);
		// Norms are chosen by modality, format, age and sex; each measure maps to an array of
		// per-group mean and variance, read index by index with the analysis groups.
		final Map<Norms, MeanVariance[]> norms = Norms.getNorms(
				test.isVisual(),
				test.getFormat(),
				test.getAge(),
				subject.isMale());
		
		final Analysis[] analysis = analyze(test);
		final EndElement validity = element("validity").start(handler);
		for(int i=0; i < analysis.length; i++) {
			element("group")
				.attr("name", groupNames[i])
				.attr("usable", analysis[i].isUsable())
				.attr("valid", analysis[i].isValid())
				.start(handler).end();
		}
		validity.end();
		for(final Medication m: test.getMedications()) {
			element("medication")
				.attr("challenge", m.isChallenge())
				.attr("dosage", number.format(m.getDosage()))
				.attr("interval", number.format(m.getInterval()))
				.start(handler).characters(m.getName().toCharArray()).end();
					
		}
		// values, raw and total are shared by every measure below; each loop overwrites all
		// entries before its stat call.
		final Integer[] raw = new Integer[analysis.length];
		final Integer[] total = new Integer[analysis.length];
		final Number[] values = new Number[analysis.length];
		for(int i=0; i < values.length; i++) {
			// The square root of the variance is the standard deviation of correct response times,
			// in msec.
			values[i] = Math.sqrt(analysis[i].getCorrectResponse().getVariance());
		}
		stat("RT Variability", "msec", values);
		zscore("RT Variability", values, norms.get(Norms.VARIANCE), 1);
		final MeanVariance[] norm = norms.get(Norms.RESPONSE);
		// Only norm.length entries are overwritten here, so the norm row has as many groups as the
		// norm array.
		for(int i=0; i < norm.length; i++)
			values[i] = norm[i].getMean();
		
		norm("Response Time Mean", values);
		for(int i=0; i < norm.length; i++)
			values[i] = norm[i].getStddev();
		norm("Response Time StdDev", values);
		for(int i=0; i < values.length; i++) {
			values[i] = analysis[i].getCorrectResponse().getMean();
		}
		stat("Response Time", "msec", values);
		zscore("Response Time", values, norm, 1);
		for(int i=0; i < values.length; i++)
			values[i] = analysis[i].getPostCommission().getResponseCount();
		stat("Post-commission Responses", "#", values);
		for(int i=0; i < values.length; i++) {
			values[i] = analysis[i].getPostCommission().getMean();
		}
		stat("Post-commission Response Time", "msec", values);
		for(int i=0; i < values.length; i++) {
			values[i] = Math.sqrt(analysis[i].getPostCommission().getVariance());
		}
		stat("Post-commission Variability", "msec", values);
		for(int i=0; i < values.length; i++)
			values[i] = analysis[i].getDPrime();
		stat("D Prime", null, values);
		// Sign -1 turns the z-score around for D Prime: norm mean 3, raw 4, stddev 1 gives
		// (3-4)/1*-1 = 1.
		zscore("D Prime", values, norms.get(Norms.DPRIME), -1);
		for(int i=0; i < values.length; i++) {
			raw[i] = (int)analysis[i].getCommissionTimes().getResponseCount();
			total[i] = analysis[i].getNontarget();
			// Percentage of nontargets answered: 5 commissions over 200 nontargets gives 500.0/200
			// = 2.5. With zero nontargets the double division yields Infinity or NaN instead of
			// throwing.
			values[i] = 100.*raw[i]/total[i];
		}
		stat("Commission Errors", "#", raw, total);
		stat("Impulsivity", "%", values);
		// The z-score is taken from the percentage in values, not the raw count.
		zscore("Commission Errors", values, norms.get(Norms.COMMISSION), 1);
		for(int i=0; i < values.length; i++) {
			values[i] = analysis[i].getCommissionTimes().getMean();
		}
		stat("Commission Response Time", "msec", values);
		for(int i=0; i < values.length; i++) {
			raw[i] = analysis[i].getOmission();
			total[i] = analysis[i].getTarget();
			// Omission percentage of targets: 8 misses over 160 targets gives 5.0.
			values[i] = 100.*raw[i]/total[i];
		}
		stat("Omission Errors", "#", raw, total);
		stat("Inattention", "%", values);
		zscore("Omission Errors", values, norms.get(Norms.OMISSION), 1);

		for(int i=0; i < values.length; i++) {
			// Anticipatory responses of both kinds as a share of every stimulus: 3 plus 1 over 400
			// gives 1.0.
			values[i] = 100.*(analysis[i].getAnticipatoryTarget() + analysis[i].getAnticipatoryNontarget())
					/(analysis[i].getTarget() + analysis[i].getNontarget());
		}
		stat("Anticipatory Responses", "%", values);
		for(int i=0; i < values.length; i++)
			values[i] = analysis[i].getAnticipatoryNontarget();
		stat("Anticipatory Nontargets", "#", values);
		for(int i=0; i < values.length; i++)
			values[i] = analysis[i].getAnticipatoryTarget();
		stat("Anticipatory Targets", "#", values);
		for(int i=0; i < values.length; i++)
			values[i] = analysis[i].getMultiple();
		stat("Multiple Responses", "#", values);
		for(int i=0; i < values.length; i++) {
			values[i] = analysis[i].getCorrectResponse().getResponseCount();
		}
		stat("Correct Responses", "#", values);
		for(int i=0; i < values.length; i++)
			values[i] = analysis[i].getCorrectNonresponse();
		stat("Correct Nonresponses", "#", values);
		for(int i=0; i < values.length; i++) {
			values[i] = analysis[i].getBeta();
		}
		stat("Beta", null, values);
		for(int i=0; i < values.length; i++)
			values[i] = analysis[i].getInterrupt();
		stat("User interrupts", "#", values);
		for(int i=0; i < values.length; i++)
			values[i] = analysis[i].getError();
		stat("Hardware errors", "#", values);
		
		interpret(test, analysis);

		final TestPattern pattern = TestPattern.getForTest(test);
		final List<EnumSet<Response.Type>> types = test.getTypes(anticipatoryTime);
		final List<Response> responses = test.getResponses();
		final int blockLength = pattern.sectionSize();
		// isi walks the responses and i counts blocks; each block takes up to sectionSize
		// responses, so a short tail becomes a smaller final block named by the next group label.
		for(int isi = 0, i = 0; isi < responses.size(); i++) {
			final EndElement block = element("block").attr("name", groupNames[i]).start(handler);
			final int hi = Math.min(responses.size(), isi + blockLength);
			for(final Response r: responses.subList(isi, hi)) {
				final EnumSet<Response.Type> t = types.get(isi);
				// MULTIPLE is removed so it is never written as an error element.
				t.remove(Response.Type.MULTIPLE);
				final EndElement target = element("isi").attr("target", pattern.isTarget(isi)).start(handler);
				for(final int time: r.getTime()) {
					final Element response = element("response").attr("time", String.valueOf(time));
					// remove returns true only the first time, so only the first response time in
					// an interval is marked postCommission.
					if(t.remove(Response.Type.POSTCOMMISSION))
						response.attr("postCommission", "true");
					response.start(handler).end();
				}
				// Whatever types remain after those removals are written as one error element
				// each.
				for(final Response.Type e: t)
					element("error").attr("type", e.toString()).start(handler).end();
				target.end();

				isi++;
			}
			block.end();
		}
		tova.end();
	}
	/** Write the analysis XML for the given tests to the output. */
	public void runReport(final Collection<TestInfo> tests, final Map<TestInfo,String> names, final OutputStream output) throws IOException, SAXException, TransformerException {
		// A transformer with no stylesheet copies the SAX events unchanged into the output stream.
		final Transformer id = TransformerFactory.newInstance().newTransformer();
		setTests(tests);
		final SAXSource source
		    = SimpleXMLReader.getSource(this);
		id.transform(source, new StreamResult(output));
	}
	/** Set the time range for the anticipatory response analysis.
	 * @param time	value in milliseconds
	 */
	public void setAnticipatoryTime(final int time) {
		anticipatoryTime = time;
	}
	public void setFlag(final String flag) {}
}
