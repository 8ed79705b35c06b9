package data;

/** The definition of a custom field, stored as SubjectFieldDef or SessionFieldDef. */
public class FieldDef {
	private long id;
	private String name;

	/**
	 * The no-argument constructor leaves the id at 0 and the name null until set.
	 */
	public FieldDef() {}
	public FieldDef(final String name) {this.name = name;}

	public long getId() {return id;}
	public void setId(final long id) {this.id = id;}
	public String getName() {return name;}
	public void setName(final String name) {this.name = name;}
	public String toString() {return name;}
}
