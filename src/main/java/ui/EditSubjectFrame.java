/*
 * Builds and shows a window for editing one subject record, with fields bound through a JGoodies
 * PresentationModel to buffered value models so edits stay pending until Save or Revert. Save
 * reads the pending values and asks validate to check for a missing birth date and for other
 * subjects that share the birth date, name or identifier. Only then does it commit the buffers
 * into the bean, assign an identifier when none is set and save the bean with the current
 * Hibernate session. Revert discards the pending edits. Extra text fields come from the field
 * definitions that getFields loads, and they share the same commit and flush trigger as the
 * built-in fields.
 */
package ui;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.BufferedValueModel;
import com.jgoodies.binding.value.ValueModel;

import data.FieldDef;
import data.SubjectInfo;

import db.Transactional;
import db.TransactionalAspect;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import util.EmptyFormatter;
import util.SmartCalendarFormat;

public class EditSubjectFrame extends JFrame {
	public EditSubjectFrame(final SubjectInfo subject) {
		super("Edit Subject");
		// Every buffered model taken from this PresentationModel keeps its value apart from the
		// bean until triggerCommit copies it in or triggerFlush drops it.
		final PresentationModel subjectModel = new PresentationModel(subject);
		JPanel fields = new LabelledPanel();
		fields.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		NumberFormat nf = NumberFormat.getInstance();
		// Grouping is off so an identifier such as 12345 is shown and parsed as 12345 rather than
		// 12,345.
		nf.setGroupingUsed(false);
		final BufferedValueModel idModel = subjectModel.getBufferedModel("subject");
		JFormattedTextField id = BasicComponentFactory.createIntegerField(idModel, nf);
		id.setColumns(30);
		fields.add("Subject Id:", id);
		final BufferedValueModel nameModel = subjectModel.getBufferedModel("name");
		fields.add("Name:", BasicComponentFactory.createTextField(nameModel, false));
		Box dob = Box.createHorizontalBox();
		final ValueModel birthDateModel = subjectModel.getBufferedModel("birthDate");
		EmptyFormatter birthDateFormatter = new EmptyFormatter(SmartCalendarFormat.getDateInstance(DateFormat.MEDIUM));
		JTextField birthField = BasicComponentFactory.createFormattedTextField(birthDateModel, birthDateFormatter);
		dob.add(birthField);
		// The label is bound through AgeConverter to the buffered birth date model, so it follows
		// the date as typed, before any commit.
		dob.add(BasicComponentFactory.createLabel(new AgeConverter(birthDateModel)));
		fields.add("Birthdate:", dob);
		final JPanel g = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		ValueModel genderModel = subjectModel.getBufferedModel("male");
		// Both buttons share one boolean model: selecting Male stores TRUE in the buffered male
		// property and Female stores FALSE.
		g.add(BasicComponentFactory.createRadioButton(genderModel, Boolean.TRUE, "Male"));
		g.add(BasicComponentFactory.createRadioButton(genderModel, Boolean.FALSE, "Female"));
		fields.add("Gender:", g);
		ValueModel trigger = subjectModel.getTriggerChannel();
		// customFields is taken unbuffered here; instead, each field below gets its own
		// BufferedValueModel on the shared trigger channel, so Save and Revert reach these fields
		// just like the others.
		ValueModel customFieldsModel = subjectModel.getModel("customFields");
		// One labelled text field per field definition, in the order getFields returns them; with
		// no definitions only the fixed fields appear.
		for (FieldDef customField : getFields()) {
			ValueModel model = new MapValueAdapter(customFieldsModel, customField);
			BufferedValueModel buffer = new BufferedValueModel(model, trigger);
			fields.add(customField+":", BasicComponentFactory.createTextField(buffer, false));
		}
		add(fields, BorderLayout.CENTER);
		Box subjectButtonBox = Box.createHorizontalBox();

		Action saveAction = new AbstractAction("Save") {
			@Transactional
			public void actionPerformed(ActionEvent ev) {
				Session session = TransactionalAspect.getCurrentSession();
				final SubjectInfo bean = (SubjectInfo) subjectModel.getBean();
				Long id = bean.getId();
				// Values are read from the buffers before the commit, so validation sees the
				// user's pending edits while the bean still holds the old ones; if validate
				// returns false nothing is committed and the edits stay in the fields.
				Calendar birthDate = (Calendar) birthDateModel.getValue();
				String name = (String) nameModel.getValue();
				Integer subjectid = (Integer) idModel.getValue();
				if (!validate(id, birthDate, name, subjectid)) return;
				subjectModel.triggerCommit();
				
				// set default identifier if not set.
				if (bean.getSubject() == null){
					// The new identifier is one more than the highest stored: with identifiers up
					// to 41 it becomes 42, and with an empty table max returns null so it becomes
					// 1.
					Integer maxSubject = (Integer) session
					.createQuery("select max(o.subject) from data.SubjectInfo o")
					.uniqueResult();
					if (maxSubject == null) {
						bean.setSubject(1);
					} else {
						 bean.setSubject(maxSubject + 1);
					}
				}
				// saveOrUpdate inserts a bean that has not been stored yet and updates one that
				// has.
				session.saveOrUpdate(bean);
			}
		};
		Action revertAction = new AbstractAction("Revert") {
			public void actionPerformed(ActionEvent ev) {
				// Drops every pending buffer value, the custom fields included, so the fields show
				// the bean's committed values again.
				subjectModel.triggerFlush();
			}
		};
		subjectButtonBox.add(Box.createHorizontalGlue());
		subjectButtonBox.add(new JButton(saveAction));
		subjectButtonBox.add(new JButton(revertAction));
		subjectButtonBox.add(Box.createHorizontalGlue());
		add(subjectButtonBox, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);
	}

