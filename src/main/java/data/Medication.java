package data;

/** A medication taken for a test: name, dosage, hours since the dose, and whether a challenge. */
public class Medication {
	private String name;
	/**
	 * Both start at 0 until set; the interval counts hours since the dose was taken.
	 */
	private double dosage, interval;
	private boolean challenge;

	public String getName() {return name;}
	public void setName(final String name) {this.name = name;}
	public double getDosage() {return dosage;}
	public void setDosage(final double dosage) {this.dosage = dosage;}
	public double getInterval() {return interval;}
	public void setInterval(final double interval) {this.interval = interval;}
	public boolean isChallenge() {return challenge;}
	public void setChallenge(final boolean challenge) {this.challenge = challenge;}
}
