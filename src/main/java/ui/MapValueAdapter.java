/*
 * Presents one entry of a string map as a value model, so a form field can bind to it. The map is
 * re-read from the holding model on every get and set, so replacing that map redirects the
 * adapter. The key is the field's name.
 */
package ui;

import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import data.FieldDef;

import java.util.Map;

/** The entry of a map, held in a value model, under a field's name. */
public class MapValueAdapter extends AbstractValueModel {
	private final ValueModel mapModel;
	private final String key;

	public MapValueAdapter(final ValueModel mapModel, final FieldDef field) {
		this.mapModel = mapModel;
		key = field.getName();
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> map() {
		return (Map<String, String>) mapModel.getValue();
	}

	public Object getValue() {
		return map().get(key);
	}

	public void setValue(final Object value) {
		// The entry is written in place, and the old value from put is used as the change event's
		// old value. A non-String value fails the cast.
		final Object old = map().put(key, (String) value);
		fireValueChange(old, value);
	}
}
