package ui;

/** Tells how to reach clinical support. */
public class ClinicalSupportFrame extends TechSupportFrame {
	/**
	 * The no-argument constructor lets SingletonFrame create this frame by reflection.
	 */
	public ClinicalSupportFrame() {
		super("Clinical Support", "For questions on giving the test or reading its results, contact clinical support:");
	}
}
