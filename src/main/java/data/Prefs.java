package data;

import com.jgoodies.common.bean.Bean;

import java.util.prefs.Preferences;

/** The user's preferences, as bound properties kept between runs with java.util.prefs. */
public class Prefs extends Bean {
	public enum LaunchOption {GRLDR, USB, PTE}
	public enum AutomaticUpdate {Download, CheckOnly, NoCheck}

	private static final String[] DEFAULT_COLUMNS = {"subject", "lastName", "firstName", "middleName", "birthDate", "male"};
	private static Prefs prefs;
	private final Preferences store = Preferences.userNodeForPackage(Prefs.class);
	private Boolean verifyLaunchSettings = store.getBoolean("verifyLaunchSettings", true);
	private LaunchOption launchOption = LaunchOption.valueOf(store.get("launchOption", LaunchOption.USB.name()));
	private Boolean useBootCD = store.getBoolean("useBootCD", false);
	private Boolean rebootLater = store.getBoolean("rebootLater", false);
	private AutomaticUpdate automaticUpdate = AutomaticUpdate.valueOf(store.get("automaticUpdate", AutomaticUpdate.CheckOnly.name()));
	private Boolean showMultipleSubjects = store.getBoolean("showMultipleSubjects", true);
	private Boolean enableShowAllButton = store.getBoolean("enableShowAllButton", true);
	private Boolean autoTestTime = store.getBoolean("autoTestTime", true);
	private Boolean uniqueIDs = store.getBoolean("uniqueIDs", false);
	private String[] subjectColumns = store.get("subjectColumns", String.join(",", DEFAULT_COLUMNS)).split(",");

	Prefs() {}

	/** The preferences shared by the whole program. */
	public static synchronized Prefs getPrefs() {
		if (prefs == null)
			prefs = new Prefs();
		return prefs;
	}

	/** Keeps the new value and tells the listeners. */
	private void changed(final String name, final Object oldValue, final Object newValue) {
		store.put(name, newValue instanceof String[] ? String.join(",", (String[]) newValue) : String.valueOf(newValue));
		firePropertyChange(name, oldValue, newValue);
	}

	public Boolean getVerifyLaunchSettings() {return verifyLaunchSettings;}
	public void setVerifyLaunchSettings(final Boolean value) {
		final Boolean old = verifyLaunchSettings;
		verifyLaunchSettings = value;
		changed("verifyLaunchSettings", old, value);
	}
	public LaunchOption getLaunchOption() {return launchOption;}
	public void setLaunchOption(final LaunchOption value) {
		final LaunchOption old = launchOption;
		launchOption = value;
		changed("launchOption", old, value);
	}
	public Boolean getUseBootCD() {return useBootCD;}
	public void setUseBootCD(final Boolean value) {
		final Boolean old = useBootCD;
		useBootCD = value;
		changed("useBootCD", old, value);
	}
	public Boolean getRebootLater() {return rebootLater;}
	public void setRebootLater(final Boolean value) {
		final Boolean old = rebootLater;
		rebootLater = value;
		changed("rebootLater", old, value);
	}
	public AutomaticUpdate getAutomaticUpdate() {return automaticUpdate;}
	public void setAutomaticUpdate(final AutomaticUpdate value) {
		final AutomaticUpdate old = automaticUpdate;
		automaticUpdate = value;
		changed("automaticUpdate", old, value);
	}
	public Boolean getShowMultipleSubjects() {return showMultipleSubjects;}
	public void setShowMultipleSubjects(final Boolean value) {
		final Boolean old = showMultipleSubjects;
		showMultipleSubjects = value;
		changed("showMultipleSubjects", old, value);
	}
	public Boolean getEnableShowAllButton() {return enableShowAllButton;}
	public void setEnableShowAllButton(final Boolean value) {
		final Boolean old = enableShowAllButton;
		enableShowAllButton = value;
		changed("enableShowAllButton", old, value);
	}
	public Boolean getAutoTestTime() {return autoTestTime;}
	public void setAutoTestTime(final Boolean value) {
		final Boolean old = autoTestTime;
		autoTestTime = value;
		changed("autoTestTime", old, value);
	}
	public Boolean getUniqueIDs() {return uniqueIDs;}
	public void setUniqueIDs(final Boolean value) {
		final Boolean old = uniqueIDs;
		uniqueIDs = value;
		changed("uniqueIDs", old, value);
	}
	public String[] getSubjectColumns() {return subjectColumns;}
	public void setSubjectColumns(final String[] value) {
		final String[] old = subjectColumns;
		subjectColumns = value;
		changed("subjectColumns", old, value);
	}
}
