/*
 * Checks the preferences window. It adds a custom subject field through the input dialog, sees it
 * again in a newly built frame, and removes it. It then checks how the launch options and the
 * multiple-subjects switch enable or disable other boxes. A fresh frame is built after each
 * change, so only settings that were kept carry over.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PreferencesFrameTest {
	static DefaultListModel<?> fields(final PreferencesFrame frame) {
		// The first JList in the card panel is taken as the subject-field list.
		return (DefaultListModel<?>) Gui.find(frame.cardPanel, JList.class, null).getModel();
	}

	@Test
	void addsAndRemovesCustomFieldsAndLinksOptions() throws Exception {
		final PreferencesFrame frame = Gui.edt(PreferencesFrame::new);
		// Component 0 of the card panel is the card holding the subject fields.
		final Container subjectFields = (Container) frame.cardPanel.getComponent(0);
		Gui.click(subjectFields, "Add");
		final JOptionPane ask = Gui.find(Gui.window("Input"), JOptionPane.class, null);
		Gui.edt(() -> {
			// The name is entered with spaces around it, and the check expects "Handedness", so
			// the entry is trimmed before it is kept.
			Gui.find(ask, JTextField.class, null).setText(" Handedness ");
			return null;
		});
		Gui.click(ask, "OK");
		Gui.await(() -> fields(frame).contains("Handedness"));
		frame.dispose();

		// A newly built frame reloads the fields, so finding the field here shows it was saved,
		// not only listed.
		final PreferencesFrame again = Gui.edt(PreferencesFrame::new);
		assertTrue(fields(again).contains("Handedness"));
		Gui.edt(() -> {
			Gui.find(again.cardPanel, JList.class, null).setSelectedValue("Handedness", false);
			return null;
		});
		Gui.click((Container) again.cardPanel.getComponent(0), "Remove");
		Gui.await(() -> !fields(again).contains("Handedness"));
		again.dispose();
		final PreferencesFrame options = Gui.edt(PreferencesFrame::new);
		assertFalse(fields(options).contains("Handedness"));

		final JCheckBox bootCD = Gui.find(options.cardPanel, JCheckBox.class, "Use Boot CD");
		Gui.click(options.cardPanel, "Test grloader");
		// Choosing the grloader launch option must disable the boot CD box.
		Gui.await(() -> !bootCD.isEnabled());
		// the third launch option, the test environment
		final JRadioButton grloader = Gui.find(options.cardPanel, JRadioButton.class, "Test grloader");
		// The environment button is reached by its place, two components after the grloader button
		// in the same parent.
		final JRadioButton environment = (JRadioButton) grloader.getParent().getComponent(grloader.getParent().getComponentZOrder(grloader) + 2);
		// doClick is queued so this thread can go on to wait for the result.
		SwingUtilities.invokeLater(environment::doClick);
		Gui.await(bootCD::isEnabled);
		final JCheckBox showAll = Gui.find(options.cardPanel, JCheckBox.class, "Enable 'Show All' button");
		Gui.edt(() -> {
			// The preference and the Show All box both start true, so the click's effect shows:
			// the box ends disabled and unselected and its stored preference false.
			data.Prefs.getPrefs().setShowMultipleSubjects(true);
			showAll.setSelected(true);
			return null;
		});
		Gui.click(options.cardPanel, "Show multiple subjects");
		Gui.await(() -> !showAll.isEnabled() && !showAll.isSelected());
		assertEquals(Boolean.FALSE, data.Prefs.getPrefs().getEnableShowAllButton());
		options.dispose();
	}
}
