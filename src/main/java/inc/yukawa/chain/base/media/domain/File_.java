/*
 * Holds the JPA static metamodel for the File entity as attribute-name strings, so criteria
 * queries can name File properties through constants instead of scattered literals.
 */
package inc.yukawa.chain.base.media.domain;

import inc.yukawa.chain.base.core.domain.media.File;

import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * Each constant must equal a File property name exactly; a mismatch is only caught when a query
 * using it runs.
 */
@StaticMetamodel(File.class)
public abstract class File_ {

	public static final String BODY = "body";

	public static final String FILE_ID = "fileId";

	public static final String RELATED = "related";

	public static final String SIZE = "size";

	public static final String CREATED = "created";

	public static final String MIME = "mime";

	public static final String CHANGE = "change";

	public static final String POSITION = "position";

	public static final String CATEGORY = "category";

	public static final String INFO = "info";

	
}
