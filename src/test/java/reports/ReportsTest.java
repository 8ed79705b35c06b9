/*
 * Tests classification of responses, block analysis, norm lookup, validity judgement and report
 * output. test() builds a TestInfo from one data line per ISI with the subject, dates, format and
 * modality held fixed, so age and norms never vary; correct() answers every ISI of format 6
 * correctly.
 */
package reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import data.Norms;
import data.Response;
import data.Response.Type;
import data.SubjectInfo;
import data.TestInfo;
import data.TestPattern;

import file.Tova7File;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import util.MeanVariance;

class ReportsTest {
	/** A short-format visual test of a woman aged 35, with a data line per ISI. */
	static TestInfo test(final List<String> lines) {
		final TestInfo test = new TestInfo();
		final SubjectInfo subject = new SubjectInfo();
		// GregorianCalendar counts months from 0, so 0 is January.
		subject.setBirthDate(new GregorianCalendar(1990, 0, 1));
		test.setSubject(subject);
		test.setDate(new GregorianCalendar(2025, 0, 2));
		test.setFormat(6);
		test.setVisual(true);
		for (final String line : lines)
			test.getResponses().add(Response.parse(line));
		return test;
	}

	/** A whole short test with every response correct. */
	static List<String> correct() {
		final List<String> lines = new ArrayList<String>();
		for (int isi = 0; isi < 324; isi++)
			lines.add(TestPattern.getForFormat(6).isTarget(isi) ? "400" : "");
		return lines;
	}

	@Test
	void classifiesResponsesAndCountsABlock() {
		// ISIs 4 and 8 are the first targets
		final TestInfo test = test(List.of("300", "", "100", "I", "", "E", "300", "250", "400 500"));
		assertEquals(List.of(EnumSet.of(Type.COMMISSION), EnumSet.noneOf(Type.class), EnumSet.of(Type.ANTICIPATORY),
				EnumSet.of(Type.INTERRUPT), EnumSet.of(Type.OMISSION), EnumSet.of(Type.ERROR), EnumSet.of(Type.COMMISSION),
				EnumSet.of(Type.COMMISSION), EnumSet.of(Type.POSTCOMMISSION, Type.MULTIPLE)), test.getTypes(150));

		final List<Analysis> list = Analysis.analyze(test, 150);
		// Format 6 yields three analyses; all nine responses fall in the first, so the second has
		// no targets.
		assertEquals(3, list.size());
		final Analysis h1 = list.get(0);
		// Two targets, ISIs 4 and 8, and seven nontargets among the nine ISIs.
		assertEquals(2, h1.getTarget());
		assertEquals(7, h1.getNontarget());
		assertEquals(1, h1.getOmission());
		assertEquals(3, h1.getCommissionTimes().getResponseCount());
		// The commissions are 300, 300 and 250, which sum to 850, giving a mean of about 283.33.
		assertEquals(850 / 3., h1.getCommissionTimes().getMean(), 1e-9);
		// The hit at ISI 8 counts its first time, 400, even though it is also post-commission and
		// multiple.
		assertEquals(400, h1.getCorrectResponse().getMean(), 1e-9);
		assertEquals(1, h1.getPostCommission().getResponseCount());
		assertEquals(1, h1.getAnticipatoryNontarget());
		assertEquals(1, h1.getMultiple());
		// Only ISI 1 counts as a correct nonresponse; the interrupt and error ISIs are counted
		// under their own types.
		assertEquals(1, h1.getCorrectNonresponse());
		assertEquals(1, h1.getInterrupt());
		assertEquals(1, h1.getError());
		// hit rate 1/2, false-alarm rate 3/7
		assertEquals(0.180012, h1.getDPrime(), 1e-5);
		// Being usable and being valid are checked separately; this block is valid but not usable.
		assertFalse(h1.isUsable());
		assertTrue(h1.isValid());
		assertEquals(0, list.get(1).getTarget());
	}

