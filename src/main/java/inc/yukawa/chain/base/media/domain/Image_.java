/*
 * Lists the Image entity's attribute names as constants for the JPA static metamodel, so criteria
 * queries can reference Image properties by constant rather than by literal string.
 */
package inc.yukawa.chain.base.media.domain;

import inc.yukawa.chain.base.core.domain.media.Image;

import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Image.class)
public abstract class Image_ {

	public static final String IMAGE = "image";

	public static final String IMAGE_ID = "imageId";

	public static final String RELATED = "related";

	/**
	 * Like every constant here, this value must match the Java property name on Image exactly, not
	 * a database column name.
	 */
	public static final String THUMBNAIL_MEDIUM = "thumbnailMedium";

	public static final String CREATED = "created";

	public static final String MIME = "mime";

	public static final String THUMBNAIL_LARGE = "thumbnailLarge";

	public static final String CHANGE = "change";

	public static final String POSITION = "position";

	public static final String THUMBNAIL_SMALL = "thumbnailSmall";

	public static final String CATEGORY = "category";

	public static final String INFO = "info";

	
}
