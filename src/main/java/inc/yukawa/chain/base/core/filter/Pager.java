package inc.yukawa.chain.base.core.filter;

/**
 * Paging of a query: at most pageSize records are read.
 */
public class Pager {

	/**
	 * Zero when built by the no-argument constructor. find passes it to setMaxResults as it is.
	 */
	private int pageSize;

	public Pager() {
	}

	public Pager(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

}
