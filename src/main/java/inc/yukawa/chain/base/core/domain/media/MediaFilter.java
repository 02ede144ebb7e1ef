/*
 * Base criteria shared by FileFilter and ImageFilter, handed by HibernateReactiveReadDao.find to a
 * subclass's withFetch and withPredicates. find reads pager itself to cap the number of rows;
 * every other field affects the query only through the subclass predicates. info and the two
 * ChangeFilter fields use filter types, so a description can be a like pattern and a date can be
 * an open-ended range, as the where* helpers of the read DAO build them.
 */
package inc.yukawa.chain.base.core.domain.media;

import inc.yukawa.chain.base.core.domain.change.ChangeFilter;
import inc.yukawa.chain.base.core.domain.entity.ChainKey;
import inc.yukawa.chain.base.core.domain.info.InfoFilter;
import inc.yukawa.chain.base.core.filter.Pager;

import java.util.Set;

/**
 * What the file and image filters share. A null field adds no condition.
 */
public abstract class MediaFilter {

	private ChainKey related;

	/**
	 * The tests show it is applied: a set holding only an unknown id finds nothing even when every
	 * other field matches.
	 */
	private Set<String> relatedIds;

	private InfoFilter info;

	private String mime;

	private String category;

	private Integer position;

	private ChangeFilter created;

	private ChangeFilter change;

	/**
	 * Null means no limit; otherwise pageSize goes to setMaxResults, so Pager(1) yields at most
	 * one record.
	 */
	private Pager pager;

	public ChainKey getRelated() {
		return related;
	}

	public void setRelated(ChainKey related) {
		this.related = related;
	}

	public Set<String> getRelatedIds() {
		return relatedIds;
	}

	public void setRelatedIds(Set<String> relatedIds) {
		this.relatedIds = relatedIds;
	}

	public InfoFilter getInfo() {
		return info;
	}

	public void setInfo(InfoFilter info) {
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

	public ChangeFilter getCreated() {
		return created;
	}

	public void setCreated(ChangeFilter created) {
		this.created = created;
	}

	public ChangeFilter getChange() {
		return change;
	}

	public void setChange(ChangeFilter change) {
		this.change = change;
	}

	public Pager getPager() {
		return pager;
	}

	public void setPager(Pager pager) {
		this.pager = pager;
	}

}
