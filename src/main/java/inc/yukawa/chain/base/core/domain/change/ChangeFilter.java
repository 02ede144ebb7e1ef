package inc.yukawa.chain.base.core.domain.change;

import java.util.Date;

/**
 * Filter on a Change: the user, and a date range whose open ends are unbounded.
 */
public class ChangeFilter {

	private String user;

	/**
	 * Null adds no date condition. Within it, a null from or to leaves that end open.
	 */
	private DateRange date;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public DateRange getDate() {
		return date;
	}

	public void setDate(DateRange date) {
		this.date = date;
	}

	/**
	 * Both ends are inclusive when whereBetween applies them.
	 */
	public static class DateRange {

		private Date from;

		private Date to;

		public Date getFrom() {
			return from;
		}

		public void setFrom(Date from) {
			this.from = from;
		}

		public Date getTo() {
			return to;
		}

		public void setTo(Date to) {
			this.to = to;
		}

	}

}
