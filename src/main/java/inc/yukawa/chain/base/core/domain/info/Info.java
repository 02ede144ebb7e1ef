/*
 * Embeddable descriptive fields of a media record, stored as columns of that record; InfoFilter
 * reuses the same fields as query criteria.
 */
package inc.yukawa.chain.base.core.domain.info;

import jakarta.persistence.Embeddable;

/**
 * Descriptive information of a record.
 */
@Embeddable
public class Info {

	private String id;

	private String name;

	private String shortName;

	private String desc;

	public Info() {
	}

	/**
	 * Leaves id null; only setId fills it.
	 */
	public Info(String name, String shortName, String desc) {
		this.name = name;
		this.shortName = shortName;
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
