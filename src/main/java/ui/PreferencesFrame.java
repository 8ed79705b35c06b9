/*
 * Builds and shows a preferences window in which a list of tab titles on the left switches a
 * CardLayout of panels in the center. Checkboxes and radio buttons are bound through a JGoodies
 * PresentationModel over the Prefs object, so each edit writes straight to a Prefs property with
 * no separate save step. The two custom-field tabs list the "name" property of the SubjectFieldDef
 * or SessionFieldDef entity through Hibernate, and their Add and Remove buttons change the list
 * model and the database together. Listeners enable or disable dependent controls whenever the
 * value they depend on changes.
 */
package ui;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ValueModel;

import data.FieldDef;
import data.Prefs;

import db.Transactional;
import db.TransactionalAspect;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class PreferencesFrame extends JFrame {

	/**
	 * Wraps the instance from Prefs.getPrefs(); each getModel(name) call gives a ValueModel for
	 * that bean property, and every bound control in the frame goes through one of these.
	 */
	private final PresentationModel<Prefs> model;

	/**
	 * Holds one card per Tabs constant, keyed by its title; createTab adds to it, so it must be
	 * assigned before the first createTab call.
	 */
	JPanel cardPanel;
	
	public static void main(String[] args) {
		// The constructor packs and shows the frame itself, so constructing it is enough.
		new PreferencesFrame();
	}
	
	public PreferencesFrame() {
		super("Preferences");

		setLayout(new BorderLayout());
		
		final CardLayout cl = new CardLayout();
		cardPanel = new JPanel(cl);
		add(cardPanel, BorderLayout.CENTER);

		model = new PresentationModel<Prefs>(Prefs.getPrefs());

		JComponent p;
		// Building these panels runs fieldNames, so the database is queried while the frame is
		// being constructed.
		p = createTab(makeCustomFieldsPanel(Tabs.CUSTOM_SUBJECT_FIELDS.title, "SubjectFieldDef"), Tabs.CUSTOM_SUBJECT_FIELDS);
		p = createTab(makeCustomFieldsPanel(Tabs.CUSTOM_SESSION_FIELDS.title, "SessionFieldDef"), Tabs.CUSTOM_SESSION_FIELDS);

		// createTab returns the panel it was given, so p is then filled with this tab's controls.
		p = createTab(Box.createVerticalBox(), Tabs.SESSION_LAUNCH);
		p.add(BasicComponentFactory.createCheckBox(model.getModel("verifyLaunchSettings"), "<html>Verify launch settings before launching test"));
		p.add(Box.createRigidArea(new Dimension(0, 10)));

		Box fields = Box.createVerticalBox();
		fields.setBorder(BorderFactory.createTitledBorder("Default Test Options"));
		fields.add(new JLabel("Launch T.O.V.A. session using:"));

		final ValueModel launchOptionModel = model.getModel("launchOption");
		fields.add(BasicComponentFactory.createRadioButton(launchOptionModel, Prefs.LaunchOption.GRLDR, "Test grloader"));
		fields.add(BasicComponentFactory.createRadioButton(launchOptionModel, Prefs.LaunchOption.USB, "T.O.V.A. USB Device"));
		fields.add(BasicComponentFactory.createRadioButton(launchOptionModel, Prefs.LaunchOption.PTE, "T.O.V.A. Precision Test Environment"));

		Box options = Box.createVerticalBox();
		options.setBorder(new EmptyBorder(0, 24, 0, 0));

		final JCheckBox useBootCD, rebootLater;
		options.add(useBootCD = BasicComponentFactory.createCheckBox(model.getModel("useBootCD"), "Use Boot CD"));
		options.add(rebootLater = BasicComponentFactory.createCheckBox(model.getModel("rebootLater"), "Reboot Later"));
		fields.add(options);

		// The instance initializer calls propertyChange(null) once at creation, so both checkboxes
		// get their enabled state from the current launch option before any change happens; the
		// method reads the model, not the event, so a null event works. Boot CD and Reboot Later
		// are enabled only when the option's string form is "PTE".
		launchOptionModel.addValueChangeListener(new PropertyChangeListener() {
			{ propertyChange(null); }
			public void propertyChange(PropertyChangeEvent e) {
				boolean enabled = launchOptionModel.getValue().toString().equals("PTE");
				useBootCD.setEnabled(enabled);
				rebootLater.setEnabled(enabled);
			}
		});

		p.add(fields);

		p = createTab(Box.createVerticalBox(), Tabs.UPDATES);
		ValueModel valueModel = model.getModel("automaticUpdate");
		p.add(BasicComponentFactory.createRadioButton(valueModel, Prefs.AutomaticUpdate.Download, "Download automatically"));
		p.add(BasicComponentFactory.createRadioButton(valueModel, Prefs.AutomaticUpdate.CheckOnly, "Check, but notify only"));
		p.add(BasicComponentFactory.createRadioButton(valueModel, Prefs.AutomaticUpdate.NoCheck, "Do not check automatically"));

		p = createTab(Box.createVerticalBox(), Tabs.PHI);

		final ValueModel showMultipleModel = model.getModel("showMultipleSubjects");
		p.add(BasicComponentFactory.createCheckBox(showMultipleModel, "Show multiple subjects"));
		
		valueModel = model.getModel("enableShowAllButton");
		final JCheckBox enableShowAllButton = BasicComponentFactory.createCheckBox(valueModel, "Enable 'Show All' button");
		p.add(enableShowAllButton);
		
		// Same one-time initial call as above; turning off Show multiple subjects disables the
		// Show All checkbox and unchecks it, and because that checkbox is bound, its preference is
		// cleared as well.
		showMultipleModel.addValueChangeListener(new PropertyChangeListener() {
			{ propertyChange(null); }
			public void propertyChange(PropertyChangeEvent e) {
				boolean enabled = (Boolean) showMultipleModel.getValue();
				enableShowAllButton.setEnabled(enabled);
				if (!enabled) enableShowAllButton.setSelected(false);
			}
		});

		p = createTab(Box.createVerticalBox(), Tabs.OTHER);
		valueModel = model.getModel("autoTestTime");
		p.add(BasicComponentFactory.createCheckBox(valueModel, "Automatic Test Date/Time"));
		valueModel = model.getModel("uniqueIDs");
		p.add(BasicComponentFactory.createCheckBox(valueModel, "Enforce unique IDs"));

		// Entries appear in Tabs declaration order; Tabs.toString returns the title, which is the
		// same key createTab used for the card, so getSelectedValue().toString() finds the
		// matching card.
		final JList tabs = new JList(Tabs.values());
		tabs.setSelectedIndex(0);
		// The initializer runs valueChanged once so the Session Launch card (index 0) is shown at
		// start; otherwise CardLayout would show the first card added, Custom subject fields.
		tabs.addListSelectionListener(new ListSelectionListener() {
			{ valueChanged(null); }	
			public void valueChanged(ListSelectionEvent e) {
				// A ctrl-click on the selected entry empties the selection; the shown card stays.
				if (!tabs.isSelectionEmpty())
					cl.show(cardPanel, tabs.getSelectedValue().toString());
			}
		});

		JScrollPane sp;
		add(sp = new JScrollPane(tabs), BorderLayout.WEST);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		p = new JPanel();
		add(p, BorderLayout.SOUTH);
		p.add(new JButton(new DisposeAction(this, "Close")));

		// pack must size the frame before setLocationRelativeTo(null) centers it on screen.
		pack();
		setLocationRelativeTo(null);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true);
	}

	/**
	 * Fills a list from the existing names of the given entity, then keeps the list and the
	 * database in step as fields are added or removed.
	 */
	private static JPanel makeCustomFieldsPanel(String title, final String entity) {
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder(title));
		
		final DefaultListModel customModel = new DefaultListModel();
		for (String name : fieldNames(entity))
			customModel.addElement(name);
		
		final JList customList = new JList(customModel);
		p.add(new JScrollPane(customList), BorderLayout.CENTER);
		
		JPanel buttons = new JPanel();
		buttons.add(new JButton(new AbstractAction("Add") {
			public void actionPerformed(ActionEvent e) {
				String name = JOptionPane.showInputDialog("Custom field name");
				// A null result means the dialog was cancelled.
				if (name == null) return;
				name = name.trim();
				// Blank names and names already in the list are ignored; for example "  Age "
				// becomes "Age" and is skipped if "Age" is listed. addField also skips a name that
				// already exists as a row.
				if (name.length() > 0 && !customModel.contains(name)) {
					customModel.addElement(name);
					addField(entity, name);
				}
			}
		}));
		buttons.add(new JButton(new AbstractAction("Remove") {
			public void actionPerformed(ActionEvent e) {
				int sel = customList.getSelectedIndex();
				// The index is -1 when nothing is selected; the name is read from the model before
				// the entry is removed, because removeField needs it.
				if (sel >= 0) {
					removeField(entity, (String) customModel.get(sel));
					customModel.remove(sel);
				}
			}
		}));
		p.add(buttons, BorderLayout.SOUTH);
		
		return p;
	}

	/**
	 * Registers the panel as a card under tab.title and gives it a titled border with the same
	 * text; it returns the panel so the caller can keep adding controls.
	 */
	private JComponent createTab(JComponent panel, Tabs tab) {
		cardPanel.add(panel, tab.title);
		panel.setBorder(BorderFactory.createTitledBorder(tab.title));
		return panel;
	}
	
	/**
	 * Uses the session from TransactionalAspect; projecting "name" makes each row a single column,
	 * read with get(0). Names come back in whatever order the query returns, since no ordering is
	 * applied.
	 */
	@Transactional
	private static List<String> fieldNames(String entity) {
		Session session = TransactionalAspect.getCurrentSession();
		Criteria c = session.createCriteria(entity);
		c.setProjection(Projections.property("name"));
		ScrollableResults results = c.scroll(ScrollMode.FORWARD_ONLY);
		List<String> names = new ArrayList<String>();
		while (results.next()) {
			names.add((String) results.get(0));
		}
		return names;
	}
	
	/**
	 * uniqueResult expects at most one row with this name; a new FieldDef is saved under the given
	 * entity name only when none is found, so adding a name twice leaves one row.
	 */
	@Transactional
	private static void addField(String entity, String name) {
		Session session = TransactionalAspect.getCurrentSession();
		Criteria c = session.createCriteria(entity);
		c.add(Restrictions.eq("name", name));
		FieldDef field = (FieldDef) c.uniqueResult();
		if (field == null) {
			field = new FieldDef(name);
			session.save(entity, field);
		}
	}

	/**
	 * Deletes the row with this name, or does nothing when there is none.
	 */
	@Transactional
	private static void removeField(String entity, String name) {
		Session session = TransactionalAspect.getCurrentSession();
		Criteria c = session.createCriteria(entity);
		c.add(Restrictions.eq("name", name));
		FieldDef field = (FieldDef) c.uniqueResult();
		if (field != null)
			session.delete(field);
	}
	
	/**
	 * Declaration order sets the order of the left-hand list; each title is both the display text
	 * and the card key.
	 */
	public enum Tabs {
		SESSION_LAUNCH("Session Launch"),
		UPDATES("Updates"),
		CUSTOM_SUBJECT_FIELDS("Custom subject fields"),
		CUSTOM_SESSION_FIELDS("Custom session fields"),
		PHI("Protected health information"),
		OTHER("Other");

		public String title;

		private Tabs(String label) { title = label; }

		public String toString() { return title; }

	}

}
