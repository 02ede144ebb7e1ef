/*
 * Adds file criteria to MediaFilter: one id, a set of ids, and whether the bytes come along.
 */
package inc.yukawa.chain.base.core.domain.media;

import java.util.Set;

/**
 * Filter on files. fetchBody true loads the body with the record.
 */
public class FileFilter extends MediaFilter {

	private Integer fileId;

	private Set<Integer> fileIds;

	/**
	 * Null and false both leave the body unloaded; the tests expect a download with false to
	 * answer 204 with no content.
	 */
	private Boolean fetchBody;

	public Integer getFileId() {
		return fileId;
	}

	public void setFileId(Integer fileId) {
		this.fileId = fileId;
	}

	public Set<Integer> getFileIds() {
		return fileIds;
	}

	public void setFileIds(Set<Integer> fileIds) {
		this.fileIds = fileIds;
	}

	public Boolean getFetchBody() {
		return fetchBody;
	}

	public void setFetchBody(Boolean fetchBody) {
		this.fetchBody = fetchBody;
	}

}