	@Test
	void selectsNormsByTypeAgeAndGender() throws IOException {
		final Map<Norms, MeanVariance[]> full = Norms.getNorms(true, 1, 10, true);
		assertEquals(7, full.get(Norms.RESPONSE).length);
		// A norm built as MeanVariance(mean, stddev) stores stddev squared with count 1, so a
		// standard deviation of 90 reads back as sqrt(8100 / 1) = 90.
		assertEquals(450, full.get(Norms.RESPONSE)[0].getMean());
		assertEquals(90, full.get(Norms.RESPONSE)[0].getStddev(), 1e-9);
		// the short format takes H1, H2 and T
		final MeanVariance[] auditory = Norms.getNorms(false, 6, 30, false).get(Norms.RESPONSE);
		assertEquals(3, auditory.length);
		assertEquals(432.5, auditory[0].getMean());
		// Age 2 has no norms, and the lookup throws IOException rather than returning nothing.
		assertThrows(IOException.class, () -> Norms.getNorms(true, 1, 2, true));
	}

	static Interpretation interpret(final TestInfo test) {
		// interpret() runs before the helper returns, so the validity getters read values that
		// have already been computed.
		final Interpretation i = new Interpretation(test, Analysis.analyze(test, 150).toArray(new Analysis[0]));
		i.interpret();
		return i;
	}

	@Test
	void judgesValidity() {
		final Interpretation valid = interpret(test(correct()));
		assertEquals("Valid", valid.getValidity());
		assertEquals("green", valid.getValidityColor());
		assertTrue(valid.getValidityNotes().isEmpty());

		final List<String> early = correct();
		// The first 20 ISIs respond at 100, under the anticipatory time of 150, which gives H1 20
		// anticipatory responses and lowers the result to Questionable.
		for (int isi = 0; isi < 20; isi++)
			early.set(isi, "100");
		final Interpretation questionable = interpret(test(early));
		assertEquals("Questionable", questionable.getValidity());
		assertEquals("yellow", questionable.getValidityColor());
		assertEquals("H1 has 20 anticipatory responses.", questionable.getValidityNotes().get(0).note);

		// Leaving out the last of the 324 data lines makes the test Invalid.
		final Interpretation invalid = interpret(test(correct().subList(0, 323)));
		assertEquals("Invalid", invalid.getValidity());
		assertEquals("red", invalid.getValidityColor());
		assertEquals(Interpretation.Validity.INVALID, invalid.getValidityNotes().get(0).validity);
	}

	@Test
	void writesReports() throws Exception {
		final TestInfo test = new Tova7File(new FileInputStream("examples/jane-doe.txt"), null, null).getTestInfo();
		final ByteArrayOutputStream xml = new ByteArrayOutputStream();
		new AnalysisXMLReader().runReport(List.of(test), Collections.emptyMap(), xml);
		final String analysis = xml.toString("UTF-8");
		assertTrue(analysis.contains("name=\"Jane Q Doe\""));
		assertTrue(analysis.contains("<statistics name=\"Omission Errors\" units=\"#\"><group name=\"Q1\" value=\"0\" ratio=\"36\"/>"));
		assertTrue(analysis.contains("<header class=\"validity\" result=\"Valid\" color=\"green\">"));
		// Each ISI writes one isi element, and splitting on it gives one more piece than there are
		// matches, hence the minus one.
		assertEquals(648, analysis.split("<isi ").length - 1);

		final ByteArrayOutputStream csv = new ByteArrayOutputStream();
		new Spreadsheet().runReport(List.of(test, test), Collections.emptyMap(), csv);
		final String[] rows = csv.toString("UTF-8").split("\n");
		// A header row plus one row per test, so two tests give three rows.
		assertEquals(3, rows.length);
		assertTrue(rows[0].startsWith("SUBNUM,SESNUM,NAME,DOB,AGE,AGEYR,AGEMO,AGEDAY,GENDER,"));
		assertTrue(rows[1].startsWith("101,1,Jane Q Doe,"));

		// Spreadsheet.main prints its stylesheet to System.out, so the output is captured, and the
		// finally block restores the original stream even if main throws.
		final PrintStream out = System.out;
		final ByteArrayOutputStream stylesheet = new ByteArrayOutputStream();
		System.setOut(new PrintStream(stylesheet, true, "UTF-8"));
		try {
			Spreadsheet.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(stylesheet.toString("UTF-8").contains("<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"1.0\">"));
	}
}
