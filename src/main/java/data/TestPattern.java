package data;

/**
 * Which ISIs of a test are targets. A test is made of sections of 162 ISIs: four, or two for the
 * short format 6. A section in the first half holds 36 targets spread evenly, one in the second
 * half 126. Blocks are numbered as the analysis lists them: the sections, then the halves when
 * there are four sections, then the whole test.
 */
public class TestPattern {
	private static final int SECTION_SIZE = 162;
	private static final int FIRST_HALF_TARGETS = 36, SECOND_HALF_TARGETS = 126;
	public static final int SHORT_FORMAT = 6;
	/**
	 * Shared instances; the pattern depends only on whether the format is short.
	 */
	private static final TestPattern SHORT = new TestPattern(2), FULL = new TestPattern(4);
	private final int sections;
	/** The first ISI of each block and the one after its last. */
	private final int[][] blocks;

	private TestPattern(final int sections) {
		this.sections = sections;
		final int size = sections * SECTION_SIZE;
		// Four sections give 7 blocks: sections, two halves and the whole. Two sections give 3,
		// since the sections already are the halves.
		blocks = new int[sections == 4 ? 7 : 3][];
		for (int i = 0; i < sections; i++)
			blocks[i] = new int[] {i * SECTION_SIZE, (i + 1) * SECTION_SIZE};
		if (sections == 4) {
			blocks[4] = new int[] {0, size / 2};
			blocks[5] = new int[] {size / 2, size};
		}
		blocks[blocks.length - 1] = new int[] {0, size};
	}

	public static TestPattern getForTest(final TestInfo test) {
		return getForFormat(test.getFormat());
	}

	public static TestPattern getForFormat(final int format) {
		return format == SHORT_FORMAT ? SHORT : FULL;
	}

	/** The number of ISIs in the whole test. */
	public int size() {return sections * SECTION_SIZE;}
	public int sectionSize() {return SECTION_SIZE;}
	/** The number of blocks: 7 for four sections, 3 for two. */
	public int blockCount() {return blocks.length;}
	/** The first ISI of the block. */
	public int start(final int block) {return blocks[block][0];}
	/** The ISI after the block's last. */
	public int end(final int block) {return blocks[block][1];}

	public boolean isTarget(final int isi) {
		// Sections before sections / 2 form the first half: section 0 of two, or sections 0 and 1
		// of four.
		final int t = isi / SECTION_SIZE < sections / 2 ? FIRST_HALF_TARGETS : SECOND_HALF_TARGETS;
		final int j = isi % SECTION_SIZE;
		// True where floor(j * t / 162) steps up, giving exactly t targets per section; for t =
		// 36, ISI 4 is one, since 5 * 36 / 162 = 1 > 4 * 36 / 162 = 0.
		return (j + 1) * t / SECTION_SIZE > j * t / SECTION_SIZE;
	}
}
