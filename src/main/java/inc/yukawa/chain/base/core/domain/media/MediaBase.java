/*
 * Mapped superclass holding the columns that File and Image both store: the related record as an
 * embedded ChainKey, embedded Info, mime type, category, position, and two embedded Change stamps.
 * JpaRepo.put sets created only while it is null and overwrites change on every save, so created
 * keeps the first save's stamp.
 */
package inc.yukawa.chain.base.core.domain.media;

import inc.yukawa.chain.base.core.domain.change.Change;
import inc.yukawa.chain.base.core.domain.entity.ChainKey;
import inc.yukawa.chain.base.core.domain.info.Info;

import jakarta.persistence.MappedSuperclass;

/**
 * What files and images share: the record they belong to, their description, type, slot and
 * changes.
 */
@MappedSuperclass
public abstract class MediaBase {

	/**
	 * Embedded by default, since ChainKey is an embeddable; its module, entity and id become
	 * columns of this record.
	 */
	private ChainKey related;

	private Info info;

	private String mime;

	private String category;

	private Integer position;

	/**
	 * created and change share the embeddable type; the component-path naming in MediaApplication
	 * keeps their columns apart, as created_date and change_date.
	 */
	private Change created;

	private Change change;

	public ChainKey getRelated() {
		return related;
	}

	public void setRelated(ChainKey related) {
		this.related = related;
	}

	public Info getInfo() {
		return info;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public Change getCreated() {
		return created;
	}

	public void setCreated(Change created) {
		this.created = created;
	}

	public Change getChange() {
		return change;
	}

	public void setChange(Change change) {
		this.change = change;
	}

}
