package inc.yukawa.chain.base.core.domain.media;

/**
 * The stored sizes of an image.
 */
public enum ImageSize {
	/**
	 * Named in ImageFilter.fetchBody to pick the one size that is loaded with the record.
	 */
	DEFAULT, LARGE, MEDIUM, SMALL
}
