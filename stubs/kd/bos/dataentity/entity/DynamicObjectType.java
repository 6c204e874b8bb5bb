/*
 * Stand-in for the kd.bos platform: an entity's type, its name and display name.
 */
package kd.bos.dataentity.entity;

public class DynamicObjectType {
	private final String name;
	private final LocaleString displayName;

	public DynamicObjectType(String name, String displayName) {
		this.name = name;
		this.displayName = new LocaleString(displayName);
	}

	public String getName() {
		return name;
	}

	public LocaleString getDisplayName() {
		return displayName;
	}
}