	/**
	 * Returns false when the birth date is missing, or when the user cancels one of three
	 * confirmations about other subjects (those with a different id) that share the birth date,
	 * the name or the identifier; closing a confirmation without choosing is not CANCEL_OPTION, so
	 * it counts as continuing.
	 */
	private boolean validate(Long id, Calendar birthDate, String full_name, Integer subjectid) {
		if (birthDate == null) {
			JOptionPane.showMessageDialog(this,
					"Please fill in the birth date.");
			return false;
		}
		List<SubjectInfo> matching = TransactionalAspect.query(SubjectInfo.class, Restrictions.conjunction().add(Restrictions.not(Restrictions.idEq(id))).add(Restrictions.eq("birthDate", birthDate)));
		if (matching!=null && matching.size()>0) {
			String msg = "There are subjects with matching birthdates: ";
			for (SubjectInfo s : matching) msg += s.getName()+"; ";
			if (JOptionPane.CANCEL_OPTION == JOptionPane.showConfirmDialog(this,
				msg + " Continue?", "Duplicate Birthdate", JOptionPane.OK_CANCEL_OPTION))
				return false;
		}
		// A throwaway SubjectInfo is used only to split the full name into the first and last name
		// parts its getters return.
		SubjectInfo name = new SubjectInfo();
		name.setName(full_name);
		
		String lastName = name.getLastName();
		String firstName = name.getFirstName();
		// ilike without wildcards matches each part ignoring case, and a missing part is compared
		// as an empty string; the dialog lists the matches' birth dates, since the names already
		// agree.
		matching = TransactionalAspect.query(SubjectInfo.class, Restrictions.conjunction()
				 .add(Restrictions.not(Restrictions.idEq(id)))
				 .add(Restrictions.ilike("lastName", lastName!=null?lastName:""))
				 .add(Restrictions.ilike("firstName", firstName!=null?firstName:"")));
		if (matching!=null && matching.size()>0) {
			DateFormat dateFormat = DateFormat.getDateInstance();
			String msg = "There are subjects with matching names: ";
			for (SubjectInfo s : matching) msg += dateFormat.format(s.getBirthDate().getTime())+"; ";
			if (JOptionPane.CANCEL_OPTION == JOptionPane.showConfirmDialog(this,
				msg + " Continue?", "Duplicate Name", JOptionPane.OK_CANCEL_OPTION))
				return false;
		}
		// The last check covers other subjects stored with the same identifier number.
		matching = TransactionalAspect.query(SubjectInfo.class, 
				Restrictions.conjunction()
				.add(Restrictions.not(Restrictions.idEq(id)))
				.add(Restrictions.eq("subject", subjectid)));
		if (matching != null && matching.size() > 0) {
			String msg = "There are subjects with matching identifiers: ";
			for (SubjectInfo s : matching)
				msg += s.getName() + "; ";
			if (JOptionPane.CANCEL_OPTION == JOptionPane.showConfirmDialog(this,
					msg + " Continue?", "Duplicate Identifier", JOptionPane.OK_CANCEL_OPTION))
				return false;
		}
		return true;
	}

	/**
	 * Loads every SubjectFieldDef entity through the current session; the constructor calls it
	 * once to build the custom field rows.
	 */
	@Transactional
	static private List<FieldDef> getFields() {
		return TransactionalAspect.getCurrentSession().createCriteria("SubjectFieldDef").list();
	}
}
