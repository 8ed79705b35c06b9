package ui;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/** A panel of tables, with helpers to build their columns and panels. */
public class TablePanel extends JPanel {
	public TablePanel(final LayoutManager layout) {
		super(layout);
	}

	/** A column of the model's column, with the header and, unless null, the renderer. */
	public static TableColumn column(final int modelIndex, final String header, final TableCellRenderer renderer) {
		final TableColumn column = new TableColumn(modelIndex);
		column.setHeaderValue(header);
		// With no renderer, the column uses the table's default renderer for its class.
		if (renderer != null)
			column.setCellRenderer(renderer);
		return column;
	}

	/** Runs the action when Delete is pressed in the table. */
	public void addDeleteHandler(final JTable table, final Action action) {
		// The key goes into the table's default input map, which only applies while the table
		// itself has focus. The name "delete" only links that map to the action map.
		table.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "delete");
		table.getActionMap().put("delete", action);
	}

	/** A titled panel holding the table, scrolled, and the buttons below it. */
	public JPanel makeTablePanel(final String title, final JComponent buttons, final JTable table) {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(title));
		// Inside a scroll pane, the table also shows its column header row.
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		return panel;
	}
}
