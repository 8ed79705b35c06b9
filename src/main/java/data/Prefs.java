/*
 * Keeps the user's preferences in one shared instance whose fields are read, with defaults, from
 * this package's preference node when it is built. Each setter hands the old value and the newly
 * assigned one to changed, which writes the value back as a string and then notifies the bean's
 * property listeners.
 */
package data;

import com.jgoodies.common.bean.Bean;

import java.util.prefs.Preferences;

/** The user's preferences, as bound properties kept between runs with java.util.prefs. */
public class Prefs extends Bean {
	public enum LaunchOption {GRLDR, USB, PTE}
	public enum AutomaticUpdate {Download, CheckOnly, NoCheck}

	private static final String[] DEFAULT_COLUMNS = {"subject", "lastName", "firstName", "middleName", "birthDate", "male"};
	private static Prefs prefs;
	/**
	 * Must stay above the fields below, since field initializers run in text order and each of
	 * them reads from this node.
	 */
	private final Preferences store = Preferences.userNodeForPackage(Prefs.class);
	private Boolean verifyLaunchSettings = store.getBoolean("verifyLaunchSettings", true);
	/**
	 * The stored text is turned back with valueOf, so it has to match a constant's name; renaming
	 * a LaunchOption or AutomaticUpdate constant makes a value stored under the old name throw
	 * when the preferences load.
	 */
	private LaunchOption launchOption = LaunchOption.valueOf(store.get("launchOption", LaunchOption.USB.name()));
	private Boolean useBootCD = store.getBoolean("useBootCD", false);
	private Boolean rebootLater = store.getBoolean("rebootLater", false);
	private AutomaticUpdate automaticUpdate = AutomaticUpdate.valueOf(store.get("automaticUpdate", AutomaticUpdate.CheckOnly.name()));
	private Boolean showMultipleSubjects = store.getBoolean("showMultipleSubjects", true);
	private Boolean enableShowAllButton = store.getBoolean("enableShowAllButton", true);
	private Boolean autoTestTime = store.getBoolean("autoTestTime", true);
	private Boolean uniqueIDs = store.getBoolean("uniqueIDs", false);
	/**
	 * Stored as one comma-joined string and split again here, so a column name must not contain a
	 * comma.
	 */
	private String[] subjectColumns = store.get("subjectColumns", String.join(",", DEFAULT_COLUMNS)).split(",");

	Prefs() {}

	/** The preferences shared by the whole program. */
	public static synchronized Prefs getPrefs() {
		// Lazy creation under the class lock, so concurrent first callers still share one
		// instance.
		if (prefs == null)
			prefs = new Prefs();
		return prefs;
	}

	/** Keeps the new value and tells the listeners; setters pass the old value, then assign the new. */
	private void changed(final String name, final Object oldValue, final Object newValue) {
		// Arrays are joined with commas to match how subjectColumns is read back; any other value
		// is stored as its String.valueOf text, e.g. true or Download.
		store.put(name, newValue instanceof String[] ? String.join(",", (String[]) newValue) : String.valueOf(newValue));
		firePropertyChange(name, oldValue, newValue);
	}

	public Boolean getVerifyLaunchSettings() {return verifyLaunchSettings;}
	/**
	 * Java evaluates arguments left to right, so the field is read as the old value before the
	 * assignment replaces it and yields the new one.
	 */
	public void setVerifyLaunchSettings(final Boolean value) {changed("verifyLaunchSettings", verifyLaunchSettings, verifyLaunchSettings = value);}
	public LaunchOption getLaunchOption() {return launchOption;}
	public void setLaunchOption(final LaunchOption value) {changed("launchOption", launchOption, launchOption = value);}
	public Boolean getUseBootCD() {return useBootCD;}
	public void setUseBootCD(final Boolean value) {changed("useBootCD", useBootCD, useBootCD = value);}
	public Boolean getRebootLater() {return rebootLater;}
	public void setRebootLater(final Boolean value) {changed("rebootLater", rebootLater, rebootLater = value);}
	public AutomaticUpdate getAutomaticUpdate() {return automaticUpdate;}
	public void setAutomaticUpdate(final AutomaticUpdate value) {changed("automaticUpdate", automaticUpdate, automaticUpdate = value);}
	public Boolean getShowMultipleSubjects() {return showMultipleSubjects;}
	public void setShowMultipleSubjects(final Boolean value) {changed("showMultipleSubjects", showMultipleSubjects, showMultipleSubjects = value);}
	public Boolean getEnableShowAllButton() {return enableShowAllButton;}
	public void setEnableShowAllButton(final Boolean value) {changed("enableShowAllButton", enableShowAllButton, enableShowAllButton = value);}
	public Boolean getAutoTestTime() {return autoTestTime;}
	public void setAutoTestTime(final Boolean value) {changed("autoTestTime", autoTestTime, autoTestTime = value);}
	public Boolean getUniqueIDs() {return uniqueIDs;}
	public void setUniqueIDs(final Boolean value) {changed("uniqueIDs", uniqueIDs, uniqueIDs = value);}
	public String[] getSubjectColumns() {return subjectColumns;}
	public void setSubjectColumns(final String[] value) {changed("subjectColumns", subjectColumns, subjectColumns = value);}
}
